/*
 * Shows a dialog listing the titles of the issue manager's type-1 products; no click listener is
 * set, so tapping a row does nothing.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The subscriptions popup: the titles of the subscription products (type 1).
 */
class SubscriptionsFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing manager or product list yields an empty list, so the dialog still opens, just
        // with no rows.
        val titles = IssueManager.getInstance()?.productList?.data.orEmpty().filter { it.type == 1 }.map { it.title }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.subscriptions_title)
            .setItems(titles.toTypedArray(), null)
            .create()
    }

    companion object {
        fun newInstance(): DialogFragment = SubscriptionsFragment()
    }
}
