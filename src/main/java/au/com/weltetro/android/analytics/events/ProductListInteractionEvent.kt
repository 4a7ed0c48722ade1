/*
 * Reports a tap on a product in a named list, to Firebase only, as select_item.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.providers.firebase.FirebaseAnalyticsHelper
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent

data class ProductListInteractionEvent(
    private val itemListName: String?,
    private val item: TrackItem
) : FirebaseTrackingEvent {

    override val firebaseName: String = "select_item"

    override val firebaseBundle: Bundle  = Bundle().apply {
        putString("item_list_name", itemListName)
        // The single item is wrapped in a one-element parcelable array under items. A null
        // itemListName is passed to putString as it is.
        putParcelableArray("items", arrayOf(
            FirebaseAnalyticsHelper.instance.convertTrackItemToBundle(item))
        )
    }
}
