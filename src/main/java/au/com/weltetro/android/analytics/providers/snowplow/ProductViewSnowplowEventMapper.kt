/*
 * Builds a ProductViewEvent from a page-view Snowplow event whose context JSON carries a
 * product_view array. canHandleEvent accepts only such page views. mapEvent reads that array from
 * the context rather than the data and converts each entry's nested product to a tracked item.
 */
package au.com.weltetro.android.analytics.providers.snowplow

import au.com.weltetro.android.analytics.TrackingEvent
import au.com.weltetro.android.analytics.events.ProductViewEvent
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class ProductViewSnowplowEventMapper : SnowplowEventMapper {

    companion object {
        const val SNOWPLOW_EVENT_NAME_PRODUCT_VIEW = "product_view"
    }

    override fun canHandleEvent(eventName: String, context: String?): Boolean {
        // The blank check short-circuits, so JSONObject parses only non-blank context text.
        return eventName == SnowplowTrackingEventMapper.SNOWPLOW_EVENT_NAME_PAGE_VIEW
                && !context.isNullOrBlank() && JSONObject(context).has(SNOWPLOW_EVENT_NAME_PRODUCT_VIEW)
    }

    override fun mapEvent(snowplowTrackingEvent: SnowplowTrackingEvent): TrackingEvent? {
        val context = snowplowTrackingEvent.context
        return context?.let {
            val productViewData = JSONObject(it).getJSONArray(SNOWPLOW_EVENT_NAME_PRODUCT_VIEW).toString()
            val listType = object : TypeToken<List<ProductViewSnowplowTrackingEventData>>() {}.type
            val productViewDataList = SnowplowTrackingEventMapper.gson.fromJson<List<ProductViewSnowplowTrackingEventData>>(productViewData, listType)

            val trackedItems = productViewDataList.map {
                SnowplowTrackingEventHelper.instance.convertSnowplowProductViewDataToTrackItem(it.data.product)
            }
            // Items without a price count as zero, so prices 10.0, null and 5.5 give 15.5.
            val totalValue = trackedItems.sumByDouble { it.price ?: 0.0 }
            ProductViewEvent(totalValue, trackedItems)
        }
    }
}
