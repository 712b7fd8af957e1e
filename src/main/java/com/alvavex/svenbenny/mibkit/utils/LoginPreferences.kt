package com.alvavex.svenbenny.mibkit.utils

import android.content.Context

/**
 * The login state kept on the device: session token, OAuth ("oauth_*") and OpenID ("open_id_*")
 * details, the user role, and the directories of the issues in the list.
 */
class LoginPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("com.alvavex.svenbenny.mibkit.utils.LoginPreferences", Context.MODE_PRIVATE)

    val sessionToken: String? get() = prefs.getString("session_token", null)
    val openIdOAuthLogOutUrl: String? get() = prefs.getString("open_id_logout_url", null)

    fun saveSessionToken(token: String) = prefs.edit().putString("session_token", token).apply()
    fun removeSessionToken() = prefs.edit().remove("session_token").apply()
    fun removeSessionTokenKey() = prefs.edit().remove("session_token_key").apply()
    fun clearOAuthDetails() = removeKeys { it.startsWith("oauth_") }
    fun clearOpenIdAndUserRoleDetails() = removeKeys { it.startsWith("open_id_") || it == "user_role" }
    fun getCancelDownloadingIssue() = prefs.getBoolean("cancel_downloading_issue", false)
    fun saveCancelDownloadingIssue(cancel: Boolean) = prefs.edit().putBoolean("cancel_downloading_issue", cancel).apply()
    fun removeIssueIds() = prefs.edit().remove("issue_ids").apply()
    fun saveIssueIds(ids: MutableCollection<String?>) = prefs.edit().putStringSet("issue_ids", ids.filterNotNull().toSet()).apply()

    private fun removeKeys(match: (String) -> Boolean) {
        val editor = prefs.edit()
        prefs.all.keys.filter(match).forEach { editor.remove(it) }
        editor.apply()
    }
}
