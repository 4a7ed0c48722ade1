/*
 * Gives an event the name and the optional value map that the AppsFlyer provider logs.
 */
package au.com.weltetro.android.analytics.providers.appsflyer

import au.com.weltetro.android.analytics.TrackingEvent

interface AppsFlyerTrackingEvent : TrackingEvent {

    val appsFlyerEventName: String

    val appsFlyerEventValues: Map<String, Any>?

    companion object {

        const val APPSFLYER_EVENT_PARAM_CONTENT_TYPE_PRODUCT = "product"
    }
}
