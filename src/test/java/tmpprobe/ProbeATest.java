package tmpprobe;
import au.com.weltetro.android.StubBackendRule;
import au.com.weltetro.android.helpers.APIHelper;
import au.com.weltetro.android.interfaces.StartupClient;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class ProbeATest {
    @Rule public StubBackendRule backend = new StubBackendRule();
    @Test public void probe() throws Exception {
        try {
            System.out.println("PROBE " + APIHelper.Companion.createDefaultApiService(StartupClient.class, null, true, true, null).getStartupData().execute().body());
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
