package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context

/** The id of the process that saved the session, to spot a restarted app. */
class AlvaVexPreferenceManager(context: Context) {
    private val prefs = context.getSharedPreferences(
        "com.alvavex.svenbenny.whitelabelapplication.AlvaVexPreferenceManager", Context.MODE_PRIVATE)

    val processId: Int get() = prefs.getInt("process_id", 0)

    fun saveProcessId(pid: Int) = prefs.edit().putInt("process_id", pid).apply()
}
