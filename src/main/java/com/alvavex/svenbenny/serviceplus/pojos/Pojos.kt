package com.alvavex.svenbenny.serviceplus.pojos

/** The app config the fulfillment backend serves (JSON keys are the field names). */
class AppConfig {
    var isFolderSectionEnabled = false
    var isRssFeedEnabled = false
    var rssFeedUrl: String? = null
    var isLogoutEnabled = false
    var logoutType: String? = null
    var liveWindowData: List<LiveWindow>? = null
    var isSharingEnabled = false
    var omnitureKey: String? = null
    var omnitureTrackingServer: String? = null
    var isOmnitureOfflineReportingEnabled = false
    var flurryKey: String? = null
    var googleAnalyticsKey: String? = null
    private var inclusive_issue_id = 0
    private var subscriptionApiState: String? = null
    private var test_device = false

    fun getInclusive_issue_id() = inclusive_issue_id
    fun getSubscriptionApiState() = subscriptionApiState
    fun getTest_device() = test_device
}

class LiveWindow {
    var name: String? = null
    var live_url: String? = null
    var tag_name: String? = null
}

/** One issue (type 0) or subscription (type 1) of the issue list; url is its MIB file. */
class ServicePlusIssue {
    var id = 0L
    var type = 0
    var title: String? = null
    var coverUrl: String? = null
    var productIdentifier: String? = null
    var contentType: String? = null
    var url: String? = null
    var mibId = 0
    var size = 0L
}

/** What the user's role may read: entitled, deleted and unreleased issue ids. */
class Library {
    var deleted_issue_ids: List<Long>? = null
    var entitlements: List<Long>? = null
    var available_unreleased_issues: List<Long>? = null
}

class Folder {
    var id = 0L
    var name: String? = null
    var issue_ids: List<Long>? = null
}
