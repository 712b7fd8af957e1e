package com.alvavex.svenbenny.whitelabelapplication.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The RSS feed screen: the feed URL it is given under "rss_feed_url".
 */
class RSSFeedFragment : Fragment(R.layout.fragment_rss_feed) {

    /**
     * The layout's root is a TextView. With no arguments or no URL, the text is set to null and
     * shows empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as TextView).text = arguments?.getString("rss_feed_url")
    }
}
