/*
 * Forwards app events to the ForterSDK and AppsFlyerLib singletons through one enum instance and
 * keeps no state of its own. Each method sends fixed event names, sometimes with a product id,
 * email or query. Login sets the merchant account ID on ForterSDK and logout clears it, so Forter
 * actions tracked in between carry that account.
 */
package au.com.weltetro.android.android.utils;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.forter.mobile.fortersdk.ForterSDK;
import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.NavigationType;
import com.forter.mobile.fortersdk.models.TrackType;

import java.util.HashMap;
import java.util.Map;

public enum AnalyticsManager {
    /**
     * The single enum constant makes INSTANCE the only object of this type; the JVM creates it
     * once, when the enum is first used.
     */
    INSTANCE;

    public void trackPurchaseSuccess(final Context context) {
        ForterSDK.getInstance().trackAction(TrackType.PAYMENT_INFO);
    }

    public void trackCartEvent(final Context context) {
        ForterSDK.getInstance().trackAction(TrackType.ADD_TO_CART);
    }

    public void trackContenVisit(final Context context, final String productId) {
        final Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_content_id", productId);
        ForterSDK.getInstance().trackNavigation(NavigationType.PRODUCT,"Product",productId,null,null);
    }

    public void trackLogin(final Context context, final String ecid_id, final String email) {
        AppsFlyerLib.getInstance().logEvent(context, "af_login", null);

        // The email is set as the merchant account UID before the ACCOUNT_LOGIN action, so that
        // action is recorded against it; AppsFlyer gets only the event name, with no values.
        ForterSDK.getInstance().setAccountUID(ForterAccountIDType.MERCHANT_ACCOUNT_ID, email);
        ForterSDK.getInstance().trackAction(TrackType.ACCOUNT_LOGIN,email);
    }

    public void trackLogout(final Context context) {
        // An empty string replaces the account UID set in trackLogin before the logout action is
        // sent.
        ForterSDK.getInstance().setAccountUID(ForterAccountIDType.MERCHANT_ACCOUNT_ID, "");
        ForterSDK.getInstance().trackAction(TrackType.ACCOUNT_LOGOUT);
    }

    public void trackOpenFromPush(final Context context) {
        AppsFlyerLib.getInstance().logEvent(context, "af_opened_from_push_notification", null);
    }

    public void trackRegister(final Context context) {
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", null);
    }

    public void trackCheckoutStart(final Context context) {
        AppsFlyerLib.getInstance().logEvent(context, "af_initiated_checkout", null);
        ForterSDK.getInstance().trackNavigation(NavigationType.CHECKOUT, "CheckoutStart");
    }

    public void trackCartOpen(final Context context) {
        ForterSDK.getInstance().trackNavigation(NavigationType.CART, "Cart");
    }

    public void trackHelp(final Context context) {
        ForterSDK.getInstance().trackNavigation(NavigationType.HELP, "Help");
    }

    public void trackAccount() {
        ForterSDK.getInstance().trackNavigation(NavigationType.ACCOUNT, "My account");
    }

    public void trackSearch(final String query) {
        // The same query goes out twice: once as search-page navigation and once as a search
        // action.
        ForterSDK.getInstance().trackNavigation(NavigationType.SEARCH, "Search", query, null, null);
        ForterSDK.getInstance().trackAction(TrackType.SEARCH_QUERY, query);
    }

}
