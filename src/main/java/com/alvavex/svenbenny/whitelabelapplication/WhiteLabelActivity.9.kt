package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import dispatch.StartPageRunnable
import matching.StringMatcher
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.firebase.auth.FirebaseAuth
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager
import com.alvavex.semblekit.GridAppContentSingleton
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.fragments.ShowPdfContentFragment
import com.alvavex.svenbenny.applib.fragments.ZipReaderFragment
import com.alvavex.svenbenny.applib.util.NetworkUtils
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.whitelabelapplication.events.UpdateFeaturedContentEvent
import com.alvavex.svenbenny.whitelabelapplication.fragments.AboutFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.FavoritesFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.HelpFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.LiveFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.MyAccountFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.RSSFeedFragment
import com.alvavex.svenbenny.whitelabelapplication.fragments.issues.ArchiveFragment
import com.alvavex.svenbenny.whitelabelapplication.fullpageissuelayout.LibraryFullPageIssueFragment
import com.alvavex.svenbenny.whitelabelapplication.fullpageissuelayout.enableFullPageIssue
import com.alvavex.svenbenny.whitelabelapplication.libraryfolders.LibraryFolderSectionFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.CustomerSupportFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.DownloadedFragment
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabSectionFragment
import de.greenrobot.event.EventBus

class WhiteLabelActivity : AlvaVexActivity() {

    private var aboutFragment: Fragment? = null
    private var archiveFragment: Fragment? = null
    private var contentName: String? = null
    private var contentPath: String? = null
    private var customerSupportFragment: Fragment? = null
    private var downloadedFragment: Fragment? = null
    private var favoritesFragment: Fragment? = null
    lateinit var fireBaseAuth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    private var htmlContentFragment: Fragment? = null
    @JvmField
    var isFolderSectionEnabled = false
    private var isFragmentWithNavigationDrawer = false
    private var isRSSFeedURL: String? = null
    private var isUpdated = false
    private var liveFragment: Fragment? = null
    private var liveWindowName: String? = null
    private var mLoginPreferences: LoginPreferences? = null
    private var myAccountFragment: Fragment? = null
    private var pagePosition = 0
    private var pdfContentFragment: Fragment? = null
    private var rssFeedFragment: Fragment? = null
    private var storeLibraryFragment: Fragment? = null

    private fun removeLogout() {
        val menu = mNavigationView.menu
        val index = menu.size()
        val logOut = resources.getString(R.string.logout_title)
        for (i in 0 until index) {
            if (mNavigationView.menu.getItem(i).hasSubMenu()) {
                mNavigationView.menu.getItem(i).subMenu.let {
                    for (j in 0 until it!!.size()) {
                        if (mNavigationView.menu.getItem(i).subMenu!!.getItem(j).title == logOut){
                            mNavigationView.menu.getItem(i).subMenu!!.getItem(j).isVisible = true
                        }
                    }
                }
            } else {
                if (mNavigationView.menu.getItem(i).title == logOut){
                    mNavigationView.menu.getItem(i).isVisible = true
                }
            }
        }
    }

    /**
     * Routes a drawer or navigation selection by its title to the matching screen. The action bar
     * colour and visibility, the scrubber and the layout behaviour are set first. A fragment is
     * added only when none with that tag already exists, or when isUpdated forces a rebuild. When
     * nothing is added, tag stays null, so no transaction is committed and no analytics event is
     * posted.
     */
    override fun switchVisibleFragment(name: String, index: Int) {
        setArchiveFragment(false)
        isFragmentWithNavigationDrawer = false
        var fragment: Fragment? = null
        var tag: String? = null
        var isIssueFragment = false
        // Single-issue builds skip the issues back stack handling and the back button setup
        // further down. They only hide the toolbar title for reader screens.
        if (isDorteRenAppAmazon || isDorteRenAppGoogle) {
            isIssueFragment = true
        }
        getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
        val fragmentManager = supportFragmentManager
        if (StringMatcher.matches(this, R.string.nowreading_title, name)) {
            disableLayoutBehaviour()
            LogUtils.d(LOG_TAG, "Now Reading")
            // A flag of 0 pops entries above the now reading entry but keeps that entry, so the
            // reader stays on top instead of being rebuilt.
            fragmentManager.popBackStack(resources.getString(R.string.nowreading_title), 0)
            var actionBarColor = 0
            if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                actionBarColor = resources.getColor(R.color.brand_action_bar_color)
            } else {
                actionBarColor = resources.getColor(R.color.custom_actionbar_background_color)
            }
            if (mActionBarDrawable.color != actionBarColor) {
                mActionBarDrawable.color = actionBarColor
            }
            val event = ScrubberEvent()
            // Turns the scrubber off while the reader is shown.
            event.mAction = "off"
            EventBus.getDefault().post(event)
            enablePullTORefresh(false)
        } else {
            enableLayoutBehaviour()
            var actionBarColor = 0
            if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                actionBarColor = resources.getColor(R.color.brand_action_bar_color)
            } else {
                actionBarColor = resources.getColor(R.color.solid_grey_40)
            }
            if (mActionBarDrawable.color != actionBarColor) {
                mActionBarDrawable.color = actionBarColor
            }
            val actionBar = supportActionBar
            actionBar?.show()
        }
        // The issues screen picks one of four fragments, in order of priority: the new UI tab
        // layout, then folder sections, then the full page layout, then the plain issue list.
        if (StringMatcher.matches(this, R.string.issues_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.issues_title)) == null) {
                if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                    storeLibraryFragment = LibraryTabSectionFragment()
                    val bundle = Bundle()
                    bundle.putString("rss_feed_url", isRSSFeedURL)
                    (storeLibraryFragment as LibraryTabSectionFragment).arguments = bundle
                } else if (isFolderSectionEnabled()) {
                    storeLibraryFragment = LibraryFolderSectionFragment()
                } else if (enableFullPageIssue(applicationContext)) {
                    storeLibraryFragment = LibraryFullPageIssueFragment()
                } else {
                    storeLibraryFragment = IssuesFragment()
                }
                fragment = storeLibraryFragment
                tag = name
                // The fragment is still added when offline. The toast only warns that the app
                // configuration could not be fetched.
                if (!NetworkUtils.isConnectionAvailable(this@WhiteLabelActivity)) {
                    Toast.makeText(this@WhiteLabelActivity, R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG).show()
                }
            } else {
                // If the issues screen is already visible, this pops back to it, so it becomes the
                // top entry again without a new instance.
                if (!isIssueFragment) {
                    val isFragmentVisible = fragmentManager.findFragmentByTag(resources.getString(R.string.issues_title))!!.isVisible
                    if (isFragmentVisible) {
                        fragmentManager.popBackStack(resources.getString(R.string.issues_title), 0)
                    }
                }
                // When online, the existing issues fragment is reused, so fragment stays null and
                // nothing is added.
                if (NetworkUtils.isConnectionAvailable(this@WhiteLabelActivity)) {
                    fragment = null
                } else {
                    // When offline, the old issues fragment is removed and a fresh one of the same
                    // kind is built, so it reloads from local state.
                    if (storeLibraryFragment != null) {
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.remove(storeLibraryFragment!!)
                        transaction.commit()
                    }
                    if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                        storeLibraryFragment = LibraryTabSectionFragment()
                        val bundle = Bundle()
                        bundle.putString("rss_feed_url", isRSSFeedURL)
                        (storeLibraryFragment as LibraryTabSectionFragment).arguments = bundle
                    } else if (isFolderSectionEnabled()) {
                        storeLibraryFragment = LibraryFolderSectionFragment()
                    } else if (enableFullPageIssue(applicationContext)) {
                        storeLibraryFragment = LibraryFullPageIssueFragment()
                    } else {
                        storeLibraryFragment = IssuesFragment()
                    }
                    fragment = storeLibraryFragment
                    tag = name
                    if (!NetworkUtils.isConnectionAvailable(this@WhiteLabelActivity)) {
                        Toast.makeText(this@WhiteLabelActivity, R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG).show()
                    }
                }
            }
        } else if (StringMatcher.matches(this, R.string.non_mib_content_title, name)) {
            disableLayoutBehaviour()
            // isUpdated forces a new instance even when one is already tagged. It is reset at
            // once, so the next switch to the same screen reuses that instance.
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.non_mib_content_title)) == null || isUpdated) {
                fragment = ZipReaderFragment.newInstance(contentPath)
                htmlContentFragment = fragment
                tag = name
                isUpdated = false
            }
            var actionBarColor = 0
            if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                actionBarColor = resources.getColor(R.color.brand_action_bar_color)
            } else {
                actionBarColor = resources.getColor(R.color.custom_actionbar_background_color)
            }
            if (mActionBarDrawable.color != actionBarColor) {
                mActionBarDrawable.color = actionBarColor
            }
            val actionBar = supportActionBar
            actionBar?.hide()
        } else if (StringMatcher.matches(this, R.string.pdf_content, name)) {
            disableLayoutBehaviour()
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.pdf_content)) == null || isUpdated) {
                // pagePosition and contentName are passed as they stand when this runs. They must
                // be set before switching to this screen.
                fragment = ShowPdfContentFragment.newInstance(contentPath, contentName, pagePosition)
                pdfContentFragment = fragment
                tag = name
                isUpdated = false
            }
            var actionBarColor = 0
            if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                actionBarColor = resources.getColor(R.color.brand_action_bar_color)
            } else {
                actionBarColor = resources.getColor(R.color.custom_actionbar_background_color)
            }
            if (mActionBarDrawable.color != actionBarColor) {
                mActionBarDrawable.color = actionBarColor
            }
            val actionBar = supportActionBar
            actionBar?.hide()
        } else if (StringMatcher.matches(this, R.string.grid_content, name)) {
            disableLayoutBehaviour()
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.grid_content)) == null || isUpdated) {

                // If the grid content has not loaded yet, StartPageRunnable is posted to run after
                // 1000 ms on the main looper. The gridFragment is still read from the singleton
                // straight away.
                if(GridAppContentSingleton.getInstance().appContent == null){
                    val handler = Handler()
                    handler.postDelayed(StartPageRunnable(this@WhiteLabelActivity, 1),1000)
                } else {
                    // The !! operators throw if appInfo or its startPage is null. The start page
                    // is opened before it is stored back on the singleton.
                    startPage(GridAppContentSingleton.getInstance().appContent.appInfo?.startPage!!, 0, null, resources.getString(R.string.issues_title))
                    GridAppContentSingleton.getInstance().startPage = GridAppContentSingleton.getInstance().appContent.appInfo?.startPage!!
                }

                fragment = GridAppContentSingleton.getInstance().gridFragment
                tag = name
                isUpdated = false
            }
            var actionBarColor = 0
            if (resources.getBoolean(R.bool.brand_enable_new_ui)) {
                actionBarColor = resources.getColor(R.color.brand_action_bar_color)
            } else {
                actionBarColor = resources.getColor(R.color.custom_actionbar_background_color)
            }
            if (mActionBarDrawable.color != actionBarColor) {
                mActionBarDrawable.color = actionBarColor
            }
            val actionBar = supportActionBar
            actionBar?.hide()
        } else if (StringMatcher.matches(this, R.string.favorites_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.favorites_title)) == null) {
                if (favoritesFragment == null) {
                    favoritesFragment = FavoritesFragment()
                }
                fragment = favoritesFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.downloaded_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.downloaded_title)) == null) {
                if (downloadedFragment == null) {
                    downloadedFragment = DownloadedFragment()
                }
                fragment = downloadedFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.myaccount_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.myaccount_title)) == null) {
                if (myAccountFragment == null) {
                    myAccountFragment = MyAccountFragment()
                }
                fragment = myAccountFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (LIVE_TAG == getLiveWindowTag(name)) {
            // The lookup uses the bare name, but the fragment is added under name plus index
            // further down.
            if (fragmentManager.findFragmentByTag(name) == null) {
                if (liveFragment == null) {
                    liveFragment = LiveFragment()
                }
                fragment = liveFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.help_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.help_title)) == null) {
                // Help is built fresh on each switch, unlike the other screens, which reuse a
                // cached instance.
                fragment = HelpFragment()
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.about_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.about_title)) == null) {
                if (aboutFragment == null) {
                    aboutFragment = AboutFragment()
                }
                fragment = aboutFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.customer_support_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.customer_support_title)) == null) {
                if (customerSupportFragment == null) {
                    customerSupportFragment = CustomerSupportFragment()
                }
                fragment = customerSupportFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.archive_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.archive_title)) == null) {
                if (archiveFragment == null) {
                    archiveFragment = ArchiveFragment()
                }
                fragment = archiveFragment
                tag = name
            } else {
                fragment = null
            }
        } else if (StringMatcher.matches(this, R.string.rss_feed_title, name)) {
            if (fragmentManager.findFragmentByTag(resources.getString(R.string.rss_feed_title)) == null) {
                if (rssFeedFragment == null) {
                    rssFeedFragment = RSSFeedFragment()
                }
                val bundle = Bundle()
                // The feed URL is passed on each add, so a reused RSSFeedFragment gets the current
                // isRSSFeedURL.
                bundle.putString(WhiteLabelActivity.RSS_FEED_URL, isRSSFeedURL)
                fragment = rssFeedFragment
                fragment!!.arguments = bundle
                tag = name
            } else {
                fragment = null
            }
            isFragmentWithNavigationDrawer = true
        } else if (StringMatcher.matches(this, R.string.logout_title, name)) {
            // Logout never adds a fragment. It only clears sessions and reopens a login flow.
            fragment = null
            // Social sign-in takes precedence. The OAuth and OpenID branch runs only when the
            // Firebase and social flags are not both on. Nothing happens if no user is signed in.
            if(resources.getBoolean(R.bool.fcm_json_enabled) && resources.getBoolean(R.bool.brand_enable_social_sign_in)){
                if(fireBaseAuth.currentUser != null){
                    fireBaseAuth.signOut()
                    if(resources.getBoolean(R.bool.enable_facebook_sign_in))
                        LoginManager.getInstance().logOut()
                    if(resources.getBoolean(R.bool.enable_google_sign_in))
                        googleSignInClient.signOut()
                    removeLogout()
                    showSocialLoginDialog()
                }
            } else if (resources.getBoolean(R.bool.app_enable_oauth) || resources.getBoolean(R.bool.app_enable_open_id)) {
                // Logout proceeds if either the OAuth or the OpenID token is present. Both stores
                // are cleared either way.
                if (SharedPrefManager.getInstance(applicationContext).oAuth.access_token != null || SharedPrefManager.getInstance(applicationContext).openIdOAuth.access_token != null) {
                    mLoginPreferences?.clearOAuthDetails()
                    SharedPrefManager.getInstance(applicationContext).clearOAuth()
                    SharedPrefManager.getInstance(applicationContext).clearOpenIdOAuth()
                    SharedPrefManager.getInstance(applicationContext).clearOpenIdOAuthUser()
                    ManageOAuth.getInstance(applicationContext).clearOAuthDetails()
                    // OpenID logs out through its logout URL. Plain OAuth reopens the normal login
                    // URL.
                    if (applicationContext.resources.getBoolean(R.bool.app_enable_open_id)) {
                        AlvaVexLoginDialogInterface.logOut(true)
                        ManageOAuth.getInstance(applicationContext).showAlvaVexLoginDialog(this@WhiteLabelActivity, mLoginPreferences?.openIdOAuthLogOutUrl, 1, true)
                    } else {
                        ManageOAuth.getInstance(applicationContext).showAlvaVexLoginDialog(this@WhiteLabelActivity, ManageOAuth.getInstance(applicationContext).oAuthUrl(), 1, true)
                    }
                    IssueManager.getInstance()!!.clearProducts()
                    // The role is set to "Public" in three places, in this order: the saved role,
                    // the fulfillment service if it is running, and the product list. This keeps
                    // entitlements consistent after logout.
                    ManageOAuth.getInstance(applicationContext).saveOAuthUserRole("Public")
                    FulfillmentService.getService()?.let {
                        it.setUserRole("Public")
                    }
                    IssueManager.getInstance()!!.updateProductListWithRole("Public", null, null)
                    EventBus.getDefault().post(UpdateFeaturedContentEvent(true))
                    removeLogout()
                    DeepLinkingSharedPref.getInstance(applicationContext).saveLoggedInObj(false)
                }
            }
        } else if (StringMatcher.matches(this, R.string.login_title, name)) {
            // Login shows the dialog with its final argument false, where logout passes true.
            fragment = null
            ManageOAuth.getInstance(applicationContext).showAlvaVexLoginDialog(this@WhiteLabelActivity,
                    ManageOAuth.getInstance(applicationContext).oAuthUrl(), 1, false)
            removeLogout()
        }
        if (fragment != null && tag != null) {
            // Archive is stacked on top of the reader. Every other screen first pops back to the
            // now reading entry.
            if (!StringMatcher.matches(this, R.string.archive_title, name)) {
                fragmentManager.popBackStack(resources.getString(R.string.nowreading_title), 0)
            }
            val transaction = fragmentManager.beginTransaction()
            if (LIVE_TAG == getLiveWindowTag(name)) {
                // Live fragments are tagged with name plus index, so each live window gets its own
                // tag. liveWindowName records that tag.
                transaction.add(R.id.content_frame, LiveFragment.newInstance(index, name), tag + index)
                liveWindowName = tag + index
            } else {
                transaction.add(R.id.content_frame, fragment, tag)
            }
            if (tag == resources.getString(R.string.grid_content) && GridAppContentSingleton.getInstance().transitionType != null) {
                transaction.setCustomAnimations(GridAppContentSingleton.getInstance().transitionType[0], GridAppContentSingleton.getInstance().transitionType[1])
            }
            // The back stack entry is named with the tag, so later popBackStack calls by title can
            // find it.
            transaction.addToBackStack(tag)
            transaction.commit()
        }
        // Analytics fires whenever a tag was chosen, which is only when a fragment was added.
        if (tag != null) {
            val event = AnalyticsEvent()
            event.mScreenTag = tag
            EventBus.getDefault().post(event)
        }
        // The drawer is closed after every selection, including logout, login and no-op switches.
        mDrawerLayout.closeDrawer(Gravity.LEFT)
        if (!isIssueFragment) {
            // Both the fragment type and the name are checked. A reused archive match sets
            // fragment to null, so archive mode is enabled only when the fragment was just added.
            if (fragment is ArchiveFragment && StringMatcher.matches(this, R.string.archive_title, name)) {
                setArchiveFragment(true)
                actionBarForRemoveIssues()
            } else if (fragment is RSSFeedFragment && StringMatcher.matches(this, R.string.rss_feed_title, name)) {
                isFragmentWithNavigationDrawer = true
            } else {
                // Reader-type screens get a back button in the action bar. All others get the
                // drawer toggle.
                if (StringMatcher.matches(this, R.string.nowreading_title, name) || StringMatcher.matches(this, R.string.non_mib_content_title, name) ||
                        StringMatcher.matches(this, R.string.pdf_content, name)
                        || StringMatcher.matches(this, R.string.grid_content, name)) {
                    enableActionBackButton(true, name)
                } else {
                    enableActionBackButton(false, name)
                }
            }
        } else {
            if (StringMatcher.matches(this, R.string.nowreading_title, name) || StringMatcher.matches(this, R.string.non_mib_content_title, name) ||
                    StringMatcher.matches(this, R.string.pdf_content, name)
                    || StringMatcher.matches(this, R.string.grid_content, name)) {
                // The !! operator throws if toolbarTitle has not been set by this point.
                toolbarTitle!!.visibility = View.GONE
            }
        }
    }

    /**
     * Resets the user to Constants.CONFIG_ROLE and opens FirebaseLoginActivity. The saved role,
     * the user details, the entitlement event and the activity launch happen only when a
     * FulfillmentService instance exists. The product list is updated regardless.
     */
    private fun showSocialLoginDialog(){
        showSocialLoginDialog = true
        IssueManager.getInstance()?.removeProductsFromSpecialTab()
        IssueManager.getInstance()?.updateProductListWithRole(Constants.CONFIG_ROLE,null,null)
        FulfillmentService.getService()?.let {
            SharedPrefManager.getInstance(applicationContext)?.saveUserRole(Constants.CONFIG_ROLE)
            it.setUserRole(Constants.CONFIG_ROLE)
            SharedPrefManager.getInstance(applicationContext)?.saveUserDetailsObj(null)
            EventBus.getDefault().post(EntitlementEvent())
            val intent = Intent(this, FirebaseLoginActivity::class.java)
            startActivity(intent)
        }
    }

    private fun isFolderSectionEnabled(): Boolean {
        return isFolderSectionEnabled
    }

    companion object {
        /**
         * These lateinit values throw UninitializedPropertyAccessException if read before they are
         * assigned.
         */
        internal lateinit var LOG_TAG: String
        private lateinit var PREFERENCE_FILE: String
        private lateinit var LIVE_TAG: String
        private lateinit var RSS_FEED_URL: String
        private var isDorteRenAppAmazon = false
        private var isDorteRenAppGoogle = false
        private var showSocialLoginDialog = false
        /**
         * The two flags are mutually exclusive. Neither is set unless the build is a single
         * product app, and Amazon takes the first branch.
         */
        init {
            if (BuildConfig.AMAZON_ENABLED && BuildConfig.IS_SINGLE_PRODUCT_APP) {
                isDorteRenAppAmazon = true
            } else if (!BuildConfig.AMAZON_ENABLED && BuildConfig.IS_SINGLE_PRODUCT_APP) {
                isDorteRenAppGoogle = true
            }
        }
    }
}
