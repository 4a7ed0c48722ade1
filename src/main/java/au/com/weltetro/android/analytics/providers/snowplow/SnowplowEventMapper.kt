package au.com.weltetro.android.analytics.providers.snowplow

import au.com.weltetro.android.analytics.TrackingEvent
import org.json.JSONException

/**
 * The tracking mapper asks each mapper in its registered order, and the first one that accepts the
 * event handles it.
 */
interface SnowplowEventMapper {

    /**
     * Determines if the mapper can handle the event
     * @param eventName the name of the Tracking event
     * @param context the Snowplow context data
     * @return true if the event can be mapped
     */
    @Throws(JSONException::class)
    fun canHandleEvent(eventName: String, context: String?): Boolean

    /**
     * Maps the Snowplow Event to a TrackingEvent
     * @param snowplowTrackingEvent the Snowplow Tracking Event
     */
    @Throws(JSONException::class)
    fun mapEvent(snowplowTrackingEvent: SnowplowTrackingEvent): TrackingEvent?
}
