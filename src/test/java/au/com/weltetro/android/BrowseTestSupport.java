/*
 * Test helpers that wait on Robolectric's paused main looper. idleUntil pumps the looper until a
 * condition holds. loadStartup uses idleUntil to wait for StartupManager's startup fetch to report
 * success.
 */
package au.com.weltetro.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import au.com.weltetro.android.models.startup.StartupManager;

import java.util.function.BooleanSupplier;

/** Waits for the stand-in backend's replies on Robolectric's paused main looper. */
public final class BrowseTestSupport {
    private BrowseTestSupport() {}

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 400 rounds of idle plus a 10 ms sleep, about four seconds of sleeping, before
        // the final check fails with "timed out".
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Fetches the startup data (shops, page URLs) from the stand-in, as MainActivity does. */
    public static void loadStartup(Context context) throws InterruptedException {
        // A one-element array gives the anonymous listener a flag it can set and the waiting
        // lambda can read; a failure callback throws straight away on the thread that delivers it.
        boolean[] done = new boolean[1];
        StartupManager.Companion.initData(context, new StartupManager.StartupManagerListener() {
            @Override public void onFetchDataSuccess() { done[0] = true; }
            @Override public void onFetchDataFailed() { throw new AssertionError("startup failed"); }
        });
        idleUntil(() -> done[0]);
    }
}
