/*
 * Takes the issue list from the backend and turns each issue into a ProductInfo on the manager's
 * executor. It checks each one against the library's entitlements and deleted ids, then requests
 * billing details for the issues that have a product identifier. After that it refreshes the
 * filter and the empty-list hint, stores the issue directories in the login preferences, handles a
 * pending deep link and requests folders. Every view change and dialog dismissal is posted to the
 * activity's UI thread, because the rest runs off it.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import androidx.collection.LongSparseArray
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.billingmanager.BillingProduct
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue

/**                                                                                                      
 * Listener that handles the list of issues coming in asynchronously from the backend.
 *
 */
class IssueManagerRequestListener(private val manager: IssueManager): Listeners.IssueRequestListener {
    companion object {
        /**
         * Shows the hint when productList.data is empty and hides it otherwise. The
         * emptyListMessageVisibility flag is set even when no TextView is attached, so the state
         * can still be read later.
         */
        private fun updateEmptyListVisibility(manager: IssueManager) {
            if (manager.productList.data.isEmpty()) {
                // show the empty list hint
                if (manager.mTextView != null) {
                    manager.mTextView!!.visibility = View.VISIBLE
                }
                manager.emptyListMessageVisibility = true
            } else {
                if (manager.mTextView != null) {
                    manager.mTextView!!.visibility = View.GONE
                }
                manager.emptyListMessageVisibility = false
            }
        }

        private fun dismissFailDialogs(dialog: Dialog?, progressDialog: DialogFragment?) {
            // The progress dialog is dismissed only when the plain dialog is non-null and still
            // showing. If the dialog is already hidden, the progress dialog is left as it is.
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
                if (progressDialog != null) {
                    progressDialog.dismiss()
                }
            }
        }

        private fun dismissSuccessDialogs(dialog: Dialog?, progressDialog: DialogFragment?) {
            // Same rule as the failure path: progressDialog is dismissed only together with a
            // showing dialog.
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
                if (progressDialog != null) {
                    progressDialog.dismiss()
                }
            }
        }
    }

    override fun onRequestFail(dialog: Dialog?, progressDialog: DialogFragment?) {
        LogUtils.e(IssueManager.LOG_TAG, "Unable to get issues.")
        // With no activity, the failure is only logged and no dialog is dismissed.
        if (manager.mActivity != null) {
            manager.mActivity!!.runOnUiThread { dismissFailDialogs(dialog, progressDialog) }
        }
    }

    override fun onRequestSuccess(resultList: List<ServicePlusIssue>, dialog: Dialog?, progressDialog: DialogFragment?) {
        // The list is processed on the manager's executor, not on the calling thread. If the
        // service is not bound or the context is null, nothing in this block runs, including the
        // final dialog dismissal.
        manager.mExecutor.execute {
            // Only while the fulfillment service is bound and a context exists
            if (manager.isFulfillmentServiceBound && manager.mContext != null) {
                // Throws if the binder is null even though the bound flag is set.
                val library = manager.mFulfillmentBinder!!.getService().mLibrary
                if (library == null) {
                    LogUtils.w(IssueManager.LOG_TAG, "Library is null when receiving issues from backend")
                    // Returning here skips the dialog dismissal at the end, so the dialogs are
                    // dismissed first.
                    if (manager.mActivity != null) {
                        manager.mActivity!!.runOnUiThread { dismissSuccessDialogs(dialog, progressDialog) }
                    }
                    return@execute
                }
                val deletedIssueIds = library.deleted_issue_ids
                val entitlements = library.entitlements
                // The capacity is sized for the case where every issue ends up needing billing
                // details.
                val productIdentifiers: MutableList<ProductInfo> = ArrayList(resultList.size)
                run {
                    // update new issue list with each element in the list
                    val availableUnreleased = library.available_unreleased_issues
                    if (availableUnreleased != null) {
                        // The previous unpublished ids are kept when the library has none.
                        manager.unpublishedIssueIds = availableUnreleased
                    }
                    // Example: with entitlements {5} and deleted {7}, issue 5 is marked entitled
                    // and stored, and issue 7 is disabled instead of stored. Either issue still
                    // goes to billing if it has a product identifier.
                    for (issue in resultList) {
                        val productInfo = ProductInfo(manager.mContext)
                        productInfo.addInfo(issue)
                        // check that it is entitled
                        if (entitlements != null) {
                            if (entitlements.contains(productInfo.id)) {
                                productInfo.isEntitled = true
                            }
                        }
                        // The download state is fixed before the deleted check, so deleted issues
                        // are fixed too.
                        manager.fixDownloadState(productInfo)
                        if (deletedIssueIds != null && deletedIssueIds.contains(productInfo.id)) {
                            // the issue is in the deleted list
                            manager.disableIssues(productInfo)
                        } else {
                            manager.productList.put(productInfo)
                        }
                        // only issues with a product identifier get billing details
                        if (!TextUtils.isEmpty(productInfo.productIdentifier)) {
                            productIdentifiers.add(productInfo)
                        } else if (!productInfo.isEntitled) {
                            // do not display in the list view incomplete unentitled data
                            productInfo.displayInIssuesGridView = false
                        }
                    }
                }
                // fetch the billing details for the collected issues
                val storeManager = StoreManager.getInstance()!!
                // Billing data is matched back to stored products by their id as the
                // LongSparseArray key. Failed results and null results are ignored.
                storeManager.getBillingDetails(productIdentifiers, object : StoreManager.OnGetBillingDetailsResultListener {
                    override fun onGetBillingDetailsResult(result: Int, products: LongSparseArray<BillingProduct?>?) {
                        if (result == StoreManager.RESULT_SUCCESSFUL && products != null) {
                            // An empty result leaves every ProductInfo without billing info.
                            if (products.size() == 0) return

                            // iterate through all products in the product list
                            for (productInfo in manager.productList) {
                                run {
                                    // Products of type 1 are skipped; return@run only moves on to
                                    // the next product.
                                    if (productInfo.type == 1) return@run
                                    val id = productInfo.id
                                    // perform a look-up for the product in the products-list returned from store
                                    if (products.indexOfKey(id) >= 0) {
                                        val product = products.get(id)
                                        // copy the relevant data from storeManager (billing lib) to IssueManager (ProductInfo)
                                        productInfo.addInfo(product!!)
                                    }
                                }
                            }
                        }
                    }
                })
                // prepare the filtered list of issues
                manager.productList.updateFilter()
                // empty issues message
                if (manager.mActivity != null) {
                    manager.mActivity!!.runOnUiThread { updateEmptyListVisibility(manager) }
                }

                // A LinkedHashSet drops duplicate directories and keeps them in first-seen order.
                // A null directory is stored as one null entry.
                val issueDirectoryCollection: MutableCollection<String?> = LinkedHashSet()
                for (singleProductInfo in manager.productList.data) {
                    // collect the issue directories
                    issueDirectoryCollection.add(singleProductInfo.issueDirectory)
                }

                // The stored ids are cleared and rewritten only when at least one directory
                // exists. An empty product list leaves the old ids in place.
                if (!issueDirectoryCollection.isEmpty()) {
                    manager.mLoginPreferences?.removeIssueIds()
                    manager.mLoginPreferences?.saveIssueIds(issueDirectoryCollection)
                }

                // Deep links are handled only when both brand flags are enabled and the activity
                // is a WhiteLabelActivity.
                if (manager.getProductList() != null && manager.mContext!!.resources.getBoolean(R.bool.brand_enable_universal_link) && manager.mContext!!.resources.getBoolean(R.bool.fcm_json_enabled)  && manager.activity is WhiteLabelActivity) {
                    // handle a pending deep link
                    if (DeepLinkingSharedPref.getInstance(manager.mContext!!).isLoggedIn && !DeepLinkingSharedPref.getInstance(manager.mContext!!).loginPageShown) {
                        // When logged in and the login page has not been shown, a stored product
                        // id goes to checkForDynamicLink with its type. Otherwise the dynamic link
                        // is enabled with null.
                        val subType = DeepLinkingSharedPref.getInstance(manager.mContext!!).productType
                        if (DeepLinkingSharedPref.getInstance(manager.mContext!!).productId != null) {
                            val productId = DeepLinkingSharedPref.getInstance(manager.mContext!!).productId
                            if (productId != null) (manager.activity as WhiteLabelActivity).checkForDynamicLink(productId, subType)
                        } else {
                            (manager.activity as WhiteLabelActivity).enableDynamicLink(null)
                        }
                    } else {
                        (manager.activity as WhiteLabelActivity).enableDynamicLink(null)
                    }
                }
                // Request folders as well from FulfillmentService
                manager.mFulfillmentBinder!!.getService().requestFolders(manager.mRequestFolderListener)
                // The dialogs are dismissed only after every step above, including the folder
                // request.
                if (manager.mActivity != null) {
                    manager.mActivity!!.runOnUiThread { dismissSuccessDialogs(dialog, progressDialog) }
                }
            }
        }
    }
}
