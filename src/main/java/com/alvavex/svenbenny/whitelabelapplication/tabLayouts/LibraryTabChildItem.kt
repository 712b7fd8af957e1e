package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import java.io.Serializable

/**
 * One item shown under a product in the new UI's library: an issue or subscription (type 1).
 */
class LibraryTabChildItem(val id: Long, val title: String?, val coverUrl: String?, val type: Int) : Serializable
