/*
 * Robolectric tests of how WhiteLabelActivity starts against a local backend whose JSON files each
 * test writes. They cover the progress dialog closing once the app config arrives, the toast when
 * the backend or config is unavailable, how the issue list is built from issues, library and
 * catalogue data, the empty-list hint, and pull to refresh. Each test builds a data folder with
 * data(), launches through AppHarness via AppTest.start and waits with idleUntil. It then reads
 * state off the activity, the service and the IssueManager singleton, while AppTest resets
 * process-wide state before each test and closes the harness after it.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Dialog
import android.net.ConnectivityManager
import com.alvavex.svenbenny.applib.AlvaVexActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

/** A backend data folder: the sample with [files] (name to JSON) written over it. */
fun data(vararg files: Pair<String, String>): File = Files.createTempDirectory("data").toFile().also { d ->
    File("stubs/data/sample").copyRecursively(d, true)
    // Written after the copy, so a named file replaces the sample file of the same name;
    // data("issues" to "[]") leaves every other sample file as copied and makes issues.json an
    // empty array.
    for ((name, json) in files) File(d, "$name.json").writeText(json)
}

/**
 * A null pid becomes a JSON null productIdentifier rather than a quoted string, and mibId is the
 * id with the digit 7 appended, so issue(3, null) has mibId 37.
 */
fun issue(id: Int, pid: String?) = """{"id":$id,"type":0,"title":"T$id","productIdentifier":${pid?.let { "\"$it\"" }},"url":"http://127.0.0.1:8777/f/$id","mibId":${id}7,"size":10}"""

/** Statics that outlive a test are reset; consent is answered so no dialog asks for it. */
abstract class AppTest {
    lateinit var h: AppHarness
    val app get() = RuntimeEnvironment.getApplication()
    val toast: String? get() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * The harness is stored in h by also() before launch() runs, so close() can reach it even if
     * launching throws.
     */
    fun start(dir: File = data()) = AppHarness(dir).also { h = it }.launch()

    @Before fun reset() {
        freshProcess()
        // commit() writes synchronously, so the value is stored before the activity launched by
        // the test reads it.
        app.getSharedPreferences(AlvaVexActivity.CONSENT_PREFERENCE_FILE, 0).edit().putBoolean(AlvaVexActivity.CONSENT_KEY, false).commit()
    }

    @After fun close() {
        if (::h.isInitialized) h.close()
    }
}

@RunWith(RobolectricTestRunner::class)
class FulfillmentTest : AppTest() {
    @Test fun setUpWithConfigAtOnceAndLater() {
        start()
        assertFalse(h.activity.progressDialog!!.isShowing)
        // A second launch binds while the service has no config; it is set up when the config comes.
        h.service.mAppConfig = null
        h.service.isAppConfigReceived = false
        val later = Robolectric.buildActivity(WhiteLabelActivity::class.java).setup().get()
        assertTrue(later.progressDialog!!.isShowing)
        h.service.requestAppConfig(null)
        h.idleUntil { !later.progressDialog!!.isShowing }
        assertFalse(later.progressDialog!!.isShowing)
    }

    @Test fun backendDown() {
        // The harness is built and its backend stopped before launch, so the very first config
        // request finds nothing listening.
        h = AppHarness(data())
        h.backend.stop()
        h.launch()
        assertFalse(h.activity.progressDialog!!.isShowing)
        assertEquals(4, h.activity.requestedOrientation)
        assertEquals(app.getString(R.string.unable_to_fetch_appconfig), toast)
    }

    @Test fun issueList() {
        // Issue 1 is entitled, issue 2 is listed as deleted and issue 3 has no product identifier;
        // only p1 has a catalogue entry, priced at 990000 micro units in EUR.
        start(data("issues" to "[${issue(1, "p1")},${issue(2, "p2")},${issue(3, null)}]",
            "library" to """{"entitlements":[1],"deleted_issue_ids":[2]}""",
            "catalogue" to """[{"productIdentifier":"p1","title":"Store","priceMicroUnits":990000,"currencyCode":"EUR"}]"""))
        val m = IssueManager.getInstance()
        // Waits for the folders and for the catalogue price to reach product item 1, so the
        // assertions below see issues and catalogue merged.
        h.idleUntil { m.folders != null && m.productList.getProductItem(1, 0)?.priceMicroUnits == 990000L }
        val one = m.productList.getProductItem(1, 0)!!
        assertTrue(one.isEntitled)
        assertEquals("Store" to "EUR", one.title to one.currencyCode)
        // Deleted issue 2 has no product item at all, while issue 3 without a product identifier
        // is kept but hidden from the grid, leaving issue 1 as the only filtered id.
        assertNull(m.productList.getProductItem(2, 0))
        assertFalse(m.productList.getProductItem(3, 0)!!.displayInIssuesGridView)
        assertEquals(listOf(1L), m.productList.filtered.map { it.id })
        assertFalse(m.emptyListMessageVisibility)
        assertEquals(2, m.folders!!.size)
        // Issues that arrive while the library is gone still close the dialog.
        val dialog = Dialog(h.activity).apply { show() }
        h.service.mLibrary = null
        // With mLibrary null, onRequestSuccess is called directly with an empty list and the open
        // dialog, and only the dialog's dismissal is checked.
        IssueManagerRequestListener(m).onRequestSuccess(emptyList(), dialog, null)
        h.idleUntil { !dialog.isShowing }
        assertFalse(dialog.isShowing)
    }

    @Test fun emptyListHint() {
        start(data("issues" to "[]"))
        // Switches to the issues screen so the IssueManager's text view is attached and can become
        // shown.
        h.activity.switchVisibleFragment(app.getString(R.string.issues_title), 0)
        h.idleUntil { IssueManager.getInstance().mTextView?.isShown == true }
        assertTrue(IssueManager.getInstance().emptyListMessageVisibility)
        assertTrue(IssueManager.getInstance().mTextView!!.isShown)
    }

    @Test fun pullToRefresh() {
        val dir = data()
        val a = start(dir).activity
        // The shadow lets the test remove the active network and later restore the NetworkInfo
        // object saved on the next line.
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        a.onRefresh()
        assertEquals(app.getString(R.string.no_internet_connection), toast)
        cm.setActiveNetworkInfo(network)
        // Renaming config.json makes the backend answer 404 for the config while the network is
        // up, so the refresh fails with the config toast instead of the no-connection toast.
        File(dir, "config.json").renameTo(File(dir, "c"))
        // Set to refreshing first so the wait below can see the activity clear it when the failed
        // refresh ends.
        a.pullToRefreshView.isRefreshing = true
        a.onRefresh()
        h.idleUntil { !a.pullToRefreshView.isRefreshing }
        assertEquals(app.getString(R.string.unable_to_fetch_appconfig), toast)
        assertFalse(a.isFinishing)
        File(dir, "c").renameTo(File(dir, "config.json"))
        // With the config back, a refresh finishes this activity and starts a new
        // WhiteLabelActivity, which is checked through the component of the next started intent.
        a.onRefresh()
        h.idleUntil { a.isFinishing }
        assertEquals(WhiteLabelActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
