package com.google.android.gms.measurement.internal

import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity
import com.google.android.gms.tasks.OnFailureListener

/**
 * Failure listener of the dynamic link request.
 */
class a_2 : OnFailureListener {

    override fun onFailure(e: Exception) {
        WhiteLabelActivity.logDynamicLinkFailure(e)
    }

    companion object {
        @JvmField
        val a = a_2()
    }
}
