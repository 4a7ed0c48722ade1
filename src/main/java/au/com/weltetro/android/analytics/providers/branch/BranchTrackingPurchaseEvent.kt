/*
 * Adds a custom purchase event, which is logged alongside the inherited Branch event.
 */
package au.com.weltetro.android.analytics.providers.branch

import io.branch.referral.util.BranchEvent

interface BranchTrackingPurchaseEvent : BranchTrackingEvent {

    val branchCustomPurchaseEvent: BranchEvent
}
