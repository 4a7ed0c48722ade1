package au.com.weltetro.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import au.com.weltetro.android.helpers.Tracker;

import com.appsflyer.AppsFlyerLib;
import com.emarsys.mobileengage.MobileEngage;
import com.facebook.FacebookSdk;
import com.emarsys.mobileengage.config.MobileEngageConfig;
import com.forter.mobile.fortersdk.ForterSDK;

/**
 * The Application: holds the app context for the analytics providers and the shopping cart count
 * for the action bar, and sets up the SDKs with BuildConfig's keys.
 */
public class GlobalVars extends Application {

    @SuppressLint("StaticFieldLeak")
    public static Context context;

    private int shoppingCartTotalItemCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        MobileEngageConfig config = new MobileEngageConfig.Builder()
                .application(this)
                .credentials(BuildConfig.MOBILE_ENGAGE_APP_CODE, BuildConfig.MOBILE_ENGAGE_PASSWORD)
                .enableDefaultChannel("default", "Notifications")
                .build();
        MobileEngage.setup(config);

        ForterSDK.getInstance().init(this, BuildConfig.FORTER_SITE_ID, BuildConfig.FORTER_SECRET);

        AppsFlyerLib.getInstance().setAppId(BuildConfig.APPSFLYER_APP_ID);

        // On a device the SDK starts from its FacebookInitProvider; a host that starts no content
        // providers before the Application (Robolectric) needs this. Once started, it does nothing.
        FacebookSdk.sdkInitialize(this);

        // Before any trackEvent: loads the events cached by an earlier run.
        Tracker.Companion.configure(this);
    }

    public int getShoppingCartTotalItemCount() {
        return shoppingCartTotalItemCount;
    }

    public void setShoppingCartTotalItemCount(int shoppingCartTotalItemCount) {
        this.shoppingCartTotalItemCount = shoppingCartTotalItemCount;
    }
}
