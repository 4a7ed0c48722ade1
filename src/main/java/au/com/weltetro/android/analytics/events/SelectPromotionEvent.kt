/*
 * Builds the Firebase "select_promotion" event, carrying the promotion and creative identifiers,
 * the location and the promoted items. Everything is written into one Bundle at construction, and
 * no other provider interface is implemented.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.providers.firebase.FirebaseAnalyticsHelper
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent

data class SelectPromotionEvent(
    private val promotionId: String?,
    private val promotionName: String?,
    private val creativeName: String?,
    private val creativeSlot: String?,
    private val locationId: String?,
    private val items: List<TrackItem>
) : FirebaseTrackingEvent {

    override val firebaseName = "select_promotion"
    /**
     * Each nullable string is put even when it is null, which leaves the key present with a null
     * value.
     */
    override val firebaseBundle = Bundle().also {
        it.putString("promotion_id", promotionId)
        it.putString("promotion_name", promotionName)
        it.putString("creative_name", creativeName)
        it.putString("creative_slot", creativeSlot)
        it.putString("location_id", locationId)

        val itemsBundle = FirebaseAnalyticsHelper.instance.convertTrackItemListToArrayBundle(items)
        it.putParcelableArray("items", itemsBundle)
    }
}
