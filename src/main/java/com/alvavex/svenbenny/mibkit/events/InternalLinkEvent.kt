package com.alvavex.svenbenny.mibkit.events

/**
 * A link inside the app ("internal://..."); [mDestination] is the part after the scheme's slashes.
 */
class InternalLinkEvent {
    var mDestination: String = ""
}
