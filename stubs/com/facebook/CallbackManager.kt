// Stand-in for the Facebook SDK's CallbackManager: hands login results to the registered callback.
package com.facebook

import android.content.Intent
import com.facebook.login.LoginResult

class CallbackManager private constructor() {
    internal var callback: FacebookCallback<LoginResult>? = null

    /** Reports a login: a result is a success, none means the user cancelled. */
    internal fun deliver(result: LoginResult?) {
        if (result != null) callback?.onSuccess(result) else callback?.onCancel()
    }

    /** The stand-in's login never leaves the app, so no activity result belongs to it. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    object Factory {
        fun create() = CallbackManager()
    }
}
