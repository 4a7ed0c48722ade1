/*
 * Robolectric tests that start MainActivity against the StubBackendRule backend and check what its
 * web view loads. They cover the startup alert dialog, drawer items that open pages or other
 * activities, login state set through the JavaScript bridge, the toolbar's search and cart, other
 * bridge calls and an opened notification. setUp logs the session out and takes the backend's base
 * URL as host, which every expected page URL starts with. The helpers reach the activity through
 * view IDs and shadows: loadedUrl reads the web view's last URL, bridge gets the registered
 * JavaScript interface, and select fires a drawer item and then drains the main looper.
 */
package au.com.weltetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import au.com.weltetro.android.activities.MessageListActivity;
import au.com.weltetro.android.models.search.SearchAutoCompleteResponse;
import au.com.weltetro.android.models.sessions.SessionManager;

import com.emarsys.mobileengage.MobileEngage;
import com.eldedex.commonlibrary.external_auth_providers.GoogleLogin;
import com.eldedex.commonlibrary.web_browser.AdvancedWebView;
import com.eldedex.commonlibrary.web_browser.WebAppInterface;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * MainActivity started against the stand-in backend: the first page, the startup alert, the
 * drawer, the search bar, the web page's bridge calls and an opened notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public StubBackendRule backend = new StubBackendRule();

    /**
     * Base URL of the backend; the home page is this exact value, and other pages add a path to
     * it.
     */
    private String host;

    @Before
    public void setUp() {
        // SessionManager keeps its state in a companion object, so each test starts from an
        // explicit logout.
        SessionManager.Companion.logout();
        host = backend.backend().baseUrl();
    }

    @Test
    public void launcherIntentOpensTheHomePage() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
        List<ResolveInfo> found = ApplicationProvider.getApplicationContext().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Checks that the manifest's first launcher entry is MainActivity before launching through
        // the same implicit intent.
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        MainActivity activity = start(launcher);
        assertEquals(host, loadedUrl(activity));
        // Besides the page load, a request to /api/startup/2/ must have reached the backend.
        assertTrue(backend.backend().requests().stream().anyMatch(r -> r.contains("/api/startup/2/")));
    }

    @Test
    public void startupAlertIsShownInsteadOfAPage() {
        backend.backend().setStartupAlert(true);
        // Built directly instead of through start(), because start() waits for a loaded URL and no
        // page loads while the alert is shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Scheduled maintenance", shadowOf(dialog).getTitle().toString());
        assertNull(loadedUrl(activity));

        // Its button opens the alert's URL; this alert does not ask the app to exit.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerItemsRouteAsNavigationDrawerSays() {
        MainActivity activity = start(new Intent());
        // Each pair holds a drawer item's ID name and the path the web view should then load under
        // host; nav_home maps to an empty path, which is the bare host.
        String[][] pages = {
                {"nav_help_center", "/helpcentre"}, {"nav_my_account", "/login"}, {"nav_club_catch", "/club-catch"},
                {"nav_gift_cards", "/product/personalised-egift-card-2"}, {"nav_flybuys", "/flybuys"},
                {"nav_catch_mobile", "/event/catch-connect-mobile-phone-plans-88137"}, {"nav_home", ""}};
        for (String[] page : pages) {
            select(activity, page[0]);
            assertEquals(page[0], host + page[1], loadedUrl(activity));
        }
        // Account pages while logged out load nothing.
        select(activity, "nav_my_orders");
        // The URL is still host, left there by nav_home just before, so the orders item loaded
        // nothing new.
        assertEquals(host, loadedUrl(activity));

        Object[][] screens = {{"nav_notifications", SettingActivity.class}, {"nav_about", AboutActivity.class},
                {"nav_categories", CategoriesActivity.class}};
        for (Object[] screen : screens) {
            select(activity, (String) screen[0]);
            // These items start another activity instead of loading a page; each
            // getNextStartedActivity call consumes one started intent, in order.
            assertEquals(((Class<?>) screen[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        select(activity, "nav_catch_insurance");
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        // The insurance item leaves the app with an ACTION_VIEW intent for an outside URL.
        assertEquals("https://shop.example/insurance", outside.getDataString());

        // Messages: on the host's SDK (API 33 and later) the list opens without a storage grant.
        select(activity, "nav_messages");
        assertEquals(MessageListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerFollowsTheLoginStateTheBridgeSets() {
        MainActivity activity = start(new Intent());
        assertFalse(item(activity, "nav_my_orders").isVisible());

        // The arguments are a login flag, a customer id and a token; the app then sends
        // /api/session/create and logs in once the reply is handled, which is why the test waits.
        bridge(activity).setLoginStatus("true", "1001", "web-token-1001");
        idleUntil(SessionManager.Companion::isLoggedIn);
        // An extra idle lets drawer updates posted after the login run before the items are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(item(activity, "nav_my_orders").isVisible());
        assertEquals("My Account", item(activity, "nav_my_account").getTitle().toString());
        assertEquals("1001", MobileEngage.getContactFieldValue());
        // Jane has unread messages: the drawer shows their count.
        TextView badge = item(activity, "nav_messages").getActionView().findViewById(R.id.unread_badge_tv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge text must match the unread count that SessionManager reports for the logged-in
        // customer.
        assertEquals(String.valueOf(SessionManager.Companion.getCustomer().getUnreadMessageCount()), badge.getText().toString());

        select(activity, "nav_my_orders");
        assertEquals(host + "/my-account/my-orders", loadedUrl(activity));
        select(activity, "nav_logout");
        // Logout loads host + "/logout?", trailing question mark included; it also clears the
        // session, hides the orders item and ends the MobileEngage login.
        assertEquals(host + "/logout?", loadedUrl(activity));
        assertFalse(SessionManager.Companion.isLoggedIn());
        assertFalse(item(activity, "nav_my_orders").isVisible());
        assertFalse(MobileEngage.isLoggedIn());
    }

    @Test
    public void searchBarShowsItsIcons() {
        SearchView searchView = searchView(start(new Intent()));
        ImageView searchButton = searchView.findViewById(R.id.search_button);
        // getCreatedFromResId tells which drawable resource the search button's image came from.
        assertEquals(R.drawable.search_icon, shadowOf(searchButton.getDrawable()).getCreatedFromResId());
        searchButton.performClick();
        // Once the search is expanded, its close button has a drawable.
        assertNotNull(((ImageView) searchView.findViewById(R.id.search_close_btn)).getDrawable());
    }

    @Test
    public void failedLoginsStopUntilTheAccountItemResetsThem() {
        MainActivity activity = start(new Intent());
        // Each round sends one login with a stale token and waits until the backend has seen
        // exactly i session requests; idle() then runs another half second so the failure reply is
        // handled before the next round.
        for (int i = 1; i <= 3; i++) {
            bridge(activity).setLoginStatus("true", "1001", "stale-token");
            // An effectively final copy is needed for the lambda, which cannot capture the
            // changing loop variable.
            int sent = i;
            idleUntil(() -> sessionRequests() == sent);
            idle();
        }
        // Three failures: the page's next login is not tried.
        bridge(activity).setLoginStatus("true", "1001", "web-token-1001");
        // Half a second of idling gives a fourth session request time to show up if one had been
        // sent.
        idle();
        assertEquals(3, sessionRequests());
        assertFalse(SessionManager.Companion.isLoggedIn());

        // Selecting the account item resets the failure count, so the next login from the page is
        // tried again.
        select(activity, "nav_my_account");
        bridge(activity).setLoginStatus("true", "1001", "web-token-1001");
        idleUntil(SessionManager.Companion::isLoggedIn);
        assertTrue(SessionManager.Companion.isLoggedIn());

        // The page reports a logout: the app's session ends too.
        bridge(activity).setLoginStatus("false", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SessionManager.Companion.isLoggedIn());
    }

    @Test
    public void searchSubmitSuggestionAndCartLoadTheirPages() {
        MainActivity activity = start(new Intent());
        Menu menu = menu(activity);
        SearchView searchView = searchView(activity);
        // Passing true submits the query; the space becomes + in the loaded search URL.
        searchView.setQuery("desk lamp", true);
        assertEquals(host + "/search?query=desk+lamp", loadedUrl(activity));
        assertEquals("desk lamp", activity.getSearchQuery());

        // A suggestion from autocomplete/3/: the clicked row's title and category are searched.
        android.database.Cursor suggestions = searchView.getSuggestionsAdapter().runQueryOnBackgroundThread("bluetooth");
        searchView.getSuggestionsAdapter().changeCursor(suggestions);
        assertTrue(suggestions.getCount() > 1);
        suggestions.moveToPosition(0);
        // The expected URL comes from row 0's column 1 (title) and column 2 (category id), with
        // spaces as +. The cursor is then moved to its last row, and the click uses position 0.
        // This shows the listener reads the clicked position, not the cursor's current row.
        String expected = host + "/search?query=" + suggestions.getString(1).replace(' ', '+') + "&category_id=" + suggestions.getString(2);
        suggestions.moveToLast();
        SearchView.SearchAutoComplete text = searchView.findViewById(R.id.search_src_text);
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(expected, loadedUrl(activity));
        // A reply with no suggestion groups gives no suggestions.
        assertEquals(0, new Gson().fromJson("{\"categories\":[]}", SearchAutoCompleteResponse.class).getSuggestionTexts().length);

        View actionBarButtons = menu.findItem(R.id.action_bar_button_layout).getActionView();
        // The cart button sits inside a custom action view in the toolbar menu.
        actionBarButtons.findViewById(R.id.actionbar_buttons_shopping_cart_button).performClick();
        assertEquals(host + "/cart", loadedUrl(activity));
    }

    @Test
    public void bridgeCallsHaveTheirEffects() {
        MainActivity activity = start(new Intent());
        WebAppInterface bridge = bridge(activity);

        bridge.setCartStatus("{\"count\":3}");
        bridge.setPageInfo("Today's deals", "deals");
        bridge.setSwipeRefresh(false);
        // The idle lets any UI work these three calls post run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        TextView total = menu(activity).findItem(R.id.action_bar_button_layout).getActionView()
                .findViewById(R.id.actionbar_buttons_shopping_cart_total);
        // The count 3 from the JSON becomes the cart total text and makes it visible.
        assertEquals("3", total.getText().toString());
        assertEquals(View.VISIBLE, total.getVisibility());
        assertEquals("Today's deals", activity.getTitle().toString());
        assertFalse(activity.findViewById(R.id.swipeRefreshLayout).isEnabled());

        bridge.shareLink("https://shop.example/product/1");
        // shareLink starts a chooser whose EXTRA_INTENT holds an ACTION_SEND with the link as its
        // text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://shop.example/product/1", share.getStringExtra(Intent.EXTRA_TEXT));

        bridge.consumeSnowplowEvent("{\"e\":\"add_to_cart\",\"data\":{\"product_id\":\"P-9\",\"title\":\"Desk lamp\","
                + "\"price\":12.5,\"brand_name\":\"Lumo\",\"add_to_cart_success\":true}}");
        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        Pair<String, Bundle> last = logged.get(logged.size() - 1);
        // The add_to_cart event is logged as ADD_TO_CART, with price 12.5 as its VALUE parameter;
        // only the most recently logged event is checked.
        assertEquals(FirebaseAnalytics.Event.ADD_TO_CART, last.first);
        assertEquals(12.5, last.second.getDouble(FirebaseAnalytics.Param.VALUE), 0.0);

        // Without Google Play services (as here) a Google login request is answered with an error;
        // a token Google returns logs in as the Google provider.
        bridge.requestGoogleLogin();
        assertEquals("Error", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // onSuccessLogin is called directly, as a successful sign-in would call it; the resulting
        // session is customer 1001.
        activity.onSuccessLogin("google-token-1001", GoogleLogin.GOOGLE_ID);
        idleUntil(SessionManager.Companion::isLoggedIn);
        assertEquals(1001L, SessionManager.Companion.getCustomer().getIdentifier());
    }

    @Test
    public void notificationOpensItsAppUrlAndQueuesTheOpenEvent() {
        // The "u" extra is JSON with a sid and the app_url to open; message_id and title identify
        // the notification in the open event.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MainActivity.class)
                .putExtra("u", "{\"sid\":\"s-7\",\"app_url\":\"" + host + "/event/sale-7\"}")
                .putExtra("message_id", "m-7")
                .putExtra("title", "Big sale");
        MainActivity activity = start(intent);
        assertEquals(host + "/event/sale-7", loadedUrl(activity));
        // The open event reaches the backend's tracking events only after some looper work;
        // openEvent finds it by the m-7 message id, and it must also carry the title.
        idleUntil(() -> openEvent() != null);
        assertTrue(openEvent().contains("Big sale"));
        List<Intent> opened = MobileEngage.getOpenedMessages();
        // The most recent message that MobileEngage recorded as opened must be this notification.
        assertEquals("m-7", opened.get(opened.size() - 1).getStringExtra("message_id"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private MainActivity start(Intent intent) {
        // Waits up to ten seconds for a first loaded URL; idleUntil does not fail on timeout, so a
        // page that never loads shows up as a later assertion failure.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        idleUntil(() -> loadedUrl(activity) != null);
        return activity;
    }

    private String openEvent() {
        // Returns the first tracking event whose JSON text contains m-7, or null while none has
        // arrived.
        return backend.backend().trackingEvents().stream().map(JsonObject::toString)
                .filter(e -> e.contains("m-7")).findFirst().orElse(null);
    }

    private long sessionRequests() {
        // Counts the login attempts that reached the backend, matched by the session-creation
        // path.
        return backend.backend().requests().stream().filter(r -> r.contains("/api/session/create")).count();
    }

    private static String loadedUrl(MainActivity activity) {
        AdvancedWebView webView = activity.findViewById(R.id.main_web_view);
        // Null until the web view has loaded something.
        return shadowOf(webView).getLastLoadedUrl();
    }

    static WebAppInterface bridge(MainActivity activity) {
        AdvancedWebView webView = activity.findViewById(R.id.main_web_view);
        // Returns the object the activity registered on the web view under JAVASCRIPT_INTERFACE,
        // the same object the page's script calls.
        return (WebAppInterface) shadowOf(webView).getJavascriptInterface(MainActivity.JAVASCRIPT_INTERFACE);
    }

    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static SearchView searchView(MainActivity activity) {
        Menu menu = menu(activity);
        for (int i = 0; i < menu.size(); i++) {
            // The search view is whichever toolbar item's action view is a SearchView; null if
            // there is none.
            if (menu.getItem(i).getActionView() instanceof SearchView) return (SearchView) menu.getItem(i).getActionView();
        }
        return null;
    }

    static MenuItem item(MainActivity activity, String name) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Resolves an ID name such as nav_home to its resource ID at run time; getIdentifier
        // returns 0 for a name that does not exist.
        return nav.getMenu().findItem(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static void select(MainActivity activity, String name) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the item's action as a tap would; the idle afterwards lets the work it posts
        // finish.
        nav.getMenu().performIdentifierAction(item(activity, name).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle() {
        // Idles for a fixed half second regardless of state, for checks that an unwanted request
        // did not happen.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /**
     * Unlike BrowseTestSupport.idleUntil, this version waits up to ten seconds of wall-clock time
     * and returns without failing on timeout, so callers assert afterwards.
     */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for later code to see; the calling loop keeps running
            // until its deadline.
            Thread.currentThread().interrupt();
        }
    }
}
