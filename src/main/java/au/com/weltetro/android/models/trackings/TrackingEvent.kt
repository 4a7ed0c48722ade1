/*
 * Abstract base for tracking events, holding their type, payload and shared context fields.
 */
package au.com.weltetro.android.models.trackings

import au.com.weltetro.android.models.TrackingItemType
import au.com.weltetro.android.models.sessions.SessionManager

abstract class TrackingEvent(val type: TrackingItemType, open val payload: Payload) {

    abstract class Payload

    var referrerURL = ""

    /**
     * Both customerId and timeStamp are captured once at construction, from the current session
     * customer and clock.
     */
    var customerId = SessionManager.getCustomer().identifier.toString()

    var pageURL = ""

    var timeStamp: Long = System.currentTimeMillis()
}
