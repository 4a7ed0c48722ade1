/*
 * Only writes each tracking event to the debug log, using the event's toString, and ignores the
 * customer ID.
 */
package au.com.weltetro.android.analytics.providers

import android.util.Log

import au.com.weltetro.android.analytics.TrackingEvent
import au.com.weltetro.android.analytics.TrackingProvider

class LogTrackingProvider : TrackingProvider {

    override fun registerCustomerId(customerId: String?) {
        // no implementation
    }

    override fun track(trackingEvent: TrackingEvent) {
        Log.d("LogTrackingProvider", "Track $trackingEvent")
    }
}
