package com.alvavex.svenbenny.applib.analytics

import android.app.Activity

/**
 * Facebook app-event analytics for the app [apiKey]; events are kept by the base handler.
 */
class FacebookAnalyticsHandler(val activity: Activity, val apiKey: String) : AnalyticsHandler()
