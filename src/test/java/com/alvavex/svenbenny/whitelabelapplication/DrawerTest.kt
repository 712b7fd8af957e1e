/*
 * Robolectric tests of the main activity's navigation drawer and screen switching. They cover the
 * rows shown for the sample config with RSS and live windows, the single logout row, each screen
 * fragment being added once under its tag, the offline rebuild of the Library screen, switch and
 * revoke events on the bus, and the Library list with its sticky preview. Each test resets process
 * statics and launches an AppHarness on the sample data or an edited temp copy. Afterwards it
 * unregisters the activity from the bus and closes the harness. Rows are found by title and
 * clicked through the list, offset by its header views.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.alvavex.semblekit.GridAppContentSingleton
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent
import com.alvavex.svenbenny.whitelabelapplication.events.*
import com.alvavex.svenbenny.whitelabelapplication.fragments.*
import com.alvavex.svenbenny.whitelabelapplication.fragments.issues.ArchiveFragment
import com.alvavex.svenbenny.whitelabelapplication.libraryfolders.LibraryFolderSectionFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.*
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import de.greenrobot.event.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Statics that outlive one test in the JVM. */
internal fun drawerIdle() = shadowOf(Looper.getMainLooper()).idle()

internal fun drawerOffline() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Clearing the active network makes the app see no connection.
    shadowOf(cm).setActiveNetworkInfo(null)
}

/**
 * Text of the latest toast, or null when none has been shown.
 */
internal val drawerToast: String? get() = ShadowToast.getTextOfLatestToast()?.toString()

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var h: AppHarness
    private val a get() = h.activity
    private val fm get() = a.supportFragmentManager
    private val bus get() = EventBus.getDefault()

    @Before fun reset() = freshProcess()

    @After fun close() {
        // runCatching ensures that a failed unregister never skips closing the harness.
        runCatching { bus.unregister(a) }
        h.close()
    }

    private fun launch(dir: File = SAMPLE) {
        h = AppHarness(dir)
        h.launch()
    }

    /** The sample data with RSS on and a first live window that has no URL. */
    private fun rssData(): File {
        // overwrite is true, so copying into the fresh folder replaces any file with the same
        // name.
        val dir = tmp.newFolder()
        SAMPLE.copyRecursively(dir, true)
        val config = File(dir, "config.json")
        // Each replace depends on the sample config holding that exact text; the prepended live
        // window has an empty live_url.
        config.writeText(config.readText().replace("\"isRssFeedEnabled\": false", "\"isRssFeedEnabled\": true")
            .replace("\"rssFeedUrl\": null", "\"rssFeedUrl\": \"$RSS\"")
            .replace("\"liveWindowData\": [", "\"liveWindowData\": [{\"name\": \"Off\", \"live_url\": \"\", \"tag_name\": \"Live\"},"))
        return dir
    }

    // A signed-in Firebase user is what puts Logout into the first test's drawer.
    private fun signIn() = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null))
    // Each adapter item is a triple: second is the title and third the row's place in the config's
    // live window list.
    private fun rows() = a.mDrawerListAdapter!!.let { ad -> (0 until ad.count).map { ad.getItem(it)!! } }
    private fun titles() = rows().map { it.second }
    private fun count(tag: String) = fm.fragments.count { it.tag == tag }

    private fun click(title: String) {
        // List positions count header views first, so the row index is shifted by
        // headerViewsCount; an unknown title gives indexOf -1.
        a.mDrawerList.performItemClick(null, a.mDrawerList.headerViewsCount + titles().indexOf(title), 0)
        drawerIdle()
    }

    @Test fun drawerRowsForDefaultFlagsLiveWindowsAndRss() {
        signIn()
        launch(rssData())
        // The live row list in that order, with Logout just before About.
        assertEquals(listOf("Now Reading", "Library", "Favorites", "My Account", "Live", "Events", "Help", "RSS Feed", "Logout", "About"), titles())
        // Live rows carry their place in the config's list; the window without a URL has no row.
        assertEquals(listOf(1, 2), rows().subList(4, 6).map { it.third })
    }

    @Test fun oneLogoutRowBeforeTheLastRowUntilLoggedOut() {
        signIn()
        launch()
        // ShowLogOutEvent must not add a second Logout row; the one row stays just before About.
        bus.post(ShowLogOutEvent(1))
        assertEquals(listOf("Events", "Help", "Logout", "About"), titles().takeLast(4))
        click("Logout")
        // Clicking Logout signs the Firebase user out.
        assertNull(FirebaseAuth.getInstance().currentUser)
        bus.post(RemoveLogOutEvent(1))
        // After RemoveLogOutEvent the Logout row is gone and Live moves back into the last four.
        assertEquals(listOf("Live", "Events", "Help", "About"), titles().takeLast(4))
    }

    @Test fun eachScreenIsAddedOnceUnderItsTag() {
        launch(rssData())
        // Live screens are tagged with their title plus their place in the config, e.g. Events at
        // place 2 becomes Events2.
        val screens = mapOf("Favorites" to FavoritesFragment::class, "My Account" to MyAccountFragment::class,
            "Live1" to LiveFragment::class, "Events2" to LiveFragment::class, "Help" to HelpFragment::class, "RSS Feed" to RSSFeedFragment::class,
            "About" to AboutFragment::class, "Downloaded" to DownloadedFragment::class, "Customer Support" to CustomerSupportFragment::class,
            "Archive" to ArchiveFragment::class)
        var entries = 0
        // The second pass repeats every switch; it must add no back-stack entry and no second
        // fragment, so the count after the first pass is kept for comparison.
        repeat(2) {
            for (row in listOf("Favorites", "My Account", "Live", "Events", "Help", "RSS Feed", "About")) click(row)
            for (title in listOf("Downloaded", "Customer Support", "Archive")) a.switchVisibleFragment(title, 0)
            drawerIdle()
            if (it == 0) entries = fm.backStackEntryCount
            // Archive is switched to last, so after the first pass it is the screen shown.
            if (it == 0) assertTrue(a.isArchiveFragment())
        }
        assertEquals(entries, fm.backStackEntryCount)
        for ((tag, kind) in screens) {
            assertEquals(tag, 1, count(tag))
            assertTrue(tag, kind.isInstance(fm.findFragmentByTag(tag)))
        }
        // The Events window loads its configured URL on the harness's backend port.
        assertEquals("http://127.0.0.1:8777/events", shadowOf(fm.findFragmentByTag("Events2")!!.view as WebView).lastLoadedUrl)
        // RSSFeedFragment shows the URL it received under rss_feed_url.
        assertEquals(RSS, (fm.findFragmentByTag("RSS Feed")!!.view as TextView).text.toString())
    }

    @Test fun offlineSwitchRebuildsTheIssuesScreenWithAToast() {
        launch()
        val shown = fm.findFragmentByTag("Library")
        drawerOffline()
        // Offline and with folder sections turned on, switching to Library must replace its
        // fragment under the same tag with a LibraryFolderSectionFragment and show the
        // unable_to_fetch_appconfig toast.
        a.getSharedPreferences(WhiteLabelActivity.PREFERENCE_FILE, 0).edit().putBoolean(WhiteLabelActivity.PREFS_FOLDER_SECTION_ENABLED, true).commit()
        a.switchVisibleFragment("Library", 0)
        drawerIdle()
        assertEquals(1, count("Library"))
        assertNotSame(shown, fm.findFragmentByTag("Library"))
        assertTrue(fm.findFragmentByTag("Library") is LibraryFolderSectionFragment)
        assertEquals(a.getString(R.string.unable_to_fetch_appconfig), drawerToast)
    }

    @Test fun switchEventAndRevokeIssuesSwitchScreens() {
        launch()
        bus.post(SwitchFragmentEvent("About"))
        drawerIdle()
        assertEquals(1, count("About"))
        // A plain "revokeIssues" string on the bus removes the About screen and shows Library.
        bus.post("revokeIssues")
        drawerIdle()
        assertNull(fm.findFragmentByTag("About"))
        assertTrue(fm.findFragmentByTag("Library")!!.isVisible)
    }

    @Test fun issuesScreenListsGridProductsAndShowsTheStickyPreview() {
        launch()
        val manager = IssueManager.getInstance()!!
        h.idleUntil { manager.productList.filtered.isNotEmpty() }
        val view = fm.findFragmentByTag("Library")!!.requireView()
        // The manager keeps the screen's empty-text view as mTextView.
        assertSame(view.findViewById<TextView>(R.id.issues_empty), manager.mTextView)
        val list = view.findViewById<ListView>(R.id.issues_list).adapter
        val shown = manager.productList.data.filter { it.displayInIssuesGridView }.map { it.title }
        // At least one product must be kept out of the grid, or the filter check below would prove
        // nothing.
        assertTrue(shown.size in 1 until manager.productList.data.size)
        // The list shows exactly the titles of grid products, in product-list order.
        assertEquals(shown, (0 until list.count).map { list.getItem(it) })
        // A link to subscriptions/201 must open IssuePreviewFragment under the tag preview and
        // leave no sticky IssuePreviewEvent behind.
        bus.post(InternalLinkEvent().apply { mDestination = "subscriptions/201" })
        drawerIdle()
        assertTrue(fm.findFragmentByTag("preview") is IssuePreviewFragment)
        assertNull(bus.getStickyEvent(IssuePreviewEvent::class.java))
    }

    companion object {
        /**
         * AppHarness starts the backend on port 8777, so this URL is served by it.
         */
        const val RSS = "http://127.0.0.1:8777/rss"
        val SAMPLE = File("stubs/data/sample")
    }
}
