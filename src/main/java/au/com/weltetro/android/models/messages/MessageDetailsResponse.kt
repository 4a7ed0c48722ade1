/*
 * API response carrying a list of message details and a total unread count.
 */
package au.com.weltetro.android.models.messages

import au.com.weltetro.android.models.APIResponse

class MessageDetailsResponse : APIResponse() {
    var messages: ArrayList<MessageDetails> = arrayListOf()
    var totalUnreadMessageCount: Int = 0
}
