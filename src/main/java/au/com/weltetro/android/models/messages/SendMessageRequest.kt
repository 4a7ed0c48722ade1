/*
 * Authenticated request to send a message body; reasonId is serialised under the JSON key
 * reason_id.
 */
package au.com.weltetro.android.models.messages

import au.com.weltetro.android.models.AuthedRequest
import com.google.gson.annotations.SerializedName

class SendMessageRequest: AuthedRequest() {
    @SerializedName("reason_id")
    var reasonId: String = ""
    var body: String = ""
}
