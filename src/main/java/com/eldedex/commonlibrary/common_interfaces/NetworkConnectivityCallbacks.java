package com.eldedex.commonlibrary.common_interfaces;

// TODO implement this infinto the activity that checks the INTERNET connectivity and handles UI constrains
public interface NetworkConnectivityCallbacks {
    /**
     * Implementers receive one of these two outcomes of a connectivity check.
     */
    void networkSuccess();
    void networkError();
}
