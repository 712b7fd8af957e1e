/*
 * Shows one product as a dialog titled with the product's title. The product is looked up in
 * IssueManager's product list by the id and type that newInstance put in the arguments. When the
 * list has no such product, the title is the id.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.whitelabelapplication.IssueManager

/**
 * The preview of one product: its title, or its id when the product list does not hold it.
 */
class IssuePreviewFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val id = args.getLong(ID)
        // The type is part of the key, because ProductList keeps one product per id and type. An
        // issue and a subscription with the same id stay apart.
        val product = IssueManager.getInstance()?.productList?.getProductItem(id, args.getInt(TYPE))
        // A missing product or a null title falls back to the id, so id 42 gives a dialog titled
        // "42".
        return AlertDialog.Builder(requireContext()).setTitle(product?.title ?: id.toString()).create()
    }

    companion object {
        private const val FILTER = "filter"
        private const val ID = "id"
        private const val TYPE = "type"

        /**
         * Create the fragment only through this method: requireArguments in onCreateDialog throws
         * when no arguments were set.
         */
        fun newInstance(filter: Int, id: Long, type: Int): IssuePreviewFragment {
            val fragment = IssuePreviewFragment()
            val args = Bundle()
            args.putInt(FILTER, filter)
            args.putLong(ID, id)
            args.putInt(TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }
}
