package au.com.weltetro.android.models.messages

enum class MessagingState {
    PENDING,            //Just initiated sending - no response (or error) received yet.
    SENT,               //Sent successfully.
    /**
     * The send ended in an error; nothing was sent.
     */
    FAILED
}
