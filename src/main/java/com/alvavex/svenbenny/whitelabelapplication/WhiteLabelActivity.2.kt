package com.alvavex.svenbenny.whitelabelapplication

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.View
import android.widget.ArrayAdapter
import android.widget.HeaderViewListAdapter
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.semblekit.GridAppContentSingleton
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.fragments.ContentFragment
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import java.io.File
import org.json.JSONObject

open class WhiteLabelActivity : AlvaVexActivity() {

    /*
    * Class variables
    * */
    internal lateinit var fireBaseAuth: FirebaseAuth
    private var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    private var mLoginPreferences: LoginPreferences? = null
    private var socialLoginLayout: RelativeLayout? = null
    private var socialLoginLoadingLayout: RelativeLayout? = null
    /**
     * Starts at 0 and is set to the current pid only when forced logout is enabled; a real pid
     * never equals 0.
     */
    private var currentProcessId: Int? = 0

    /**
     * This function Check the finger sensor is available or not
     * @return Boolean true | false
     */
    private fun checkFingerSensor(): Boolean {
        // Starts true, and any failed check below sets it to false, so the sensor counts as usable
        // only if every check passes.
        var result = true
        // API 23 is where the platform FingerprintManager and the USE_FINGERPRINT runtime
        // permission check begin; older releases use the compat manager, which has no permission
        // check here.
        if (Build.VERSION.SDK_INT >= 23) {
            val fingerprintManager = this.applicationContext
                .getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)) {
                result = false
            } else if (!fingerprintManager.isHardwareDetected) {
                result = false
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                result = false
            }
        } else {
            val fingerprintManager = FingerprintManagerCompat.from(this)
            if (!fingerprintManager.isHardwareDetected) {
                result = false
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                result = false
            }
        }
        return result
    }

    /**
     * Checking Login Settings in Brand.XML: if the initial page is enabled, the login dialog is
     * shown while no session token is stored, otherwise we go for OAuth login.
     */
    private fun checkLogin() {
        if (resources.getBoolean(R.bool.app_enable_initial_page)) {
            // A null token and an empty token both count as logged out.
            if (mLoginPreferences!!.sessionToken == null || mLoginPreferences!!.sessionToken!!.isEmpty()) {
                // Skips showing the dialog if it is already on screen, so repeated calls such as
                // onResume do not stack copies.
                if (!AlvaVexLoginDialogInterface.checkDialogExists(supportFragmentManager)) {
                    val mpldi = AlvaVexLoginDialogInterface()
                    val args = Bundle()
                    // The URL is passed explicitly as null, so the dialog receives a key with no
                    // URL.
                    args.putString("alvavex_login_url", null)
                    mpldi.arguments = args
                    mpldi.show(supportFragmentManager,
                        "alvavex_login_dialog")
                }
            }
        } else if (resources.getBoolean(R.bool.app_enable_oauth) || resources
                .getBoolean(R.bool.app_enable_open_id)) {
            // OAuth runs only when a URL is configured, the manager is not paused, and no
            // pull-to-refresh is running.
            if (ManageOAuth.getInstance(applicationContext).oAuthUrl() != null && !ManageOAuth
                    .getInstance(applicationContext).isPauseState && !AlvaVexActivity.PULLTOREFRESH_CALLED) {
                ManageOAuth.getInstance(applicationContext).checkOAuth(this)
            }
        }
    }

    /**
     * Returns false while an OAuth login is still required.
     * @return boolean
     */
    private fun checkLoginStatus(): Boolean {
        var value = true
        // This holds the stored OAuth user role, not a number. When nothing is stored, the role
        // defaults to "Public".
        val num = getSharedPreferences("com.alvavex.svenbenny.whitelabelapplication.ManageOAuth", Context.MODE_PRIVATE).getString("oauth_user_role", "Public")
        // An OpenID setup without an access token means no OpenID login has completed yet.
        if (resources.getBoolean(R.bool.app_enable_open_id) && SharedPrefManager.getInstance(this)
                .openIdOAuth.access_token == null) {
            // A public role still needs OAuth only under the same conditions checkLogin uses. Any
            // other stored role without a token always counts as not logged in.
            if (num == "Public") {
                if ((resources.getBoolean(R.bool.app_enable_oauth) || (resources
                        .getBoolean(R.bool.app_enable_open_id))) && ManageOAuth.getInstance(applicationContext)
                        .oAuthUrl() != null && !ManageOAuth.getInstance(applicationContext).isPauseState && !AlvaVexActivity.PULLTOREFRESH_CALLED) {
                    value = false
                }
            } else {
                value = false
            }
        } else if (checkFingerSensor()) {
            if ((resources.getBoolean(R.bool.app_enable_oauth) || (resources.getBoolean(R.bool.app_enable_open_id)))
                && ManageOAuth.getInstance(applicationContext).oAuthUrl() != null && !ManageOAuth.getInstance(
                    applicationContext).isPauseState && !AlvaVexActivity.PULLTOREFRESH_CALLED) {
                value = false
            }
        }
        return value
    }

    /**
     * Asks once for the notification permission on Android 13 and above.
     */
    private fun checkNotificationEnable() {
        val sp = getSharedPreferences("com.alvavex.svenbenny.whitelabelapplication.ManageOAuth",
            Context.MODE_PRIVATE)
        // The default of true means the request is made on first run only.
        val isAskPermission = sp?.getBoolean("ask_notification_permission", true) ?: true
        if (isAskPermission) {
            // The flag is cleared before the request, so the user is never asked again, whatever
            // they answer.
            val editor = sp.edit()
            editor.putBoolean("ask_notification_permission", false)
            editor.apply()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // 1010 is the request code; the permission result callback must check for this
                    // same value.
                    requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        1010)
                }
            }
        }
    }

    /**
     * Checks the single issue app to select start in.
     */
    internal fun checkDorteRenForStartIn() {
        // Single-issue store builds skip start-in selection entirely.
        if (!isDorteRenAppAmazon && !isDorteRenAppGoogle) {
            checkStartInAtLaunch()
        }
    }

    //Select Library using start in..
    private fun checkStartInAtLaunch() {
        val prefs = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
        // This is false until the first launch completes; the block at the end of this method then
        // sets it to true.
        val isFirstTime = prefs.getBoolean("isFirstTime", false)
        val conPrefs = getSharedPreferences(ContentFragment.PREFERENCE_FILE, Context.MODE_PRIVATE)
        val path = conPrefs
            .getString(ContentFragment.ISSUE_KEY, null)
        var issuePath : String? =  path

        // A demo issue path is treated the same as having no saved issue.
        if (issuePath != null && issuePath.endsWith("/files/demo/demo")) {
            issuePath = null
        }
        // When issuePath is null, the file path begins with the text "null". The file is only
        // checked in the non-null branch, though.
        val issueConfig = File(issuePath.toString().plus(File.separator + "issue.xml"))
        val launchFrom = prefs.getBoolean("LaunchFrom", true)
        // commit() writes synchronously, so the flag is already stored before it is read below.
        if (!launchFrom) {
            prefs.edit().putBoolean("CheckConfigState", true).commit()
        }

        if (issuePath == null) {
            if (isFirstTime) {
                if (prefs.getBoolean("CheckConfigState", true)) {
                    startIn = "Library"
                    checkStartIn()
                }
            } else {
                startIn = resources.getString(R.string.brand_start_in)
                // A brand setting of "None" falls back to the library.
                if (startIn.equals("None", ignoreCase = true)) {
                    startIn = "Library"
                    checkStartIn()
                }
            }
        } else {
            if (!issueConfig.exists() && prefs.getBoolean("CheckConfigState", true)) {
                startIn = "Library"

                // A pdfToIssue value of 1 is used once: it is reset to 0 and stops this launch
                // from opening the start screen.
                if (GridAppContentSingleton.getInstance().getPdfToIssue() === 1) {
                    GridAppContentSingleton.getInstance().setPdfToIssue(0)
                } else {
                    checkStartIn()
                }
            }
        }

        // On the first launch, checkStartIn runs once more here, even if a branch above already
        // called it. isFirstTime is then stored as true, so this happens only once.
        if (!isFirstTime) {
            checkStartIn()
            prefs.edit().putBoolean("isFirstTime", true).commit()
        }
    }

    /**
     * Removes the stored session token when the current process id differs from the saved one.
     */
    private fun checkValidSessionToken() {
        if (resources.getBoolean(R.bool.app_enable_initial_page) &&
                resources.getBoolean(R.bool.enable_force_logout)) {

            // A new pid means the process was restarted, so the saved token belongs to an earlier
            // process and is cleared. This forces a login.
            currentProcessId = Process.myPid()
            val obj = AlvaVexPreferenceManager(applicationContext)
            val processId = obj.processId
            if (currentProcessId != processId) {
                // Both the token and its key are removed, so no partial session is left behind.
                if (mLoginPreferences != null) {
                    mLoginPreferences!!.removeSessionToken()
                }
                if (mLoginPreferences != null) {
                    mLoginPreferences!!.removeSessionTokenKey()
                }
            }
        }
    }

    /**
     * Clearing the old items in the drawer.
     */
    private fun clearNavigationDrawerList() {
        ((mDrawerList.adapter as HeaderViewListAdapter)
            .wrappedAdapter as ArrayAdapter<*>).clear()
    }

    /**
     * Authenticates a user firebase.
     * @param acct Authenticated google account object
     */
    private fun fireBaseAuthWithGoogle(acct: GoogleSignInAccount) {
        val credential = GoogleAuthProvider
            .getCredential(acct.idToken, null)
        fireBaseAuth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information
                    if (fireBaseAuth.currentUser != null) {
                        val name = acct.displayName
                        val givenName = acct.givenName
                        val familyName = acct.familyName
                        val email = acct.email
                        val photo = acct.photoUrl?.toString()
                        val dataObject = JSONObject()
                        val sourceObject = JSONObject()
                        sourceObject.put("source", "google")
                        sourceObject.put("person_name", name)
                        sourceObject.put("person_given_name", givenName)
                        sourceObject.put("person_family_name", familyName)
                        sourceObject.put("person_email", email)
                        sourceObject.put("person_photo", photo)
                        dataObject.put("login_data", sourceObject)
                        // The profile is posted only after Firebase sign-in succeeds and a current
                        // user exists.
                        postUserSocialLoginData(userDataRequestBody(dataObject))
                        showLogout()
                        // The social login dialog is removed only while it is visible.
                        val prev = supportFragmentManager.findFragmentByTag("socialLoginDialog")
                        if (prev != null) {
                            if (prev.isVisible) {
                                supportFragmentManager.beginTransaction().remove(prev).commit()
                            }
                        }
                    }
                } else {
                    // If sign in fails, display a message to the user.
                    if(socialLoginLoadingLayout != null) {
                        socialLoginLoadingLayout!!.visibility = View.GONE
                    }
                    if(socialLoginLayout != null) {
                        socialLoginLayout!!.visibility = View.VISIBLE
                    }

                    Toast.makeText(applicationContext,
                        resources.getString(R.string.social_login_authentication_failure),
                        Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * This function is used to get the tag name of the live window with the given name
     * @param name live window name
     * @return tag name, or null if no live window matches
     */
    private fun getLiveWindowTag(name: String): String? {
        var result: String? = null
        try {
            if (getMFulfillmentBinder() != null &&
                    getMFulfillmentBinder()!!.service.mAppConfig != null) {
                val liveWindowData = getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData
                if (liveWindowData != null && liveWindowData.size > 0) {
                    // The loop does not stop at a match, so when names repeat, the tag of the last
                    // match wins.
                    for (i in liveWindowData.indices) {
                        // Null or empty names never match, even if the name passed in is empty.
                        if (liveWindowData[i].name != null &&
                                liveWindowData[i].name!!.isNotEmpty() && liveWindowData[i].name == name) {
                            result = liveWindowData[i].tag_name
                        }
                    }
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return result
    }

    companion object {

        internal lateinit var LOG_TAG: String
        private var isDorteRenAppAmazon = false
        private var isDorteRenAppGoogle = false
        private var startIn: String? = null
        private lateinit var firebaseAnalytics: FirebaseAnalytics
        private lateinit var PREFERENCE_FILE: String

        /**
         * Checks the dynamic link is success or not.
         * @param activity - WhiteLabelActivity
         * @param deepLink - Dynamic link data
         */
        private fun enableDynamicLinkOnSuccess(activity: WhiteLabelActivity, deepLink: PendingDynamicLinkData?) {
            if(deepLink != null) {
                val deepLinkObj = deepLink.link

                try {
                    // A missing parameter produces the text "null". That text is not empty, so it
                    // is still added to the bundle, and issueId is still saved.
                    val utmSource = deepLinkObj?.getQueryParameter("utm_source")
                        .toString()
                    val utmMedium = deepLinkObj?.getQueryParameter("utm_medium")
                        .toString()
                    val utmCampaign = deepLinkObj?.getQueryParameter("utm_campaign")
                        .toString()
                    val issueId = deepLinkObj?.getQueryParameter("issue_id").toString()
                    // A non-numeric issue_type throws NumberFormatException before anything is
                    // saved. The catch below then skips saving, the analytics events, and
                    // navigation.
                    val issueType = deepLinkObj?.getQueryParameter("issue_type")?.toInt()

                    DeepLinkingSharedPref.getInstance(activity.applicationContext)
                        .saveProductIdObj(issueId)
                    // The type is stored only when present; the id is always stored.
                    if (issueType != null) {
                        DeepLinkingSharedPref.getInstance(activity.applicationContext)
                            .saveProductTypeObj(issueType)
                    }

                    // Keys are added only for non-empty values, so the analytics events may carry
                    // an empty bundle.
                    val bundle = Bundle()
                    if (utmSource.isNotEmpty()) {
                        bundle.putString("source", utmSource)
                    }

                    if (utmMedium.isNotEmpty()) {
                        bundle.putString("medium", utmMedium)
                    }

                    if (utmCampaign.isNotEmpty()) {
                        bundle.putString("campaign", utmCampaign)
                    }

                    // Logs an "campaign_details" event.
                    firebaseAnalytics.logEvent("campaign_details", bundle)
                    // Logs an "app_open" event.
                    firebaseAnalytics.logEvent("app_open", bundle)

                    // With OpenID enabled, navigation happens only when the user is logged in and
                    // the login page is not showing.
                    if (activity.resources.getBoolean(R.bool.app_enable_open_id)) {
                        // This reads from AlvaVexActivity.mContext rather than from the activity,
                        // so that context must already be set.
                        if (DeepLinkingSharedPref.getInstance(activity.applicationContext)
                                .isLoggedIn && !DeepLinkingSharedPref.getInstance(AlvaVexActivity.mContext!!)
                                .loginPageShown) {
                            if (issueType != null) {
                                activity.checkForDynamicLink(issueId, issueType)
                            }
                        }
                    } else {
                        if (issueType != null) {
                            activity.checkForDynamicLink(issueId, issueType)
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.e(LOG_TAG, "Parameters not defined")
                }
                LogUtils.d(LOG_TAG, "getDynamicLink:onSuccess")
            }
        }

        /**
         * When dynamic link is completed.
         * @param activityIntent Intent value
         * @param task Dynamic link completed
         */
        private fun enableDynamicLinkOnComplete(activityIntent: Intent, task: Task<PendingDynamicLinkData>) {
            // Once a link has been handled, the intent's data and extras are cleared so the same
            // link is not processed again when the activity is recreated.
            if (task.result != null) {
                activityIntent.data = null
                activityIntent.replaceExtras(Bundle())
            }
        }
    }
}
