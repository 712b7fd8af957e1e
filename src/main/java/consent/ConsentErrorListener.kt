/*
 * An RxJava consumer that hands each consent error to the activity's consent-error logging.
 */
package consent

import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity
import io.reactivex.rxjava3.functions.Consumer

object ConsentErrorListener : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        WhiteLabelActivity.logAnalyticsConsentError(e)
    }
}
