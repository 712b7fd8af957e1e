/*
 * Switches the progress UI to the extraction stage: it sets the title, fills the bar and starts
 * the activity's extraction animation.
 */
package dorteren.progress

import android.widget.ProgressBar
import android.widget.TextView
import com.defitimez.com.R
import com.alvavex.svenbenny.whitelabelapplication.DorteRenActivity

class ExtractionProgressRunnable (
    private val titleText: TextView,
    private val activity: DorteRenActivity,
    private val progressBar: ProgressBar,
    private val progressText: TextView
) : Runnable {
    override fun run() {
        titleText.text = activity.getString(R.string.decompressProgressBarTitle)
        // Setting progress to max shows the download step as complete.
        progressBar.progress = progressBar.max
        activity.showExtractionAnimation(progressText, 90)
    }
}
