package com.alvavex.svenbenny.mibkit.events

/**
 * Tells the audio playlist what to do, e.g. "stop".
 */
class AudioPlaylistEvent {
    var mAction: String? = null
}
