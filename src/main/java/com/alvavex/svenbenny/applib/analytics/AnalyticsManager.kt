/*
 * A single shared manager registers itself on the EventBus the first time initialize runs. Each
 * later initialize only swaps the handler list, without registering again. An event posted before
 * the first initialize reaches no handler.
 */
package com.alvavex.svenbenny.applib.analytics

import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import de.greenrobot.event.EventBus

/**
 * Passes every [AnalyticsEvent] posted on the EventBus to each handler given to [initialize].
 */
class AnalyticsManager private constructor() {
    var handlers: List<AnalyticsHandler> = emptyList()
        private set

    fun initialize(handlers: ArrayList<AnalyticsHandler>) {
        // Copied, so later changes to the caller's list do not reach the handlers.
        this.handlers = ArrayList(handlers)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun onEvent(event: AnalyticsEvent) {
        for (handler in handlers) {
            handler.handleEvent(event)
        }
    }

    companion object {
        private val instance = AnalyticsManager()

        @JvmStatic
        fun getInstance(): AnalyticsManager? = instance
    }
}
