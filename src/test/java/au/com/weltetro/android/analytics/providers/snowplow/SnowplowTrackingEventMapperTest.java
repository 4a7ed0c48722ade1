/*
 * Feeds Snowplow-style JSON strings to SnowplowTrackingEventMapper.mapEvent and compares the
 * result with expected events by equals, or checks for null when an event is dropped or unknown.
 * It also counts exceptions recorded by Crashlytics, which shows that unknown event kinds map to
 * null silently while a payload without an event name records one.
 */
package au.com.weltetro.android.analytics.providers.snowplow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import au.com.weltetro.android.analytics.TrackItem;
import au.com.weltetro.android.analytics.events.AddToCartEvent;
import au.com.weltetro.android.analytics.events.CheckoutEvent;
import au.com.weltetro.android.analytics.events.ProductListInteractionEvent;
import au.com.weltetro.android.analytics.events.ProductViewEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The web page's Snowplow payloads, as the bridge hands them on, mapped to tracking events. */
@RunWith(RobolectricTestRunner.class)
public class SnowplowTrackingEventMapperTest {
    private static Object map(String json) {
        // Test JSON is written with single quotes and turned into double quotes, so no test value
        // can contain an apostrophe.
        return SnowplowTrackingEventMapper.INSTANCE.mapEvent(json.replace('\'', '"'));
    }

    @Test
    public void addToCartMapsOnlySuccessfulAdds() {
        String data = "'product_id':'P1','title':'Shoe','price':12.5,'brand_name':'B'";
        // With no quantity given, an add-to-cart item gets 1L and a null category.
        assertEquals(new AddToCartEvent(12.5, new TrackItem("P1", "Shoe", 12.5, "B", 1L, null)),
                map("{'e':'add_to_cart','data':{" + data + ",'add_to_cart_success':true}}"));
        // When add_to_cart_success is false the add is dropped.
        assertNull(map("{'e':'add_to_cart','data':{" + data + ",'add_to_cart_success':false}}"));
    }

    @Test
    public void listInteractionKeepsItsListName() {
        // Missing price and quantity stay null in the item, and the list name is kept.
        assertEquals(new ProductListInteractionEvent("Deals", new TrackItem("P1", "Shoe", null, "B", null, null)),
                map("{'e':'product_list_interaction','data':{'product_id':'P1','title':'Shoe','brand_name':'B','list_name':'Deals'}}"));
    }

    @Test
    public void productViewTotalsThePricesGiven() {
        // 15.5 = 10.0 + 5.5; P2 has no price and adds nothing to the total.
        assertEquals(new ProductViewEvent(15.5, Arrays.asList(
                        new TrackItem("P1", "A", 10.0, "B", null, "Shoes"),
                        new TrackItem("P2", "C", null, "D", null, null),
                        new TrackItem("P3", "E", 5.5, null, null, null))),
                map("{'e':'page_view','context':{'product_view':["
                        + "{'data':{'product':{'product_id':'P1','title':'A','price':10.0,'brand_name':'B','category':'Shoes'}}},"
                        + "{'data':{'product':{'product_id':'P2','title':'C','brand_name':'D'}}},"
                        + "{'data':{'product':{'product_id':'P3','title':'E','price':5.5}}}]}}"));
    }

    @Test
    public void checkoutCountsTheFirstOrderAndTotalsPriceTimesQuantity() {
        String products = "'product':["
                + "{'data':{'product_id':'P1','title':'A','price':10.0,'brand_name':'B','quantity':2,'coupons':'SAVE5'}},"
                + "{'data':{'product_id':'P2','title':'C','price':5.5,'quantity':1,'coupons':'OTHER'}}]";
        // The first checkout entry, O7, succeeded, so it gives the order id. The coupon comes from
        // the first product, and the total is 10.0 × 2 + 5.5 × 1 = 25.5.
        assertEquals(new CheckoutEvent(null, "SAVE5", "O7", null, null, 25.5, Arrays.asList(
                        new TrackItem("P1", "A", 10.0, "B", 2L, null),
                        new TrackItem("P2", "C", 5.5, null, 1L, null)), 25.5),
                map("{'e':'page_view','context':{'checkout':[{'data':{'order_id':'O7','success':true}},"
                        + "{'data':{'order_id':'O8','success':false}}]," + products + "}}"));
        // When the first checkout entry failed, the result is null even though a later entry
        // succeeded.
        assertNull(map("{'e':'page_view','context':{'checkout':[{'data':{'order_id':'O8','success':false}},"
                + "{'data':{'order_id':'O7','success':true}}]," + products + "}}"));
    }

    @Test
    public void unknownOrBrokenEventsMapToNull() {
        // Counts are compared against this baseline because the Crashlytics instance is shared.
        int recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions().size();
        assertNull(map("{'e':'link_click','data':{'target':'x'}}"));
        assertNull(map("{'e':'page_view','context':{'other':[]}}"));
        assertEquals(recorded, FirebaseCrashlytics.getInstance().getRecordedExceptions().size());

        // A payload without an "e" key maps to null and records one exception.
        assertNull(map("{'data':{}}"));
        assertEquals(recorded + 1, FirebaseCrashlytics.getInstance().getRecordedExceptions().size());
    }
}
