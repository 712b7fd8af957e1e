/*
 * Hosts the app's main screen: a navigation drawer whose entries choose which content fragment
 * sits in the content frame, with sign-in, download and deep-link handling around it. onCreate
 * reads brand flags from resources, builds the base drawer list and binds FulfillmentService; once
 * the service holds an app config, onAppConfigAvailable inserts live-window, My Account, RSS and
 * Login or Logout entries by position, starts analytics and picks the start screen. Start-screen
 * logic, EventBus events, internal links and dynamic links end in switchVisibleFragment or in
 * dialogs. State is shared through companion flags, AlvaVexActivity fields such as
 * PULLTOREFRESH_CALLED and several SharedPreferences files that carry launch, pending-download and
 * OAuth state across restarts.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Process
import android.os.RemoteException
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.semblekit.GridAppContentSingleton
import com.alvavex.semblekit.InternalLinkEvent as SembleInternalLinkEvent
import com.alvavex.semblekit.events.LinkEvent
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.analytics.AnalyticsHandler
import com.alvavex.svenbenny.applib.analytics.AnalyticsManager
import com.alvavex.svenbenny.applib.analytics.FacebookAnalyticsHandler
import com.alvavex.svenbenny.applib.analytics.FlurryHandler
import com.alvavex.svenbenny.applib.analytics.GoogleAnalyticsHandler
import com.alvavex.svenbenny.applib.analytics.OmnitureHandler
import com.alvavex.svenbenny.applib.apprater.AppRater
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent
import com.alvavex.svenbenny.applib.fragments.AlvaVexAlertDialogFragment
import com.alvavex.svenbenny.applib.fragments.ContentFragment
import com.alvavex.svenbenny.applib.fragments.ShowPdfContentFragment
import com.alvavex.svenbenny.applib.fragments.ZipReaderFragment
import com.alvavex.svenbenny.applib.services.FavoritesService
import com.alvavex.svenbenny.applib.util.AlvaVexAlertDialogType
import com.alvavex.svenbenny.applib.util.LibraryFullPageIssueSharedPrefs
import com.alvavex.svenbenny.applib.util.NetworkUtils
import com.alvavex.svenbenny.applib.util.PrefsHelper
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent
import com.alvavex.svenbenny.mibkit.events.DecompressEvent
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB
import com.alvavex.svenbenny.mibkit.utils.CheckHelpMibStateSingleton
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.mibkit.utils.LogoutPreferences
import com.alvavex.svenbenny.mibkit.utils.MIBUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssuePreviewAdapter
import com.alvavex.svenbenny.whitelabelapplication.analytics.FirebaseAnalyticsHandler
import com.alvavex.svenbenny.whitelabelapplication.analytics.OmnitureUpdateHandler
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenGridContent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenHtmlContentEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenPdfContent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenRssFeed
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent
import com.alvavex.svenbenny.whitelabelapplication.events.RemoveLogOutEvent
import com.alvavex.svenbenny.whitelabelapplication.events.ShowFeedbackDialog
import com.alvavex.svenbenny.whitelabelapplication.events.ShowLogOutEvent
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent
import com.alvavex.svenbenny.whitelabelapplication.events.UpdateFeaturedContentEvent
import com.alvavex.svenbenny.whitelabelapplication.fragments.AboutFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.FavoritesFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.HelpFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuePreviewFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.LiveFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.MyAccountFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.RSSFeedFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.SubscriptionsFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.issues.ArchiveFragment
import com.alvavex.svenbenny.whitelabelapplication.fullpageissuelayout.LibraryFullPageIssueFragment
import com.alvavex.svenbenny.whitelabelapplication.fullpageissuelayout.enableFullPageIssue
import com.alvavex.svenbenny.whitelabelapplication.libraryfolders.LibraryFolderSectionFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.CustomerSupportFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.DownloadedFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabChildItem
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabProductFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabSectionFragment
import com.bugsnag.android.Bugsnag
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import consent.ConsentErrorListener
import de.greenrobot.event.EventBus
import dispatch.StartPageRunnable
import dynamiclink.DynamicLinkFailureListener
import dynamiclink.DynamicLinkSuccessListener
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import matching.StringMatcher
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Open so a brand subclass can override appConfigReceived, which onAppConfigAvailable calls before
 * any drawer change; the fields below keep per-screen fragment instances that
 * switchVisibleFragment reuses, while flags read by other classes live in the companion object.
 */
open class WhiteLabelActivity : AlvaVexActivity() {
    private var aboutFragment: Fragment? = null
    private var archiveFragment: Fragment? = null
    /**
     * contentPath, contentName and pagePosition are set by the open-content events, pdfContent and
     * htmlContentPath, and read only when switchVisibleFragment builds a ZipReaderFragment or
     * ShowPdfContentFragment, so they must be set before that switch.
     */
    private var contentName: String? = null
    private var contentPath: String? = null
    private var customerSupportFragment: Fragment? = null
    /**
     * Index and name of the first live window that has both a name and a URL, filled by
     * showLiveWindows; the live/open internal link switches to this window and does nothing while
     * the name is still null.
     */
    private var defaultLiveWindowIndex = 0
    private var defaultLiveWindowName: String? = null
    private var demoAvailabe = false
    private var downloadedFragment: Fragment? = null
    private var favoritesFragment: Fragment? = null
    private var fbCallbackManager: CallbackManager? = null
    private lateinit var fireBaseAuth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    private var htmlContentFragment: Fragment? = null
    /**
     * Copied from the app config in onAppConfigAvailable and persisted; switchVisibleFragment
     * reads the same-named method instead, which reads the persisted value, so the library choice
     * also works before a config arrives.
     */
    private var isFolderSectionEnabled = false
    /**
     * True while the RSS feed screen is shown; saved under FRAG_WITH_NAV so that onCreate after
     * recreation calls setDisableBackButton(true). switchVisibleFragment clears it on every call
     * and sets it again only for the RSS title.
     */
    private var isFragmentWithNavigationDrawer = false
    /**
     * True only between onServiceConnected and onServiceDisconnected; onDestroy unbinds only when
     * it is set, and postUserSocialLoginData, onRefresh and checkForDownloadedMibs leave the
     * service alone while it is false.
     */
    internal var isFulfillmentServiceBound = false
    /**
     * Taken from the app config only while still null, then handed to LibraryTabSectionFragment
     * and RSSFeedFragment through their arguments each time one is added.
     */
    var rssFeedURL: String? = null
    private var isRefreshing = false
    /**
     * Set from the open-content events; when true, switchVisibleFragment builds a new HTML, PDF or
     * grid fragment even though one with that tag exists, then clears it so the next switch reuses
     * the existing one.
     */
    private var isUpdated = false
    /**
     * Kept, like libraryTabProductFragment below, so the preview dialog on screen can be dismissed
     * before a new one is shown and only one preview of each kind is open at a time.
     */
    private var issuePreviewFragment: IssuePreviewFragment? = null
    private var libraryTabProductFragment: LibraryTabProductFragment? = null
    private var liveFragment: Fragment? = null
    /**
     * Tag of the last live fragment added, the window name followed by its index, for example
     * News1; fragVisibleStatus looks it up and onSaveInstanceState carries it across recreation.
     */
    private var liveWindowName: String? = null
    private var mFacebookApiKey: String? = null
    private var mFacebookEnabled = false
    private var mLoginPreferences: LoginPreferences? = null
    private var mLogoutPreferences: LogoutPreferences? = null
    /**
     * Last value read by isFolderSectionEnabled(); it is only replaced when the preference key
     * exists, so with no stored key the method keeps returning the previous result, false at
     * start.
     */
    private var mState = false
    private var myAccountFragment: Fragment? = null
    /**
     * Drawer position where My Account is expected, set in initAnalytics to 4 with the new UI and
     * 3 without, matching the order prepareNavigationDrawer builds.
     */
    private var navigationDrawerItems = 0
    private var pagePosition = 0
    private var pdfContentFragment: Fragment? = null
    private var rssFeedFragment: Fragment? = null
    private var socialLoginLayout: RelativeLayout? = null
    private var socialLoginLoadingLayout: RelativeLayout? = null
    /**
     * The library fragment currently added under the Library title; when Library is chosen again
     * while offline it is removed and replaced by a new instance of the chosen kind.
     */
    private var storeLibraryFragment: Fragment? = null
    /**
     * Set by onServiceConnected or setMFulfillmentBinder and cleared on disconnect; most callers
     * dereference it with a non-null assertion, so they are only safe to reach after the service
     * has connected.
     */
    internal var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    /**
     * Listens for DownloadManager completion broadcasts; onCreate registers it and onDestroy
     * unregisters it. It looks up the download named in the broadcast and acts only on success and
     * failure, every other status is just logged.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val dm = this@WhiteLabelActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val query = DownloadManager.Query()
            // A broadcast without the id extra falls back to id 0; the query is filtered by that
            // single id, so at most one row is walked.
            val c = dm.query(query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)))
            while (c.moveToNext()) {
                // Any other status falls to the else branch.
                when (c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                    DownloadManager.STATUS_PENDING -> LogUtils.d(WhiteLabelActivity.LOG_TAG, "Download pending!")
                    DownloadManager.STATUS_RUNNING -> LogUtils.d(WhiteLabelActivity.LOG_TAG, "Download in progress!")
                    DownloadManager.STATUS_PAUSED -> LogUtils.d(WhiteLabelActivity.LOG_TAG, "Download paused!")
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        LogUtils.d(WhiteLabelActivity.LOG_TAG, "Download complete!")
                        // checkForDownloadedMibs scans every stored download id, not only the one
                        // in this broadcast, so any finished download that was missed earlier is
                        // handled here as well.
                        this@WhiteLabelActivity.checkForDownloadedMibs()
                    }
                    DownloadManager.STATUS_FAILED -> {
                        LogUtils.d(WhiteLabelActivity.LOG_TAG, "Download failed!")
                        Toast.makeText(this@WhiteLabelActivity.applicationContext, "Download Failed!", Toast.LENGTH_SHORT).show()
                    }
                    else -> LogUtils.d(WhiteLabelActivity.LOG_TAG, "Download is nowhere in sight")
                }
            }
            c.close()
        }
    }
    /**
     * Receives DownloadManager notification-click broadcasts and takes no action; onCreate
     * registers it and onDestroy unregisters it together with onDownloadComplete.
     */
    private val onNotificationClicked = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }
    /**
     * Spinner shown by openProgressDialog while no readable issue is stored; it is dismissed, and
     * the orientation lock released, when the config arrives or the activity starts offline, and
     * dismissed again in onPause and onDestroy.
     */
    internal var progressDialog: ProgressDialog? = null
    /**
     * Filled with the current process id by checkValidSessionToken and compared there with the id
     * that saveProcessIdForValidSessionToken stored.
     */
    private var currentProcessId: Int? = 0
    /**
     * Connection to FulfillmentService; onCreate binds only when a network is available, so an
     * offline start never reaches these callbacks.
     */
    private var mFulfillmentServiceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            this@WhiteLabelActivity.mFulfillmentBinder = service as FulfillmentService.FulfillmentBinder
            this@WhiteLabelActivity.isFulfillmentServiceBound = true
            // A config the service already holds is applied at once; otherwise listeners are
            // registered and the config path runs later. The early return keeps the listeners from
            // being added in the first case.
            if (this@WhiteLabelActivity.mFulfillmentBinder!!.service.isAppConfigReceived) {
                this@WhiteLabelActivity.onAppConfigAvailable()
                return
            }
            this@WhiteLabelActivity.mFulfillmentBinder!!.service.addUIListener(FulfillmentUiListener(this@WhiteLabelActivity))
            this@WhiteLabelActivity.mFulfillmentBinder!!.service.addAppConfigRequestListener(AppConfigRequestListener(this@WhiteLabelActivity))
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // After a disconnect the binder is null, so the non-null assertions in
            // onAppConfigAvailable and checkStartIn would throw if they ran before a reconnect.
            this@WhiteLabelActivity.mFulfillmentBinder = null
            this@WhiteLabelActivity.isFulfillmentServiceBound = false
        }
    }

    /**
     * Sets the activity up with the app config held by the service: at once on connect when the
     * config is already there, or through AppConfigRequestListener when it arrives later.
     */
    internal fun onAppConfigAvailable() {
        // The subclass hook runs first, so a brand override sees the config before the drawer,
        // analytics and start screen are set up from it.
        this@WhiteLabelActivity.appConfigReceived(this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig!!)
        // Saved to PREFERENCE_FILE so the next launch can pick the folder-section library through
        // isFolderSectionEnabled() before any config is fetched.
        this@WhiteLabelActivity.isFolderSectionEnabled = this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig!!.isFolderSectionEnabled
        this@WhiteLabelActivity.saveFolderSectionEnabledState(this@WhiteLabelActivity.isFolderSectionEnabled)
        if (this@WhiteLabelActivity.resources.getBoolean(R.bool.app_enable_oauth) || this@WhiteLabelActivity.resources.getBoolean(R.bool.app_enable_open_id)) {
            // OAuth is started here only when no OAuth URL is stored yet, the OAuth flow is not
            // paused and no pull-to-refresh restart is running; checkLogin in onResume covers the
            // opposite case of a stored URL. saveOAuthDetails runs before checkOAuth.
            if (ManageOAuth.getInstance(this@WhiteLabelActivity.applicationContext).oAuthUrl() == null && !ManageOAuth.getInstance(this@WhiteLabelActivity.applicationContext).isPauseState() && !AlvaVexActivity.PULLTOREFRESH_CALLED) {
                ManageOAuth.getInstance(this@WhiteLabelActivity.applicationContext).saveOAuthDetails()
                ManageOAuth.getInstance(this@WhiteLabelActivity.applicationContext).checkOAuth(this@WhiteLabelActivity)
            }
        }
        // Rebuilds the options menu so items that depend on the config are evaluated again.
        this@WhiteLabelActivity.invalidateOptionsMenu()
        // Reports saved after earlier failures are retried first, then finished downloads are
        // scanned; the scan writes new failures back to the same pending file, which the next
        // config callback retries.
        this@WhiteLabelActivity.checkPendingDownloadComplete()
        this@WhiteLabelActivity.checkForDownloadedMibs()
        // initAnalytics sets isMyAccountEnabled and inserts the My Account entry, and
        // showLiveWindows uses that flag to pick its insertion index, so this order must be kept.
        this@WhiteLabelActivity.initAnalytics()
        this@WhiteLabelActivity.showLiveWindows()
        // The three branches are exclusive: with RSS enabled, showRSSFeed adds its own Logout
        // entry, so the logout branches below run only without RSS.
        WhiteLabelActivity.isRSSFeedEnabled = this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig!!.isRssFeedEnabled
        if (WhiteLabelActivity.isRSSFeedEnabled) {
            this@WhiteLabelActivity.showRSSFeed()
            // The URL is taken from the config only once per activity instance; with the new UI an
            // OpenRssFeed event carrying it is posted as well.
            if (this@WhiteLabelActivity.rssFeedURL == null) {
                this@WhiteLabelActivity.rssFeedURL = this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig!!.rssFeedUrl
                if (this@WhiteLabelActivity.resources.getBoolean(R.bool.brand_enable_new_ui)) {
                    EventBus.getDefault().post(OpenRssFeed(this@WhiteLabelActivity.rssFeedURL))
                }
            }
        } else if (this@WhiteLabelActivity.resources.getBoolean(R.bool.fcm_json_enabled) && this@WhiteLabelActivity.resources.getBoolean(R.bool.brand_enable_social_sign_in) && (this@WhiteLabelActivity.resources.getBoolean(R.bool.enable_facebook_sign_in) || this@WhiteLabelActivity.resources.getBoolean(R.bool.enable_google_sign_in))) {
            if (this@WhiteLabelActivity.fireBaseAuth.currentUser != null) {
                this@WhiteLabelActivity.showLogout()
            }
        } else if (this@WhiteLabelActivity.resources.getBoolean(R.bool.app_enable_oauth) || this@WhiteLabelActivity.resources.getBoolean(R.bool.app_enable_open_id)) {
            // Logout is offered for a stored OAuth token, a stored OpenID token or the Public
            // role; showLogout itself shows Login instead of Logout while the role is Public.
            if (SharedPrefManager.getInstance(this@WhiteLabelActivity.applicationContext).oAuth.access_token != null) {
                this@WhiteLabelActivity.showLogout()
            } else if (SharedPrefManager.getInstance(this@WhiteLabelActivity.applicationContext).openIdOAuth.access_token != null) {
                this@WhiteLabelActivity.showLogout()
            } else if (ManageOAuth.getInstance(this@WhiteLabelActivity.applicationContext).oAuthUserRole() == "Public") {
                this@WhiteLabelActivity.showLogout()
            }
        }
        // With should_show_at_every_launch false the start screen is chosen here once the config
        // exists; the single-product flags inside checkDorteRenForStartIn can still skip it.
        if (!this@WhiteLabelActivity.applicationContext.resources.getBoolean(R.bool.should_show_at_every_launch)) {
            this@WhiteLabelActivity.checkDorteRenForStartIn()
        }
        if (this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig != null) {
            // The logout switch and type from the config are copied into LogoutPreferences for
            // later reads.
            this@WhiteLabelActivity.mLogoutPreferences!!.saveLogoutEnabled(this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig!!.isLogoutEnabled)
            this@WhiteLabelActivity.mLogoutPreferences!!.saveLogoutType(this@WhiteLabelActivity.mFulfillmentBinder!!.service!!.mAppConfig!!.logoutType)
        }
        // Ends the loading state begun by openProgressDialog; the orientation lock is released
        // only when the dialog was still showing.
        if (this@WhiteLabelActivity.progressDialog != null && this@WhiteLabelActivity.progressDialog!!.isShowing) {
            this@WhiteLabelActivity.progressDialog!!.dismiss()
            this@WhiteLabelActivity.unlockScreenOrientation()
        }

        // check and show the app rating dialog
        checkRateReviewPop(mFulfillmentBinder?.service?.mAppConfig!!)
    }

    fun getMFulfillmentBinder() = mFulfillmentBinder

    fun isFulfillmentServiceBound() = isFulfillmentServiceBound

    /**
     * Throws when fbCallbackManager is null, which it is unless Facebook sign-in was set up in
     * onCreate; the social dialog calls this only under enable_facebook_sign_in.
     */
    fun getFbCallbackManager(): CallbackManager = fbCallbackManager!!

    // No debug analytics handlers are registered
    private val debugAnalyticsHandlers: ArrayList<AnalyticsHandler>
        get() {
            // Returns a new empty list on every read, so initAnalyticsCallback can add its
            // handlers without touching shared state.
            return ArrayList<AnalyticsHandler>()
        }

    /**
     * This function Check the finger sensor is available or not
     * @return Boolean true | false
     */
    private fun checkFingerSensor(): Boolean {
        // The result starts true and the first failing check sets it false. On M and above the
        // checks are the fingerprint permission, detected hardware and an enrolled fingerprint, in
        // that order; older systems use the compat manager with no permission check.
        var result = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
            // A null or empty session token counts as logged out; checkDialogExists keeps onResume
            // from stacking a second login dialog on one already shown.
            if (mLoginPreferences!!.sessionToken == null || mLoginPreferences!!.sessionToken!!.isEmpty()) {
                if (!AlvaVexLoginDialogInterface.checkDialogExists(supportFragmentManager)) {
                    val mpldi = AlvaVexLoginDialogInterface()
                    val args = Bundle()
                    args.putString("alvavex_login_url", null)
                    mpldi.arguments = args
                    mpldi.show(supportFragmentManager,
                        "alvavex_login_dialog")
                }
            }
        } else if (resources.getBoolean(R.bool.app_enable_oauth) || resources
                .getBoolean(R.bool.app_enable_open_id)) {
            // Here OAuth is checked again only when a URL is already stored, the reverse of the
            // first-launch test in onAppConfigAvailable, and not while paused or during a
            // pull-to-refresh restart.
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
        // Stays true unless an OAuth login is pending. Example: OpenID on, no OpenID token and
        // stored role Member gives false at once; role Public gives false only when an OAuth URL
        // is stored, the flow is not paused and no refresh restart runs. Outside that OpenID case,
        // false needs a usable fingerprint sensor plus the same URL, pause and refresh conditions.
        var value = true
        // The stored OAuth user role. When nothing is stored, the role defaults to "Public".
        val userRole = getSharedPreferences(MANAGE_OAUTH_PREFERENCE_FILE, Context.MODE_PRIVATE).getString("oauth_user_role", "Public")
        if (resources.getBoolean(R.bool.app_enable_open_id) && SharedPrefManager.getInstance(this)
                .openIdOAuth.access_token == null) {
            if (userRole == "Public") {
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
        // The ask flag lives in the OAuth preference file and is cleared before the version check,
        // so the permission is requested at most once per install and never below Android 13; the
        // request result is not handled here.
        val sp = getSharedPreferences(MANAGE_OAUTH_PREFERENCE_FILE, Context.MODE_PRIVATE)
        val isAskPermission = sp?.getBoolean("ask_notification_permission", true) ?: true
        if (isAskPermission) {
            val editor = sp.edit()
            editor.putBoolean("ask_notification_permission", false)
            editor.apply()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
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
        if (!isDorteRenAppAmazon && !isDorteRenAppGoogle) {
            checkStartInAtLaunch()
        }
    }

    //Select Library using start in..
    private fun checkStartInAtLaunch() {
        // isFirstTime reads true once a launch has run this method; LaunchFrom reads false after
        // onPause saw a real exit, which sets CheckConfigState true. onDestroy writes
        // CheckConfigState false during a configuration change, so a rotation does not switch
        // screens again.
        val prefs = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
        val isFirstTime = prefs.getBoolean("isFirstTime", false)
        val conPrefs = getSharedPreferences(ContentFragment.PREFERENCE_FILE, Context.MODE_PRIVATE)
        val path = conPrefs
            .getString(ContentFragment.ISSUE_KEY, null)
        var issuePath : String? =  path

        // The bundled demo path counts as no stored issue.
        if (issuePath != null && issuePath.endsWith("/files/demo/demo")) {
            issuePath = null
        }
        // With a null path this builds a file under the text null, but it is only consulted in the
        // branch where the path is non-null.
        val issueConfig = File(issuePath.toString().plus(File.separator + "issue.xml"))
        val launchFrom = prefs.getBoolean("LaunchFrom", true)
        if (!launchFrom) {
            prefs.edit().putBoolean("CheckConfigState", true).commit()
        }

        // Example: first launch, no issue stored, brand_start_in Live. isFirstTime is false, so
        // startIn becomes Live with no switch in this block, and the block at the end calls
        // checkStartIn and records isFirstTime true.
        if (issuePath == null) {
            if (isFirstTime) {
                if (prefs.getBoolean("CheckConfigState", true)) {
                    startIn = "Library"
                    checkStartIn()
                }
            } else {
                startIn = resources.getString(R.string.brand_start_in)
                if (startIn.equals("None", ignoreCase = true)) {
                    startIn = "Library"
                    checkStartIn()
                }
            }
        } else {
            // A stored issue whose issue.xml is gone falls back to Library; a pending PDF-to-issue
            // flag of 1 is consumed instead, leaving the current screen in place.
            if (!issueConfig.exists() && prefs.getBoolean("CheckConfigState", true)) {
                startIn = "Library"

                if (GridAppContentSingleton.getInstance().getPdfToIssue() == 1) {
                    GridAppContentSingleton.getInstance().setPdfToIssue(0)
                } else {
                    checkStartIn()
                }
            }
        }

        // Runs only on the very first launch; commit writes synchronously so the flag is stored
        // before the method returns.
        if (!isFirstTime) {
            checkStartIn()
            prefs.edit().putBoolean("isFirstTime", true).commit()
        }
    }

    /**
     * Removes the stored session token when the current process id differs from the saved one.
     */
    private fun checkValidSessionToken() {
        // Both flags must be on. A restarted process gets a new pid, so a saved id of 1234 against
        // a current 5678 removes the session token and its key, and checkLogin then shows the
        // login dialog again.
        if (resources.getBoolean(R.bool.app_enable_initial_page) &&
                resources.getBoolean(R.bool.enable_force_logout)) {

            currentProcessId = Process.myPid()
            val processId = AlvaVexPreferenceManager(applicationContext).processId
            if (currentProcessId != processId) {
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
        // The Google ID token becomes a Firebase credential; the access-token argument is null.
        val credential = GoogleAuthProvider
            .getCredential(acct.idToken, null)
        // The listener is tied to this activity, so it is dropped when the activity stops.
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
                        // The payload is login_data holding source google and the person fields;
                        // JSONObject.put with a null value removes the key, so absent profile
                        // fields are left out of the request.
                        val dataObject = JSONObject()
                        val sourceObject = JSONObject()
                        sourceObject.put("source", "google")
                        sourceObject.put("person_name", name)
                        sourceObject.put("person_given_name", givenName)
                        sourceObject.put("person_family_name", familyName)
                        sourceObject.put("person_email", email)
                        sourceObject.put("person_photo", photo)
                        dataObject.put("login_data", sourceObject)
                        // postUserSocialLoginData sends only while the service is bound;
                        // showLogout then adds the Logout entry, and the social dialog is removed
                        // only if it is visible.
                        postUserSocialLoginData(userDataRequestBody(dataObject))
                        showLogout()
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
                        // On failure the loading layout handed over by the dialog is hidden and
                        // the buttons shown again so the user can retry.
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
        // The loop does not stop at a match, so if several windows share a name the tag of the
        // last one wins; a missing binder or config, or a NullPointerException, yields null.
        var result: String? = null
        try {
            if (getMFulfillmentBinder() != null &&
                    getMFulfillmentBinder()!!.service.mAppConfig != null) {
                val liveWindowData = getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData
                if (liveWindowData != null && liveWindowData.size > 0) {
                    for (i in liveWindowData.indices) {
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

    private fun onStartBugsnagCallback(activity: WhiteLabelActivity, consent: Boolean?) {
        // Bugsnag starts only when consent is true; onStart calls this after every consent lookup.
        if (consent!!) {
            Bugsnag.start(activity.getApplicationContext());
        }
    }

    private fun initAnalyticsCallback(activity: WhiteLabelActivity, config: AppConfig, consent: Boolean) {
        // Without consent no handler is created and AnalyticsManager is left uninitialised.
        if (!consent) {
            return
        }
        val analyticsHandlers = activity.debugAnalyticsHandlers
        // Classic Omniture needs a key, no ADBMobileConfig.json asset and the 4x flag off; the 4x
        // handler further down needs the asset and the flag on, so at most one Omniture handler is
        // added.
        if (config.omnitureKey != null && !activity.isConfigJsonExists() && !isOmniture4xEnabled) {
            analyticsHandlers.add(
                OmnitureHandler(
                    activity.applicationContext,
                    config.omnitureKey!!,
                    config.omnitureTrackingServer!!,
                    config.isOmnitureOfflineReportingEnabled
                )
            )
        }

        // Use the below section to create your Flurry Handler
        if (config.flurryKey != null) {
            analyticsHandlers.add(FlurryHandler(activity.applicationContext, config.flurryKey!!))
        }

        if (config.googleAnalyticsKey != null) {
            val googleAnalyticsHandler =
                GoogleAnalyticsHandler(activity.applicationContext, config.googleAnalyticsKey!!)
            analyticsHandlers.add(googleAnalyticsHandler)
            // Send Campaign data.
            activity.sendCampaignData(config.googleAnalyticsKey)
        }
        if (activity.isConfigJsonExists() && isOmniture4xEnabled) {
            analyticsHandlers.add(OmnitureUpdateHandler(activity.applicationContext))
        }
        // Firebase analytics is a fallback added only when the config has no Omniture, Flurry or
        // Google key. Example: a config with just a Flurry key yields Flurry alone; one with none
        // of the three yields Firebase.
        if (activity.resources.getBoolean(R.bool.fcm_json_enabled)) {
            if (config.omnitureKey == null && config.flurryKey == null && config.googleAnalyticsKey == null) {
                analyticsHandlers.add(FirebaseAnalyticsHandler(activity))
            }
        }
        // Facebook analytics needs use_fb and a non-empty fb_api_key, both read from resources in
        // onCreate.
        if (activity.mFacebookEnabled) {
            if (activity.mFacebookApiKey != null && activity.mFacebookApiKey!!.isNotEmpty()) {
                analyticsHandlers.add(FacebookAnalyticsHandler(activity, activity.mFacebookApiKey!!))
            }
        }
        val analyticsManager = AnalyticsManager.getInstance()
        // A null manager skips initialisation without an error.
        analyticsManager?.initialize(analyticsHandlers)
    }

    private fun postUserSocialLoginData(userData: RequestBody?) {
        // Nothing is sent while the service is not bound, and the response is ignored in both
        // callbacks.
        if (isFulfillmentServiceBound) {
            mFulfillmentBinder!!.service.postUserSocialLoginData(userData!!, object : Callback<ResponseBody> {

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                }
            })
        }
    }

    /**
     * Opens the asset only to learn that it exists and closes it at once; a missing asset surfaces
     * as IOException and returns false.
     */
    private fun isConfigJsonExists(): Boolean {
        val assetManager = resources.assets
        var `is`: InputStream? = null
        try {
            `is` = assetManager.open("ADBMobileConfig.json")
            if (`is` == null) return false
        } catch (io: IOException) {
            LogUtils.e(LOG_TAG, "IO Exception: " + io.message)
            return false
        }
        try {
            `is`!!.close()
        } catch (io: IOException) {
            LogUtils.e(LOG_TAG, "IO Exception: " + io.message)
        }

        return true
    }

    private fun isFolderSectionEnabled(): Boolean {
        val preferences: SharedPreferences =
            getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
        // Example: a stored true returns true; with no key stored the method returns mState, which
        // still holds the previous result.
        if (preferences.contains(PREFS_FOLDER_SECTION_ENABLED)) mState =
            preferences.getBoolean(PREFS_FOLDER_SECTION_ENABLED, false)
        return mState
    }

    private fun openFromDynamicLink(isProductDownloaded: Boolean, product: ProductInfo) {
        // Downloaded products open at once and others get the preview dialog; the stored deep-link
        // id and type are cleared afterwards so the same link is not acted on twice.
        if (isProductDownloaded)
            openIssue(product)
        else
            previewIssue(product)
        DeepLinkingSharedPref.getInstance(applicationContext).saveProductIdObj(null)
        DeepLinkingSharedPref.getInstance(applicationContext).saveProductTypeObj(0)
    }

    private fun lockScreenOrientation() {
        // Locks to the current orientation so a rotation cannot recreate the activity under the
        // progress dialog; any value other than portrait, such as undefined, maps to landscape.
        val currentOrientation = resources.configuration.orientation
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun openIssue(productInfo: ProductInfo) {
        // The preview dialog of the current UI variant is dismissed first so the content does not
        // open behind it.
        if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
            libraryTabProductFragment?.dismissAllowingStateLoss()
            libraryTabProductFragment = null
        }
        else {
            issuePreviewFragment?.dismissAllowingStateLoss()
            issuePreviewFragment = null
        }
        // ItemViewHelper needs this activity set before any of its open calls. contentType html
        // and zip share the HTML path, pdf and grid have their own, and anything else, including
        // null, opens as a regular issue.
        ItemViewHelper.setActivity(this@WhiteLabelActivity)
        if (productInfo.contentType == "html" || productInfo.contentType == "zip")
            ItemViewHelper.openHTMLContent(productInfo)
        else if (productInfo.contentType == "pdf")
            ItemViewHelper.openPDFContent(productInfo)
        else if (productInfo.contentType == "grid")
            ItemViewHelper.openGridContent(productInfo)
        else
            ItemViewHelper.openIssue(productInfo)
    }

    private fun initIssueCheck(productInfo: ProductInfo, isProductDownloaded: Boolean) {
        // Data and extras are cleared so a later recreation does not replay the deep link. When
        // checkLoginStatus reports a pending login, the product is parked in DeeplinkProduct
        // instead of being opened.
        intent.data = null
        intent.replaceExtras(Bundle())
        if (checkLoginStatus()) {
            if (isProductDownloaded) {
                openIssue(productInfo)
            } else {
                previewIssue(productInfo)
            }
        } else {
            DeeplinkProduct.getInstance()?.setProduct(
                productInfo
            )
        }
    }

    private fun prepareNavigationDrawer() {
        // Each entry is icon, title and an index; showLiveWindows, initAnalytics, showLogout and
        // showRSSFeed rely on this order by position. Example without new UI, My Account or
        // full-page cover: Now Reading 0, Library 1, Favorites 2, then optional Help, with About
        // always last.
        val alvaVexDrawerListArray = ArrayList<Triple<Int, String, Int>>()
        alvaVexDrawerListArray.add(
            Triple<Int, String, Int>(
                R.drawable.now_reading,
                getString(R.string.nowreading_title)
            , 0)
        )
        // Single-product apps get no Library, Downloaded or Favorites entries.
        if (!isDorteRenAppAmazon && !isDorteRenAppGoogle) {

            alvaVexDrawerListArray.add(
                Triple<Int, String, Int>(
                    R.drawable.library,
                    getString(R.string.issues_title)
                , 0)
            )

            // Downloaded appears with the new UI or the full-page cover UI unless the full-page
            // prefs report isDorteRen; with the full-page cover UI Favorites follows the same
            // rule, otherwise Favorites is always added.
            if (resources.getBoolean(R.bool.brand_enable_new_ui) || resources.getBoolean(R.bool.app_enable_full_page_issue_cover_ui)) {
                if (!LibraryFullPageIssueSharedPrefs(this.applicationContext).isDorteRen()) {
                    alvaVexDrawerListArray.add(
                        Triple<Int, String, Int>(
                            R.drawable.ic_action_downloaded,
                            getString(R.string.downloaded_title)
                            , 0)
                    )
                }
            }
            if (resources.getBoolean(R.bool.app_enable_full_page_issue_cover_ui)) {
                if (!LibraryFullPageIssueSharedPrefs(this.applicationContext).isDorteRen()) {
                    alvaVexDrawerListArray.add(
                        Triple<Int, String, Int>(
                            R.drawable.favorites,
                            getString(R.string.favorites_title)
                            , 0)
                    )
                }
            } else {
                alvaVexDrawerListArray.add(
                    Triple<Int, String, Int>(
                        R.drawable.favorites,
                        getString(R.string.favorites_title)
                        , 0)
                )
            }
        }

        if (isMyAccountEnabled) {
            alvaVexDrawerListArray.add(

                Triple<Int, String, Int>(
                    R.drawable.my_account,
                    getString(R.string.myaccount_title)
                , 0)
            )
        }

        // Help, Customer Support and Auto-Delete are left out when live windows are enabled,
        // because showLiveWindows inserts them itself after the live entries.
        if (getDemoMibFromAssets() != null && !isLiveEnabled) {
            alvaVexDrawerListArray.add(                //HELP
                Triple<Int, String, Int>(

                    R.drawable.help,
                    getString(R.string.help_title)
                , 0)
            )
        }

        if (resources.getBoolean(R.bool.brand_enable_new_ui) && !isLiveEnabled) {
            alvaVexDrawerListArray.add(                //CUSTOMER SUPPORT
                Triple<Int, String, Int>(

                    R.drawable.customer_support,
                    getString(R.string.customer_support_title)
                , 0)
            )
        }

        if (resources.getBoolean(R.bool.brand_enable_auto_remove_issue) && !isLiveEnabled) {
            alvaVexDrawerListArray.add(                //AUTO-DELETE
                Triple<Int, String, Int>(

                    R.drawable.auto_delete,
                    getString(R.string.auto_delete_title)
                , 0)
            )
        }

        alvaVexDrawerListArray.add(                //ABOUT
            Triple<Int, String, Int>(

                R.drawable.about,
                getString(R.string.about_title)
            , 0)
        )

        // The header is inflated and attached once per activity and is not part of the wrapped
        // adapter, so positions used elsewhere count from the first real entry. A logo id of 0
        // means no menu_top_logo drawable exists, and the layout's own image stays.
        if (mHeaderView == null) {

            mHeaderView = layoutInflater.inflate(R.layout.navigation_drawer_header, null)
            val headerLogo = mHeaderView!!.findViewById(R.id.nav_drawer_logo) as ImageView
            val logoId =
                resources.getIdentifier("menu_top_logo", "drawable", packageName)

            if (logoId != 0) headerLogo.setImageResource(logoId)

            mDrawerList.addHeaderView(mHeaderView)
        }

        //preparing the ArrayAdapter for the ListView
        mDrawerListAdapter =
            AlvaVexActivity.DrawerListAdapter(this, 0, alvaVexDrawerListArray)
        // A new adapter replaces any earlier entries, so calling this again drops the live, RSS
        // and Login or Logout entries added later.
        mDrawerList.adapter = mDrawerListAdapter
        mDrawerList.onItemClickListener = mNavigationDrawerClickListener
    }

    private fun removeLogout() {
        val headerViewListAdapter = mDrawerList.adapter as HeaderViewListAdapter
        val drawerListAdapter = headerViewListAdapter.wrappedAdapter as ArrayAdapter<Triple<Int, String, Int>>

        // The entry before last is checked because About stays last; for example with Help,
        // Logout, About at the end, Logout is removed, and any other title there leaves the list
        // as it was.
        val logoutOrLoginItem = drawerListAdapter.getItem(drawerListAdapter.count - 2)

        if (logoutOrLoginItem?.second == resources.getString(R.string.login_title) || logoutOrLoginItem?.second == resources.getString(
                R.string.logout_title
            )
        ) {
            drawerListAdapter.remove(logoutOrLoginItem)
        }
    }

    private fun previewIssue(product: ProductInfo) {
        // With the new UI the preview is a LibraryTabProductFragment holding this one product as
        // its only child, otherwise an IssuePreviewFragment filtered to the focused product; any
        // previous dialog of that kind is dismissed first.
        if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
            libraryTabProductFragment?.dismissAllowingStateLoss()
            libraryTabProductFragment = null
            var arrayLibraryTabChildItems: ArrayList<LibraryTabChildItem> = ArrayList<LibraryTabChildItem>()

            arrayLibraryTabChildItems.add(LibraryTabChildItem(product.id, product.title,
                product.coverUrl, product.type))

            libraryTabProductFragment = LibraryTabProductFragment.newInstance(
                product, arrayLibraryTabChildItems
            )
            libraryTabProductFragment!!.show(supportFragmentManager, "library_tab_product")

        } else {
            issuePreviewFragment?.dismissAllowingStateLoss()
            issuePreviewFragment = null

            issuePreviewFragment = IssuePreviewFragment.newInstance(
                IssuePreviewAdapter.FILTER_ONLY_FOCUSED,
                product.id,
                product.type
            )

            issuePreviewFragment?.show(supportFragmentManager, "preview")
        }
    }

    private fun saveProcessIdForValidSessionToken() {
        // Called from onSaveInstanceState; the saved pid lets checkValidSessionToken tell a
        // recreation in the same process from a new process.
        if (resources.getBoolean(R.bool.app_enable_initial_page) && resources.getBoolean(R.bool.enable_force_logout)) {
            val alvaVexPrefManager = AlvaVexPreferenceManager(applicationContext)
            alvaVexPrefManager.saveProcessId(android.os.Process.myPid())
        }
    }

    /**
     * Saves the folder section enabled state
     */
    internal fun saveFolderSectionEnabledState(state: Boolean) {
        val preferences = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(PREFS_FOLDER_SECTION_ENABLED, state)
        // commit writes synchronously, so the value is on disk before onAppConfigAvailable goes
        // on.
        editor.commit()
    }

    private fun sendCampaignData(googleAnalyticsTrackingId: String?) {
        CampaignMeasurementPreferences.getInstance(applicationContext)
        // Sent only for a non-empty stored referrer: a store details URL is built from the package
        // name and referrer, attached to one screen-view hit, and the referrer is then removed so
        // it is reported once. No tracker is made when the id is null.
        if (CampaignMeasurementPreferences.referrer != null) {
            if (CampaignMeasurementPreferences.referrer!!.length > 0) {
                val analytics = GoogleAnalytics.getInstance(applicationContext)
                var tracker: Tracker? = null
                if (googleAnalyticsTrackingId != null)
                    tracker = analytics.newTracker(googleAnalyticsTrackingId)
                val campaignUrl = "https://play.google.com/store/apps/details?id=" + packageName + "&referrer=" + CampaignMeasurementPreferences.referrer
                tracker?.send(HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(campaignUrl).build())
                CampaignMeasurementPreferences.removeReferrer()
                CampaignMeasurementPreferences.clearAll()
            }
        }
    }

    /**
     * Displays the Live Windows in sliding nav bar
     */
    fun showLiveWindows() {
        // The start index counts the fixed entries before the live windows: 1 or 2 for
        // single-product apps depending on My Account, otherwise 3, plus 1 for the new UI's
        // Downloaded entry, plus 1 for My Account.
        if (isLiveEnabled) {
            val v: ArrayAdapter<Triple<Int, String, Int>>
            val adapter = mDrawerList.adapter
            val adapterWrapper = adapter as HeaderViewListAdapter
            v = adapterWrapper.wrappedAdapter as ArrayAdapter<Triple<Int, String, Int>>
            val liveWindowDatas = mFulfillmentBinder!!.service.mAppConfig!!.liveWindowData
            var index: Int
            val itemCount: Int
            val itemSize: Int
            if (isDorteRenAppAmazon || isDorteRenAppGoogle) {
                index = if (isMyAccountEnabled) 2 else 1
            } else {
                if (isMyAccountEnabled) {
                    if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                        index = 5
                    } else {
                        index = 4
                    }
                } else {
                    if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                        index = 4
                    } else {
                        index = 3
                    }
                }
            }

            if (liveWindowDatas != null && liveWindowDatas.size > 0) {
                itemCount = liveWindowDatas.size
                for (i in 0 until itemCount) {
                    // Only windows with both a name and a URL are listed. The first four get the
                    // drawables live, second_live, third_live and fourth_live when present, later
                    // ones icon 0, and the third element keeps the window's position in
                    // liveWindowData.
                    if (liveWindowDatas[i].name != null && liveWindowDatas[i].name!!.length > 0 && liveWindowDatas[i].live_url != null && liveWindowDatas[i].live_url!!.length > 0) {

                        val icon: Int
                        when (i) {
                            0 -> icon = resources.getIdentifier("live", "drawable", packageName)
                            1 -> icon = resources.getIdentifier("second_live", "drawable", packageName)
                            2 -> icon = resources.getIdentifier("third_live", "drawable", packageName)
                            3 -> icon = resources.getIdentifier("fourth_live", "drawable", packageName)

                            else -> icon = 0
                        }
                        v.insert(Triple(icon, liveWindowDatas[i].name!!, i), index)
                        index++
                    }
                }

                itemSize = liveWindowDatas.size
                // The first listed window becomes the default for the live/open link.
                for (j in 0 until itemSize) {
                    if (liveWindowDatas[j].name != null && liveWindowDatas[j].name!!.length > 0 && liveWindowDatas[j].live_url != null && liveWindowDatas[j].live_url!!.length > 0) {
                        defaultLiveWindowName = liveWindowDatas[j].name
                        defaultLiveWindowIndex = j
                        break
                    }

                }

            }

            // Customer Support and Auto-Delete go right after the live entries, Auto-Delete after
            // Customer Support when both appear; index then skips past them. Example: no new UI,
            // no My Account, two live windows, auto-remove on gives live at 3 and 4, Auto-Delete
            // at 5, Help at 6, About after.
            if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                v.insert(Triple(R.drawable.customer_support, getString(R.string.customer_support_title), 0), index)
            }

            if (resources.getBoolean(R.bool.brand_enable_auto_remove_issue)) {
                if (!resources.getBoolean(R.bool.brand_enable_new_ui)) {
                    v.insert(Triple(R.drawable.auto_delete, getString(R.string.auto_delete_title), 0), index)
                } else {
                    v.insert(Triple(R.drawable.auto_delete, getString(R.string.auto_delete_title), 0), index + 1)
                }
            }
            if (resources.getBoolean(R.bool.brand_enable_auto_remove_issue)
                && resources.getBoolean(R.bool.brand_enable_new_ui)) {
                index += 2
            } else if (resources.getBoolean(R.bool.brand_enable_auto_remove_issue)
                || resources.getBoolean(R.bool.brand_enable_new_ui)) {
                index += 1
            }

            // Help is inserted whenever live windows are enabled, whether or not a demo MIB is in
            // the assets.
            v.insert(Triple(R.drawable.help, getString(R.string.help_title), 0), index)
        }

    }

    /***
     * Displays the Logout option or Login option using OAuth
     */
    fun showLogout() {

        // Works on the last two entries: the last, normally About, is taken off, the entry before
        // it is swapped between Login and Logout, and the last is put back. Example with OAuth and
        // role Public: Help, About becomes Help, Login, About; a later call with another role
        // turns Login into Logout, and a repeat with the same role adds nothing.
        val v: ArrayAdapter<Triple<Int, String, Int>>
        var lastItem: Triple<Int, String, Int>?
        var itemBeforeLast: Triple<Int, String, Int>?
        val adapter = mDrawerList.adapter
        val adapterWrapper = adapter as HeaderViewListAdapter
        v = adapterWrapper.wrappedAdapter as ArrayAdapter<Triple<Int, String, Int>>

        val lastIndex = v.count - 1
        val indexBeforeLast = v.count - 2
        lastItem = v.getItem(lastIndex)
        itemBeforeLast = v.getItem(indexBeforeLast)
        v.remove(lastItem)
        /* If we have a Login screen and have user autheticate with OAuth
              Otherwise present a Logout function if the user came in as a guest.*/
        if (resources.getBoolean(R.bool.app_enable_oauth) || resources.getBoolean(R.bool.app_enable_open_id)) {
            if (ManageOAuth.getInstance(applicationContext).oAuthUserRole() != null && ManageOAuth.getInstance(applicationContext).oAuthUserRole().equals("Public", ignoreCase = true)) {
                //We don't want to add the login option twice but we want to make sure it is there
                if (itemBeforeLast?.second != getString(R.string.login_title)) {
                    //if the last item is the logout
                    if (itemBeforeLast?.second == getString(R.string.logout_title)) {
                        //remove it(the user has logged out)
                        v.remove(itemBeforeLast)
                    }

                    //then add it back as a different element
                    v.add(Triple(
                            R.drawable.login,
                            getString(R.string.login_title), 0))

                }

            } else {
                //We don't want to add the logout option twice but we want to make sure it is there
                if (itemBeforeLast?.second != getString(R.string.logout_title)) {
                    //if the last item is the login
                    if (itemBeforeLast?.second == getString(R.string.login_title)) {
                        //remove it(the user is now logged in)
                        v.remove(itemBeforeLast)
                    }
                    //then add it back as the correct element
                    v.add(Triple(
                            R.drawable.logout,
                            getString(R.string.logout_title), 0))
                }
            }
        } else {
            // Default is to have the Logout option always
            //We don't want to add the logout option twice but we want to make sure it is there
            if (itemBeforeLast?.second != getString(R.string.logout_title)) {
                //if the last item is the login
                if (itemBeforeLast?.second == getString(R.string.login_title)) {
                    //remove it(the user is now logged in)
                    v.remove(itemBeforeLast)

                }
                //then add it back as the correct element
                v.add(Triple(
                        R.drawable.logout,
                        getString(R.string.logout_title), 0))
            }
        }

        //Now we add back the item that was removed from the end
        v.add(lastItem)


    }

    /**
     * Show RSS Feed in the nav bar
     */
    fun showRSSFeed() {
        // Puts RSS Feed just before the last entry, then Logout for a signed-in Firebase user or a
        // stored OAuth or OpenID token, then the last entry back. Example with OAuth and no token:
        // Help, About becomes Help, RSS Feed, About and returns early; with a token it becomes
        // Help, RSS Feed, Logout, About.
        val v: ArrayAdapter<Triple<Int, String, Int>>
        val lastIndex: Int
        val indexBeforeLast: Int
        var lastItem: Triple<Int, String, Int>?
        var itemBeforeLast: Triple<Int, String, Int>?
        val adapter = mDrawerList.adapter
        val adapterWrapper = adapter as HeaderViewListAdapter
        v = adapterWrapper.wrappedAdapter as ArrayAdapter<Triple<Int, String, Int>>

        lastIndex = v.count - 1
        indexBeforeLast = v.count - 2
        lastItem = v.getItem(lastIndex)
        itemBeforeLast = v.getItem(indexBeforeLast)
        v.remove(lastItem)

        var rssIcon = R.drawable.rss_feed
        var rssText = getString(R.string.rss_feed_title)
        v.add(Triple(rssIcon, rssText, 0))

        /*
         * If social sign in with Facebook or Google is enabled, offer the logout
         * option while a Firebase user is signed in.
         */
        if (resources.getBoolean(R.bool.fcm_json_enabled) && resources.getBoolean(R.bool.brand_enable_social_sign_in) && (resources.getBoolean(R.bool.enable_facebook_sign_in) || resources.getBoolean(R.bool.enable_google_sign_in))) {

            if (fireBaseAuth.currentUser != null) {
                v.add(Triple<Int, String, Int>(R.drawable.logout, getString(R.string.logout_title), 0))
            }

        } else if (resources.getBoolean(R.bool.app_enable_oauth)
                || resources.getBoolean(R.bool.app_enable_open_id)) {
            //if there is no token simple add the stored last item back to the list
            if (SharedPrefManager.getInstance(applicationContext).oAuth.access_token == null && SharedPrefManager.getInstance(applicationContext).openIdOAuth.access_token == null) {
                v.add(lastItem)
                return
            } else if (itemBeforeLast?.second != getString(R.string.logout_title)) {
                // if you are not currently set to logout simple add the logout button to the list
                v.add(Triple<Int, String, Int>(R.drawable.logout, getString(R.string.logout_title), 0))
            }
        }

        //Now we add back the item that was removed from the end
        v.add(lastItem)


    }

    /**
     * Shows the Social Login Dialog if it is not already shown
     */
    private fun showSocialLoginDialog() {
        // The tag lookup keeps a second dialog from being stacked on one already shown.
        if (supportFragmentManager.findFragmentByTag("socialLoginDialog") == null) {
            val unlockIssuesDialog = AlvaVexSocialLoginDialog()
            unlockIssuesDialog.show(supportFragmentManager, "socialLoginDialog")
        }
    }

    /**
     * Here we check for any MIBs that the download manager has finished downloading,
     * extract them to the library and notify the server that the product has been downloaded.
     * Notifications that cannot be sent now are stored to be posted later.
     */
    fun checkForDownloadedMibs() {
        // Scans every key in the grid adapter settings that contains ProductInfo.DOWNLOAD_ID. The
        // part of the key before it is the issue id, and that id followed by DOWNLOAD_MIB_ID holds
        // the MIB id, default -1. Only downloads that DownloadManager reports as finished, with a
        // non-null file URI, go further.
        val settings = getSharedPreferences(BaseIssueGridViewAdapter.ADAPTER_SETTINGS, Context.MODE_PRIVATE)
        val allPrefs = settings.all
        for (key in allPrefs.keys) {
            if (key.contains(ProductInfo.DOWNLOAD_ID)) {
                val downloadId = settings.getLong(key, 0)
                if (downloadId != 0L) {
                    //Check download manager
                    val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    val fileUri = downloadManager.getUriForDownloadedFile(downloadId)
                    if (fileUri != null) {
                        // Example: a prefix of 42 gives issueId 42, while a prefix that is not a
                        // number leaves issueId at -1, which is still posted with the MIB id.
                        val stringId = key.substring(0, key.indexOf(ProductInfo.DOWNLOAD_ID))
                        val mibId = settings.getInt(stringId + ProductInfo.DOWNLOAD_MIB_ID, -1)
                        var issueId: Long = -1
                        try {
                            issueId = stringId.toLong()
                        } catch (e: NumberFormatException) {
                            // Nothing to do here
                        }

                        // The completion report goes out only when the service is bound and has a
                        // config; otherwise, and when the post fails, the issue id key with the
                        // MIB id value is written to PENDING_DOWNLOAD_COMPLETE_PREFS for
                        // checkPendingDownloadComplete to retry.
                        if (mibId != -1) {
                            if (isFulfillmentServiceBound) {

                                if (mFulfillmentBinder!!.service.isAppConfigReceived) {
                                    mFulfillmentBinder!!.service.postDownloadComplete(issueId, mibId, object : Listeners.PostDownloadCompleteListener {

                                        override fun onSuccess() {

                                        }

                                        override fun onFail() {
                                            getSharedPreferences(PENDING_DOWNLOAD_COMPLETE_PREFS, Context.MODE_PRIVATE).edit()
                                                    .putInt(stringId, mibId).apply()
                                        }

                                    })
                                } else {
                                    //whoops we still have some bindings to perform
                                    getSharedPreferences(PENDING_DOWNLOAD_COMPLETE_PREFS, Context.MODE_PRIVATE).edit()
                                            .putInt(stringId, mibId).apply()
                                }

                            } else {
                                // Yikes, this is bad, we have to make sure we post this when the app is in a usable state
                                getSharedPreferences(PENDING_DOWNLOAD_COMPLETE_PREFS, Context.MODE_PRIVATE).edit()
                                        .putInt(stringId, mibId).apply()
                            }
                        }

                        // The local URI column gives the file path and use closes the cursor. The
                        // MIB is then extracted with a null destination and an Issue Delivered
                        // event goes to analytics, whether or not the report above was sent.
                        val path = downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use { it.moveToFirst(); android.net.Uri.parse(it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).path }
                        mMIBDecompressor!!.extractMibToFolder(path, null)

                        // We can track this with the analytics lib
                        val event = AnalyticsEvent()
                        event.mEventDescription = "Issue Delivered"
                        event.mParameters["issue"] = mibId.toString()
                        EventBus.getDefault().post(event)
                    }
                }
            }
        }
    }

    /**
     * Looks up the product of a dynamic link and opens it, telling whether
     * it is already among the downloaded products.
     */

    fun checkForDynamicLink(productId: String, productType: Int) {
        // Does nothing for an empty id or an empty product list. A non-numeric id makes toLong
        // throw NumberFormatException, which enableDynamicLinkOnSuccess catches. A product found
        // in the full list counts as downloaded when localProducts holds the same id and type.
        var isProductDownloaded: Boolean
        if (productId.isNotEmpty()) {
            val issueManager = IssueManager.getInstance()
            val products = issueManager?.productList
            if (products != null && products.data != null && products.data!!.size == 0) {
                return
            }
            var productItem: ProductInfo? = null
            if (products != null) {
                productItem = products.getProductItem(productId.toLong(), productType)
            }
            val productSet = IssueManager.getInstance()?.localProducts
            if (productSet != null && !productSet.isEmpty() && productItem != null) {
                isProductDownloaded = false
                for (product in productSet) {
                    if (product.id.toString() == productId && product.type == productType) {
                        isProductDownloaded = true
                        break
                    }
                }
                openFromDynamicLink(isProductDownloaded, productItem)
            } else if (productItem != null) {
                // A product in the list with no local products known opens the preview.
                openFromDynamicLink(false, productItem)
            }

        }
    }

    // Preference keys are publication ids, values are the sizes still to be reported
    internal fun checkPendingDownloadComplete() {
        val sharedPrefs =
            getSharedPreferences(PENDING_DOWNLOAD_COMPLETE_PREFS, Context.MODE_PRIVATE)
        // Each entry stays until its report succeeds; a failure leaves it for the next config
        // callback. Example: key 42 with value 7 posts issue 42 with 7 and removes key 42 on
        // success. Keys that are not numbers are logged and kept, and values of 0 are skipped.
        for(key in sharedPrefs.all.keys){
            try {
                val pubId  = key.toInt().toLong()
                val zipSizeKB  = sharedPrefs.getInt(key, 0)
                if (zipSizeKB != 0) {
                    getMFulfillmentBinder()!!.service.postDownloadComplete(pubId, zipSizeKB,
                        object : Listeners.PostDownloadCompleteListener {
                            override fun onFail() {}

                            override fun onSuccess() {
                                getSharedPreferences( PENDING_DOWNLOAD_COMPLETE_PREFS,
                                    Context.MODE_PRIVATE).edit().remove(key).apply()
                            }
                        }
                    )
                }
            } catch (e: IllegalStateException) {
                LogUtils.e(
                    LOG_TAG, "Unable post download complete", e
                )
            } catch (e: NumberFormatException) {
                LogUtils.e(
                    LOG_TAG, "Unable post download complete", e
                )
            }
        }
    }

    fun checkStartIn() {
        // startIn is compared exactly with the four constants, so any other value, including None,
        // changes nothing. Errors while switching to Library finish the activity.
        if (startIn == START_IN_LIBRARY) {
            try {
                val libFrag = resources.getString(R.string.issues_title)
                switchVisibleFragment(libFrag, 0)
            } catch (e: Exception) {
                finish()
            }

        } else if (startIn == START_IN_LIVE) {
            // Picks the first window with a name and URL. Example: windows A without URL and B
            // with one switch to B at index 1; a lone A without URL reaches the end of the loop
            // and falls back to Library. Live enabled with no window data switches nothing.
            if (isLiveEnabled) {
                if (getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData != null
                    && getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData!!.size > 0) {
                    val liveWindowCount = getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData!!.size
                    var liveIndex = 0
                    while (liveIndex < liveWindowCount) {
                        val title = getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData!![liveIndex].name
                        val liveUrl = getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData!![liveIndex].live_url
                        if (title != null && title.length > 0 && liveUrl != null && liveUrl.length > 0) {
                            switchVisibleFragment(title, liveIndex)
                            return
                        }
                        liveIndex ++
                        if (liveIndex == getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData!!.size)
                            switchVisibleFragment(resources.getString(R.string.issues_title), 0)
                    }
                }
            }else{
                switchVisibleFragment(resources.getString(R.string.issues_title), 0)
            }
        } else if (startIn == START_IN_MY_ACCOUNT) {
            // My Account opens only when initAnalytics enabled it; Help needs the demo MIB from
            // assets and sets the help MIB state to 1, otherwise Library opens.
            if (!isMyAccountEnabled) {
                return
            }
            switchVisibleFragment(resources.getString(R.string.myaccount_title), 0)
        } else if (startIn == START_IN_HELP) {
            if (getDemoMibFromAssets() != null) {
                CheckHelpMibStateSingleton.Instance().setState(1)
                switchVisibleFragment(resources.getString(R.string.help_title), 0)
            } else {
                switchVisibleFragment(resources.getString(R.string.issues_title), 0)
            }
        }
    }

    fun enableDynamicLink(intent: Intent?) {
        // firebaseAnalytics is set before the lookup because the success path logs through it. An
        // explicit intent wins over the activity's own, and on completion
        // enableDynamicLinkOnComplete clears that intent so the link is handled once.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val activityIntent = intent ?: this.intent
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(activityIntent)
            .addOnSuccessListener(this, DynamicLinkSuccessListener(this))
            .addOnFailureListener(this, DynamicLinkFailureListener)
            .addOnCompleteListener(this) { task ->
                    enableDynamicLinkOnComplete(activityIntent, task) }
    }

    override fun fragVisibleStatus(): Boolean {
        // A visible live fragment under the last live tag counts as visible; otherwise the base
        // class decides.
        val liveFragment = supportFragmentManager.findFragmentByTag(liveWindowName)
        return if (liveFragment != null && liveFragment.isVisible())
            true
        else
            super.fragVisibleStatus()

    }

    fun handleIntent(intent: Intent): Boolean {
        val appLinkData = intent.data
        if (appLinkData != null &&
            appLinkData.getScheme() != null &&
            appLinkData.getScheme() == "internal"
        ) {
            val event = InternalLinkEvent()
            event.mDestination = appLinkData.getSchemeSpecificPart().substring(2)
            this.onEvent(event)
            return true
        }

        return false
    }

    internal fun initAnalytics() {
        // Consent arrives through the subscription, so the analytics handlers may be created after
        // this method returns while the rest of it runs at once.
        val isDorteRenApp = isDorteRenAppAmazon || isDorteRenAppGoogle
        val fulfillmentBinder = getMFulfillmentBinder()
        if (fulfillmentBinder != null) {
            val fulfillmentService = fulfillmentBinder.service
            if (fulfillmentService != null) {
                val appConfig = fulfillmentService.mAppConfig
                if (appConfig != null) {
                    getUserConsentForDataCollection().subscribe(
                            {consent -> initAnalyticsCallback(this, appConfig, consent)},
                            ConsentErrorListener
                    )
                    val inclusiveIssuePrefs = getSharedPreferences(INCLUSIVE_ISSUE_PREFERENCES, Context.MODE_PRIVATE)
                    // The inclusive-issue prompt appears at most once: the first-open flag is
                    // cleared before the dialog is shown, and single-product apps or an id of 0
                    // never see it.
                    if (appConfig.getInclusive_issue_id() != 0 && !isDorteRenApp && inclusiveIssuePrefs.getBoolean(INCLUSIVE_ISSUE_FIRST_OPEN, true)) {
                        inclusiveIssuePrefs.edit().putBoolean(INCLUSIVE_ISSUE_FIRST_OPEN, false).apply()
                        InclusiveIssueAlertDialogFragment.newInstance(R.string.inclusive_issue_download_dialog_title,
                            R.string.inclusive_issue_download_dialog_text, appConfig.getInclusive_issue_id()).show(supportFragmentManager, null)
                    }
                    if (!isDorteRenApp) {
                        // My Account is on for a test device whose subscription state is test,
                        // otherwise only for state production, case ignored; single-product apps
                        // keep the value they had.
                        val state = appConfig.getSubscriptionApiState()
                        if (appConfig.getTest_device() && "test".equals(state, ignoreCase = true)) {
                            isMyAccountEnabled = true
                        } else {
                            isMyAccountEnabled = "production".equals(state, ignoreCase = true)
                        }
                    }

                    if (isMyAccountEnabled) {
                        val mAdapterWrapped = mDrawerList.adapter as HeaderViewListAdapter
                        val realAdapter = mAdapterWrapped.getWrappedAdapter() as ArrayAdapter<Triple<Int,String,Int>>

                        navigationDrawerItems = if (resources.getBoolean(R.bool.brand_enable_new_ui)) 4 else 3

                        // When the expected position holds neither the My Account icon nor its
                        // title, My Account entries elsewhere before the last entry are removed
                        // and a new one is inserted at that position.
                        if( realAdapter.getItem(navigationDrawerItems)!!.first != R.drawable.my_account &&
                            realAdapter.getItem(navigationDrawerItems)!!.second != resources.getString(R.string.myaccount_title)) {
                            val resumeIndex = realAdapter.count - 1
                            for (index in 0 until resumeIndex) {
                                if (realAdapter.getItem(index)?.second == resources.getString(R.string.myaccount_title)) {
                                    realAdapter.remove(realAdapter.getItem(index))
                                }
                            }
                            realAdapter.insert(Triple(R.drawable.my_account, resources.getString(R.string.myaccount_title), 0), navigationDrawerItems);
                        }
                    }
                    // The share menu item is changed, and the menu rebuilt, only when its
                    // visibility differs from the config's sharing flag.
                    if (mShareMenuItem != null) {
                        val isEnableSharing = appConfig.isSharingEnabled
                        if (isEnableSharing != mShareMenuItem!!.isVisible) {
                            mShareMenuItem!!.setVisible(isEnableSharing)
                            invalidateOptionsMenu()
                        }
                    }
                }
            }
        }
    }

    fun notificationClickAnalytics(data: Intent?) {
        // Only intents carrying ISNOTIFICATIONCLICK true store a Notification clicked event in the
        // local events database.
        if (data != null && data.getBooleanExtra("ISNOTIFICATIONCLICK", false)) {
            var appEvents = AppEvents()
            appEvents.setAnalytics_event_id(AlvaVexAnalyticsEvents().getEventId("Notification clicked"))
            PushEventInDB.getInstance().insertInDB(this, appEvents)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // StoreManager sees every result first. Facebook results go to the callback manager, which
        // exists only when Facebook sign-in is enabled; Google results come back under RC_SIGN_IN
        // from the dialog's googleSignIn.
        StoreManager.getInstance()!!.handleActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

        if (resources.getBoolean(R.bool.fcm_json_enabled) && resources.getBoolean(R.bool.brand_enable_social_sign_in)) {
            if (resources.getBoolean(R.bool.enable_facebook_sign_in)) {
                if (fbCallbackManager != null)
                    fbCallbackManager!!.onActivityResult(requestCode, resultCode, data)
            }

            if (resources.getBoolean(R.bool.enable_google_sign_in) && requestCode == RC_SIGN_IN) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // getResult throws ApiException when sign-in failed or was cancelled; that
                    // case is swallowed and the dialog keeps its buttons. On success the loading
                    // layout replaces the buttons while Firebase signs in.
                    val account = task.getResult(ApiException::class.java)
                    if (socialLoginLayout != null)
                        socialLoginLayout!!.visibility = View.GONE
                    if (socialLoginLoadingLayout != null)
                        socialLoginLoadingLayout!!.visibility = View.VISIBLE
                    fireBaseAuthWithGoogle(account!!)
                } catch (e: ApiException) {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        checkNotificationEnable()

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        if (resources.getBoolean(R.bool.brand_screenshot_disable)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        if (savedInstanceState != null) {
            // Restores the live tag, archive mode and navigation-drawer flag written in
            // onSaveInstanceState.
            liveWindowName = savedInstanceState.getString(LIVE_WINDOW_NAME)
            setArchiveFragment(savedInstanceState.getBoolean(ARCHIVE_FRAG))
            isFragmentWithNavigationDrawer = savedInstanceState.getBoolean(FRAG_WITH_NAV)
        }
        mLoginPreferences = LoginPreferences(applicationContext)
        mLogoutPreferences = LogoutPreferences(applicationContext)

        // Runs before onResume's checkLogin, so a token left by an earlier process is already
        // removed when the login check reads it.
        checkValidSessionToken()

        // Screen tags are the localized titles, kept in static fields that other classes can read
        // and that switchVisibleFragment uses to find fragments.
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
        if (demoIssue != null && demoIssue.contains("/files/demo/demo")) {
            demoIssue = null
        }
        val validSystemFile = File(demoIssue + File.separator + "issue.xml")
        val indexFileNative = File(demoIssue + File.separator + "index.html")
        val indexFileNewXML = File(demoIssue + File.separator + "grid.json")

        // The loading dialog is shown only without a demo MIB in assets and without a readable
        // stored issue, meaning none of issue.xml, index.html or grid.json exists. Example: a
        // stored issue with only index.html shows no dialog.
        val demoMibFromAssets = getDemoMibFromAssets()
        if (demoMibFromAssets == null) {
            if (demoIssue == null) {
                openProgressDialog()
            } else if (!validSystemFile.exists() && !indexFileNative.exists() && !indexFileNewXML.exists()) {
                openProgressDialog()
            }
        } else {
            demoAvailabe = true
        }

        // The service is bound only online. Offline, the loading dialog is closed and, when
        // CheckConfigState allows it, Library is shown with an unable-to-fetch toast.
        if (NetworkUtils.isConnectionAvailable(this)) {
            bindService(
                Intent(applicationContext, FulfillmentService::class.java),
                mFulfillmentServiceConnection,
                Context.BIND_AUTO_CREATE
            )
        } else {
            // Offline: hide the progress dialog
            progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                    unlockScreenOrientation()
                }
            }

            val contentPrefs = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
            val launchFrom = contentPrefs.getBoolean(
                "LaunchFrom", true
            )
            // LaunchFrom false means the last onPause was a real exit, which re-enables the
            // start-screen switch below.
            if (!launchFrom) {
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
                // Near fully open or closed, offset at least 0.9 or at most 0.1, the action bar
                // background becomes transparent for the Library and Now Reading titles; for
                // example 0.95 on Library sets alpha 0 while 0.5 changes nothing.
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

        if (!isArchiveFragment()) {
            if (isFragmentWithNavigationDrawer) {
                setDisableBackButton(true)
            }
            // Single-product apps initialise IssueManager, fetch the product list and load the
            // previous MIB; the other path also registers StoreManager for activity lifecycle
            // callbacks.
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
                // Auto-delete: with the stored switch and the brand flag on and IssueManager
                // accessible, the audio playlist is stopped when the stored issue is the one open
                // in Now Reading, the stored issue key is removed, and loadPreviousMib is told the
                // issue was deleted.
                if (mContext!!.getSharedPreferences(
                        ContentFragment.PREFERENCE_FILE,
                        Context.MODE_PRIVATE
                    ).getBoolean("isAutoDeleteEnabled", false) && resources.getBoolean(
                        R.bool.brand_enable_auto_remove_issue
                    )
                ) {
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
                            if (issueKey == content.mibIssue!!.mibPath) {
                                val audiEvent = AudioPlaylistEvent()
                                audiEvent.mAction = "stop"
                                EventBus.getDefault().post(audiEvent)
                            }
                        }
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
        mDrawerLayout.setDrawerListener(mDrawerToggle)

        // These flags are read before prepareNavigationDrawer, which depends on isLiveEnabled;
        // startIn is reset to the brand value on every creation.
        isOmnitureEnabled = resources.getBoolean(R.bool.omniture_key_enabled)
        isOmniture4xEnabled = resources.getBoolean(R.bool.omniture_config_enabled)
        isLiveEnabled = resources.getBoolean(R.bool.brand_live_enabled)
        mFacebookEnabled = resources.getBoolean(R.bool.use_fb)
        mFacebookApiKey = resources.getString(R.string.fb_api_key)
        startIn = resources.getString(R.string.brand_start_in)

        // Registered with the exported flag so system DownloadManager broadcasts reach the
        // receiver; the matching unregister calls are in onDestroy.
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
            // Internal links are handled unless the activity was launched from recents, where the
            // intent is an old one; once handled the intent becomes a plain ACTION_MAIN so
            // recreation does not open the link again.
            if (it.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                handleIntent(it).let { handled ->
                    if (handled) {
                        this.intent = Intent(Intent.ACTION_MAIN)
                    }
                }
            }
        }

        prepareNavigationDrawer()

        SvenbennyUpdater.update(applicationContext)

        // After a pull-to-refresh restart the product list is cleared and Library shown.
        if (AlvaVexActivity.PULLTOREFRESH_CALLED) {
            IssueManager.getInstance()!!.clearProducts()
            val title = resources.getString(R.string.issues_title)
            switchVisibleFragment(title, 0)
        }
        notificationClickAnalytics(intent)

        //FCM social login integration
        if (resources.getBoolean(R.bool.fcm_json_enabled) && resources.getBoolean(R.bool.brand_enable_social_sign_in)) {
            // fireBaseAuth is set only here; every later use sits behind the same two flags.
            fireBaseAuth = FirebaseAuth.getInstance()
            if (resources.getBoolean(R.bool.enable_facebook_sign_in)) {
                fbCallbackManager = CallbackManager.Factory.create()
            }
            if (resources.getBoolean(R.bool.enable_google_sign_in)) {
                // The ID token requested with default_web_client_id is what fireBaseAuthWithGoogle
                // turns into a Firebase credential.
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(resources.getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build()
                googleSignInClient = GoogleSignIn.getClient(this, gso)
            }
            // The dialog appears only with no Firebase user, on a fresh creation, and while
            // showSocialLoginDialog is false; onRefresh sets that flag true so the restart does
            // not show it again.
            if ((resources.getBoolean(R.bool.enable_facebook_sign_in) || resources.getBoolean(R.bool.enable_google_sign_in)) && fireBaseAuth.currentUser == null && savedInstanceState == null && !showSocialLoginDialog)
                showSocialLoginDialog()
        }
        if (resources.getBoolean(R.bool.app_enable_oauth) || resources.getBoolean(R.bool.app_enable_open_id))
        {
            // Fingerprint authentication is prepared on M and above. On a real launch, neither a
            // refresh restart nor a rotation, a missing user role defaults to Public for
            // ManageOAuth and the service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ManageOAuth.getInstance(applicationContext).initializeFingerPrintAuth(this)
            }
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
        if (!resources.getBoolean(R.bool.app_enable_oauth))
        {
            // Clears all stored OAuth and OpenID state when OAuth is off and either an OAuth token
            // exists or no OpenID token exists. Example: OpenID on with a stored OpenID token and
            // no OAuth token keeps the session; OpenID on without a token clears it and shows the
            // login dialog.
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
        if(!resources.getBoolean(R.bool.app_enable_open_id))
        {
            // The mirror case for OpenID off: an OAuth token without an OpenID token is kept,
            // anything else is cleared, and with OAuth on the login dialog is shown. This block
            // does not check the orientation flag.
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

    public override fun onDestroy() {
        // unbindService throws for a connection that was never bound, as after an offline start,
        // so the flag is checked first.
        if (isFulfillmentServiceBound()) {
            unbindService(mFulfillmentServiceConnection)
        }

        val wlPrefs = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
        // Only a real finish resets launch state: the persisted pull-to-refresh flag, IssueManager
        // unless a refresh restart is under way, CheckConfigState and LaunchFrom for the next
        // launch, and the OAuth fingerprint, pause and orientation flags. A configuration change
        // writes CheckConfigState false so the recreated activity does not switch screens.
        if (!isChangingConfigurations()) {
            if (PrefsHelper.read("pull_to_refresh", false)) {
                PrefsHelper.write("pull_to_refresh", false)
                AlvaVexActivity.PULLTOREFRESH_CALLED = false
            }

            if (!AlvaVexActivity.PULLTOREFRESH_CALLED) {
                IssueManager.instance!!.destroy()
            }
            wlPrefs.edit().putBoolean("CheckConfigState", true).commit()
            wlPrefs.edit().putBoolean("LaunchFrom", true).commit()
            if (getResources().getBoolean(R.bool.app_enable_oauth) || getResources().getBoolean(R.bool.app_enable_open_id)) {
                ManageOAuth.getInstance(getApplicationContext()).saveFingerPrint(false)
                ManageOAuth.getInstance(getApplicationContext()).savePauseState(false)
                ManageOAuth.getInstance(getApplicationContext()).saveOrientationState(false)
            }
        } else {
            wlPrefs.edit().putBoolean("CheckConfigState", false).commit()
        }

        unregisterReceiver(onDownloadComplete)
        unregisterReceiver(onNotificationClicked)

        if (progressDialog != null) {
            if (progressDialog!!.isShowing()) {
                progressDialog!!.dismiss()
            }
        }

        // The shared access checker and progress dialog singletons are released last, before the
        // base class.
        CheckUserAccessSingleton.instance!!.destroy(this)
        ProgressDialogSingleton.instance!!.dismiss()

        super.onDestroy()
    }

    public override fun onEvent(event: InternalLinkEvent) {
        super.onEvent(event)

        val destination = event.mDestination
        // Splits the destination on slashes, dropping trailing empty parts, and ignores anything
        // with fewer than two parts.
        val elements = destination.split("/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
        if (elements.size < 2) {
            return
        }

        val first = elements[0]
        val second = elements[1]
        if ("issue".equals(first, ignoreCase = true)) {
            var id = -1L
            try {
                id = second.toLong()
            } catch (ex: NumberFormatException) {
                LogUtils.e(LOG_TAG, "Unable to parse issue id", ex)
            }

            // Example: issue/42/v7/b3 opens issue 42 at vertical v7 and block b3 when it is ready
            // in its directory; if not, Library is shown and a sticky preview is posted so a
            // subscriber registering afterwards still gets it. issue/42 and issue/42/open take the
            // else branch and preview issue 42 of type 0.
            if (elements.size > 2 && !"open".equals(elements[2], ignoreCase = true)) {
                if (id != -1L) {
                    val product = IssueManager.instance!!.productList.getProductItem(id, 0)
                    if (product == null) {
                        Toast.makeText(applicationContext, "Unable to find issue", Toast.LENGTH_SHORT).show()
                        return
                    }

                    if (!TextUtils.isEmpty(product.issueDirectory)
                        && product.state == ProductInfo.STATE_READY
                    ) {
                        val ev = LoadNewMIBEvent()
                        ev.mMIBPath = product.issueDirectory
                        ev.mStartVerticalId = elements[2]
                        if (elements.size > 3) {
                            ev.mStartBlockId = elements[3]
                        }
                        EventBus.getDefault().post(ev)
                    } else {
                        val previewEvent = IssuePreviewEvent()
                        previewEvent.mProduct = product
                        previewEvent.mOnlyThisProduct = true

                        val fragmentName = this@WhiteLabelActivity.getResources().getString(R.string.issues_title)
                        switchVisibleFragment(fragmentName, 0)

                        EventBus.getDefault().postSticky(previewEvent)
                    }
                }
            } else {
                val previewEvent = IssuePreviewEvent()
                previewEvent.mProduct = ProductInfo(applicationContext)
                previewEvent.mProduct!!.id = id
                previewEvent.mProduct!!.type = 0
                previewEvent.mOnlyThisProduct = true

                val fragmentName = this@WhiteLabelActivity.getResources().getString(R.string.issues_title)
                switchVisibleFragment(fragmentName, 0)

                EventBus.getDefault().postSticky(previewEvent)
            }
        }

        // subscriptions/open shows the subscription popup; subscriptions/7 previews product 7 with
        // type 1.
        if ("subscriptions".equals(first, ignoreCase = true)) {
            if ("open".equals(second, ignoreCase = true)) {
                EventBus.getDefault().post(SubscriptionPopupEvent())
            } else {
                val previewEvent = IssuePreviewEvent()
                previewEvent.mProduct = ProductInfo(applicationContext)
                var id = -1L
                try {
                    id = second.toLong()
                } catch (ex: NumberFormatException) {
                    LogUtils.e(LOG_TAG, "Unable to parse subscription id", ex)
                }

                previewEvent.mProduct!!.id = id
                previewEvent.mProduct!!.type = 1
                previewEvent.mOnlyThisProduct = true

                val fragmentName = this@WhiteLabelActivity.getResources().getString(R.string.issues_title)
                switchVisibleFragment(fragmentName, 0)

                EventBus.getDefault().postSticky(previewEvent)
            }
        }

        // The remaining targets need open as second part, for example library/open or
        // now_reading/open; issue links also stop here, since their second part is an id.
        if (!"open".equals(second, ignoreCase = true)) {
            return
        }

        if ("library".equals(first, ignoreCase = true)) {
            val fragmentName = this@WhiteLabelActivity.getResources().getString(R.string.issues_title)
            switchVisibleFragment(fragmentName, 0)
        }
        if ("help".equals(first, ignoreCase = true)) {
            CheckHelpMibStateSingleton.Instance().setState(1)
            val fragmentName = this@WhiteLabelActivity.getResources().getString(R.string.help_title)
            switchVisibleFragment(fragmentName, 0)
        }
        if ("my_account".equals(first, ignoreCase = true)) {
            val fragmentName = this@WhiteLabelActivity.getResources().getString(R.string.myaccount_title)
            switchVisibleFragment(fragmentName, 0)
        }
        if ("live".equals(first, ignoreCase = true)) {
            // live/open switches to the default window that showLiveWindows recorded, and does
            // nothing before that.
            if (defaultLiveWindowName != null) {
                if (defaultLiveWindowName!!.length > 0) {
                    switchVisibleFragment(defaultLiveWindowName!!, defaultLiveWindowIndex)
                }
            }
        }
        if ("now_reading".equals(first, ignoreCase = true)) {
            val contentPreferences = baseContext.getSharedPreferences(ContentFragment.PREFERENCE_FILE, Context.MODE_PRIVATE)
            val issuePath = contentPreferences.getString(ContentFragment.ISSUE_KEY, null)

            // Now Reading opens only for an existing stored issue directory; the demo path, no
            // stored path and a missing directory all show the no-issue toast.
            if (issuePath != null) {
                if (issuePath.endsWith("/files/demo/demo")) {
                    // Demo issue - don't count this as "downloaded"
                    Toast.makeText(this@WhiteLabelActivity, this@WhiteLabelActivity.getResources().getString(R.string.no_issue_downloaded), Toast.LENGTH_LONG).show()
                } else {
                    val issue = File(issuePath)
                    if (issue.exists()) {
                        val fragmentName = this@WhiteLabelActivity.getResources().getString(R.string.nowreading_title)
                        switchVisibleFragment(fragmentName, 0)
                    } else {
                        Toast.makeText(this@WhiteLabelActivity, this@WhiteLabelActivity.getResources().getString(R.string.no_issue_downloaded), Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                Toast.makeText(this@WhiteLabelActivity, this@WhiteLabelActivity.getResources().getString(R.string.no_issue_downloaded), Toast.LENGTH_LONG).show()
            }
        }
    }

    public fun onEventBackgroundThread(event: ProductPurchasedEvent) {
        // Runs on a background thread; only successful purchases with a currency code are
        // reported. The price is micro-units divided by one million as a float, so 1990000 becomes
        // 1.99.
        if (event.mResult == StoreManager.RESULT_SUCCESSFUL && event.mProduct != null && event.mProduct!!.getCurrencyCode() != null) {
            val title = event.mProduct!!.getTitle()
            val currency = event.mProduct!!.getCurrencyCode()!!
            val price = (event.mProduct!!.getPriceMicroUnits() / 1000000.0f).toString()
            val productId = event.mProduct!!.getProductIdentifier()!!

            val ae = AnalyticsEvent()
            ae.mEventDescription = "Item purchased"
            val parameters = HashMap<String, String>()
            parameters.put("issue", productId)
            parameters.put("price", price)
            parameters.put("currency", currency)
            ae.mParameters = parameters

            EventBus.getDefault().post(ae)
        }
    }

    public override fun onEventMainThread(event: SwitchFragmentEvent) {
        switchVisibleFragment(event.fragment, 0)
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only single-product apps intercept Back: with a stored issue that has issue.xml the key
        // is consumed and nothing happens, otherwise the base back handling runs. Other apps and
        // keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDorteRenAppAmazon || isDorteRenAppGoogle) {
                val contentPreferences = getSharedPreferences(ContentFragment.PREFERENCE_FILE, Context.MODE_PRIVATE)
                var issuePath = contentPreferences.getString(ContentFragment.ISSUE_KEY, null)
                if (issuePath != null) {
                    if (issuePath.endsWith("/files/demo/demo")) {
                        // Demo issue - don't count this as "downloaded"
                        issuePath = null
                    }
                }

                val issue = File(issuePath + File.separator + "issue.xml")
                if (issuePath != null && issue.exists()) {
                    // stop the mib from being "closed" by the back button
                } else {
                    super.onBackPressed()
                }

                return true
            }
        }
        return false
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Internal links on new intents are handled too, and dynamic links only when universal
        // links and the Firebase config are enabled.
        handleIntent(intent)

        if (getResources().getBoolean(R.bool.brand_enable_universal_link) && getResources().getBoolean(R.bool.fcm_json_enabled)) {
            enableDynamicLink(intent)
        }
    }

    public override fun onPause() {
        super.onPause()

        val wlPrefs = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
        // A real exit, not a configuration change or a share sheet, writes LaunchFrom false and
        // pauses the OAuth flow; checkStartInAtLaunch and the offline path of onCreate read
        // LaunchFrom to allow the start-screen switch again.
        if (!isChangingConfigurations() && !AlvaVexActivity.isShareIntentOpen) {
            wlPrefs.edit().putBoolean("LaunchFrom", false).commit()
            if (getResources().getBoolean(R.bool.app_enable_oauth) || getResources().getBoolean(R.bool.app_enable_open_id)) {
                ManageOAuth.getInstance(getApplicationContext()).savePauseState(true)
            }
        } else {
            wlPrefs.edit().putBoolean("LaunchFrom", true).commit()
        }

        if (progressDialog != null) {
            if (progressDialog!!.isShowing()) {
                progressDialog!!.dismiss()
            }
        }
        ProgressDialogSingleton.instance!!.dismiss()

    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // A drawer restored in the open state gets a black action bar.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            getSupportActionBar()!!.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        }
    }

    override fun onRefresh() {
        if (NetworkUtils.isConnectionAvailable(this)) {
            if (isFulfillmentServiceBound) {
                // The service's config and library are cleared before the new request, so code
                // reading them sees no config until it arrives. On a result the listener removes
                // itself; a null config stops the spinner and shows a toast.
                mFulfillmentBinder!!.getService().setAppConfigReceived(false)
                mFulfillmentBinder!!.getService().mAppConfig = null
                mFulfillmentBinder!!.getService().mLibrary = null
                mFulfillmentBinder!!.getService().requestAppConfig(object : Listeners.AppConfigRequestListener {
                    override fun onResult(appConfig: AppConfig?) {
                        mFulfillmentBinder!!.getService().removeAppConfigRequestListener(this)
                        if (appConfig == null) {
                            pullToRefreshView.isRefreshing = false
                            Toast.makeText(applicationContext, R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG).show()
                            return
                        }

                        // Setting new obtained appConfig to the Service.
                        mFulfillmentBinder!!.getService().mAppConfig = appConfig

                        // On success the new config is installed, the rater instance reset, the
                        // refresh flags set and the activity restarted without animation; while
                        // PULLTOREFRESH_CALLED stays set, the next onCreate skips the OAuth resets
                        // and opens Library, and the social dialog stays hidden.
                        AppRater.mInstance = null

                        PULLTOREFRESH_CALLED = true
                        isRefreshing = true
                        GridAppContentSingleton.getInstance().setPullToRefresh(true)
                        WhiteLabelActivity.showSocialLoginDialog = true

                        // Same activity is restarted.
                        overridePendingTransition(0, 0)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        finish()
                        overridePendingTransition(0, 0)
                        startActivity(intent)
                    }
                })
            }
            isRefreshing = true
        } else {
            Toast.makeText(applicationContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
            pullToRefreshView.isRefreshing = false
        }
    }

    override fun onResume() {
        // A set cancel-downloading flag is consumed and skips the login check once; otherwise
        // checkLogin runs on every resume.
        if (mLoginPreferences!!.getCancelDownloadingIssue()) {
            mLoginPreferences!!.saveCancelDownloadingIssue(false)
        } else {
            checkLogin()
        }
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(LIVE_WINDOW_NAME, liveWindowName)
        outState.putBoolean(ARCHIVE_FRAG, isArchiveFragment)
        outState.putBoolean(FRAG_WITH_NAV, isFragmentWithNavigationDrawer)
        // The pid is saved for checkValidSessionToken, and the orientation flag tells the next
        // onCreate to skip the role default and the first token reset during a rotation.
        saveProcessIdForValidSessionToken()
        if ((resources.getBoolean(R.bool.app_enable_oauth) || resources.getBoolean(R.bool.app_enable_open_id))) {
            ManageOAuth.getInstance(applicationContext).saveOrientationState(true)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // IssueManager is started only once initialised; Bugsnag waits for the consent result.
        if (IssueManager.getInstance()!!.isInitialized) {
            IssueManager.getInstance()!!.onStart()
        }
        getUserConsentForDataCollection() // Find User Consent
            .subscribe({ consentGiven -> onStartBugsnagCallback(this, consentGiven)
            }) { e -> logStartConsentError(e)
            }
    }

    override fun onStop() {
        super.onStop()
        // IssueManager keeps running through a pull-to-refresh restart.
        if (IssueManager.getInstance()!!.isInitialized && !PULLTOREFRESH_CALLED) {
            IssueManager.getInstance()!!.onStop()
        }
    }

    fun openProgressDialog() {
        // Orientation is locked first so a rotation cannot drop the dialog; the user cannot cancel
        // it, and it stays until the config arrives, the activity pauses or the start turns out
        // offline.
        lockScreenOrientation()
        progressDialog = ProgressDialog(this)
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog!!.setMessage(resources.getString(R.string.loading_data_dialog))
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()
    }

    override fun pdfContent(pdfPath: String, pdfName: String?, pdfPageNo: Int) {
        // Stores the PDF arguments for the next switch to the pdf screen.
        contentPath = pdfPath
        contentName = pdfName
        pagePosition = pdfPageNo
    }

    override fun switchVisibleFragment(name: String, index: Int) {
        // Each call resets archive mode and the navigation-drawer flag; single-product apps skip
        // the Library visibility check and the back-arrow updates at the end.
        setArchiveFragment(false)
        isFragmentWithNavigationDrawer = false
        var fragment: Fragment? = null
        var tag: String? = null
        var isIssueFragment = false
        if (isDorteRenAppAmazon || isDorteRenAppGoogle) {
            isIssueFragment = true
        }
        getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
        val fragmentManager = supportFragmentManager
        if (StringMatcher.matches(this, R.string.nowreading_title, name)) {
            disableLayoutBehaviour()
            LogUtils.d(LOG_TAG, "Now Reading")
            // Popping to the Now Reading entry with flags 0 keeps that entry and removes
            // everything above it; no fragment is created, so tag stays null and no screen event
            // is posted.
            fragmentManager.popBackStack(resources.getString(R.string.nowreading_title), 0)
            var actionBarColor = 0
            if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                actionBarColor = resources.getColor(R.color.brand_action_bar_color)
            } else {
                actionBarColor = resources.getColor(R.color.custom_actionbar_background_color)
            }
            if (mActionBarDrawable.color != actionBarColor) {
                mActionBarDrawable.color = actionBarColor
            }
            val event = ScrubberEvent()
            event.mAction = "off"
            EventBus.getDefault().post(event)
            enablePullTORefresh(false)
        } else {
            // Every other screen shows the action bar again, though the content screens below hide
            // it.
            enableLayoutBehaviour()
            var actionBarColor = 0
            if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                actionBarColor = resources.getColor(R.color.brand_action_bar_color)
            } else {
                actionBarColor = resources.getColor(R.color.solid_grey_40)
            }
            if (mActionBarDrawable.color != actionBarColor) {
                mActionBarDrawable.color = actionBarColor
            }
            val actionBar = supportActionBar
            actionBar?.show()
        }
        if (StringMatcher.matches(this, R.string.issues_title, name)) {
            // Without a Library fragment one is built: the new UI gets LibraryTabSectionFragment
            // with the RSS URL, then the persisted folder section, then the full-page layout, else
            // IssuesFragment.
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.issues_title)) == null) {
                if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                    storeLibraryFragment = LibraryTabSectionFragment()
                    val bundle = Bundle()
                    bundle.putString("rss_feed_url", rssFeedURL)
                    (storeLibraryFragment as LibraryTabSectionFragment).arguments = bundle
                } else if (isFolderSectionEnabled()) {
                    storeLibraryFragment = LibraryFolderSectionFragment()
                } else if (enableFullPageIssue(applicationContext)) {
                    storeLibraryFragment = LibraryFullPageIssueFragment()
                } else {
                    storeLibraryFragment = IssuesFragment()
                }
                fragment = storeLibraryFragment
                tag = name
                if (!NetworkUtils.isConnectionAvailable(this@WhiteLabelActivity)) {
                    Toast.makeText(this@WhiteLabelActivity, R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG).show()
                }
            } else {
                // An existing Library is popped to when visible; online nothing new is added,
                // while offline the old fragment is removed and a fresh one of the chosen kind
                // added with the unable-to-fetch toast.
                if (!isIssueFragment) {
                    val isFragmentVisible = fragmentManager.findFragmentByTag(resources.getString(R.string.issues_title))!!.isVisible
                    if (isFragmentVisible) {
                        fragmentManager.popBackStack(resources.getString(R.string.issues_title), 0)
                    }
                }
                if (NetworkUtils.isConnectionAvailable(this@WhiteLabelActivity)) {
                    fragment = null
                } else {
                    if (storeLibraryFragment != null) {
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.remove(storeLibraryFragment!!)
                        transaction.commit()
                    }
                    if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                        storeLibraryFragment = LibraryTabSectionFragment()
                        val bundle = Bundle()
                        bundle.putString("rss_feed_url", rssFeedURL)
                        (storeLibraryFragment as LibraryTabSectionFragment).arguments = bundle
                    } else if (isFolderSectionEnabled()) {
                        storeLibraryFragment = LibraryFolderSectionFragment()
                    } else if (enableFullPageIssue(applicationContext)) {
                        storeLibraryFragment = LibraryFullPageIssueFragment()
                    } else {
                        storeLibraryFragment = IssuesFragment()
                    }
                    fragment = storeLibraryFragment
                    tag = name
                    if (!NetworkUtils.isConnectionAvailable(this@WhiteLabelActivity)) {
                        Toast.makeText(this@WhiteLabelActivity, R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG).show()
                    }
                }
            }
        } else if (StringMatcher.matches(this, R.string.non_mib_content_title, name)) {
            disableLayoutBehaviour()
            // HTML, PDF and grid screens are rebuilt when no fragment has their tag or isUpdated
            // is set, and all three hide the action bar.
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.non_mib_content_title)) == null || isUpdated) {
                fragment = ZipReaderFragment.newInstance(contentPath)
                htmlContentFragment = fragment
                tag = name
                isUpdated = false
            }
            var actionBarColor = 0
            if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                actionBarColor = resources.getColor(R.color.brand_action_bar_color)
            } else {
                actionBarColor = resources.getColor(R.color.custom_actionbar_background_color)
            }
            if (mActionBarDrawable.color != actionBarColor) {
                mActionBarDrawable.color = actionBarColor
            }
            val actionBar = supportActionBar
            actionBar?.hide()
        } else if (StringMatcher.matches(this, R.string.pdf_content, name)) {
            disableLayoutBehaviour()
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.pdf_content)) == null || isUpdated) {
                fragment = ShowPdfContentFragment.newInstance(contentPath, contentName, pagePosition)
                pdfContentFragment = fragment
                tag = name
                isUpdated = false
            }
            var actionBarColor = 0
            if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                actionBarColor = resources.getColor(R.color.brand_action_bar_color)
            } else {
                actionBarColor = resources.getColor(R.color.custom_actionbar_background_color)
            }
            if (mActionBarDrawable.color != actionBarColor) {
                mActionBarDrawable.color = actionBarColor
            }
            val actionBar = supportActionBar
            actionBar?.hide()
        } else if (StringMatcher.matches(this, R.string.grid_content, name)) {
            disableLayoutBehaviour()
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.grid_content)) == null || isUpdated) {

                // Without loaded grid content a StartPageRunnable runs after one second; otherwise
                // the start page opens now and is recorded in the singleton. The singleton's grid
                // fragment is added either way.
                if(GridAppContentSingleton.getInstance().appContent == null){
                    Handler().postDelayed(StartPageRunnable(this@WhiteLabelActivity, 1),1000)
                } else {
                    startPage(GridAppContentSingleton.getInstance().appContent.appInfo?.startPage!!, 0, null, resources.getString(R.string.issues_title))
                    GridAppContentSingleton.getInstance().startPage = GridAppContentSingleton.getInstance().appContent.appInfo?.startPage!!
                }

                fragment = GridAppContentSingleton.getInstance().gridFragment
                tag = name
                isUpdated = false
            }
            var actionBarColor = 0
            if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                actionBarColor = resources.getColor(R.color.brand_action_bar_color)
            } else {
                actionBarColor = resources.getColor(R.color.custom_actionbar_background_color)
            }
            if (mActionBarDrawable.color != actionBarColor) {
                mActionBarDrawable.color = actionBarColor
            }
            val actionBar = supportActionBar
            actionBar?.hide()
        } else if (StringMatcher.matches(this, R.string.favorites_title, name)) {
            // Favorites, Downloaded, My Account, About, Customer Support and Archive reuse one
            // cached instance each and are added only when no fragment with their tag exists; Help
            // is created new each time.
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.favorites_title)) == null) {
                if (favoritesFragment == null) {
                    favoritesFragment = FavoritesFragment()
                }
                fragment = favoritesFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.downloaded_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.downloaded_title)) == null) {
                if (downloadedFragment == null) {
                    downloadedFragment = DownloadedFragment()
                }
                fragment = downloadedFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.myaccount_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.myaccount_title)) == null) {
                if (myAccountFragment == null) {
                    myAccountFragment = MyAccountFragment()
                }
                fragment = myAccountFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (LIVE_TAG == getLiveWindowTag(name)) {
            // The lookup uses name plus index, the tag the fragment is added under further down.
            if (fragmentManager.findFragmentByTag(name + index) == null) {
                // The cached liveFragment only makes fragment non-null; the transaction below adds
                // a new LiveFragment.newInstance for the index instead. Example: name News with
                // index 1 is added as News1.
                if (liveFragment == null) {
                    liveFragment = LiveFragment()
                }
                fragment = liveFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.help_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.help_title)) == null) {
                fragment = HelpFragment()
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.about_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.about_title)) == null) {
                if (aboutFragment == null) {
                    aboutFragment = AboutFragment()
                }
                fragment = aboutFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.customer_support_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.customer_support_title)) == null) {
                if (customerSupportFragment == null) {
                    customerSupportFragment = CustomerSupportFragment()
                }
                fragment = customerSupportFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.archive_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.archive_title)) == null) {
                if (archiveFragment == null) {
                    archiveFragment = ArchiveFragment()
                }
                fragment = archiveFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.rss_feed_title, name)) {
            // isFragmentWithNavigationDrawer is set for RSS whether or not a new fragment is
            // added.
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.rss_feed_title)) == null) {
                if (rssFeedFragment == null) {
                    rssFeedFragment = RSSFeedFragment()
                }
                val bundle = Bundle()
                // The feed URL is passed on each add, so a reused RSSFeedFragment gets the current
                // rssFeedURL.
                bundle.putString(WhiteLabelActivity.RSS_FEED_URL, rssFeedURL)
                fragment = rssFeedFragment
                fragment!!.arguments = bundle
                tag = name
            } else {
                fragment = null
            }
            isFragmentWithNavigationDrawer = true
        } else if (StringMatcher.matches(this, R.string.logout_title, name)) {
            // Logout adds no fragment. With social sign-in, a Firebase user is signed out of
            // Firebase and each enabled provider, the entry is removed and the social dialog shown
            // again.
            fragment = null
            if(resources.getBoolean(R.bool.fcm_json_enabled) && resources.getBoolean(R.bool.brand_enable_social_sign_in)){
                if(fireBaseAuth.currentUser != null){
                    fireBaseAuth.signOut()
                    if(resources.getBoolean(R.bool.enable_facebook_sign_in))
                        LoginManager.getInstance().logOut()
                    if(resources.getBoolean(R.bool.enable_google_sign_in))
                        googleSignInClient.signOut()
                    removeLogout()
                    showSocialLoginDialog()
                }
            } else if (resources.getBoolean(R.bool.app_enable_oauth) || resources.getBoolean(R.bool.app_enable_open_id)) {
                // OAuth logout clears the stored tokens and shows the login dialog, with the
                // OpenID logout URL under OpenID, then resets the role to Public for ManageOAuth,
                // the service and the product list, refreshes featured content and marks the
                // deep-link state logged out.
                if (SharedPrefManager.getInstance(applicationContext).oAuth.access_token != null || SharedPrefManager.getInstance(applicationContext).openIdOAuth.access_token != null) {
                    mLoginPreferences?.clearOAuthDetails()
                    SharedPrefManager.getInstance(applicationContext).clearOAuth()
                    SharedPrefManager.getInstance(applicationContext).clearOpenIdOAuth()
                    SharedPrefManager.getInstance(applicationContext).clearOpenIdOAuthUser()
                    ManageOAuth.getInstance(applicationContext).clearOAuthDetails()
                    if (applicationContext.resources.getBoolean(R.bool.app_enable_open_id)) {
                        AlvaVexLoginDialogInterface.logOut(true)
                        ManageOAuth.getInstance(applicationContext).showAlvaVexLoginDialog(this@WhiteLabelActivity, mLoginPreferences?.openIdOAuthLogOutUrl, 1, true)
                    } else {
                        ManageOAuth.getInstance(applicationContext).showAlvaVexLoginDialog(this@WhiteLabelActivity, ManageOAuth.getInstance(applicationContext).oAuthUrl(), 1, true)
                    }
                    IssueManager.getInstance()!!.clearProducts()
                    ManageOAuth.getInstance(applicationContext).saveOAuthUserRole("Public")
                    FulfillmentService.getService()?.let {
                        it.setUserRole("Public")
                    }
                    IssueManager.getInstance()!!.updateProductListWithRole("Public", null, null)
                    EventBus.getDefault().post(UpdateFeaturedContentEvent(true))
                    removeLogout()
                    DeepLinkingSharedPref.getInstance(applicationContext).saveLoggedInObj(false)
                }
            }
        } else if (StringMatcher.matches(this, R.string.login_title, name)) {
            fragment = null
            // Login shows the OAuth dialog and drops the entry; showLogout puts the right entry
            // back when it is called again.
            ManageOAuth.getInstance(applicationContext).showAlvaVexLoginDialog(this@WhiteLabelActivity,
                    ManageOAuth.getInstance(applicationContext).oAuthUrl(), 1, false)
            removeLogout()
        }
        if (fragment != null && tag != null) {
            // Except for Archive, the stack is popped back to Now Reading first, so each new
            // screen sits directly above it and Back returns there.
            if (!StringMatcher.matches(this, R.string.archive_title, name)) {
                fragmentManager.popBackStack(resources.getString(R.string.nowreading_title), 0)
            }
            val transaction = fragmentManager.beginTransaction()
            if (LIVE_TAG == getLiveWindowTag(name)) {
                // Live screens are tagged name plus index, which is also stored as liveWindowName.
                transaction.add(R.id.content_frame, LiveFragment.newInstance(index, name), tag + index)
                liveWindowName = tag + index
            } else {
                transaction.add(R.id.content_frame, fragment, tag)
            }
            if (tag == resources.getString(R.string.grid_content) && GridAppContentSingleton.getInstance().transitionType != null) {
                transaction.setCustomAnimations(GridAppContentSingleton.getInstance().transitionType[0], GridAppContentSingleton.getInstance().transitionType[1])
            }
            transaction.addToBackStack(tag)
            transaction.commit()
        }
        if (tag != null) {
            // Every call that chose a tag posts a screen event for analytics.
            val event = AnalyticsEvent()
            event.mScreenTag = tag
            EventBus.getDefault().post(event)
        }
        mDrawerLayout.closeDrawer(Gravity.LEFT)
        if (!isIssueFragment) {
            // Archive switches the action bar to issue removal; content screens show a back arrow
            // and the rest do not. In single-product apps only the toolbar title is hidden for
            // content screens.
            if (fragment is ArchiveFragment && StringMatcher.matches(this, R.string.archive_title, name)) {
                setArchiveFragment(true)
                actionBarForRemoveIssues()
            } else if (fragment is RSSFeedFragment && StringMatcher.matches(this, R.string.rss_feed_title, name)) {
                isFragmentWithNavigationDrawer = true
            } else {
                if (StringMatcher.matches(this, R.string.nowreading_title, name) || StringMatcher.matches(this, R.string.non_mib_content_title, name) ||
                        StringMatcher.matches(this, R.string.pdf_content, name)
                        || StringMatcher.matches(this, R.string.grid_content, name)) {
                    enableActionBackButton(true, name)
                } else {
                    enableActionBackButton(false, name)
                }
            }
        } else {
            if (StringMatcher.matches(this, R.string.nowreading_title, name) || StringMatcher.matches(this, R.string.non_mib_content_title, name) ||
                    StringMatcher.matches(this, R.string.pdf_content, name)
                    || StringMatcher.matches(this, R.string.grid_content, name)) {
                toolbarTitle!!.visibility = View.GONE
            }
        }
    }

    fun onEventMainThread(event: OpenHtmlContentEvent) {
        // The path and update flag are set before switching, since switchVisibleFragment reads
        // them.
        contentPath = event.contentPath
        isUpdated = event.isUpdated
        switchVisibleFragment(event.fragment, 0)
    }

    fun onEventMainThread(event: OpenPdfContent) {
        // The PDF path, name and page are stored before the switch that reads them.
        contentPath = event.pdfPath
        contentName = event.pdfName
        pagePosition = event.pagePosition
        isUpdated = event.isUpdated
        switchVisibleFragment(event.fragment, 0)
    }

    fun onEventMainThread(event: OpenGridContent) {
        isUpdated = event.isUpdated
        // Grid content loads after one second through a Handler on the current thread's looper,
        // which is the main thread for this handler.
        Handler().postDelayed({
            loadGridContent(event.fragment,
                            event.gridPath,
                            resources.getString(R.string.issues_title))
        }, 1000)
    }

    fun onEventMainThread(event: ShowFeedbackDialog) {
        val message: String
        if (event.success)
            message = getString(R.string.customer_support_success_text)
        else
            message = getString(R.string.customer_support_fail_text)

        val fragmentDialog = AlvaVexAlertDialogFragment.newInstance(
            getString(R.string.customer_support_title),
            message,
            getString(R.string.customer_support_dialog_button_text),
            AlvaVexAlertDialogType.NORMAL)
        fragmentDialog.show(supportFragmentManager, "AlvaVexAlertDialogFragment")
    }

    override fun onEventMainThread(event: DecompressEvent?) {
        super.onEventMainThread(event)

        // Only finished, successful extractions other than the demo MIB are handled. The type-0
        // product whose filesDir/issues/id path equals the extracted path is updated, so id 42
        // matches filesDir/issues/42, and FavoritesService is told the issue is available.
        if (event!!.isDone) {
            if (event.result && event.mDecompressPath == getDemoMIBPath()) {
                // Nothing to do for the demo issue
            }
            else if (event.result) {
                // An issue extracted into its folder is ready to read in this run too.
                IssueManager.getInstance().productList.data.find { it.type == 0 && File(filesDir, "issues/" + it.id).path == event.mDecompressPath }
                    ?.apply { issueDirectory = event.mDecompressPath; state = ProductInfo.STATE_READY }
                val msg = Message.obtain()
                msg.what = FavoritesService.MSG_SET_AVAILABLE
                val bundle = Bundle()
                bundle.putString(FavoritesService.ISSUE_ID_KEY, event.mDecompressPath)
                bundle.putBoolean(FavoritesService.IS_AVAILABLE_KEY, true)
                msg.data = bundle

                try {
                    mFavoritesService!!.send(msg)
                }
                catch (e: RemoteException) {
                    // client will not see updates, and issue will be unavailable
                }

            }
        }
    }

    fun onEventMainThread(event: SubscriptionPopupEvent) {
        val subscriptionFragmentDialog = SubscriptionsFragment.newInstance()
        subscriptionFragmentDialog.show(supportFragmentManager, "SubscriptionsPopup")
    }

    fun onEventMainThread(event: String) {
        // Library is reached through a SwitchFragmentEvent rather than directly; single-product
        // apps ignore the event.
        if (event == "revokeIssues" && !isDorteRenAppAmazon && !isDorteRenAppGoogle) {
            EventBus.getDefault().post(SwitchFragmentEvent(resources.getString(R.string.issues_title)))
        }
    }

    fun onEventMainThread(event: ShowLogOutEvent) {
        if (event.show == 1) {
            showLogout()
        }
    }

    fun onEventMainThread(event: RemoveLogOutEvent) {
        if (event.remove == 1) {
            removeLogout()
        }
    }

    /**
     * Opens the page that a link event points to
     */
    fun onEventMainThread(event: LinkEvent) {
        // Types 2 and -1 both resolve the target page from the source page; -1 also passes the
        // event's article to startPage. Other types and unresolved pages are ignored.
        when (event.type) {
            2 -> {
                val targetPageId = event.targetId
                val sourcePageId = event.sourcePageId
                var targetId: String? = null
                if (targetPageId != null && sourcePageId != null) {
                    targetId = getPageId(targetPageId, sourcePageId)
                }
                if (targetId != null) {
                    startPage(targetId,
                              event.transition,
                              null,
                              resources.getString(R.string.nowreading_title))
                }
            }
            -1 -> {
                val externalTargetId: String?
                externalTargetId = event.targetId
                val externalsourcePageId = event.sourcePageId
                var externalId: String? = null
                if (externalTargetId != null && externalsourcePageId != null) {
                    externalId = getPageId(externalTargetId, externalsourcePageId)
                }
                if (externalId != null) {
                    startPage(externalId,
                              event.transition,
                              event.article,
                              resources.getString(R.string.nowreading_title))
                }

            }
        }
    }

    fun onEventMainThread(event: SembleInternalLinkEvent) {
        val pageTag = event.pageTag
        // Opens the first page carrying the tag; a tag with no page is logged and ignored.
        val targetId = getFirstPageWithTag(pageTag)

        if (targetId == null) {
            LogUtils.d(LOG_TAG, "Unable to find page with tag: " + event.pageTag)
            return
        }
        else {
            startPage(targetId,
                      event.transition,
                      null,
                      resources.getString(R.string.nowreading_title))
        }
    }

    fun onEvent(event: DecompressIssueEvent) {
        // Extraction is skipped while the decompressor is not set.
        if (mMIBDecompressor != null) {
            mMIBDecompressor!!.extractMibToFolder(event.mMIBFilePath,
                                                  event.mDestinationDirectory)
        }
    }

    private fun initializeSocialLoginLayout(socialLoginLayout: RelativeLayout?) {
        // The dialog hands its layouts to the activity so fireBaseAuthWithGoogle can switch from
        // the loading view back to the buttons after a failure.
        this.socialLoginLayout = socialLoginLayout
    }

    private fun initializeSocialLoginLoadingLayout(socialLoginLoadingLayout: RelativeLayout?) {
        this.socialLoginLoadingLayout = socialLoginLoadingLayout
    }

    fun unlockScreenOrientation() {
        // The sensor decides the orientation again after a lock.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    private fun userDataRequestBody(userDataObject: JSONObject?): RequestBody? {
        // The object is copied by parsing its text; a null object becomes the text null, which
        // fails to parse, so the body stays null.
        var body: RequestBody? = null
        try {
            val type = "application/json; charset=utf-8".toMediaTypeOrNull()
            body = RequestBody.create(type, JSONObject(userDataObject.toString()).toString())
        }
        catch (e: JSONException) {
            // invalid user data leaves the body null
        }
        return body
    }

    /**
     * Empty by default; onAppConfigAvailable calls it first with the service's config.
     */
    open fun appConfigReceived(appConfig: AppConfig?) {}

    override fun htmlContentPath(contentPath: String) {
        this.contentPath = contentPath
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Always returns true so the menu is shown, after the base class prepares it.
        super.onPrepareOptionsMenu(menu)
        return true
    }

    /**
     * Sets the fulfillment binder
     */
    fun setMFulfillmentBinder(mFulfillmentBinder: FulfillmentService.FulfillmentBinder?) {
        // Only the binder is replaced; isFulfillmentServiceBound keeps its value.
        this.mFulfillmentBinder = mFulfillmentBinder
    }

    /**
     * Dialog for Inclusive App Issue Download
     */

    class InclusiveIssueAlertDialogFragment : DialogFragment() {

        /**
         * Arguments come from newInstance, so they survive recreation. Yes starts the download of
         * the issue id and switches the host, which must be a WhiteLabelActivity, to Now Reading;
         * No cancels.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Use the Builder class for convenient dialog construction
            val title = requireArguments().getInt("title")
            val msg = requireArguments().getInt("msg")
            val id = requireArguments().getInt("id")
            return AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.yes) { _, _ ->
                        val issueManager = IssueManager.getInstance()
                        issueManager!!.startDownload(id)
                        // Switch to the Now Reading view
                        (activity as WhiteLabelActivity).switchVisibleFragment(resources.getString(R.string.nowreading_title), 0)
                    }
                    .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.cancel() }
                    .create()
        }

        companion object {
            /**
             * Title and message are string resource ids; initAnalytics passes the config's
             * inclusive issue id.
             */
            fun newInstance(title: Int, msg: Int, id: Int): InclusiveIssueAlertDialogFragment {
                val f = InclusiveIssueAlertDialogFragment()

                // Supply the dialog values as arguments.
                val args = Bundle()
                args.putInt("title", title)
                args.putInt("msg", msg)
                args.putInt("id", id)
                f.arguments = args

                return f
            }
        }
    }

    /**
     * Shared across instances and read by other classes. The init block sets the single-product
     * flags once per process from BuildConfig: single-product with AMAZON_ENABLED sets
     * isDorteRenAppAmazon, single-product without it isDorteRenAppGoogle, and otherwise neither.
     */
    companion object {
        lateinit var ABOUT_TAG: String
        lateinit var ARCHIVE_TAG: String
        lateinit var FAVORITES_TAG: String
        lateinit var HELP_TAG: String
        lateinit var ISSUES_TAG: String
        lateinit var MYACCOUNT_TAG: String
        private const val MANAGE_OAUTH_PREFERENCE_FILE = "com.alvavex.svenbenny.whitelabelapplication.ManageOAuth"
        /**
         * The same code is used by googleSignIn to start the intent and by onActivityResult to
         * pick out its result.
         */
        private const val RC_SIGN_IN = 9001
        /**
         * Set by enableDynamicLink before its listeners are added, so enableDynamicLinkOnSuccess
         * finds it set.
         */
        private lateinit var firebaseAnalytics: FirebaseAnalytics
        var isLiveEnabled = false
        var isMyAccountEnabled = false
        var isOmniture4xEnabled = false
        var isOmnitureEnabled = false
        var isRSSFeedEnabled = false
        var isDorteRenApp = false
        var isDorteRenAppAmazon = false
        var isDorteRenAppGoogle = false
        /**
         * Set true before a pull-to-refresh restart so onCreate does not show the social login
         * dialog again.
         */
        var showSocialLoginDialog = false
        var startIn: String? = null
        val LOG_TAG = "WhiteLabelActivity"
        /**
         * Compared with a live window's tag_name to decide whether a title names a live screen.
         */
        var LIVE_TAG = "Live"
        val START_IN_LIBRARY = "Library"
        val START_IN_MY_ACCOUNT = "MyAccount"
        val START_IN_LIVE = "Live"
        val START_IN_HELP = "Help"
        val INCLUSIVE_ISSUE_PREFERENCES = "InclusiveIssuePreferences"
        val INCLUSIVE_ISSUE_FIRST_OPEN = "InclusiveIssueFirst"
        /**
         * Maps issue id keys to the value checkForDownloadedMibs passes to postDownloadComplete,
         * until a report succeeds.
         */
        val PENDING_DOWNLOAD_COMPLETE_PREFS = "DownloadCompletePreferences"
        val PREFERENCE_FILE = "com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity"
        val PREFS_FOLDER_SECTION_ENABLED = "folder_section_enabled"
        val LIVE_WINDOW_NAME = "liveNameWindow"
        val ARCHIVE_FRAG = "archive_frag"
        val FRAG_WITH_NAV = "frag_with_name"
        val RSS_FEED_URL = "rss_feed_url"
        init {
            if (BuildConfig.AMAZON_ENABLED && BuildConfig.IS_SINGLE_PRODUCT_APP) {
                isDorteRenAppAmazon = true
            } else if (!BuildConfig.AMAZON_ENABLED && BuildConfig.IS_SINGLE_PRODUCT_APP) {
                isDorteRenAppGoogle = true
            }
        }

        /**
         * Checks the dynamic link is success or not.
         * @param activity - WhiteLabelActivity
         * @param deepLink - Dynamic link data
         */
        internal fun enableDynamicLinkOnSuccess(activity: WhiteLabelActivity, deepLink: PendingDynamicLinkData?) {
            // Saves the product id and type, logs campaign_details and app_open with any utm
            // values, then opens the product; with OpenID on, only while logged in and while the
            // login page has not been shown. A non-numeric issue_type or issue id lands in the
            // catch.
            if(deepLink != null) {
                val deepLinkObj = deepLink.link

                try {
                    val utmSource = deepLinkObj?.getQueryParameter("utm_source")
                        .toString()
                    val utmMedium = deepLinkObj?.getQueryParameter("utm_medium")
                        .toString()
                    val utmCampaign = deepLinkObj?.getQueryParameter("utm_campaign")
                        .toString()
                    val issueId = deepLinkObj?.getQueryParameter("issue_id").toString()
                    val issueType = deepLinkObj?.getQueryParameter("issue_type")?.toInt()

                    DeepLinkingSharedPref.getInstance(activity.applicationContext)
                        .saveProductIdObj(issueId)
                    if (issueType != null) {
                        DeepLinkingSharedPref.getInstance(activity.applicationContext)
                            .saveProductTypeObj(issueType)
                    }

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
            // Clears the intent's data and extras when a link was found, so a later recreation
            // does not replay it.
            if (task.result != null) {
                activityIntent.data = null
                activityIntent.replaceExtras(Bundle())
            }
        }

        internal fun logDynamicLinkFailure(e: Exception) {
            LogUtils.e(LOG_TAG, "getDynamicLink:onFailure", e)
        }

        internal fun logAnalyticsConsentError(e: Throwable) {
            LogUtils.e(LOG_TAG, "Unable to get consent", e)
        }

        private fun logStartConsentError(e: Throwable) {
            LogUtils.e(LOG_TAG, "Unable to get consent", e)
        }

        /**
         * Dialog for social login
         */
        class AlvaVexSocialLoginDialog : DialogFragment() {

            /**
             * The two layouts switch between the sign-in buttons and a loading view and are handed
             * to the activity for Google sign-in.
             */
            private var fbLoginButton: LoginButton? = null
            private var googleLoginButton: SignInButton? = null
            private var skipSocialLogin: Button? = null
            private var socialLoginLayout: RelativeLayout? = null
            private var socialLoginLoadingLayout: RelativeLayout? = null

            /**
             * Fetches the Facebook profile and posts it as social login data
             */
            private fun facebookGraphApiResponse(accessToken: AccessToken?) {

                // Requests name, first and last name, email and picture of the signed-in user.
                // Fields missing from the response stay null and, through JSONObject.put, are left
                // out of login_data with source facebook. The data is then posted, Logout added
                // and the dialog dismissed.
                var name: String? = null
                var firstName: String? = null
                var lastName: String? = null
                var email: String? = null
                var pictureURL: String? = null

                val request = GraphRequest(
                        accessToken,
                        accessToken?.userId + "?fields=name,first_name,last_name,email,picture",
                        null,
                        HttpMethod.GET
                ) { response ->

                    /**
                     * Social Login Data
                     *
                     * {
                     *  "name"
                     *  "first_name"
                     *  "last_name"
                     *  "email"
                     *  "picture"
                     * }
                     *
                     */

                    if (response.jsonObject.has("name")) {
                        name = response.jsonObject.get("name") as String
                    }

                    if (response.jsonObject.has("first_name")) {
                        firstName = response.jsonObject.get("first_name") as String
                    }

                    if (response.jsonObject.has("last_name")) {
                        lastName = response.jsonObject.get("last_name") as String
                    }

                    if (response.jsonObject.has("email")) {
                        email = response.jsonObject.get("email") as String
                    }

                    if (response.jsonObject.has("picture")) {
                        if (response.jsonObject.getJSONObject("picture").has("data")) {
                            pictureURL = response.jsonObject.getJSONObject("picture").getJSONObject("data").get("url") as String
                        }
                    }

                    val rootObject = JSONObject()
                    val socialData = JSONObject()

                    socialData.put("source", "facebook")
                    socialData.put("name", name)
                    socialData.put("first_name", firstName)
                    socialData.put("last_name", lastName)
                    socialData.put("email", email)
                    socialData.put("picture", pictureURL)

                    rootObject.put("login_data", socialData)

                    val userDataRequestBody = (activity as WhiteLabelActivity).userDataRequestBody(rootObject)

                    (activity as WhiteLabelActivity).postUserSocialLoginData(userDataRequestBody)

                    (activity as WhiteLabelActivity).showLogout()
                    if (dialog != null) {
                        dialog!!.dismiss()
                    }
                }

                request.executeAsync()
            }

            private fun googleSignIn() {
                val googleSignInIntent = (activity as WhiteLabelActivity).googleSignInClient.signInIntent

                // The result comes back to the host activity's onActivityResult under request code
                // RC_SIGN_IN, not to this fragment.
                this.activity?.startActivityForResult(
                        googleSignInIntent,
                        RC_SIGN_IN
                )
            }

            /**
             * Handles the result of signing in to Firebase with the Facebook token
             */
            private fun handleFacebookAccessTokenResult(accessToken: AccessToken?, mTask: Task<AuthResult>) {
                // A successful Firebase sign-in with a current user fetches the profile; failure
                // restores the buttons and shows the failure toast.
                if (mTask.isSuccessful) {
                    val fireBaseAuthObject = (activity as WhiteLabelActivity).fireBaseAuth
                    if (fireBaseAuthObject.currentUser != null) {
                        facebookGraphApiResponse(accessToken)
                    }
                } else {

                    if (socialLoginLoadingLayout != null) {
                        socialLoginLoadingLayout!!.visibility = View.GONE
                    }

                    if (socialLoginLayout != null) {
                        socialLoginLayout!!.visibility = View.VISIBLE
                    }
                    Toast.makeText(activity, resources.getString(R.string.social_login_authentication_failure), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoginDialogStyle)
            }

            override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
                val dialog = super.onCreateDialog(savedInstanceState)
                dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

                return dialog
            }

            override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
            ): View? {
                val rootView = inflater.inflate(R.layout.social_sign_in_dialog, container, false)
                socialLoginLayout = rootView?.findViewById(R.id.social_sign_in_layout)
                socialLoginLoadingLayout = rootView?.findViewById(R.id.social_sign_in_loading_layout)

                (activity as WhiteLabelActivity).initializeSocialLoginLayout(socialLoginLayout)
                (activity as WhiteLabelActivity).initializeSocialLoginLoadingLayout(socialLoginLoadingLayout)

                fbLoginButton = rootView?.findViewById(R.id.fb_login_button)

                // Facebook sign-in asks for email and public_profile through the activity's
                // callback manager, which receives results in onActivityResult. Success swaps in
                // the loading view and signs in to Firebase; cancel and error leave the dialog as
                // it is.
                if (resources.getBoolean(R.bool.enable_facebook_sign_in)) {
                    fbLoginButton?.visibility = View.VISIBLE
                    fbLoginButton?.setReadPermissions("email", "public_profile")
                    fbLoginButton?.registerCallback((activity as WhiteLabelActivity).getFbCallbackManager(), object : FacebookCallback<LoginResult> {
                        override fun onSuccess(result: LoginResult?) {
                            socialLoginLayout?.visibility = View.GONE
                            socialLoginLoadingLayout?.visibility = View.VISIBLE
                            val facebookToken = result?.accessToken
                            if (facebookToken != null)
                                handleFacebookAccessToken(facebookToken)
                        }

                        override fun onCancel() {
                        }

                        override fun onError(error: FacebookException?) {
                        }
                    })
                }
                else {
                    fbLoginButton?.visibility = View.GONE
                }

                googleLoginButton = rootView?.findViewById(R.id.google_login_button)
                // Set the label text and its size on the sign-in button.
                (googleLoginButton?.getChildAt(0) as TextView?)?.text = this@AlvaVexSocialLoginDialog.resources.getString(R.string.social_login_google_sign_in)
                (googleLoginButton?.getChildAt(0) as TextView?)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)

                // Disabled buttons are hidden; Skip only dismisses the dialog, leaving the user
                // signed out.
                if (resources.getBoolean(R.bool.enable_google_sign_in)) {
                    googleLoginButton?.visibility = View.VISIBLE
                    googleLoginButton?.setOnClickListener {
                        onGoogleSignInClicked(it)
                    }
                }
                else {
                    googleLoginButton?.visibility = View.GONE
                }

                skipSocialLogin = rootView.findViewById(R.id.skip_social_login)
                skipSocialLogin?.setOnClickListener {
                    onSkipClicked(it)
                }

                return rootView
            }

            private fun onGoogleSignInClicked(v: View) {
                googleSignIn()
            }

            private fun onSkipClicked(v: View) {
                dialog?.dismiss()
            }

            fun handleFacebookAccessToken(token: AccessToken?) {
                // A null token or token text yields no credential and no sign-in; otherwise the
                // Firebase result goes to handleFacebookAccessTokenResult, tied to the host
                // activity.
                val credential = token?.token?.let { FacebookAuthProvider.getCredential(it) }
                if (credential != null) {
                    (activity as WhiteLabelActivity).fireBaseAuth.signInWithCredential(credential)
                        .addOnCompleteListener(requireActivity()) { task ->
                            handleFacebookAccessTokenResult(token, task)
                        }
                }
            }

            override fun onStart() {
                super.onStart()

                // Full screen and not cancellable, so only Skip or a completed sign-in closes it.
                dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                dialog?.setCancelable(false)
                dialog?.setCanceledOnTouchOutside(false)
            }
        }

    }
}

/**
 * Loads the activity's default grid path under the grid title, passing the Library title as
 * onEventMainThread(OpenGridContent) does.
 */
internal fun loadDefaultGridContent(activity: WhiteLabelActivity) {
    val fragmentType = activity.resources.getString(R.string.grid_content)
    activity.loadGridContent(fragmentType,
                             activity.gridContentPath,
                             activity.resources.getString(R.string.issues_title))
}

