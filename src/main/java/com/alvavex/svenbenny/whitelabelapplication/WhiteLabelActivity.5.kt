package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.HeaderViewListAdapter
import android.widget.RelativeLayout
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.measurement.internal.a_2
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB
import com.alvavex.svenbenny.mibkit.utils.CheckHelpMibStateSingleton
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.Listeners
import consent.ConsentErrorListener
import dynamiclink.DynamicLinkSuccessListener

open class WhiteLabelActivity : AlvaVexActivity() {

    private var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    private var navigationDrawerItems: Int = 3

    // Preference keys are publication ids, values are the sizes still to be reported
    internal fun checkPendingDownloadComplete() {
        val sharedPrefs =
            getSharedPreferences(PENDING_DOWNLOAD_COMPLETE_PREFS, Context.MODE_PRIVATE)
        for(key in sharedPrefs.all.keys){
            try {
                // Keys must parse as Int; a non-numeric key throws NumberFormatException, which is
                // logged, and the loop moves on to the next key.
                val pubId  = key.toInt().toLong()
                val zipSizeKB  = sharedPrefs.getInt(key, 0)
                // A stored size of 0 is treated as nothing to report and the entry is left
                // untouched.
                if (zipSizeKB != 0) {
                    // Only a successful post deletes the key, so a failed post leaves the entry in
                    // place to be retried on the next call.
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

    private var fbCallbackManager : CallbackManager ? = null
    private var socialLoginLayout: RelativeLayout? = null
    private var socialLoginLoadingLayout: RelativeLayout? = null

    fun checkStartIn() {
        if (startIn == START_IN_LIBRARY) {
            try {
                val libFrag = resources.getString(R.string.issues_title)
                switchVisibleFragment(libFrag, 0)
            } catch (e: Exception) {
                finish()
            }

        } else if (startIn == START_IN_LIVE) {
            if (isLiveEnabled) {
                if (getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData != null
                    && getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData!!.size > 0) {
                    val liveWindowCount = getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData!!.size
                    var liveIndex = 0
                    // Picks the first live window that has both a non-empty name and a non-empty
                    // URL and returns at once; if none qualifies, the library fragment is shown
                    // after the last index is checked.
                    while (liveIndex < liveWindowCount) {
                        val title = getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData!![liveIndex].name
                        val liveUrl = getMFulfillmentBinder()!!.service.mAppConfig!!.liveWindowData!![liveIndex].live_url
                        // Both name and URL must be non-null and non-empty, or this window is
                        // skipped.
                        if (title != null && title!!.length > 0 && liveUrl != null && liveUrl!!.length > 0) {
                            switchVisibleFragment(title!!, liveIndex)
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
            // If My Account is disabled nothing is switched, so whatever fragment is already
            // visible stays.
            if (!isMyAccountEnabled) {
                return
            }
            switchVisibleFragment(resources.getString(R.string.myaccount_title), 0)
        } else if (startIn == START_IN_HELP) {
            if (getDemoMibFromAssets() != null) {
                // The help state is set before switching so the help fragment sees it when it is
                // shown.
                CheckHelpMibStateSingleton.Instance().setState(1)
                switchVisibleFragment(resources.getString(R.string.help_title), 0)
            } else {
                switchVisibleFragment(resources.getString(R.string.issues_title), 0)
            }
        }
    }

    fun enableDynamicLink(intent: Intent?) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // A null argument falls back to the intent that started the activity.
        val activityIntent = intent ?: this.intent
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(activityIntent)
            .addOnSuccessListener(this, DynamicLinkSuccessListener(this))
            .addOnFailureListener(this, a_2.a)
            .addOnCompleteListener(this) { task ->
                    onDynamicLinkComplete(activityIntent, task) }
    }

    private var liveWindowName: String? = null
    override fun fragVisibleStatus(): Boolean {
        val liveFragment = supportFragmentManager.findFragmentByTag(liveWindowName)
        // A visible fragment tagged with liveWindowName counts as visible; otherwise the base
        // class decides.
        return if (liveFragment != null && liveFragment!!.isVisible())
            true
        else
            super.fragVisibleStatus()

    }

    fun handleIntent(intent: Intent): Boolean {
        val appLinkData = intent.data
        if (appLinkData != null &&
            appLinkData!!.getScheme() != null &&
            appLinkData!!.getScheme() == "internal"
        ) {
            val event = InternalLinkEvent()
            event.mDestination = appLinkData!!.getSchemeSpecificPart().substring(2)
            this.onEvent(event)
            return true
        }

        // Returns false for a null URI, a missing scheme or any scheme other than "internal", so
        // the caller can handle the intent another way.
        return false
    }

    internal fun initAnalytics() {
        val isDorteRenApp = isDorteRenAppAmazon || isDorteRenAppGoogle
        val fulfillmentBinder = getMFulfillmentBinder()
        if (fulfillmentBinder != null) {
            val fulfillmentService = fulfillmentBinder!!.service
            if (fulfillmentService != null) {
                val appConfig = fulfillmentService!!.mAppConfig
                if (appConfig != null) {
                    getUserConsentForDataCollection().subscribe(
                            {consent -> onUserConsentResult(this, appConfig, consent)},
                            ConsentErrorListener
                    )
                    val inclusiveIssuePrefs = getSharedPreferences(INCLUSIVE_ISSUE_PREFERENCES, Context.MODE_PRIVATE)
                    // The inclusive-issue dialog is shown once: the first-open flag defaults to
                    // true, and it is cleared before the dialog is shown. An id of 0 or a
                    // single-issue app skips it.
                    if (appConfig!!.getInclusive_issue_id() != 0 && !isDorteRenApp && inclusiveIssuePrefs.getBoolean(INCLUSIVE_ISSUE_FIRST_OPEN, true)) {
                        inclusiveIssuePrefs.edit().putBoolean(INCLUSIVE_ISSUE_FIRST_OPEN, false).apply()
                        InclusiveIssueAlertDialogFragment.newInstance(R.string.inclusive_issue_download_dialog_title,
                            R.string.inclusive_issue_download_dialog_text, appConfig!!.getInclusive_issue_id()).show(supportFragmentManager, null)
                    }
                    // Single-issue apps keep the current isMyAccountEnabled value unchanged.
                    if (!isDorteRenApp) {
                        val state = appConfig!!.getSubscriptionApiState()
                        // Test devices also get My Account when the subscription API state is
                        // "test"; everyone else needs "production". Both comparisons ignore case.
                        if (appConfig!!.getTest_device() && "test".equals(state, ignoreCase = true)) {
                            isMyAccountEnabled = true
                        } else {
                            isMyAccountEnabled = "production".equals(state, ignoreCase = true)
                        }
                    }

                    if (isMyAccountEnabled) {
                        val mAdapterWrapped = mDrawerList.adapter as HeaderViewListAdapter
                        val realAdapter = mAdapterWrapped.getWrappedAdapter() as ArrayAdapter<Triple<Int,String,Int>>

                        navigationDrawerItems = if (resources.getBoolean(R.bool.brand_enable_new_ui)) 4 else 3

                        // The account item counts as present only if the entry at
                        // navigationDrawerItems matches by icon or by title; with the new UI that
                        // slot is index 4, otherwise index 3.
                        if( realAdapter.getItem(navigationDrawerItems)!!.first != R.drawable.my_account &&
                            realAdapter.getItem(navigationDrawerItems)!!.second != resources.getString(R.string.myaccount_title)) {
                            // Every entry except the last is scanned for the account title and
                            // removed, so the account item appears only once after the insert; the
                            // last entry is never checked.
                            val resumeIndex = realAdapter.count - 1
                            for (index in 0 until resumeIndex) {
                                if (realAdapter.getItem(index)?.second == resources.getString(R.string.myaccount_title)) {
                                    realAdapter.remove(realAdapter.getItem(index))
                                }
                            }
                            realAdapter.insert(Triple(R.drawable.my_account, resources.getString(R.string.myaccount_title), 0), navigationDrawerItems);
                        }
                    }
                    if (mShareMenuItem != null) {
                        val isEnableSharing = appConfig!!.isSharingEnabled
                        // The menu is invalidated only when visibility actually changes, which
                        // avoids rebuilding it on every call.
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
        // Only intents flagged with ISNOTIFICATIONCLICK record a "Notification clicked" event in
        // the local DB.
        if (data != null && data.getBooleanExtra("ISNOTIFICATIONCLICK", false)) {
            var appEvents = AppEvents()
            appEvents.setAnalytics_event_id(AlvaVexAnalyticsEvents().getEventId("Notification clicked"))
            PushEventInDB.getInstance().insertInDB(this, appEvents)
        }
    }

    @Override
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The store manager sees every result before the base class and the social sign-in
        // handlers.
        StoreManager.getInstance()!!.handleActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

        // Social sign-in results are handled only when FCM config and social sign-in are both
        // enabled for the brand.
        if (resources.getBoolean(R.bool.fcm_json_enabled) && resources.getBoolean(R.bool.brand_enable_social_sign_in)) {
            if (resources.getBoolean(R.bool.enable_facebook_sign_in)) {
                if (fbCallbackManager != null)
                    fbCallbackManager!!.onActivityResult(requestCode, resultCode, data)
            }

            // 9001 is the Google sign-in request code
            if (resources.getBoolean(R.bool.enable_google_sign_in) && requestCode == 9001) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // On an ApiException the sign-in is dropped silently and the login layouts
                    // keep their current visibility.
                    val account = task.getResult(ApiException::class.java)
                    // Hides the sign-in buttons and shows the loading view while Firebase auth
                    // with the Google account runs.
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

    companion object {
        internal lateinit var LOG_TAG : String
        private lateinit var START_IN_LIBRARY: String
        private lateinit var START_IN_MY_ACCOUNT: String
        private lateinit var START_IN_LIVE: String
        private lateinit var START_IN_HELP: String

        public var isDorteRenAppAmazon: Boolean= false
        private var isDorteRenAppGoogle: Boolean= false
        var startIn: String? = null
        var isLiveEnabled: Boolean = false
        public var isMyAccountEnabled: Boolean = false

        private lateinit var INCLUSIVE_ISSUE_PREFERENCES: String
        private lateinit var INCLUSIVE_ISSUE_FIRST_OPEN: String

        private lateinit var PENDING_DOWNLOAD_COMPLETE_PREFS: String
        private lateinit var firebaseAnalytics: FirebaseAnalytics
    }
}
