package com.alvavex.svenbenny.whitelabelapplication

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.alvavex.stubs.StubBackend
import com.alvavex.semblekit.GridAppContentSingleton
import com.alvavex.stubs.StubStore
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.apprater.AppRater
import com.alvavex.svenbenny.applib.services.FavoritesService
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import de.greenrobot.event.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** Starts the app as it starts on a device: backend on loopback, service bound, launcher activity. */
class AppHarness(dataDir: File = File("stubs/data/sample")) {
    val backend = StubBackend()
    lateinit var service: FulfillmentService
    lateinit var controller: ActivityController<out WhiteLabelActivity>
    val activity: WhiteLabelActivity get() = controller.get()

    init {
        // Serves dataDir on loopback port 8777, the host and port the tests' expected URLs use.
        backend.start(8777, dataDir)
        // Store products come from the same data folder as the backend.
        StubStore.catalogue = File(dataDir, "catalogue.json")
    }

    /** The service gets its config (or fails) before [cls] is launched with [intent] and binds it. */
    fun launch(cls: Class<out WhiteLabelActivity> = WhiteLabelActivity::class.java, intent: Intent? = null): AppHarness {
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.setupService(FulfillmentService::class.java)
        // Binding resolves to this instance, so the activity and the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FulfillmentService::class.java), service.onBind(null))
        val favorites = Robolectric.setupService(FavoritesService::class.java).onBind(Intent())
        val favoritesIntent = Intent(app, FavoritesService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(favoritesIntent, favoritesIntent.component, favorites)
        idleUntil { service.isAppConfigReceived }
        controller = Robolectric.buildActivity(cls, intent).setup()
        idleUntil { service.isAppConfigReceived }
        // One more second of looper time, for tasks the activity posts with a delay.
        idleUntil(1000) { false }
        return this
    }

    /** Runs the main looper until [done] holds or [ms] have passed. */
    fun idleUntil(ms: Long = 3000, done: () -> Boolean) {
        // Uses wall-clock time, since idle() runs only the tasks already due; the sleep gives
        // backend threads time to answer.
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            // Checked after each idle, so done is tried at least once, even when ms is 0.
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** Ends the activity (so it leaves the EventBus) and stops the backend. */
    fun close() {
        // Guarded because launch may have failed before the controller was set.
        if (::controller.isInitialized) controller.close()
        backend.stop()
    }
}

/** What a new app process starts with: the statics and singletons earlier tests changed, reset. */
internal fun freshProcess() {
    // A new bus: none of the activities and screens an earlier test left alive, and no main-thread
    // delivery left waiting on a looper that was cleared.
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    // Static flags set from config; left set, they would change the next test's drawer.
    WhiteLabelActivity.isMyAccountEnabled = false
    WhiteLabelActivity.isRSSFeedEnabled = false
    WhiteLabelActivity.startIn = null
    WhiteLabelActivity.showSocialLoginDialog = false
    AlvaVexActivity.PULLTOREFRESH_CALLED = false
    // Dropping these singletons makes the next getInstance build new ones from the fresh config.
    AppRater.mInstance = null
    IssueManager.instance = null
    FirebaseAuth.getInstance().signOut()
    LoginManager.getInstance().logOut()
    GridAppContentSingleton.getInstance().setPdfToIssue(0)
}
