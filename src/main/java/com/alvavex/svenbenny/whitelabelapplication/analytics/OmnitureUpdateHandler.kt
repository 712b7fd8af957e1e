package com.alvavex.svenbenny.whitelabelapplication.analytics

import android.content.Context
import com.alvavex.svenbenny.applib.analytics.AnalyticsHandler

/**
 * Omniture 4.x analytics, configured by the ADBMobileConfig.json asset rather than by keys from
 * the app config; events are kept by the base handler.
 */
class OmnitureUpdateHandler(val context: Context) : AnalyticsHandler()
