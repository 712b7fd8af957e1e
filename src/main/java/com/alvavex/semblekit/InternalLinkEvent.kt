package com.alvavex.semblekit

/** A link inside a grid app to the first page tagged [pageTag]. */
class InternalLinkEvent(val pageTag: String?, val transition: Int = 0)
