package dispatch

import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity
import com.alvavex.svenbenny.whitelabelapplication.loadDefaultGridContent

/**
 * Runnable that runs one of the activity's delayed start tasks, chosen by [kind].
 */
class StartPageRunnable(private val activity: WhiteLabelActivity, private val kind: Int) : Runnable {

    override fun run() {
        // Only kind 1 does anything; any other kind runs as a no-op.
        when (kind) {
            1 -> loadDefaultGridContent(activity)
        }
    }
}
