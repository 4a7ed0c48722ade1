/*
 * Turns a cart view into a Firebase event and a Branch event when the object is created. The same
 * TrackItem list is converted once for each provider through that provider's helper singleton.
 * Both payloads fix the currency to Australian dollars whatever the input.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.providers.branch.BranchAnalyticsHelper
import au.com.weltetro.android.analytics.providers.branch.BranchTrackingEvent
import au.com.weltetro.android.analytics.providers.firebase.FirebaseAnalyticsHelper
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import au.com.weltetro.android.putDoubleOrIgnore
import com.google.firebase.analytics.FirebaseAnalytics
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType

data class ViewCartEvent(
    private val itemsValue: Double?,
    private val items: List<TrackItem>,
): FirebaseTrackingEvent,
    BranchTrackingEvent {

    override val firebaseName: String = FirebaseAnalytics.Event.VIEW_CART
    override val firebaseBundle = Bundle().apply {
        // itemsValue is nullable, so it goes through putDoubleOrIgnore; Bundle.putDouble takes
        // only a non-null Double.
        putDoubleOrIgnore(FirebaseAnalytics.Param.VALUE, itemsValue)
        putString(FirebaseAnalytics.Param.CURRENCY, "AUD")
        // The items array is written for every cart, including an empty one.
        putParcelableArray(
            FirebaseAnalytics.Param.ITEMS,
            FirebaseAnalyticsHelper.instance.convertTrackItemListToArrayBundle(items)
        )
    }

    override val branchEvent = BranchEvent(BRANCH_STANDARD_EVENT.VIEW_CART).also { event ->
        val universalObjectArr = BranchAnalyticsHelper.instance
            .convertTrackItemListToArrayBranchUniversalObjectList(items)
        event.setCurrency(CurrencyType.AUD)
        // Branch gets content items only when the conversion yields at least one object. An empty
        // cart sends VIEW_CART with a currency but no items.
        if (universalObjectArr.isNotEmpty()) {
            event.addContentItems(universalObjectArr)
        }
    }
}
