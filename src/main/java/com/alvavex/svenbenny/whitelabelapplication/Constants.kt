package com.alvavex.svenbenny.whitelabelapplication

object Constants {
    /** The role of a user who has not logged in, as the app config is requested with. */
    const val CONFIG_ROLE = "Public"
}
