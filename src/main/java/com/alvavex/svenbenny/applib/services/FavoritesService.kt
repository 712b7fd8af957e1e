package com.alvavex.svenbenny.applib.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

/**
 * Bound service that keeps which issues are available for the favorites. Clients send
 * [MSG_SET_AVAILABLE] with the issue id and its availability through the Messenger.
 */
class FavoritesService : Service() {

    private val messenger = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_SET_AVAILABLE) {
                getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
                    .putBoolean(msg.data.getString(ISSUE_ID_KEY), msg.data.getBoolean(IS_AVAILABLE_KEY)).apply()
            }
        }
    })

    override fun onBind(intent: Intent): IBinder = messenger.binder

    companion object {
        const val MSG_SET_AVAILABLE = 1
        const val ISSUE_ID_KEY = "issue_id"
        const val IS_AVAILABLE_KEY = "is_available"
        const val PREFERENCE_FILE = "favorites_available_issues"
    }
}
