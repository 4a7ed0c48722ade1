/*
 * Turns a product view into the Firebase, AppsFlyer, Facebook and Branch payloads, all computed
 * once in property initializers when the object is constructed. Unlike the checkout event, it
 * implements the Facebook value variant, so it also exposes a numeric value to sum. It labels its
 * content as product for both AppsFlyer and Facebook.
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
import au.com.weltetro.android.analytics.providers.facebook.FacebookTrackingValueEvent
import au.com.weltetro.android.analytics.providers.firebase.FirebaseAnalyticsHelper
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType

data class ProductViewEvent(
    private val itemsValue: Double?,
    private val items: List<TrackItem>
) : FirebaseTrackingEvent, AppsFlyerTrackingEvent,
    FacebookTrackingValueEvent, BranchTrackingEvent {

    override val firebaseName: String = "view_item"

    override val firebaseBundle: Bundle = Bundle().apply {
        putDoubleOrIgnore("value", itemsValue)
        putString("currency", "AUD")
        putParcelableArray(
            "items",
            FirebaseAnalyticsHelper.instance.convertTrackItemListToArrayBundle(items)
        )
    }

    override val appsFlyerEventValues: Map<String, Any> = mutableMapOf<String, Any>().apply {
        // The id, price and name arrays run in parallel to items, so af_content_id, af_price and
        // af_description line up index by index. af_content_type is the single string product, not
        // an array.
        val itemIdArray = items.map{f -> f.id}.toTypedArray()
        val itemPriceArray = items.map{f -> f.price}.toTypedArray()
        val itemNameArray = items.map{f -> f.name}.toTypedArray()
        put("af_currency", "AUD")
        setOrIgnore("af_price", itemPriceArray)
        setOrIgnore("af_content_id", itemIdArray)
        setOrIgnore("af_content_type", "product")
        setOrIgnore("af_description", itemNameArray)
    }

    override val appsFlyerEventName: String = "af_content_view"

    override val facebookBundle: Bundle = Bundle().apply {
        putString("fb_content_type", "product")
        putString("fb_currency", "AUD")
        // Only the item ids reach Facebook here, joined into one string by getIdJsonString under
        // fb_content_id.
        putString(
            "fb_content_id",
            SimplifiedParamJsonSerializer.getInstance()
                .getIdJsonString(items.map { f -> f.id })
        )
    }
    override val facebookEventName: String = "fb_mobile_content_view"
    /**
     * A missing itemsValue is reported as 0.0, so a null total adds nothing to the sum, while
     * 19.95 passes through unchanged.
     */
    override val facebookValueToSum: Double = itemsValue ?: 0.0
    override val branchEvent: BranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEM).apply {
        val branchItems = BranchAnalyticsHelper.instance.convertTrackItemListToArrayBranchUniversalObjectList(items)
        setCurrency(CurrencyType.AUD)
        // An empty conversion result is not added, which leaves only the currency on the VIEW_ITEM
        // event.
        if (branchItems.isNotEmpty()) addContentItems(branchItems)
    }
}
