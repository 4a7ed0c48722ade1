/*
 * Describes one completed purchase as an analytics event for Firebase, AppsFlyer, Facebook and
 * Branch. Each provider's payload is built once, when the object is created, from the same
 * constructor values. Firebase and Facebook get Bundles and AppsFlyer gets an insertion-ordered
 * map. Branch gets two BranchEvent objects, a standard purchase and a custom-named one, which
 * share one parameter-filling extension so their fields match. Currency is fixed at AUD
 * throughout.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.SimplifiedParamJsonSerializer
import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.providers.appsflyer.AppsFlyerTrackingEvent
import au.com.weltetro.android.analytics.providers.branch.BranchAnalyticsHelper
import au.com.weltetro.android.analytics.providers.branch.BranchTrackingEvent
import au.com.weltetro.android.analytics.providers.branch.BranchTrackingPurchaseEvent
import au.com.weltetro.android.analytics.providers.facebook.FacebookTrackingPurchaseEvent
import au.com.weltetro.android.analytics.providers.firebase.FirebaseAnalyticsHelper
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import au.com.weltetro.android.putDoubleOrIgnore
import au.com.weltetro.android.setOrIgnore
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType
import java.math.BigDecimal

data class CheckoutEvent(
    private val affiliation: String?,
    private val coupon: String?,
    private val transactionId: String?,
    private val shipping: Double?,
    private val tax: Double?,
    private val itemsValue: Double,
    private val items: List<TrackItem>,
    private val revenue: Double?
) : FirebaseTrackingEvent,
    AppsFlyerTrackingEvent,
    FacebookTrackingPurchaseEvent,
    BranchTrackingPurchaseEvent {

    // Firebase
    override val firebaseName: String = "purchase"

    override val firebaseBundle: Bundle = Bundle().apply {
        putString("affiliation", affiliation)
        putString("coupon", coupon)
        putString("currency", "AUD")
        putString("transaction_id", transactionId)
        // The nullable shipping and tax go through putDoubleOrIgnore, while the non-null
        // itemsValue is put directly.
        putDoubleOrIgnore("shipping", shipping)
        putDoubleOrIgnore("tax", tax)
        // The Firebase value is itemsValue, while AppsFlyer and Branch report revenue, so the two
        // figures can differ between providers.
        putDouble("value", itemsValue)

        putParcelableArray(
            "items",
            FirebaseAnalyticsHelper.instance
                .convertTrackItemListToArrayBundle(items)
        )
    }

    // AppsFlyer
    override val appsFlyerEventValues: Map<String, Any> = LinkedHashMap<String, Any>().apply {
        // The id and price arrays are built from items in the same order, so index i of each
        // refers to the same item.
        val idLst = items.map { it.id }.toTypedArray()
        // Quantities are summed into one total with null counted as zero, so quantities 2, null
        // and 3 give 5.
        val quantityTotal = items.sumOf { it.quantity ?: 0L }
        val priceLst = items.map { it.price }.toTypedArray()

        this["af_currency"] = "AUD"
        setOrIgnore("af_price", priceLst)
        setOrIgnore("af_revenue", revenue)
        setOrIgnore("af_order_id", transactionId)
        setOrIgnore("af_content_id", idLst)
        setOrIgnore("af_content_type", "product")
        setOrIgnore("af_quantity", quantityTotal)
        setOrIgnore(
            "af_content",
            SimplifiedParamJsonSerializer
                .getInstance()
                .getSimplifiedTrackItemJsonString(items)
        )
    }

    override val appsFlyerEventName: String = "af_purchase"

    // Facebook
    override val facebookBundle: Bundle = Bundle().apply {
        putString("fb_content_type", "product")
        putString(
            "fb_content",
            SimplifiedParamJsonSerializer
                .getInstance()
                .getSimplifiedTrackItemJsonString(items)
        )
    }

    override val facebookEventName: String = ""

    // Branch
    override val branchEvent: BranchEvent =
        BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE).setBranchCheckoutEventParams()

    override val branchCustomPurchaseEvent: BranchEvent =
        BranchEvent(BranchTrackingEvent.BRANCH_CUSTOM_PURCHASE_EVENT_NAME).setBranchCheckoutEventParams()

    /**
     * Converting through toString keeps the decimal as the Double prints it, so 19.99 becomes
     * exactly 19.99 rather than the long binary expansion that BigDecimal(19.99) would give.
     */
    override val facebookPurchaseAmount: BigDecimal = BigDecimal(itemsValue.toString())

    // Common function to all Branch events
    private fun BranchEvent.setBranchCheckoutEventParams(): BranchEvent {
        // Mutates the receiver and returns it, so it can be chained onto either BranchEvent
        // constructor and both Branch events get the same transaction, currency, coupon and item
        // parameters.
        val contentItems: List<BranchUniversalObject> = BranchAnalyticsHelper.instance
            .convertTrackItemListToArrayBranchUniversalObjectList(items)

        this.setTransactionID(transactionId)
        this.setCurrency(CurrencyType.AUD)
        this.setCoupon(coupon)

        // Revenue and shipping are set only when present, and content items are added only when
        // the list is non-empty. Tax is never passed to Branch here.
        revenue?.let { this.setRevenue(it) }
        shipping?.let { this.setShipping(it) }
        if (contentItems.isNotEmpty()) this.addContentItems(contentItems)

        return this
    }
}
