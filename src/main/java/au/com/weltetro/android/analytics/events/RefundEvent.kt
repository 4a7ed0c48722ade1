/*
 * Builds the Firebase "refund" event for a refunded transaction. The constructor values are
 * written into a Bundle once, when the object is created, and a provider reads firebaseName and
 * firebaseBundle from it. No other provider interface is implemented, so only Firebase receives
 * this event.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.providers.firebase.FirebaseAnalyticsHelper
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import au.com.weltetro.android.putDoubleOrIgnore

data class RefundEvent(
    private val affiliation: String?,
    private val coupon: String?,
    private val transactionId: String?,
    private val shipping: Double?,
    private val tax: Double?,
    private val itemsValue: Double?,
    private val items: List<TrackItem>
) : FirebaseTrackingEvent {

    override val firebaseName = "refund"
    /**
     * Bundle.putString accepts null, so a null string is still stored under its key. The three
     * amounts go through putDoubleOrIgnore instead.
     */
    override val firebaseBundle = Bundle().also {
        it.putString("affiliation", affiliation)
        it.putString("coupon", coupon)
        // Currency is fixed here, so every amount in this event is reported as Australian dollars.
        it.putString("currency", "AUD")
        it.putString("transaction_id", transactionId)
        it.putDoubleOrIgnore("shipping", shipping)
        it.putDoubleOrIgnore("tax", tax)
        it.putDoubleOrIgnore("value", itemsValue)

        val itemsBundle = FirebaseAnalyticsHelper.instance.convertTrackItemListToArrayBundle(items)
        it.putParcelableArray("items", itemsBundle)
    }
}
