/*
 * Robolectric tests of which screen the app opens at start. The choice depends on the stored flags
 * isFirstTime, CheckConfigState and LaunchFrom, a saved issue path, the pdfToIssue value and the
 * startIn setting. launch() stops any previous harness, writes the flags and starts a fresh one,
 * and tests then look up screens by fragment tag. startOffline binds the service without
 * AppHarness, so the activity starts as it does with no network.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.content.ComponentName
import android.content.Context
import androidx.fragment.app.DialogFragment
import com.alvavex.semblekit.GridAppContentSingleton
import com.alvavex.svenbenny.applib.fragments.ContentFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import de.greenrobot.event.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartInTest {
    private var h: AppHarness? = null
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences(WhiteLabelActivity.PREFERENCE_FILE, Context.MODE_PRIVATE)

    @Before fun reset() = freshProcess()

    @After fun close() = stop()

    private fun stop() {
        // runCatching ignores the exception thrown when the activity is not registered; h is then
        // cleared so stop() can run again.
        h?.let { runCatching { EventBus.getDefault().unregister(it.activity) }; it.close() }
        h = null
    }

    /** Launches the app after a launch that left [isFirstTime] and [checkConfig] stored. */
    private fun launch(isFirstTime: Boolean = false, checkConfig: Boolean = true, launchFrom: Boolean = true): WhiteLabelActivity {
        // Closes the previous harness first, so one test can launch several times in a row.
        stop()
        prefs.edit().putBoolean("isFirstTime", isFirstTime).putBoolean("CheckConfigState", checkConfig).putBoolean("LaunchFrom", launchFrom).commit()
        h = AppHarness()
        return h!!.launch().activity
    }

    private fun WhiteLabelActivity.shown(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    /**
     * Saves a path under issues/7; the tests create no issue.xml in that folder.
     */
    private fun saveIssuePath() = app.getSharedPreferences(ContentFragment.PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
        .putString(ContentFragment.ISSUE_KEY, app.filesDir.path + "/issues/7").commit()

    @Test fun firstLaunchOpensTheBrandStartInLibrary() {
        val a = launch()
        assertTrue(a.shown("Library") is IssuesFragment)
        assertTrue(a.shown("Library")!!.isVisible)
        // A first launch leaves isFirstTime stored as true.
        assertTrue(prefs.getBoolean("isFirstTime", false))
    }

    @Test fun laterLaunchOpensLibraryOnlyWhenTheConfigStateAsks() {
        assertNull(launch(isFirstTime = true, checkConfig = false).shown("Library"))
        // A launch that did not come back from a pause sets CheckConfigState again.
        assertNotNull(launch(isFirstTime = true, checkConfig = false, launchFrom = false).shown("Library"))
        // A saved issue whose folder has no issue.xml opens Library, unless pdfToIssue is 1 (used once).
        saveIssuePath()
        assertNotNull(launch(isFirstTime = true).shown("Library"))
        GridAppContentSingleton.getInstance().setPdfToIssue(1)
        // pdfToIssue set to 1 keeps Library from opening once and is then reset to 0.
        assertNull(launch(isFirstTime = true).shown("Library"))
        assertEquals(0, GridAppContentSingleton.getInstance().getPdfToIssue())
    }

    @Test fun checkStartInOpensTheScreenStartInNames() {
        val a = launch(isFirstTime = true, checkConfig = false)
        // Lists the tags of non-dialog fragments; the check below expects one new screen for each
        // value except None.
        val screens = { a.supportFragmentManager.fragments.filter { it !is DialogFragment }.map { it.tag } }
        val before = screens()
        // None opens nothing; Help without a demo MIB in the assets opens Library.
        for (value in listOf("None", "Help", "MyAccount", "Live")) {
            WhiteLabelActivity.startIn = value
            a.checkStartIn()
            drawerIdle()
        }
        // Help adds Library, MyAccount adds My Account and Live adds Live0, appended after the
        // screens that were open before.
        assertEquals(before + listOf("Library", "My Account", "Live0"), screens())
    }

    /** Starts the app as it starts offline: the service is there, the network is not. */
    private fun startOffline(): WhiteLabelActivity {
        val service = Robolectric.setupService(FulfillmentService::class.java)
        // Binding the FulfillmentService component returns this service's binder, so the activity
        // binds to the instance set up here.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FulfillmentService::class.java), service.onBind(null))
        val a = Robolectric.buildActivity(WhiteLabelActivity::class.java).setup().get()
        EventBus.getDefault().unregister(a)
        return a
    }

    @Test fun offlineStartShowsLibraryAndTheToast() {
        drawerOffline()
        val a = startOffline()
        assertTrue(a.shown("Library") is IssuesFragment)
        assertEquals(a.getString(R.string.unable_to_fetch_appconfig), drawerToast)
        // A saved issue without issue.xml: only the toast.
        saveIssuePath()
        ShadowToast.reset()
        val b = startOffline()
        // With a saved issue path the offline start opens no Library, and the only result is the
        // toast.
        assertNull(b.shown("Library"))
        assertEquals(a.getString(R.string.unable_to_fetch_appconfig), drawerToast)
    }
}
