// Stand-in for Google Analytics' HitBuilders (com.google.android.gms:play-services-analytics),
// which is not served here: a screen-view hit as a map holding the campaign's utm_* parameters.
package com.google.android.gms.analytics

import android.net.Uri

class HitBuilders {

    class ScreenViewBuilder {
        private val params = HashMap<String, String>()

        // The utm_* parameters are read from the URL's query and from its "referrer" parameter.
        fun setCampaignParamsFromUrl(url: String): ScreenViewBuilder {
            val uri = Uri.parse(url)
            val referrer = uri.getQueryParameter("referrer")
            for (u in listOfNotNull(uri, referrer?.let { Uri.parse("?$it") })) {
                for (name in u.queryParameterNames) {
                    if (name.startsWith("utm_")) params[name] = u.getQueryParameter(name) ?: ""
                }
            }
            return this
        }

        fun build(): Map<String, String> = HashMap(params)
    }
}
