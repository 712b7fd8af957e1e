package dynamiclink

import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity
import com.google.android.gms.tasks.OnFailureListener

/**
 * Failure listener of the dynamic link request.
 */
object DynamicLinkFailureListener : OnFailureListener {

    /**
     * A failed link request is passed to the activity's logger and nothing else.
     */
    override fun onFailure(e: Exception) {
        WhiteLabelActivity.logDynamicLinkFailure(e)
    }
}
