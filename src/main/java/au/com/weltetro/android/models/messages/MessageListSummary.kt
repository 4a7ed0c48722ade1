/*
 * Summary of one message entry: its subject, body, parties, update date and unread count.
 */
package au.com.weltetro.android.models.messages

import java.util.Date

class MessageListSummary {
    var unreadMessageCount: Int = 0
    var identifier: String = ""
    var identifierType: String = ""
    var subject: String = ""
    var body: String = ""
    var recipients: ArrayList<String> = arrayListOf()
    var sender: MessagingParty = MessagingParty.CUSTOMER
    var dateUpdated: Date = Date()
    var reasonIdentifier: String = ""
    /**
     * True only for a positive count, so zero or a negative count reads as read.
     */
    val isUnread: Boolean
        get() = unreadMessageCount > 0

}
