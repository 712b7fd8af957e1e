// Stand-in for Firebase Auth's GoogleAuthProvider: wraps a Google token into a credential.
package com.google.firebase.auth

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential("google.com", idToken ?: accessToken)
}
