/*
 * Converts TrackItem values into Android Bundles keyed by Firebase Analytics item parameters, one
 * Bundle per item. A single lazily created instance is shared by callers.
 */
package au.com.weltetro.android.analytics.providers.firebase

import android.os.Bundle

import au.com.weltetro.android.analytics.TrackItem
import au.com.weltetro.android.putDoubleOrIgnore
import au.com.weltetro.android.putLongOrIgnore

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsHelper {

    companion object {
        /**
         * Created on first access; the default synchronized lazy mode gives every caller the same
         * object.
         */
        val instance by lazy {
            FirebaseAnalyticsHelper()
        }
    }

    fun convertTrackItemListToArrayBundle(trackItemList: List<TrackItem>): Array<Bundle> {
        // Input order is kept, and an empty list yields an empty array.
        return trackItemList.map {
            convertTrackItemToBundle(it)
        }.toTypedArray()
    }

    fun convertTrackItemToBundle(trackItem: TrackItem): Bundle {
        return Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, trackItem.id)
            putString(FirebaseAnalytics.Param.ITEM_NAME, trackItem.name)
            putString(FirebaseAnalytics.Param.ITEM_BRAND, trackItem.brand)
            putLongOrIgnore(FirebaseAnalytics.Param.QUANTITY, trackItem.quantity)
            putDoubleOrIgnore(FirebaseAnalytics.Param.PRICE, trackItem.price)
        }
    }
}
