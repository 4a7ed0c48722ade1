/*
 * Delivers Firebase messaging intents to PushNotificationMessagingService through Robolectric and
 * checks where they end up. A message carrying the "ei" key is handled by PushIO, one carrying
 * "ems_msg" is handled by MobileEngage, and a new token reaches both. Handled-message counts are
 * compared with the sizes read before delivery, so messages handled earlier don't affect the
 * result.
 */
package au.com.weltetro.android.services;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.emarsys.mobileengage.MobileEngage;
import com.emarsys.mobileengage.service.MessagingServiceUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.pushio.manager.PushIOManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages and tokens, delivered to the service as the system does, reach PushIO and MobileEngage. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationMessagingServiceTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final PushIOManager pushIO = PushIOManager.getInstance(context);

    @Test
    public void responsysPushGoesToPushIOAndAnyOtherToMobileEngage() {
        int pushIOCount = pushIO.getHandledMessages().size();
        int mobileEngageCount = MessagingServiceUtils.getHandledMessages().size();

        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("ei", "E1").putExtra("title", "Sale"));
        assertEquals(pushIOCount + 1, pushIO.getHandledMessages().size());
        assertEquals("Sale", pushIO.getHandledMessages().get(pushIOCount).getData().get("title"));
        // The PushIO message must not also reach MobileEngage.
        assertEquals(mobileEngageCount, MessagingServiceUtils.getHandledMessages().size());

        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("ems_msg", "true").putExtra("title", "Hi"));
        // The MobileEngage message leaves PushIO's count unchanged.
        assertEquals(pushIOCount + 1, pushIO.getHandledMessages().size());
        assertEquals(mobileEngageCount + 1, MessagingServiceUtils.getHandledMessages().size());
    }

    @Test
    public void newTokenReachesBoth() {
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "tok-1"));

        assertEquals("tok-1", pushIO.getDeviceToken());
        assertEquals("tok-1", MobileEngage.getPushToken());
    }

    /**
     * Creates the service and starts it with the intent, flags 0 and start id 1, as a system
     * delivery would.
     */
    private static void deliver(Intent intent) {
        Robolectric.buildService(PushNotificationMessagingService.class, intent).create().startCommand(0, 1);
    }
}
