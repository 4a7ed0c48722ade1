/*
 * Reports a login to Firebase, AppsFlyer and Branch. Only Firebase receives the login method,
 * under the key method, while Branch gets the bare standard LOGIN event.
 */
package au.com.weltetro.android.analytics.events

import android.os.Bundle
import au.com.weltetro.android.analytics.providers.appsflyer.AppsFlyerTrackingEvent
import au.com.weltetro.android.analytics.providers.branch.BranchTrackingEvent
import au.com.weltetro.android.analytics.providers.firebase.FirebaseTrackingEvent
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

data class LoginEvent(
    private val method: String
) : FirebaseTrackingEvent, AppsFlyerTrackingEvent, BranchTrackingEvent {

    override val firebaseName: String = "login"

    override val firebaseBundle: Bundle = Bundle().apply {
        putString("method", method)
    }

    /**
     * No AppsFlyer values are supplied, and the nullable type lets the event name stand alone.
     */
    override val appsFlyerEventValues: Map<String, Any>? = null
    override val appsFlyerEventName: String = "af_login"

    override val branchEvent: BranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.LOGIN)
}
