package com.alvavex.svenbenny.serviceplus

import android.app.Dialog
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.alvavex.svenbenny.serviceplus.pojos.Folder
import com.alvavex.svenbenny.serviceplus.pojos.Library
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue
import com.defitimez.com.R
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Talks to the fulfillment backend (base URL: string fulfillment_base_url). It asks for the app
 * config when created; the issues, library and folders when asked. Every answer comes back on the
 * main thread.
 */
class FulfillmentService : Service() {

    interface Api {
        @GET("config") fun appConfig(): Call<AppConfig>
        @GET("library") fun library(@Query("role") role: String?): Call<Library>
        @GET("issues") fun issues(): Call<List<ServicePlusIssue>>
        @GET("folders") fun folders(): Call<List<Folder>>
        @FormUrlEncoded @POST("download_complete")
        fun downloadComplete(@Field("issue_id") issueId: Long, @Field("mib_id") mibId: Int): Call<ResponseBody>
        @POST("social_login") fun socialLogin(@Body body: RequestBody): Call<ResponseBody>
    }

    inner class FulfillmentBinder : Binder() {
        @JvmField val service = this@FulfillmentService
        fun getService() = service
    }

    @JvmField var mAppConfig: AppConfig? = null
    @JvmField var mLibrary: Library? = null
    @JvmField var isAppConfigReceived = false
    @JvmField var userRole: String? = null
    private var isAppConfigFailed = false
    private val uiListeners = ArrayList<Listeners.UIListener>()
    private val appConfigListeners = ArrayList<Listeners.AppConfigRequestListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val binder = FulfillmentBinder()
    private lateinit var api: Api

    override fun onCreate() {
        super.onCreate()
        running = this
        api = Retrofit.Builder().baseUrl(getString(R.string.fulfillment_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { mainHandler.post(it) }
            .build().create(Api::class.java)
        requestAppConfig(null)
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        if (running === this) running = null
        super.onDestroy()
    }

    fun setUserRole(role: String?) {
        userRole = role
    }

    fun setAppConfigReceived(received: Boolean) {
        isAppConfigReceived = received
    }

    /** Failures of the app config request go to these (at once if the last request failed). */
    fun addUIListener(l: Listeners.UIListener) {
        uiListeners.add(l)
        if (isAppConfigFailed) l.onAppConfigRequestFailed()
    }

    /** Each listener gets every app config that arrives. */
    fun addAppConfigRequestListener(l: Listeners.AppConfigRequestListener) {
        appConfigListeners.add(l)
    }

    fun removeAppConfigRequestListener(l: Listeners.AppConfigRequestListener) {
        appConfigListeners.remove(l)
    }

    /** Asks for the app config; [l] is added to the listeners and gets null if the request fails. */
    fun requestAppConfig(l: Listeners.AppConfigRequestListener?) {
        if (l != null) appConfigListeners.add(l)
        api.appConfig().send { config ->
            isAppConfigFailed = config == null
            if (config != null) {
                mAppConfig = config
                isAppConfigReceived = true
                ArrayList(appConfigListeners).forEach { it.onResult(config) }
            } else if (l != null) {
                l.onResult(null)
            } else {
                ArrayList(uiListeners).forEach { it.onAppConfigRequestFailed() }
            }
        }
    }

    /** Asks for the library of the user's role (kept in mLibrary), then for the issues. */
    fun requestIssues(l: Listeners.IssueRequestListener, dialog: Dialog?, progressDialog: DialogFragment?) {
        api.library(userRole).send { library ->
            mLibrary = library
            if (library == null) l.onRequestFail(dialog, progressDialog)
            else api.issues().send { issues ->
                if (issues == null) l.onRequestFail(dialog, progressDialog) else l.onRequestSuccess(issues, dialog, progressDialog)
            }
        }
    }

    fun requestFolders(l: Listeners.FolderRequestListener) {
        api.folders().send { l.onResult(it) }
    }

    fun postDownloadComplete(issueId: Long, mibId: Int, l: Listeners.PostDownloadCompleteListener) {
        api.downloadComplete(issueId, mibId).send { if (it != null) l.onSuccess() else l.onFail() }
    }

    fun postUserSocialLoginData(body: RequestBody, callback: Callback<ResponseBody>) {
        api.socialLogin(body).enqueue(callback)
    }

    /** The body of a successful answer, or null. */
    private fun <T> Call<T>.send(done: (T?) -> Unit) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) = done(if (response.isSuccessful) response.body() else null)
        override fun onFailure(call: Call<T>, t: Throwable) = done(null)
    })

    companion object {
        private var running: FulfillmentService? = null

        /** The running service, or null. */
        @JvmStatic fun getService() = running
    }
}
