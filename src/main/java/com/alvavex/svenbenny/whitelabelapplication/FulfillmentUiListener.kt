package com.alvavex.svenbenny.whitelabelapplication

import android.widget.Toast
import com.alvavex.svenbenny.serviceplus.Listeners

/**
 * Takes the failure of the app config request: the progress dialog goes and the screen unlocks.
 */
class FulfillmentUiListener(private val activity: WhiteLabelActivity) : Listeners.UIListener {

    override fun onAppConfigRequestFailed() {
        // The dialog may be unset or already dismissed; the orientation is unlocked and the
        // message shown either way.
        activity.progressDialog?.dismiss()
        activity.unlockScreenOrientation()
        Toast.makeText(activity.applicationContext, R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG).show()
    }
}
