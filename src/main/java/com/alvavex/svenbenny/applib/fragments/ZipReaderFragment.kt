/*
 * Opens index.html from the content folder given to newInstance, in the WebView that is the
 * layout's root, through a file URI.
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
 * Shows html content: the index.html of the content folder, in a WebView.
 */
class ZipReaderFragment : Fragment(R.layout.fragment_zip_reader) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val webView = view as WebView
        webView.webViewClient = WebViewClient()
        // File access is switched on so the WebView can load the local file URI.
        webView.settings.allowFileAccess = true
        // With a null path, File(null, "index.html") resolves to a relative index.html with no
        // folder.
        webView.loadUrl(Uri.fromFile(File(requireArguments().getString(PATH), "index.html")).toString())
    }

    companion object {
        private const val PATH = "content_path"

        fun newInstance(path: String?): Fragment {
            val fragment = ZipReaderFragment()
            val args = Bundle()
            args.putString(PATH, path)
            fragment.arguments = args
            return fragment
        }
    }
}
