package au.com.weltetro.android.analytics;

import android.os.Looper;
import au.com.weltetro.android.analytics.events.AddToCartEvent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import io.branch.referral.Branch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchProbeTest {
    @Test
    public void probe() throws Exception {
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) System.out.println("EARLY " + l);
        System.out.println("FBINIT " + FacebookSdk.isInitialized());
        ShadowLog.stream = System.out;
        org.robolectric.Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "au.com.weltetro.android.FacebookInitProvider");
        System.out.println("FBINIT2 " + FacebookSdk.isInitialized());
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Branch.enableLogging();
        AnalyticsTracker t = AnalyticsTracker.Companion.getInstance();
        AppsFlyerLib.getInstance().setDebugLog(true);
        System.out.println("=====TRACK");
        t.track(new AddToCartEvent(12.5, new TrackItem("P1", "Name", 12.5, "Brand", 1L, "cat")));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=====END");
    }
}
