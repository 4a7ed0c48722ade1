/*
 * Runs product searches against the mobile API and keeps the reply together with two generations
 * of filter and sort arguments. The caller sets page, page size and query with setSearchQueryArgs;
 * update then builds a path and query string, fetches JSON over HTTPS and parses it with Gson into
 * a SearchReply, whose raw filter array is wrapped in a Filters holder. Row 1 of each state array
 * is the working selection, which saveArgs copies from the reply's Filter objects. Row 0 is the
 * baseline that saveExtraArgs records and resetFilterURLArgs restores. updateFilterSet refetches
 * only the filter set into the current reply, and syncSelections copies saved selections back onto
 * the reply's filters.
 */
package au.com.weltetro.android.backend_api.search;

import au.com.weltetro.android.HTTPSClient.HTTPSClient;
import au.com.weltetro.android.backend_api.Definitions;
import au.com.weltetro.android.backend_api.startup.Item;

import com.eldedex.commonlibrary.util.StringValidator;
import com.google.gson.Gson;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;

public class SearchQuery {

    /**
     * Both endpoint URLs are built in the instance initializer below, which runs before the
     * constructor body, so each new SearchQuery reads the base URL from Definitions at that
     * moment.
     */
    private final String searchURL;
    private final String searchFilterURL;
    {
        searchURL = Definitions.getMobileApiUrl() + "/search";
        searchFilterURL = Definitions.getMobileApiUrl() + "/search-filters";
    }
    /**
     * Passed to every GET request this class makes.
     */
    private final boolean requiresAuth = false;

    /**
     * Set only by setSearchQueryArgs; update writes page and numPerPage as path segments, so they
     * should be set before the first update.
     */
    private int page;
    private int numPerPage;
    private String query;
    /**
     * Most recent parsed reply, null until the first successful fetchServerReply. saveArgs and
     * fetchFiltersOnly dereference it, so they need a reply to exist.
     */
    private SearchReply sReply;

    /**
     * Row count of the backup arrays below: row 0 holds the baseline, row 1 the working selection.
     */
    private final int MAX_BAK_LEN = 2;//Maximum back size
    /**
     * Column count of the backup arrays and the size of the filter array that Filters creates when
     * it holds none.
     */
    private final int MAX_FILTER_LEN = 25; //Maximum possible filters

    /**
     * Index 0 and 1 follow the same baseline and working split as the backup arrays. Filter args
     * start empty and sort args start at sort=0, matching resetSortBy.
     */
    private String[] filterURLArgs = {"",""};
    private String[] sortByURLArgs = {"sort=0","sort=0"};

    /**
     * needsUpdate is cleared by a successful update or by resetFilterURLArgs; needsFilterUpdate is
     * cleared by a successful updateFilterSet. The caller sets them through setUpdate and
     * setFiltersNeedUpdating.
     */
    private boolean needsUpdate = false;
    private boolean needsFilterUpdate = false;

    /**
     * Per-filter selections indexed by the filter's position in the reply's array: oldFilterList
     * holds each Filter's selection fragment, oldFilterListString its selection string.
     */
    private String[][] oldFilterList;
    private String[][] oldFilterListString;

    /**
     * Sizes both backup arrays to 2 by 25, so saveArgs, saveExtraArgs and resetFilterURLArgs can
     * index any filter slot without further allocation.
     */
    public SearchQuery() {

        //Create arrays to save filter arguments to
        oldFilterList = new String[MAX_BAK_LEN][MAX_FILTER_LEN];
        oldFilterListString = new String[MAX_BAK_LEN][MAX_FILTER_LEN];

        //Initialise all old filters to null
        for (int i=0;i<MAX_BAK_LEN;i++){
            for (int j=0;j<MAX_FILTER_LEN;j++) {
                oldFilterList[i][j] = null;
                oldFilterList[i][j] = null;
            }
        }

    }

    public String getSearchQuery() {
        return query;
    }

    /**
     * Encodes the query only when decoding leaves it unchanged, so an already encoded query is not
     * encoded twice. For example, "red shoes" becomes "red+shoes", while "red%20shoes" is kept as
     * is. A '%' that starts no escape shows a query that is not encoded: "100% wool" becomes
     * "100%25+wool".
     */
    public void setSearchQueryArgs(int page, int numPerPage, String query) {
        this.page = page;
        this.numPerPage = numPerPage;

        this.query = query;
        //Encode query
        try {
            if (query.matches("(?s).*%(?![0-9A-Fa-f]{2}).*") || query.equals(URLDecoder.decode(query, "utf-8")) ) {
                this.query = URLEncoder.encode(query, "utf-8");
            }
        }
        catch (Exception e) {
            // Any exception, including the NullPointerException that a null query raises in
            // matches, falls back to the query "products".
            this.query = "products";
        }

    }

    /**
     * Copies the reply's current selections into row 1 and rebuilds the working filter and sort
     * arguments from them.
     */
    private void saveArgs() {
        SearchReply.Filters f = sReply.getFilters();

        if (f!=null) {
            //Save filters
            for (int i = 0; i < sReply.getFilters().getAllFilters().length; i++) {
                if (sReply.getFilters().getAllFilters()[i]!=null) {
                    oldFilterList[1][i] = sReply.getFilters().getAllFilters()[i].getFilterSelection();
                    oldFilterListString[1][i] = sReply.getFilters().getAllFilters()[i].getFilterSelectionString();
                }
            }

            //Update filterArgs
            filterURLArgs[1] = "";
            // Joins every accepted fragment with '&'. For example, fragments "brand=3" and
            // "price=10" produce "brand=3&price=10&", and the trailing '&' is cut next.
            for (int i = 0; i < MAX_FILTER_LEN; i++) {
                if (StringValidator.isValid(oldFilterList[1][i])) {
                    filterURLArgs[1] += oldFilterList[1][i]+"&";
                }
            }

            // The trim runs only when the joined string passes the validity check; substring(0,
            // length - 1) would throw on an empty string.
            if (StringValidator.isValid(filterURLArgs[1])) {
                //remove trailing &
                filterURLArgs[1] = filterURLArgs[1].substring(0, filterURLArgs[1].length() - 1);
            }
        }
        else {
            // With no filters in the reply, the working row is blanked with empty strings rather
            // than nulls.
            filterURLArgs[1] = "";

            for (int i = 0; i < MAX_FILTER_LEN; i++) {
                oldFilterList[1][i] = "";
                oldFilterListString[1][i] = "";
           }

        }

        // Reads the reply's sort_by; if it is null, string concatenation yields "sort=null".
        sortByURLArgs[1] = "sort="+sReply.getSortBy();

    }

    /**
     * Promotes the working row 1 to the baseline row 0, element by element, so a later
     * resetFilterURLArgs returns to this point.
     */
    private void saveExtraArgs() {

        filterURLArgs[0] = filterURLArgs[1];
        sortByURLArgs[0] = sortByURLArgs[1];

        for (int i = 0; i < MAX_FILTER_LEN; i++) {
            oldFilterList[0][i] = oldFilterList[1][i];
            oldFilterListString[0][i] = oldFilterListString[1][i];
        }
    }

    /**
     * Reverts the working filter, sort and selection arguments to the baseline, the inverse of
     * saveExtraArgs, and clears needsUpdate so no refetch is requested for the restored state.
     */
    public void resetFilterURLArgs() {
        filterURLArgs[1] = filterURLArgs[0];
        sortByURLArgs[1] = sortByURLArgs[0];
        for (int i=0;i<MAX_FILTER_LEN;i++){
            oldFilterList[1][i] = oldFilterList[0][i];
            oldFilterListString[1][i] = oldFilterListString[0][i];
        }

        needsUpdate = false;

    }

    /**
     * Compares only the joined filter strings of both rows; sort arguments and selection strings
     * are not part of the check.
     */
    public boolean sameFilterSelections() {

        return (filterURLArgs[0].compareTo(filterURLArgs[1])==0);

    }

    /**
     * With saveExistingParams true, saveArgs must run before saveExtraArgs: the first fills row 1
     * from the reply, the second copies that row into the baseline. That path needs a current
     * sReply.
     */
    public void update(boolean saveExistingParams) {

        if (saveExistingParams) {
            //Save existing arguments
            saveArgs();
            saveExtraArgs();
        }

        boolean fetched;
        // For example, page 2, page size 20, query "red+shoes", filters "brand=3" and sort
        // "sort=1" give "/2/20/?query=red+shoes&brand=3&sort=1", followed by the API constants
        // string.
        if (StringValidator.isValid(filterURLArgs[1])) {
            String searchQuery =
                    "/"+page+"/"+numPerPage+"/"+"?query="+query+"&"+filterURLArgs[1]+"&"+sortByURLArgs[1]+ (new Definitions()).getApiConstantsGet();

            fetched = this.fetchServerReply(searchQuery);
        }
        else {

            // Without filters, the fragment and its '&' are left out, so the query has no empty
            // "&&" pair.
            String searchQuery =
                    "/"+page+"/"+numPerPage+"/"+"?query="+query+"&"+sortByURLArgs[1]+(new Definitions()).getApiConstantsGet();
            fetched = this.fetchServerReply(searchQuery);
        }


        // Cleared only when the fetch succeeded: after a failure the reply is not current.
        needsUpdate = !fetched;
    }

    public boolean needsUpdating() {
        return needsUpdate;
    }

    public void setUpdate() {
        needsUpdate = true;
    }

    /**
     * Checks the working row 1 string, not the baseline.
     */
    public boolean isFiltered() {
        return StringValidator.isValid(filterURLArgs[1]);
    }

    public boolean isFiltersPresent() {
        return (sReply != null && sReply.getFilters() != null);
    }

    /**
     * Returns the row 1 array itself, not a copy, so changes made by the caller alter the saved
     * selections.
     */
    public String[] getOldFilterListString() {
        return oldFilterListString[1];
    }

    public String[] getOldFilterList() {
        return oldFilterList[1];
    }

    /**
     * Writes row 1 back onto the reply's Filter objects by index, the reverse of saveArgs, so a
     * freshly fetched reply shows the saved selections. Null filter slots are skipped.
     */
    public void syncSelections() {
        if (sReply != null && sReply.getFilters() != null) {
            int num = sReply.getFilters().getAllFilters().length;
            for (int i = 0; i < num; i++) {
                if (sReply.getFilters().getAllFilters()[i]!=null) {
                    sReply.getFilters().getAllFilters()[i].setFilterSelectionString(oldFilterListString[1][i]);
                    sReply.getFilters().getAllFilters()[i].setFilterSelection(oldFilterList[1][i]);
                }
            }
        }
    }


    /**
     * Saves the current filter selections and refetches only the filter set.
     * Two sets of filters are kept so that the filter list can be reverted when filters are not applied.
     */

    public void updateFilterSet() {
        //Save filters
        saveArgs();

        //Regenerate JSON from new arguments

        String searchQuery = "?query="+query+"&"+filterURLArgs[1]+(new Definitions()).getApiConstantsGet();

        // The filter request carries the query and working filters but no page, page size or sort.
        // On failure needsFilterUpdate stays set, so the caller can retry.
        needsFilterUpdate = !this.fetchFiltersOnly(searchQuery);
    }

    public void setFiltersNeedUpdating() {
        needsFilterUpdate = true;
    }

    public boolean doFiltersNeedUpdating() {
        return needsFilterUpdate;
    }

    /**
     * Rewrites an empty "filters" array to null, so mergeFilters wraps null and getAllFilters
     * later creates MAX_FILTER_LEN empty slots instead of handing out a zero-length array.
     */
    private String filterInvalidJSON(String jsonString) {

        return jsonString.replace("\"filters\":[]","\"filters\":null");
    }

    /**
     * Parses a full SearchReply but keeps only its merged filters, placing them into the existing
     * reply; products, counts and sort stay from the last full search. A null sReply, or any
     * network or parse exception, gives false.
     */
    private boolean fetchFiltersOnly(String searchQuery)  {

        try{
            Gson gson = new Gson();

            HTTPSClient client = new HTTPSClient(searchFilterURL);
            // In the replacement string "\\%20" the backslash escapes '%', so each whitespace
            // character becomes "%20"; "a b" becomes "a%20b".
            String jsonReply = client.httpsGETRequest(searchQuery.replaceAll("\\s", "\\%20"), requiresAuth);

            // If the request returned null, replace throws here and the catch returns false.
            jsonReply = filterInvalidJSON(jsonReply);

            if (jsonReply!=null) {

                SearchReply tempSReply = gson.fromJson(jsonReply, SearchReply.class);
                tempSReply.mergeFilters();
                this.sReply.setFilters(tempSReply.getFilters());

                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Any exception gives false, which update turns into needsUpdate staying true.
     */
    private boolean fetchServerReply(String searchQuery) {

        try{
            Gson gson = new Gson();

            HTTPSClient client = new HTTPSClient(searchURL);
            String jsonReply = client.httpsGETRequest(searchQuery.replaceAll("\\s", "\\%20"), requiresAuth);

            jsonReply = filterInvalidJSON(jsonReply);

            if (jsonReply!=null) {
                // mergeFilters must follow parsing, because Gson fills only the raw filters array
                // while getFilters reads the wrapped holder.
                sReply = gson.fromJson(jsonReply, SearchReply.class);
                sReply.mergeFilters();

                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public SearchReply getSearchReply() {
        return sReply;
    }

    /**
     * Gson fills these fields by name from the search JSON; oFilters is set afterwards by
     * mergeFilters or setFilters.
     */
    public class SearchReply implements Serializable {
        private int numSearchResults;
        private boolean showBestSellers;
        private String[] topSuggestionTerms;
        private String suggestionQuery;
        private Filters.Filter[] filters;
        private Hashtable sorts;
        private String sort_by;
        private Filters oFilters;
        private SearchProduct[] products;

        public SearchProduct[] getProducts() {
            return products;
        }

        /**
         * Converts each product, in order, into an Item; returns null, not an empty array, when
         * the reply has no products array.
         */
        public Item[] getProductsAsItems() {

            Item[] items;

            if (products != null) {
                items = new Item[products.length];
                for (int i=0;i<products.length;i++) {
                    items[i] = convertProductToItem(products[i]);
                }

                return items;
            }
            else {
                return null;
            }
        }

        public int getNumSearchResults() {
            return numSearchResults;
        }

        public boolean showBestSellers() {
            return showBestSellers;
        }

        public String[] getTopSuggestionTerms() {
            return topSuggestionTerms;
        }

        public String getSuggestionQuery() {
            return suggestionQuery;
        }

        public Filters getFilters(){
            return oFilters;
        }

        public Hashtable getSorts() {
            return sorts;
        }

        public String getSortBy(){
            //Should be null by default
            return sort_by;
        }

        /**
         * Only a value passing StringValidator.isValid replaces sort_by; otherwise sort_by is left
         * as it was and false is returned.
         */
        public boolean setSortBy(String sort) {

            if (StringValidator.isValid(sort)) {
                sort_by = sort;
                return true;
            }

            return false;
        }

        /**
         * Resets to "0", the same sort value the query arguments start with.
         */
        public void resetSortBy() {
            sort_by = "0";
        }

        public void setFilters(Filters f) {
            oFilters = f;
        }

        //Wrap the raw filter array from the reply in a Filters holder
        public void mergeFilters() {

            // Replaces any earlier holder; the new one shares the parsed filter array object
            // rather than a copy.
            Filters f1 = new Filters();
            f1.setAllFilters(filters);
            oFilters = f1;

        }

        /**
         * Holder for the reply's filter array, which may contain null slots.
         */
        public class Filters implements Serializable {
            private Filter[] allFilters = null;

            public void setAllFilters(Filter[] f){
                allFilters = f;
            }

            public Filter[] getAllFilters() {
                // The array is created on first access and kept, so later calls return the same
                // array, of MAX_FILTER_LEN slots.
                if (allFilters==null){
                    allFilters = new Filter[MAX_FILTER_LEN];
                }
                return allFilters;
            }

            //Clean array of nulls and hidden filters
            public Filter[] getValidFilters() {
                // Two passes: the first counts non-null filters whose show is 1, the second copies
                // them in order into an array of exactly that size. For example, [A shown, null, B
                // hidden, C shown] gives [A, C].
                Filter[] f = getAllFilters();

                int count=0;
                int i=0;
                for (i=0;i<f.length;i++) {
                    if (f[i] != null) {
                        if (f[i].getShow()) {
                            count++;
                        }
                    }
                }

                Filter[] filters = new Filter[count];
                i=0;
                for (int counter=0;counter<f.length;counter++) {
                    if (f[counter] != null) {
                        if (f[counter].getShow()) {
                            filters[i] = f[counter];
                            i++;
                        }
                    }
                }

                return filters;
            }

            /**
             * Clears selections only on visible filters; hidden ones keep theirs.
             */
            public void resetAllFilters() {
                Filter[] filters = getValidFilters();

                for (int i=0; i<filters.length; i++) {
                    filters[i].resetFilterSelections();
                }
            }

            /**
             * One filter from the reply; show is an integer flag where only 1 means visible.
             */
            public class Filter implements Serializable {
                private String name;
                private Hashtable options;
                private int show;
                private String keyName;
                private int totalProducts;
                private boolean multilevel;

                //Local selection state
                private String fSel = "";
                private String fSelString = "";

                public String getName() {
                    return name;
                }

                public Hashtable getOptions() {
                    return options;
                }

                /**
                 * Any value other than 1, including the default 0 when the JSON omits show, counts
                 * as hidden.
                 */
                public boolean getShow() {
                    return (show==1);
                }

                public String getKeyName() {
                    return keyName;
                }

                /**
                 * fSel is the fragment that saveArgs joins into the request query string.
                 */
                public String getFilterSelection(){
                    return fSel;
                }

                public String getFilterSelectionString() {
                    return fSelString;
                }

                public void setFilterSelection(String sel) {
                    fSel = sel;
                }

                public void setFilterSelectionString(String sel) {
                    fSelString = sel;
                }

                public void resetFilterSelections() {
                    fSel = "";
                    fSelString = "";
                }

            }
        }

        /**
         * Product entry filled by Gson; it is read only through its getters, as
         * convertProductToItem does.
         */
        public class SearchProduct implements Serializable {
            private int id;
            private int live;
            private int eventId;
            private String title;
            private String imageLocation;
            private String sellPrice;
            private int quantitySold;
            private boolean club_catch_exclusive;
            private String retailPrice;
            private String hasAttribute;
            private int quantityForSale;
            private int almostGoneLimit;
            private boolean isStateShippingActive;
            private EndDate endDate;
            private String category;
            private String subCategory;
            private String brand_name;
            private String slug;
            private String shippingCostVic;
            private double wasPrice;
            private int discountPercent;
            private Item.ClubCatchString clubCatchDiscountString;
            private double clubCatchPrice;
            private int ratingCount;
            private String averageRating;
            private float averageRatingRaw;

            /**
             * Date parts exactly as given in the JSON, all kept as strings.
             */
            public class EndDate {
                private String date;
                private String timezone_type;
                private String timezone;

                public String getDate() {
                    return date;
                }

                public String getTimezone_type() {
                    return timezone_type;
                }

                public String getTimezone() {
                    return timezone;
                }
            }

            public int getId(){
                return id;
            }

            public String getTitle(){
                return title;
            }

            public String getBrandName(){
                return brand_name;
            }

            public String getImageLocation(){
                return imageLocation;
            }

            public String getSellPrice(){
                return sellPrice;
            }

            public String getRetailPrice() {
                return retailPrice;
            }

            public String getSlug(){
                return slug;
            }

            public String getHasAttribute(){
                return hasAttribute;
            }

            public int getLive() {
                return live;
            }

            public int getEventId(){
                return eventId;
            }

            public int getQuantitySold(){
                return quantitySold;
            }

            public String getCategory() {
                return category;
            }

            public String getSubCategory(){
                return subCategory;
            }

            public int getQuantityForSale() {
                return quantityForSale;
            }

            public int getAlmostGoneLimit(){
                return almostGoneLimit;
            }

            public boolean isStateShippingActive() {
                return isStateShippingActive;
            }

            public String getShippingCostVic(){
                return shippingCostVic;
            }

            public EndDate getEndDate(){
                return endDate;
            }

            public boolean isClubCatchExclusive(){
                return club_catch_exclusive;
            }

            public double getWasPrice() {
                return wasPrice;
            }
            public int getDiscountPercent(){
                return discountPercent;
            }

            public Item.ClubCatchString getClubCatchDiscountString() {
                return clubCatchDiscountString;
            }

            public double getClubCatchPrice(){
                return clubCatchPrice;
            }

            public int getRatingCount(){
                return ratingCount;
            }

            public String getAverageRating(){
                return averageRating;
            }

            public float getAverageRatingRaw(){
                return averageRatingRaw;
            }

        }

        /**
         * Maps product fields onto a new Item. The product id serves as both product id and
         * identifier, and quantity for sale sets both quantity fields. Prices are parsed only when
         * the string passes the validity check; a string that is not a number makes parseDouble
         * throw NumberFormatException, which ends getProductsAsItems.
         */
        private Item convertProductToItem(SearchProduct product) {

            Item item = new Item();

            item.setProductId(product.getId());
            item.setIdentifier(product.getId());
            item.setQuantity(product.getQuantityForSale());
            item.setAgQuantity(product.getQuantityForSale());
            if (StringValidator.isValid(product.getSellPrice())) {
                item.setPrice(Double.parseDouble(product.getSellPrice()));
            }

            if (StringValidator.isValid(product.getRetailPrice())) {
                item.setRrp(Double.parseDouble(product.getRetailPrice()));
            }

            item.setName(product.getTitle());
            item.setBrandName(product.getBrandName());
            item.setImageThumbnail(product.getImageLocation());
            item.setClubCatchExclusive(product.isClubCatchExclusive());
            item.setWasPrice(product.getWasPrice());
            item.setDiscountPercent(product.getDiscountPercent());
            item.setClubCatchDiscountString(product.getClubCatchDiscountString());
            item.setClubCatchPrice(product.getClubCatchPrice());
            item.setRatingCount(product.getRatingCount());
            item.setAverageRatingText(product.getAverageRating());
            item.setAverageRatingRaw(product.getAverageRatingRaw());

            return item;
        }

    }


}
