package au.com.weltetro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.weltetro.android.R;
import au.com.weltetro.android.StubBackendRule;
import au.com.weltetro.android.models.sessions.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule public StubBackendRule backend = new StubBackendRule();

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void login(String customerId) throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        SessionManager.Companion.login("web-token-" + customerId, customerId, null, result::set);
        await(() -> result.get() != null);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsSummariesNewestFirstWithUnreadBadgesAndTapOpensDetails() throws Exception {
        login("1001");
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.message_list_rv);
        await(() -> list.getAdapter() != null && list.getChildCount() == 3);

        assertEquals("Order 5003: Ceramic Mug Set of 4 (LO-5003)", text(list, 0, R.id.title_text_view));
        assertTrue(text(list, 1, R.id.title_text_view).endsWith("(LO-5001)"));
        assertTrue(text(list, 2, R.id.title_text_view).endsWith("(LO-5002)"));
        assertEquals("1", text(list, 0, R.id.unread_badge_tv));
        assertEquals("2", text(list, 1, R.id.unread_badge_tv));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.unread_badge_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_data_layout).getVisibility());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("LO-5001", started.getStringExtra(MessageDetailsActivity.SUMMARY_ID_KEY));
    }
}
