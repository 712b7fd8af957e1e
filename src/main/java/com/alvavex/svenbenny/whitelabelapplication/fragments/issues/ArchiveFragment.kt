package com.alvavex.svenbenny.whitelabelapplication.fragments.issues

import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The Archive screen, where stored issues are removed.
 */
class ArchiveFragment : Fragment(R.layout.fragment_archive)
