package com.alvavex.svenbenny.whitelabelapplication.fragments

import android.database.DataSetObserver
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alvavex.svenbenny.whitelabelapplication.IssueManager
import com.alvavex.svenbenny.whitelabelapplication.ProductList
import com.alvavex.svenbenny.whitelabelapplication.R
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssuePreviewAdapter
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent
import de.greenrobot.event.EventBus

/**
 * The issue list: the titles of the products shown in the issues grid, with the empty-list hint
 * that the issue list's listener shows or hides. It takes the sticky preview event and shows the
 * preview of its product.
 */
class IssuesFragment : Fragment(R.layout.fragment_issues) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val manager = IssueManager.getInstance() ?: return
        val hint = view.findViewById<TextView>(R.id.issues_empty)
        // The manager keeps the hint to toggle it later; the flag is applied now, since the answer
        // may have come first.
        manager.mTextView = hint
        hint.visibility = if (manager.emptyListMessageVisibility) View.VISIBLE else View.GONE
    }

    /** Lists the products again when the issue list has been rebuilt (products arrive after this screen). */
    private val listChanged = object : DataSetObserver() {
        override fun onChanged() {
            // The observer is told on the thread that called updateFilter(), so the list is built
            // on the view's thread, only while resumed. Nothing happens once the view is gone.
            view?.post { if (isResumed) showList() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Read on each return, so products that arrived meanwhile are listed.
        showList()
    }

    private fun showList() {
        // Only the products the grid shows; empty until the list is filtered.
        val titles = IssueManager.getInstance()?.productList?.filtered.orEmpty().map { it.title }
        requireView().findViewById<ListView>(R.id.issues_list).adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, titles)
    }

    /** The list observed while started; IssueManager may be replaced meanwhile. */
    private var observed: ProductList? = null

    override fun onStart() {
        super.onStart()
        // Sticky, so a preview posted just before this screen was added still arrives.
        EventBus.getDefault().registerSticky(this)
        observed = IssueManager.getInstance()?.productList
        observed?.observable?.registerObserver(listChanged)
    }

    override fun onStop() {
        // Unregistering from a list this observer is not on throws, hence the kept reference.
        observed?.observable?.unregisterObserver(listChanged)
        // Pairs with the sticky register in onStart(), so each start registers once.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    fun onEventMainThread(event: IssuePreviewEvent) {
        // Taken once: a later start of this screen does not show it again.
        EventBus.getDefault().removeStickyEvent(event)
        val product = event.mProduct ?: return
        val filter = if (event.mOnlyThisProduct) IssuePreviewAdapter.FILTER_ONLY_FOCUSED else 0
        IssuePreviewFragment.newInstance(filter, product.id, product.type).show(parentFragmentManager, "preview")
    }
}
