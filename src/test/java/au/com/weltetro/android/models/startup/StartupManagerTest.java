/*
 * Covers StartupManager's fetches against the backend: startup data followed by language data,
 * skipping language data when startup carries an alert, failure on an unreachable host, onboarding
 * pages, and the synchronous startup fetch. Asynchronous fetches report through a listener that
 * records "success" or "failed". awaitOutcome idles the main looper until an outcome is recorded.
 * requested searches the backend's request log for a GET whose path begins with a given prefix.
 */
package au.com.weltetro.android.models.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import au.com.weltetro.android.StubBackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupManagerTest {
    @Rule public StubBackendRule backend = new StubBackendRule();

    private final Context context = ApplicationProvider.getApplicationContext();
    private final List<String> outcomes = new ArrayList<>();
    private final StartupManager.StartupManagerListener listener = new StartupManager.StartupManagerListener() {
        @Override public void onFetchDataSuccess() { outcomes.add("success"); }
        @Override public void onFetchDataFailed() { outcomes.add("failed"); }
    };

    /**
     * Waits up to about ten seconds; asserting a size of exactly 1 also fails if the listener
     * fired twice.
     */
    private void awaitOutcome() throws InterruptedException {
        for (int i = 0; i < 1000 && outcomes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, outcomes.size());
    }

    private boolean requested(String pathPrefix) {
        return backend.backend().requests().stream().anyMatch(r -> r.startsWith("GET " + pathPrefix));
    }

    @Test
    public void initDataFetchesStartupThenLanguageData() throws Exception {
        StartupManager.Companion.initData(context, listener);
        awaitOutcome();

        assertEquals("success", outcomes.get(0));
        Startup startup = StartupManager.Companion.getStartup();
        assertNull(startup.getAlert());
        assertEquals("Electronics", startup.getCategories().get(0).getName());
        assertEquals("NZ", startup.getCountries().get(1).getCode());
        // The startup reply's configuration names the language URL, and the language data below is
        // fetched from that address.
        assertTrue(startup.getConfiguration().getLanguageUrl().endsWith("/api/language/en"));
        // Startup goes with the API constants; the t/v pairs become an ordered map.
        assertTrue(requested("/api/startup/2/?platform=android&app_version="));
        // Keys come back in the order the pairs were received, so the field map keeps insertion
        // order.
        assertEquals(List.of("home", "search_hint", "cart", "messages"),
                new ArrayList<>(StartupManager.Companion.getLanguageData().getField().keySet()));
        assertEquals("Search for products", StartupManager.Companion.getLanguageData().getField().get("search_hint"));
    }

    @Test
    public void startupWithAlertSkipsLanguageData() throws Exception {
        // The backend adds an alert to the startup reply, and no language request follows.
        backend.backend().setStartupAlert(true);
        StartupManager.Companion.initData(context, listener);
        awaitOutcome();

        assertEquals("success", outcomes.get(0));
        assertEquals("Scheduled maintenance", StartupManager.Companion.getStartup().getAlert().getTitle());
        assertFalse(requested("/api/language/"));
    }

    @Test
    public void unreachableBackendReportsFailure() throws Exception {
        // Port 1 on the loopback address accepts no connection, so the startup fetch fails and the
        // listener gets onFetchDataFailed.
        System.setProperty(StubBackendRule.PROPERTY, "http://127.0.0.1:1");
        StartupManager.Companion.initData(context, listener);
        awaitOutcome();
        assertEquals("failed", outcomes.get(0));
    }

    @Test
    public void onboardingFetchesItsPages() throws Exception {
        StartupManager.Companion.fetchOnBoardingData(context, listener);
        awaitOutcome();

        OnBoardingInfo info = StartupManager.Companion.getOnBoardingInfo();
        assertEquals(2, info.getTotalPages());
        assertEquals("Stay in touch", info.getPages().get(1).getTitle());
        assertEquals("Get started", info.getPages().get(1).getButtonText());
    }

    @Test
    public void syncFetchGivesStartupOrAnEmptyOneOnError() {
        // After a failed HTTP call the synchronous fetch returns an empty Startup with no
        // categories rather than null.
        assertEquals(3, StartupManager.Companion.fetchStartupDataSync().getZones().size());
        backend.backend().failNext("/api/startup", 1);
        Startup empty = StartupManager.Companion.fetchStartupDataSync();
        assertNotNull(empty);
        assertTrue(empty.getCategories().isEmpty());
    }
}
