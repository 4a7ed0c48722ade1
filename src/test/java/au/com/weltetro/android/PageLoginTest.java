package au.com.weltetro.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import au.com.weltetro.android.activities.MessageDetailsActivity;
import au.com.weltetro.android.models.sessions.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A page login starts the analytics SDKs (Branch among them), which then follow every screen; alone
 * in its JVM, so that they are started with this test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLoginTest {
    @Rule public StubBackendRule backend = new StubBackendRule();

    @Test
    public void afterAPageLoginAMessageReadOnAnotherScreenUpdatesTheDrawerBadge() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivityTest.bridge(main.get()).setLoginStatus("true", "1001", "web-token-1001");
        MainActivityTest.idleUntil(SessionManager.Companion::isLoggedIn);
        TextView badge = MainActivityTest.item(main.get(), "nav_messages").getActionView().findViewById(R.id.unread_badge_tv);
        assertEquals("3", badge.getText().toString());

        // The login started Branch, whose session start runs as each screen resumes.
        main.pause();
        Intent details = new Intent().putExtra(MessageDetailsActivity.SUMMARY_ID_KEY, "LO-5001");
        ActivityController<MessageDetailsActivity> other = Robolectric.buildActivity(MessageDetailsActivity.class, details).setup();
        MainActivityTest.idleUntil(() -> SessionManager.Companion.getCustomer().getUnreadMessageCount() == 1);
        other.pause().stop().destroy();
        main.resume();
        assertEquals("1", badge.getText().toString());
    }
}
