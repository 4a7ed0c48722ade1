/*
 * Builds one share action as three analytics payloads when the object is created: a Firebase name
 * and Bundle, an AppsFlyer name and value map, and a Branch SHARE event. All three come from the
 * same three nullable fields. Callers only read the prebuilt properties, and nothing is rebuilt
 * later.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.providers.appsflyer.AppsFlyerTrackingEvent
import au.com.weltetro.android.analytics.providers.branch.BranchTrackingEvent
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import au.com.weltetro.android.setOrIgnore
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.google.firebase.analytics.FirebaseAnalytics
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

data class ShareEvent(
    private val itemId: String?,
    private val contentType: String?,
    private val description: String?
) : FirebaseTrackingEvent,
    AppsFlyerTrackingEvent,
    BranchTrackingEvent {

    override val firebaseName = "share"
    /**
     * Bundle.putString accepts null, so a share with no item id still carries the item-id key. The
     * description is not sent to Firebase.
     */
    override val firebaseBundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
        putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
    }

    /**
     * Only AppsFlyer receives the description, and the mutable map is exposed as a read-only Map.
     */
    override val appsFlyerEventValues: Map<String, Any> = mutableMapOf<String, Any>()
        .apply {
            setOrIgnore(AFInAppEventParameterName.CONTENT_ID, itemId)
            setOrIgnore(AFInAppEventParameterName.CONTENT_TYPE, contentType)
            setOrIgnore(AFInAppEventParameterName.DESCRIPTION, description)
        }
    override val appsFlyerEventName: String = AFInAppEventType.SHARE

    override val branchEvent: BranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.SHARE).also { event ->
        if (!itemId.isNullOrEmpty()) {
            event.addContentItems(BranchUniversalObject().setCanonicalIdentifier(itemId))
        }
    }
}
