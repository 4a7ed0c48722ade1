/*
 * Checks SearchQuery against the backend run by StubBackendRule. It covers paging of products,
 * encoding of the query text, applying filter and sort selections, refreshing only the filter set
 * for pending selections, and keeping the previous reply when a search is rejected. Each test
 * builds a fresh SearchQuery, sets its page, page size and text with setSearchQueryArgs, then
 * calls update. Tests pass true to update after changing filter or sort selections and false
 * otherwise.
 */
package au.com.weltetro.android.backend_api.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import au.com.weltetro.android.StubBackendRule;
import au.com.weltetro.android.backend_api.startup.Item;

import com.eldedex.commonlibrary.util.StringValidator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SearchQueryTest {
    @Rule public StubBackendRule backend = new StubBackendRule();

    /**
     * Reads the filter at the given position in the current reply's filter array; index 0 is
     * asserted to be brand, and index 2 is the one given "price=" selections.
     */
    private static SearchQuery.SearchReply.Filters.Filter filter(SearchQuery query, int index) {
        return query.getSearchReply().getFilters().getAllFilters()[index];
    }

    @Test
    public void pagesListProductsAsItems() {
        SearchQuery query = new SearchQuery();
        query.setSearchQueryArgs(1, 2, "audio");
        query.update(false);

        // Three products match "audio" in total, but page 1 with page size 2 holds only two of
        // them; page 2 then holds the remaining one.
        assertEquals(3, query.getSearchReply().getNumSearchResults());
        Item[] items = query.getSearchReply().getProductsAsItems();
        assertEquals(2, items.length);
        assertEquals("Bluetooth Earbuds", items[0].getName());
        assertEquals(5203, items[0].getProductId());
        assertEquals(35.0, items[0].getPrice(), 0.001);
        assertEquals(79.0, items[0].getRrp(), 0.001);

        query.setSearchQueryArgs(2, 2, "audio");
        query.update(false);
        items = query.getSearchReply().getProductsAsItems();
        assertEquals(1, items.length);
        assertEquals("Wireless Noise Cancelling Headphones", items[0].getName());

        // The query is URL-encoded, so both words reach the backend.
        query.setSearchQueryArgs(1, 2, "bluetooth speaker");
        query.update(false);
        // Only one product matches both words, against three for "audio" alone.
        assertEquals(1, query.getSearchReply().getNumSearchResults());

        // A '%' that starts no escape is encoded like any other query.
        query.setSearchQueryArgs(1, 2, "100% audio");
        // The stored query is encoded text: '%' becomes %25 and the space becomes '+'.
        assertEquals("100%25+audio", query.getSearchQuery());
    }

    @Test
    public void filtersAndSortApplyThenPendingFiltersRevert() {
        SearchQuery query = new SearchQuery();
        query.setSearchQueryArgs(1, 10, "audio");
        query.update(false);
        assertTrue(query.isFiltersPresent());
        assertFalse(query.isFiltered());
        assertEquals("brand", filter(query, 0).getKeyName());

        // A brand selection and sort option 2 are set on the reply but take effect only through
        // the update(true) that follows; the two items then come back in the asserted order, so
        // the sort is checked as well.
        filter(query, 0).setFilterSelection("brand=Soundwave");
        query.getSearchReply().setSortBy("2");
        query.update(true);

        assertTrue(query.isFiltered());
        // Right after an applied update the current selections match the ones last sent.
        assertTrue(query.sameFilterSelections());
        Item[] items = query.getSearchReply().getProductsAsItems();
        assertEquals(2, items.length);
        assertEquals("Wireless Noise Cancelling Headphones", items[0].getName());
        assertEquals("Portable Bluetooth Speaker", items[1].getName());

        // A pending price filter refreshes only the filter set: brand options shrink, products stay.
        query.syncSelections();
        // syncSelections keeps the applied brand selection on the brand filter.
        assertEquals("brand=Soundwave", filter(query, 0).getFilterSelection());
        filter(query, 2).setFilterSelection("price=100-1000");
        query.updateFilterSet();
        assertFalse(query.sameFilterSelections());
        assertEquals(Set.of("Soundwave"), filter(query, 0).getOptions().keySet());
        assertEquals(2, query.getSearchReply().getProductsAsItems().length);

        // resetFilterURLArgs drops the pending price selection: selections match the applied ones
        // again, and the stored old price entry is no longer a valid string.
        query.resetFilterURLArgs();
        assertTrue(query.sameFilterSelections());
        assertFalse(StringValidator.isValid(query.getOldFilterList()[2]));
        query.update(false);
        // The applied brand filter still holds, so the count stays at two rather than three.
        assertEquals(2, query.getSearchReply().getNumSearchResults());
    }

    @Test
    public void rejectedSearchKeepsTheCurrentReply() {
        SearchQuery query = new SearchQuery();
        query.setSearchQueryArgs(1, 10, "audio");
        query.update(false);
        SearchQuery.SearchReply reply = query.getSearchReply();

        // The backend rejects this price selection; setUpdate marks the query as due for an update
        // before update(true) sends it.
        filter(query, 2).setFilterSelection("price=cheap");
        query.setUpdate();
        query.update(true);

        // The rejected search leaves the earlier reply object in place, still counting three
        // results, and the query still reports that it needs updating.
        assertSame(reply, query.getSearchReply());
        assertTrue(query.needsUpdating());
        assertEquals(3, reply.getNumSearchResults());
    }
}
