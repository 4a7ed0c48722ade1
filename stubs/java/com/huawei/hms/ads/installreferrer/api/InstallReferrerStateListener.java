// Stand-in for the listener type of Huawei's install-referrer library (not served here), not the
// real one. Branch's SDK implements it and the JVM's verifier must load it; without the library's
// client class, Branch skips that referrer, as it does on a device without it.
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
