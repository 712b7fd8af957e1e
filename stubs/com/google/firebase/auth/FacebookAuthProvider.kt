// Stand-in for Firebase Auth's FacebookAuthProvider: wraps a Facebook token into a credential.
package com.google.firebase.auth

object FacebookAuthProvider {
    @JvmStatic
    fun getCredential(token: String) = AuthCredential("facebook.com", token)
}
