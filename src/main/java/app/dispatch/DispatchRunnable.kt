/*
 * Runs one of two deferred actions: kind 0 replays a Room query callback with its SQL and bind
 * arguments, and any other kind shows a long insufficient-space toast.
 */
package app.dispatch

import androidx.room.QueryCallbackCall
import com.defitimez.com.R
import com.alvavex.svenbenny.whitelabelapplication.IssueManager

/**
 * Runnable that runs one of two posted tasks, chosen by [kind].
 */
class DispatchRunnable(private val target: Any, private val kind: Int): Runnable {

    override fun run()
    {
        when(kind) {
            0 -> {
                // The cast throws ClassCastException if target is not the type that this kind
                // expects.
                val op = target as QueryCallbackCall
                op.callback.onQuery(op.sql, op.bindArgs)
            }
            else -> {
                val issueManager = target as IssueManager
                android.widget.Toast.makeText(issueManager.mContext, R.string.download_error_insufficient_space, android.widget.Toast.LENGTH_LONG).show()
            }
        }
    }
}
