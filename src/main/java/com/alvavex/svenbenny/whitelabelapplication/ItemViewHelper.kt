package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenGridContent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenHtmlContentEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenPdfContent
import de.greenrobot.event.EventBus

/**
 * Opens a product's content by its kind. Each open posts the event that makes the activity show
 * the matching screen for the product's issue folder; the activity set last names the screens.
 */
object ItemViewHelper {

    private var activity: Activity? = null

    fun setActivity(a: Activity) {
        activity = a
    }

    fun openHTMLContent(p: ProductInfo) {
        // setActivity() must run first, or this throws: the screen name is one of the activity's
        // strings.
        EventBus.getDefault().post(OpenHtmlContentEvent(p.issueDirectory, true, activity!!.getString(R.string.non_mib_content_title)))
    }

    fun openPDFContent(p: ProductInfo) {
        EventBus.getDefault().post(OpenPdfContent(p.issueDirectory, p.title, 0, true, activity!!.getString(R.string.pdf_content)))
    }

    fun openGridContent(p: ProductInfo) {
        EventBus.getDefault().post(OpenGridContent(p.issueDirectory, true, activity!!.getString(R.string.grid_content)))
    }

    fun openIssue(p: ProductInfo) {
        // Unlike the others this needs no activity; only the MIB path is set.
        val event = LoadNewMIBEvent()
        event.mMIBPath = p.issueDirectory
        EventBus.getDefault().post(event)
    }
}
