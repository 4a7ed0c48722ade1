/*
 * Sends a search to Firebase, AppsFlyer and Branch, each payload built at construction from the
 * search term. Only AppsFlyer also receives the product id list.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.providers.appsflyer.AppsFlyerTrackingEvent
import au.com.weltetro.android.analytics.providers.branch.BranchTrackingEvent
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import au.com.weltetro.android.setOrIgnore
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

data class SearchEvent(
    private val searchTerm: String,
    private val productIdList: ArrayList<String>
) : FirebaseTrackingEvent, AppsFlyerTrackingEvent, BranchTrackingEvent {

    override val firebaseName = "search"
    override val firebaseBundle = Bundle().also {
        it.putString("search_term", searchTerm)
    }

    override val appsFlyerEventValues: Map<String, Any> = mutableMapOf<String, Any>().also {
        it.setOrIgnore("af_search_string", searchTerm)
        // ArrayList.toArray copies the ids into a new Object array, so later changes to
        // productIdList do not reach this map.
        it.setOrIgnore("af_content_list", productIdList.toArray())
    }
    override val appsFlyerEventName: String = "af_search"

    /**
     * apply returns the BranchEvent itself after the query is set on it.
     */
    override val branchEvent: BranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.SEARCH).apply {
        setSearchQuery(searchTerm)
    }
}
