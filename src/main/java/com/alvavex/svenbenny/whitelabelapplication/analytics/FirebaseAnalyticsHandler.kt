package com.alvavex.svenbenny.whitelabelapplication.analytics

import android.app.Activity
import android.os.Bundle
import com.alvavex.svenbenny.applib.analytics.AnalyticsHandler
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Firebase Analytics: a named event is logged under its description, a screen view as
 * "screen_view" with its tag under "screen_name"; the parameters go into the bundle.
 */
class FirebaseAnalyticsHandler(activity: Activity) : AnalyticsHandler() {
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)

    override fun handleEvent(event: AnalyticsEvent) {
        val bundle = Bundle()
        for ((key, value) in event.mParameters) {
            // Every value goes in as a string.
            bundle.putString(key, value)
        }
        // Put after the parameters, so it overwrites a "screen_name" parameter.
        event.mScreenTag?.let { bundle.putString("screen_name", it) }
        // Firebase takes event names of at most 40 letters, digits and underscores; the
        // description goes in unchanged.
        firebaseAnalytics.logEvent(event.mEventDescription ?: "screen_view", bundle)
    }
}
