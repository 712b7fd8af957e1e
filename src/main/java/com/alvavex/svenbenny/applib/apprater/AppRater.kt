package com.alvavex.svenbenny.applib.apprater

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.defitimez.com.R

/**
 * Counts app starts and, after [R.integer.apprater_launches_until_prompt] of them, asks the user to
 * rate the app. "Rate now" opens the store page and ends the asking; "Later" starts the count again.
 */
class AppRater(private val context: Context) {
    private val prefs = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)

    fun appLaunched(activity: Activity) {
        // Once the user has chosen Rate now, starts are no longer counted.
        if (prefs.getBoolean(KEY_RATED, false)) return
        // Counts this start. With a threshold of 5, the fifth start since install, or since the
        // last Later, asks.
        val launches = prefs.getInt(KEY_LAUNCHES, 0) + 1
        // Stored before asking, so closing the dialog without a button still keeps the count.
        prefs.edit().putInt(KEY_LAUNCHES, launches).apply()
        // Compared with >=, so every start past the threshold asks again until a button is
        // pressed.
        if (launches >= context.resources.getInteger(R.integer.apprater_launches_until_prompt)) {
            AlertDialog.Builder(activity)
                .setTitle(R.string.apprater_title)
                .setMessage(R.string.apprater_message)
                .setPositiveButton(R.string.apprater_rate) { _, _ ->
                    prefs.edit().putBoolean(KEY_RATED, true).apply()
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
                }
                .setNegativeButton(R.string.apprater_later) { _, _ -> prefs.edit().putInt(KEY_LAUNCHES, 0).apply() }
                .show()
        }
    }

    companion object {
        const val PREFERENCE_FILE = "com.alvavex.svenbenny.applib.apprater.AppRater"
        const val KEY_LAUNCHES = "launches"
        const val KEY_RATED = "rated"

        /** The rater of this app run; null until the first check (and again after a refresh). */
        @JvmField
        var mInstance: AppRater? = null
    }
}
