package au.com.weltetro.android.models.sessions

import au.com.weltetro.android.models.APIResponse
import com.google.gson.annotations.SerializedName

/**
 * Reply of session/create/. With an error both parts keep their empty defaults.
 */
class CreateSessionResponse : APIResponse() {
    var session: Session = Session()
    var customer: Customer = Customer()

    class Session {
        /**
         * Empty when there is no session.
         */
        var identifier: String = ""
        var expires: Long = 0
    }

    class Customer {
        /**
         * 0 when nobody is logged in.
         */
        var identifier: Long = 0

        @SerializedName("email_address")
        var emailAddress: String = ""

        @SerializedName("unread_message_count")
        var unreadMessageCount: Int = 0
    }
}
