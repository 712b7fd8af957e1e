package com.alvavex.svenbenny.whitelabelapplication

import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.fragments.ContentFragment
import com.alvavex.svenbenny.applib.util.NetworkUtils
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.mibkit.utils.LogoutPreferences
import com.alvavex.svenbenny.mibkit.utils.MIBUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import de.greenrobot.event.EventBus
import java.io.File

open class WhiteLabelActivity : AlvaVexActivity() {
    private var demoAvailabe = false
    private var fbCallbackManager: CallbackManager? = null
    lateinit var fireBaseAuth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    private var isFragmentWithNavigationDrawer = false
    private var liveWindowName: String? = null
    private var mFacebookApiKey: String? = null
    private var mFacebookEnabled = false
    private var mLoginPreferences: LoginPreferences? = null
    var mLogoutPreferences: LogoutPreferences? = null
    var progressDialog: ProgressDialog? = null
    private val onNotificationClicked = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        checkNotificationEnable()

        // FLAG_SECURE blocks screenshots and hides the window content in the recents thumbnail for
        // brands that enable it.
        if (resources.getBoolean(R.bool.brand_screenshot_disable)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        // State saved on rotation or process death restores the live window, archive mode and
        // drawer mode before any fragment is chosen.
        if (savedInstanceState != null) {
            liveWindowName = savedInstanceState.getString(LIVE_WINDOW_NAME)
            setArchiveFragment(savedInstanceState.getBoolean(ARCHIVE_FRAG))
            isFragmentWithNavigationDrawer = savedInstanceState.getBoolean(FRAG_WITH_NAV)
        }
        mLoginPreferences = LoginPreferences(applicationContext)
        mLogoutPreferences = LogoutPreferences(applicationContext)

        checkValidSessionToken()

        // The fragment tags are localized titles. Lookups such as findFragmentByTag with
        // nowreading_title rely on these values matching.
        AlvaVexActivity.CONTENT_TAG = resources.getString(R.string.nowreading_title)
        ISSUES_TAG = resources.getString(R.string.issues_title)
        FAVORITES_TAG = resources.getString(R.string.favorites_title)
        MYACCOUNT_TAG = resources.getString(R.string.myaccount_title)
        HELP_TAG = resources.getString(R.string.help_title)
        ABOUT_TAG = resources.getString(R.string.about_title)
        ARCHIVE_TAG = resources.getString(R.string.archive_title)
        var demoIssue =
            getSharedPreferences(ContentFragment.PREFERENCE_FILE, Context.MODE_PRIVATE).getString(
                ContentFragment.ISSUE_KEY,
                null
            )
        // A saved issue path containing the bundled demo location counts as no saved issue, so the
        // checks below treat the user as having nothing downloaded.
        if (demoIssue != null && demoIssue.contains("/files/demo/demo")) {
            demoIssue = null
        }
        val validSystemFile = File(demoIssue + File.separator + "issue.xml")
        val indexFileNative = File(demoIssue + File.separator + "index.html")
        val indexFileNewXML = File(demoIssue + File.separator + "grid.json")

        val demoMibFromAssets = getDemoMibFromAssets()
        // The progress dialog opens only when there is no demo MIB in the assets and no usable
        // saved issue. A saved issue is usable if it has at least one of issue.xml, index.html or
        // grid.json.
        if (demoMibFromAssets == null) {
            if (demoIssue == null) {
                openProgressDialog()
            } else if (!validSystemFile.exists() && !indexFileNative.exists() && !indexFileNewXML.exists()) {
                openProgressDialog()
            }
        } else {
            demoAvailabe = true
        }

        // The fulfillment service is bound only when online; offline startup relies on locally
        // stored preferences and files instead.
        if (NetworkUtils.isConnectionAvailable(this)) {
            bindService(
                Intent(applicationContext, FulfillmentService::class.java),
                mFulfillmentServiceConnection,
                Context.BIND_AUTO_CREATE
            )
        } else {
            // Offline: hide the progress dialog
            progressDialog?.let {
                // The orientation is unlocked only when the dialog was actually showing, matching
                // the dialog's own open and close.
                if (it.isShowing) {
                    it.dismiss()
                    unlockScreenOrientation()
                }
            }

            val contentPrefs = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
            val launchCount = contentPrefs.getBoolean(
                "LaunchFrom", true
            )
            // When LaunchFrom is false, CheckConfigState is forced to true, so the offline
            // fallback below always shows its message on that launch.
            if (!launchCount) {
                contentPrefs.edit().putBoolean("CheckConfigState", true).commit()
            }
            if (demoIssue == null) {
                if (contentPrefs.getBoolean("CheckConfigState", true)) {
                    val title = resources.getString(R.string.issues_title)
                    switchVisibleFragment(title, 0)
                    Toast.makeText(
                        this,
                        R.string.unable_to_fetch_appconfig,
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else if (!validSystemFile.exists()) {
                // A saved issue without issue.xml is treated as unusable offline. The issues list
                // is shown only when MIBUtils still detects a connection.
                if (contentPrefs.getBoolean("CheckConfigState", true)) {
                    if (MIBUtils.haveNetworkConnection(applicationContext)) {
                        val title = resources.getString(R.string.issues_title)
                        switchVisibleFragment(title, 0)
                    }
                    Toast.makeText(
                        this,
                        R.string.unable_to_fetch_appconfig,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
        mDrawerToggle = object : ActionBarDrawerToggle(
            this, mDrawerLayout, mToolbar!!,
            R.string.drawer_open, R.string.drawer_close
        ) {
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
            }

            override fun onDrawerOpened(drawerView: View) {
                invalidateOptionsMenu()
                super.onDrawerOpened(drawerView)
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // The action bar background is made fully transparent only near the ends of the
                // slide (offset at most 0.1 or at least 0.9), and only for the issues and
                // now-reading screens.
                if (slideOffset >= 0.9 || slideOffset <= 0.1) {
                    when (mTitle) {
                        resources.getString(R.string.issues_title),
                        resources.getString(R.string.nowreading_title) -> {
                            mActionBarDrawable.setAlpha(0)
                        }
                    }
                }
                super.onDrawerSlide(drawerView, slideOffset)
            }

        }

        // Archive mode only adjusts the action bar; issue loading and store setup happen on the
        // normal path.
        if (!isArchiveFragment()) {
            if (isFragmentWithNavigationDrawer) {
                setDisableBackButton(true)
            }
            // Single-issue builds fetch the product list before loading the previous MIB.
            // Multi-issue builds register the store for lifecycle callbacks instead.
            if (isDorteRenAppAmazon || isDorteRenAppGoogle) {
                IssueManager.getInstance()!!.init(applicationContext)
                IssueManager.getInstance()?.setActivity(this)
                IssueManager.getInstance()!!.getProductList()
                loadPreviousMib(false, true)
            } else {
                this.application.registerActivityLifecycleCallbacks(StoreManager.getInstance())
                var isIssueDeleted = false
                IssueManager.getInstance()!!.init(applicationContext)
                IssueManager.getInstance()?.setActivity(this)
                if (mContext!!.getSharedPreferences(
                        ContentFragment.PREFERENCE_FILE,
                        Context.MODE_PRIVATE
                    ).getBoolean("isAutoDeleteEnabled", false) && resources.getBoolean(
                        R.bool.brand_enable_auto_remove_issue
                    )
                ) {
                    // Auto-removal needs three things: the user preference, the brand flag, and
                    // IssueManager reporting the store as accessible.
                    if (IssueManager.getInstance()!!.isAccessable()) {
                        val contentPrefs: SharedPreferences =
                            mContext!!.getSharedPreferences(
                                ContentFragment.PREFERENCE_FILE,
                                Context.MODE_PRIVATE
                            )
                        val issueKey = contentPrefs.getString(ContentFragment.ISSUE_KEY, null)
                        val notificationPath = issueKey?.split("/")
                        val notificationIssueName: String? = notificationPath?.getOrNull(1)
                        val contentPrefsEditor = contentPrefs.edit()
                        val frag: Fragment? =
                            supportFragmentManager.findFragmentByTag(resources.getString(R.string.nowreading_title))
                        val content = frag as? ContentFragment
                        if (content != null && !content.isRemoving && content.mibIssue != null && issueKey != null) {
                            // Audio is stopped only when the issue about to be removed is the one
                            // open in the now-reading fragment; playback of anything else
                            // continues.
                            if (issueKey == content.mibIssue!!.mibPath) {
                                val audiEvent = AudioPlaylistEvent()
                                audiEvent.mAction = "stop"
                                EventBus.getDefault().post(audiEvent)
                            }
                        }
                        // Removing ISSUE_KEY makes the next launch treat the issue as gone, and
                        // isIssueDeleted tells loadPreviousMib not to reopen it.
                        contentPrefsEditor.remove(ContentFragment.ISSUE_KEY)
                        contentPrefsEditor.commit()
                        isIssueDeleted = true
                    }
                }
                loadPreviousMib(false, false, isIssueDeleted)
            }
        } else {
            actionBarForRemoveIssues()
        }
        // The listener is attached only after the toggle above is created, so drawer callbacks use
        // the overridden slide behaviour.
        mDrawerLayout.setDrawerListener(mDrawerToggle)

        isOmnitureEnabled = resources.getBoolean(R.bool.omniture_key_enabled)
        isOmniture4xEnabled = resources.getBoolean(R.bool.omniture_config_enabled)
        isLiveEnabled = resources.getBoolean(R.bool.brand_live_enabled)
        mFacebookEnabled = resources.getBoolean(R.bool.use_fb)
        mFacebookApiKey = resources.getString(R.string.fb_api_key)
        startIn = resources.getString(R.string.brand_start_in)

        // The download-complete and notification-click receivers are registered with an explicit
        // export flag, which newer platform versions require for runtime receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(
                onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.registerReceiver(
                onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_NOT_EXPORTED
            )
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.registerReceiver(
                onNotificationClicked,
                IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED),Context.RECEIVER_EXPORTED
            )
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.registerReceiver(
                onNotificationClicked,
                IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED),Context.RECEIVER_NOT_EXPORTED
            )
        }

        intent?.let {
            // Launches from the recents list reuse the old intent, so they are skipped here to
            // stop a deep link or notification from being handled a second time.
            if (it.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                handleIntent(it).let { handled ->
                    if (handled) {
                        // Once the intent is handled it is replaced with a plain ACTION_MAIN, so a
                        // later recreation of the activity does not act on it again.
                        this.intent = Intent(Intent.ACTION_MAIN)
                    }
                }
            }
        }

        prepareNavigationDrawer()

        SvenbennyUpdater.update(applicationContext)

        // After a pull to refresh, cached products are cleared and the issues list is shown again.
        if (AlvaVexActivity.PULLTOREFRESH_CALLED) {
            IssueManager.getInstance()!!.clearProducts()
            val title = resources.getString(R.string.issues_title)
            switchVisibleFragment(title, 0)
        }
        notificationClickAnalytics(intent)

        //FCM social login integration
        if (resources.getBoolean(R.bool.fcm_json_enabled) && resources.getBoolean(R.bool.brand_enable_social_sign_in)) {
            fireBaseAuth = FirebaseAuth.getInstance()
            if (resources.getBoolean(R.bool.enable_facebook_sign_in)) {
                fbCallbackManager = CallbackManager.Factory.create()
            }
            if (resources.getBoolean(R.bool.enable_google_sign_in)) {
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(resources.getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build()
                googleSignInClient = GoogleSignIn.getClient(this, gso)
            }
            // The social sign-in dialog is offered only on a fresh start (no saved state), with no
            // Firebase user signed in, at least one provider enabled, and the dialog not already
            // marked as shown.
            if ((resources.getBoolean(R.bool.enable_facebook_sign_in) || resources.getBoolean(R.bool.enable_google_sign_in)) && fireBaseAuth.currentUser == null && savedInstanceState == null && !showSocialLoginDialog)
                showSocialLoginDialog()
        }
        if (resources.getBoolean(R.bool.app_enable_oauth) || resources.getBoolean(R.bool.app_enable_open_id))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ManageOAuth.getInstance(applicationContext).initializeFingerPrintAuth(this)
            }
            // A missing user role defaults to "Public" in both ManageOAuth and the running
            // service. This is skipped on pull to refresh and on orientation changes, so an
            // existing role is not reset.
            if (!AlvaVexActivity.PULLTOREFRESH_CALLED)
            {
                if (!ManageOAuth.getInstance(applicationContext).isOrientationChanged) {
                    if (ManageOAuth.getInstance(applicationContext).oAuthUserRole() == null) {
                        ManageOAuth.getInstance(applicationContext).saveOAuthUserRole("Public")
                        FulfillmentService.getService()?.userRole = "Public"
                    }
                }
            }

        }
        // With OAuth disabled, stored OAuth and OpenID tokens, user data and role details are
        // cleared. This runs when an OAuth token exists or when no OpenID token exists. The OpenID
        // login dialog then opens if OpenID is enabled.
        if (!resources.getBoolean(R.bool.app_enable_oauth))
        {
            if((SharedPrefManager.getInstance(applicationContext).oAuth.access_token != null || SharedPrefManager.getInstance(applicationContext).openIdOAuth.access_token == null)) {
                if (!AlvaVexActivity.PULLTOREFRESH_CALLED) {
                    if (!ManageOAuth.getInstance(applicationContext).isOrientationChanged) {
                        mLoginPreferences?.clearOAuthDetails()
                        mLoginPreferences?.clearOpenIdAndUserRoleDetails()
                        SharedPrefManager.getInstance(applicationContext).clearOAuth()
                        SharedPrefManager.getInstance(applicationContext).clearOpenIdOAuth()
                        SharedPrefManager.getInstance(applicationContext).clearOpenIdOAuthUser()
                        ManageOAuth.getInstance(applicationContext).clearOAuthDetails()
                        ManageOAuth.getInstance(applicationContext).clearUrlAndUserRoleDetails()
                        if(resources.getBoolean(R.bool.app_enable_open_id))
                        {
                            ManageOAuth.getInstance(applicationContext).showAlvaVexLoginDialog(this, null, 1, true)
                        }
                    }
                }
            }
        }
        // This mirrors the block above. With OpenID disabled, the same data is cleared when an
        // OpenID token exists or no OAuth token exists, and the OAuth login dialog opens if OAuth
        // is enabled. Unlike the block above, it does not check isOrientationChanged.
        if(!resources.getBoolean(R.bool.app_enable_open_id))
        {
            if((SharedPrefManager.getInstance(applicationContext).openIdOAuth.access_token != null || SharedPrefManager.getInstance(applicationContext).oAuth.access_token == null)) {
                if (!AlvaVexActivity.PULLTOREFRESH_CALLED) {
                        mLoginPreferences?.clearOAuthDetails()
                        mLoginPreferences?.clearOpenIdAndUserRoleDetails()
                        SharedPrefManager.getInstance(applicationContext).clearOAuth()
                        SharedPrefManager.getInstance(applicationContext).clearOpenIdOAuth()
                        SharedPrefManager.getInstance(applicationContext).clearOpenIdOAuthUser()
                        ManageOAuth.getInstance(applicationContext).clearOAuthDetails()
                        ManageOAuth.getInstance(applicationContext).clearUrlAndUserRoleDetails()
                        if(resources.getBoolean(R.bool.app_enable_oauth))
                        {
                            ManageOAuth.getInstance(applicationContext).showAlvaVexLoginDialog(this, null, 1, true)
                        }
                }
            }
        }

    }

}
