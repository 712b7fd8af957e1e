package com.alvavex.svenbenny.applib.analytics

import android.content.Context

/**
 * Omniture (Adobe) analytics for the report suite [key] on [trackingServer]; events are kept
 * by the base handler.
 */
class OmnitureHandler(
    val context: Context,
    val key: String,
    val trackingServer: String,
    val offlineReportingEnabled: Boolean
) : AnalyticsHandler()
