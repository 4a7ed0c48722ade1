/*
 * Reports items taken out of the cart to Firebase and AppsFlyer. Firebase gets the total value, a
 * fixed AUD currency and the converted item bundles. AppsFlyer gets the item ids and categories.
 * Both payloads are built once, at construction, from the same items list.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.analytics.providers.appsflyer.AppsFlyerTrackingEvent
import au.com.weltetro.android.analytics.providers.firebase.FirebaseAnalyticsHelper
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import au.com.weltetro.android.putDoubleOrIgnore
import au.com.weltetro.android.setOrIgnore

data class RemoveFromCartEvent(
    private val itemsValue: Double?,
    private val items: List<TrackItem>
) : FirebaseTrackingEvent, AppsFlyerTrackingEvent {

    override val firebaseName = "remove_from_cart"
    override val firebaseBundle = Bundle().also {
        it.putDoubleOrIgnore("value", itemsValue)
        it.putString("currency", "AUD")

        val itemsBundle = FirebaseAnalyticsHelper.instance.convertTrackItemListToArrayBundle(items)
        it.putParcelableArray("items", itemsBundle)
    }

    override val appsFlyerEventValues: Map<String, Any> = mutableMapOf<String, Any>().also {
        // Ids and categories are mapped in list order, so index i of both arrays refers to the
        // same item. An empty items list gives two empty arrays.
        val contentIdList = items.map { item -> item.id }.toTypedArray()
        val contentTypeList = items.map { item -> item.category }.toTypedArray()
        it.setOrIgnore("af_content_id", contentIdList)
        it.setOrIgnore("af_content_type", contentTypeList)
    }
    override val appsFlyerEventName: String = "remove_from_cart"
}
