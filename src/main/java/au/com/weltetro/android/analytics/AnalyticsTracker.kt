/*
 * Sends analytics to four SDK-backed providers. The shared tracker is created lazily and builds
 * Firebase, AppsFlyer, Facebook and Branch providers from GlobalVars.context, using whatever value
 * it holds at the first getInstance call. After that, track and registerCustomerId pass each call
 * to every provider in list order.
 */
package au.com.weltetro.android.analytics

import android.util.Log
import au.com.weltetro.android.GlobalVars
import au.com.weltetro.android.analytics.providers.appsflyer.AppsFlyerTrackingProvider
import au.com.weltetro.android.analytics.providers.branch.BranchTrackingProvider
import au.com.weltetro.android.analytics.providers.facebook.FacebookTrackingProvider
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingProvider

class AnalyticsTracker {
    private val providers: MutableList<TrackingProvider>

    init {
        // Built once per tracker; this list order is the order in which every provider receives
        // each call.
        providers = mutableListOf(
            FirebaseTrackingProvider(GlobalVars.context),
            AppsFlyerTrackingProvider(GlobalVars.context),
            FacebookTrackingProvider(GlobalVars.context),
            BranchTrackingProvider(GlobalVars.context)
        )
    }

    /**
     * Tracks a tracking event and sends it to each provider
     */
    fun track(trackingEvent: TrackingEvent) {
        Log.d(TAG, "track: $trackingEvent")

        // There is no catch, so a provider that throws stops delivery to the providers after it.
        for (provider in providers) provider.track(trackingEvent)
    }

    /**
     * Registers a customer ID to the tracking providers
     */
    fun registerCustomerId(customerId: String) {
        for (provider in providers) provider.registerCustomerId(customerId)
    }

    companion object {
        const val TAG = "AnalyticsTracker"

        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still build only one
         * tracker.
         */
        private val sharedInstance: AnalyticsTracker by lazy { AnalyticsTracker() }

        fun getInstance(): AnalyticsTracker {
            return sharedInstance
        }
    }
}
