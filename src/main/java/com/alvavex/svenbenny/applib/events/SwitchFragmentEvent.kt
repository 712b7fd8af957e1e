package com.alvavex.svenbenny.applib.events

/** Shows the screen titled [fragment]. */
class SwitchFragmentEvent(val fragment: String)
