package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context

/** The product a dynamic link asked for, and whether the user is logged in / on the login page. */
class DeepLinkingSharedPref private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(
        "com.alvavex.svenbenny.whitelabelapplication.DeepLinkingSharedPref", Context.MODE_PRIVATE)

    val isLoggedIn: Boolean get() = prefs.getBoolean("logged_in", false)
    val loginPageShown: Boolean get() = prefs.getBoolean("login_page_shown", false)
    val productType: Int get() = prefs.getInt("product_type", 0)
    val productId: String? get() = prefs.getString("product_id", null)

    fun saveLoggedInObj(loggedIn: Boolean) = prefs.edit().putBoolean("logged_in", loggedIn).apply()

    fun saveLoginPageShownObj(shown: Boolean) = prefs.edit().putBoolean("login_page_shown", shown).apply()

    fun saveProductIdObj(id: String?) = prefs.edit().putString("product_id", id).apply()

    fun saveProductTypeObj(type: Int) = prefs.edit().putInt("product_type", type).apply()

    companion object {
        /** Every read goes to the preferences, so an instance per call sees the same state. */
        @JvmStatic
        fun getInstance(context: Context) = DeepLinkingSharedPref(context)
    }
}
