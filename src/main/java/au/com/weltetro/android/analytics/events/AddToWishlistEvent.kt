/*
 * Describes an add-to-wishlist action as Firebase, AppsFlyer, Facebook and Branch payloads, built
 * eagerly from an optional total value and one TrackItem. It follows the add-to-cart event's shape
 * but implements the plain Facebook event interface, so it supplies no value to sum, and Branch
 * receives no revenue. Payloads are fixed at construction; a data class copy with new arguments
 * rebuilds them.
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
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.facebook.appevents.AppEventsConstants
import com.google.firebase.analytics.FirebaseAnalytics
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType

data class AddToWishlistEvent(
    private val itemsValue: Double?,
    private val item: TrackItem
) : FirebaseTrackingEvent, AppsFlyerTrackingEvent, FacebookTrackingEvent, BranchTrackingEvent {

    override val firebaseName: String = FirebaseAnalytics.Event.ADD_TO_WISHLIST
    override val firebaseBundle: Bundle = Bundle().apply {
        putDoubleOrIgnore(FirebaseAnalytics.Param.VALUE, itemsValue)
        putString(FirebaseAnalytics.Param.CURRENCY, "AUD")

        // This is a single-element array because the event concerns one item.
        putParcelableArray(
            FirebaseAnalytics.Param.ITEMS,
            listOf(
                FirebaseAnalyticsHelper.instance.convertTrackItemToBundle(item)
            ).toTypedArray<Bundle>()
        )
    }

    override val appsFlyerEventValues: Map<String, Any> = mutableMapOf<String, Any>().apply {
        put(AFInAppEventParameterName.CURRENCY, "AUD")

        // AppsFlyer's content type comes from the item's category, while the Facebook bundle below
        // sends the literal "product".
        this.setOrIgnore(AFInAppEventParameterName.CONTENT_TYPE, item.category)
        // This uses a plain put, which compiles only because item.id is a non-null type here;
        // quantity is not sent for wishlist additions.
        put(AFInAppEventParameterName.CONTENT_ID, item.id)
        this.setOrIgnore(AFInAppEventParameterName.PRICE, item.price)
    }

    override val appsFlyerEventName: String = AFInAppEventType.ADD_TO_WISH_LIST

    override val facebookBundle: Bundle = Bundle().apply {
        putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, item.id)
        putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product")
        putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "AUD")

        // Item details go to Facebook as the JSON string from SimplifiedParamJsonSerializer.
        putString(
            AppEventsConstants.EVENT_PARAM_CONTENT,
            SimplifiedParamJsonSerializer.getInstance().getSimplifiedTrackItemJsonString(item)
        )
    }

    override val facebookEventName: String = AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST

    /**
     * itemsValue is not used for Branch; only the currency and the converted item are attached.
     */
    override val branchEvent: BranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_WISHLIST)
        .apply {
            setCurrency(CurrencyType.AUD)

            this.addContentItems(
                BranchAnalyticsHelper.instance.convertTrackItemToBranchUniversalObject(
                    item
                )
            )
        }
}
