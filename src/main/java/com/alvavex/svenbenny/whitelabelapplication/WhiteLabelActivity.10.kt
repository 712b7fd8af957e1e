package com.alvavex.svenbenny.whitelabelapplication

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.view.Menu
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.alvavex.semblekit.InternalLinkEvent
import com.alvavex.semblekit.events.LinkEvent
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.analytics.AnalyticsHandler
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent
import com.alvavex.svenbenny.applib.fragments.AlvaVexAlertDialogFragment
import com.alvavex.svenbenny.applib.services.FavoritesService
import com.alvavex.svenbenny.applib.util.AlvaVexAlertDialogType
import com.alvavex.svenbenny.mibkit.events.DecompressEvent
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenGridContent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenHtmlContentEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenPdfContent
import com.alvavex.svenbenny.whitelabelapplication.events.RemoveLogOutEvent
import com.alvavex.svenbenny.whitelabelapplication.events.ShowFeedbackDialog
import com.alvavex.svenbenny.whitelabelapplication.events.ShowLogOutEvent
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuePreviewFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.SubscriptionsFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabProductFragment
import de.greenrobot.event.EventBus
import java.util.ArrayList
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

open class WhiteLabelActivity : AlvaVexActivity() {

    internal var customerSupportFragment: Fragment? = null
    internal var storeLibraryFragment: Fragment? = null
    var libraryTabProductFragment: LibraryTabProductFragment? = null
    internal var downloadedFragment: Fragment? = null
    internal var archiveFragment: Fragment? = null
    internal var favoritesFragment: Fragment? = null
    var issuePreviewFragment: IssuePreviewFragment? = null
    internal var myAccountFragment: Fragment? = null
    internal var pdfContentFragment: Fragment? = null
    internal var htmlContentFragment: Fragment? = null
    internal var rssFeedFragment: Fragment? = null
    internal var aboutFragment: Fragment? = null
    internal var liveFragment: Fragment? = null

    var contentPath: String? = null
    var contentName: String? = null
    var isUpdated = false
    var isRefreshing = false
    var demoAvailabe = false
    var mFacebookEnabled = false
    var mFacebookApiKey: String? = null
    var isRSSFeedURL: String? = null
    var pagePosition = 0


    // Fulfillment service binding
    override var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    override var isFulfillmentServiceBound: Boolean = false



    var fbCallbackManager: CallbackManager? = null

    private var socialLoginLayout: RelativeLayout? = null
    private var socialLoginLoadingLayout: RelativeLayout? = null


    // No debug analytics handlers are registered
    private val debugAnalyticsHandlers: ArrayList<AnalyticsHandler>
        get() {
            return ArrayList<AnalyticsHandler>()
        }

    fun onEventMainThread(event: OpenHtmlContentEvent) {
        contentPath = event.contentPath
        isUpdated = event.isUpdated
        switchVisibleFragment(event.fragment, 0)
    }

    fun onEventMainThread(event: OpenPdfContent) {
        contentPath = event.pdfPath
        contentName = event.pdfName
        pagePosition = event.pagePosition
        isUpdated = event.isUpdated
        switchVisibleFragment(event.fragment, 0)
    }

    fun onEventMainThread(event: OpenGridContent) {
        isUpdated = event.isUpdated
        // Grid content loads one second after the event, not at once; the handler is bound to the
        // current thread's looper, which is the main thread for this handler.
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

        if (event!!.isDone) {
            // A successful decompress of the demo issue is skipped, so the favorites service never
            // marks the demo as an available issue.
            if (event!!.result && event!!.mDecompressPath == getDemoMIBPath()) {
                // Nothing to do for the demo issue
            }
            else if (event!!.result) {
                // Message.obtain() takes a Message from the shared pool, so no new one is
                // allocated for each finished decompress.
                val msg = Message.obtain()
                msg.what = FavoritesService.MSG_SET_AVAILABLE
                val bundle = Bundle()
                bundle.putString(FavoritesService.ISSUE_ID_KEY, event!!.mDecompressPath)
                bundle.putBoolean(FavoritesService.IS_AVAILABLE_KEY, true)
                msg.data = bundle

                try {
                    // The non-null assertion means a successful decompress arriving before the
                    // favorites service is connected throws instead of being dropped.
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
        // Only the exact string "revokeIssues" reacts, and single-issue builds for either store
        // never switch back to the issues screen.
        if (event == "revokeIssues" && !isDorteRenAppAmazon && !isDorteRenAppGoogle) {
            EventBus.getDefault().post(SwitchFragmentEvent(resources.getString(R.string.issues_title)))
        }
    }

    fun onEventMainThread(event: ShowLogOutEvent) {
        // Only a show value of exactly 1 shows logout; every other value is ignored.
        if (event.show == 1) {
            showLogout()
        }
    }

    fun onEventMainThread(event: RemoveLogOutEvent) {
        // Only a remove value of exactly 1 removes logout; every other value is ignored.
        if (event.remove == 1) {
            removeLogout()
        }
    }

    /**
     * Opens the page that a link event points to
     */
    fun onEventMainThread(event: LinkEvent) {
        // Type 2 opens the target page without an article, while type -1 also passes the event's
        // article; any other type is ignored.
        when (event.type) {
            2 -> {
                val targetPageId = event.targetId
                val sourcePageId = event.sourcePageId
                var targetId: String? = null
                // A page id is looked up only when both the target and the source page id are
                // present; if either is missing the link does nothing.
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

    fun onEventMainThread(event: InternalLinkEvent) {
        val pageTag = event.pageTag
        val targetId = getFirstPageWithTag(pageTag)

        // An unknown tag is logged and the link is dropped instead of opening some fallback page.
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

    /**
     * This handler uses onEvent, not onEventMainThread, so it runs on the posting thread, not the
     * main thread.
     */
    fun onEvent(event: DecompressIssueEvent) {
        // The extraction request is dropped without any notice when no decompressor is set.
        if (mMIBDecompressor != null) {
            mMIBDecompressor!!.extractMibToFolder(event!!.mMIBFilePath,
                                                  event!!.mDestinationDirectory)
        }
    }

    private fun initializeSocialLoginLayout(socialLoginLayout: RelativeLayout?) {
        this.socialLoginLayout = socialLoginLayout
    }

    private fun initializeSocialLoginLoadingLayout(socialLoginLoadingLayout: RelativeLayout?) {
        this.socialLoginLoadingLayout = socialLoginLoadingLayout
    }

    fun unlockScreenOrientation() {
        // Value 4 is ActivityInfo.SCREEN_ORIENTATION_SENSOR, so the sensor decides the orientation
        // again after a lock.
        requestedOrientation = 4
    }

    private fun userDataRequestBody(userDataObject: JSONObject?): RequestBody? {
        var body: RequestBody? = null
        try {
            val type = "application/json; charset=utf-8".toMediaTypeOrNull()
            // The JSON is round-tripped through its string form, so the body always holds a
            // freshly built object; a null argument becomes the text "null" and then fails to
            // parse.
            body = RequestBody.create(type, JSONObject(userDataObject.toString()).toString())
        }
        catch (e: JSONException) {
            // invalid user data leaves the body null
        }
        return body
    }

    /**
     * The default does nothing; subclasses override it to react to a received app configuration.
     */
    open fun appConfigReceived(appConfig: AppConfig?) {}

    override fun htmlContentPath(contentPath: String) {
        this.contentPath = contentPath
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // Always returns true, so the menu is shown whatever the superclass returns.
        return true
    }

    companion object {

        /**
         * These flags live in the companion object, so they are shared by every instance of the
         * activity and outlive any single one.
         */
        private var isDorteRenAppAmazon = false
        private var isDorteRenAppGoogle = false

        private val LOG_TAG: String = WhiteLabelActivity::class.java.simpleName

        private fun logDynamicLinkFailure(e: Exception) {
            LogUtils.e(LOG_TAG, "getDynamicLink:onFailure", e)
        }

        private fun logAnalyticsConsentError(e: Throwable) {
            LogUtils.e(LOG_TAG, "Unable to get consent", e)
        }

        private fun logStartConsentError(e: Throwable) {
            LogUtils.e(LOG_TAG, "Unable to get consent", e)
        }

    }
}

/**
 * The grid path comes from the activity, and the title always uses the issues title string.
 */
private fun loadDefaultGridContent(activity: WhiteLabelActivity) {
    val fragmentType = activity.resources.getString(R.string.grid_content)
    activity.loadGridContent(fragmentType,
                             activity.gridContentPath,
                             activity.resources.getString(R.string.issues_title))
}
