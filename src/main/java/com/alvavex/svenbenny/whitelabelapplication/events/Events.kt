package com.alvavex.svenbenny.whitelabelapplication.events

import com.alvavex.svenbenny.billingmanager.BillingProduct
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo

// The EventBus events of the app, each with the fields its poster sets and its handler reads.

/** Asks for the RSS feed at [url] to be opened. */
class OpenRssFeed(val url: String?)

/** Asks the issues screen to preview [mProduct]; posted sticky, so a screen created later gets it. */
class IssuePreviewEvent {
    /**
     * When null, IssuesFragment removes the sticky event and shows nothing.
     */
    var mProduct: ProductInfo? = null
    /**
     * True previews with IssuePreviewAdapter.FILTER_ONLY_FOCUSED, false with 0.
     */
    var mOnlyThisProduct = false
}

/** The result of a purchase, with the store's product. */
class ProductPurchasedEvent(val mResult: Int, val mProduct: BillingProduct?)

/** Asks for the subscriptions popup. */
class SubscriptionPopupEvent

/** Tells the screens that the featured content must be reloaded. */
class UpdateFeaturedContentEvent(val update: Boolean)

/** Opens the html content in [contentPath] on the screen named [fragment]. */
class OpenHtmlContentEvent(val contentPath: String?, val isUpdated: Boolean, val fragment: String)

/** Opens the pdf [pdfPath] at [pagePosition] on the screen named [fragment]. */
class OpenPdfContent(val pdfPath: String?, val pdfName: String?, val pagePosition: Int, val isUpdated: Boolean, val fragment: String)

/** Opens the grid content in [gridPath] on the screen named [fragment]. */
class OpenGridContent(val gridPath: String?, val isUpdated: Boolean, val fragment: String)

/** Whether the customer support feedback was sent. */
class ShowFeedbackDialog(val success: Boolean)

/** 1 shows the logout row. */
class ShowLogOutEvent(val show: Int)

/** 1 removes the logout row. */
class RemoveLogOutEvent(val remove: Int)

/** Asks for the MIB file to be extracted into the destination directory. */
class DecompressIssueEvent(val mMIBFilePath: String?, val mDestinationDirectory: String?)
