package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.StatFs
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.dispatch.DispatchRunnable
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.Listeners
import com.alvavex.svenbenny.serviceplus.pojos.Folder
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Keeps the issue list. Bound to FulfillmentService while started; asks it for the issues (and
 * library) once, and again after clearProducts() or a role change. IssueManagerRequestListener
 * builds the list from the answer on [mExecutor].
 */
class IssueManager {
    var mContext: Context? = null
    var mActivity: Activity? = null
    val activity: Activity? get() = mActivity
    /**
     * A single thread, so each answer's list build runs alone and in the order the answers
     * arrived.
     */
    var mExecutor: Executor = Executors.newSingleThreadExecutor()
    var mTextView: TextView? = null
    var emptyListMessageVisibility = false
    var isInitialized = false
    var isFulfillmentServiceBound = false
    var mFulfillmentBinder: FulfillmentService.FulfillmentBinder? = null
    var mLoginPreferences: LoginPreferences? = null
    @JvmField val productList = ProductList()
    var unpublishedIssueIds: List<Long>? = null
    var folders: List<Folder>? = null
    /**
     * Keeps only the last folder list received; each answer replaces it whole.
     */
    val mRequestFolderListener = Listeners.FolderRequestListener { folders = it }
    private val mRequestListener = IssueManagerRequestListener(this)
    /**
     * True from the issue request until clearProducts() or destroy(); onStop() leaves it set, so a
     * rebind does not ask again.
     */
    private var isRequested = false
    /**
     * True only while bindService() has succeeded and unbindService() is still owed.
     */
    private var isBinding = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mFulfillmentBinder = service as FulfillmentService.FulfillmentBinder
            isFulfillmentServiceBound = true
            // Requests the issues only if no request is outstanding, so a reconnect after a
            // service crash does not ask again.
            getProductList()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mFulfillmentBinder = null
            // isBinding stays true, so the system can reconnect and onStop() still unbinds.
            isFulfillmentServiceBound = false
        }
    }

    fun init(context: Context) {
        mContext = context
        mLoginPreferences = LoginPreferences(context)
        isInitialized = true
    }

    fun setActivity(activity: Activity) {
        mActivity = activity
    }

    /** Binds the service (the issues are requested on connection), or asks for them if not yet done. */
    fun onStart() {
        if (!isBinding) {
            // init() must have run first, or this throws.
            val context = mContext!!
            // A false result leaves isBinding false, so the next onStart() tries to bind again.
            isBinding = context.bindService(Intent(context, FulfillmentService::class.java), connection, Context.BIND_AUTO_CREATE)
        } else {
            getProductList()
        }
    }

    fun onStop() {
        if (isBinding) {
            // Only after a successful bind; unbinding a connection that is not bound throws.
            mContext!!.unbindService(connection)
            isBinding = false
            // onServiceDisconnected() is not called for unbindService(), so the flags are reset
            // here.
            isFulfillmentServiceBound = false
            mFulfillmentBinder = null
        }
    }

    fun destroy() {
        // Unbinds before clearing, so no new request starts on the cleared list.
        onStop()
        clearProducts()
        mActivity = null
        mTextView = null
        // The next getInstance() builds a fresh manager that needs init() again.
        instance = null
    }

    /** The product list; the first call while the service is bound requests the issues. */
    fun getProductList(): ProductList {
        if (isFulfillmentServiceBound && !isRequested) {
            isRequested = true
            mFulfillmentBinder!!.getService().requestIssues(mRequestListener, null, null)
        }
        return productList
    }

    /** Products whose issue is stored on the device. */
    val localProducts: Collection<ProductInfo>
        get() = productList.data.filter { it.state == ProductInfo.STATE_READY }

    fun clearProducts() {
        productList.clear()
        isRequested = false
    }

    /** Requests the issues again for [role]; the dialogs are dismissed when the answer is in. */
    fun updateProductListWithRole(role: String, dialog: Dialog?, progressDialog: DialogFragment?) {
        // Without the service nothing happens: the role is not saved and the dialogs are left as
        // they are.
        if (!isFulfillmentServiceBound) return
        val service = mFulfillmentBinder!!.getService()
        service.userRole = role
        // Set before the request, so a getProductList() meanwhile does not send a second one.
        isRequested = true
        service.requestIssues(mRequestListener, dialog, progressDialog)
    }

    /** Drops the unreleased issues that only a special role may see. */
    /** Whether the storage that downloads go to is there. */
    fun isAccessable() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /** An issue that is not stored but has a download recorded is downloading. */
    fun fixDownloadState(product: ProductInfo) {
        val settings = mContext!!.getSharedPreferences(BaseIssueGridViewAdapter.ADAPTER_SETTINGS, Context.MODE_PRIVATE)
        // The key is the id plus the suffix, e.g. id 42 gives "42_downloadId". A stored issue
        // stays ready even with a download recorded.
        if (product.state != ProductInfo.STATE_READY && settings.contains(product.id.toString() + ProductInfo.DOWNLOAD_ID)) {
            product.state = ProductInfo.STATE_DOWNLOADING
        }
    }

    /** A deleted issue leaves the list and the grid. */
    fun disableIssues(product: ProductInfo) {
        product.displayInIssuesGridView = false
        // The grid's filtered list keeps the product until the next updateFilter().
        productList.data.removeAll { it.id == product.id && it.type == product.type }
    }

    /**
     * Downloads the MIB of issue [id] (from the product list) with DownloadManager to
     * <external files>/Download/<id>.mib and records the download and MIB ids; without the space
     * for it, shows the insufficient-space message instead.
     */
    fun startDownload(id: Int) {
        val context = mContext!!
        // Only type 0 (issues) is looked up; an unknown id does nothing.
        val product = productList.getProductItem(id.toLong(), 0) ?: return
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        // Free space against the product size, e.g. 50 MB free and an 80 MB issue shows the
        // message. A size of 0 always passes.
        if (StatFs(dir.path).availableBytes < product.size) {
            // Posted to the main looper, so the message shows whatever thread calls this.
            Handler(Looper.getMainLooper()).post(DispatchRunnable(this, 1))
            return
        }
        val request = DownloadManager.Request(Uri.parse(product.url)).setTitle(product.title)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "$id.mib")
        val downloadId = (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        // The keys fixDownloadState() checks; apply() writes them in the background.
        context.getSharedPreferences(BaseIssueGridViewAdapter.ADAPTER_SETTINGS, Context.MODE_PRIVATE).edit()
            .putLong(id.toString() + ProductInfo.DOWNLOAD_ID, downloadId)
            .putInt(id.toString() + ProductInfo.DOWNLOAD_MIB_ID, product.mibId).apply()
        product.state = ProductInfo.STATE_DOWNLOADING
    }

    companion object {
        const val LOG_TAG = "IssueManager"
        @JvmField var instance: IssueManager? = null

        @JvmStatic fun getInstance(): IssueManager {
            // Also recreates the manager after destroy() set the instance to null.
            if (instance == null) instance = IssueManager()
            return instance!!
        }
    }
}
