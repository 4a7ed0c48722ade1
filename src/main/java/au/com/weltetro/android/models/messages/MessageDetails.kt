/*
 * Holds one message with its sender, recipients, send date and attachments; the body getter hides
 * placeholder-only bodies using noMessagePatternRegex, and messagingState tracks local sending
 * progress.
 */
package au.com.weltetro.android.models.messages

import java.util.Date

class MessageDetails {
    var reasonIdentifier: Int = 0
    var identifier: String = ""
    var subject: String = ""

    //A body that only holds the no-message placeholder reads as empty.
    var body: String = ""
        get() = if (field.matches(noMessagePatternRegex)) "" else field
    var recipients: ArrayList<String> = arrayListOf()
    var sender: MessagingParty = MessagingParty.CUSTOMER
    var senderName: String = ""
    var dateSent: Date = Date()
    var media: ArrayList<MessageMedia> = arrayListOf()
    @Transient
    var messagingState: MessagingState = MessagingState.PENDING

    companion object {
        const val NO_MESSAGE_PLACEHOLDER = "[[size] Attachments - no message]"
        /**
         * The whole body must match, so "[3 Attachments - no message]" reads as empty, while the
         * same text followed by other words is kept.
         */
        val noMessagePatternRegex = Regex("\\[\\d+\\sAttachments\\s-\\sno\\smessage]")

    }
}
