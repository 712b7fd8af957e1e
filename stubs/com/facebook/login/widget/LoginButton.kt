// Stand-in for the Facebook SDK's LoginButton: a click reports the local Facebook session
// (LoginManager) through the registered callback manager, or a cancel when nobody is signed in.
package com.facebook.login.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class LoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    private var callbackManager: CallbackManager? = null
    /**
     * Permissions are ignored here; the SDK's button asks for them at login.
     */
    fun setReadPermissions(vararg permissions: String) {}

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbackManager.callback = callback
        this.callbackManager = callbackManager
    }

    override fun performClick(): Boolean {
        super.performClick()
        callbackManager?.deliver(LoginManager.getInstance().accessToken?.let { LoginResult(it) })
        return true
    }
}
