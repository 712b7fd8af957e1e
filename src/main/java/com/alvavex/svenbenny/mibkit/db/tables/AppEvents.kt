package com.alvavex.svenbenny.mibkit.db.tables

/**
 * One row of the analytics events table.
 */
class AppEvents {
    @JvmField
    var analytics_event_id: Int = 0

    fun setAnalytics_event_id(id: Int) {
        analytics_event_id = id
    }
}
