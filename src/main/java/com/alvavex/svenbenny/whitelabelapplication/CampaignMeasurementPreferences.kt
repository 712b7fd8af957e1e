package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import android.content.SharedPreferences

/**
 * The install campaign referrer, stored in the preferences file [PREFERENCE_FILE] under
 * [KEY_REFERRER]. [getInstance] keeps the context the later calls use.
 */
object CampaignMeasurementPreferences {
    const val PREFERENCE_FILE = "com.alvavex.svenbenny.whitelabelapplication.CampaignMeasurementPreferences"
    const val KEY_REFERRER = "referrer"
    private lateinit var context: Context

    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)

    fun getInstance(ctx: Context): CampaignMeasurementPreferences {
        context = ctx.applicationContext
        return this
    }

    val referrer: String?
        get() = prefs.getString(KEY_REFERRER, null)

    fun removeReferrer() {
        prefs.edit().remove(KEY_REFERRER).apply()
    }

    fun clearAll() {
        prefs.edit().clear().apply()
    }
}
