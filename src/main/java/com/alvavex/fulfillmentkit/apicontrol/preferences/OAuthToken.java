package com.alvavex.fulfillmentkit.apicontrol.preferences;

/** An OAuth or OpenID token as SharedPrefManager keeps it; access_token is null when none is stored. */
public class OAuthToken {
    public String access_token;

    /**
     * A token whose access_token is null, once saved through SharedPrefManager, removes the stored
     * one.
     */
    public OAuthToken(String accessToken) {
        access_token = accessToken;
    }
}
