// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in Google account.
package com.google.android.gms.auth.api.signin

import android.net.Uri

class GoogleSignInAccount(
    val idToken: String?,
    val displayName: String?,
    val givenName: String?,
    val familyName: String?,
    val email: String?,
    val photoUrl: Uri?
)
