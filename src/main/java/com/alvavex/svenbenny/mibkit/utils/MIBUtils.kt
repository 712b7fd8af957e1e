package com.alvavex.svenbenny.mibkit.utils

import android.content.Context
import android.net.ConnectivityManager

object MIBUtils {

    /** True when the device has a connected active network. */
    fun haveNetworkConnection(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
