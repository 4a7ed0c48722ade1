/*
 * Receives Firebase push messages and token updates and passes them to two push libraries. Each
 * incoming message goes either to PushIOManager, when it recognises the message as a Responsys
 * push, or to MobileEngage's handler. Each new token is handed to both libraries.
 */
package au.com.weltetro.android.services

import com.emarsys.core.util.log.EMSLogger
import com.emarsys.mobileengage.MobileEngage
import com.emarsys.mobileengage.service.MessagingServiceUtils
import com.emarsys.mobileengage.util.log.MobileEngageTopic
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pushio.manager.PushIOManager

class PushNotificationMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val pushIOManager = PushIOManager.getInstance(applicationContext)
        // Only messages PushIO identifies as Responsys go to it; every other message, including
        // one neither library expects, goes to MobileEngage.
        if (pushIOManager.isResponsysPush(remoteMessage)) {
            pushIOManager.handleMessage(remoteMessage)
        } else {
            // The returned flag is only logged below; nothing else depends on it.
            val eventHandled = MessagingServiceUtils.handleMessage(this,
                    remoteMessage,
                    MobileEngage.getConfig().oreoConfig
            )
            EMSLogger.log(MobileEngageTopic.PUSH, "Remote message handled by MobileEngage: %b", eventHandled)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val pushIOManager = PushIOManager.getInstance(applicationContext)
        pushIOManager.setDeviceToken(token)

        EMSLogger.log(MobileEngageTopic.PUSH, "New token: %s", token)

        MobileEngage.setPushToken(token)
    }
}
