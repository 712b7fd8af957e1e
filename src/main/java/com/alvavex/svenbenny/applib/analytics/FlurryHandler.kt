package com.alvavex.svenbenny.applib.analytics

import android.content.Context

/**
 * Flurry analytics for the API key [key]; events are kept by the base handler.
 */
class FlurryHandler(val context: Context, val key: String) : AnalyticsHandler()
