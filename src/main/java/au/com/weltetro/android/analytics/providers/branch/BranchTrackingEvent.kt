/*
 * Gives an event a ready-built Branch event to log, plus names for a custom purchase event and its
 * payment type parameter.
 */
package au.com.weltetro.android.analytics.providers.branch

import au.com.weltetro.android.analytics.TrackingEvent

import io.branch.referral.util.BranchEvent

interface BranchTrackingEvent: TrackingEvent {

    val branchEvent: BranchEvent

    companion object {

        const val BRANCH_CUSTOM_PURCHASE_EVENT_NAME = "APP_PURCHASE"
        const val BRANCH_EVENT_PARAM_NAME_PAYMENT_TYPE = "PAYMENT_TYPE"
    }
}
