package com.alvavex.svenbenny.mibkit.events

/**
 * Ids of the analytics events that are stored in the local events table.
 */
class AlvaVexAnalyticsEvents {

    // The id is the position in this list, counted from 1; an unknown name gives 0.
    fun getEventId(name: String): Int = EVENT_NAMES.indexOf(name) + 1

    companion object {
        private val EVENT_NAMES = listOf("Notification clicked", "Issue Delivered", "Item purchased")
    }
}
