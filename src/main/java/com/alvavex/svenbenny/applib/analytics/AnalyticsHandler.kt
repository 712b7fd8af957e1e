package com.alvavex.svenbenny.applib.analytics

import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import com.alvavex.svenbenny.mibkit.utils.LogUtils

/**
 * Base of the analytics handlers: [AnalyticsManager] hands each posted [AnalyticsEvent] to
 * [handleEvent]. By default the event is kept in [events] and logged; handlers with an SDK
 * object pass it to that SDK instead.
 */
abstract class AnalyticsHandler {
    /**
     * Every event this handler has handled, in the order handled.
     */
    val events = ArrayList<AnalyticsEvent>()

    open fun handleEvent(event: AnalyticsEvent) {
        events.add(event)
        // Logs the description, or the screen tag when there is no description, then the
        // parameters.
        LogUtils.d(javaClass.simpleName, "event: " + (event.mEventDescription ?: event.mScreenTag) + " " + event.mParameters)
    }
}
