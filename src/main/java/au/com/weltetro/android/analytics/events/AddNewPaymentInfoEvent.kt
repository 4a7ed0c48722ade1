/*
 * Describes one added-payment-info action and builds its payload for four providers: a Firebase
 * name and bundle, an AppsFlyer name and value map, a Facebook name and bundle, and a Branch
 * event. Each payload is built eagerly in a property initializer when the data class is
 * constructed. The same inputs therefore feed every provider, and later reads return the same
 * objects.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.TRACKING_EVENT_PARAM_CURRENCY_CODE
import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.providers.appsflyer.AppsFlyerTrackingEvent
import au.com.weltetro.android.analytics.providers.branch.BranchAnalyticsHelper
import au.com.weltetro.android.analytics.providers.branch.BranchTrackingEvent
import au.com.weltetro.android.analytics.providers.facebook.FacebookTrackingEvent
import au.com.weltetro.android.analytics.providers.firebase.FirebaseAnalyticsHelper
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import au.com.weltetro.android.putDoubleOrIgnore
import com.appsflyer.AFInAppEventType
import com.facebook.appevents.AppEventsConstants
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType

/**
 * The event triggered when a new payment info is added
 */
data class AddNewPaymentInfoEvent(
    private val coupon: String?,
    private val paymentType: String?,
    private val itemsValue: Double?,
    private val items: List<TrackItem>,
    private val isSuccess: Boolean
) : FirebaseTrackingEvent, AppsFlyerTrackingEvent, FacebookTrackingEvent, BranchTrackingEvent {
    override val firebaseName = "add_payment_info"

    override val firebaseBundle = run {
        val bundle = Bundle()
        // Bundle.putString accepts null, so a missing coupon or payment type still stores its key,
        // with a null value.
        bundle.putString("coupon", coupon)
        bundle.putString("currency", TRACKING_EVENT_PARAM_CURRENCY_CODE)
        bundle.putString("payment_type", paymentType)
        bundle.putDoubleOrIgnore(
            "value",
            itemsValue
        )

        val itemsArrayBundle =
            FirebaseAnalyticsHelper.instance.convertTrackItemListToArrayBundle(items)
        // putParcelableArray needs Parcelable elements, so the helper's converted items must be
        // Parcelable.
        bundle.putParcelableArray(
            "items",
            itemsArrayBundle
        )

        bundle
    }

    override val appsFlyerEventValues = mutableMapOf<String, Any>().apply {
        // AppsFlyer gets only the success flag; coupon, value and items stay out of this map.
        put("af_success", isSuccess)
    }

    override val appsFlyerEventName = AFInAppEventType.ADD_PAYMENT_INFO

    override val facebookBundle = run {
        val bundle = Bundle()

        // Facebook receives success as an int: 1 for true, 0 for false.
        bundle.putInt("fb_success", if (isSuccess) 1 else 0)

        bundle
    }

    override val facebookEventName = AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO

    override val branchEvent = run {
        val event = BranchEvent(BRANCH_STANDARD_EVENT.ADD_PAYMENT_INFO)

        val contentItems = BranchAnalyticsHelper
            .instance
            .convertTrackItemListToArrayBranchUniversalObjectList(items)

        event.setCoupon(coupon)
        // Currency comes from the Branch enum, apart from the string constant used in the Firebase
        // bundle.
        event.setCurrency(CurrencyType.AUD)
        event.addCustomDataProperty(BranchTrackingEvent.BRANCH_EVENT_PARAM_NAME_PAYMENT_TYPE, paymentType)
        // Content items are added only when the converted list is non-empty, so an empty item list
        // leaves the event without any content items.
        if (contentItems.isNotEmpty()) event.addContentItems(contentItems)

        event
    }
}
