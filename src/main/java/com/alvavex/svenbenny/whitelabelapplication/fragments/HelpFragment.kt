package com.alvavex.svenbenny.whitelabelapplication.fragments

import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The Help screen.
 */
class HelpFragment : Fragment(R.layout.fragment_help)
