/*
 * Sends event objects through the AnalyticsTracker singleton and checks what reached each
 * provider's SDK. Firebase is read from the logged-events list its instance exposes, AppsFlyer and
 * Facebook from their debug log lines captured by ShadowLog, and Branch from its request queue in
 * shared preferences. setUp enables SDK debug logging and then clears the captured log, so each
 * test sees only its own messages. Several tests track more events than a provider receives, which
 * shows which events each provider skips.
 */
package au.com.weltetro.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.test.core.app.ApplicationProvider;

import au.com.weltetro.android.analytics.events.AddNewPaymentInfoEvent;
import au.com.weltetro.android.analytics.events.AddToCartEvent;
import au.com.weltetro.android.analytics.events.CheckoutEvent;
import au.com.weltetro.android.analytics.events.FirstPurchaseEvent;
import au.com.weltetro.android.analytics.events.GenerateLeadEvent;
import au.com.weltetro.android.analytics.events.LoginEvent;
import au.com.weltetro.android.analytics.events.RefundEvent;
import au.com.weltetro.android.analytics.events.ShareEvent;
import au.com.weltetro.android.analytics.events.ViewPromotionEvent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Each event reaches exactly the providers its interfaces name, through AnalyticsTracker. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    /**
     * The shared item has price 12.5 and quantity 2L; later checks read P1 and 2 back from
     * payloads.
     */
    private static final TrackItem ITEM = new TrackItem("P1", "Shoe", 12.5, "Brand", 2L, "shoes");

    private final Context context = ApplicationProvider.getApplicationContext();
    private AnalyticsTracker tracker;

    @Before
    public void setUp() {
        // The SDKs' own debug logs show what reached them.
        FacebookSdk.setIsDebugEnabled(true);
        // The APP_EVENTS behaviour is what writes the "Created app event" lines parsed below.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        tracker = AnalyticsTracker.Companion.getInstance();
        // AppsFlyer's debug log writes the "sendTrackingWithEvent: " lines the test searches for.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // The log is cleared after setup so earlier output is not counted.
        ShadowLog.clear();
    }

    @Test
    public void firebaseGetsTheBundlesOfFirebaseEventsOnly() {
        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(context).getLoggedEvents();
        // The list is read live; its size before tracking lets the checks index only new entries,
        // since earlier tests may have added some.
        int before = logged.size();

        tracker.track(new FirstPurchaseEvent("O1", Collections.singletonList(ITEM), 25f));
        tracker.track(new AddToCartEvent(12.5, ITEM));
        tracker.track(new GenerateLeadEvent(null));

        // Three events are tracked but two are logged, because FirstPurchaseEvent does not reach
        // Firebase.
        assertEquals(before + 2, logged.size());
        Bundle cart = logged.get(before).second;
        assertEquals("add_to_cart", logged.get(before).first);
        assertEquals(12.5, cart.getDouble("value"), 0);
        Bundle item = (Bundle) cart.getParcelableArray("items")[0];
        assertEquals("P1", item.getString("item_id"));
        assertEquals(2L, item.getLong("quantity"));
        assertEquals("generate_lead", logged.get(before + 1).first);
        // GenerateLeadEvent's null value leaves no "value" key.
        assertFalse(logged.get(before + 1).second.containsKey("value"));
    }

    @Test
    public void appsFlyerGetsItsEventsByName() {
        tracker.track(new ViewPromotionEvent("PR1", null, null, null, null, Collections.<TrackItem>emptyList()));
        tracker.track(new ShareEvent("P1", "product", null));

        // AppsFlyer sends on another thread, so the log is polled every 50 ms for up to 10 s.
        long deadline = System.currentTimeMillis() + 10_000;
        while (messages("AppsFlyer", "sendTrackingWithEvent: ").isEmpty() && System.currentTimeMillis() < deadline) {
            sleep();
        }
        List<String> sent = messages("AppsFlyer", "sendTrackingWithEvent: ");
        // Only the share event arrives; the promotion event does not reach AppsFlyer.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).endsWith("sendTrackingWithEvent: af_share"));
    }

    @Test
    public void facebookLogsPlainValueAndPurchaseEvents() throws Exception {
        tracker.track(new LoginEvent("email"));
        tracker.track(new AddNewPaymentInfoEvent(null, "card", 10.0, Collections.singletonList(ITEM), true));
        tracker.track(new AddToCartEvent(12.5, ITEM));
        tracker.track(new CheckoutEvent(null, null, "O2", null, null, 19.99, Collections.singletonList(ITEM), 25.0));

        List<JSONObject> events = new ArrayList<>();
        for (String message : messages("FacebookSDK.AppEvents", "Created app event '")) {
            // The event JSON lies between the first and last single quote of the message.
            events.add(new JSONObject(message.substring(message.indexOf('\'') + 1, message.lastIndexOf('\''))));
        }
        // Four events are tracked but three are logged, because the login event does not reach
        // Facebook.
        assertEquals(3, events.size());
        assertEquals("fb_mobile_add_payment_info", events.get(0).getString("_eventName"));
        assertEquals("1", events.get(0).getString("fb_success"));
        // The payment info event carries no _valueToSum even though 10.0 was passed.
        assertFalse(events.get(0).has("_valueToSum"));
        assertEquals("fb_mobile_add_to_cart", events.get(1).getString("_eventName"));
        assertEquals(12.5, events.get(1).getDouble("_valueToSum"), 0);
        assertEquals("fb_mobile_purchase", events.get(2).getString("_eventName"));
        // The purchase value is the 19.99 argument, not the 25.0.
        assertEquals(19.99, events.get(2).getDouble("_valueToSum"), 0);
        assertEquals("AUD", events.get(2).getString("fb_currency"));
    }

    @Test
    public void branchQueuesPurchaseAsTwoEvents() throws Exception {
        tracker.track(new RefundEvent(null, null, "O3", null, null, 5.0, Collections.singletonList(ITEM)));
        tracker.track(new CheckoutEvent(null, "SAVE", "O4", 4.0, null, 19.99, Collections.singletonList(ITEM), 25.0));

        // Branch keeps its queue (sessions never start here) in its preferences.
        List<JSONObject> queued = new ArrayList<>();
        // Branch queues requests asynchronously, so the queue is re-read every 50 ms for up to 10
        // s.
        long deadline = System.currentTimeMillis() + 10_000;
        while (queued.size() < 2 && System.currentTimeMillis() < deadline) {
            sleep();
            // The list is rebuilt on each pass so entries are not counted twice; "[]" stands for
            // an empty queue.
            queued.clear();
            String queue = context.getSharedPreferences("BNC_Server_Request_Queue", Context.MODE_PRIVATE).getString("BNCServerRequestQueue", "[]");
            JSONArray requests = new JSONArray(queue);
            for (int i = 0; i < requests.length(); i++) {
                JSONObject post = requests.getJSONObject(i).getJSONObject("REQ_POST");
                // Requests without event_data give a null transaction.
                String transaction = post.optJSONObject("event_data") == null ? null : post.getJSONObject("event_data").optString("transaction_id");
                // The refund O3 must never be queued.
                assertFalse("O3".equals(transaction));
                if ("O4".equals(transaction)) queued.add(post);
            }
        }
        assertEquals(2, queued.size());
        // The exclusive or means exactly one of the two entries is APP_PURCHASE.
        assertTrue(queued.get(0).getString("name").equals("APP_PURCHASE") ^ queued.get(1).getString("name").equals("APP_PURCHASE"));
        for (JSONObject post : queued) {
            // Revenue comes from CheckoutEvent's last argument, 25.0, in both entries.
            assertEquals(25.0, post.getJSONObject("event_data").getDouble("revenue"), 0);
            assertEquals("P1", post.getJSONArray("content_items").getJSONObject(0).getString("$canonical_identifier"));
            assertEquals(2, post.getJSONArray("content_items").getJSONObject(0).getInt("$quantity"));
        }
    }

    /**
     * Returns, in log order, the messages whose tag starts with the prefix and that contain the
     * text.
     */
    private static List<String> messages(String tagPrefix, String containing) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith(tagPrefix) && item.msg.contains(containing)) found.add(item.msg);
        }
        return found;
    }

    /**
     * An interrupt becomes an AssertionError so callers need no throws clause.
     */
    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
