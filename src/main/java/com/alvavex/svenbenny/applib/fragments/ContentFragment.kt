package com.alvavex.svenbenny.applib.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R
import java.io.File

/**
 * The Now Reading screen: opens the issue folder at the vertical and block given, and stores the
 * folder's path under [ISSUE_KEY] as the saved issue that the next launch reopens.
 */
class ContentFragment : Fragment(R.layout.fragment_content) {

    /** The issue on show: its folder and the vertical and block it was opened at. */
    class MibIssue(val mibPath: String?, val verticalId: String?, val blockId: String?)

    /**
     * Set in onCreate, so it is non-null by the time onViewCreated runs.
     */
    var mibIssue: MibIssue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // Arguments that were not given come back null.
        val issue = MibIssue(args.getString(MIB_PATH), args.getString(VERTICAL_ID), args.getString(BLOCK_ID))
        mibIssue = issue
        // Each creation, recreation included, stores this issue as the one the next launch
        // reopens. A null path removes the key instead.
        requireContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
            .putString(ISSUE_KEY, issue.mibPath).apply()
    }

    /**
     * E.g. folder /files/issue12 with vertical v3 and no block shows "issue12 / v3".
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The issue's folder name is its title; the vertical and block follow when given.
        val issue = mibIssue!!
        (view as TextView).text = listOfNotNull(issue.mibPath?.let { File(it).name }, issue.verticalId, issue.blockId)
            .joinToString(" / ")
    }

    companion object {
        const val PREFERENCE_FILE = "com.alvavex.svenbenny.applib.fragments.ContentFragment"
        const val ISSUE_KEY = "issue_path"
        private const val MIB_PATH = "mib_path"
        private const val VERTICAL_ID = "vertical_id"
        private const val BLOCK_ID = "block_id"

        fun newInstance(mibPath: String?, verticalId: String?, blockId: String?): ContentFragment {
            val fragment = ContentFragment()
            val args = Bundle()
            args.putString(MIB_PATH, mibPath)
            args.putString(VERTICAL_ID, verticalId)
            args.putString(BLOCK_ID, blockId)
            fragment.arguments = args
            return fragment
        }
    }
}
