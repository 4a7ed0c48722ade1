/*
 * A Branch-only event for starting a trial: each instance builds its own START_TRIAL event with a
 * fixed description.
 */
package au.com.weltetro.android.analytics.events

import au.com.weltetro.android.analytics.providers.branch.BranchTrackingEvent
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

class StartTrialEvent: BranchTrackingEvent {
    override val branchEvent = BranchEvent(BRANCH_STANDARD_EVENT.START_TRIAL).apply {
        setDescription("Activate Club Catch Trial")
    }
}
