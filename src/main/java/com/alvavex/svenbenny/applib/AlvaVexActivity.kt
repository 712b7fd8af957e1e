package com.alvavex.svenbenny.applib

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.IBinder
import android.os.Messenger
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alvavex.semblekit.GridAppContentSingleton
import com.alvavex.svenbenny.applib.apprater.AppRater
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent
import com.alvavex.svenbenny.applib.fragments.ContentFragment
import com.alvavex.svenbenny.applib.fragments.GridContentFragment
import com.alvavex.svenbenny.applib.services.FavoritesService
import com.alvavex.svenbenny.mibkit.events.DecompressEvent
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent
import com.alvavex.svenbenny.mibkit.utils.MIBDecompressor
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.defitimez.com.R
import de.greenrobot.event.EventBus
import io.reactivex.rxjava3.core.Single
import java.io.File

/**
 * The base activity: a toolbar, a drawer whose rows are (icon, title, index) and a pull-to-refresh
 * layout around `content_frame`. It is on the EventBus while it lives. Clicking a drawer row shows
 * that row's screen through [switchVisibleFragment].
 */
abstract class AlvaVexActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {

    lateinit var mDrawerLayout: DrawerLayout
    lateinit var mDrawerList: ListView
    var mToolbar: Toolbar? = null
    var toolbarTitle: TextView? = null
    lateinit var pullToRefreshView: SwipeRefreshLayout
    val mActionBarDrawable = ColorDrawable()
    var mHeaderView: View? = null
    var mDrawerListAdapter: DrawerListAdapter? = null
    var mDrawerToggle: ActionBarDrawerToggle? = null
    /** Title of the screen on show. */
    var mTitle: CharSequence? = null
    var mShareMenuItem: MenuItem? = null
    var mMIBDecompressor: MIBDecompressor? = null
    /** The bound [FavoritesService]; null until it is connected. */
    var mFavoritesService: Messenger? = null
    /** Folder of the grid app last loaded by [loadGridContent]. */
    var gridContentPath: String? = null
    @JvmField
    var isArchiveFragment = false

    /** Shows the screen of the clicked drawer row; the header row has no item and does nothing. */
    val mNavigationDrawerClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
        val row = parent.getItemAtPosition(position) as? Triple<*, *, *> ?: return@OnItemClickListener
        // The title names the back-stack entry to pop to; the index is passed along as it is.
        switchVisibleFragment(row.second as String, row.third as Int)
    }

    /**
     * onServiceDisconnected runs only when the service's process goes away, not on unbindService.
     */
    private val favoritesConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mFavoritesService = Messenger(service)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mFavoritesService = null
        }
    }

    /** True while [loadGridContent] switches to the grid screen, which adds the page [startPage] makes. */
    private var isSwitchingToGrid = false

    /** The consent question while it is open, so a second subscriber waits for the same answer. */
    private var consentRequest: Single<Boolean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application context, held in the companion so it outlives this activity.
        mContext = applicationContext
        setContentView(R.layout.alvavex_activity)
        mDrawerLayout = findViewById(R.id.drawer_layout)
        mDrawerList = findViewById(R.id.left_drawer)
        mToolbar = findViewById(R.id.toolbar)
        toolbarTitle = findViewById(R.id.toolbarTitle)
        pullToRefreshView = findViewById(R.id.pull_to_refresh)
        pullToRefreshView.setOnRefreshListener(this)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        mActionBarDrawable.color = ContextCompat.getColor(this, R.color.brand_action_bar_color)
        supportActionBar?.setBackgroundDrawable(mActionBarDrawable)
        mMIBDecompressor = MIBDecompressor(applicationContext)
        // BIND_AUTO_CREATE starts the service if it isn't running; onDestroy unbinds it.
        bindService(Intent(this, FavoritesService::class.java), favoritesConnection, Context.BIND_AUTO_CREATE)
        // Registered from onCreate to onDestroy, so events still arrive while the activity is
        // stopped.
        EventBus.getDefault().register(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Matches the toggle's icon to the drawer state restored in onCreate. Without a toggle set
        // by the subclass, nothing happens.
        mDrawerToggle?.syncState()
    }

    override fun onResume() {
        super.onResume()
        // Any return, from the share sheet or elsewhere, clears the flag, so the next pause counts
        // as leaving the app again.
        isShareIntentOpen = false
    }

    override fun onDestroy() {
        // Undoes onCreate: the activity leaves the EventBus first, so no event reaches a destroyed
        // activity, then the service is unbound.
        EventBus.getDefault().unregister(this)
        unbindService(favoritesConnection)
        super.onDestroy()
    }

    /** Adds the share item, shown when the app config enables sharing. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Hidden while there is no FulfillmentService or app config.
        mShareMenuItem = menu.add(R.string.share_title).setVisible(FulfillmentService.getService()?.mAppConfig?.isSharingEnabled == true)
        mShareMenuItem!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Identity check: only the item added in onCreateOptionsMenu is handled here.
        if (item !== mShareMenuItem) return super.onOptionsItemSelected(item)
        // Marks the share sheet as open, so the pause it causes is not taken for leaving the app.
        isShareIntentOpen = true
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
        startActivity(Intent.createChooser(send, getString(R.string.share_title)))
        return true
    }

    /** Pops back to the screen [name] if it is on the back stack and closes the drawer. */
    open fun switchVisibleFragment(name: String, index: Int) {
        // Pops down to the entry named [name] and keeps it (flag 0). With no such entry, nothing
        // is popped. The pop is queued, not done at once.
        supportFragmentManager.popBackStack(name, 0)
        mDrawerLayout.closeDrawer(GravityCompat.START)
    }

    /** True when the Now Reading screen is visible. */
    open fun fragVisibleStatus(): Boolean = supportFragmentManager.findFragmentByTag(CONTENT_TAG)?.isVisible == true

    open fun onEvent(event: InternalLinkEvent) {}

    open fun onEventMainThread(event: SwitchFragmentEvent) {
        // Index 0, because the event carries only the screen's title.
        switchVisibleFragment(event.fragment, 0)
    }

    /** Opens the demo issue once its extraction has succeeded. */
    open fun onEventMainThread(event: DecompressEvent?) {
        // Only a successful extraction to the demo folder opens anything. Failures and other
        // extractions are left alone.
        if (event != null && event.isDone && event.result && event.mDecompressPath == getDemoMIBPath()) {
            openMib(getDemoMIBPath())
        }
    }

    /**
     * Opens the issue in Now Reading: a new [ContentFragment] becomes the base entry of the back
     * stack, which every other screen pops back to, then it is shown.
     */
    fun onEventMainThread(event: LoadNewMIBEvent) {
        val fm = supportFragmentManager
        // Empties the back stack, so the new issue becomes the only base entry. This pop and the
        // commit below are both queued and run in this order.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fm.beginTransaction()
            .add(R.id.content_frame, ContentFragment.newInstance(event.mMIBPath, event.mStartVerticalId, event.mStartBlockId), CONTENT_TAG)
            .addToBackStack(CONTENT_TAG)
            .commit()
        // Queued after the commit, so it finds the entry just added. It also closes the drawer.
        switchVisibleFragment(CONTENT_TAG, 0)
    }

    /** Stops the spinner; the subclass does the refreshing. */
    override fun onRefresh() {
        pullToRefreshView.isRefreshing = false
    }

    open fun pdfContent(pdfPath: String, pdfName: String?, pdfPageNo: Int) {}

    open fun htmlContentPath(contentPath: String) {}

    fun isArchiveFragment(): Boolean = isArchiveFragment

    fun setArchiveFragment(b: Boolean) {
        isArchiveFragment = b
    }

    /** The action bar of the archive, where issues are removed: its title and a back button. */
    fun actionBarForRemoveIssues() {
        enableActionBackButton(true, getString(R.string.archive_title))
    }

    /** Shows [name] as the title, and a back button instead of the drawer toggle when [enable]. */
    fun enableActionBackButton(enable: Boolean, name: String) {
        mTitle = name
        toolbarTitle?.text = name
        mDrawerToggle?.let {
            it.isDrawerIndicatorEnabled = !enable
            // Progress 1 draws the drawer icon fully as a back arrow.
            if (enable) mToolbar?.navigationIcon = DrawerArrowDrawable(this).apply { progress = 1f }
            // Set in both cases; the toggle uses it only while the drawer indicator is off.
            it.toolbarNavigationClickListener = View.OnClickListener { onBackPressed() }
        }
    }

    /** With [b] the drawer toggle shows in place of the back button. */
    fun setDisableBackButton(b: Boolean) {
        mDrawerToggle?.isDrawerIndicatorEnabled = b
    }

    fun enablePullTORefresh(enable: Boolean) {
        pullToRefreshView.isEnabled = enable
    }

    /** Lists and other screens: pull to refresh works again. */
    fun enableLayoutBehaviour() {
        pullToRefreshView.isEnabled = true
    }

    /** Reader screens: no pull to refresh. */
    fun disableLayoutBehaviour() {
        pullToRefreshView.isEnabled = false
    }

    /** The user's stored answer; when there is none, it is asked once in a dialog and stored. */
    fun getUserConsentForDataCollection(): Single<Boolean> {
        val prefs = getSharedPreferences(CONSENT_PREFERENCE_FILE, Context.MODE_PRIVATE)
        // A stored answer, yes or no, is returned without asking again.
        if (prefs.contains(CONSENT_KEY)) return Single.just(prefs.getBoolean(CONSENT_KEY, false))
        // Single.create does nothing until subscribed. The dialog then opens on the subscribing
        // thread, which has to be the main thread. cache() runs it once and replays the answer to
        // every subscriber.
        return consentRequest ?: Single.create<Boolean> { emitter ->
            val answer = { given: Boolean ->
                prefs.edit().putBoolean(CONSENT_KEY, given).apply()
                consentRequest = null
                emitter.onSuccess(given)
            }
            // Not cancelable, so only the two buttons can end the request.
            AlertDialog.Builder(this)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_yes) { _, _ -> answer(true) }
                .setNegativeButton(R.string.consent_no) { _, _ -> answer(false) }
                .show()
        }.cache().also { consentRequest = it }
    }

    /** The demo MIB's asset name when the assets hold it, else null. */
    fun getDemoMibFromAssets(): String? = if (assets.list("")?.contains(DEMO_MIB_ASSET) == true) DEMO_MIB_ASSET else null

    /** The folder the demo MIB is extracted to. */
    fun getDemoMIBPath(): String = filesDir.toString() + "/demo/demo"

    /**
     * Reopens the issue stored under [ContentFragment.ISSUE_KEY], unless it is gone or
     * [isIssueDeleted]; else the demo MIB, extracting it first if needed. [a] (always false) and
     * [singleIssueApp] (true in single-issue builds) are taken as the callers give them; nothing
     * says they change what is opened.
     */
    fun loadPreviousMib(a: Boolean, singleIssueApp: Boolean, isIssueDeleted: Boolean = false) {
        // ContentFragment stores this path each time it is created.
        val issuePath = getSharedPreferences(ContentFragment.PREFERENCE_FILE, Context.MODE_PRIVATE)
            .getString(ContentFragment.ISSUE_KEY, null)
        // A saved path whose folder no longer exists falls back to the demo.
        if (!isIssueDeleted && issuePath != null && File(issuePath).exists()) {
            openMib(issuePath)
        } else {
            // Without a demo asset, nothing is opened.
            val asset = getDemoMibFromAssets() ?: return
            // Already extracted, so it opens without copying.
            if (File(getDemoMIBPath()).exists()) {
                openMib(getDemoMIBPath())
            } else {
                // Assets are not files on disk, so the demo is copied to the cache first. The
                // DecompressEvent for the demo folder then opens it.
                val mib = File(cacheDir, asset)
                // Overwrites any earlier copy; use closes both streams.
                assets.open(asset).use { input -> mib.outputStream().use { input.copyTo(it) } }
                mMIBDecompressor!!.extractMibToFolder(mib.path, getDemoMIBPath())
            }
        }
    }

    private fun openMib(path: String) {
        // Goes through the EventBus, so onEventMainThread(LoadNewMIBEvent) does the opening on the
        // main thread.
        val event = LoadNewMIBEvent()
        event.mMIBPath = path
        EventBus.getDefault().post(event)
    }

    /** Reads the grid app in [gridPath] (its grid.json) and shows the screen [fragmentType]. */
    fun loadGridContent(fragmentType: String, gridPath: String?, title: String) {
        // Set before the switch, since startPage resolves page files against this folder.
        gridContentPath = gridPath
        // If grid.json can't be read, appContent is null, and startPage then makes a screen with
        // no page to load.
        GridAppContentSingleton.getInstance().load(gridPath)
        // Only a startPage call made during this switchVisibleFragment call sees the flag set.
        isSwitchingToGrid = true
        switchVisibleFragment(fragmentType, 0)
        isSwitchingToGrid = false
    }

    /** The id of page [targetId] when the grid app has it, else null. */
    fun getPageId(targetId: String, sourcePageId: String): String? =
        GridAppContentSingleton.getInstance().appContent?.pages?.firstOrNull { it.id == targetId }?.id

    /**
     * First match in grid.json order; null when no page matches or no grid is loaded. A null tag
     * matches the first page that has no tag.
     */
    fun getFirstPageWithTag(tag: String?): String? =
        GridAppContentSingleton.getInstance().appContent?.pages?.firstOrNull { it.tag == tag }?.id

    /**
     * Makes the grid screen for page [pageId]. While [loadGridContent] switches to a grid, or when
     * no grid screen is on show, it becomes the singleton's grid screen, which the switch then adds;
     * otherwise (a page link) the page replaces the grid screen on show, in a back-stack entry under
     * the grid screen's tag, so popping back past the grid removes it too.
     */
    fun startPage(pageId: String, transition: Int, article: Any?, title: String) {
        val grid = GridAppContentSingleton.getInstance()
        // An unknown id gives a screen with no file to load.
        val page = grid.appContent?.pages?.firstOrNull { it.id == pageId }
        // Page files are relative to the grid folder, e.g. folder /g and file p1.html give
        // /g/p1.html.
        val fragment = GridContentFragment.newInstance(page?.file?.let { File(gridContentPath, it).path })
        val tag = getString(R.string.grid_content)
        val shown = supportFragmentManager.findFragmentByTag(tag)
        // The singleton holds the fragment for the switch to add.
        if (shown == null || isSwitchingToGrid) {
            grid.gridFragment = fragment
        } else {
            // remove and add rather than replace, so only the grid screen goes and any other
            // fragments in content_frame stay.
            supportFragmentManager.beginTransaction().remove(shown).add(R.id.content_frame, fragment, tag).addToBackStack(tag).commit()
        }
    }

    /** Counts this app run for the rating dialog, once per run (a refresh starts a new run). */
    fun checkRateReviewPop(appConfig: AppConfig) {
        // A set mInstance marks this run as counted, so later checks do nothing.
        if (AppRater.mInstance == null) {
            AppRater.mInstance = AppRater(applicationContext)
            // May show the rating dialog on this activity.
            AppRater.mInstance!!.appLaunched(this)
        }
    }

    /** Draws the drawer rows: the icon and the title of each (icon, title, index). */
    class DrawerListAdapter(context: Context, resource: Int, items: ArrayList<Triple<Int, String, Int>>) :
        ArrayAdapter<Triple<Int, String, Int>>(context, resource, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses the recycled row when one is given.
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false)
            val item = getItem(position)!!
            view.findViewById<ImageView>(R.id.drawer_item_icon).setImageResource(item.first)
            view.findViewById<TextView>(R.id.drawer_item_title).text = item.second
            return view
        }
    }

    companion object {
        const val DEMO_MIB_ASSET = "demo.mib"
        const val CONSENT_PREFERENCE_FILE = "com.alvavex.svenbenny.applib.AlvaVexActivity.consent"
        const val CONSENT_KEY = "user_consent"

        @JvmField
        var mContext: Context? = null
        @JvmField
        var PULLTOREFRESH_CALLED = false
        /** Tag of the Now Reading screen; the subclass sets it. */
        lateinit var CONTENT_TAG: String
        @JvmField
        var isShareIntentOpen = false
    }
}
