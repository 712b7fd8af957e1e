package com.alvavex.semblekit.events

/** A link from page [sourcePageId] to [targetId]; type 2 opens the page, -1 opens it with [article]. */
class LinkEvent(val type: Int, val targetId: String?, val sourcePageId: String?, val transition: Int = 0, val article: Any? = null)
