/*
 * Forwards a successful pending dynamic link result, which may be null, together with its bound
 * activity to the activity's static handler.
 */
package dynamiclink

import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

class DynamicLinkSuccessListener(private val activity: WhiteLabelActivity) : OnSuccessListener<PendingDynamicLinkData> {

    override fun onSuccess(data: PendingDynamicLinkData?) {
        WhiteLabelActivity.enableDynamicLinkOnSuccess(activity, data)
    }
}
