package com.alvavex.svenbenny.serviceplus

import android.app.Dialog
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.alvavex.svenbenny.serviceplus.pojos.Folder
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue

/** The callbacks of [FulfillmentService]; all are called on the main thread. */
object Listeners {
    /** appConfig is null when the request failed. */
    fun interface AppConfigRequestListener { fun onResult(appConfig: AppConfig?) }

    fun interface UIListener { fun onAppConfigRequestFailed() }

    interface IssueRequestListener {
        fun onRequestFail(dialog: Dialog?, progressDialog: DialogFragment?)
        fun onRequestSuccess(resultList: List<ServicePlusIssue>, dialog: Dialog?, progressDialog: DialogFragment?)
    }

    interface PostDownloadCompleteListener {
        fun onSuccess()
        fun onFail()
    }

    /** folders is null when the request failed. */
    fun interface FolderRequestListener { fun onResult(folders: List<Folder>?) }
}
