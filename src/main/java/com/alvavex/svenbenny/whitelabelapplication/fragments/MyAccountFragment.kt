package com.alvavex.svenbenny.whitelabelapplication.fragments

import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The My Account screen.
 */
class MyAccountFragment : Fragment(R.layout.fragment_my_account)
