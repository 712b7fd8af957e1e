/*
 * Robolectric tests of what the main activity sets up at launch, driven by the stored consent
 * answer and the sample config. They cover analytics handlers, Bugsnag, the Google Analytics and
 * Firebase fallbacks, purchase events, the share menu item, notification-click rows, the
 * notification permission request and the rate dialog. Before each test, reset clears process
 * statics, the analytics manager and recorded hits. Each test then calls launch, which writes the
 * consent answer, copies the sample data into a temp folder with the test's config overrides and
 * starts an AppHarness on it. After each test, close stops the harness.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.analytics.*
import com.alvavex.svenbenny.applib.apprater.AppRater
import com.alvavex.svenbenny.billingmanager.BillingProduct
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB
import com.alvavex.svenbenny.whitelabelapplication.analytics.FirebaseAnalyticsHandler
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent
import com.alvavex.stubs.StubStore
import com.bugsnag.android.Bugsnag
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.firebase.analytics.FirebaseAnalytics
import de.greenrobot.event.EventBus
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    /**
     * Each launch copies the sample data here, so config edits never touch the shared sample
     * folder.
     */
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var h: AppHarness
    private val app get() = RuntimeEnvironment.getApplication()
    private val handlers get() = AnalyticsManager.getInstance()!!.handlers
    private val firebaseEvents get() = FirebaseAnalytics.getInstance(app).events

    /**
     * Recorded Firebase events, Google Analytics trackers and Bugsnag's flag are cleared, so each
     * test sees only what its own launch produced.
     */
    @Before fun reset() {
        freshProcess()
        AnalyticsManager.getInstance()!!.initialize(ArrayList())
        Bugsnag.started = false
        firebaseEvents.clear()
        GoogleAnalytics.getInstance(app).trackers.clear()
    }

    @After fun close() = h.close()

    /** Launches with the stored consent answer and the sample config changed by [config]. */
    private fun launch(consent: Boolean, config: Map<String, String> = emptyMap(), intent: Intent? = null) {
        // commit writes synchronously, so the answer is stored before the harness starts the
        // activity.
        app.getSharedPreferences(AlvaVexActivity.CONSENT_PREFERENCE_FILE, 0).edit().putBoolean(AlvaVexActivity.CONSENT_KEY, consent).commit()
        val dir = tmp.newFolder()
        File("stubs/data/sample").copyRecursively(dir)
        val json = JSONObject(File(dir, "config.json").readText())
        // Each override replaces or adds a top-level key, e.g. flurryKey set to FK.
        config.forEach { (k, v) -> json.put(k, v) }
        File(dir, "config.json").writeText(json.toString())
        h = AppHarness(dir).launch(intent = intent)
    }

    @Test fun consentGivenPicksKeyedHandlersAndPassesThemEvents() {
        // A stored referrer should reach Google Analytics as a utm_source hit and then be removed
        // from the preferences.
        app.getSharedPreferences(CampaignMeasurementPreferences.PREFERENCE_FILE, 0).edit().putString("referrer", "utm_source=news").commit()
        launch(true, mapOf("flurryKey" to "FK", "googleAnalyticsKey" to "UA-1"))
        // With both keys set, exactly a Flurry handler and then a Google Analytics handler are
        // expected, in that order, and no Firebase handler.
        assertEquals(listOf(FlurryHandler::class.java, GoogleAnalyticsHandler::class.java), handlers.map { it.javaClass })
        assertTrue(Bugsnag.started)
        // handlers[0] is the Flurry handler; its screen tags are the screens reported during
        // launch.
        val screens = handlers[0].events.mapNotNull { it.mScreenTag }
        assertTrue(screens.isNotEmpty())
        val hits = GoogleAnalytics.getInstance(app).trackers.filter { it.trackingId == "UA-1" }.flatMap { it.hits }
        // The UA-1 tracker should get one screen hit per Flurry screen, in the same order,
        // followed by the referrer hit. For example, screens A and B give [screen=A, screen=B,
        // utm_source=news].
        assertEquals(screens.map { mapOf("screen" to it) } + mapOf("utm_source" to "news"), hits)
        assertNull(CampaignMeasurementPreferences.getInstance(app).referrer)
    }

    @Test fun consentRefusedStartsNoHandlersAndNoBugsnag() {
        launch(false, mapOf("flurryKey" to "FK"))
        // A Flurry key alone must not start handlers or Bugsnag when consent is refused.
        assertTrue(handlers.isEmpty() && !Bugsnag.started)
    }

    @Test fun firebaseIsTheFallbackWithoutKeys() {
        launch(true)
        // With consent but no keys, Firebase is the only handler and must log at least one
        // screen_view.
        assertEquals(listOf(FirebaseAnalyticsHandler::class.java), handlers.map { it.javaClass })
        assertTrue(firebaseEvents.any { it.first == "screen_view" })
    }

    @Test fun paidPurchaseResultPostsItemPurchasedWithPriceInMajorUnits() {
        launch(true)
        val result = { id: String -> Intent().putExtra(StoreManager.EXTRA_PRODUCT_IDENTIFIER, id) }
        // A result for an unpaid product must not log a purchase.
        h.activity.onActivityResult(1, Activity.RESULT_OK, result("issue_105")) // unpaid
        // A successful purchase event on the bus must not log one either; the expected list below
        // has no entry for it.
        EventBus.getDefault().post(ProductPurchasedEvent(StoreManager.RESULT_SUCCESSFUL, BillingProduct("p-9", "Spring", 2990000, null)))
        // Only after the store marks issue_101 paid does its result count.
        StubStore.markPaid("issue_101")
        h.activity.onActivityResult(1, Activity.RESULT_OK, result("issue_101"))
        h.idleUntil { firebaseEvents.any { it.first == "Item purchased" } }
        val bought = firebaseEvents.filter { it.first == "Item purchased" }.map { e -> listOf("issue", "price", "currency").map { e.second.getString(it) } }
        // The price is a major-unit string such as 4.99, with the currency sent as a separate
        // parameter.
        assertEquals(listOf(listOf("issue_101", "4.99", "EUR")), bought)
    }

    @Test fun shareItemFollowsTheConfigAcrossMenuRebuilds() {
        launch(false)
        // Sharing is on in the sample config, so the item is visible at launch and stays visible
        // after the menu is rebuilt.
        assertTrue(h.activity.mShareMenuItem!!.isVisible)
        h.activity.invalidateOptionsMenu()
        // With a condition that is always false, idleUntil simply runs the looper for the given
        // 100 ms.
        h.idleUntil(100) { false }
        assertTrue(h.activity.mShareMenuItem!!.isVisible)
        // Turning sharing off in the service's config and rerunning initAnalytics must hide the
        // item.
        h.service.mAppConfig!!.isSharingEnabled = false
        h.activity.initAnalytics()
        h.idleUntil(100) { false }
        assertFalse(h.activity.mShareMenuItem!!.isVisible)
    }

    @Test fun notificationClickStoresRow() {
        // A launch intent flagged as a notification click should store exactly one row, holding
        // the Notification clicked event id.
        launch(false, intent = Intent(app, WhiteLabelActivity::class.java).putExtra("ISNOTIFICATIONCLICK", true))
        val ids = app.openOrCreateDatabase(PushEventInDB.DB_NAME, 0, null).use { db ->
            db.rawQuery("SELECT analytics_event_id FROM app_events", null).use { c -> List(c.count) { c.moveToNext(); c.getInt(0) } }
        }
        assertEquals(listOf(AlvaVexAnalyticsEvents().getEventId("Notification clicked")), ids)
    }

    @Test fun notificationPermissionAskedOnce() {
        launch(false)
        val asked = shadowOf(h.activity).lastRequestedPermission
        // Launching should request only POST_NOTIFICATIONS, with request code 1010.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS, 1010), asked.requestedPermissions.toList() + asked.requestCode)
        // A second activity in the same process must not ask again.
        val again = Robolectric.buildActivity(WhiteLabelActivity::class.java).create()
        assertNull(shadowOf(again.get()).lastRequestedPermission)
        again.close()
    }

    @Test fun rateDialogOnTheFifthStartOnly() {
        val rater = app.getSharedPreferences(AppRater.PREFERENCE_FILE, 0)
        // With four launches stored, this launch is the fifth and must show the rate dialog.
        rater.edit().putInt(AppRater.KEY_LAUNCHES, 4).commit()
        launch(false)
        assertEquals(h.activity.getString(R.string.apprater_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // Running onAppConfigAvailable again must not count another launch, so the count stays at
        // 5.
        h.activity.onAppConfigAvailable()
        assertEquals(5, rater.getInt(AppRater.KEY_LAUNCHES, 0))
    }
}
