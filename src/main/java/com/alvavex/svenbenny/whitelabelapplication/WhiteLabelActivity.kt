package com.alvavex.svenbenny.whitelabelapplication

import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.mibkit.utils.LogoutPreferences
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.whitelabelapplication.events.OpenRssFeed
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuePreviewFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabProductFragment
import de.greenrobot.event.EventBus

open class WhiteLabelActivity : AlvaVexActivity() {
    private var aboutFragment: Fragment? = null
    private var archiveFragment: Fragment? = null
    private var contentName: String? = null
    private var contentPath: String? = null
    private var customerSupportFragment: Fragment? = null
    private var defaultLiveWindowIndex = 0
    private var defaultLiveWindowName: String? = null
    private var demoAvailabe = false
    private var downloadedFragment: Fragment? = null
    private var favoritesFragment: Fragment? = null
    private var fbCallbackManager: CallbackManager? = null
    private lateinit var fireBaseAuth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    private var htmlContentFragment: Fragment? = null
    private var isFolderSectionEnabled = false
    private var isFragmentWithNavigationDrawer = false
    open var isFulfillmentServiceBound = false
    var isRSSFeedURL: String? = null
    private var isRefreshing = false
    private var isUpdated = false
    private var issuePreviewFragment: IssuePreviewFragment? = null
    private var libraryTabProductFragment: LibraryTabProductFragment? = null
    private var liveFragment: Fragment? = null
    private var liveWindowName: String? = null
    private var mFacebookApiKey: String? = null
    private var mFacebookEnabled = false
    private var mLoginPreferences: LoginPreferences? = null
    private var mLogoutPreferences: LogoutPreferences? = null
    private var mState = false
    private var myAccountFragment: Fragment? = null
    private var navigationDrawerItems = 0
    private var pagePosition = 0
    private var pdfContentFragment: Fragment? = null
    private var rssFeedFragment: Fragment? = null
    private var socialLoginLayout: RelativeLayout? = null
    private var socialLoginLoadingLayout: RelativeLayout? = null
    private var storeLibraryFragment: Fragment? = null

    open var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val dm = this@WhiteLabelActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val query = DownloadManager.Query()
            // The id defaults to 0 when the broadcast carries no download id, so the query is
            // filtered by id 0 and the loop may see no rows. The cursor yields at most the rows
            // matching that one id.
            val c = dm.query(query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)))
            while (c.moveToNext()) {
                // These numbers are DownloadManager's status constants: 1 pending, 2 running, 4
                // paused, 8 successful, 16 failed. Any other value falls to the else branch.
                when (c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                    1 -> LogUtils.d(WhiteLabelActivity.LOG_TAG, "Download pending!")
                    2 -> LogUtils.d(WhiteLabelActivity.LOG_TAG, "Download in progress!")
                    4 -> LogUtils.d(WhiteLabelActivity.LOG_TAG, "Download paused!")
                    8 -> {
                        LogUtils.d(WhiteLabelActivity.LOG_TAG, "Download complete!")
                        // Only a successful download triggers a rescan of downloaded mibs. The
                        // other statuses are just logged, or shown as a toast on failure.
                        this@WhiteLabelActivity.checkForDownloadedMibs()
                    }
                    16 -> {
                        LogUtils.d(WhiteLabelActivity.LOG_TAG, "Download failed!")
                        Toast.makeText(this@WhiteLabelActivity.applicationContext, "Download Failed!", Toast.LENGTH_SHORT).show()
                    }
                    else -> LogUtils.d(WhiteLabelActivity.LOG_TAG, "Download is nowhere in sight")
                }
            }
        }
    }
    private val onNotificationClicked: WhiteLabelActivityOnNotificationClicked = WhiteLabelActivityOnNotificationClicked()
    private var progressDialog: ProgressDialog? = null
    /**
     * The process id starts at 0, not null, although the type allows null.
     */
    private var currentProcessId: Int? = 0


    private var mFulfillmentServiceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            this@WhiteLabelActivity.mFulfillmentBinder = service as FulfillmentService.FulfillmentBinder
            this@WhiteLabelActivity.isFulfillmentServiceBound = true
            // Two paths follow. If the config is already on the service, the activity is set up
            // right away and the method returns. Otherwise listeners are registered below and
            // set-up waits for the config to arrive.
            if (this@WhiteLabelActivity.mFulfillmentBinder!!.service.isAppConfigReceived) {
                this@WhiteLabelActivity.appConfigReceived(this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig!!)
                this@WhiteLabelActivity.isFolderSectionEnabled = this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig!!.isFolderSectionEnabled
                this@WhiteLabelActivity.saveFolderSectionEnabledState(this@WhiteLabelActivity.isFolderSectionEnabled)
                if (this@WhiteLabelActivity.resources.getBoolean(R.bool.app_enable_oauth) || this@WhiteLabelActivity.resources.getBoolean(R.bool.app_enable_open_id)) {
                    // The OAuth check runs only when there is no OAuth url yet, the manager is not
                    // paused, and no pull-to-refresh has been called. Rebinding after a refresh
                    // therefore does not start the check again.
                    if (ManageOAuth.getInstance(this@WhiteLabelActivity.applicationContext).oAuthUrl() == null && !ManageOAuth.getInstance(this@WhiteLabelActivity.applicationContext).isPauseState() && !AlvaVexActivity.PULLTOREFRESH_CALLED) {
                        // The details are saved before checkOAuth runs, so the check reads what
                        // was just stored.
                        ManageOAuth.getInstance(this@WhiteLabelActivity.applicationContext).saveOAuthDetails()
                        ManageOAuth.getInstance(this@WhiteLabelActivity.applicationContext).checkOAuth(this@WhiteLabelActivity)
                    }
                }
                this@WhiteLabelActivity.invalidateOptionsMenu()
                this@WhiteLabelActivity.checkPendingDownloadComplete()
                this@WhiteLabelActivity.checkForDownloadedMibs()
                this@WhiteLabelActivity.initAnalytics()
                this@WhiteLabelActivity.showLiveWindows()
                // The RSS flag is kept in the companion object, so it is shared by every instance
                // of this activity and outlives this one.
                WhiteLabelActivity.isRSSFeedEnabled = this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig!!.isRssFeedEnabled
                if (WhiteLabelActivity.isRSSFeedEnabled) {
                    this@WhiteLabelActivity.showRSSFeed()
                    // The feed url is taken from the config only while it is still null. A url
                    // already held by the activity is kept, and the OpenRssFeed event is posted at
                    // most once per null-to-set change.
                    if (this@WhiteLabelActivity.isRSSFeedURL == null) {
                        this@WhiteLabelActivity.isRSSFeedURL = this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig!!.rssFeedUrl
                        if (this@WhiteLabelActivity.resources.getBoolean(R.bool.brand_enable_new_ui)) {
                            EventBus.getDefault().post(OpenRssFeed(this@WhiteLabelActivity.isRSSFeedURL))
                        }
                    }
                } else if (this@WhiteLabelActivity.resources.getBoolean(R.bool.fcm_json_enabled) && this@WhiteLabelActivity.resources.getBoolean(R.bool.brand_enable_social_sign_in) && (this@WhiteLabelActivity.resources.getBoolean(R.bool.enable_facebook_sign_in) || this@WhiteLabelActivity.resources.getBoolean(R.bool.enable_google_sign_in))) {
                    // This needs fireBaseAuth to be initialised before the service connects.
                    // Reading an uninitialised lateinit property throws here.
                    if (this@WhiteLabelActivity.fireBaseAuth.currentUser != null) {
                        this@WhiteLabelActivity.showLogout()
                    }
                } else if (this@WhiteLabelActivity.resources.getBoolean(R.bool.app_enable_oauth) || this@WhiteLabelActivity.resources.getBoolean(R.bool.app_enable_open_id)) {
                    // The plain OAuth token is tried first, then the OpenID token, then a "Public"
                    // user role. Any one of them is enough to show logout.
                    if (SharedPrefManager.getInstance(this@WhiteLabelActivity.applicationContext).oAuth.access_token != null) {
                        this@WhiteLabelActivity.showLogout()
                    } else if (SharedPrefManager.getInstance(this@WhiteLabelActivity.applicationContext).openIdOAuth.access_token != null) {
                        this@WhiteLabelActivity.showLogout()
                    } else if (ManageOAuth.getInstance(this@WhiteLabelActivity.applicationContext).oAuthUserRole() == "Public") {
                        this@WhiteLabelActivity.showLogout()
                    }
                }
                // When the flag is true, the single-issue start check is skipped on this path.
                if (!this@WhiteLabelActivity.applicationContext.resources.getBoolean(R.bool.should_show_at_every_launch)) {
                    this@WhiteLabelActivity.checkDorteRenForStartIn()
                }
                if (this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig != null) {
                    // This needs mLogoutPreferences to be set before the connection callback,
                    // because the !! throws if it is null.
                    this@WhiteLabelActivity.mLogoutPreferences!!.saveLogoutEnabled(this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig!!.isLogoutEnabled)
                    this@WhiteLabelActivity.mLogoutPreferences!!.saveLogoutType(this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig!!.logoutType)
                }
                // The progress dialog is dismissed only if it is showing, and the orientation is
                // unlocked in the same step so the lock is always released together with the
                // dialog.
                if (this@WhiteLabelActivity.progressDialog != null && this@WhiteLabelActivity.progressDialog!!.isShowing) {
                    this@WhiteLabelActivity.progressDialog!!.dismiss()
                    this@WhiteLabelActivity.unlockScreenOrientation()
                }

                // check and show the app rating dialog
                checkRateReviewPop(mFulfillmentBinder?.service?.mAppConfig!!)
                // Returning here keeps the listeners below from being registered once the config
                // is already in hand.
                return
            }
            // Without a config yet, these listeners take the place of the immediate set-up above
            // when the service later reports its state.
            this@WhiteLabelActivity.mFulfillmentBinder!!.service.addUIListener(FulfillmentUiListener(this@WhiteLabelActivity))
            this@WhiteLabelActivity.mFulfillmentBinder!!.service.addAppConfigRequestListener(AppConfigRequestListener(this@WhiteLabelActivity))
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The binder is cleared on disconnect, so later code must check
            // isFulfillmentServiceBound before dereferencing it.
            this@WhiteLabelActivity.mFulfillmentBinder = null
            this@WhiteLabelActivity.isFulfillmentServiceBound = false
        }
    }

    companion object {
        /**
         * These tags are lateinit. Reading one before it is assigned throws.
         */
        lateinit var ABOUT_TAG: String
        lateinit var ARCHIVE_TAG: String
        lateinit var FAVORITES_TAG: String
        lateinit var HELP_TAG: String
        lateinit var ISSUES_TAG: String
        lateinit var MYACCOUNT_TAG: String
        /**
         * This file name matches the ManageOAuth class name, not this activity's own
         * PREFERENCE_FILE.
         */
        private const val PREFERENCE_FILE_TWO = "com.alvavex.svenbenny.whitelabelapplication.ManageOAuth"
        /**
         * This is the request code that marks sign-in activity results.
         */
        private const val RC_SIGN_IN = 9001
        private lateinit var firebaseAnalytics: FirebaseAnalytics
        var isLiveEnabled = false
        var isMyAccountEnabled = false
        var isOmniture4xEnabled = false
        var isOmnitureEnabled = false
        var isRSSFeedEnabled = false
        var isDorteRenApp = false
        var isDorteRenAppAmazon = false
        var isDorteRenAppGoogle = false
        var showSocialLoginDialog = false
        var startIn: String? = null
        val LOG_TAG = "WhiteLabelActivity"
        var LIVE_TAG = "Live"
        val START_IN_LIBRARY = "Library"
        val START_IN_MY_ACCOUNT = "MyAccount"
        val START_IN_LIVE = "Live"
        val START_IN_HELP = "Help"
        val INCLUSIVE_ISSUE_PREFERENCES = "InclusiveIssuePreferences"
        val INCLUSIVE_ISSUE_FIRST_OPEN = "InclusiveIssueFirst"
        val PENDING_DOWNLOAD_COMPLETE_PREFS = "DownloadCompletePreferences"
        val PREFERENCE_FILE = "com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity"
        val PREFS_FOLDER_SECTION_ENABLED = "folder_section_enabled"
        val LIVE_WINDOW_NAME = "liveNameWindow"
        val ARCHIVE_FRAG = "archive_frag"
        /**
         * The key's value is "frag_with_name" although the constant is named FRAG_WITH_NAV. Keep
         * the string as it is so that values already stored can still be read.
         */
        val FRAG_WITH_NAV = "frag_with_name"
        val RSS_FEED_URL = "rss_feed_url"
    }
}
