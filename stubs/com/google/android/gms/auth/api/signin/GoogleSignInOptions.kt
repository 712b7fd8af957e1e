// Stand-in for Google Sign-In's GoogleSignInOptions: what a sign-in asks for.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions {

    class Builder(options: GoogleSignInOptions) {

        fun requestIdToken(serverClientId: String) = this

        fun requestEmail() = this

        /**
         * Every request is ignored here, unlike Google Sign-In, whose options hold them.
         */
        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}
