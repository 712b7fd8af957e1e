/*
 * Applies a download progress snapshot to the activity's progress bar and label when posted, for
 * example to the UI thread, since it touches views.
 */
package dorteren.progress

import android.widget.ProgressBar
import android.widget.TextView
import com.defitimez.com.R
import com.alvavex.svenbenny.whitelabelapplication.DorteRenActivity

class DownloadProgressRunnable (private val activity: DorteRenActivity, private val max: Long, private val progress: Long, private val percent: Int): Runnable {
    override fun run() {
        val progressText = activity.findViewById<TextView>(R.id.dorteren_progress_text)
        val progressBar = activity.findViewById<ProgressBar>(R.id.dorteren_progress_bar)
        // Long values are narrowed with toInt, so values beyond the Int range wrap.
        progressBar.max = max.toInt()
        progressBar.progress = progress.toInt()
        // The label shows the given percent, not a ratio of progress to max.
        progressText.text = "${activity.getString(R.string.downloaded_progress)} $percent %"
    }
}
