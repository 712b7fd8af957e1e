package com.alvavex.svenbenny.whitelabelapplication

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.alvavex.fulfillmentkit.apicontrol.preferences.OAuthToken
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.whitelabelapplication.events.ShowLogOutEvent
import de.greenrobot.event.EventBus

/**
 * The OAuth / OpenID login page in a WebView (argument "alvavex_login_url", the brand's login
 * page when null). The redirect that carries access_token (in its query or fragment, with an
 * optional user_role) ends the login: the token is stored and the Logout row shown.
 */
class AlvaVexLoginDialogInterface : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = onRedirect(view, url)
        }
        webView.loadUrl(arguments?.getString("alvavex_login_url") ?: getString(R.string.alvavex_login_url))
        return webView
    }

    override fun onStart() {
        super.onStart()
        DeepLinkingSharedPref.getInstance(requireContext()).saveLoginPageShownObj(true)
    }

    override fun onStop() {
        super.onStop()
        DeepLinkingSharedPref.getInstance(requireContext()).saveLoginPageShownObj(false)
    }

    private fun onRedirect(view: WebView?, url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        val fragment = uri.encodedFragment?.let { Uri.parse("?$it") }
        fun param(name: String) = uri.getQueryParameter(name) ?: fragment?.getQueryParameter(name)

        val token = param("access_token")
        if (token == null) {
            if (!isLogOut) return false
            // The logout page has redirected, so the provider session is over: ask for a login.
            isLogOut = false
            view?.loadUrl(getString(R.string.alvavex_login_url))
            return true
        }
        val context = requireContext().applicationContext
        val role = param("user_role")
        val tokens = SharedPrefManager.getInstance(context)
        if (resources.getBoolean(R.bool.app_enable_open_id)) tokens.saveOpenIdOAuth(OAuthToken(token)) else tokens.saveOAuth(OAuthToken(token))
        tokens.saveUserRole(role)
        // The login is the session the initial page asks for.
        LoginPreferences(context).saveSessionToken(token)
        ManageOAuth.getInstance(context).saveOAuthUserRole(role)
        if (role != null) FulfillmentService.getService()?.setUserRole(role)
        DeepLinkingSharedPref.getInstance(context).saveLoggedInObj(true)
        EventBus.getDefault().post(ShowLogOutEvent(1))
        dismissAllowingStateLoss()
        return true
    }

    companion object {
        /** Set while the dialog shows a logout page rather than the login page. */
        private var isLogOut = false

        @JvmStatic
        fun checkDialogExists(fm: FragmentManager) = fm.findFragmentByTag("alvavex_login_dialog") != null

        @JvmStatic
        fun logOut(b: Boolean) {
            isLogOut = b
        }
    }
}
