package tmpprobe;
import au.com.weltetro.android.StubBackendRule;
import au.com.weltetro.android.models.startup.StartupManager;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
@RunWith(RobolectricTestRunner.class)
public class ProbeATest {
    @Rule public StubBackendRule backend = new StubBackendRule();
    @Test public void probe() throws Exception {
        ShadowLog.stream = System.out;
        System.out.println("PROBE " + StartupManager.Companion.fetchStartupDataSync().getZones().size());
        System.out.println("PROBE " + backend.backend().requests());
    }
}
