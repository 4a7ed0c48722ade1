/*
 * Drives the message list and details screens under Robolectric against the backend the rule
 * starts for each test, after logging a customer in through SessionManager. Asynchronous work is
 * waited on with await, which alternates advancing the main looper's clock with real sleeps so
 * that both posted callbacks and background threads progress. Helpers open a details screen for a
 * summary id, read bound rows and adapters, and read the conversation JSON the backend stored.
 * Together these check listing, read marking, sending, upload failure and retry, media downloads,
 * and the permission path below API 33.
 */
package au.com.weltetro.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import au.com.weltetro.android.R;
import au.com.weltetro.android.StubBackendRule;
import au.com.weltetro.android.adapters.MessageAttachmentsAdapter;
import au.com.weltetro.android.adapters.MessageDetailsAdapter;
import au.com.weltetro.android.models.messages.MessagingState;
import au.com.weltetro.android.models.sessions.SessionManager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Path prefix that sends go to; tests check that requests containing it are absent or fail.
     */
    private static final String UPLOAD = "/api/my-account/my-order/logistic-order/";
    /**
     * Download path prefix for customer 1001, used to fail, count or rule out media downloads.
     */
    private static final String DOWNLOAD = "/api/messages/1001/document-download/";

    @Rule public StubBackendRule backend = new StubBackendRule();
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Polls up to 500 times. Each round advances the main looper's clock by 20 ms so posted work
     * runs, then sleeps 10 ms of real time for background threads. If the condition is still false
     * afterwards, the final assert fails with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The AtomicReference starts as null, so any non-null value, true or false, shows the callback
     * ran; the login outcome itself is not checked. For "1001" the token passed is
     * "web-token-1001".
     */
    private static void login(String customerId) throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        SessionManager.Companion.login("web-token-" + customerId, customerId, null, result::set);
        await(() -> result.get() != null);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers must first wait until that row is bound.
     */
    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Waits until the adapter has items and the last one has a view holder, so that row() can
     * reach every position the tests use.
     */
    private static MessageDetailsActivity details(String summaryId) throws InterruptedException {
        Intent intent = new Intent().putExtra(MessageDetailsActivity.SUMMARY_ID_KEY, summaryId);
        MessageDetailsActivity activity = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.message_details_rv);
        await(() -> list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null);
        return activity;
    }

    private static MessageDetailsAdapter messagesOf(Activity activity) {
        return (MessageDetailsAdapter) ((RecyclerView) activity.findViewById(R.id.message_details_rv)).getAdapter();
    }

    /**
     * The last adapter item is the newest message, such as one just sent.
     */
    private static MessagingState lastState(Activity activity) {
        MessageDetailsAdapter adapter = messagesOf(activity);
        return adapter.getMMessageDetails().get(adapter.getItemCount() - 1).getMessagingState();
    }

    /**
     * Index 0 is the conversation's existing message, and index 1 is the one a test sends.
     */
    private JsonArray stored(String summaryId) {
        return backend.backend().conversation(summaryId).getAsJsonArray("messages");
    }

    @Test
    public void listShowsSummariesNewestFirstWithUnreadBadgesAndTapOpensDetails() throws Exception {
        login("1001");
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.message_list_rv);
        // Three children means the three summaries customer 1001 has.
        await(() -> list.getAdapter() != null && list.getChildCount() == 3);

        assertEquals("Order 5003: Ceramic Mug Set of 4 (LO-5003)", text(row(list, 0, R.id.title_text_view)));
        assertTrue(text(row(list, 1, R.id.title_text_view)).endsWith("(LO-5001)"));
        assertTrue(text(row(list, 2, R.id.title_text_view)).endsWith("(LO-5002)"));
        // The badges show 1 and 2, and the row with no unread messages hides its badge; 1 + 2
        // gives the unread total of 3 checked in the next test.
        assertEquals("1", text(row(list, 0, R.id.unread_badge_tv)));
        assertEquals("2", text(row(list, 1, R.id.unread_badge_tv)));
        assertEquals(View.GONE, row(list, 2, R.id.unread_badge_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_data_layout).getVisibility());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The shadow records the started intent instead of launching it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("LO-5001", started.getStringExtra(MessageDetailsActivity.SUMMARY_ID_KEY));
    }

    @Test
    public void listShowsEmptyStateWithoutSummaries() throws Exception {
        login("1002");
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.message_list_rv)).getAdapter().getItemCount());
    }

    @Test
    public void detailsMarkReadAndTheListBadgeAndUnreadCountDrop() throws Exception {
        login("1001");
        assertEquals(3, SessionManager.Companion.getCustomer().getUnreadMessageCount());
        MessageListActivity listActivity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView list = listActivity.findViewById(R.id.message_list_rv);
        await(() -> list.getChildCount() == 3);

        MessageDetailsActivity activity = details("LO-5001");
        assertEquals("Order 5001: Portable Bluetooth Speaker", activity.getTitle().toString());
        assertEquals(3, messagesOf(activity).getItemCount());
        // Opening LO-5001 marks its two unread messages read, so the customer's total drops from 3
        // to 1.
        await(() -> SessionManager.Companion.getCustomer().getUnreadMessageCount() == 1);
        // The list screen built earlier updates its own row for LO-5001 as well.
        await(() -> row(list, 1, R.id.unread_badge_tv).getVisibility() == View.GONE);
        assertEquals("1", text(row(list, 0, R.id.unread_badge_tv)));
    }

    @Test
    public void blankMessageWithoutAttachmentsShowsAnErrorAndSendsNothing() throws Exception {
        login("1001");
        MessageDetailsActivity activity = details("LO-5002");
        // The send is tapped with empty text and no attachments.
        activity.findViewById(R.id.send_message_btn).performClick();

        TextInputLayout input = activity.findViewById(R.id.send_message_il);
        assertEquals(app.getString(R.string.message_cant_be_blank), input.getError().toString());
        // Only the existing message remains, so no pending row was added.
        assertEquals(1, messagesOf(activity).getItemCount());
        assertTrue(backend.backend().requests().stream().noneMatch(r -> r.contains(UPLOAD)));
    }

    @Test
    public void messageSentAfterTheDetailsFailedToLoadIsSent() throws Exception {
        login("1001");
        // The next single request to the list path fails, so the screen starts with failed
        // details.
        backend.backend().failNext("/api/messages/1001/list/", 1);
        Intent intent = new Intent().putExtra(MessageDetailsActivity.SUMMARY_ID_KEY, "LO-5002");
        MessageDetailsActivity activity = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
        // Waits until the failing list request has been made, so the send happens after the
        // failure.
        await(() -> backend.backend().requests().stream().anyMatch(r -> r.contains("/list/")));

        ((TextView) activity.findViewById(R.id.send_message_et)).setText("Any news?");
        activity.findViewById(R.id.send_message_btn).performClick();
        await(() -> lastState(activity) == MessagingState.SENT);
        assertEquals("Any news?", stored("LO-5002").get(1).getAsJsonObject().get("body").getAsString());
    }

    /** Picks the images from the gallery (attach button) and waits for them in the attachment strip. */
    private MessageAttachmentsAdapter attachFromGallery(Activity activity, String... ids) throws InterruptedException {
        // The decoded bytes are registered as the content of every picked image URI.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGM4oaEBRwzEcQDRQxGBSNLB6wAAAABJRU5ErkJggg==", 0);
        ClipData picked = null;
        for (String id : ids) {
            Uri image = Uri.parse("content://media/external/images/media/" + id);
            shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png));
            // The first URI creates the ClipData and the rest are added as items, which gives a
            // multi-pick result.
            if (picked == null) picked = ClipData.newRawUri("", image);
            else picked.addItem(new ClipData.Item(image));
        }
        // The attach tap must start an activity for a result; the test answers that request with
        // RESULT_OK and the clip data.
        activity.findViewById(R.id.attach_file_btn).performClick();
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        RecyclerView attachments = activity.findViewById(R.id.sent_attachment_rv);
        // Waits until the strip's adapter holds one file per id.
        await(() -> ((MessageAttachmentsAdapter) attachments.getAdapter()).getFiles().size() == ids.length);
        return (MessageAttachmentsAdapter) attachments.getAdapter();
    }

    @Test
    public void twoGalleryAttachmentsUploadAsPhotosAndTurnSent() throws Exception {
        login("1001");
        MessageDetailsActivity activity = details("LO-5002");
        attachFromGallery(activity, "41", "42");

        ((TextView) activity.findViewById(R.id.send_message_et)).setText("Two photos");
        activity.findViewById(R.id.send_message_btn).performClick();
        // Just after the tap the message is PENDING, before the upload ends.
        assertEquals(MessagingState.PENDING, lastState(activity));
        await(() -> lastState(activity) == MessagingState.SENT);

        JsonObject sent = stored("LO-5002").get(1).getAsJsonObject();
        assertEquals("Two photos", sent.get("body").getAsString());
        JsonArray media = sent.getAsJsonArray("media");
        assertEquals(2, media.size());
        // Each stored file name is its media id plus ".jpg", for example "41" becomes "41.jpg".
        assertTrue(media.toString().contains("\"41.jpg\"") && media.toString().contains("\"42.jpg\""));
        RecyclerView strip = activity.findViewById(R.id.sent_attachment_rv);
        // The strip is emptied once the message is sent.
        assertEquals(0, strip.getAdapter().getItemCount());
        // The sent pictures show from their local files, with no download.
        RecyclerView list = activity.findViewById(R.id.message_details_rv);
        // Row 1 is the sent message; its overlay hides without any download request for
        // "in-progress".
        await(() -> row(list, 1, R.id.loading_overlay).getVisibility() == View.GONE);
        assertTrue(backend.backend().requests().stream().noneMatch(r -> r.contains(DOWNLOAD + "in-progress")));
    }

    @Test
    public void failedUploadTurnsFailedAndResendSendsItWithItsAttachment() throws Exception {
        login("1001");
        MessageDetailsActivity activity = details("LO-5003");
        attachFromGallery(activity, "43");
        // The failure is set after attaching, so it hits the send's upload.
        backend.backend().failNext(UPLOAD, 1);
        activity.findViewById(R.id.send_message_btn).performClick();
        await(() -> lastState(activity) == MessagingState.FAILED);
        // The backend still holds only the original message.
        assertEquals(1, stored("LO-5003").size());

        RecyclerView list = activity.findViewById(R.id.message_details_rv);
        await(() -> row(list, 1, R.id.retry_btn).getVisibility() == View.VISIBLE);
        row(list, 1, R.id.retry_btn).performClick();
        await(() -> lastState(activity) == MessagingState.SENT);
        JsonObject resent = stored("LO-5003").get(1).getAsJsonObject();
        // With no text, the body becomes a count of attachments, here "[1 Attachments - no
        // message]".
        assertEquals("[1 Attachments - no message]", resent.get("body").getAsString());
        assertEquals("43.jpg", resent.getAsJsonArray("media").get(0).getAsJsonObject().get("fileName").getAsString());
    }

    @Test
    public void imageAndDocumentDownloadsFailOnceThenRetry() throws Exception {
        login("1001");
        // The first download, the image in LO-5001, fails.
        backend.backend().failNext(DOWNLOAD, 1);
        MessageDetailsActivity imageScreen = details("LO-5001");
        RecyclerView images = imageScreen.findViewById(R.id.message_details_rv);
        // The image is at position 2 of LO-5001; tapping its overlay after the failure retries.
        View overlay = row(images, 2, R.id.loading_overlay);
        String failed = app.getString(R.string.download_failed_tap_to_retry);
        await(() -> text(row(images, 2, R.id.loading_text)).equals(failed));
        overlay.performClick();
        await(() -> overlay.getVisibility() == View.GONE);

        backend.backend().failNext(DOWNLOAD, 1);
        MessageDetailsActivity documentScreen = details("LO-5002");
        RecyclerView documents = documentScreen.findViewById(R.id.message_details_rv);
        // The document is at position 0 of LO-5002; a tap on its name retries the failed fetch.
        View fileName = row(documents, 0, R.id.file_name_tv);
        await(() -> text(row(documents, 0, R.id.desc_text)).equals(failed));
        fileName.performClick();
        await(() -> row(documents, 0, R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(documents, 0, R.id.desc_text).getVisibility());

        // The fetched document opens through the file provider.
        fileName.performClick();
        // The second tap opens the file, and the started intent carries the view intent under
        // EXTRA_INTENT.
        Intent view = shadowOf(documentScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("au.com.weltetro.android.provider", view.getData().getAuthority());
        assertEquals("/cache/message_media/DOC-41/invoice-5002.pdf", view.getData().getPath());
        // The cached file's bytes must equal the backend's bytes for DOC-41.
        assertArrayEquals(backend.backend().media("DOC-41"),
                Files.readAllBytes(new File(app.getCacheDir(), "message_media/DOC-41/invoice-5002.pdf").toPath()));

        // Both are cached now: opening the screen again downloads nothing.
        long downloads = backend.backend().requests().stream().filter(r -> r.contains(DOWNLOAD)).count();
        details("LO-5001");
        // 4 is a failed and a retried request for the image plus the same for the document;
        // reopening LO-5001 adds none.
        assertEquals(4, downloads);
        assertEquals(downloads, backend.backend().requests().stream().filter(r -> r.contains(DOWNLOAD)).count());
    }

    @Test
    public void belowApi33WithoutStoragePermissionMediaAskForItInsteadOfDownloading() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to API 32 to reach the pre-33 path; the finally block restores it so
        // other tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            login("1001");
            MessageDetailsActivity activity = details("LO-5002");
            RecyclerView list = activity.findViewById(R.id.message_details_rv);
            // Without storage permission, the description shows the permission text instead of
            // downloading.
            assertEquals(app.getString(R.string.permission_not_granted), text(row(list, 0, R.id.desc_text)));
            row(list, 0, R.id.file_name_tv).performClick();
            // A tap asks for a permission whose name contains EXTERNAL_STORAGE.
            assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].contains("EXTERNAL_STORAGE"));
            assertTrue(backend.backend().requests().stream().noneMatch(r -> r.contains(DOWNLOAD)));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
