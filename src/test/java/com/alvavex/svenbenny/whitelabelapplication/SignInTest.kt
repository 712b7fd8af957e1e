/*
 * Robolectric tests of sign-in and sign-out on the launcher activity: Facebook and Google social
 * sign-in, OAuth redirects caught by the login WebView, logout from the drawer, and a session
 * check tied to the process id. Each test launches through AppHarness and drives the social or
 * login dialog fragment found by tag. It then checks the bodies the backend received at
 * social_login, whether the drawer has a logout row, and the stored tokens and roles.
 * BrandActivity lets a test change boolean resources before launch, so one build can behave as an
 * OAuth brand or as one with an initial page and forced logout.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity
import android.content.*
import android.content.res.Resources
import android.os.*
import android.view.*
import android.webkit.WebView
import com.alvavex.fulfillmentkit.apicontrol.preferences.*
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.facebook.login.LoginManager
import com.google.firebase.auth.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The launcher activity of a brand whose bool resources [flags] sets (the others as built). */
class BrandActivity : WhiteLabelActivity() {
    /**
     * Calls super because getResources is overridden to return brand, and calling it here instead
     * would recurse.
     */
    private fun base() = super.getResources()
    /**
     * Built lazily on first use, from the assets, display metrics and configuration of the base
     * resources.
     */
    private val brand by lazy {
        object : Resources(base().assets, base().displayMetrics, base().configuration) {
            /**
             * An id with no entry in flags falls back to the value as built.
             */
            override fun getBoolean(id: Int) = flags[id] ?: super.getBoolean(id)
        }
    }
    override fun getResources(): Resources = brand
    /**
     * Shared by every BrandActivity and kept across tests, which is why reset() clears it.
     */
    companion object { val flags = HashMap<Int, Boolean>() }
}

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var h: AppHarness
    private val app get() = RuntimeEnvironment.getApplication()
    private val logout get() = app.getString(R.string.logout_title)
    private val fm get() = h.activity.supportFragmentManager

    @Before fun reset() {
        freshProcess()
        BrandActivity.flags.clear()
    }

    @After fun close() = h.close()

    private fun social() = fm.findFragmentByTag("socialLoginDialog")
    private fun login() = fm.findFragmentByTag("alvavex_login_dialog")
    /**
     * Takes the second element of each drawer row's Triple as its label; a row that is not a
     * Triple gives null.
     */
    private fun rows() = (0 until h.activity.mDrawerList.count).map { (h.activity.mDrawerList.getItemAtPosition(it) as? Triple<*, *, *>)?.second }
    /**
     * indexOf gives -1 for a row that is absent, and -1 is then passed to performItemClick as the
     * position.
     */
    private fun click(row: String) = h.activity.mDrawerList.performItemClick(null, rows().indexOf(row), 0)
    /**
     * Parses each body posted to social_login and returns one list per post with the values of
     * keys from its login_data; opt gives null for an absent key.
     */
    private fun posted(vararg keys: String) = h.backend.posted("social_login").map { p -> JSONObject(p).getJSONObject("login_data").let { d -> keys.map { d.opt(it) } } }

    private fun googleResult(data: Intent) {
        // Clicks the first child of the Google button container, then feeds the given data back as
        // an OK result for the activity that the click started.
        social()!!.requireView().findViewById<ViewGroup>(R.id.google_login_button).getChildAt(0).performClick()
        val started = shadowOf(h.activity).nextStartedActivityForResult
        assertEquals(9001, started.requestCode)
        shadowOf(h.activity).receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    @Test fun facebookSignInPostsProfileAndShowsLogout() {
        h = AppHarness().launch()
        // The test hands LoginManager this profile before the Facebook button is clicked.
        LoginManager.getInstance().logIn(JSONObject("""{"id":"42","name":"Ann Lee","email":"ann@example.org"}"""))
        social()!!.requireView().findViewById<View>(R.id.fb_login_button).performClick()
        h.idleUntil { posted().isNotEmpty() && social() == null }
        // Facebook posts source, name and email, while the Google test below reads person_name and
        // person_email instead.
        assertEquals(listOf(listOf("facebook", "Ann Lee", "ann@example.org")), posted("source", "name", "email"))
        assertTrue(logout in rows() && social() == null)
    }

    @Test fun googleSignInPostsProfileAndShowsLogout() {
        h = AppHarness().launch()
        googleResult(Intent().putExtra("idToken", "g-7").putExtra("email", "bo@example.org").putExtra("displayName", "Bo Ek"))
        h.idleUntil { posted().isNotEmpty() && social() == null }
        assertEquals(listOf(listOf("google", "Bo Ek", "bo@example.org")), posted("source", "person_name", "person_email"))
        assertTrue(logout in rows() && social() == null)
    }

    @Test fun failedSignInShowsButtonsAgainAndSkipDismisses() {
        h = AppHarness().launch()
        googleResult(Intent().putExtra("email", "bo@example.org")) // no id token: Firebase refuses it
        h.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.social_login_authentication_failure), ShadowToast.getTextOfLatestToast())
        val view = social()!!.requireView()
        // After a failure the sign-in buttons are visible again and the loading layout is gone.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.social_sign_in_layout).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.social_sign_in_loading_layout).visibility)
        view.findViewById<View>(R.id.skip_social_login).performClick()
        h.idleUntil { social() == null }
        assertTrue(social() == null && posted().isEmpty() && logout !in rows())
    }

    @Test fun logoutSignsOutAndOffersSignInAgain() {
        // Signed in before launch, so no social dialog is shown at start and the drawer offers
        // logout.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("g-7", null))
        h = AppHarness().launch()
        assertNull(social())
        click(logout)
        h.idleUntil { social() != null }
        assertTrue(FirebaseAuth.getInstance().currentUser == null && logout !in rows() && social() != null)
    }

    /**
     * OAuth on and social sign-in off, so the login dialog opens instead of the social one.
     */
    private fun oAuthBrand() = BrandActivity.flags.putAll(mapOf(R.bool.app_enable_oauth to true, R.bool.brand_enable_social_sign_in to false))

    @Test fun oAuthRedirectStoresTokenAndShowsLogout() {
        oAuthBrand()
        h = AppHarness().launch(BrandActivity::class.java)
        val web = login()!!.requireView() as WebView
        // Token and role come in the URL fragment after #, and shouldOverrideUrlLoading returns
        // true for this redirect.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, "http://localhost:8080/oauth/done#access_token=t-1&user_role=Subscriber"))
        h.idleUntil { login() == null }
        assertEquals(listOf("t-1", "Subscriber"), listOf(SharedPrefManager.getInstance(app).oAuth.access_token, ManageOAuth.getInstance(app).oAuthUserRole()))
        assertTrue(logout in rows() && login() == null)
    }

    @Test fun oAuthLogoutReturnsToPublicRole() {
        oAuthBrand()
        SharedPrefManager.getInstance(app).saveOAuth(OAuthToken("t-1"))
        ManageOAuth.getInstance(app).saveOAuthUserRole("Subscriber")
        h = AppHarness().launch(BrandActivity::class.java)
        assertNull(login())
        click(logout)
        h.idleUntil { login() != null }
        // After logout the token is null, and both the stored role and the service's role are
        // Public.
        assertEquals(listOf(null, "Public", "Public"), listOf(SharedPrefManager.getInstance(app).oAuth.access_token, ManageOAuth.getInstance(app).oAuthUserRole(), h.service.userRole))
        assertTrue(logout !in rows() && login() != null)
    }

    private fun session(savedPid: Int) {
        BrandActivity.flags.putAll(mapOf(R.bool.app_enable_initial_page to true, R.bool.enable_force_logout to true))
        // Writes the session token straight into LoginPreferences' file so a session exists before
        // launch.
        app.getSharedPreferences("com.alvavex.svenbenny.mibkit.utils.LoginPreferences", 0).edit().putString("session_token", "s-1").commit()
        AlvaVexPreferenceManager(app).saveProcessId(savedPid)
        h = AppHarness().launch(BrandActivity::class.java)
    }

    @Test fun newProcessIdLogsOutAndShowsInitialLoginPage() {
        // A stored pid that differs from the current one makes the launch clear the session token
        // and show the login page; here the new token arrives as a query parameter.
        session(Process.myPid() + 1)
        assertTrue(LoginPreferences(app).sessionToken == null && login() != null)
        val web = login()!!.requireView() as WebView
        web.webViewClient.shouldOverrideUrlLoading(web, "http://localhost:8080/oauth/done?access_token=t-2")
        h.idleUntil { login() == null }
        // Pausing and resuming checks that the new token survives a resume and that the login page
        // does not return.
        h.controller.pause().resume()
        h.idleUntil(500) { false }
        assertTrue(LoginPreferences(app).sessionToken == "t-2" && login() == null)
    }

    @Test fun sameProcessKeepsSessionWithoutLoginPage() {
        session(Process.myPid())
        assertTrue(LoginPreferences(app).sessionToken == "s-1" && login() == null)
        // The stored pid is zeroed, and saving instance state writes the current pid back.
        AlvaVexPreferenceManager(app).saveProcessId(0)
        h.controller.saveInstanceState(Bundle())
        assertEquals(Process.myPid(), AlvaVexPreferenceManager(app).processId)
    }
}
