// Stand-in for Google Analytics' Tracker (com.google.android.gms:play-services-analytics), which
// is not served here: sent hits are kept in memory and logged.
package com.google.android.gms.analytics

import android.util.Log

class Tracker(val trackingId: String) {
    val hits = ArrayList<Map<String, String>>()

    fun send(hit: Map<String, String>) {
        hits.add(hit)
        Log.d("Tracker", "$trackingId send $hit")
    }
}
