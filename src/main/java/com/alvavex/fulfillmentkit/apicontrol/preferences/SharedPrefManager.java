package com.alvavex.fulfillmentkit.apicontrol.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/** The stored OAuth and OpenID tokens, the user's role and the OpenID user details. */
public class SharedPrefManager {
    private final SharedPreferences prefs;

    private SharedPrefManager(Context context) {
        // The application context, so a manager that outlives an activity does not hold on to that
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences(
                "com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager", Context.MODE_PRIVATE);
    }

    /** Every read goes to the preferences, so a manager per call sees the same state. */
    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context);
    }

    public OAuthToken getOAuth() {
        // Returns null, not an empty string, when no token is stored.
        return new OAuthToken(prefs.getString("oauth_access_token", null));
    }

    public OAuthToken getOpenIdOAuth() {
        return new OAuthToken(prefs.getString("open_id_access_token", null));
    }

    public void saveOAuth(OAuthToken token) {
        // A token whose access_token is null clears the stored token instead of saving one.
        put("oauth_access_token", token.access_token);
    }

    public void saveOpenIdOAuth(OAuthToken token) {
        put("open_id_access_token", token.access_token);
    }

    public void clearOAuth() {
        put("oauth_access_token", null);
    }

    public void clearOpenIdOAuth() {
        put("open_id_access_token", null);
    }

    public void clearOpenIdOAuthUser() {
        put("user_details", null);
    }

    public void saveUserRole(String role) {
        put("user_role", role);
    }

    /** A null value removes the key. */
    private void put(String key, String value) {
        // apply() writes to disk in the background. A read right after it already sees the new
        // value, since the in-memory copy changes at once.
        prefs.edit().putString(key, value).apply();
    }
}
