package com.alvavex.svenbenny.whitelabelapplication.fragments

import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The About screen.
 */
class AboutFragment : Fragment(R.layout.fragment_about)
