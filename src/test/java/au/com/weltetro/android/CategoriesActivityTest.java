/*
 * Robolectric tests of CategoriesActivity against the StubBackendRule backend. They cover the shop
 * list from startup data, drilling down through category levels and back, rows that hand a URL to
 * MainActivity, and pull-to-refresh of the navigation menu. Each test first loads startup data and
 * clears CategoryManager's list, so the first tap or refresh fetches the menu. The helpers lay out
 * the RecyclerView at a fixed size so view holders exist, read row names from the adapter, tap
 * rows by name and read the URL from the next started intent.
 */
package au.com.weltetro.android;

import static au.com.weltetro.android.BrowseTestSupport.idleUntil;
import static au.com.weltetro.android.BrowseTestSupport.loadStartup;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.weltetro.android.android.adapter.CategoryAdapter;
import au.com.weltetro.android.android.adapter.CategoryViewModel;
import au.com.weltetro.android.backend_api.Definitions;
import au.com.weltetro.android.models.categories.CategoryManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {
    @Rule public StubBackendRule backend = new StubBackendRule();

    @Before
    public void setUp() throws Exception {
        loadStartup(RuntimeEnvironment.getApplication());
        // Clearing the list makes the next tap or refresh fetch /api/navigation-menu, which the
        // tests wait for and count.
        CategoryManager.Companion.setCategoryList(null);
    }

    private static CategoriesActivity launch() {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(CategoriesActivity.class).setup().get();
    }

    private static RecyclerView list(CategoriesActivity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out at 1080 by 5000 px gives every row room to bind, so
        // findViewHolderForAdapterPosition returns a holder for each listed name.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 5000);
        return recyclerView;
    }

    private static List<String> names(CategoriesActivity activity) {
        List<String> names = new ArrayList<>();
        // Names come from the adapter's current data, not from the bound views.
        for (CategoryViewModel model : ((CategoryAdapter) list(activity).getAdapter()).getCurrentData()) {
            names.add(model.name);
        }
        return names;
    }

    private static void click(CategoriesActivity activity, String name) {
        // An unknown name gives indexOf -1, no view holder is found, and the call ends in a
        // NullPointerException.
        list(activity).findViewHolderForAdapterPosition(names(activity).indexOf(name)).itemView.performClick();
    }

    private static String openedUrl(CategoriesActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("extra_url") + (intent.getBooleanExtra("extra_external", false) ? " external" : "");
    }

    @Test
    public void listsShopsThenDrillsDownAndOpensLeaf() throws Exception {
        CategoriesActivity activity = launch();
        assertEquals(asList("Electronics", "Home & Living", "Outdoor",
                "Gift Cards", "Essentials", "Mobile Plans", "Insurance"), names(activity));

        // The first tap fetches the navigation menu, then drills into the tapped shop.
        click(activity, "Home & Living");
        // Only the first drill-down waits for the backend; the next level is asserted straight
        // after its tap, without a wait.
        idleUntil(() -> names(activity).contains("Kitchen"));
        assertEquals(asList("View all", "Kitchen", "Bathroom"), names(activity));
        click(activity, "Kitchen");
        assertEquals(asList("View all", "Cookware", "Mugs & Cups"), names(activity));
        // Back goes up one category level instead of closing the activity.
        activity.onBackPressed();
        assertEquals(asList("View all", "Kitchen", "Bathroom"), names(activity));

        click(activity, "Bathroom");
        // A row without children opens its page in MainActivity instead of drilling further.
        assertEquals(Definitions.getMobileHomeUrl() + "/shop/home-living/bathroom", openedUrl(activity));
    }

    @Test
    public void viewAllAndStaticRowsOpenTheirUrls() throws Exception {
        String home = Definitions.getMobileHomeUrl();
        String[][] rows = {
                {"Gift Cards", home + "/product/personalised-egift-card-2"},
                {"Mobile Plans", home + "/event/catch-connect-mobile-phone-plans-88137"},
                {"Insurance", "https://cover-portal.example/insurance external"}};
        for (String[] row : rows) {
            // A fresh activity for each row, so every tap starts from the top-level list.
            CategoriesActivity activity = launch();
            click(activity, row[0]);
            // The row name is the assertion message, so a failure names the row.
            assertEquals(row[0], row[1], openedUrl(activity));
        }

        CategoriesActivity activity = launch();
        click(activity, "Electronics");
        idleUntil(() -> names(activity).contains("Audio"));
        click(activity, "View all");
        assertEquals(home + "/shop/electronics", openedUrl(activity));
    }

    @Test
    public void pullToRefreshRefetchesTheMenu() throws Exception {
        ActivityController<CategoriesActivity> controller = Robolectric.buildActivity(CategoriesActivity.class).setup();
        CategoriesActivity activity = controller.get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // The private mListener field is read by reflection so the test can call onRefresh itself,
        // because setRefreshing(true) alone does not call the listener.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        // A failed fetch (HTTP 500) stops the spinner and keeps the startup shops.
        backend.backend().failNext("/api/navigation-menu", 1);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        // Seven is the size of the startup shop list, still unchanged after the failure.
        assertEquals(7, names(activity).size());

        // Back from another screen, the refresh still reaches this one.
        controller.pause().stop().restart().start().resume();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
        idleUntil(() -> CategoryManager.Companion.getCategoryList() != null);

        // Exactly two menu requests were made, one for each refresh; the second succeeds with
        // three categories and stops the spinner.
        assertEquals(2, backend.backend().requests().stream().filter(r -> r.contains("/api/navigation-menu")).count());
        assertEquals(3, CategoryManager.Companion.getCategoryList().size());
        assertFalse(swipe.isRefreshing());
    }
}
