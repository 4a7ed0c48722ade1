// Stand-in for the listener type of Xiaomi's GetApps install-referrer library (not served here),
// not the real one. AppsFlyer's SDK implements it and the JVM's verifier must load it; without the
// library's client class, AppsFlyer skips that referrer, as it does on a device without it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
