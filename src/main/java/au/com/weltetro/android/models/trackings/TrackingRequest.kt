/*
 * Holds one tracking payload: referrer and page URLs, customer identifier, creation time and
 * events. It can also start a follow-up request and absorb another request's events.
 */
package au.com.weltetro.android.models.trackings

import au.com.weltetro.android.models.Request
import au.com.weltetro.android.models.sessions.SessionManager

class TrackingRequest : Request() {

    var referrerURL: String = ""
    var customerId: String = SessionManager.getCustomer().identifier.toString()
    var pageURL: String = ""
    var timeStamp: Long = System.currentTimeMillis()
    var events = arrayListOf<TrackingEvent>()

    /**
     * Only the two URLs carry over; the customer identifier and timestamp are read again, and the
     * events list starts empty.
     */
    fun rotateRequest(): TrackingRequest {
        val request = TrackingRequest()
        request.referrerURL = this.referrerURL
        request.pageURL = this.pageURL
        return request
    }

    fun mergeEvents(other: TrackingRequest) {
        this.events.addAll(other.events)
    }
}
