// Stand-in for Firebase Auth: a credential carrying a token signs in a user built from it,
// one without a token fails; the signed-in user is kept in memory.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val token = credential.token
        if (token.isNullOrEmpty()) return Tasks.forException(IllegalArgumentException("${credential.provider} credential without a token"))
        // Any non-empty token signs in here; Firebase Auth first verifies it.
        val user = FirebaseUser(credential.provider, token)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
