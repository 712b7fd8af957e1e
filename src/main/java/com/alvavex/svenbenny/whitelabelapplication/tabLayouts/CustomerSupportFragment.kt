package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The Customer Support screen.
 */
class CustomerSupportFragment : Fragment(R.layout.fragment_customer_support)
