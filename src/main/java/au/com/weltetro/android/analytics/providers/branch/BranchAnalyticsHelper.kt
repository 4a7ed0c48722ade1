/*
 * Turns tracking items into Branch content objects, one per item. Each object takes the item ID as
 * its canonical identifier and its quantity and price, with the price always set in Australian
 * dollars.
 */
package au.com.weltetro.android.analytics.providers.branch

import au.com.weltetro.android.analytics.TrackItem

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.CurrencyType

import java.util.ArrayList

class BranchAnalyticsHelper {

    companion object {
        /**
         * Return the singleton instance
         */
        val instance: BranchAnalyticsHelper by lazy { BranchAnalyticsHelper() }
    }

    fun convertTrackItemListToArrayBranchUniversalObjectList(trackItemList: List<TrackItem>): List<BranchUniversalObject> {
        val list = ArrayList<BranchUniversalObject>()
        // Keeps the input order, and an empty input list gives an empty result.
        trackItemList.forEach { list.add(convertTrackItemToBranchUniversalObject(it)) }
        return list
    }

    fun convertTrackItemToBranchUniversalObject(trackItem: TrackItem): BranchUniversalObject {
        return BranchUniversalObject()
            .setCanonicalIdentifier(trackItem.id)
            .setContentMetadata(
                ContentMetadata()
                    .setQuantity(trackItem.quantity?.toDouble())
                    .setPrice(trackItem.price, CurrencyType.AUD)
            )
    }
}
