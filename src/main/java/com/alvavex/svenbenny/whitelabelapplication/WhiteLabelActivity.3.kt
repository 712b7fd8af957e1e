package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import com.bugsnag.android.Bugsnag
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.analytics.AnalyticsManager
import com.alvavex.svenbenny.applib.analytics.FacebookAnalyticsHandler
import com.alvavex.svenbenny.applib.analytics.FlurryHandler
import com.alvavex.svenbenny.applib.analytics.GoogleAnalyticsHandler
import com.alvavex.svenbenny.applib.analytics.OmnitureHandler
import com.alvavex.svenbenny.applib.util.LibraryFullPageIssueSharedPrefs
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssuePreviewAdapter
import com.alvavex.svenbenny.whitelabelapplication.analytics.FirebaseAnalyticsHandler
import com.alvavex.svenbenny.whitelabelapplication.analytics.OmnitureUpdateHandler
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuePreviewFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabChildItem
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabProductFragment
import java.io.IOException
import java.io.InputStream
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class WhiteLabelActivity : AlvaVexActivity() {

    var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    var isFulfillmentServiceBound = false
    private var mFacebookEnabled = false
    internal var isFolderSectionEnabled = false
    private var mFacebookApiKey: String? = null
    private var mState = false
    private var issuePreviewFragment: IssuePreviewFragment? = null
    private var libraryTabProductFragment : LibraryTabProductFragment? = null

    private fun onStartBugsnagCallback(activity: WhiteLabelActivity, b: Boolean?) {
        // A null flag throws here because of the force-unwrap, so callers must always pass a
        // value.
        if (b!!) {
            Bugsnag.start(activity.getApplicationContext());
        }
    }

    private fun initAnalyticsCallback(activity: WhiteLabelActivity, config: AppConfig, b: Boolean) {
        if (!b) {
            return
        }
        val analyticsHandlers = activity.getDebugAnalyticsHandlers()
        // The legacy Omniture handler is added only when neither a config JSON asset nor the 4.x
        // flag is present; the update handler below covers the other case, so at most one Omniture
        // path is active when both conditions agree.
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
        if (activity.resources.getBoolean(R.bool.fcm_json_enabled)) {
            // Firebase serves only as a fallback: it is added only when none of Omniture, Flurry
            // or Google Analytics has a key configured.
            if (config.omnitureKey == null && config.flurryKey == null && config.googleAnalyticsKey == null) {
                analyticsHandlers.add(FirebaseAnalyticsHandler(activity))
            }
        }
        if (activity.mFacebookEnabled) {
            // An empty API key is treated the same as a missing one, so no Facebook handler is
            // created for it.
            if (activity.mFacebookApiKey != null && activity.mFacebookApiKey!!.isNotEmpty()) {
                analyticsHandlers.add(FacebookAnalyticsHandler(activity, activity.mFacebookApiKey!!))
            }
        }
        val analyticsManager = AnalyticsManager.getInstance()
        // Handlers are collected first and passed in a single call; AnalyticsManager may be null,
        // in which case nothing is initialized.
        analyticsManager?.initialize(analyticsHandlers)
    }

    private fun postUserSocialLoginData(userData: RequestBody) {
        // The request is sent only while the service is bound; otherwise it is dropped without
        // notice, and the result is ignored either way.
        if (isFulfillmentServiceBound) {
            mFulfillmentBinder!!.service.postUserSocialLoginData(userData, object : Callback<ResponseBody> {

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                }
            })
        }
    }

    /**
     * Returns true only if the asset opens; a failure to close is logged but still counts as
     * existing.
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
        // The stored preference wins only when the key is present; otherwise the last cached
        // mState is returned, which starts as false.
        if (preferences.contains(PREFS_FOLDER_SECTION_ENABLED)) mState =
            preferences.getBoolean(PREFS_FOLDER_SECTION_ENABLED, false)
        return mState
    }

    private fun openFromDynamicLink(isProductDownloaded: Boolean, product: ProductInfo) {
        if (isProductDownloaded)
            openIssue(product)
        else
            previewIssue(product)
        // The stored deep-link product is cleared after handling, so the same link is not opened
        // again on a later launch.
        DeepLinkingSharedPref.getInstance(applicationContext).saveProductIdObj(null)
        DeepLinkingSharedPref.getInstance(applicationContext).saveProductTypeObj(0)
    }

    private fun lockScreenOrientation() {
        // Locks to the orientation the device is in right now; any non-portrait value, including
        // undefined, maps to landscape.
        val currentOrientation = resources.configuration.orientation
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun openIssue(productInfo: ProductInfo) {
        // Which dialog fragment is open depends on the new-UI flag, so only that one is dismissed
        // before the content opens.
        if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
            libraryTabProductFragment?.dismissAllowingStateLoss()
            libraryTabProductFragment = null
        }
        else {
            issuePreviewFragment?.dismissAllowingStateLoss()
            issuePreviewFragment = null
        }
        ItemViewHelper.setActivity(this@WhiteLabelActivity)
        // Content type picks the viewer: html and zip share one path, and any unknown or null type
        // falls through to the default issue opener.
        if (productInfo.contentType == "html" || productInfo.contentType == "zip")
            ((ItemViewHelper)).openHTMLContent(productInfo)
        else if (productInfo.contentType == "pdf")
            ((ItemViewHelper)).openPDFContent(productInfo)
        else if (productInfo.contentType == "grid")
            ((ItemViewHelper)).openGridContent(productInfo)
        else
            ((ItemViewHelper)).openIssue(productInfo)
    }

    private fun initIssueCheck(productInfo: ProductInfo, isProductDownloaded: Boolean) {
        // The launch intent's data and extras are cleared first so a recreated activity does not
        // reprocess the same link.
        intent.data = null
        intent.replaceExtras(Bundle())
        if (checkLoginStatus()) {
            if (isProductDownloaded) {
                openIssue(productInfo)
            } else {
                previewIssue(productInfo)
            }
        } else {
            // When the user is not logged in, the product is parked for handling after login
            // instead of being opened now.
            DeeplinkProduct.getInstance()?.setProduct(
                productInfo
            )
        }
    }

    private fun prepareNavigationDrawer() {
        val alvaVexDrawerListArray = ArrayList<Triple<Int, String, Int>>()
        alvaVexDrawerListArray.add(
            Triple<Int, String, Int>(
                R.drawable.now_reading,
                getString(R.string.nowreading_title)
            , 0)
        )
        // Single-issue store builds show no library, downloaded or favorites entries.
        if (!isDorteRenAppAmazon && !isDorteRenAppGoogle) {

            alvaVexDrawerListArray.add(
                Triple<Int, String, Int>(
                    R.drawable.library,
                    getString(R.string.issues_title)
                , 0)
            )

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
            // With the full-page cover UI, favorites is hidden for single-issue libraries; every
            // other layout always shows it.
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

        // About is always added last; removeLogout relies on this position.
        alvaVexDrawerListArray.add(                //ABOUT
            Triple<Int, String, Int>(

                R.drawable.about,
                getString(R.string.about_title)
            , 0)
        )

        // The header is inflated and attached only once, since the ListView would otherwise gain a
        // duplicate header on each rebuild.
        if (mHeaderView == null) {

            mHeaderView = layoutInflater.inflate(R.layout.navigation_drawer_header, null)
            val headerLogo = mHeaderView!!.findViewById(R.id.nav_drawer_logo) as ImageView
            val logoId =
                resources.getIdentifier("menu_top_logo", "drawable", packageName)

            // A zero id means the brand supplies no menu_top_logo drawable, so the layout's
            // default image is kept.
            if (logoId != 0) headerLogo.setImageResource(logoId)

            mDrawerList.addHeaderView(mHeaderView)
        }

        //preparing the ArrayAdapter for the ListView
        mDrawerListAdapter =
            AlvaVexActivity.DrawerListAdapter(this, 0, alvaVexDrawerListArray)
        // Because a header view is attached, the ListView wraps this adapter in a
        // HeaderViewListAdapter, which removeLogout unwraps.
        mDrawerList.adapter = mDrawerListAdapter
        mDrawerList.onItemClickListener = mNavigationDrawerClickListener
    }

    private fun removeLogout() {
        val headerViewListAdapter = mDrawerList.adapter as HeaderViewListAdapter
        val drawerListAdapter = headerViewListAdapter.wrappedAdapter as ArrayAdapter<Triple<Int, String, Int>>

        // The second-to-last entry is checked because About is always appended last, so a login or
        // logout entry, when present, sits just before it; with fewer than two items the index is
        // negative and getItem throws.
        val logoutOrLoginItem = drawerListAdapter.getItem(drawerListAdapter.count - 2)

        if (logoutOrLoginItem?.second == resources.getString(R.string.login_title) || logoutOrLoginItem?.second == resources.getString(
                R.string.logout_title
            )
        ) {
            drawerListAdapter.remove(logoutOrLoginItem)
        }
    }

    /**
     * Any open preview is dismissed before a new one is shown, so at most one preview dialog
     * exists at a time.
     */
    private fun previewIssue(product: ProductInfo) {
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
        // The process id is stored only when both the initial page and forced logout are enabled.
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
        // commit writes synchronously, so the value is on disk before this method returns.
        editor.commit()
    }

    companion object {
        private var isDorteRenAppGoogle = false
        private var isDorteRenAppAmazon = false
        private var isLiveEnabled = false
        private var isMyAccountEnabled = false
        internal lateinit var LOG_TAG: String
        private var isOmniture4xEnabled = false
        private lateinit var PREFERENCE_FILE: String
        private lateinit var PREFS_FOLDER_SECTION_ENABLED: String
    }
}
