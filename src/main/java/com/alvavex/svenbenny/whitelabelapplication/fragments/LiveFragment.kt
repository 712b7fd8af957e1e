/*
 * Loads the live URL of one live window from the running FulfillmentService's app config into a
 * WebView. The window is picked by the index passed to newInstance.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * A live window: the live URL of the app config's live window at the given index, in a WebView.
 */
class LiveFragment : Fragment(R.layout.fragment_live) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout's root view must be a WebView, or this cast throws.
        val webView = view as WebView
        // With a WebViewClient set, pages opened from links load inside this view.
        webView.webViewClient = WebViewClient()
        val index = requireArguments().getInt(INDEX)
        // Nothing loads, and the view stays blank, when the service or its config is absent, the
        // index is out of range, or the URL is null.
        FulfillmentService.getService()?.mAppConfig?.liveWindowData?.getOrNull(index)?.live_url?.let { webView.loadUrl(it) }
    }

    companion object {
        private const val INDEX = "live_index"
        private const val NAME = "live_name"

        /**
         * requireArguments in onViewCreated throws unless the fragment was made here.
         */
        fun newInstance(index: Int, name: String): Fragment {
            val fragment = LiveFragment()
            val args = Bundle()
            args.putInt(INDEX, index)
            args.putString(NAME, name)
            fragment.arguments = args
            return fragment
        }
    }
}
