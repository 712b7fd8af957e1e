// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served
// here: logged events are kept in memory and written to the log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    val events = ArrayList<Pair<String, Bundle>>()

    fun logEvent(name: String, params: Bundle?) {
        val bundle = params ?: Bundle()
        events.add(Pair(name, bundle))
        Log.d("FirebaseAnalytics", "logEvent $name $bundle")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
