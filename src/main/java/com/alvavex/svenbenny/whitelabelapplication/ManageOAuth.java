package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager;

/**
 * The OAuth / OpenID state kept between launches: the login page URL, the user's role, and the
 * pause, orientation and fingerprint flags; it shows the login dialog while no token is stored.
 */
public class ManageOAuth {
    private final Context context;
    private final SharedPreferences prefs;

    private ManageOAuth(Context context) {
        // The application context, so no Activity is kept by the instance.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("com.alvavex.svenbenny.whitelabelapplication.ManageOAuth",
                Context.MODE_PRIVATE);
    }

    /** Every read goes to the preferences, so an instance per call sees the same state. */
    public static ManageOAuth getInstance(Context context) {
        return new ManageOAuth(context);
    }

    public String oAuthUrl() {
        return prefs.getString("oauth_url", null);
    }

    /** Stores the brand's login page as the OAuth URL. */
    public void saveOAuthDetails() {
        prefs.edit().putString("oauth_url", context.getString(R.string.alvavex_login_url)).apply();
    }

    public void clearOAuthDetails() {
        // The URL, the role and the orientation flag are kept; clearUrlAndUserRoleDetails() drops
        // the first two.
        prefs.edit().remove("pause_state").remove("finger_print").apply();
    }

    public void clearUrlAndUserRoleDetails() {
        prefs.edit().remove("oauth_url").remove("oauth_user_role").apply();
    }

    public String oAuthUserRole() {
        return prefs.getString("oauth_user_role", null);
    }

    /** A null role removes the stored one. */
    public void saveOAuthUserRole(String role) {
        prefs.edit().putString("oauth_user_role", role).apply();
    }

    public boolean isPauseState() {
        return prefs.getBoolean("pause_state", false);
    }

    public void savePauseState(boolean paused) {
        prefs.edit().putBoolean("pause_state", paused).apply();
    }

    public boolean isOrientationChanged() {
        return prefs.getBoolean("orientation_changed", false);
    }

    public void saveOrientationState(boolean changed) {
        prefs.edit().putBoolean("orientation_changed", changed).apply();
    }

    public void saveFingerPrint(boolean enabled) {
        prefs.edit().putBoolean("finger_print", enabled).apply();
    }

    /** Records whether the device can authenticate with a fingerprint. */
    public void initializeFingerPrintAuth(Activity activity) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(activity);
        // Both needed: hardware present and at least one fingerprint enrolled. Recomputed on every
        // call.
        saveFingerPrint(manager.isHardwareDetected() && manager.hasEnrolledFingerprints());
    }

    /** Shows the login dialog while neither an OAuth nor an OpenID token is stored. */
    public void checkOAuth(Activity activity) {
        SharedPrefManager tokens = SharedPrefManager.getInstance(context);
        // Either token alone is enough to skip the dialog.
        if (tokens.getOAuth().access_token == null && tokens.getOpenIdOAuth().access_token == null) {
            showAlvaVexLoginDialog(activity, oAuthUrl(), 1, true);
        }
    }

    /**
     * Shows the login dialog on url (the brand's login page when null), unless it is already
     * showing. clearSession drops the web login session first, so the page asks again.
     */
    public void showAlvaVexLoginDialog(Activity activity, String url, int type, boolean clearSession) {
        // The activity must be a FragmentActivity, or this throws ClassCastException.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // So repeated checks never stack a second login dialog.
        if (AlvaVexLoginDialogInterface.checkDialogExists(fm)) {
            return;
        }
        if (clearSession) {
            // Drops every cookie of the app's WebViews, not only those of the login site.
            CookieManager.getInstance().removeAllCookies(null);
        }
        AlvaVexLoginDialogInterface dialog = new AlvaVexLoginDialogInterface();
        Bundle args = new Bundle();
        // The key the dialog reads its URL from; the type is not passed on.
        args.putString("alvavex_login_url", url);
        dialog.setArguments(args);
        dialog.show(fm, "alvavex_login_dialog");
    }
}
