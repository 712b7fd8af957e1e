package com.alvavex.svenbenny.whitelabelapplication

import android.app.AlertDialog
import android.app.Dialog
import android.content.ServiceConnection
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.SignInButton
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import org.json.JSONObject

open class WhiteLabelActivity: AlvaVexActivity() {

    /* Integers */
    var pagePosition: Int = 0

    /* Strings */
    var isRSSFeedURL : String? = null

    /* Booleans */
    var isRefreshing: Boolean = false
    var isUpdated: Boolean = false

    /* AlvaVex Services Objects */
    private var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    internal var mFulfillmentServiceConnection: ServiceConnection
    lateinit var fireBaseAuth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient

    /* Various */
    internal var myAccountFragment: Fragment? = null
    internal var rssFeedFragment: Fragment? = null
    internal var pdfContentFragment: Fragment? = null
    internal var storeLibraryFragment: Fragment? = null
    private var socialLoginLayout: RelativeLayout? = null
    private var socialLoginLoadingLayout: RelativeLayout? = null

    /**
     * Sets the fulfillment binder
     */
    override fun setMFulfillmentBinder(mFulfillmentBinder: FulfillmentService.FulfillmentBinder?) {
        // Stored so later fulfillment calls can use the bound service; null clears it when the
        // service disconnects.
        this.mFulfillmentBinder = mFulfillmentBinder
    }

    companion object {

        /* -------- Links/Buttons Tags --------- */
        val PREFERENCE_FILE: String

        val ARCHIVE_FRAG: String
        val RSS_FEED_URL: String

        lateinit var ABOUT_TAG: String
        lateinit var HELP_TAG: String
        lateinit var ARCHIVE_TAG: String
        lateinit var ISSUES_TAG: String
        var LIVE_TAG: String
        lateinit var FAVORITES_TAG: String
        lateinit var MYACCOUNT_TAG: String


        var isDorteRenApp = false

        var isDorteRenAppGoogle = false
        var isDorteRenAppAmazon = false
        var isOmnitureEnabled = false
        var isOmniture4xEnabled = false
        var isRSSFeedEnabled = false
        var isLiveEnabled = false
        var isMyAccountEnabled = false

        /**
         * Dialog for social login
         */
        class AlvaVexSocialLoginDialog : DialogFragment() {

            private var fbLoginButton: LoginButton? = null
            private var googleLoginButton: SignInButton? = null
            private var skipSocialLogin: Button? = null
            private var socialLoginLayout: RelativeLayout? = null
            private var socialLoginLoadingLayout: RelativeLayout? = null

            /**
             * Fetches the Facebook profile and posts it as social login data
             */
            private fun facebookGraphApiResponse(accessToken: AccessToken?) {

                var name: String? = null
                var firstName: String? = null
                var lastName: String? = null
                var email: String? = null
                var pictureURL: String? = null

                // The Graph path is the user id plus a field list; with a null token the path
                // starts with the text "null", because string concatenation turns a null id into
                // that word.
                val request = GraphRequest(
                        accessToken,
                        accessToken?.userId + "?fields=name,first_name,last_name,email,picture",
                        null,
                        HttpMethod.GET
                ) { response ->

                    /**
                     * Social Login Data
                     *
                     * {
                     *  "name"
                     *  "first_name"
                     *  "last_name"
                     *  "email"
                     *  "picture"
                     * }
                     *
                     */

                    if (response.jsonObject.has("name")) {
                        // Each field is read only if present, so a profile without an email still
                        // posts, with that key omitted rather than failing.
                        name = response.jsonObject.get("name") as String
                    }

                    if (response.jsonObject.has("first_name")) {
                        firstName = response.jsonObject.get("first_name") as String
                    }

                    if (response.jsonObject.has("last_name")) {
                        lastName = response.jsonObject.get("last_name") as String
                    }

                    if (response.jsonObject.has("email")) {
                        email = response.jsonObject.get("email") as String
                    }

                    if (response.jsonObject.has("picture")) {
                        if (response.jsonObject.getJSONObject("picture").has("data")) {
                            // Only picture.data.url is taken; a picture object without "data"
                            // leaves the URL null.
                            pictureURL = response.jsonObject.getJSONObject("picture").getJSONObject("data").get("url") as String
                        }
                    }

                    // The posted shape is {"login_data": {"source": "facebook", name, first_name,
                    // last_name, email, picture}}; keys whose value is null are left out by
                    // JSONObject.put.
                    val rootObject = JSONObject()
                    val socialData = JSONObject()

                    socialData.put("source", "facebook")
                    socialData.put("name", name)
                    socialData.put("first_name", firstName)
                    socialData.put("last_name", lastName)
                    socialData.put("email", email)
                    socialData.put("picture", pictureURL)

                    rootObject.put("login_data", socialData)

                    // The profile lands on the host activity, so this dialog only works when shown
                    // from a WhiteLabelActivity; any other host makes the cast throw.
                    val userDataRequestBody = (activity as WhiteLabelActivity).userDataRequestBody(rootObject)

                    (activity as WhiteLabelActivity).postUserSocialLoginData(userDataRequestBody)

                    (activity as WhiteLabelActivity).showLogout()
                    // The dialog may already be gone when the async Graph callback fires, so
                    // dismiss only while it still exists.
                    if (dialog != null) {
                        dialog!!.dismiss()
                    }
                }

                // The request runs off the calling thread; everything in the callback happens
                // later, after this method returns.
                request.executeAsync()
            }

            private fun googleSignIn() {
                val googleSignInIntent = (activity as WhiteLabelActivity).googleSignInClient.signInIntent

                // The result comes back to the host activity's onActivityResult under request code
                // 9001, not to this fragment.
                this.activity?.startActivityForResult(
                        googleSignInIntent,
                        9001
                )
            }

            /**
             * Handles the result of signing in to Firebase with the Facebook token
             */
            private fun handleFacebookAccessTokenResult(accessToken: AccessToken?, mTask: Task<AuthResult>) {
                // The Graph profile is fetched only when Firebase sign-in succeeded and a current
                // user is set; a failed sign-in shows the login buttons again instead.
                if (mTask.isSuccessful) {
                    val fireBaseAuthObject = (activity as WhiteLabelActivity).fireBaseAuth
                    if (fireBaseAuthObject.currentUser != null) {
                        facebookGraphApiResponse(accessToken)
                    }
                } else {

                    // Hide the loading view before restoring the buttons, so the user can retry.
                    if (socialLoginLoadingLayout != null) {
                        socialLoginLoadingLayout!!.visibility = View.GONE
                    }

                    if (socialLoginLayout != null) {
                        socialLoginLayout!!.visibility = View.VISIBLE
                    }
                    Toast.makeText(activity, resources.getString(R.string.social_login_authentication_failure), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }



    /**
     * Dialog for Inclusive App Issue Download
     */

    class InclusiveIssueAlertDialogFragment : DialogFragment() {

        /**
         * Title and message are string resource ids, and id is the issue to download; all three
         * come from newInstance, and requireArguments throws if the fragment was built another
         * way.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Use the Builder class for convenient dialog construction
            val title = requireArguments().getInt("title")
            val msg = requireArguments().getInt("msg")
            val id = requireArguments().getInt("id")
            return AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.yes) { _, _ ->
                        val issueManager = IssueManager.getInstance()
                        // Confirming starts the download and then switches to the Now Reading view
                        // at position 0.
                        issueManager!!.startDownload(id)
                        // Switch to the Now Reading view
                        (activity as WhiteLabelActivity).switchVisibleFragment(resources.getString(R.string.nowreading_title), 0)
                    }
                    .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.cancel() }
                    .create()
        }

        companion object {
            /**
             * Values go through the arguments Bundle so they survive the fragment being recreated
             * after a configuration change, which a constructor parameter would not.
             */
            fun newInstance(title: Int, msg: Int, id: Int): InclusiveIssueAlertDialogFragment {
                val f = InclusiveIssueAlertDialogFragment()

                // Supply the dialog values as arguments.
                val args = Bundle()
                args.putInt("title", title)
                args.putInt("msg", msg)
                args.putInt("id", id)
                f.arguments = args

                return f
            }
        }
    }

}
