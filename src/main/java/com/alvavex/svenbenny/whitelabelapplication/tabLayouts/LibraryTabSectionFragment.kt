package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The library of the new UI, in tab sections: its title and the feed URL of its RSS tab, given
 * under "rss_feed_url".
 */
class LibraryTabSectionFragment : Fragment(R.layout.fragment_library_tab_section) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a URL only the issues title shows; with one, the URL follows on a second line.
        val url = arguments?.getString("rss_feed_url")
        (view as TextView).text = listOfNotNull(getString(R.string.issues_title), url).joinToString("\n")
    }
}
