package au.com.weltetro.android.analytics

import android.os.Looper
import au.com.weltetro.android.analytics.events.AddToCartEvent
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import io.branch.referral.Branch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ScratchProbeTest {
    @Test
    fun probe() {
        ShadowLog.stream = System.out
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        Branch.enableLogging()
        val t = AnalyticsTracker.getInstance()
        AppsFlyerLib.getInstance().setDebugLog(true)
        println("=====TRACK")
        t.track(AddToCartEvent(12.5, TrackItem("P1", "Name", 12.5, "Brand", 1, "cat")))
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        println("=====END")
    }
}
