package com.alvavex.svenbenny.applib.util

import android.content.Context

/** Settings of the full-page issue library. */
class LibraryFullPageIssueSharedPrefs(ctx: Context) {
    private val prefs = ctx.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)

    /** True when the library holds a single issue (a "DorteRen" library). */
    fun isDorteRen(): Boolean = prefs.getBoolean(KEY_DORTE_REN, false)

    companion object {
        const val PREFERENCE_FILE = "com.alvavex.svenbenny.applib.util.LibraryFullPageIssueSharedPrefs"
        const val KEY_DORTE_REN = "is_dorte_ren"
    }
}
