/*
 * Describes a promotion impression for Firebase only, filling the standard VIEW_PROMOTION
 * parameters from the six constructor values when the instance is created.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.providers.firebase.FirebaseAnalyticsHelper
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import com.google.firebase.analytics.FirebaseAnalytics

data class ViewPromotionEvent(
    private val promotionId: String?,
    private val promotionName: String?,
    private val creativeName: String?,
    private val creativeSlot: String?,
    private val locationId: String?,
    private val items: List<TrackItem>,
) : FirebaseTrackingEvent {

    override val firebaseName: String = FirebaseAnalytics.Event.VIEW_PROMOTION
    override val firebaseBundle: Bundle = Bundle().apply {
        // Each string is stored even when null, so the Bundle always holds all five promotion
        // keys.
        putString(FirebaseAnalytics.Param.PROMOTION_ID, promotionId)
        putString(FirebaseAnalytics.Param.PROMOTION_NAME, promotionName)
        putString(FirebaseAnalytics.Param.CREATIVE_NAME, creativeName)
        putString(FirebaseAnalytics.Param.CREATIVE_SLOT, creativeSlot)
        putString(FirebaseAnalytics.Param.LOCATION_ID, locationId)
        // Items go through the same helper that ViewCartEvent uses, so their per-item keys match
        // those of cart events.
        putParcelableArray(
            FirebaseAnalytics.Param.ITEMS,
            FirebaseAnalyticsHelper.instance.convertTrackItemListToArrayBundle(items)
        )
    }
}
