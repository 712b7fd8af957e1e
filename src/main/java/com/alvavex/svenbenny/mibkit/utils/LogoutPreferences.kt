package com.alvavex.svenbenny.mibkit.utils

import android.content.Context

/** Whether the app config offers logout, and which kind. */
class LogoutPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("com.alvavex.svenbenny.mibkit.utils.LogoutPreferences", Context.MODE_PRIVATE)

    fun saveLogoutEnabled(enabled: Boolean) = prefs.edit().putBoolean("logout_enabled", enabled).apply()

    fun saveLogoutType(type: String?) = prefs.edit().putString("logout_type", type).apply()
}
