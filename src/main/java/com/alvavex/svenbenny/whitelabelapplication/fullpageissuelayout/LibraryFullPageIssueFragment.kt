package com.alvavex.svenbenny.whitelabelapplication.fullpageissuelayout

import android.content.Context
import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The library with full-page issue covers.
 */
class LibraryFullPageIssueFragment : Fragment(R.layout.fragment_library_full_page_issue)

/** Whether the library shows full-page issue covers: the brand's full-page cover flag. */
fun enableFullPageIssue(ctx: Context): Boolean = ctx.resources.getBoolean(R.bool.app_enable_full_page_issue_cover_ui)
