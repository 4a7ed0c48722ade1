/*
 * API response carrying a list of message summaries and a total unread count.
 */
package au.com.weltetro.android.models.messages

import au.com.weltetro.android.models.APIResponse

class MessageListResponse: APIResponse() {
    var summaries: ArrayList<MessageListSummary> = arrayListOf()
    var totalUnreadMessageCount: Int = 0
}
