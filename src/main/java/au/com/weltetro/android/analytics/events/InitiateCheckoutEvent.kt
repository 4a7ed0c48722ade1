/*
 * Describes the start of a checkout and turns it into the payload each analytics provider expects:
 * a Firebase bundle, an AppsFlyer values map, a Facebook bundle and a Branch event. Every payload
 * is built in a property initializer, so all four are computed once, when the object is
 * constructed, and are never rebuilt. The shared helper and serializer singletons are called at
 * that moment. Currency is fixed to AUD in every provider's payload.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.putDoubleOrIgnore
import au.com.weltetro.android.setOrIgnore
import au.com.weltetro.android.analytics.SimplifiedParamJsonSerializer
import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.providers.appsflyer.AppsFlyerTrackingEvent
import au.com.weltetro.android.analytics.providers.branch.BranchAnalyticsHelper
import au.com.weltetro.android.analytics.providers.branch.BranchTrackingEvent
import au.com.weltetro.android.analytics.providers.facebook.FacebookTrackingEvent
import au.com.weltetro.android.analytics.providers.firebase.FirebaseAnalyticsHelper
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType

/**
 * Equality and hashCode come only from these four constructor values, not from the payload
 * properties derived in the body.
 */
data class InitiateCheckoutEvent(
    private val coupon: String?,
    private val itemsValue: Double?,
    private val items: List<TrackItem>,
    private val paymentInfoAvailable: Boolean
) : FirebaseTrackingEvent,
    AppsFlyerTrackingEvent, FacebookTrackingEvent, BranchTrackingEvent {

    override val firebaseName: String = "begin_checkout"

    override val firebaseBundle: Bundle = Bundle().apply {
        putString("coupon", coupon)
        // itemsValue is nullable, so it goes through putDoubleOrIgnore. The nullable coupon is
        // passed straight to putString, which accepts null.
        putDoubleOrIgnore("value", itemsValue)
        putString("currency", "AUD")
        putParcelableArray(
            "items",
            FirebaseAnalyticsHelper.instance.convertTrackItemListToArrayBundle(items)
        )
    }

    override val appsFlyerEventValues: Map<String, Any> = mutableMapOf<String, Any>().apply {
        // The four arrays run in parallel, so index i of each describes items[i]. Two items give
        // af_content_id [id0, id1] and af_price [price0, price1].
        val itemIdArray = items.map{f -> f.id}.toTypedArray()
        val itemCategoryArray = items.map{f -> f.category}.toTypedArray()
        val itemQuantityArray = items.map{f -> f.quantity}.toTypedArray()
        val itemPriceArray = items.map{f -> f.price}.toTypedArray()
        put("af_currency", "AUD")
        setOrIgnore("af_price", itemPriceArray)
        setOrIgnore("af_content_id", itemIdArray)
        setOrIgnore("af_content_type", itemCategoryArray)
        setOrIgnore("af_quantity", itemQuantityArray)
    }
    override val appsFlyerEventName: String = "af_initiated_checkout"

    override val facebookBundle: Bundle? = Bundle().apply {
        putString("fb_content_type", "")
        putString("fb_content", SimplifiedParamJsonSerializer.getInstance().getSimplifiedTrackItemJsonString(items))
        putInt("fb_num_items", items.size)
        // The flag is sent as an int: true becomes 1 and false becomes 0.
        putInt("fb_payment_info_available", if (paymentInfoAvailable) 1 else 0)
        putString("fb_currency", "AUD")
    }
    override val facebookEventName: String = "fb_mobile_initiated_checkout"

    override val branchEvent: BranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.INITIATE_PURCHASE).apply {
        val branchItems = BranchAnalyticsHelper.instance.convertTrackItemListToArrayBranchUniversalObjectList(items)
        setCurrency(CurrencyType.AUD)
        // Content items are attached only when the conversion returns at least one. An empty
        // result leaves the event with only its currency.
        if (branchItems.isNotEmpty()) addContentItems(branchItems)
    }
}
