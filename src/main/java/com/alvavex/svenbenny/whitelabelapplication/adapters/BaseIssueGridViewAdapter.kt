package com.alvavex.svenbenny.whitelabelapplication.adapters

open class BaseIssueGridViewAdapter {
    /**
     * Renaming the file hides the recorded downloads from fixDownloadState().
     */
    companion object {
        /** Preferences file of the issue downloads: "<id>" + ProductInfo.DOWNLOAD_ID / DOWNLOAD_MIB_ID. */
        const val ADAPTER_SETTINGS = "com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter"
    }
}
