/*
 * Describes a completed registration once and exposes it to Firebase, AppsFlyer, Facebook and
 * Branch, each of which reads its own name and payload property. The one sign-up method string
 * feeds the Firebase, AppsFlyer and Facebook payloads under each provider's own key. All payloads
 * are built when the event is constructed.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.providers.appsflyer.AppsFlyerTrackingEvent
import au.com.weltetro.android.analytics.providers.branch.BranchTrackingEvent
import au.com.weltetro.android.analytics.providers.facebook.FacebookTrackingEvent
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

data class RegisterEvent(
    private val method: String
) : FirebaseTrackingEvent,
    AppsFlyerTrackingEvent,
    FacebookTrackingEvent,
    BranchTrackingEvent {

    override val firebaseName = "sign_up"
    override val firebaseBundle = Bundle().also {
        it.putString("method", method)
    }

    override val appsFlyerEventValues: Map<String, Any> = mutableMapOf<String, Any>().also {
        it["af_registration_method"] = method
    }
    override val appsFlyerEventName: String = "af_complete_registration"

    override val facebookBundle: Bundle = Bundle().also {
        it.putString("fb_registration_method", method)
    }
    override val facebookEventName: String = "fb_mobile_complete_registration"

    /**
     * Branch gets only the standard registration type, with no method attached.
     */
    override val branchEvent: BranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION)
}
