/*
 * Sends tracking events to Firebase Analytics. Only events implementing FirebaseTrackingEvent are
 * logged, using the name and Bundle they supply. All other events are ignored without error.
 */
package au.com.weltetro.android.analytics.providers.firebase

import android.content.Context

import au.com.weltetro.android.analytics.TrackingEvent
import au.com.weltetro.android.analytics.TrackingProvider

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseTrackingProvider(
    context: Context
) : TrackingProvider {

    /**
     * Obtained once, at construction, from the given context.
     */
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun track(trackingEvent: TrackingEvent) {
        if (trackingEvent is FirebaseTrackingEvent) {
            firebaseAnalytics.logEvent(trackingEvent.firebaseName, trackingEvent.firebaseBundle)
        }
    }

    override fun registerCustomerId(customerId: String?) {
        // Not supported.
    }
}
