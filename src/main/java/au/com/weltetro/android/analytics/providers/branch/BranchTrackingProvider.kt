package au.com.weltetro.android.analytics.providers.branch

import android.content.Context

import au.com.weltetro.android.analytics.TrackingEvent
import au.com.weltetro.android.analytics.TrackingProvider

import io.branch.referral.Branch

class BranchTrackingProvider(val context: Context): TrackingProvider {

    private val branch: Branch

    init {
        branch = Branch.getAutoInstance(context)
    }

    /**
     * Sets the customer ID as the identity, so later events are tied to that ID; a null ID sets none.
     */
    override fun registerCustomerId(customerId: String?) {
        // For key centric user tracking -----
        customerId?.let { branch.setIdentity(it) }
    }

    /**
     * Two separate checks, not else-if: a purchase event logs its custom purchase event first,
     * then its branchEvent.
     */
    override fun track(trackingEvent: TrackingEvent) {
        if (trackingEvent is BranchTrackingPurchaseEvent) {
            trackingEvent.branchCustomPurchaseEvent.logEvent(context)
        }
        if (trackingEvent is BranchTrackingEvent) {
            trackingEvent.branchEvent.logEvent(context)
        }
    }
}
