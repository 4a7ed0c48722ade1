package au.com.weltetro.android;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
@RunWith(RobolectricTestRunner.class)
public class ZzFbProbeTest {
    @Test public void probe() {
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) System.out.println("FBPROBE EARLY " + l);
        System.out.println("FBPROBE init=" + com.facebook.FacebookSdk.isInitialized());
    }
}
