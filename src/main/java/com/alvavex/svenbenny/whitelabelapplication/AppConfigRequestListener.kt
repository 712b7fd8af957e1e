package com.alvavex.svenbenny.whitelabelapplication

import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig

/**
 * Sets the activity up when the app config arrives after the service was bound.
 */
class AppConfigRequestListener(private val activity: WhiteLabelActivity) : Listeners.AppConfigRequestListener {

    override fun onResult(appConfig: AppConfig?) {
        activity.getMFulfillmentBinder()!!.service.removeAppConfigRequestListener(this)
        activity.onAppConfigAvailable()
    }
}
