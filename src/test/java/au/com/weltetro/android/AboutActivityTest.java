/*
 * Robolectric tests of AboutActivity against a stub backend, on an activity built and fully set up
 * after the startup data is loaded. The first test checks the version label, then clicks each page
 * button and checks the EmbeddedWebBrowser intent it starts: URL, title prefix and both hostname
 * array resources. The second swaps in an empty configuration and checks that each button starts
 * nothing and shows a "not available" alert instead.
 */
package au.com.weltetro.android;

import static au.com.weltetro.android.BrowseTestSupport.loadStartup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import au.com.weltetro.android.models.startup.Configuration;
import au.com.weltetro.android.models.startup.StartupManager;

import com.eldedex.commonlibrary.web_browser.EmbeddedWebBrowser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Its backend's base URL is what the configured page URLs are expected to start with.
     */
    @Rule public StubBackendRule backend = new StubBackendRule();

    private AboutActivity activity;

    @Before
    public void setUp() throws Exception {
        loadStartup(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void showsVersionAndOpensEachPage() {
        assertEquals("v" + BuildConfig.VERSION_NAME,
                ((TextView) activity.findViewById(R.id.about_version_version_number_text)).getText().toString());

        Configuration config = StartupManager.Companion.getStartup().getConfiguration();
        assertTrue(config.getTermsUrl().startsWith(backend.backend().baseUrl()));
        // Each row is a button id, the URL extra it should send and the title's expected prefix;
        // the collection statement button, for example, sends the privacy URL with "#collection"
        // appended.
        Object[][] rows = {
                {R.id.about_contact_us_help_centre_button, config.getHelpCenterUrl(), "Help"},
                {R.id.about_legal_privacy_policy_button, config.getPrivacyUrl(), "Privacy"},
                {R.id.about_legal_privacy_collection_statement_button, config.getPrivacyUrl() + "#collection",
                        "Privacy Collection Statement"},
                {R.id.about_legal_terms_conditions_button, config.getTermsUrl(), "Terms and Conditions"},
                {R.id.about_legal_club_catch_button, config.getClubCatchTermsUrl(), "Club "},
                {R.id.about_legal_review_policy_button, config.getReviewPolicyUrl(), "Review Policy"}};
        for (Object[] row : rows) {
            activity.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so every click is
            // checked against its own intent, and in the second test null means nothing was
            // started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(EmbeddedWebBrowser.class.getName(), intent.getComponent().getClassName());
            assertEquals(row[1], intent.getStringExtra(EmbeddedWebBrowser.URL_PATH));
            assertTrue(intent.getStringExtra(EmbeddedWebBrowser.TITLE).startsWith((String) row[2]));
            // getIntExtra falls back to 0, so an intent without the extra fails against the
            // resource id.
            assertEquals(R.array.blockedHostnames, intent.getIntExtra(EmbeddedWebBrowser.BLOCKED_HOSTNAMES_ID, 0));
            assertEquals(R.array.redirectHostnames, intent.getIntExtra(EmbeddedWebBrowser.REDIRECT_HOSTNAMES_ID, 0));
        }
    }

    @Test
    public void blankUrlShowsTheRowsErrorDialog() {
        // A startup reply without page URLs.
        StartupManager.Companion.getStartup().setConfiguration(new Configuration());
        // Each row is a button id and the page name its message should start with; the collection
        // statement button reports "Privacy Policy".
        Object[][] rows = {
                {R.id.about_contact_us_help_centre_button, "Contact Us"},
                {R.id.about_legal_privacy_collection_statement_button, "Privacy Policy"},
                {R.id.about_legal_terms_conditions_button, "Terms & Conditions"},
                {R.id.about_legal_club_catch_button, "Club "},
                {R.id.about_legal_review_policy_button, "Review Policy"}};
        for (Object[] row : rows) {
            activity.findViewById((Integer) row[0]).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
            // The dialog shown by this pass's click; it is dismissed before the next pass.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            String message = shadowOf(dialog).getMessage().toString();
            // The message doubles as the failure text, so a mismatch prints what the dialog said.
            assertTrue(message, message.startsWith((String) row[1]) && message.endsWith(" not available at this time. Please try again later"));
            dialog.dismiss();
        }
    }
}
