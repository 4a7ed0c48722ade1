/*
 * Builds TrackItem values from Snowplow product shapes, putting id, title, price and brand in the
 * first four positions, quantity in the fifth and category in the sixth; each converter passes
 * null for whatever its shape lacks.
 */
package au.com.weltetro.android.analytics.providers.snowplow

import au.com.weltetro.android.analytics.TrackItem

/**
 * Helper class to convert Snowplow event data into TrackItems
 */
internal class SnowplowTrackingEventHelper {

    /**
     * The caller supplies quantity rather than it being read from snowplowData.
     */
    fun convertSnowplowDataToTrackItem(
        snowplowData: ProductItemSnowplowTrackingEventData,
        quantity: Long?
    ) = TrackItem(
        snowplowData.productId,
        snowplowData.title,
        snowplowData.price,
        snowplowData.brandName,
        quantity,
        null
    )

    fun convertSnowplowProductViewDataToTrackItem(
        snowplowData: ProductViewSnowplowTrackingEventData.ProductViewData.ProductViewItem
    ) = TrackItem(
        snowplowData.productId,
        snowplowData.title,
        snowplowData.price,
        snowplowData.brandName,
        null,
        snowplowData.category
    )

    fun convertSnowplowCheckoutProductDataToTrackItem(
        snowplowData: CheckoutSnowplowTrackingEventData.CheckoutProductSnowplowTrackingEventData.CheckoutProductDataSnowplowTrackingEventData
    ) = TrackItem(
        snowplowData.productId,
        snowplowData.title,
        snowplowData.price,
        snowplowData.brandName,
        snowplowData.quantity,
        null
    )

    companion object {
        // Created on first access; lazy's default mode synchronises creation across threads.
        val instance by lazy { SnowplowTrackingEventHelper() }
    }

}
