// Stand-in for Google Sign-In's GoogleSignIn: reads the account from the sign-in result intent,
// whose extras are the account's fields (idToken, displayName, givenName, familyName, email,
// photoUrl); a result without an email is a cancelled sign-in.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN"

    /**
     * The options are ignored here; Google Sign-In builds the client from them.
     */
    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient()

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        if (data == null || data.getStringExtra("email") == null) return Tasks.forException(ApiException(Status(CommonStatusCodes.CANCELED)))
        return Tasks.forResult(GoogleSignInAccount(
            data.getStringExtra("idToken"), data.getStringExtra("displayName"), data.getStringExtra("givenName"),
            data.getStringExtra("familyName"), data.getStringExtra("email"), data.getStringExtra("photoUrl")?.let { Uri.parse(it) }))
    }
}
