/*
 * Sends events to AppsFlyer. The constructor sets up the shared SDK instance with a conversion
 * listener and then starts it. track logs only events that implement AppsFlyerTrackingEvent,
 * passing their name and values, and customer IDs are ignored.
 */
package au.com.weltetro.android.analytics.providers.appsflyer

import android.content.Context

import au.com.weltetro.android.analytics.TrackingEvent
import au.com.weltetro.android.analytics.TrackingProvider

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib

class AppsFlyerTrackingProvider(val context: Context) : TrackingProvider {
    /**
     * Holds the same AppsFlyerLib singleton that init configured and started.
     */
    private val appsFlyerAnalytics: AppsFlyerLib

    init {
        val conversionDataListener: AppsFlyerConversionListener = ConversionDataListener()

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, context)
        AppsFlyerLib.getInstance().start(context)
        AppsFlyerLib.getInstance().setDebugLog(false)
        appsFlyerAnalytics = AppsFlyerLib.getInstance()
    }

    override fun registerCustomerId(customerId: String?) {
        // no implementation
    }

    override fun track(trackingEvent: TrackingEvent) {
        // Any other event type is dropped without a log line or error.
        if (trackingEvent is AppsFlyerTrackingEvent) {
            appsFlyerAnalytics.logEvent(
                context,
                trackingEvent.appsFlyerEventName,
                trackingEvent.appsFlyerEventValues
            )
        }
    }
}
