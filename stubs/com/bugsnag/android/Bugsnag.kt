// Stand-in for Bugsnag (com.bugsnag:bugsnag-android), which is not served here: records that
// error reporting was started.
package com.bugsnag.android

import android.content.Context
import android.util.Log

object Bugsnag {
    @JvmStatic
    var started = false

    @JvmStatic
    fun start(context: Context) {
        started = true
        Log.d("Bugsnag", "started for " + context.packageName)
    }
}
