package com.eldedex.commonlibrary.web_browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldedex.commonlibrary.network_connectivity.NetworkConnectivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * WebView that reports page events to a Listener. Hosts added with addBlockedHostnames are never
 * loaded; hosts added with addRedirectHostnames go to Listener.onExternalPageRequest instead of
 * loading here. An order-message link
 * (.../logistic-order/{id}/order-message) goes to Listener.onMessageClicked, and an add-to-cart
 * request (a path ending in /cart/add) to Listener.trackCartEvent.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);
        void onPageFinished(String url);
        /**
         * The new page is drawn, before all of its resources have finished loading.
         */
        void onPagePreFinished(String url);
        /**
         * The main page failed to load while the device is online.
         */
        void onPageError(int errorCode, String description, String failingUrl);
        /**
         * The main page failed to load because the device is offline.
         */
        void onPageNetworkError();
        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);
        void onExternalPageRequest(String url);
        void onMessageClicked(String id);
        void trackCartEvent();
    }

    private static final String MESSAGE_PATH_PARENT = "logistic-order";
    private static final String MESSAGE_PATH_LEAF = "order-message";
    private static final String CART_ADD_PATH = "/cart/add";

    private Activity activity;
    private Listener listener;
    private final List<String> blockedHostnames = new ArrayList<>();
    private final List<String> redirectHostnames = new ArrayList<>();
    private String urlLast;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // The loaded pages are the shop's web app, which needs JavaScript and DOM storage.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new Client());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (listener != null) {
                listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
                        mimeType, contentLength, contentDisposition, userAgent);
            }
        });
    }

    /**
     * The activity runs the callbacks that arrive off the main thread.
     */
    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void addBlockedHostnames(int arrayResId) {
        Collections.addAll(blockedHostnames, getResources().getStringArray(arrayResId));
    }

    public void addRedirectHostnames(int arrayResId) {
        Collections.addAll(redirectHostnames, getResources().getStringArray(arrayResId));
    }

    /**
     * The last URL loaded or navigated to, or null before any; HTML loaded as data sets none.
     */
    public String getUrlLast() {
        return urlLast;
    }

    @Override
    public void loadUrl(String url) {
        if (!handleRequest(url)) {
            urlLast = url;
            super.loadUrl(url);
        }
    }

    /**
     * Returns true when the URL must not load in this view: a blocked host is dropped, an external
     * page and an order-message link are handed to the listener.
     */
    private boolean handleRequest(String url) {
        Uri uri = Uri.parse(url);
        if (matchesHost(blockedHostnames, uri.getHost())) {
            return true;
        }
        if (matchesHost(redirectHostnames, uri.getHost())) {
            if (listener != null) { listener.onExternalPageRequest(url); }
            return true;
        }
        List<String> segments = uri.getPathSegments();
        int leaf = segments.lastIndexOf(MESSAGE_PATH_LEAF);
        if (leaf >= 2 && MESSAGE_PATH_PARENT.equals(segments.get(leaf - 2))) {
            if (listener != null) { listener.onMessageClicked(segments.get(leaf - 1)); }
            return true;
        }
        return false;
    }

    /**
     * A host matches an entry equal to it or to one of its parent domains, so "example.com" also
     * covers "www.example.com".
     */
    private static boolean matchesHost(List<String> hostnames, String host) {
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String hostname : hostnames) {
            String entry = hostname.toLowerCase(Locale.ROOT);
            if (host.equals(entry) || host.endsWith("." + entry)) {
                return true;
            }
        }
        return false;
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleRequest(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            urlLast = url;
            if (listener != null) { listener.onPageStarted(url, favicon); }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (listener != null) { listener.onPagePreFinished(url); }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) { listener.onPageFinished(url); }
        }

        /**
         * Called for main-frame errors only (the newer overload hands those on to this one).
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener == null) {
                return;
            }
            if (NetworkConnectivity.checkInternetConnection(getContext())) {
                listener.onPageError(errorCode, description, failingUrl);
            } else {
                listener.onPageNetworkError();
            }
        }

        /**
         * Runs on a background thread, so the cart event is posted to the activity's main thread.
         * The request itself always proceeds.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String path = request.getUrl().getPath();
            if (path != null && path.endsWith(CART_ADD_PATH) && listener != null && activity != null) {
                activity.runOnUiThread(listener::trackCartEvent);
            }
            return null;
        }
    }
}
