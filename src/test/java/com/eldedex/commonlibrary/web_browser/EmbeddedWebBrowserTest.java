/*
 * Tests the EmbeddedWebBrowser activity under Robolectric, starting it through open() with either
 * a URL or an HTML string and reading the results through the shadows of its AdvancedWebView.
 * Since Robolectric's WebView fetches nothing, the tests call the WebViewClient's callbacks
 * themselves and check what the activity or listener does in response. The tests share the
 * application's ConnectivityManager, whose active network they set to null to act as offline. The
 * third test swaps in a Recorder listener so the callbacks can be checked in order.
 */
package com.eldedex.commonlibrary.web_browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import au.com.weltetro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EmbeddedWebBrowserTest {
    /**
     * Each test expects this URL to be loaded, so its host must appear in neither the blocked nor
     * the redirect hostname arrays.
     */
    private static final String PAGE = "https://m.weltetro.example/help-centre";

    /**
     * Either url or html may be null; the CSS path, title and both hostname array ids are the same
     * on every call. setup() runs create, start, post-create, resume and visible, so whatever the
     * activity loads on start has happened before this returns.
     */
    private static EmbeddedWebBrowser open(String url, String html) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmbeddedWebBrowser.class)
                .putExtra(EmbeddedWebBrowser.URL_PATH, url).putExtra(EmbeddedWebBrowser.HTML_TEXT, html)
                .putExtra(EmbeddedWebBrowser.CSS_FPATH, "file:///android_asset/page.css")
                .putExtra(EmbeddedWebBrowser.TITLE, "Help")
                .putExtra(EmbeddedWebBrowser.BLOCKED_HOSTNAMES_ID, R.array.blockedHostnames)
                .putExtra(EmbeddedWebBrowser.REDIRECT_HOSTNAMES_ID, R.array.redirectHostnames);
        return Robolectric.buildActivity(EmbeddedWebBrowser.class, intent).setup().get();
    }

    /**
     * Looked up again at each use rather than cached, since each call to open() makes a new
     * activity with its own view.
     */
    private static AdvancedWebView webView(EmbeddedWebBrowser browser) {
        return browser.findViewById(R.id.embedded_web_browser);
    }

    @Test
    public void loadsUrlOrHtmlAndSkipsBlockedHost() {
        EmbeddedWebBrowser browser = open(PAGE, null);
        assertEquals("Help", browser.getTitle());
        assertEquals(PAGE, shadowOf(webView(browser)).getLastLoadedUrl());
        // The overlay stays up until the client's onPageFinished runs, which the test must call by
        // hand because nothing is really loaded.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.loading_overlay).getVisibility());
        shadowOf(webView(browser)).getWebViewClient().onPageFinished(webView(browser), PAGE);
        assertEquals(View.GONE, browser.findViewById(R.id.loading_overlay).getVisibility());
        // A redirect host opens outside the app.
        assertTrue(shadowOf(webView(browser)).getWebViewClient()
                .shouldOverrideUrlLoading(webView(browser), "https://www.youtube.com/help"));
        // getNextStartedActivity takes the oldest started intent not yet read, here the one the
        // redirect host launched.
        Intent external = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://www.youtube.com/help", external.getDataString());

        // With url null the activity is expected to use loadDataWithBaseURL, passing the CSS path
        // as the base URL.
        browser = open(null, "<p>Hello</p>");
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView(browser)).getLastLoadDataWithBaseURL();
        assertEquals("<p>Hello</p>", data.data);
        assertEquals("file:///android_asset/page.css", data.baseUrl);
        assertEquals(View.VISIBLE, webView(browser).getVisibility());

        // This host is expected to be in the blocked list, so no loadUrl call is made and the last
        // loaded URL stays null.
        browser = open("https://ad.doubleclick.net/click", null);
        assertNull(shadowOf(webView(browser)).getLastLoadedUrl());

        // Nothing was loaded, so there is no history to go back through and back is expected to
        // finish the activity.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void offlineShowsNetworkDialogAndRetryLoads() {
        // The current network info is saved so it can be restored for the retry at the end.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // This must happen before open(), because the connectivity check runs during setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        EmbeddedWebBrowser browser = open(PAGE, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There was a problem connecting to the Internet", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(webView(browser)).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The network is restored first so the retry's check passes; the click is expected both to
        // close the dialog and to load PAGE.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(PAGE, shadowOf(webView(browser)).getLastLoadedUrl());
    }

    /** The rules AdvancedWebView applies to the pages' requests, seen by its Listener. */
    @Test
    public void routesRequestsToTheListener() {
        EmbeddedWebBrowser browser = open(PAGE, null);
        AdvancedWebView view = webView(browser);
        List<String> calls = new ArrayList<>();
        // This replaces the listener the activity set up, so every later callback reaches only the
        // Recorder.
        view.setListener(browser, new Recorder(calls));
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Blocked ad URLs are overridden, so they are not loaded, and they reach no listener
        // method, as the final list shows.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://googleadservices.com/x"));
        // The segment after logistic-order, LO-5001, is expected to go to onMessageClicked, with
        // the load overridden.
        assertTrue(client.shouldOverrideUrlLoading(view,
                "https://m.weltetro.example/my-account/my-order/logistic-order/LO-5001/order-message"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://m.weltetro.example/terms"));

        client.onPageStarted(view, "https://m.weltetro.example/terms", null);
        assertEquals("https://m.weltetro.example/terms", view.getUrlLast());
        // ERROR_CONNECT is -6. While the network is still up, the code goes to onPageError; once
        // it is gone, the ERROR_HOST_LOOKUP below gives only onPageNetworkError.
        client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", "https://m.weltetro.example/terms");
        ConnectivityManager cm = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://m.weltetro.example/terms");

        // A sub-frame POST to the cart add endpoint, built by hand because only these getters are
        // read.
        WebResourceRequest addToCart = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://m.weltetro.example/api/cart/add"); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "POST"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Null lets the WebView fetch the request itself; the cart event is only reported to the
        // listener.
        assertNull(client.shouldInterceptRequest(view, addToCart));
        // Drains the main looper so any listener call posted there has run before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Exact order matters; no finished, drawn, download or external entries are expected from
        // these steps.
        assertEquals(List.of("message LO-5001",
                "started https://m.weltetro.example/terms", "error -6", "network error", "cart"), calls);
    }

    /**
     * Turns each listener callback into a short string, its name plus its key argument, so that
     * one equality check can compare a whole run of callbacks.
     */
    private static class Recorder implements AdvancedWebView.Listener {
        private final List<String> calls;
        Recorder(List<String> calls) { this.calls = calls; }
        @Override public void onPageStarted(String url, Bitmap favicon) { calls.add("started " + url); }
        @Override public void onPageFinished(String url) { calls.add("finished " + url); }
        @Override public void onPagePreFinished(String url) { calls.add("drawn " + url); }
        @Override public void onPageError(int errorCode, String description, String failingUrl) { calls.add("error " + errorCode); }
        @Override public void onPageNetworkError() { calls.add("network error"); }
        @Override public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                String contentDisposition, String userAgent) { calls.add("download " + suggestedFilename); }
        @Override public void onExternalPageRequest(String url) { calls.add("external " + url); }
        @Override public void onMessageClicked(String id) { calls.add("message " + id); }
        @Override public void trackCartEvent() { calls.add("cart"); }
    }
}
