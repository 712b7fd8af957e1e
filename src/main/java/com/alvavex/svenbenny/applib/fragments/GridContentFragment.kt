/*
 * Loads one grid page into the WebView that is the layout's root. newInstance stores the page's
 * file path in the arguments, and onViewCreated loads it as a file URI.
 */
package com.alvavex.svenbenny.applib.fragments

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R
import java.io.File

/**
 * Shows one page of a grid app: the page's file, in a WebView.
 */
class GridContentFragment : Fragment(R.layout.fragment_grid_content) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val webView = view as WebView
        // A plain WebViewClient keeps link clicks inside this WebView instead of passing them to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.settings.allowFileAccess = true
        // A null path, as when startPage finds no page with that id, leaves the WebView blank.
        requireArguments().getString(PAGE_PATH)?.let { webView.loadUrl(Uri.fromFile(File(it)).toString()) }
    }

    companion object {
        private const val PAGE_PATH = "page_path"

        fun newInstance(pagePath: String?): GridContentFragment {
            val fragment = GridContentFragment()
            val args = Bundle()
            args.putString(PAGE_PATH, pagePath)
            fragment.arguments = args
            return fragment
        }
    }
}
