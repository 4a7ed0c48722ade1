/*
 * Turns a Snowplow page view whose context holds both checkout and product entries into a
 * CheckoutEvent. canHandleEvent only checks the event name and that both keys are present.
 * mapEvent then parses the context with Gson, keeps it only when the first checkout entry
 * succeeded, converts each product into a TrackItem, and reports their summed cost as both items
 * value and revenue.
 */
package au.com.weltetro.android.analytics.providers.snowplow

import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.TrackingEvent
import au.com.weltetro.android.analytics.events.CheckoutEvent

import org.json.JSONObject

class CheckoutSnowplowEventMapper : SnowplowEventMapper {

    companion object {
        const val SNOWPLOW_EVENT_NAME_CHECKOUT = "checkout"
        const val SNOWPLOW_EVENT_NAME_CHECKOUT_PRODUCTS_DETAIL = "product"
    }

    override fun canHandleEvent(eventName: String, context: String?): Boolean {
        // The blank check runs first, so JSONObject is never built from null or blank text.
        // Non-blank text that is not valid JSON still throws JSONException.
        return (eventName == SnowplowTrackingEventMapper.SNOWPLOW_EVENT_NAME_PAGE_VIEW) && (!context.isNullOrBlank())
                && JSONObject(context).let {
            it.has(SNOWPLOW_EVENT_NAME_CHECKOUT)
                    && it.has(SNOWPLOW_EVENT_NAME_CHECKOUT_PRODUCTS_DETAIL)
        }
    }

    override fun mapEvent(snowplowTrackingEvent: SnowplowTrackingEvent): TrackingEvent? {
        val context = snowplowTrackingEvent.context
        return if (context != null) {
            // Passing the context through JSONObject makes invalid JSON throw before Gson reads
            // it.
            val adaptedContext = JSONObject(context).toString()
            val eventData =
                SnowplowTrackingEventMapper.gson.fromJson(
                    adaptedContext,
                    CheckoutSnowplowTrackingEventData::class.java
                )

            // Only the first checkout entry counts. An empty checkout list or an unsuccessful
            // order gives null.
            val order = eventData.checkout.firstOrNull()
            if ((order != null) && order.data.success) {
                val trackItems = eventData.product.map { checkoutProduct ->
                    SnowplowTrackingEventHelper.instance.convertSnowplowCheckoutProductDataToTrackItem(checkoutProduct.data)
                }

                // A missing price or quantity counts as zero. For example, price 10.0 with
                // quantity 3 adds 30.0 to the total.
                val totalCheckoutCost: Double =
                    trackItems.sumByDouble { (it.price ?: 0.0) * (it.quantity?.toDouble() ?: 0.0) }

                // Coupons come from the first product only, and default to an empty string when
                // there are no products or no coupons.
                val couponCodes = eventData.product.firstOrNull()?.data?.coupons ?: ""

                CheckoutEvent(
                    affiliation = null,
                    coupon = couponCodes,
                    transactionId = order.data.orderId,
                    tax = null,
                    shipping = null,
                    itemsValue = totalCheckoutCost,
                    items = trackItems,
                    revenue = totalCheckoutCost
                )
            } else {
                null
            }
        } else {
            null
        }
    }
}
