package com.alvavex.svenbenny.applib.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /** True when the device has a connected active network. */
    fun isConnectionAvailable(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
