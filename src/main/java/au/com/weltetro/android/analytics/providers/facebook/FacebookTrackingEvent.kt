/*
 * Gives an event the name and the optional bundle that the Facebook provider logs.
 */
package au.com.weltetro.android.analytics.providers.facebook

import android.os.Bundle

import au.com.weltetro.android.analytics.TrackingEvent

interface FacebookTrackingEvent : TrackingEvent {

    val facebookEventName: String

    /**
     * Each logging branch passes this as is, even when it is null.
     */
    val facebookBundle: Bundle?

    companion object {

        const val FACEBOOK_EVENT_PARAM_CONTENT_TYPE_PRODUCT = "product"
        const val FACEBOOK_EVENT_PARAM_CONTENT_TYPE_EVENT = "event"
    }
}
