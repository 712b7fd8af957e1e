package com.alvavex.svenbenny.mibkit.events

/**
 * Tells the page scrubber what to do, e.g. "off".
 */
class ScrubberEvent {
    var mAction: String? = null
}
