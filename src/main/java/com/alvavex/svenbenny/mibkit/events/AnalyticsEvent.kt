package com.alvavex.svenbenny.mibkit.events

/**
 * An analytics event posted on the EventBus: either a named event with its parameters, or a
 * screen view ([mScreenTag]).
 */
class AnalyticsEvent {
    var mEventDescription: String? = null
    var mParameters: HashMap<String, String> = HashMap()
    var mScreenTag: String? = null
}
