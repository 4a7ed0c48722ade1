/*
 * Gson-bound model of a checkout tracking payload: a list of checkout entries, each holding an
 * order id and success flag, and a list of product entries, each holding one line item. Both
 * levels nest their fields under a data object, and snake_case JSON keys map to camelCase
 * properties through SerializedName.
 */
package au.com.weltetro.android.analytics.providers.snowplow

import com.google.gson.annotations.SerializedName

data class CheckoutSnowplowTrackingEventData(
    val checkout: List<CheckoutDetailSnowplowTrackingEventData>,
    val product: List<CheckoutProductSnowplowTrackingEventData>
) {

    data class CheckoutDetailSnowplowTrackingEventData(
        val data: CheckoutDataSnowplowTrackingEventData
    ) {

        data class CheckoutDataSnowplowTrackingEventData(
            @SerializedName("order_id") val orderId: String,
            val success: Boolean
        )
    }

    data class CheckoutProductSnowplowTrackingEventData(
        val data: CheckoutProductDataSnowplowTrackingEventData
    ) {

        /**
         * Shares product id, title, price and brand with the other product payloads, and adds
         * quantity, coupons and the shipping cost range.
         */
        data class CheckoutProductDataSnowplowTrackingEventData(
            @SerializedName("product_id") override val productId: String,
            override val title: String?,
            override val price: Double?,
            @SerializedName("brand_name") override val brandName: String?,
            val quantity: Long,
            val coupons: String?,
            @SerializedName("minimum_shipping_cost") val minimumShippingCost: Double?,
            @SerializedName("maximum_shipping_cost") val maximumShippingCost: Double?
        ) :
                ProductItemSnowplowTrackingEventData
    }

}
