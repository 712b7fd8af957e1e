package com.alvavex.svenbenny.whitelabelapplication

import android.app.Dialog

/** The one app-wide progress dialog, so any screen can close it. */
class ProgressDialogSingleton {
    var dialog: Dialog? = null

    fun dismiss() {
        // The reference is dropped even when not showing, so a later screen sets its own dialog.
        if (dialog?.isShowing == true) dialog?.dismiss()
        dialog = null
    }

    companion object {
        @JvmField
        var instance: ProgressDialogSingleton? = ProgressDialogSingleton()
    }
}
