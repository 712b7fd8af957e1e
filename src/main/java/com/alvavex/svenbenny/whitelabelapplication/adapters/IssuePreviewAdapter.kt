package com.alvavex.svenbenny.whitelabelapplication.adapters

open class IssuePreviewAdapter {
    /**
     * IssuesFragment passes this or 0, from the event's mOnlyThisProduct.
     */
    companion object {
        /** Preview filter: only the product in focus. */
        const val FILTER_ONLY_FOCUSED = 1
    }
}
