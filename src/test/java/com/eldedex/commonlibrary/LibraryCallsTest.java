/*
 * Calls the common library's dialogs, network checks, search view styling, URL and text helpers,
 * countdown clock, Google token handling, Emarsys helpers and the app's Continuation bridge,
 * checking each call's visible result on a Robolectric FragmentActivity. Dialog messages are read
 * from the latest AlertDialog through ShadowAlertDialog. Network state is switched by setting the
 * active NetworkInfo on the shadow ConnectivityManager. results collects callback outputs in call
 * order for the tests that use callbacks.
 */
package com.eldedex.commonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import au.com.weltetro.android.helpers.BooleanDeserializer;
import au.com.weltetro.android.helpers.Continuation;
import au.com.weltetro.android.helpers.NetworkHelper;

import com.eldedex.commonlibrary.common_interfaces.NetworkConnectivityCallbacks;
import com.eldedex.commonlibrary.dialog_classes.AsyncLoadingDlg;
import com.eldedex.commonlibrary.dialog_classes.ErrorDialog;
import com.eldedex.commonlibrary.dialog_classes.PaymentMethodDialog;
import com.eldedex.commonlibrary.emarsys.EmarsysUtil;
import com.eldedex.commonlibrary.external_auth_providers.ExternalAuthInterfaces;
import com.eldedex.commonlibrary.external_auth_providers.GoogleLogin;
import com.eldedex.commonlibrary.extra_classes.GSonParser;
import com.eldedex.commonlibrary.network_connectivity.NetworkConnectivity;
import com.eldedex.commonlibrary.search.SearchViewCustomiser;
import com.eldedex.commonlibrary.util.Clock;
import com.eldedex.commonlibrary.util.HashUtils;
import com.eldedex.commonlibrary.util.StringFormatter;
import com.eldedex.commonlibrary.web_browser.WebUtil;
import com.emarsys.mobileengage.MobileEngage;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/** The common library's calls, each checked for a real result. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
    private final List<Object> results = new ArrayList<>();

    /**
     * Builds a connected NetworkInfo of the given type and subtype to set as the active network.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void dialogsShowTheirMessagesAndDismiss() throws Exception {
        // Error code 9 gives the privacy-policy message; the neutral button dismisses the dialog
        // once the main looper runs.
        AlertDialog dialog = new ErrorDialog().dialogHandler(activity, 9);
        assertEquals("Privacy Policy not available at this time. Please try again later", latestMessage());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        new PaymentMethodDialog().paymentMethodError("Card declined", activity);
        assertEquals("Card declined", latestMessage());

        AsyncLoadingDlg loading = new AsyncLoadingDlg(activity, "Loading deals");
        // showLoadingOverlay returns true right away while the dialog appears later, so the test
        // polls up to two seconds for it to show.
        assertTrue(loading.showLoadingOverlay());
        for (int i = 0; i < 200 && (loading.getDlgInstance() == null || !loading.getDlgInstance().isShowing()); i++) {
            Thread.sleep(10);
        }
        assertTrue(loading.getDlgInstance().isShowing());
        // The dialog lives on its own looper thread, so the dismiss reaches it from there.
        loading.hideLoadingOverlay();
        for (int i = 0; i < 200 && loading.getDlgInstance().isShowing(); i++) {
            Thread.sleep(10);
        }
        assertFalse(loading.getDlgInstance().isShowing());
        // Dismissed, the dialog's looper thread ends.
        Thread looperThread = ReflectionHelpers.<Handler>getField(loading.getDlgInstance(), "mHandler").getLooper().getThread();
        looperThread.join(2000);
        assertFalse(looperThread.isAlive());

        // Hidden before the dialog exists: it is dismissed once it shows.
        AsyncLoadingDlg early = new AsyncLoadingDlg(activity, "Loading deals");
        // Hide follows show at once; the loop idles the main looper in 50 ms steps until the
        // dialog exists and is no longer showing.
        early.showLoadingOverlay();
        early.hideLoadingOverlay();
        for (int i = 0; i < 200 && (early.getDlgInstance() == null || early.getDlgInstance().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertFalse(early.getDlgInstance().isShowing());
    }

    @Test
    public void networkChecksFollowTheActiveNetwork() {
        NetworkConnectivity check = new NetworkConnectivity();
        // With no active network, checkNetwork reports down.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        check.checkNetwork(activity, new NetworkConnectivityCallbacks() {
            @Override public void networkSuccess() { results.add("up"); }
            @Override public void networkError() { results.add("down"); }
        });
        check.displayNetworkError(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first retry, still without a network, keeps the dialog open; the second, with Wi-Fi
        // active, closes it and adds up after the earlier down.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("down", "up"), results);

        assertTrue(NetworkHelper.INSTANCE.isConnectedWifi(activity));
        // EDGE counts as a mobile connection but not a fast one, while LTE counts as fast.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertTrue(NetworkHelper.INSTANCE.isConnectedMobile(activity));
        assertFalse(NetworkHelper.INSTANCE.isConnectedFast(activity));
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertTrue(NetworkHelper.INSTANCE.isConnectedFast(activity));
    }

    @Test
    public void searchViewTextGetsColourAndSearchAction() {
        SearchView searchView = new SearchView(new ContextThemeWrapper(activity, au.com.weltetro.android.R.style.AppTheme));
        // setSearchTextColor returns true, and besides the colour the text field ends up with the
        // search IME action.
        assertTrue(new SearchViewCustomiser(searchView).setSearchTextColor(Color.RED));
        EditText text = searchView.findViewById(R.id.search_src_text);
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals(EditorInfo.IME_ACTION_SEARCH, text.getImeOptions());

        SearchViewCustomiser customiser = new SearchViewCustomiser(searchView);
        assertTrue(customiser.setCloseButtonIconVisibility(false));
        assertEquals(View.GONE, searchView.findViewById(R.id.search_close_btn).getVisibility());
        assertTrue(customiser.setSearchHintIconText(au.com.weltetro.android.R.drawable.search_icon, "Search"));
        Spanned hint = (Spanned) text.getHint();
        // The hint is three spaces followed by the text, with a single ImageSpan carrying the icon
        // drawable.
        assertEquals("   Search", hint.toString());
        assertEquals(1, hint.getSpans(0, hint.length(), ImageSpan.class).length);
    }

    @Test
    public void urlAndTextUtilities() {
        // appendParam joins with & when the URL already has a query; with the fourth argument true
        // and y=2 already present, the URL comes back unchanged.
        assertEquals("https://m.example/p?x=1&y=2", WebUtil.appendParam("https://m.example/p?x=1", "y", "2"));
        assertEquals("https://m.example/p?y=2", WebUtil.appendParam("https://m.example/p?y=2", "y", "2", true));
        assertEquals("https://m.example/shop/event/7", WebUtil.appendRoute("https://m.example/shop", "event", "7"));
        // isEqual treats these as equal despite the different slashes and the query, but not when
        // the scheme differs.
        assertTrue(WebUtil.isEqual("https://m.example/a/b/", "https://m.example/ab?x=1"));
        assertFalse(WebUtil.isEqual("http://m.example/a", "https://m.example/a"));
        assertEquals("abc", WebUtil.getQueryParam("https://m.example/p?utm=abc", "utm"));
        // Characters already encoded in the query are kept as they are, and a URL that can't be
        // parsed comes back unchanged.
        assertEquals("https://m.example/p?q=a%26b%3Dc&y=2", WebUtil.appendParam("https://m.example/p?q=a%26b%3Dc", "y", "2"));
        assertEquals("ht tp://bad url", WebUtil.appendParam("ht tp://bad url", "x", "1"));

        assertEquals("5d41402abc4b2a76b9719d911017c592", HashUtils.md5("hello"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtils.md5(""));
        // Each part between '_' separators is lowercased except its first letter, and the
        // separator stays.
        assertEquals("Hello_World", new StringFormatter().capitaliseCase("HELLO_WORLD", '_'));
        assertEquals("{\"a\":1,\"b\":2}", new GSonParser().mergeTwoJsonObjects("{\"a\":1}", "{\"b\":2}"));
        assertEquals("{\"b\":2}", new GSonParser().mergeTwoJsonObjects("{}", "{\"b\":2}"));
        // BooleanDeserializer accepts "Y" and "N" strings as well as JSON booleans; null type and
        // context arguments are enough here.
        assertTrue(new BooleanDeserializer().deserialize(new JsonPrimitive("Y"), null, null));
        assertFalse(new BooleanDeserializer().deserialize(new JsonPrimitive("N"), null, null));
        assertTrue(new BooleanDeserializer().deserialize(new JsonPrimitive(true), null, null));
    }

    @Test
    public void clockCountsDownTheSpan() {
        // The span between the two times is 2 days, 2 hours, 5 minutes and 9 seconds; getDay gives
        // the whole days, while the hour string counts all 50 hours (2 × 24 + 2).
        Clock clock = new Clock("2024-01-01 00:00:00", "2024-01-03 02:05:09");
        assertEquals(2, clock.getDay());
        assertEquals(List.of("50", "05", "09"), List.of(clock.getSHour(), clock.getSMinute(), clock.getSSecond()));
        // Subtracts 50 h 5 min 8.5 s in milliseconds, half a second less than the span, and the
        // clock already reads zero.
        clock.decTime(((50 * 60 + 5) * 60 + 8) * 1000 + 500);
        assertTrue(clock.isZero());
        // An unparsable start time doesn't leave the clock at zero.
        assertFalse(new Clock("not a time", "2024-01-03 02:05:09").isZero());
    }

    @Test
    public void googleTokenHandlingReportsSuccessOrError() {
        GoogleLogin login = new GoogleLogin(activity);
        login.initGoogle(activity, new ExternalAuthInterfaces() {
            @Override public void onSuccessLogin(String token, int provider) { results.add(token + "/" + provider); }
            @Override public void onErrorLogin() { results.add("error"); }
            @Override public void onCancelLogin() { results.add("cancel"); }
        }, "web-client.apps.googleusercontent.com");

        // An empty token gives no callback; the server auth code calls onSuccessLogin with
        // provider 1; "invalid_token" calls onErrorLogin and shows the Google error dialog.
        login.isValidToken("", "jane@example.com");
        login.isValidToken("server-auth-code", "jane@example.com");
        login.isValidToken("invalid_token", null);
        assertEquals(List.of("server-auth-code/1", "error"), results);
        assertEquals("Error logging in with Google. Please try again later", latestMessage());
    }

    @Test
    public void emarsysLoginAndDeviceName() {
        // An empty customer id still logs MobileEngage in, but with no contact field id.
        EmarsysUtil.trackLogin("");
        assertTrue(MobileEngage.isLoggedIn());
        assertNull(MobileEngage.getContactFieldId());
        // A non-empty id logs in with the asserted contact field id and the id itself as the field
        // value.
        EmarsysUtil.trackLogin("1001");
        assertEquals(Integer.valueOf(35487), MobileEngage.getContactFieldId());
        assertEquals("1001", MobileEngage.getContactFieldValue());

        // getDeviceName returns the model alone when it already starts with the manufacturer, and
        // otherwise the manufacturer followed by the model.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme X1");
        assertEquals("Acme X1", EmarsysUtil.getDeviceName());
        ShadowBuild.setModel("Z9");
        assertEquals("Acme Z9", EmarsysUtil.getDeviceName());
    }

    @Test
    public void continuationSplitsResultsIntoResumeAndException() {
        Continuation<String> continuation = new Continuation<String>() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override public void resume(String value) { results.add(value); }
            @Override public void resumeWithException(Throwable exception) { results.add(exception); }
        };
        IllegalStateException failure = new IllegalStateException("offline");
        // resumeWith passes a plain value to resume, and a Result failure made with createFailure
        // to resumeWithException with the same exception object.
        continuation.resumeWith("loaded");
        continuation.resumeWith(ResultKt.createFailure(failure));
        assertEquals(List.of("loaded", failure), results);
    }
}
