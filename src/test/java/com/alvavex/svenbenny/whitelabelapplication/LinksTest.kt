package com.alvavex.svenbenny.whitelabelapplication

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.alvavex.semblekit.GridAppContentSingleton
import com.alvavex.semblekit.events.LinkEvent
import com.alvavex.svenbenny.applib.fragments.ContentFragment
import com.alvavex.svenbenny.applib.fragments.GridContentFragment
import com.alvavex.svenbenny.applib.fragments.ShowPdfContentFragment
import com.alvavex.svenbenny.applib.fragments.ZipReaderFragment
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenGridContent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenHtmlContentEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenPdfContent
import com.alvavex.svenbenny.whitelabelapplication.events.ShowFeedbackDialog
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuePreviewFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.SubscriptionsFragment
import com.google.firebase.analytics.FirebaseAnalytics
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import com.alvavex.semblekit.InternalLinkEvent as TagLinkEvent

/** Internal and dynamic links, content events and grid page links, from a launched WhiteLabelActivity. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    /**
     * Null until launch(), so close() skips all teardown in a test that never launched.
     */
    private var h: AppHarness? = null
    private val app get() = RuntimeEnvironment.getApplication()
    private val a get() = h!!.activity
    /**
     * The folder whose presence marks issue 101 as downloaded; the reader also stores this path as
     * the current issue.
     */
    private val ready get() = File(app.filesDir, "issues/101")

    @Before
    fun reset() {
        freshProcess()
        ready.mkdirs() // issue 101 is downloaded, 102 is not
        // The grid singleton outlives a test, so its content and fragment are cleared; otherwise a
        // grid opened in one test would still be held in the next.
        GridAppContentSingleton.getInstance().apply { appContent = null; gridFragment = null }
    }

    @After
    fun close() {
        // Runs the activity through pause, stop and destroy before the harness itself is closed.
        h?.let { it.controller.pause().stop().destroy(); it.close() }
    }

    private fun launch(uri: String? = null) {
        // A null uri passes a null intent, giving a plain launch; otherwise the link arrives as an
        // ACTION_VIEW intent.
        h = AppHarness().launch(intent = uri?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) })
        // First waits until the issue list is filtered, then idles up to 500 ms on a condition
        // that is never true, so work posted during launch gets time to run.
        h!!.idleUntil { IssueManager.getInstance().productList.filtered.isNotEmpty() }
        h!!.idleUntil(500) { false }
    }

    private fun open(uri: String) {
        // Delivers the link as a new intent to the already running activity, then idles 300 ms
        // with a condition that never holds.
        h!!.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        h!!.idleUntil(300) { false }
    }

    /**
     * The last visible fragment that is not a dialog counts as the screen on top; last() throws if
     * there is none.
     */
    private fun top(): Fragment = a.supportFragmentManager.fragments.last { it.isVisible && it !is DialogFragment }
    /**
     * The cast throws if no fragment has the tag, because a null result cannot be cast to the
     * non-null DialogFragment.
     */
    private fun dialog(tag: String) = (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog
    private fun previewTitle() = shadowOf(dialog("preview") as AlertDialog).title.toString()

    @Test
    fun issueLinksPreviewOrOpenTheIssue() {
        // Clears logged analytics events so the check at the end of the test sees only events from
        // this test.
        FirebaseAnalytics.getInstance(app).events.clear()
        launch("internal://issue/102")
        // The launch link has been consumed: the activity's intent action is now ACTION_MAIN.
        assertEquals(Intent.ACTION_MAIN, a.intent.action)
        assertTrue(a.supportFragmentManager.findFragmentByTag("preview") is IssuePreviewFragment)
        // Both the /open link to downloaded issue 101 and a link to issue 102, which is not
        // downloaded, show the preview dialog with the issue's title.
        open("internal://issue/101/open")
        assertEquals("Spring Issue", previewTitle())
        open("internal://issue/102/v1") // not downloaded: preview
        assertEquals("Summer Issue", previewTitle())
        // A link with further parts opens the reader, whose text view shows the id and parts
        // joined by " / ".
        open("internal://issue/101/v7/b3")
        assertEquals("101 / v7 / b3", (top() as ContentFragment).requireView().let { it as TextView }.text)
        // The reader stores the issue folder path, and now_reading later uses it to return to the
        // issue.
        assertEquals(ready.path, app.getSharedPreferences(ContentFragment.PREFERENCE_FILE, Context.MODE_PRIVATE)
            .getString(ContentFragment.ISSUE_KEY, null))
        open("internal://help/open")
        open("internal://now_reading/open") // back to the stored issue
        assertTrue(top() is ContentFragment)
        // Issue 999 is in no list, so the link only shows a toast.
        open("internal://issue/999/v1")
        assertEquals("Unable to find issue", ShadowToast.getTextOfLatestToast())
        // An internal link is no dynamic link.
        assertTrue(FirebaseAnalytics.getInstance(app).events.none { it.first == "campaign_details" })
        assertNull(DeepLinkingSharedPref.getInstance(app).productId)
    }

    @Test
    fun nowReadingIsTheBaseThatOtherScreensCover() {
        launch()
        val frame = a.findViewById<View>(R.id.content_frame)
        open("internal://issue/101/v1")
        val reader = top()
        // Run twice: each visit to the library leaves a single fragment with its tag, and each
        // return through now_reading brings back the same reader instance.
        repeat(2) {
            open("internal://library/open")
            assertEquals(a.getString(R.string.issues_title), top().tag)
            assertEquals(1, a.supportFragmentManager.fragments.count { f -> f.tag == top().tag })
            open("internal://now_reading/open")
            assertSame(reader, top())
        }
        open("internal://my_account/open")
        // Each screen fills content_frame with an opaque background: the screen beneath is hidden.
        for (screen in listOf(reader, top())) {
            assertEquals(frame.height, screen.requireView().height)
            assertEquals(PixelFormat.OPAQUE, screen.requireView().background.opacity)
        }
    }

    @Test
    fun screenLinksSwitchScreens() {
        launch()
        open("internal://now_reading/open")
        assertEquals(a.getString(R.string.no_issue_downloaded), ShadowToast.getTextOfLatestToast())
        open("internal://subscriptions/open")
        assertTrue(a.supportFragmentManager.findFragmentByTag("SubscriptionsPopup") is SubscriptionsFragment)
        open("internal://subscriptions/201")
        assertEquals("Yearly Subscription", previewTitle())
        for ((link, tag) in listOf("help" to a.getString(R.string.help_title), "my_account" to a.getString(R.string.myaccount_title), "live" to "Live0")) {
            open("internal://$link/open")
            assertEquals(tag, top().tag)
        }
    }

    @Test
    fun badIdsPreviewIdMinusOneOrNothing() {
        launch()
        open("internal://issue/abc")
        assertEquals("-1", previewTitle())
        // Dismisses every dialog and idles 100 ms, so the following check cannot find the preview
        // left by the first link.
        a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismissAllowingStateLoss() }
        h!!.idleUntil(100) { false }
        open("internal://issue/abc/v1")
        assertNull(a.supportFragmentManager.findFragmentByTag("preview"))
        EventBus.getDefault().post(InternalLinkEvent().apply { mDestination = "subscriptions/abc" })
        h!!.idleUntil(300) { false }
        assertEquals("-1", previewTitle())
    }

    @Test
    fun dynamicLinkToDownloadedIssueOpensIt() {
        // The dynamic link at launch points at downloaded issue 101, so the reader opens at its
        // folder, the intent data is cleared and no product id is stored.
        launch("https://defitimez.page.link/?issue_id=101&issue_type=0&utm_source=mail")
        h!!.idleUntil { a.supportFragmentManager.findFragmentByTag(a.getString(R.string.nowreading_title)) != null }
        assertEquals(ready.path, (top() as ContentFragment).mibIssue!!.mibPath)
        assertNull(DeepLinkingSharedPref.getInstance(app).productId)
        assertNull(a.intent.data)
        val logged = FirebaseAnalytics.getInstance(app).events.takeLast(2)
        // campaign_details is logged just before app_open, and it carries the link's utm_source as
        // its source parameter.
        assertEquals(listOf("campaign_details", "app_open"), logged.map { it.first })
        assertEquals("mail", logged[0].second.getString("source"))
    }

    @Test
    fun dynamicLinkToIssueNotDownloadedPreviewsIt() {
        launch()
        // Issue 102 is not downloaded, so the dynamic link shows its preview instead of opening
        // it.
        open("https://defitimez.page.link/?issue_id=102&issue_type=0")
        assertEquals("Summer Issue", previewTitle())
    }

    private fun post(event: Any) {
        EventBus.getDefault().post(event)
        // Idles 1100 ms of main-looper time so delayed work started by the event runs before the
        // test checks the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    /**
     * Valid only while the top fragment's root view is a WebView; otherwise the cast throws.
     */
    private fun shownUrl() = shadowOf(top().requireView() as WebView).lastLoadedUrl

    /**
     * Writes a grid.json with three pages under filesDir/name: p1 and p2 carry tags and p3 has
     * none. startPage chooses the first page shown when the grid opens.
     */
    private fun openGrid(name: String = "grid", startPage: String = "p1") {
        val grid = File(app.filesDir, name).apply { mkdirs() }
        File(grid, "grid.json").writeText("""{"appInfo": {"startPage": "$startPage"}, "pages": [{"id": "p1", "tag": "home", "file": "p1.html"},
            {"id": "p2", "tag": "news", "file": "p2.html"}, {"id": "p3", "file": "p3.html"}]}""")
        post(OpenGridContent(grid.path, true, a.getString(R.string.grid_content)))
    }

    @Test
    fun contentEventsShowTheirScreens() {
        launch()
        post(OpenHtmlContentEvent(File(app.filesDir, "html").path, true, a.getString(R.string.non_mib_content_title)))
        assertTrue(top() is ZipReaderFragment)
        // The HTML content is loaded from index.html inside the given folder.
        assertTrue(shownUrl().endsWith("/html/index.html"))
        post(OpenPdfContent(File(app.filesDir, "guide.pdf").path, "Guide", 2, true, a.getString(R.string.pdf_content)))
        // Page argument 2 shows as page 3 in the fragment's text.
        assertEquals("Guide, page 3", ((top() as ShowPdfContentFragment).requireView() as TextView).text)
        openGrid()
        assertTrue(top() is GridContentFragment)
        assertTrue(shownUrl().endsWith("/grid/p1.html"))
        post(ShowFeedbackDialog(true))
        assertEquals(a.getString(R.string.customer_support_success_text),
            shadowOf(dialog("AlvaVexAlertDialogFragment") as AlertDialog).message.toString())
    }

    @Test
    fun linkEventsOpenGridPagesThatExist() {
        launch()
        openGrid()
        // The link to p2 from p1 loads p2.html, while a link to p9, which grid.json lacks, leaves
        // the shown page unchanged.
        post(LinkEvent(2, "p2", "p1"))
        assertTrue(shownUrl().endsWith("/p2.html"))
        post(LinkEvent(2, "p9", "p2")) // no such page
        assertTrue(shownUrl().endsWith("/p2.html"))
        post(LinkEvent(-1, "p3", "p2", 0, "article"))
        assertTrue(shownUrl().endsWith("/p3.html"))
        // A tag link loads the page carrying that tag (home gives p1.html), and an unknown tag
        // leaves the page unchanged.
        post(TagLinkEvent("home"))
        assertTrue(shownUrl().endsWith("/p1.html"))
        post(TagLinkEvent("none"))
        assertTrue(shownUrl().endsWith("/p1.html"))
    }

    @Test
    fun aLinkedGridPageLeavesWithItsGrid() {
        launch()
        open("internal://issue/101/v1")
        val reader = top()
        openGrid()
        post(LinkEvent(2, "p2", "p1"))
        assertTrue(shownUrl().endsWith("/grid/p2.html"))
        // After a grid page was linked, now_reading alone, or library then now_reading, still
        // returns to the reader opened before the grid.
        for (links in listOf(listOf("now_reading"), listOf("library", "now_reading"))) {
            links.forEach { open("internal://$it/open") }
            assertSame(reader, top())
        }
    }

    @Test
    fun secondGridShowsItsOwnStartPage() {
        launch()
        openGrid()
        // A second grid written with startPage p2 shows its own p2, and its page links resolve
        // within the grid2 folder.
        openGrid("grid2", "p2")
        assertTrue(shownUrl().endsWith("/grid2/p2.html"))
        post(LinkEvent(2, "p3", "p2"))
        assertTrue(shownUrl().endsWith("/grid2/p3.html"))
    }
}
