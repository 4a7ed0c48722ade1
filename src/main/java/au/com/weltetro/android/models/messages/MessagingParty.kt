/*
 * Message sender roles, each paired with a numeric value 0 to 2.
 */
package au.com.weltetro.android.models.messages

enum class MessagingParty(val value: Int) {
    SELLER(0),
    OPERATOR(1),
    CUSTOMER(2)
}
