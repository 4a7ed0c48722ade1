/*
 * A Branch-only event for an email subscription: each instance builds its own SUBSCRIBE event with
 * a fixed description.
 */
package au.com.weltetro.android.analytics.events

import au.com.weltetro.android.analytics.providers.branch.BranchTrackingEvent
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

class SubscribeEvent: BranchTrackingEvent {
    override val branchEvent = BranchEvent(BRANCH_STANDARD_EVENT.SUBSCRIBE).apply {
        setDescription("User subscribes to emails")
    }
}
