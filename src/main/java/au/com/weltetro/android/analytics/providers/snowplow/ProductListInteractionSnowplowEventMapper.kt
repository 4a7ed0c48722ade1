/*
 * Turns a product_list_interaction Snowplow event into a ProductListInteractionEvent.
 * canHandleEvent selects this mapper by event name alone and ignores the context. mapEvent then
 * parses the event's data JSON with the shared Gson instance, converts it to a tracked item and
 * pairs that item with the list name.
 */
package au.com.weltetro.android.analytics.providers.snowplow

import au.com.weltetro.android.analytics.TrackingEvent
import au.com.weltetro.android.analytics.events.ProductListInteractionEvent

class ProductListInteractionSnowplowEventMapper : SnowplowEventMapper {

    override fun canHandleEvent(eventName: String, context: String?): Boolean {
        return eventName == SNOWPLOW_EVENT_NAME_PRODUCT_LIST_INTERACTION
    }

    override fun mapEvent(snowplowTrackingEvent: SnowplowTrackingEvent): TrackingEvent {
        val snowplowData = SnowplowTrackingEventMapper.gson.fromJson(
            snowplowTrackingEvent.data,
            ProductListInteractionSnowplowTrackingEventData::class.java
        )
        val product = SnowplowTrackingEventHelper.instance.convertSnowplowDataToTrackItem(snowplowData, null)
        return ProductListInteractionEvent(snowplowData.listName, product)
    }

    companion object {
        const val SNOWPLOW_EVENT_NAME_PRODUCT_LIST_INTERACTION = "product_list_interaction"
    }
}
