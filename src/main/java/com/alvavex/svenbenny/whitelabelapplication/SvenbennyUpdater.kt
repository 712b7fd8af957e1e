package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * Records the app version seen at start in the preferences file [PREFERENCE_FILE], so an update
 * of the app shows as a change of [KEY_VERSION_CODE].
 */
object SvenbennyUpdater {
    const val PREFERENCE_FILE = "com.alvavex.svenbenny.whitelabelapplication.SvenbennyUpdater"
    const val KEY_VERSION_CODE = "version_code"

    fun update(ctx: Context) {
        val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        // The long code also holds the major part of the version where the platform has one.
        val versionCode = PackageInfoCompat.getLongVersionCode(info)
        val prefs = ctx.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
        // Overwrites without comparing, so the last version must be read before this runs.
        prefs.edit().putLong(KEY_VERSION_CODE, versionCode).apply()
    }
}
