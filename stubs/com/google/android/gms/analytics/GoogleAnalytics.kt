// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), which is not
// served here: keeps the trackers it creates so their hits can be read.
package com.google.android.gms.analytics

import android.content.Context

class GoogleAnalytics private constructor() {
    val trackers = ArrayList<Tracker>()

    fun newTracker(trackingId: String): Tracker {
        val tracker = Tracker(trackingId)
        trackers.add(tracker)
        return tracker
    }

    companion object {
        private val instance = GoogleAnalytics()

        @JvmStatic
        fun getInstance(context: Context): GoogleAnalytics = instance
    }
}
