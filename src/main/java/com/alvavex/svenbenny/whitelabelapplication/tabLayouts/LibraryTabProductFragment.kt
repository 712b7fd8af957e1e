/*
 * Displays a product preview dialog titled with the product's title and listing its items' titles.
 * Both travel only through the argument bundle that newInstance fills, and the rows carry no click
 * action.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo

/**
 * The new UI's product preview: the product's title and the titles of its items.
 */
class LibraryTabProductFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws when the fragment was built without newInstance's bundle.
        val args = requireArguments()
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val items = args.getSerializable(ITEMS) as ArrayList<LibraryTabChildItem>
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setItems(items.map { it.title }.toTypedArray(), null)
            .create()
    }

    companion object {
        private const val TITLE = "title"
        private const val ITEMS = "items"

        fun newInstance(p: ProductInfo, items: ArrayList<LibraryTabChildItem>): LibraryTabProductFragment {
            val fragment = LibraryTabProductFragment()
            val args = Bundle()
            args.putString(TITLE, p.title)
            // The concrete ArrayList is Serializable, so the bundle keeps the items when the
            // fragment is recreated.
            args.putSerializable(ITEMS, items)
            fragment.arguments = args
            return fragment
        }
    }
}
