package au.com.weltetro.android.analytics

import com.google.gson.Gson

/**
 * Converts track items and track item IDs to JSON strings.
 */
class SimplifiedParamJsonSerializer {
    fun getSimplifiedTrackItemJsonString(trackItemList: List<TrackItem>): String {
        // Keeps only id and quantity. For example, id "A" with quantity 2 becomes
        // [{"id":"A","quantity":2}]. Gson drops null fields by default, so a null quantity gives
        // [{"id":"A"}].
        val simplifiedTrackItemList = trackItemList.map {
            convertTrackItemToSimplifiedTrackItem(it)
        }

        return Gson().toJson(simplifiedTrackItemList)
    }

    /**
     * A single item still serialises as an array of one.
     */
    fun getSimplifiedTrackItemJsonString(trackItem: TrackItem) =
            getSimplifiedTrackItemJsonString(arrayListOf(trackItem))

    fun getIdJsonString(trackItemIds: List<String>): String =
            Gson().toJson(trackItemIds)

    /**
     * Converts a track item to a simplified track item (no name, price, etc.)
     */
    private fun convertTrackItemToSimplifiedTrackItem(trackItem: TrackItem) =
            SimplifiedTrackItem(
                    trackItem.id,
                    trackItem.quantity
            )

    companion object {
        // One shared serialiser, created on first use.
        private val sharedInstance: SimplifiedParamJsonSerializer by lazy { SimplifiedParamJsonSerializer() }

        fun getInstance() = sharedInstance
    }
}
