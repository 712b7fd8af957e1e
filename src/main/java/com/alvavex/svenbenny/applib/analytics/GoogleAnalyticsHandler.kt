package com.alvavex.svenbenny.applib.analytics

import android.content.Context
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

/**
 * Google Analytics: each event is sent as one hit on the tracker of the tracking id [key].
 */
class GoogleAnalyticsHandler(context: Context, key: String) : AnalyticsHandler() {
    val tracker: Tracker = GoogleAnalytics.getInstance(context).newTracker(key)

    /**
     * Doesn't call the base handler, so events are not kept in events.
     */
    override fun handleEvent(event: AnalyticsEvent) {
        // A copy, so the event's own parameters stay as they were posted.
        val hit = HashMap(event.mParameters)
        // The description and the screen tag overwrite parameters of the same name.
        event.mEventDescription?.let { hit["event"] = it }
        event.mScreenTag?.let { hit["screen"] = it }
        tracker.send(hit)
    }
}
