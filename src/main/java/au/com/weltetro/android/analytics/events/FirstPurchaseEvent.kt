/*
 * Builds the AppsFlyer first_purchase payload from a transaction id, its items and a Float
 * revenue, once at construction, with currency fixed at AUD.
 */
package au.com.weltetro.android.analytics.events

import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.providers.appsflyer.AppsFlyerTrackingEvent
import au.com.weltetro.android.setOrIgnore

data class FirstPurchaseEvent(
    private val transactionId: String?,
    private val items: List<TrackItem>,
    private val revenue: Float?
) : AppsFlyerTrackingEvent {

    // AppsFlyer
    override val appsFlyerEventValues: Map<String, Any> = LinkedHashMap<String, Any>().apply {
        val idLst = items.map { it.id }.toTypedArray()
        // Unlike the checkout event, quantities go out per item as an array parallel to ids and
        // prices, nulls included. af_content_type carries each item's category rather than a fixed
        // string.
        val quantityLst = items.map { it.quantity }.toTypedArray()
        val priceLst = items.map { it.price }.toTypedArray()
        val categoryLst = items.map { it.category }.toTypedArray()

        this["af_currency"] = "AUD"
        setOrIgnore("af_price", priceLst)
        setOrIgnore("af_content_id", idLst)
        setOrIgnore("af_content_type", categoryLst)
        setOrIgnore("af_revenue", revenue)
        setOrIgnore("af_order_id", transactionId)
        // The same transaction id fills both the order and the receipt fields.
        setOrIgnore("af_receipt_id", transactionId)
        setOrIgnore("af_quantity", quantityLst)
    }

    override val appsFlyerEventName: String = "first_purchase"
}
