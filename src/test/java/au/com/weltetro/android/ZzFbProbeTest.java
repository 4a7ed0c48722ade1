package au.com.weltetro.android;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class ZzFbProbeTest {
    @Test public void probe() {
        System.out.println("FBPROBE init=" + com.facebook.FacebookSdk.isInitialized());
        try { System.out.println("FBPROBE provider=" + androidx.test.core.app.ApplicationProvider.getApplicationContext().getPackageManager().resolveContentProvider("au.com.weltetro.android.FacebookInitProvider", 0)); } catch (Throwable t) { t.printStackTrace(); }
    }
}
