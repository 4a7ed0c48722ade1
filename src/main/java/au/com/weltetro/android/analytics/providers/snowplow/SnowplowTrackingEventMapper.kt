package au.com.weltetro.android.analytics.providers.snowplow

import au.com.weltetro.android.analytics.TrackingEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Maps internal Snowplow Events
 * To universal Tracking Events to be dispatched to external systems
 */
internal object SnowplowTrackingEventMapper {

    private const val SNOWPLOW_JSON_PAYLOAD_EVENT_NAME = "e"
    private const val SNOWPLOW_JSON_PAYLOAD_DATA = "data"
    private const val SNOWPLOW_JSON_PAYLOAD_CONTEXT = "context"

    const val SNOWPLOW_EVENT_NAME_PAGE_VIEW = "page_view"

    val gson = Gson()

    /**
     * Order matters because the first mapper whose canHandleEvent returns true wins.
     */
    private val mappers = arrayListOf<SnowplowEventMapper>(
        AddToCartSnowplowEventMapper(),
        ProductListInteractionSnowplowEventMapper(),
        ProductViewSnowplowEventMapper(),
        CheckoutSnowplowEventMapper()
    )

    /**
     * Maps Snowplow event to a external system tracking event
     * @param jsonSnowplowData the JSON string passed to Snowplow
     * @return external system tracking event data
     */
    fun mapEvent(jsonSnowplowData: String): TrackingEvent? = try {
        val jsonObject = JSONObject(jsonSnowplowData)
        // getString throws if "e" is missing. The catch below then turns that into null.
        val eventName = jsonObject.getString(SNOWPLOW_JSON_PAYLOAD_EVENT_NAME)
        // optJSONObject gives null when the key is absent or is not an object, so data and context
        // may be null.
        val data = jsonObject.optJSONObject(SNOWPLOW_JSON_PAYLOAD_DATA)?.toString()
        val context = jsonObject.optJSONObject(SNOWPLOW_JSON_PAYLOAD_CONTEXT)?.toString()

        // Returns null when no mapper accepts the event.
        mappers.firstOrNull { it.canHandleEvent(eventName, context) }
            ?.mapEvent(SnowplowTrackingEvent(eventName, data, context))
    } catch (e: Exception) {
        // Any parsing or mapping failure is recorded and null is returned instead of the exception
        // being thrown.
        FirebaseCrashlytics.getInstance().recordException(e)
        null
    }
}
