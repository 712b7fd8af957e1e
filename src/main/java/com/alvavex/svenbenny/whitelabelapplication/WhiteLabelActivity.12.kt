package com.alvavex.svenbenny.whitelabelapplication

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.common.SignInButton
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.alvavex.svenbenny.applib.AlvaVexActivity

// This file shows part of the WhiteLabelActivity class: the social login dialog nested in it,
// with its creation, view setup, Facebook and Google sign-in handling, and its button handlers.
// Members used here, declared in other parts:
//   WhiteLabelActivity: private fun initializeSocialLoginLayout(socialLoginLayout: RelativeLayout?)
//   WhiteLabelActivity: private fun initializeSocialLoginLoadingLayout(socialLoginLoadingLayout: RelativeLayout?)
//   WhiteLabelActivity: fun getFbCallbackManager(): CallbackManager
//   AlvaVexSocialLoginDialog: private fun googleSignIn()
//   AlvaVexSocialLoginDialog: private fun onFacebookSignInComplete(dialog: AlvaVexSocialLoginDialog, token: AccessToken?, task: Task<AuthResult>)
class WhiteLabelActivity : AlvaVexActivity() {
    lateinit var fireBaseAuth: FirebaseAuth
    private var socialLoginLayout: RelativeLayout? = null
    private var socialLoginLoadingLayout: RelativeLayout? = null
companion object {

    class AlvaVexSocialLoginDialog: DialogFragment() {
        private var socialLoginLayout: RelativeLayout? = null
        private var socialLoginLoadingLayout: RelativeLayout? = null
        private var fbLoginButton: LoginButton? = null
        private var googleLoginButton: SignInButton? = null
        private var skipSocialLogin: Button? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoginDialogStyle)
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = super.onCreateDialog(savedInstanceState)
            // STYLE_NO_TITLE set in onCreate already drops the title. This request repeats it on
            // the window before any content is added.
            dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

            return dialog
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val rootView = inflater.inflate(R.layout.social_sign_in_dialog, container, false)
            socialLoginLayout = rootView?.findViewById(R.id.social_sign_in_layout)
            socialLoginLoadingLayout = rootView?.findViewById(R.id.social_sign_in_loading_layout)

            (activity as WhiteLabelActivity).initializeSocialLoginLayout(socialLoginLayout)
            (activity as WhiteLabelActivity).initializeSocialLoginLoadingLayout(socialLoginLoadingLayout)

            fbLoginButton = rootView?.findViewById(R.id.fb_login_button)

            // Each provider is switched on or off by a boolean resource. A disabled button is GONE
            // and gets no listener.
            if (resources.getBoolean(R.bool.enable_facebook_sign_in)) {
                fbLoginButton?.visibility = View.VISIBLE
                fbLoginButton?.setReadPermissions("email", "public_profile")
                // The login result only reaches this callback if the activity forwards its
                // activity results to this same callback manager.
                fbLoginButton?.registerCallback((activity as WhiteLabelActivity).getFbCallbackManager(), object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult?) {
                        // The sign-in buttons are swapped for the loading layout before the token
                        // is checked, so this happens even when no token arrives.
                        socialLoginLayout?.visibility = View.GONE
                        socialLoginLoadingLayout?.visibility = View.VISIBLE
                        val facebookToken = result?.accessToken
                        if (facebookToken != null)
                            handleFacebookAccessToken(facebookToken)
                    }

                    // Cancel and error leave the sign-in buttons showing, so the user can try
                    // again or skip.
                    override fun onCancel() {
                    }

                    override fun onError(error: FacebookException?) {
                    }
                })
            }
            else {
                fbLoginButton?.visibility = View.GONE
            }

            googleLoginButton = rootView?.findViewById(R.id.google_login_button)
            // Set the label text and its size on the sign-in button.
            (googleLoginButton?.getChildAt(0) as TextView?)?.text = this@AlvaVexSocialLoginDialog.resources.getString(R.string.social_login_google_sign_in)
            (googleLoginButton?.getChildAt(0) as TextView?)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)

            if (resources.getBoolean(R.bool.enable_google_sign_in)) {
                googleLoginButton?.visibility = View.VISIBLE
                googleLoginButton?.setOnClickListener {
                    onGoogleSignInClicked(it)
                }
            }
            else {
                googleLoginButton?.visibility = View.GONE
            }

            // Unlike the lookups above, this call is not null-safe on rootView.
            skipSocialLogin = rootView.findViewById(R.id.skip_social_login)
            skipSocialLogin?.setOnClickListener {
                onSkipClicked(it)
            }

            return rootView
        }

        private fun onGoogleSignInClicked(v: View) {
            googleSignIn()
        }

        private fun onSkipClicked(v: View) {
            // Dismissing only closes the dialog; the skip path starts no sign-in.
            dialog?.dismiss()
        }

        fun handleFacebookAccessToken(token: AccessToken?) {
            val credential = token?.token?.let { FacebookAuthProvider.getCredential(it) }
            // With a null token or token string there is no credential, so no Firebase sign-in
            // starts. The loading layout that onSuccess already showed then stays visible.
            if (credential != null) {
                (activity as WhiteLabelActivity).fireBaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(requireActivity()) { task ->
                        onFacebookSignInComplete(this, token, task)
                    }
            }
        }

        override fun onStart() {
            super.onStart()

            // The dialog fills the whole window. Back press and outside touches cannot close it,
            // so the skip button and a completed sign-in are the only ways out.
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
        }
    }
}
}
