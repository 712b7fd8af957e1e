package com.alvavex.svenbenny.whitelabelapplication

import android.app.DownloadManager
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.HeaderViewListAdapter
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.auth.FirebaseAuth
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter
import de.greenrobot.event.EventBus

open class WhiteLabelActivity : AlvaVexActivity() {
    companion object {
        private var isMyAccountEnabled: Boolean = false
        private var showSocialLoginDialog: Boolean = false
        private var isLiveEnabled: Boolean = false

        private var isDorteRenAppAmazon: Boolean = false
        private var isDorteRenAppGoogle: Boolean = false

        private lateinit var PENDING_DOWNLOAD_COMPLETE_PREFS: String

    }


    var isFulfillmentServiceBound: Boolean = false
    var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    private var defaultLiveWindowName: String? = null
    private var defaultLiveWindowIndex: Int = 0
    internal lateinit var fireBaseAuth: FirebaseAuth

    private fun sendCampaignData(googleAnalyticsTrackingId: String?) {
        val campaignMeasurementPreferences = CampaignMeasurementPreferences
        campaignMeasurementPreferences.getInstance(applicationContext)
        // The referrer is sent once and then cleared, so the campaign hit is not repeated on later
        // launches; it is cleared only when it is non-empty.
        if (campaignMeasurementPreferences.referrer != null) {
            if (campaignMeasurementPreferences.referrer!!.length > 0) {
                val analytics = GoogleAnalytics.getInstance(applicationContext)
                var tracker: Tracker? = null
                // With no tracking id there is no tracker, so the send is skipped but the referrer
                // is still cleared.
                if (googleAnalyticsTrackingId != null)
                    tracker = analytics.newTracker(googleAnalyticsTrackingId)
                val campaignUrl = "https://play.google.com/store/apps/details?id=" + packageName + "&referrer=" + campaignMeasurementPreferences.referrer
                tracker?.send(HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(campaignUrl).build())
                campaignMeasurementPreferences.removeReferrer()
                campaignMeasurementPreferences.clearAll()
            }
        }
    }

    /**
     * Displays the Live Windows in sliding nav bar
     */
    fun showLiveWindows() {
        if (isLiveEnabled) {
            val v: ArrayAdapter<Triple<Int, String, Int>>
            val adapter = mDrawerList.adapter
            // The drawer list has header views, so its adapter is a HeaderViewListAdapter wrapping
            // the ArrayAdapter that holds the rows; each row is (icon resource, title, tag).
            val adapterWrapper = adapter as HeaderViewListAdapter
            v = adapterWrapper.wrappedAdapter as ArrayAdapter<Triple<Int, String, Int>>
            val liveWindowDatas = mFulfillmentBinder!!.service.mAppConfig!!.liveWindowData
            var index: Int
            val itemCount: Int
            val itemSize: Int
            // The insert position depends on how many fixed rows precede the live windows:
            // single-issue apps have one, plus one for My Account; otherwise three, plus one for
            // My Account and one for the new UI, so at most five.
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
                    if (liveWindowDatas[i].name != null && liveWindowDatas[i].name!!.length > 0 && liveWindowDatas[i].live_url != null && liveWindowDatas[i].live_url!!.length > 0) {

                        val icon: Int
                        when (i) {
                            // Only the first four live windows get their own drawable looked up by
                            // name; later ones get icon 0, and getIdentifier also returns 0 when
                            // the drawable is absent.
                            0 -> icon = resources.getIdentifier("live", "drawable", packageName)
                            1 -> icon = resources.getIdentifier("second_live", "drawable", packageName)
                            2 -> icon = resources.getIdentifier("third_live", "drawable", packageName)
                            3 -> icon = resources.getIdentifier("fourth_live", "drawable", packageName)

                            else -> icon = 0
                        }
                        // The third element carries the position in liveWindowDatas, not the row
                        // position, so a selection can be mapped back even when entries with an
                        // empty name or URL were skipped.
                        v.insert(Triple(icon, liveWindowDatas[i].name!!, i), index)
                        index++
                    }
                }

                // The default live window is the first entry with a non-empty name and URL, the
                // same filter used when inserting rows; it stays unchanged if none qualifies.
                itemSize = liveWindowDatas.size
                for (j in 0 until itemSize) {
                    if (liveWindowDatas[j].name != null && liveWindowDatas[j].name!!.length > 0 && liveWindowDatas[j].live_url != null && liveWindowDatas[j].live_url!!.length > 0) {
                        defaultLiveWindowName = liveWindowDatas[j].name
                        defaultLiveWindowIndex = j
                        break
                    }

                }

            }

            // Support and auto-delete rows go right after the live windows; with the new UI,
            // support takes index and auto-delete index + 1.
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
            // The index is moved past the support and auto-delete rows inserted above, so Help
            // lands after them. Example: with both enabled at index 6, support is at 6,
            // auto-delete at 7 and Help at 8.
            if (resources.getBoolean(R.bool.brand_enable_auto_remove_issue)
                && resources.getBoolean(R.bool.brand_enable_new_ui)) {
                index += 2
            } else if (resources.getBoolean(R.bool.brand_enable_auto_remove_issue)
                || resources.getBoolean(R.bool.brand_enable_new_ui)) {
                index += 1
            }

            v.insert(Triple(R.drawable.help, getString(R.string.help_title), 0), index)
        }

    }

    /***
     * Displays the Logout option or Login option using OAuth
     */
    fun showLogout() {

        val v: ArrayAdapter<Triple<Int, String, Int>>
        var liveDrawableAndText: Triple<Int, String, Int>?
        var myLiveDrawableAndText: Triple<Int, String, Int>?
        val adapter = mDrawerList.adapter
        val adapterWrapper = adapter as HeaderViewListAdapter
        v = adapterWrapper.wrappedAdapter as ArrayAdapter<Triple<Int, String, Int>>

        // Assumes at least two items in the drawer adapter; the last item is taken off here and
        // re-added at the end so that login/logout entries always sit just before it.
        val logoutIndex = v.count - 1
        val liveIndex = v.count - 2
        liveDrawableAndText = v.getItem(logoutIndex)
        myLiveDrawableAndText = v.getItem(liveIndex)
        v.remove(liveDrawableAndText)
        /* If we have a Login screen and have user autheticate with OAuth
              Otherwise present a Logout function if the user came in as a guest.*/
        if (resources.getBoolean(R.bool.app_enable_oauth) || resources.getBoolean(R.bool.app_enable_open_id)) {
            // Only a role of "Public", compared ignoring case, counts as not logged in and gets a
            // Login entry; any other role, or no role, gets Logout.
            if (ManageOAuth.getInstance(applicationContext).oAuthUserRole() != null && ManageOAuth.getInstance(applicationContext).oAuthUserRole().equals("Public", ignoreCase = true)) {
                //We don't want to add the login option twice but we want to make sure it is there
                if (myLiveDrawableAndText?.second != getString(R.string.login_title)) {
                    //if the last item is the logout
                    if (myLiveDrawableAndText?.second == getString(R.string.logout_title)) {
                        //remove it(the user has logged out)
                        v.remove(myLiveDrawableAndText)
                    }

                    //then add it back as a different element
                    v.add(Triple(
                            R.drawable.login,
                            getString(R.string.login_title), 0))

                }

            } else {
                //We don't want to add the logout option twice but we want to make sure it is there
                if (myLiveDrawableAndText?.second != getString(R.string.logout_title)) {
                    //if the last item is the login
                    if (myLiveDrawableAndText?.second == getString(R.string.login_title)) {
                        //remove it(the user is now logged in)
                        v.remove(myLiveDrawableAndText)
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
            if (myLiveDrawableAndText?.second != getString(R.string.logout_title)) {
                //if the last item is the login
                if (myLiveDrawableAndText?.second == getString(R.string.login_title)) {
                    //remove it(the user is now logged in)
                    v.remove(myLiveDrawableAndText)

                }
                //then add it back as the correct element
                v.add(Triple(
                        R.drawable.logout,
                        getString(R.string.logout_title), 0))
            }
        }

        //Now we add back the item that was removed from the end
        v.add(liveDrawableAndText)


    }

    /**
     * Show RSS Feed in the nav bar
     */
    fun showRSSFeed() {
        val v: ArrayAdapter<Triple<Int, String, Int>>
        val logoutIndex: Int
        val liveIndex: Int
        var logoutDrawable: Triple<Int, String, Int>?
        var liveDrawable: Triple<Int, String, Int>?
        val adapter = mDrawerList.adapter
        val adapterWrapper = adapter as HeaderViewListAdapter
        v = adapterWrapper.wrappedAdapter as ArrayAdapter<Triple<Int, String, Int>>

        logoutIndex = v.count - 1
        liveIndex = v.count - 2
        logoutDrawable = v.getItem(logoutIndex)
        liveDrawable = v.getItem(liveIndex)
        // The last item is removed first so the RSS entry and any logout entry are appended before
        // it, and the same object is appended again at the end to restore it as the final row.
        v.remove(logoutDrawable)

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
                // The return here skips the trailing re-add, so with no tokens the removed last
                // item is restored exactly once, directly after the RSS entry.
                v.add(logoutDrawable)
                return
            } else if (liveDrawable?.second != getString(R.string.logout_title)) {
                // if you are not currently set to logout simple add the logout button to the list
                v.add(Triple<Int, String, Int>(R.drawable.logout, getString(R.string.logout_title), 0))
            }
        }

        //Now we add back the item that was removed from the end
        v.add(logoutDrawable)


    }

    /**
     * Shows the Social Login Dialog if it is not already shown
     */
    private fun showSocialLoginDialog() {
        // The tag check keeps repeated calls from stacking a second dialog on top of one already
        // showing.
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
        // Download ids are stored in this adapter's preferences under keys of the form "<issue
        // id>" + ProductInfo.DOWNLOAD_ID; the prefix also keys the MIB id.
        val settings = getSharedPreferences(BaseIssueGridViewAdapter.ADAPTER_SETTINGS, 0)
        val allPrefs = settings.all
        for (key in allPrefs.keys) {
            if (key.contains(ProductInfo.DOWNLOAD_ID)) {
                val downloadId = settings.getLong(key, 0)
                // An id of 0 means nothing is recorded; a null URI from the download manager means
                // the download has not finished, so that entry is left for a later check.
                if (downloadId != 0L) {
                    //Check download manager
                    val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    val fileUri = downloadManager.getUriForDownloadedFile(downloadId)
                    if (fileUri != null) {
                        val stringId = key.substring(0, key.indexOf(ProductInfo.DOWNLOAD_ID))
                        val mibId = settings.getInt(stringId + ProductInfo.DOWNLOAD_MIB_ID, -1)
                        var issueId: Long = -1
                        try {
                            // If the prefix is not numeric the issue id stays -1 and is still
                            // posted with the MIB id.
                            issueId = java.lang.Long.valueOf(stringId)
                        } catch (e: NumberFormatException) {
                            // Nothing to do here
                        }

                        // Every path that cannot post now, whether the service is unbound, the
                        // config is not yet received or the post fails, stores stringId to mibId
                        // in PENDING_DOWNLOAD_COMPLETE_PREFS so it can be sent later.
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

                        // Extraction and the analytics event happen whether or not the MIB id was
                        // found, so an unknown MIB is reported as "-1".
                        val path = fileUri.path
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
        var isProductDownloaded: Boolean
        if (productId.isNotEmpty()) {
            val issueManager = IssueManager.getInstance()
            val products = issueManager?.productList
            // A product list that is loaded but empty ends the lookup; a null list or null data
            // falls through, so productItem stays null and nothing opens.
            if (products != null && products.data != null && products.data!!.size == 0) {
                return
            }
            var productItem: ProductInfo? = null
            if (products != null) {
                // toLong throws NumberFormatException if productId is not numeric.
                productItem = products.getProductItem(productId.toLong(), productType)
            }
            val productSet = IssueManager.getInstance()?.localProducts
            // A product counts as downloaded only if a local product has the same id text and the
            // same type; an empty local set opens it as not downloaded.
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
                openFromDynamicLink(false, productItem)
            }

        }
    }
}
