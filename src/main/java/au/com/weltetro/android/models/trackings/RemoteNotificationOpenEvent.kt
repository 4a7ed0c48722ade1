/*
 * Turns an opened push notification's data Bundle into a tracking event. The factory copies Bundle
 * keys into a Payload, falling back to defaults for missing keys. Gson writes the payload under
 * "remote_notification_open" through the private _payload field, while the overridden payload
 * property exposes it with the subclass type.
 */
package au.com.weltetro.android.models.trackings

import android.os.Bundle

import au.com.weltetro.android.models.TrackingItemType

import com.google.gson.annotations.SerializedName

class RemoteNotificationOpenEvent(payload: Payload) : TrackingEvent(TrackingItemType.PUSH_NOTIFICATION_OPEN, payload) {

    companion object {
        /**
         * Missing keys give 0 for the delivery date, empty strings for title and body, and null
         * for the message id and "u"; notificationSubtitle is left null.
         */
        fun fromPushNotificationPayload(payload: Bundle, pushToken: String): RemoteNotificationOpenEvent {
            val eventPayload = Payload(
                    deliveryDate = payload.getLong("google.sent_time", 0L),
                    notificationIdentifier = payload.getString("message_id"),
                    notificationTitle = payload.getString("title", ""),
                    notificationBody = payload.getString("body", ""),
                    pushToken = pushToken,
                    notificationUserInfo = payload.getString("u")
            )

            return RemoteNotificationOpenEvent(eventPayload)
        }
    }

    data class Payload(
            var deliveryDate: Long = 0,
            var notificationIdentifier: String? = null,
            var notificationTitle: String = "",
            var notificationBody: String = "",
            var notificationSubtitle: String? = null,
            var pushToken: String = "",
            var notificationUserInfo: String? = null
    ) : TrackingEvent.Payload()

    @SerializedName("remote_notification_open")
    private var _payload = payload

    /**
     * Reads _payload rather than the base value, so a replacement made through setPayload is what
     * callers see.
     */
    override val payload: Payload
        get() {
            return _payload
        }

    fun setPayload(payload: Payload) {
        this._payload = payload
    }

}
