/*
 * Describes one add-to-cart action as four provider payloads, for Firebase, AppsFlyer, Facebook
 * and Branch, all built from the same optional total value and a single TrackItem. Every payload
 * is an initialized val, so it is computed once when the event is constructed and reflects the
 * item as it was then. Currency is fixed to AUD in each payload.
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
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.facebook.appevents.AppEventsConstants
import com.google.firebase.analytics.FirebaseAnalytics
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType

data class AddToCartEvent(
    private val itemsValue: Double?,
    private val item: TrackItem
) : FirebaseTrackingEvent, AppsFlyerTrackingEvent, FacebookTrackingValueEvent, BranchTrackingEvent {

    override val firebaseName: String = FirebaseAnalytics.Event.ADD_TO_CART
    /**
     * The item list holds exactly one Bundle, produced by FirebaseAnalyticsHelper from the same
     * item, because this event concerns a single product.
     */
    override val firebaseBundle: Bundle = Bundle().apply {
        putDoubleOrIgnore(FirebaseAnalytics.Param.VALUE, itemsValue)
        putString(FirebaseAnalytics.Param.CURRENCY, "AUD")

        putParcelableArray(
            FirebaseAnalytics.Param.ITEMS,
            listOf(
                FirebaseAnalyticsHelper.instance.convertTrackItemToBundle(item)
            ).toTypedArray<Bundle>()
        )
    }

    /**
     * Backed by a MutableMap that is filled once inside apply and then exposed read-only; its
     * values are typed as non-null Any.
     */
    override val appsFlyerEventValues: Map<String, Any> = mutableMapOf<String, Any>().apply {
        put(AFInAppEventParameterName.CURRENCY, "AUD")

        this.setOrIgnore(AFInAppEventParameterName.CONTENT_TYPE, "product")
        this.setOrIgnore(AFInAppEventParameterName.CONTENT_ID, item.id)
        this.setOrIgnore(AFInAppEventParameterName.PRICE, item.price)
        this.setOrIgnore(AFInAppEventParameterName.QUANTITY, item.quantity)
    }

    override val appsFlyerEventName: String = AFInAppEventType.ADD_TO_CART

    override val facebookBundle: Bundle = Bundle().apply {
        putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product")
        putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "AUD")

        // The content parameter carries the item as a JSON string from
        // SimplifiedParamJsonSerializer rather than as a nested bundle.
        putString(
            AppEventsConstants.EVENT_PARAM_CONTENT,
            SimplifiedParamJsonSerializer.getInstance().getSimplifiedTrackItemJsonString(item)
        )
        putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, item.id)
    }

    override val facebookEventName: String = AppEventsConstants.EVENT_NAME_ADDED_TO_CART
    /**
     * A null itemsValue is reported as 0.0; for example, null gives 0.0 while 19.95 passes through
     * unchanged.
     */
    override val facebookValueToSum: Double = itemsValue ?: 0.0

    override val branchEvent: BranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART)
        .apply {
            setCurrency(CurrencyType.AUD)
            // Revenue is set only when itemsValue is non-null, so a missing value leaves Branch
            // revenue unset, whereas the Facebook sum above becomes zero.
            itemsValue?.let { setRevenue(itemsValue) }

            this.addContentItems(
                BranchAnalyticsHelper.instance.convertTrackItemToBranchUniversalObject(
                    item
                )
            )
        }
}
