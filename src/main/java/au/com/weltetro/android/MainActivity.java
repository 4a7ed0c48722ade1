package au.com.weltetro.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import au.com.weltetro.android.activities.MessageDetailsActivity;
import au.com.weltetro.android.activities.MessageListActivity;
import au.com.weltetro.android.analytics.AnalyticsTracker;
import au.com.weltetro.android.analytics.TrackingEvent;
import au.com.weltetro.android.analytics.providers.snowplow.SnowplowTrackingEventMapper;
import au.com.weltetro.android.android.actionbar.CommonActionBar;
import au.com.weltetro.android.android.dialog_classes.APIAlertDialog;
import au.com.weltetro.android.android.notification.DecodePushMessage;
import au.com.weltetro.android.android.notification.model.MessageData;
import au.com.weltetro.android.android.saved_preferences.OldSavedPreferences;
import au.com.weltetro.android.android.search.Search;
import au.com.weltetro.android.android.utils.AnalyticsManager;
import au.com.weltetro.android.android.utils.NavigationDrawer;
import au.com.weltetro.android.backend_api.Definitions;
import au.com.weltetro.android.backend_api.social_networking.ProviderNames;
import au.com.weltetro.android.helpers.Tracker;
import au.com.weltetro.android.models.sessions.SessionManager;
import au.com.weltetro.android.models.startup.StartupManager;
import au.com.weltetro.android.models.trackings.RemoteNotificationOpenEvent;

import com.eldedex.commonlibrary.common_interfaces.NetworkConnectivityCallbacks;
import com.eldedex.commonlibrary.dialog_classes.ErrorDialog;
import com.eldedex.commonlibrary.emarsys.EmarsysUtil;
import com.eldedex.commonlibrary.external_auth_providers.ExternalAuthInterfaces;
import com.eldedex.commonlibrary.external_auth_providers.GoogleLogin;
import com.eldedex.commonlibrary.network_connectivity.NetworkConnectivity;
import com.eldedex.commonlibrary.util.StringValidator;
import com.eldedex.commonlibrary.view.CustomSwipeRefreshLayout;
import com.eldedex.commonlibrary.web_browser.AdvancedWebView;
import com.eldedex.commonlibrary.web_browser.WebAppInterface;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pushio.manager.PushIOManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The launcher screen: the shop's web app in an AdvancedWebView, with the drawer, the search bar
 * and the cart button. The page talks back through WebAppInterface ("Android" in JavaScript).
 * Intent extras: extra_url (opened outside the app when extra_external is true), or a push
 * notification's data, whose "u" JSON may carry an app_url.
 */
public class MainActivity extends BaseActivity implements Search.SearchInterface, WebAppInterface.Callback,
        AdvancedWebView.Listener, NetworkConnectivityCallbacks, ExternalAuthInterfaces,
        StartupManager.StartupManagerListener, SessionManager.UnreadMessageCountListener {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_EXTERNAL = "extra_external";
    public static final String JAVASCRIPT_INTERFACE = "Android";
    private static final String NOTIFICATION_USER_INFO = "u";
    /**
     * Logins the page reports for which no session could be created are retried until this many
     * have failed; resetFailedSessionCounter allows them again.
     */
    private static final int MAX_FAILED_SESSIONS = 3;
    private static final String TAG = "MainActivity";

    private AdvancedWebView webView;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private View loadingOverlay;
    private NavigationDrawer navigationDrawer;
    private Search search;
    private TextView shoppingCartTotal;
    private GoogleLogin googleLogin;
    private boolean googleSignInAvailable;
    private final NetworkConnectivity networkConnectivity = new NetworkConnectivity();

    private String searchQuery = "";
    private String pageUrl = "";
    private int failedSessionCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigationDrawer = new NavigationDrawer(this, toolbar);
        search = new Search(this);
        search.setNavigationDrawerInstance(navigationDrawer);
        SessionManager.Companion.addOnUnreadMessageCountListener(this);

        loadingOverlay = findViewById(R.id.loading_overlay);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> webView.reload());
        webView = findViewById(R.id.main_web_view);
        webView.setListener(this, this);
        webView.addBlockedHostnames(R.array.blockedHostnames);
        webView.addRedirectHostnames(R.array.redirectHostnames);
        webView.addJavascriptInterface(new WebAppInterface(this), JAVASCRIPT_INTERFACE);
        // Set up here so that its client, managed by this activity, is connected when the page
        // asks for a Google login. Sign-in needs Google Play services on the device.
        googleLogin = new GoogleLogin(getApplicationContext());
        googleSignInAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
        if (googleSignInAvailable) {
            googleLogin.initGoogle(this, this, getString(R.string.server_client_id));
        }

        new OldSavedPreferences(this).migrateNotificationSettings(this);
        SessionManager.Companion.migrateLegacySession(this, loggedIn -> {
            if (loggedIn) { runOnUiThread(this::onSessionLogin); }
        });

        trackNotificationOpen(getIntent());
        showLoadingOverlay(true);
        StartupManager.Companion.initData(this, this);
    }

    /**
     * launchMode singleTask: a later start (a category row, a notification) arrives here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        trackNotificationOpen(intent);
        openIntentUrl(intent);
    }

    /*==============================================================================================*/
    /* Start data and the start URL */
    /*==============================================================================================*/
    @Override
    public void onFetchDataSuccess() {
        runOnUiThread(() -> {
            if (StartupManager.Companion.getStartup().getAlert() != null) {
                showLoadingOverlay(false);
                new APIAlertDialog(this).drawDialog();
            } else {
                networkConnectivity.checkNetwork(this, this);
            }
        });
    }

    @Override
    public void onFetchDataFailed() {
        runOnUiThread(() -> networkConnectivity.checkNetwork(this, this));
    }

    @Override
    public void networkSuccess() {
        if (StringValidator.isValid(webView.getUrlLast())) {
            webView.loadUrl(webView.getUrlLast());
        } else {
            openIntentUrl(getIntent());
        }
    }

    @Override
    public void networkError() {
        showLoadingOverlay(false);
        networkConnectivity.displayNetworkError(this);
    }

    /**
     * The intent's extra_url, else its notification's app_url; the home page when neither loads
     * here.
     */
    private void openIntentUrl(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        boolean external = intent.getBooleanExtra(EXTRA_EXTERNAL, false);
        if (!StringValidator.isValid(url)) {
            url = notificationAppUrl(intent);
            external = false;
        }
        if (StringValidator.isValid(url)) {
            startUrl(url, external);
        }
        if (!StringValidator.isValid(webView.getUrlLast())) {
            goHome();
        }
    }

    private String notificationAppUrl(Intent intent) {
        String userInfo = intent.getStringExtra(NOTIFICATION_USER_INFO);
        MessageData messageData = StringValidator.isValid(userInfo) ? DecodePushMessage.getExtraData(userInfo) : null;
        return messageData != null ? messageData.getAppUrl() : null;
    }

    /**
     * A notification opened the app: its data are the intent's extras.
     */
    private void trackNotificationOpen(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(NOTIFICATION_USER_INFO)) {
            return;
        }
        String pushToken = PushIOManager.getInstance(this).getDeviceToken();
        Tracker.Companion.trackEvent(RemoteNotificationOpenEvent.Companion.fromPushNotificationPayload(extras, pushToken != null ? pushToken : ""));
        EmarsysUtil.trackMessageOpen(intent);
        AnalyticsManager.INSTANCE.trackOpenFromPush(this);
    }

    /*==============================================================================================*/
    /* Called by NavigationDrawer */
    /*==============================================================================================*/
    public void goHome() {
        startUrl(Definitions.getMobileHomeUrl(), false);
    }

    /**
     * A null URL (an account item while logged out) does nothing. An external URL opens outside
     * the app.
     */
    public void startUrl(String url, boolean external) {
        if (!StringValidator.isValid(url)) {
            return;
        }
        if (external) {
            openOutside(url);
        } else {
            webView.loadUrl(url);
        }
    }

    public void resetFailedSessionCounter() {
        failedSessionCounter = 0;
    }

    public void logoutSessionAndEmarsys() {
        SessionManager.Companion.logout();
        EmarsysUtil.trackLogout();
        AnalyticsManager.INSTANCE.trackLogout(this);
        navigationDrawer.displayItems();
    }

    public void showMessageScreen() {
        startActivity(new Intent(this, MessageListActivity.class));
    }

    private void openOutside(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "No app opens " + url);
        }
    }

    private void showLoadingOverlay(boolean show) {
        loadingOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /*==============================================================================================*/
    /* Menu: search bar and cart button */
    /*==============================================================================================*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        View actionBarButtons = menu.findItem(R.id.action_bar_button_layout).getActionView();
        actionBarButtons.findViewById(R.id.actionbar_buttons_shopping_cart_button).setOnClickListener(v -> onShopCart());
        shoppingCartTotal = actionBarButtons.findViewById(R.id.actionbar_buttons_shopping_cart_total);
        showShoppingCartTotal();

        search.initSearchBar(getSupportActionBar(), menu, new CommonActionBar(actionBarButtons), searchQuery);
        navigationDrawer.setMenuInstance(menu);
        return true;
    }

    @Override
    public void onShopCart() {
        startUrl(Definitions.getMobileUrl("/cart"), false);
        AnalyticsManager.INSTANCE.trackCartOpen(this);
    }

    @Override
    public void onSearch(String searchQuery, String categoryId) {
        this.searchQuery = searchQuery;
        try {
            String url = Definitions.getMobileUrl("/search?query=" + URLEncoder.encode(searchQuery, "UTF-8"));
            if (StringValidator.isValid(categoryId)) {
                url += "&category_id=" + URLEncoder.encode(categoryId, "UTF-8");
            }
            startUrl(url, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AnalyticsManager.INSTANCE.trackSearch(searchQuery);
    }

    @Override
    public String getSearchQuery() {
        return searchQuery;
    }

    private void showShoppingCartTotal() {
        if (shoppingCartTotal != null) {
            int count = ((GlobalVars) getApplication()).getShoppingCartTotalItemCount();
            shoppingCartTotal.setText(String.valueOf(count));
            shoppingCartTotal.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            navigationDrawer.closeDrawer();
        } else if (search.isOpen()) {
            search.collapseSearchView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /*==============================================================================================*/
    /* WebAppInterface.Callback: the page's calls arrive on a background thread */
    /*==============================================================================================*/
    /**
     * A login the app holds no session for creates one (up to MAX_FAILED_SESSIONS failures); a
     * logout the page reports ends the app's session.
     */
    @Override
    public void onLoginStatus(String isLoggedIn, String userId, String token) {
        runOnUiThread(() -> {
            boolean loggedIn = Boolean.parseBoolean(isLoggedIn);
            if (loggedIn && !SessionManager.Companion.isLoggedIn() && failedSessionCounter < MAX_FAILED_SESSIONS) {
                SessionManager.Companion.login(token, userId, null, this::onSessionResult);
            } else if (!loggedIn && SessionManager.Companion.isLoggedIn()) {
                logoutSessionAndEmarsys();
            }
        });
    }

    private void onSessionResult(boolean loggedIn) {
        runOnUiThread(() -> {
            if (loggedIn) {
                onSessionLogin();
            } else {
                failedSessionCounter++;
            }
        });
    }

    private void onSessionLogin() {
        String customerId = String.valueOf(SessionManager.Companion.getCustomer().getIdentifier());
        navigationDrawer.displayItems();
        AnalyticsTracker.Companion.getInstance().registerCustomerId(customerId);
        EmarsysUtil.trackLogin(customerId);
        AnalyticsManager.INSTANCE.trackLogin(this, customerId, SessionManager.Companion.getCustomer().getEmailAddress());
    }

    /**
     * The cart JSON's "count" is the number of items in the cart.
     */
    @Override
    public void onCartStatus(String cartJSON) {
        runOnUiThread(() -> {
            try {
                ((GlobalVars) getApplication()).setShoppingCartTotalItemCount(new JSONObject(cartJSON).optInt("count", 0));
                showShoppingCartTotal();
            } catch (JSONException e) {
                Log.d(TAG, "Unreadable cart status: " + cartJSON);
            }
        });
    }

    @Override
    public void onPageInfo(String title, String slug) {
        runOnUiThread(() -> setTitle(title));
    }

    @Override
    public void requestGoogleLogin() {
        runOnUiThread(() -> {
            if (googleSignInAvailable) {
                googleLogin.requestLogin();
            } else {
                new ErrorDialog().customErrorDialog(this, "Error", "Error logging in with Google. Please try a different login option.");
            }
        });
    }

    @Override
    public void setSwipeRefresh(boolean status) {
        runOnUiThread(() -> swipeRefreshLayout.setEnabled(status));
    }

    @Override
    public void shareLink(String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, getString(R.string.menu_share)));
    }

    @Override
    public void consumeSnowplowEvent(String event) {
        TrackingEvent trackingEvent = SnowplowTrackingEventMapper.INSTANCE.mapEvent(event);
        if (trackingEvent != null) {
            AnalyticsTracker.Companion.getInstance().track(trackingEvent);
        }
    }

    /* SessionManager.UnreadMessageCountListener: the drawer's badge shows the new count */
    @Override
    public void onMessageRead(String summaryId) {
        runOnUiThread(navigationDrawer::displayItems);
    }

    /*==============================================================================================*/
    /* ExternalAuthInterfaces: Google's token logs in through SessionManager */
    /*==============================================================================================*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        googleLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccessLogin(String token, int auth_provider) {
        SessionManager.Companion.login(token, null, ProviderNames.PROVIDER_GOOGLE, loggedIn -> runOnUiThread(() -> {
            if (loggedIn) {
                onSessionLogin();
                webView.reload();
            }
        }));
    }

    @Override
    public void onErrorLogin() {
        Log.d(TAG, "Google login failed");
    }

    @Override
    public void onCancelLogin() {
        Log.d(TAG, "Google login cancelled");
    }

    /*==============================================================================================*/
    /* AdvancedWebView.Listener */
    /*==============================================================================================*/
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        showLoadingOverlay(true);
        Tracker.Companion.updateTrafficSource(pageUrl, url);
        pageUrl = url;
    }

    @Override
    public void onPageFinished(String url) {
        showLoadingOverlay(false);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPagePreFinished(String url) {
        showLoadingOverlay(false);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        networkError();
    }

    @Override
    public void onPageNetworkError() {
        networkError();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        openOutside(url);
    }

    @Override
    public void onExternalPageRequest(String url) {
        openOutside(url);
    }

    @Override
    public void onMessageClicked(String id) {
        Intent intent = new Intent(this, MessageDetailsActivity.class);
        intent.putExtra(MessageDetailsActivity.SUMMARY_ID_KEY, id);
        startActivity(intent);
    }

    @Override
    public void trackCartEvent() {
        AnalyticsManager.INSTANCE.trackCartEvent(this);
    }
}
