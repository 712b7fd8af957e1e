/*
 * Robolectric tests of issue downloads through the platform DownloadManager. They cover the
 * inclusive issue offered by a dialog, the completion posted to the backend, completions kept in a
 * pending-preferences map while posting is not possible, space and failure errors, and the
 * DorteRen activity's progress screen. Each test builds data for issue 7 with the config's
 * inclusive issue id set to 7. It then registers free space, waits until the issue is listed and
 * finishes the download by writing a zip at the request's destination and sending the completion
 * broadcast.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import com.alvavex.svenbenny.applib.fragments.ContentFragment
import com.alvavex.svenbenny.applib.services.FavoritesService
import com.alvavex.svenbenny.mibkit.events.DecompressEvent
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity.InclusiveIssueAlertDialogFragment
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class DownloadTest : AppTest() {
    /**
     * The replace only takes effect if the sample config holds that exact text; otherwise the
     * config keeps its own id.
     */
    private val config = File("stubs/data/sample/config.json").readText().replace("\"inclusive_issue_id\": 0", "\"inclusive_issue_id\": 7")
    private val issue7 = data("config" to config, "issues" to "[${issue(7, "p7")}]")
    private val pending get() = app.getSharedPreferences(WhiteLabelActivity.PENDING_DOWNLOAD_COMPLETE_PREFS, 0)
    /**
     * The adapter stores each issue's download id under the issue id plus ProductInfo.DOWNLOAD_ID;
     * 0 comes back when none is stored.
     */
    private val downloadId get() = app.getSharedPreferences(BaseIssueGridViewAdapter.ADAPTER_SETTINGS, 0).getLong("7" + ProductInfo.DOWNLOAD_ID, 0)
    /**
     * The shadow request behind that id; the tests set its status, sizes and destination directly.
     */
    private val request get() = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(downloadId))
    /**
     * Until this runs, starting a download fails with the insufficient-space toast, as
     * downloadErrors checks.
     */
    private fun space() = ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), 100, 100, 100)
    private fun listed() = h.idleUntil { IssueManager.getInstance().productList.getProductItem(7, 0) != null }

    /** The download "arrives": the MIB (a zip of an issue folder) is written, the broadcast sent. */
    private fun complete(status: Int = DownloadManager.STATUS_SUCCESSFUL) {
        // Writes a zip holding only issue.xml where the request says the file goes, creating the
        // parent folder first.
        ZipOutputStream(File(request.destination.path!!).apply { parentFile!!.mkdirs() }.outputStream()).use {
            it.putNextEntry(ZipEntry("issue.xml"))
            it.write("<issue/>".toByteArray())
        }
        // The status is set before the broadcast so that the app finds it when it handles the
        // completion.
        request.status = status
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId))
    }

    /** The shadow numbers downloads from 0, which the app reads as none (a device counts from 1). */
    @Before fun takeDownloadIdZero() {
        // freshProcess runs first so no statics from an earlier test remain.
        freshProcess()
        // This throwaway enqueue takes id 0, so the app's first download gets id 1 and downloadId
        // reads as nonzero.
        app.getSystemService(DownloadManager::class.java).enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1/")))
    }

    @Test fun inclusiveIssueIsDownloadedPostedAndExtracted() {
        val a = start(issue7).activity
        space()
        listed()
        val dialogs = { a.supportFragmentManager.fragments.filterIsInstance<InclusiveIssueAlertDialogFragment>() }
        (dialogs().single().dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        a.initAnalytics()
        h.idleUntil(300) { false }
        // After the click and another initAnalytics run, no inclusive-issue dialog may remain.
        assertTrue(dialogs().isEmpty())
        val folder = File(a.filesDir, "issues/7").path
        // A DecompressEvent posted before the file has arrived must leave the issue in
        // STATE_DOWNLOADING.
        EventBus.getDefault().post(DecompressEvent(true, false, folder))
        h.idleUntil(100) { false }
        assertEquals(ProductInfo.STATE_DOWNLOADING, IssueManager.getInstance().productList.getProductItem(7, 0)!!.state)
        complete()
        val favorites = app.getSharedPreferences(FavoritesService.PREFERENCE_FILE, 0)
        // Waits up to 10 s until the folder is marked in FavoritesService's preferences and the
        // backend has received download_complete.
        h.idleUntil(10000) { favorites.getBoolean(folder, false) && h.backend.posted("download_complete").isNotEmpty() }
        assertTrue(favorites.getBoolean(folder, false))
        assertTrue(File(folder, "issue.xml").isFile)
        // The posted body names issue 7 and MIB 77.
        assertEquals(listOf("issue_id=7&mib_id=77"), h.backend.posted("download_complete"))
        // Once a completion has been posted, nothing stays pending.
        assertTrue(pending.all.isEmpty())
        // Extracted in this run, the issue opens at once.
        EventBus.getDefault().post(InternalLinkEvent().apply { mDestination = "issue/7/v1" })
        h.idleUntil(300) { false }
        // The now-reading ContentFragment must point at the extracted folder.
        assertEquals(folder, (a.supportFragmentManager.findFragmentByTag(a.getString(R.string.nowreading_title)) as ContentFragment).mibIssue!!.mibPath)
    }

    @Test fun completedWhileUnboundIsPostedOnConnect() {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network the completion cannot be posted, so it must wait in the pending
        // map as issue id to MIB id, e.g. "7" to 77.
        cm.setActiveNetworkInfo(null)
        h = AppHarness(issue7).launch()
        space()
        listed()
        IssueManager.getInstance().startDownload(7)
        complete()
        h.idleUntil { pending.all.isNotEmpty() }
        assertEquals(mapOf("7" to 77), pending.all)
        assertTrue(h.backend.posted("download_complete").isEmpty())
        // Restoring the network and creating a new activity posts the pending completion and
        // empties the map.
        cm.setActiveNetworkInfo(network)
        Robolectric.buildActivity(WhiteLabelActivity::class.java).setup()
        h.idleUntil { pending.all.isEmpty() }
        assertTrue(pending.all.isEmpty())
        assertEquals("issue_id=7&mib_id=77", h.backend.posted("download_complete").first())
    }

    @Test fun downloadErrors() {
        // With this response file removed, the last successful completion below ends up in the
        // pending map rather than acknowledged.
        File(issue7, "download_complete.json").delete()
        start(issue7)
        listed()
        IssueManager.getInstance().startDownload(7)
        h.idleUntil(300) { false }
        // No space is registered yet, so the start shows the insufficient-space toast and stores
        // no download id.
        assertEquals(app.getString(R.string.download_error_insufficient_space), toast)
        assertEquals(0L, downloadId)
        space()
        IssueManager.getInstance().startDownload(7)
        complete(DownloadManager.STATUS_FAILED)
        h.idleUntil { toast == "Download Failed!" }
        assertEquals("Download Failed!", toast)
        // Completing the same request successfully after the failure still records it as pending.
        complete()
        h.idleUntil { pending.all.isNotEmpty() }
        assertEquals(mapOf("7" to 77), pending.all)
    }

    @Test fun dorteRenProgress() {
        space()
        val a = AppHarness(issue7).also { h = it }.launch(DorteRenActivity::class.java).activity
        val looper = shadowOf(Looper.getMainLooper())
        // Each step advances the looper clock by 500 ms, so the activity's timed work runs until a
        // download id is stored.
        val step = { looper.idleFor(Duration.ofMillis(500)) }
        h.idleUntil { step(); downloadId != 0L }
        val bar = a.findViewById<ProgressBar>(R.id.dorteren_progress_bar)
        val text = a.findViewById<TextView>(R.id.dorteren_progress_text)
        request.totalSize = 200
        request.bytesSoFar = 50
        request.status = DownloadManager.STATUS_RUNNING
        step()
        // 50 of 200 bytes should give a bar with max 200 and progress 50, and text reading 25 %.
        assertEquals(listOf(200, 50), listOf(bar.max, bar.progress))
        assertEquals(a.getString(R.string.downloaded_progress) + " 25 %", text.text.toString())
        complete()
        step()
        // After completion the title switches to the decompress title and the bar is shown full.
        assertEquals(a.getString(R.string.decompressProgressBarTitle), a.findViewById<TextView>(R.id.dorteren_title).text.toString())
        assertEquals(bar.max, bar.progress)
        looper.idleFor(Duration.ofSeconds(3))
        // Three more seconds of looper time must bring the text to 90 %.
        assertEquals("90 %", text.text.toString())
        h.idleUntil { File(a.filesDir, "issues/7/issue.xml").isFile }
        assertTrue(File(a.filesDir, "issues/7/issue.xml").isFile)
    }
}
