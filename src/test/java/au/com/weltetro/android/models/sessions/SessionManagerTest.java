/*
 * Tests SessionManager's login, logout, unread-message tracking and migration of a login saved by
 * the old app, all against the backend from StubBackendRule. Asynchronous calls report through a
 * callback that stores a Boolean in result, and await idles the main looper until that value
 * appears. loggedOut runs before and after every test, so each test starts logged out and leaves
 * things that way. The last tests call CreateSession, CloseSession and UserSessionManagerOld
 * directly to check the old-app path and what it leaves in OldSavedPreferences.
 */
package au.com.weltetro.android.models.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import au.com.weltetro.android.StubBackendRule;
import au.com.weltetro.android.android.saved_preferences.OldSavedPreferences;
import au.com.weltetro.android.android.user_session.UserSessionManagerOld;
import au.com.weltetro.android.backend_api.session.close.CloseSession;
import au.com.weltetro.android.backend_api.session.create.CreateSession;
import au.com.weltetro.android.helpers.APIHelper;
import au.com.weltetro.android.interfaces.SessionClient;
import au.com.weltetro.android.models.AuthedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    @Rule public StubBackendRule backend = new StubBackendRule();

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Holds the login or migration callback's outcome; null means no answer yet, which is what
     * await polls for, so tests reset it to null before another call.
     */
    private final AtomicReference<Boolean> result = new AtomicReference<>();
    private final List<String> read = new ArrayList<>();
    /**
     * Appends each message identifier passed to the unread-count listener to read.
     */
    private final SessionManager.UnreadMessageCountListener listener = read::add;

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each time so callbacks
     * posted to the main thread can run; after about ten seconds it fails if the condition still
     * doesn't hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A login row as the old app stored it, password included. */
    private OldSavedPreferences oldAppLogin(String username, String password) {
        // Writes one row into the logindetails table through SQLiteDatabase.replace; the username
        // is stored exactly as given, so any trimming or lowercasing has to happen during
        // migration.
        OldSavedPreferences preferences = new OldSavedPreferences(context);
        ContentValues row = new ContentValues();
        row.put("id", 4);
        row.put("username", username);
        row.put("password", password);
        row.put("customer_id", "1001");
        row.put("customer_dp_name", "Jane");
        row.put("customer_email_hash", "h");
        preferences.getWritableDatabase().replace("logindetails", null, row);
        return preferences;
    }

    @Before
    @After
    public void loggedOut() {
        SessionManager.Companion.logout();
    }

    @Test
    public void loginCreatesAndHoldsSessionThatAuthedCallsSend() throws Exception {
        // The token and customer id 1001 agree here, whereas the next test shows that
        // web-token-1002 with 1001 is refused.
        SessionManager.Companion.login("web-token-1001", "1001", null, result::set);
        await(() -> result.get() != null);

        assertTrue(result.get());
        assertTrue(SessionManager.Companion.isLoggedIn());
        assertEquals(1001L, SessionManager.Companion.getCustomer().getIdentifier());
        assertEquals(3, SessionManager.Companion.getCustomer().getUnreadMessageCount());
        // A new AuthedRequest picks up the logged-in customer id and session id when it is
        // constructed.
        AuthedRequest request = new AuthedRequest();
        assertEquals("1001", request.getCustomerId());
        assertEquals(SessionManager.Companion.getSession().getIdentifier(), request.getSessionId());
        // The stand-in answers session-jwt only for the session sent with the request.
        SessionJwtResponse jwt = APIHelper.Companion.createDefaultApiService(SessionClient.class, null, true, true, null)
                .getSessionJwt().execute().body();
        assertTrue(jwt.isSuccess());
        assertEquals(3, jwt.getJwt().split("\\.").length);

        SessionManager.Companion.logout();
        assertFalse(SessionManager.Companion.isLoggedIn());
        // After logout a customer object is still returned, but its identifier is 0.
        assertEquals(0L, SessionManager.Companion.getCustomer().getIdentifier());
    }

    @Test
    public void rejectedOrFailedLoginKeepsTheCurrentState() throws Exception {
        SessionManager.Companion.login("web-token-1002", "1001", null, result::set);
        await(() -> result.get() != null);
        assertFalse(result.get());
        assertFalse(SessionManager.Companion.isLoggedIn());

        // Reset so that await waits for this login's own answer.
        result.set(null);
        // A Google-token login succeeds and sets the session and customer 1001 that the failing
        // login below must leave untouched.
        SessionManager.Companion.login("google-token-1001", null, "google2", result::set);
        await(() -> result.get() != null);
        String session = SessionManager.Companion.getSession().getIdentifier();

        result.set(null);
        // The create-session call fails once, so the login reports false while the earlier session
        // and customer stay in place.
        backend.backend().failNext("/api/session/create", 1);
        SessionManager.Companion.login("web-token-1002", null, null, result::set);
        await(() -> result.get() != null);
        assertFalse(result.get());
        assertEquals(session, SessionManager.Companion.getSession().getIdentifier());
        assertEquals(1001L, SessionManager.Companion.getCustomer().getIdentifier());
    }

    @Test
    public void messageReadLowersUnreadCountAndTellsListeners() throws Exception {
        SessionManager.Companion.login("web-token-1001", null, null, result::set);
        await(() -> result.get() != null);
        SessionManager.Companion.addOnUnreadMessageCountListener(listener);

        // The second argument is subtracted from the unread count, which stops at zero: 3 − 2
        // gives 1, then 1 − 5 gives 0 rather than −4.
        SessionManager.Companion.onMessageRead("LO-5001", 2);
        assertEquals(1, SessionManager.Companion.getCustomer().getUnreadMessageCount());
        SessionManager.Companion.onMessageRead("LO-5003", 5);
        assertEquals(0, SessionManager.Companion.getCustomer().getUnreadMessageCount());
        // The listener receives the identifiers in the order the messages were read.
        assertEquals(List.of("LO-5001", "LO-5003"), read);
    }

    @Test
    public void legacyLoginMigratesOnceThroughCreateSession() throws Exception {
        // The username has surrounding spaces and mixed case; the migrated customer's email comes
        // back trimmed and lowercased.
        OldSavedPreferences preferences = oldAppLogin(" Jane@example.com ", "Jane-pass-1");

        SessionManager.Companion.migrateLegacySession(context, result::set);
        await(() -> result.get() != null);

        assertTrue(result.get());
        assertEquals(1001L, SessionManager.Companion.getCustomer().getIdentifier());
        assertEquals("jane@example.com", SessionManager.Companion.getCustomer().getEmailAddress());
        // Migration posts to /session/migrate as the first request the backend sees.
        assertTrue(backend.backend().requests().get(0).startsWith("POST /session/migrate"));
        // After migration the old preferences hold an empty username at index 0, not null.
        assertEquals("", preferences.getCustomerSessionInfo()[0]);

        // The migrated session closes through CloseSession; a second close names an unknown one.
        String session = SessionManager.Companion.getSession().getIdentifier();
        // CloseSession reports its outcome as a string code: "0" for the first close of the
        // session and "1" for the second.
        assertEquals("0", new CloseSession(session).getSessionReply().getError());
        assertEquals("1", new CloseSession(session).getSessionReply().getError());
    }

    @Test
    public void legacyLoginWithWrongPasswordOrServerErrorIsNotMigrated() throws Exception {
        OldSavedPreferences preferences = oldAppLogin("jane@example.com", "wrong");

        SessionManager.Companion.migrateLegacySession(context, result::set);
        await(() -> result.get() != null);
        assertFalse(result.get());
        assertFalse(SessionManager.Companion.isLoggedIn());
        // A refused migration leaves getCustomerSessionInfo returning null.
        assertNull(preferences.getCustomerSessionInfo());

        // An HTTP error gives HTTPSClient's null body, so CreateSession has no reply.
        backend.backend().failNext("/session/migrate", 1);
        assertNull(new CreateSession("jane@example.com", "Jane-pass-1", null, null).getSessionReply());
    }

    @Test
    public void oldManagerSavesItsSessionWithoutThePassword() {
        OldSavedPreferences preferences = oldAppLogin("jane@example.com", "Jane-pass-1");
        UserSessionManagerOld manager = new UserSessionManagerOld();
        manager.setSavedPreferencesInstance(preferences);
        manager.loadUserSessionInfoFromDB();
        // createSession(null) logs in from the row loaded just before; the saved info keeps the
        // username at index 0 and null at index 1.
        manager.createSession(null);

        assertTrue(manager.isUserLoggedIn());
        assertEquals("jane@example.com", preferences.getCustomerSessionInfo()[0]);
        assertNull(preferences.getCustomerSessionInfo()[1]);
    }
}
