/*
 * Fills the layout's root TextView with the pdf's name and page number, both read from the
 * arguments that newInstance stores.
 */
package com.alvavex.svenbenny.applib.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * Shows a pdf: its name and the page it is open at (page positions count from 0, shown from 1).
 */
class ShowPdfContentFragment : Fragment(R.layout.fragment_show_pdf_content) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The stored page counts from 0, so 0 shows as page 1. A missing page key reads as 0, and
        // a missing name is printed as null.
        val args = requireArguments()
        (view as TextView).text = "${args.getString(NAME)}, page ${args.getInt(PAGE) + 1}"
    }

    companion object {
        private const val PATH = "pdf_path"
        private const val NAME = "pdf_name"
        private const val PAGE = "pdf_page"

        fun newInstance(path: String?, name: String?, page: Int): Fragment {
            val fragment = ShowPdfContentFragment()
            val args = Bundle()
            args.putString(PATH, path)
            args.putString(NAME, name)
            args.putInt(PAGE, page)
            fragment.arguments = args
            return fragment
        }
    }
}
