// Stand-in for the Facebook SDK's LoginManager: the local Facebook session and the profiles of
// the users signed in on this device (read back by GraphRequest).
package com.facebook.login

import com.facebook.AccessToken
import org.json.JSONObject
import java.util.UUID

class LoginManager private constructor() {
    internal val profiles = HashMap<String, JSONObject>()
    internal var accessToken: AccessToken? = null

    /** Signs in the user of this profile (keyed by its "id"), as a test does; the login button then reports it. */
    fun logIn(profile: JSONObject): AccessToken {
        val token = AccessToken(UUID.randomUUID().toString(), profile.getString("id"))
        profiles[token.userId] = profile
        accessToken = token
        return token
    }

    fun logOut() {
        accessToken = null
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
