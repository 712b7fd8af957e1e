package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity

/** Holds the activity a user-access check runs for, until that activity is destroyed. */
class CheckUserAccessSingleton {
    var activity: Activity? = null

    fun destroy(a: Activity) {
        if (activity === a) activity = null
    }

    companion object {
        @JvmField
        var instance: CheckUserAccessSingleton? = CheckUserAccessSingleton()
    }
}
