// Stand-in for Google Sign-In's GoogleSignInClient: the intent that asks for an account; its
// result intent carries the chosen account (see GoogleSignIn).
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    /** The stand-in keeps no Google session, so signing out is already done. */
    fun signOut(): Task<Void?> = Tasks.forResult(null)
}
