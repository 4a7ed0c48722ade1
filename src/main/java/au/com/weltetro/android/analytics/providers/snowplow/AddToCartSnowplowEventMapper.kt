/*
 * Turns a Snowplow add_to_cart event into an AddToCartEvent. The event's JSON data is parsed with
 * the shared Gson, and only a successful addition produces an event, priced for a quantity of one.
 */
package au.com.weltetro.android.analytics.providers.snowplow

import au.com.weltetro.android.analytics.TrackingEvent
import au.com.weltetro.android.analytics.events.AddToCartEvent

class AddToCartSnowplowEventMapper : SnowplowEventMapper {

    companion object {
        const val SNOWPLOW_EVENT_NAME_ADD_TO_CART = "add_to_cart"
    }

    override fun canHandleEvent(eventName: String, context: String?): Boolean {
        return eventName == SNOWPLOW_EVENT_NAME_ADD_TO_CART
    }

    override fun mapEvent(snowplowTrackingEvent: SnowplowTrackingEvent): TrackingEvent? {

        val eventData = SnowplowTrackingEventMapper.gson.fromJson(
            snowplowTrackingEvent.data,
            AddToCartSnowplowTrackingEventData::class.java
        )

        // A failed add to cart returns null, so no event is produced.
        return if (eventData.addToCartSuccess) {
            // Cost is the unit price times one, so a price of 12.5 gives 12.5. A missing price
            // leaves the cost null.
            val costValue = eventData.price?.let { price -> 1 * price }
            val trackItem = SnowplowTrackingEventHelper.instance.convertSnowplowDataToTrackItem(eventData, 1)
            AddToCartEvent(costValue, trackItem)
        } else {
            null
        }
    }
}
