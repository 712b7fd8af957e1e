package com.alvavex.svenbenny.whitelabelapplication

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.widget.Toast
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent
import com.alvavex.svenbenny.applib.fragments.ContentFragment
import com.alvavex.svenbenny.applib.util.PrefsHelper
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent
import com.alvavex.svenbenny.mibkit.utils.CheckHelpMibStateSingleton
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent
import de.greenrobot.event.EventBus
import java.io.File

open class WhiteLabelActivity : AlvaVexActivity() {

    companion object Companion {

        internal lateinit var LOG_TAG: kotlin.String

        private var isDorteRenAppAmazon: Boolean = false

        private var isDorteRenAppGoogle: Boolean = false

        private lateinit var PREFERENCE_FILE: String
    }

    private var defaultLiveWindowIndex: Int = 0

    private var defaultLiveWindowName: String? = null

    private var isFulfillmentServiceBound: Boolean = false

    internal var progressDialog: ProgressDialog? = null

    private val onNotificationClicked = com.alvavex.svenbenny.whitelabelapplication.NotificationClickedReceiver()

    public override fun onDestroy() {
        // The service is only unbound when it was bound, since unbinding an unbound connection
        // throws.
        if (isFulfillmentServiceBound()) {
            unbindService(mFulfillmentServiceConnection)
        }

        val wlPrefs = getSharedPreferences(PREFERENCE_FILE, 0)
        // Global state is only torn down on a real finish. During a configuration change the
        // activity is recreated, so the state is kept and "CheckConfigState" records which case
        // happened.
        if (!isChangingConfigurations()) {
            val prefsHelper = PrefsHelper
            // A pending pull-to-refresh flag is consumed here and PULLTOREFRESH_CALLED is reset,
            // so the IssueManager below gets destroyed.
            if (prefsHelper.read("pull_to_refresh", false)) {
                prefsHelper.write("pull_to_refresh", false)
                AlvaVexActivity.PULLTOREFRESH_CALLED = false
            }

            // IssueManager is kept alive while a pull-to-refresh restart is in progress.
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

        // These receivers must be unregistered before super.onDestroy to avoid leaking them. This
        // assumes both were registered, otherwise unregisterReceiver throws.
        unregisterReceiver(onDownloadComplete)
        unregisterReceiver(onNotificationClicked)

        if (progressDialog != null) {
            if (progressDialog!!.isShowing()) {
                progressDialog!!.dismiss()
            }
        }

        CheckUserAccessSingleton.instance!!.destroy(this)
        ProgressDialogSingleton.instance!!.dismiss()

        super.onDestroy()
    }

    public override fun onEvent(event: InternalLinkEvent) {
        super.onEvent(event)

        val destination = event.mDestination
        // Trailing empty segments are dropped, so "issue/42/" yields two elements. Fewer than two
        // segments cannot name a target and the link is ignored.
        val elements = destination.split("/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
        if (elements.size < 2) {
            return
        }

        val first = elements[0]
        val second = elements[1]
        if ("issue".equals(first, ignoreCase = true)) {
            // -1 marks an id that could not be parsed. A bad id on the deep-link path below still
            // opens the preview with id -1.
            var id = (-1).toLong()
            try {
                id = java.lang.Long.parseLong(second)
            } catch (ex: NumberFormatException) {
                LogUtils.e(LOG_TAG, "Unable to parse issue id", ex)
            }

            // A third segment other than "open" is a vertical id to jump into. "issue/42/open" and
            // "issue/42" both take the preview branch instead.
            if (elements.size > 2 && !"open".equals(elements[2], ignoreCase = true)) {
                if (id != (-1).toLong()) {
                    // Type 0 is the issue product type used for the placeholder products built in
                    // this method.
                    val product = IssueManager.instance!!.productList.getProductItem(id, 0)
                    if (product == null) {
                        Toast.makeText(applicationContext, "Unable to find issue", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // The issue can only be opened directly when it has a directory and is in the
                    // ready state. Otherwise the user is sent to its preview so it can be
                    // obtained.
                    if (!TextUtils.isEmpty(product.issueDirectory)
                        && product.state == ProductInfo.STATE_READY
                    ) {
                        // For example "issue/42/v7/b3" opens issue 42 at vertical "v7" and block
                        // "b3".
                        val ev = LoadNewMIBEvent()
                        ev.mMIBPath = product.issueDirectory
                        ev.mStartVerticalId = elements[2]
                        if (elements.size > 3) {
                            ev.mStartBlockId = elements[3]
                        }
                        EventBus.getDefault().post(ev)
                    } else {
                        val i = IssuePreviewEvent()
                        i.mProduct = product
                        i.mOnlyThisProduct = true

                        val fragmentName = this@WhiteLabelActivity.getResources().getString(R.string.issues_title)
                        // The fragment is switched before the sticky post, so the issues screen
                        // can pick up the preview event when it subscribes.
                        switchVisibleFragment(fragmentName, 0)

                        // Posted sticky so a subscriber registering after this call still receives
                        // the preview.
                        EventBus.getDefault().postSticky(i)
                    }
                }
            } else {
                val i = IssuePreviewEvent()
                // Only the id and type are set here. The preview receives a placeholder product
                // rather than one from the product list.
                i.mProduct = ProductInfo(applicationContext)
                i.mProduct!!.id = id
                i.mProduct!!.type = 0
                i.mOnlyThisProduct = true

                val fragmentName = this@WhiteLabelActivity.getResources().getString(R.string.issues_title)
                switchVisibleFragment(fragmentName, 0)

                EventBus.getDefault().postSticky(i)
            }
        }

        if ("subscriptions".equals(first, ignoreCase = true)) {
            // "subscriptions/open" opens the popup. Any other second segment is treated as a
            // subscription id, with -1 if it is not numeric.
            if ("open".equals(second, ignoreCase = true)) {
                EventBus.getDefault().post(SubscriptionPopupEvent())
            } else {
                val i = IssuePreviewEvent()
                i.mProduct = ProductInfo(applicationContext)
                var id = (-1).toLong()
                try {
                    id = java.lang.Long.parseLong(second)
                } catch (ex: NumberFormatException) {
                    LogUtils.e(LOG_TAG, "Unable to parse subscription id", ex)
                }

                i.mProduct!!.id = id
                // Type 1 marks a subscription, as opposed to 0 for an issue.
                i.mProduct!!.type = 1
                i.mOnlyThisProduct = true

                val fragmentName = this@WhiteLabelActivity.getResources().getString(R.string.issues_title)
                switchVisibleFragment(fragmentName, 0)

                EventBus.getDefault().postSticky(i)
            }
        }

        // The remaining targets only respond to "<target>/open". Because this check runs after the
        // issue and subscription branches, those branches are not affected by it.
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
            // "live" does nothing until a default live window name has been set.
            if (defaultLiveWindowName != null) {
                if (defaultLiveWindowName!!.length > 0) {
                    switchVisibleFragment(defaultLiveWindowName!!, defaultLiveWindowIndex)
                }
            }
        }
        if ("now_reading".equals(first, ignoreCase = true)) {
            val contentPreferences = baseContext.getSharedPreferences(ContentFragment.PREFERENCE_FILE, 0)
            val issuePath = contentPreferences.getString(ContentFragment.ISSUE_KEY, null)

            if (issuePath != null) {
                // The bundled demo issue is stored under this suffix. It is reported as nothing
                // downloaded, the same as a missing path.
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
        // The purchase is only reported when it succeeded and a currency code is known. The price
        // and currency are required analytics parameters.
        if (event.mResult == StoreManager.RESULT_SUCCESSFUL && event.mProduct != null && event.mProduct!!.getCurrencyCode() != null) {
            val title = event.mProduct!!.getTitle()
            val currency = event.mProduct!!.getCurrencyCode()!!
            // Micro units are converted to major units, so 2990000 becomes "2.99".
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is only intercepted in single-issue apps. Every other key, including
            // back in other apps, returns false and is left unhandled by this override.
            if (isDorteRenAppAmazon || isDorteRenAppGoogle) {
                val contentPreferences = getSharedPreferences(ContentFragment.PREFERENCE_FILE, 0)
                var issuePath = contentPreferences.getString(ContentFragment.ISSUE_KEY, null)
                if (issuePath != null) {
                    if (issuePath.endsWith("/files/demo/demo")) {
                        // Demo issue - don't count this as "downloaded"
                        issuePath = null
                    }
                }

                // When issuePath is null this builds a path starting with "null", but the null
                // check on the next line keeps it from counting.
                val issue = File(issuePath + java.io.File.separator + "issue.xml")
                // A real downloaded issue swallows back so the open issue stays visible. Without
                // one, normal back handling runs. Either way the event is consumed.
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
        handleIntent(intent)

        // Dynamic links are only handled when both universal links and the FCM configuration are
        // enabled for the brand.
        if (getResources().getBoolean(R.bool.brand_enable_universal_link) && getResources().getBoolean(R.bool.fcm_json_enabled)) {
            enableDynamicLink(intent)
        }
    }

    public override fun onPause() {
        super.onPause()

        val wlPrefs = getSharedPreferences(PREFERENCE_FILE, 0)
        // "LaunchFrom" is cleared only on a real pause, one that is not a rotation and not caused
        // by opening the share sheet. In those two cases the flag is kept true.
        if (!isChangingConfigurations() && !AlvaVexActivity.isShareIntentOpen) {
            wlPrefs.edit().putBoolean("LaunchFrom", false).commit()
            if (getResources().getBoolean(R.bool.app_enable_oauth) || getResources().getBoolean(R.bool.app_enable_open_id)) {
                ManageOAuth.getInstance(getApplicationContext()).savePauseState(true)
            }
        } else {
            wlPrefs.edit().putBoolean("LaunchFrom", true).commit()
        }

        // Showing dialogs are dismissed here so none stay attached to a window that is going away.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing()) {
                progressDialog!!.dismiss()
            }
        }
        ProgressDialogSingleton.instance!!.dismiss()

    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // If the drawer is already open after restoration, the action bar gets the black
        // background.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            getSupportActionBar()!!.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        }
    }
}
