package com.eldedex.commonlibrary.web_browser;

import android.webkit.JavascriptInterface;

/**
* JS Interface that forwards calls from the loaded web page to a Callback
*/
public class WebAppInterface {
    /**
     * May be null, in which case every call from the page is ignored.
     */
    private Callback mCallback;

    /**
     * Interface of expected callbacks via the JS interface
     */
    public interface Callback {
        /**
         * The logged-in flag arrives as a String, exactly as the page sends it.
         */
        void onLoginStatus(String isLoggedIn, String userId, String token);
        void onCartStatus(String cartJSON);
        void onPageInfo(String title, String slug);
        void requestGoogleLogin();
        void setSwipeRefresh(boolean status);
        void shareLink(String message);
        void consumeSnowplowEvent(String event);

    }

    public WebAppInterface(Callback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Set the loaded webpage title and slug
     */
    @JavascriptInterface
    public void setPageInfo(String title, String slug) {
        if (null != mCallback) {
            mCallback.onPageInfo(title, slug);
        }
    }

    /**
     * Sets the retrieved cart status from the active website
     */
    @JavascriptInterface
    public void setCartStatus(String cart) {
        if (null != mCallback) {
            mCallback.onCartStatus(cart);
        }
    }

    /**
     * Provides a callback with the details of the logged in user on WebView
     *
     * @param isLoggedIn String flag for whether a user is logged in
     * @param userId String user ID for the logged in account
     * @param token String user auth token
     */
    @JavascriptInterface
    public void setLoginStatus(String isLoggedIn, String userId, String token) {
        if (null != mCallback) {
            mCallback.onLoginStatus(isLoggedIn, userId, token);
        }
    }

    /**
     * Tells the application that google login is desired
     */
    @JavascriptInterface
    public void requestGoogleLogin() {
        if (null != mCallback) {
            mCallback.requestGoogleLogin();
        }
    }

    /**
     * Sets whether the pull down to refresh should be enabled
     * @param status Boolean of whether refresh should be enabled
     */
    @JavascriptInterface
    public void setSwipeRefresh(boolean status) {
        if (null != mCallback) {
            mCallback.setSwipeRefresh(status);
        }
    }

    /**
     * Sends the given url to the platform share dialogue
     *
     * @param url String url to share
     */
    @JavascriptInterface
    public void shareLink(String url) {
        if (null != mCallback) {
            mCallback.shareLink(url);
        }
    }

    /**
     * Send a JSON string containing the SnowPlow Event for processing
     */
    @JavascriptInterface
    public void consumeSnowplowEvent(String event) {
        if (null != mCallback) {
            mCallback.consumeSnowplowEvent(event);
        }
    }
}
