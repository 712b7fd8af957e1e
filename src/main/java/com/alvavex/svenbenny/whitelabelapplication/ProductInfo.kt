package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import com.alvavex.svenbenny.billingmanager.BillingProduct
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue
import java.io.File

/**
 * One product of the issue list (type 0 an issue, 1 a subscription). An issue whose MIB was
 * extracted to files/issues/<id> is ready to read.
 */
class ProductInfo(private val context: Context?) {
    var id = 0L
    var type = 0
    var title: String? = null
    var coverUrl: String? = null
    var productIdentifier: String? = null
    var contentType: String? = null
    var url: String? = null
    var mibId = 0
    var size = 0L
    var isEntitled = false
    var displayInIssuesGridView = true
    var issueDirectory: String? = null
    var state = STATE_NONE
    var priceMicroUnits = 0L
    var currencyCode: String? = null

    fun addInfo(issue: ServicePlusIssue) {
        id = issue.id
        type = issue.type
        title = issue.title
        coverUrl = issue.coverUrl
        productIdentifier = issue.productIdentifier
        contentType = issue.contentType
        url = issue.url
        mibId = issue.mibId
        size = issue.size
        // For id 42 this is <filesDir>/issues/42. A null context leaves the issue unready.
        val dir = context?.let { File(it.filesDir, "issues/$id") }
        // Only an existing directory counts. A missing one does not lower a state set before.
        if (dir != null && dir.isDirectory) {
            issueDirectory = dir.path
            state = STATE_READY
        }
    }

    /** Copies the store's details (title, price) of this product. */
    fun addInfo(product: BillingProduct) {
        // A null store title keeps the one from the issue.
        title = product.getTitle() ?: title
        // Millionths of the currency unit: 1990000 is 1.99 in currencyCode.
        priceMicroUnits = product.getPriceMicroUnits()
        currencyCode = product.getCurrencyCode()
    }

    companion object {
        /** Key suffixes in BaseIssueGridViewAdapter.ADAPTER_SETTINGS; one must not contain the other. */
        const val DOWNLOAD_ID = "_downloadId"
        const val DOWNLOAD_MIB_ID = "_mibId"
        const val STATE_NONE = 0
        const val STATE_DOWNLOADING = 1
        const val STATE_READY = 2
    }
}
