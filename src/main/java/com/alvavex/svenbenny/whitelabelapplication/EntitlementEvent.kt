package com.alvavex.svenbenny.whitelabelapplication

/** Posted when the user's entitlements change (a new role). */
class EntitlementEvent
