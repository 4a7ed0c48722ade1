/*
 * Exercises Tracker, which queues tracking events, posts them in batches to the backend's tracking
 * endpoint and caches batches in files under the app's files directory. Tests queue
 * RemoteNotificationOpenEvent objects built from a push payload. They then poll the backend's
 * recorded events with awaitTracked, which idles the main looper and flushes again until Tracker
 * has no pending request. The cases are the traffic-source fields, retry after a failed post, and
 * resending events left in sp_fired.txt or sp_current.txt when Tracker is configured again. The
 * restart test clears Tracker's static pendingRequest and currentRequest fields by reflection to
 * act as a new process.
 */
package au.com.weltetro.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import au.com.weltetro.android.StubBackendRule;
import au.com.weltetro.android.models.trackings.RemoteNotificationOpenEvent;
import au.com.weltetro.android.models.trackings.TrackingRequest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Events queued through Tracker reach the stand-in backend's tracking endpoint. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    /**
     * Runs the backend for each test; failNext, requests and trackingEvents below steer it and
     * read what it received.
     */
    @Rule
    public StubBackendRule backend = new StubBackendRule();

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void trackedEventIsFlushedWithTheTrafficSourceWhenItHasNone() throws Exception {
        // These URLs are copied only into events without a page URL of their own; the event that
        // has its own page URL gets an empty referrer instead, as the assertions on sent.get(1)
        // show.
        Tracker.Companion.updateTrafficSource("https://ref.example/", "https://page.example/");
        RemoteNotificationOpenEvent own = event("own");
        own.setPageURL("https://own.example/");

        Tracker.Companion.trackEvent(event("plain"));
        Tracker.Companion.trackEvent(own);

        // Events arrive in the order they were tracked, so index 0 is the plain event.
        List<JsonObject> sent = awaitTracked(2);
        JsonObject plain = sent.get(0);
        assertEquals("PUSH_NOTIFICATION_OPEN", plain.get("type").getAsString());
        assertEquals("plain", plain.getAsJsonObject("remote_notification_open").get("notificationTitle").getAsString());
        assertEquals("https://ref.example/", plain.get("referrerURL").getAsString());
        assertEquals("https://page.example/", plain.get("pageURL").getAsString());
        assertEquals("", sent.get(1).get("referrerURL").getAsString());
        assertEquals("https://own.example/", sent.get(1).get("pageURL").getAsString());
    }

    @Test
    public void failedFlushKeepsTheEventsForTheNextOne() throws Exception {
        // The first post to the tracking endpoint fails, and both events must still arrive in a
        // later post; that is why exactly two POST requests are counted.
        backend.backend().failNext("/api/tracking", 1);
        Tracker.Companion.trackEvent(event("first"));
        Tracker.Companion.trackEvent(event("second"));

        assertEquals(new HashSet<>(Arrays.asList("first", "second")), titles(awaitTracked(2)));
        assertEquals(2, backend.backend().requests().stream().filter(r -> r.startsWith("POST /api/tracking")).count());
    }

    @Test
    public void eventsLeftInTheFiredFileAreSentAfterARestart() throws Exception {
        // A batch that was sent but never confirmed stays in the fired file.
        TrackingRequest unconfirmed = new TrackingRequest();
        unconfirmed.getEvents().add(event("lost"));
        // Writes the batch as Gson JSON into the file Tracker reads during configure, so configure
        // followed by flush has to post it.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "sp_fired.txt"))) {
            writer.write(new Gson().toJson(unconfirmed));
        }

        Tracker.Companion.configure(context);
        Tracker.Companion.flush();

        assertTrue(titles(awaitTracked(1)).contains("lost"));
    }

    @Test
    public void batchInFlightWhenTheProcessEndsIsSentOnceAtTheNextStart() throws Exception {
        Tracker.Companion.trackEvent(event("inflight-1"));
        File current = new File(context.getFilesDir(), "sp_current.txt");
        File fired = new File(context.getFilesDir(), "sp_fired.txt");
        long deadline = System.currentTimeMillis() + 10_000;
        // Waits up to ten seconds until the backend has the event and both cache files are
        // non-empty, that is, until the batch is posted but its reply is not yet handled.
        while ((backend.backend().trackingEvents().isEmpty() || current.length() == 0 || fired.length() == 0)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The process ends before the reply is handled: a new one starts from the cached files.
        Field pending = Tracker.class.getDeclaredField("pendingRequest");
        Field currentRequest = Tracker.class.getDeclaredField("currentRequest");
        pending.setAccessible(true);
        currentRequest.setAccessible(true);
        // A null pendingRequest and an empty currentRequest are what a new process holds before
        // configure reloads from the files.
        pending.set(null, null);
        currentRequest.set(null, new TrackingRequest());
        Tracker.Companion.configure(context);
        Tracker.Companion.trackEvent(event("after-restart"));

        // inflight-1 as first sent, then the next start's batch: inflight-1 again and after-restart.
        assertEquals(new HashSet<>(Arrays.asList("inflight-1", "after-restart")), titles(awaitTracked(3)));
    }

    /**
     * Builds an event from a push payload; its title becomes the notificationTitle that the
     * assertions read.
     */
    private static RemoteNotificationOpenEvent event(String title) {
        Bundle payload = new Bundle();
        payload.putString("title", title);
        return RemoteNotificationOpenEvent.Companion.fromPushNotificationPayload(payload, "token");
    }

    /**
     * Waits for the backend to hold count events and for Tracker to handle the reply (on the main
     * thread), flushing again meanwhile as a later event would.
     */
    private List<JsonObject> awaitTracked(int count) throws ReflectiveOperationException {
        // pendingRequest stays non-null until a batch's reply is handled, so waiting for it to
        // clear means the returned events are fully processed.
        Field pending = Tracker.class.getDeclaredField("pendingRequest");
        pending.setAccessible(true);
        long deadline = System.currentTimeMillis() + 10_000;
        List<JsonObject> events = backend.backend().trackingEvents();
        while ((events.size() < count || pending.get(null) != null) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Tracker.Companion.flush();
            events = backend.backend().trackingEvents();
        }
        // Exactly count events must have arrived; a timeout with fewer, or more than count, fails
        // here.
        assertEquals(count, events.size());
        return events;
    }

    /**
     * Collects titles into a set, so order and duplicates don't count; the restart test relies on
     * this because inflight-1 arrives twice.
     */
    private static HashSet<String> titles(List<JsonObject> events) {
        HashSet<String> titles = new HashSet<>();
        for (JsonObject event : events) {
            titles.add(event.getAsJsonObject("remote_notification_open").get("notificationTitle").getAsString());
        }
        return titles;
    }
}
