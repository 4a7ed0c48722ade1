/*
 * Callbacks a login helper uses to report a sign-in outcome to its caller.
 */
package com.eldedex.commonlibrary.external_auth_providers;

public interface ExternalAuthInterfaces {
    void onSuccessLogin(String token, int auth_provider);
    void onErrorLogin();
    void onCancelLogin();
}
