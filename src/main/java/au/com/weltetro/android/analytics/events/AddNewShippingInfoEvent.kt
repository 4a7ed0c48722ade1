/*
 * Describes one added-shipping-info action for Firebase only. The constructor eagerly builds the
 * add_shipping_info bundle with coupon, the fixed currency code, shipping tier, value and items.
 * It matches the payment-info event's Firebase payload, with shipping_tier in place of
 * payment_type.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.TRACKING_EVENT_PARAM_CURRENCY_CODE
import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.providers.firebase.FirebaseAnalyticsHelper
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import au.com.weltetro.android.putDoubleOrIgnore

/**
 * The event triggered when a new shipping info is added
 */
data class AddNewShippingInfoEvent(
    private val coupon: String?,
    private val shippingTier: String?,
    private val itemsValue: Double?,
    private val items: List<TrackItem>
) : FirebaseTrackingEvent {
    override val firebaseName = "add_shipping_info"

    override val firebaseBundle = run {
        val bundle = Bundle()
        bundle.putString("coupon", coupon)
        bundle.putString("currency", TRACKING_EVENT_PARAM_CURRENCY_CODE)
        // A null shippingTier is still stored under its key, because Bundle.putString accepts
        // null.
        bundle.putString("shipping_tier", shippingTier)
        bundle.putDoubleOrIgnore(
            "value",
            itemsValue
        )

        val itemsArrayBundle =
            FirebaseAnalyticsHelper.instance.convertTrackItemListToArrayBundle(items)
        bundle.putParcelableArray(
            "items",
            itemsArrayBundle
        )

        bundle
    }
}
