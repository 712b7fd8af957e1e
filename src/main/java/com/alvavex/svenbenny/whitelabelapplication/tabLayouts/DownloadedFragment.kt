package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The Downloaded screen: the issues stored on the device.
 */
class DownloadedFragment : Fragment(R.layout.fragment_downloaded)
