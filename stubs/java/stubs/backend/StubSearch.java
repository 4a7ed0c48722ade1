// Stand-in for the shop's backend API (product search and autocomplete), used by the start command
// and the tests; not the real service.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Products match a query when every word of it occurs in their title, brand or categories. Each
 * filter's options are counted over the products that match the query and the other filters.
 */
class StubSearch {
    private static final int MAX_OPTIONS = 5;

    private final StubBackend backend;
    private final JsonObject data;

    StubSearch(StubBackend backend) {
        this.backend = backend;
        this.data = backend.data;
    }

    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    private static String[] terms(String query) {
        String trimmed = query.trim().toLowerCase(Locale.ROOT);
        return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }

    private static boolean containsAll(String text, String[] terms) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String term : terms) if (!lower.contains(term)) return false;
        return true;
    }

    private static String searchText(JsonObject product) {
        return product.get("title").getAsString() + " " + product.get("brand_name").getAsString() + " "
                + product.get("category").getAsString() + " " + product.get("subCategory").getAsString();
    }

    private List<JsonObject> products() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("products")) list.add(element.getAsJsonObject());
        return list;
    }

    private JsonObject category(int id, JsonArray level) {
        if (level == null) return null;
        for (JsonElement element : level) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("id").getAsInt() == id) return category;
            JsonObject found = category(id, category.getAsJsonArray("children"));
            if (found != null) return found;
        }
        return null;
    }

    private JsonObject categorySuggestion(int categoryId) {
        JsonObject category = category(categoryId, data.getAsJsonArray("categories"));
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("id", String.valueOf(categoryId));
        suggestion.addProperty("name", category != null ? category.get("name").getAsString() : "");
        return suggestion;
    }

    // ---- autocomplete/3/ -----------------------------------------------------------------------

    /** Three groups (products, brands, categories), each with the options whose title matches. */
    StubBackend.Reply autocomplete(Map<String, String> query) {
        String text = query.get("query");
        if (text == null || text.trim().isEmpty()) return StubBackend.Reply.error(200, 400, "query is required");
        String[] terms = terms(text);

        JsonArray productOptions = new JsonArray();
        Map<String, Set<Integer>> brands = new TreeMap<>();
        for (JsonObject product : products()) {
            String brand = product.get("brand_name").getAsString();
            if (containsAll(brand, terms)) brands.computeIfAbsent(brand, b -> new TreeSet<>()).add(product.get("categoryId").getAsInt());
            if (productOptions.size() < MAX_OPTIONS && containsAll(product.get("title").getAsString(), terms)) {
                JsonArray categories = new JsonArray();
                categories.add(categorySuggestion(product.get("categoryId").getAsInt()));
                productOptions.add(option(product.get("title").getAsString(), categories));
            }
        }
        JsonArray brandOptions = new JsonArray();
        for (Map.Entry<String, Set<Integer>> brand : brands.entrySet()) {
            if (brandOptions.size() == MAX_OPTIONS) break;
            JsonArray categories = new JsonArray();
            for (int id : brand.getValue()) categories.add(categorySuggestion(id));
            brandOptions.add(option(brand.getKey(), categories));
        }
        JsonArray categoryOptions = new JsonArray();
        matchingCategories(data.getAsJsonArray("categories"), terms, categoryOptions);

        JsonArray groups = new JsonArray();
        groups.add(group("Products", productOptions));
        groups.add(group("Brands", brandOptions));
        groups.add(group("Categories", categoryOptions));
        JsonObject reply = new JsonObject();
        reply.add("categories", groups);
        return StubBackend.Reply.ok(reply);
    }

    private void matchingCategories(JsonArray level, String[] terms, JsonArray options) {
        if (level == null) return;
        for (JsonObject category : StubBackend.sortedByOrdinal(level)) {
            if (options.size() < MAX_OPTIONS && containsAll(category.get("name").getAsString(), terms)) {
                options.add(option(category.get("name").getAsString(), new JsonArray()));
            }
            matchingCategories(category.getAsJsonArray("children"), terms, options);
        }
    }

    private static JsonObject option(String title, JsonArray categories) {
        JsonObject option = new JsonObject();
        option.addProperty("title", title);
        option.add("categories", categories);
        return option;
    }

    private static JsonObject group(String title, JsonArray options) {
        JsonObject group = new JsonObject();
        group.addProperty("title", title);
        group.add("options", options);
        return group;
    }

    // ---- search/{page}/{per page}/ and search-filters ------------------------------------------

    StubBackend.Reply search(int page, int perPage, Map<String, String> query) {
        try {
            if (page < 1 || perPage < 1 || perPage > 100) throw new BadRequest("page must be 1 or more and per page 1 to 100");
            String sort = query.containsKey("sort") ? query.get("sort") : "0";
            JsonObject sorts = data.getAsJsonObject("search").getAsJsonObject("sorts");
            if (!sorts.has(sort)) throw new BadRequest("Unknown sort " + sort);

            String[] terms = queryTerms(query);
            List<JsonObject> found = filtered(terms, query, null);
            found.sort(comparator(sort, terms));

            JsonObject reply = new JsonObject();
            reply.addProperty("numSearchResults", found.size());
            reply.addProperty("showBestSellers", found.isEmpty());
            Set<String> suggestions = new LinkedHashSet<>();
            List<JsonObject> suggestFrom = found.isEmpty() ? products() : found;
            if (found.isEmpty()) suggestFrom.sort(comparator("3", terms));
            for (JsonObject product : suggestFrom) {
                if (suggestions.size() < MAX_OPTIONS) suggestions.add(product.get("brand_name").getAsString());
            }
            JsonArray topTerms = new JsonArray();
            for (String term : suggestions) topTerms.add(term);
            reply.add("topSuggestionTerms", topTerms);
            reply.addProperty("suggestionQuery", String.join(" ", terms));
            reply.add("filters", filters(terms, query));
            reply.add("sorts", sorts);
            reply.addProperty("sort_by", sort);
            JsonArray products = new JsonArray();
            for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
                products.add(searchProduct(found.get(i)));
            }
            reply.add("products", products);
            return StubBackend.Reply.json(200, reply);
        } catch (BadRequest e) {
            return StubBackend.Reply.error(400, 400, e.getMessage());
        }
    }

    StubBackend.Reply filtersOnly(Map<String, String> query) {
        try {
            String[] terms = queryTerms(query);
            JsonObject reply = new JsonObject();
            reply.addProperty("numSearchResults", filtered(terms, query, null).size());
            reply.add("filters", filters(terms, query));
            return StubBackend.Reply.json(200, reply);
        } catch (BadRequest e) {
            return StubBackend.Reply.error(400, 400, e.getMessage());
        }
    }

    private String[] queryTerms(Map<String, String> query) {
        if (!query.containsKey("query")) throw new BadRequest("query is required");
        validateFilters(query);
        return terms(query.get("query"));
    }

    private List<JsonObject> filterDefinitions() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonObject("search").getAsJsonArray("filters")) list.add(element.getAsJsonObject());
        return list;
    }

    /** Products matching the query and every selected filter but {@code except}. */
    private List<JsonObject> filtered(String[] terms, Map<String, String> query, JsonObject except) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : products()) {
            if (!containsAll(searchText(product), terms)) continue;
            boolean matches = true;
            for (JsonObject filter : filterDefinitions()) {
                String selected = query.get(filter.get("keyName").getAsString());
                if (filter == except || selected == null || selected.trim().isEmpty()) continue;
                Set<String> values = new HashSet<>(Arrays.asList(selected.split(",")));
                if (!values.contains(optionKey(filter, product))) matches = false;
            }
            if (matches) found.add(product);
        }
        return found;
    }

    /** The option a product falls under: its field's value, or the price range "low-high". */
    private static String optionKey(JsonObject filter, JsonObject product) {
        String value = product.get(filter.get("field").getAsString()).getAsString();
        if (!filter.has("ranges")) return value;
        double price = Double.parseDouble(value);
        for (JsonElement element : filter.getAsJsonArray("ranges")) {
            JsonArray range = element.getAsJsonArray();
            if (price >= range.get(0).getAsDouble() && price < range.get(1).getAsDouble()) {
                return range.get(0).getAsInt() + "-" + range.get(1).getAsInt();
            }
        }
        return "";
    }

    /** A price range selection must read "low-high". */
    private void validateFilters(Map<String, String> query) {
        for (JsonObject filter : filterDefinitions()) {
            String selected = query.get(filter.get("keyName").getAsString());
            if (!filter.has("ranges") || selected == null || selected.trim().isEmpty()) continue;
            for (String value : selected.split(",")) {
                if (!value.matches("\\d+-\\d+")) throw new BadRequest("Bad " + filter.get("keyName").getAsString() + " value " + value);
            }
        }
    }

    private JsonArray filters(String[] terms, Map<String, String> query) {
        JsonArray filters = new JsonArray();
        for (JsonObject definition : filterDefinitions()) {
            List<JsonObject> base = filtered(terms, query, definition);
            Set<String> keys = new TreeSet<>(Comparator.comparingDouble(StubSearch::sortValue).thenComparing(k -> k));
            for (JsonObject product : base) {
                String key = optionKey(definition, product);
                if (!key.isEmpty()) keys.add(key);
            }
            JsonObject options = new JsonObject();
            for (String key : keys) {
                options.addProperty(key, definition.has("ranges") ? "$" + key.replace("-", " - $") : key);
            }
            JsonObject filter = new JsonObject();
            filter.add("name", definition.get("name"));
            filter.add("options", options);
            filter.addProperty("show", keys.isEmpty() ? 0 : 1);
            filter.add("keyName", definition.get("keyName"));
            filter.addProperty("totalProducts", base.size());
            filter.addProperty("multilevel", false);
            filters.add(filter);
        }
        return filters;
    }

    /** Price ranges sort by their lower bound, other options by name. */
    private static double sortValue(String key) {
        return key.matches("\\d+-\\d+") ? Double.parseDouble(key.substring(0, key.indexOf('-'))) : 0;
    }

    private static double price(JsonObject product) {
        return product.get("sellPrice").getAsDouble();
    }

    private static int relevance(JsonObject product, String[] terms) {
        int score = 0;
        String title = product.get("title").getAsString().toLowerCase(Locale.ROOT);
        for (String term : terms) score += title.contains(term) ? 2 : 1;
        return score;
    }

    /** 0 relevance (then best sellers), 1 price up, 2 price down, 3 best sellers; ties by id. */
    private static Comparator<JsonObject> comparator(String sort, String[] terms) {
        Comparator<JsonObject> bestSellers = Comparator.comparingInt((JsonObject p) -> -p.get("quantitySold").getAsInt());
        Comparator<JsonObject> order;
        switch (sort) {
            case "1": order = Comparator.comparingDouble(StubSearch::price); break;
            case "2": order = Comparator.comparingDouble((JsonObject p) -> -price(p)); break;
            case "3": order = bestSellers; break;
            default: order = Comparator.comparingInt((JsonObject p) -> -relevance(p, terms)).thenComparing(bestSellers);
        }
        return order.thenComparingInt(p -> p.get("id").getAsInt());
    }

    private JsonObject searchProduct(JsonObject seed) {
        JsonObject product = seed.deepCopy();
        product.remove("categoryId");
        double sell = price(seed);
        double retail = seed.get("retailPrice").getAsDouble();
        product.addProperty("live", seed.get("quantityForSale").getAsInt() > 0 ? 1 : 0);
        product.addProperty("imageLocation", backend.baseUrl() + "/img/products/" + seed.get("id").getAsString() + ".png");
        product.addProperty("wasPrice", retail);
        product.addProperty("discountPercent", retail > 0 ? (int) Math.round((1 - sell / retail) * 100) : 0);
        product.addProperty("averageRating", String.format(Locale.ROOT, "%.1f", seed.get("averageRatingRaw").getAsDouble()));
        return product;
    }
}
