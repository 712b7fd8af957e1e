package com.alvavex.svenbenny.applib.util

import android.content.Context
import android.content.SharedPreferences
import com.alvavex.svenbenny.applib.AlvaVexActivity

/**
 * Boolean flags kept in one preferences file. It reads through [AlvaVexActivity.mContext], so the
 * activity must have been created first.
 */
object PrefsHelper {
    const val PREFERENCE_FILE = "com.alvavex.svenbenny.applib.util.PrefsHelper"

    private val prefs: SharedPreferences
        get() = AlvaVexActivity.mContext!!.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)

    fun read(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun write(key: String, v: Boolean) {
        prefs.edit().putBoolean(key, v).apply()
    }
}
