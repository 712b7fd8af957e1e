package com.alvavex.svenbenny.whitelabelapplication

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.alvavex.semblekit.GridAppContentSingleton
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.apprater.AppRater
import com.alvavex.svenbenny.applib.util.NetworkUtils
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig

open class WhiteLabelActivity : AlvaVexActivity() {

    open var isFulfillmentServiceBound = false
    open var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    private var mLoginPreferences: LoginPreferences? = null
    private var contentPath: String? = null
    private var contentName: String? = null
    private var pagePosition = 0
    private var liveWindowName: String? = null
    private var isFragmentWithNavigationDrawer = false
    var isRefreshing = false

    @JvmField
    var progressDialog: ProgressDialog? = null

    override fun onRefresh() {
        if (NetworkUtils.isConnectionAvailable(this)) {
            if (isFulfillmentServiceBound) {
                // The cached config and library are cleared before the request so that the
                // restarted activity cannot read data from before the refresh.
                mFulfillmentBinder!!.getService().setAppConfigReceived(false)
                mFulfillmentBinder!!.getService().mAppConfig = null
                mFulfillmentBinder!!.getService().mLibrary = null
                // The listener is removed as soon as a result arrives, so one refresh handles one
                // config reply and does not fire again on a later request.
                mFulfillmentBinder!!.getService().requestAppConfig(object : Listeners.AppConfigRequestListener {
                    override fun onResult(appConfig: AppConfig?) {
                        mFulfillmentBinder!!.getService().removeAppConfigRequestListener(this)
                        if (appConfig == null) {
                            // On failure the spinner is stopped and the activity stays as it is;
                            // the config and library remain null because they were cleared before
                            // the request.
                            pullToRefreshView.isRefreshing = false
                            Toast.makeText(applicationContext, R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG).show()
                            return
                        }

                        // Setting new obtained appConfig to the Service.
                        mFulfillmentBinder!!.getService().mAppConfig = appConfig

                        AppRater.mInstance = null

                        // This flag is set before finish(), so the onStop() that follows skips
                        // IssueManager.onStop() while the activity restarts itself.
                        PULLTOREFRESH_CALLED = true
                        isRefreshing = true
                        GridAppContentSingleton.getInstance().setPullToRefresh(true)
                        WhiteLabelActivity.showSocialLoginDialog = true

                        // Same activity is restarted.
                        val intent = intent
                        overridePendingTransition(0, 0)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        finish()
                        overridePendingTransition(0, 0)
                        startActivity(intent)
                    }
                })
            }
            // This is set whether or not the service is bound, so without a binding the
            // pull-to-refresh indicator is never cleared here.
            isRefreshing = true
        } else {
            Toast.makeText(applicationContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
            pullToRefreshView.isRefreshing = false
        }
    }

    override fun onResume() {
        // A cancelled issue download skips the login check once and resets the flag, so the next
        // resume checks login again.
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
        saveProcessIdForValidSessionToken()
        if ((resources.getBoolean(R.bool.app_enable_oauth) || resources.getBoolean(R.bool.app_enable_open_id))) {
            ManageOAuth.getInstance(applicationContext).saveOrientationState(true)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        if (IssueManager.getInstance()!!.isInitialized) {
            IssueManager.getInstance()!!.onStart()
        }
        getUserConsentForDataCollection() // Find User Consent
            .subscribe({ consentGiven ->
            }) {
            }
    }

    override fun onStop() {
        super.onStop()
        // IssueManager is stopped only when it was initialized and no pull-to-refresh restart is
        // in progress.
        if (IssueManager.getInstance()!!.isInitialized && !PULLTOREFRESH_CALLED) {
            IssueManager.getInstance()!!.onStop()
        }
    }

    fun openProgressDialog() {
        // Orientation is locked first, so a rotation cannot recreate the activity while the dialog
        // is open.
        lockScreenOrientation()
        progressDialog = ProgressDialog(this)
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog!!.setMessage(resources.getString(R.string.loading_data_dialog))
        progressDialog!!.setCanceledOnTouchOutside(false)
        // The dialog cannot be dismissed by the user, so whoever opens it must close it.
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()
    }

    override fun pdfContent(pdfPath: String, pdfName: String?, pdfPageNo: Int) {
        contentPath = pdfPath
        contentName = pdfName
        pagePosition = pdfPageNo
    }
}
