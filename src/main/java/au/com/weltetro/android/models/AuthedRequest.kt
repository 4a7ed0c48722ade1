package au.com.weltetro.android.models

import au.com.weltetro.android.models.sessions.SessionManager
import com.google.gson.annotations.SerializedName

/**
 * Model class for an abstract API request that also requires session_id and customer_id fields.
 */
open class AuthedRequest : Request() {
    /**
     * Both ids are read from SessionManager when the request object is constructed.
     */
    @SerializedName("customer_id")
    var customerId: String = SessionManager.getCustomer().identifier.toString()

    @SerializedName("session_id")
    var sessionId: String = SessionManager.getSession().identifier
}
