/*
 * Hosts a web view that shows either a URL or an HTML string passed in the launching intent, and
 * can take resource ids listing hostnames to block or to open in an outside app. onCreate shows a
 * loading overlay and starts a network check. Content loads only from the networkSuccess callback:
 * it uses the URL extra when valid, otherwise the HTML extra, or reloads the last URL if a page
 * was already loaded. Page-finish callbacks hide the overlay, while page and network errors lead
 * to the shared network error display.
 */
package com.eldedex.commonlibrary.web_browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.eldedex.commonlibrary.R;
import com.eldedex.commonlibrary.common_interfaces.NetworkConnectivityCallbacks;
import com.eldedex.commonlibrary.network_connectivity.NetworkConnectivity;
import com.eldedex.commonlibrary.util.StringValidator;

public class EmbeddedWebBrowser extends AppCompatActivity
        implements AdvancedWebView.Listener, NetworkConnectivityCallbacks {

    // URL of WebView to load
    public static final String URL_PATH = "url";
    public static final String HTML_TEXT = "html";
    /**
     * Used as the base URL when loading HTML, so relative references in that HTML resolve against
     * it.
     */
    public static final String CSS_FPATH = "css";
    public static final String TITLE = "title";
    public static final String BLOCKED_HOSTNAMES_ID = "blocked_hostnames_id";
    public static final String REDIRECT_HOSTNAMES_ID = "redirect_hostnames_id";

    private AdvancedWebView embeddedWebView;
    private RelativeLayout loadingOverlay;
    NetworkConnectivity networkConnectivity;

    private void initLayout() {
        embeddedWebView = findViewById(R.id.embedded_web_browser);
        embeddedWebView.setListener(this, this);

        // A missing extra defaults to 0, and any id of 0 or below adds no hostnames.
        int blockedHostFileId = getIntent().getIntExtra(BLOCKED_HOSTNAMES_ID, 0);
        if (blockedHostFileId > 0) { embeddedWebView.addBlockedHostnames(blockedHostFileId); }

        int redirectHostFileId = getIntent().getIntExtra(REDIRECT_HOSTNAMES_ID, 0);
        if (redirectHostFileId > 0) { embeddedWebView.addRedirectHostnames(redirectHostFileId); }

        loadingOverlay = findViewById(R.id.loading_overlay);
    }

    private void loadURL(String url) {
        if (StringValidator.isValid(url)) {
            embeddedWebView.loadUrl(url);
            return;
        }

        // An invalid URL closes the activity rather than leaving it on the overlay.
        finish();
    }

    private void loadHTMLText(String html, String css) {
        if (StringValidator.isValid(html)) {
            if (StringValidator.isValid(css)) {
                // The CSS extra becomes the base URL, and no history URL is given.
                embeddedWebView.loadDataWithBaseURL(css, html, "text/html", "utf-8", null);
            } else {
                embeddedWebView.loadData(html,"text/html", "utf-8");
            }

            // The overlay is hidden as soon as the HTML load is requested, not from a page
            // callback.
            toggleLoadingOverlay(false);
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate and setContentView, so the window is accelerated
        // before the web view is created.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED ,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embedded_web_browser);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra(TITLE));

        initLayout();
        // Content is not loaded here. It waits for the connectivity check to call networkSuccess.
        toggleLoadingOverlay(true);
        networkConnectivity = new NetworkConnectivity();
        networkConnectivity.checkNetwork(this, this);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history and closes the activity only when there is no history
        // left.
        if (embeddedWebView.canGoBack() == true) {
            embeddedWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Toggle showing the loading overlay
     *
     * @param showStatus Boolean of whether to show the loading progress
     */
    private void toggleLoadingOverlay(boolean showStatus) {
        if (showStatus == true) {
            loadingOverlay.setVisibility(View.VISIBLE);
            embeddedWebView.setVisibility(View.INVISIBLE);
        } else {
            loadingOverlay.setVisibility(View.GONE);
            embeddedWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity, and the event still goes on to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /** AdvancedWebView Browser Callbacks
     *  Used to toggle the loading overlay
     * ------------------------------------------------------------------------------------ */
    @Override
    public void trackCartEvent() {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {
        toggleLoadingOverlay(false);
    }

    @Override
    public void onPagePreFinished(String url) {
        toggleLoadingOverlay(false);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // The overlay is shown again so the failed page stays hidden behind the error.
        toggleLoadingOverlay(true);
        networkError();
    }

    @Override
    public void onPageNetworkError() {
        networkError();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {
        // A redirect host opens outside the app.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onMessageClicked(String id) { }

    /**
     * NetworkConnectivityCallback Interface implementation
     * ------------------------------------------------------------------------------------ */
    @Override
    public void networkSuccess() {
        // An empty last URL means nothing has loaded yet. For example, a null URL extra with an
        // HTML extra set leads to loadHTMLText. After a load, a later success reloads getUrlLast
        // instead.
        if (TextUtils.isEmpty(embeddedWebView.getUrlLast())) {
            String url = getIntent().getStringExtra(URL_PATH);
            if (StringValidator.isValid(url)) {
                loadURL(url);
            } else {
                loadHTMLText(
                        getIntent().getStringExtra(HTML_TEXT),
                        getIntent().getStringExtra(CSS_FPATH)
                );
            }
        } else {
            loadURL(embeddedWebView.getUrlLast());
        }
    }

    @Override
    public void networkError() {
        // Relies on the instance created in onCreate.
        networkConnectivity.displayNetworkError(this);
    }
}
