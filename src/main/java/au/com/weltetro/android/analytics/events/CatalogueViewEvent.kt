/*
 * Describes the viewing of a list of items, mapping a list id, list name, item list and
 * description onto Firebase, AppsFlyer, Facebook and Branch payloads at construction. Each
 * provider gets a different slice: Firebase gets the full item bundles, AppsFlyer gets id and
 * category arrays, Facebook gets only the list id, and Branch gets only the description.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.setOrIgnore
import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.providers.appsflyer.AppsFlyerTrackingEvent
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

data class CatalogueViewEvent(
    private val itemListId: String?,
    private val itemListName: String?,
    private val items: List<TrackItem>,
    private val description: String?
) : FirebaseTrackingEvent, AppsFlyerTrackingEvent, FacebookTrackingValueEvent, BranchTrackingEvent {

    override val firebaseName: String = FirebaseAnalytics.Event.VIEW_ITEM_LIST
    override val firebaseBundle: Bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_LIST_ID, itemListId)
        putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, itemListName)

        // FirebaseAnalyticsHelper converts the whole list in one call, unlike the single-item
        // events, which wrap one Bundle themselves.
        putParcelableArray(
            FirebaseAnalytics.Param.ITEMS,
            FirebaseAnalyticsHelper.instance.convertTrackItemListToArrayBundle(
                items
            )
        )
    }

    override val appsFlyerEventValues: Map<String, Any> = mutableMapOf<String, Any>().apply {
        // Both arrays are mapped from items in the same order, so index i of each refers to the
        // same item, and an empty list yields two empty arrays. No currency is added for AppsFlyer
        // in this event.
        val itemIds = items.map { it.id }.toTypedArray()
        val itemCategory = items.map { it.category }.toTypedArray()

        this.setOrIgnore(AFInAppEventParameterName.CONTENT_TYPE, itemCategory)
        this.setOrIgnore(AFInAppEventParameterName.CONTENT_LIST, itemIds)
    }
    override val appsFlyerEventName: String = AFInAppEventType.LIST_VIEW

    override val facebookBundle: Bundle = Bundle().apply {
        putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemListId)
        // The content type is the literal "event", and the content id is the list id rather than
        // any item id.
        putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "event")
        putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "AUD")
    }
    override val facebookEventName: String = AppEventsConstants.EVENT_NAME_VIEWED_CONTENT

    /**
     * Nothing in the class assigns this value, so every instance reports 0.0; the private setter
     * stops other code from changing it.
     */
    override var facebookValueToSum: Double = 0.0
        private set

    override val branchEvent: BranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
        .apply {
            setDescription(description)
        }
}
