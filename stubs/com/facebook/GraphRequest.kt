// Stand-in for the Facebook SDK's GraphRequest: answers "<user id>?fields=a,b" from the profiles
// kept by the local LoginManager, with only the asked fields.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.facebook.login.LoginManager
import org.json.JSONObject

class GraphRequest(
    private val accessToken: AccessToken?,
    private val graphPath: String,
    private val parameters: Bundle?,
    private val httpMethod: HttpMethod,
    private val callback: Callback
) {
    fun interface Callback {
        fun onCompleted(response: GraphResponse)
    }

    fun executeAsync() {
        // Without a token the Graph answers no profile fields.
        val profile = accessToken?.let { LoginManager.getInstance().profiles[graphPath.substringBefore('?')] } ?: JSONObject()
        val answer = JSONObject()
        // Fields given in parameters are ignored here, unlike the Facebook SDK, which sends them.
        for (field in graphPath.substringAfter("fields=", "").split(',')) {
            if (profile.has(field)) answer.put(field, profile.get(field))
        }
        Handler(Looper.getMainLooper()).post { callback.onCompleted(GraphResponse(answer)) }
    }
}
