/*
 * Sends events to Facebook through one app events logger made from the context. track makes a
 * single call per event, logging it as a purchase in Australian dollars, a named event with a
 * value to sum, or a plain named event. Other events and customer IDs are ignored.
 */
package au.com.weltetro.android.analytics.providers.facebook

import android.content.Context

import au.com.weltetro.android.analytics.TrackingEvent
import au.com.weltetro.android.analytics.TrackingProvider

import com.facebook.appevents.AppEventsLogger

import java.util.Currency

class FacebookTrackingProvider(val context: Context) : TrackingProvider {

    private val appEventsLogger: AppEventsLogger

    init {
        appEventsLogger = AppEventsLogger.newLogger(context)
    }

    override fun registerCustomerId(customerId: String?) {
        // no implementation
    }

    override fun track(trackingEvent: TrackingEvent) {
        // The subtypes are checked first because both extend FacebookTrackingEvent, so an event
        // that implements both the purchase and value interfaces is logged only as a purchase.
        if (trackingEvent is FacebookTrackingPurchaseEvent) {
            val currency = Currency.getInstance("AUD")
            appEventsLogger.logPurchase(
                trackingEvent.facebookPurchaseAmount,
                currency,
                trackingEvent.facebookBundle
            )
        } else if (trackingEvent is FacebookTrackingValueEvent) {
            appEventsLogger.logEvent(
                trackingEvent.facebookEventName,
                trackingEvent.facebookValueToSum,
                trackingEvent.facebookBundle
            )
        } else if (trackingEvent is FacebookTrackingEvent) {
            appEventsLogger.logEvent(
                trackingEvent.facebookEventName,
                trackingEvent.facebookBundle
            )
        }
    }
}
