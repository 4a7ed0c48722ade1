// Stand-in for the shop's backend API, used by the start command and the tests; not the real service.
//
// An HTTP server on 127.0.0.1 (a free port) that keeps its data in memory, seeded from
// /stub-backend/data.json, and computes every answer from that data and the request. It serves
// what the app's clients call: under /api startup/2/, language/{code}, onboarding,
// navigation-menu, autocomplete/3/, search/{page}/{per page}/, search-filters, messages/...,
// my-account/my-order/logistic-order/{id}/order-message, tracking, session/create/,
// session/session-jwt, session/void/; and /session/migrate on the host.
// Seed facts: customers 1001 (jane@example.com / Jane-pass-1, web token web-token-1001, Google
// token google-token-1001) and 1002 (tom@example.com / Tom-pass-2, web-token-1002); Jane has
// conversations LO-5001 (2 unread, image DOC-31), LO-5002 (read, PDF DOC-41) and LO-5003
// (1 unread). The startup alert is off until setStartupAlert(true).
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubBackend {
    private static final long SESSION_SECONDS = 30L * 24 * 60 * 60;
    private static final byte[] JWT_KEY = "stub-backend-jwt-key".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    final JsonObject data;
    private final Map<String, Long> sessions = new HashMap<>();
    private final List<JsonObject> trackingEvents = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Integer> failures = new LinkedHashMap<>();
    private final StubSearch search;
    private final StubMessages messages;

    private StubBackend(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        this.search = new StubSearch(this);
        this.messages = new StubMessages(this);
        server.createContext("/", exchange -> {
            synchronized (StubBackend.this) {
                handle(exchange);
            }
        });
    }

    /** Binds 127.0.0.1 on a free port and serves the data seeded from /stub-backend/data.json. */
    public static StubBackend start() {
        try (Reader reader = new InputStreamReader(
                StubBackend.class.getResourceAsStream("/stub-backend/data.json"), StandardCharsets.UTF_8)) {
            JsonObject data = new JsonParser().parse(reader).getAsJsonObject();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            StubBackend backend = new StubBackend(server, data);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("stub backend could not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Turns the seeded startup alert on or off (off in the seed). */
    public synchronized void setStartupAlert(boolean active) {
        data.getAsJsonObject("alert").addProperty("active", active);
    }

    /** The next {@code times} requests whose path starts with {@code pathPrefix} get HTTP 500. */
    public synchronized void failNext(String pathPrefix, int times) {
        failures.put(pathPrefix, times);
    }

    /** Every request received so far, as "METHOD path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The tracking events received so far, in order. */
    public synchronized List<JsonObject> trackingEvents() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject event : trackingEvents) copy.add(event.deepCopy());
        return copy;
    }

    /** A copy of the stored conversation (its messages and their media), or null if unknown. */
    public synchronized JsonObject conversation(String summaryId) {
        JsonObject found = messages.find(summaryId);
        return found == null ? null : found.deepCopy();
    }

    /** The stored bytes of a message attachment, or null if unknown. */
    public synchronized byte[] media(String identifier) {
        return messages.mediaBytes(identifier);
    }

    // ---------------------------------------------------------------------------------------------

    /** One received request. */
    static final class Call {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        byte[] body;
        String contentType;
        String sessionHeader;

        JsonObject json() {
            try {
                JsonElement parsed = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** One answer: status, content type and bytes. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8",
                    new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonObject json) {
            if (!json.has("error")) json.addProperty("error", 0);
            if (!json.has("message")) json.addProperty("message", "");
            return json(200, json);
        }

        /** An application error as the app's models read it: error != 0 with a message. */
        static Reply error(int status, int error, String message) {
            JsonObject json = new JsonObject();
            json.addProperty("error", error);
            json.addProperty("message", message);
            return json(status, json);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.path = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            requests.add(call.method + " " + call.path + (rawQuery == null ? "" : "?" + rawQuery));
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    call.query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            call.body = exchange.getRequestBody().readAllBytes();
            call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            call.sessionHeader = exchange.getRequestHeaders().getFirst("X-Session-Id");
            reply = injectedFailure(call.path);
            if (reply == null) reply = route(call);
        } catch (RuntimeException e) {
            reply = Reply.error(400, 400, "Bad request: " + e.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply injectedFailure(String path) {
        for (Map.Entry<String, Integer> entry : failures.entrySet()) {
            if (path.startsWith(entry.getKey()) && entry.getValue() > 0) {
                entry.setValue(entry.getValue() - 1);
                return Reply.error(500, 500, "Server error");
            }
        }
        return null;
    }

    private static final Pattern MESSAGES = Pattern.compile(
            "/api/messages/([^/]+)/(summary|list/LOGISTIC_ORDER/([^/]+)|mark-as-read/LOGISTIC_ORDER/([^/]+)|document-download/([^/]+))/?");
    private static final Pattern UPLOAD = Pattern.compile("/api/my-account/my-order/logistic-order/([^/]+)/order-message/?");
    private static final Pattern SEARCH = Pattern.compile("/api/search/(-?\\d+)/(-?\\d+)/?");
    private static final Pattern LANGUAGE = Pattern.compile("/api/language/([^/]+)/?");

    private Reply route(Call call) {
        String path = call.path;
        boolean get = call.method.equals("GET");
        boolean post = call.method.equals("POST");
        Matcher m;
        if (get && path.matches("/api/startup/2/?")) return Reply.json(200, startup());
        if (get && (m = LANGUAGE.matcher(path)).matches()) return language(m.group(1));
        if (get && path.matches("/api/onboarding/?")) return Reply.json(200, onboarding());
        if (get && path.matches("/api/navigation-menu/?")) return Reply.json(200, navigationMenu());
        if (get && path.matches("/api/autocomplete/3/?")) return search.autocomplete(call.query);
        if (get && (m = SEARCH.matcher(path)).matches()) {
            return search.search(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), call.query);
        }
        if (get && path.matches("/api/search-filters/?")) return search.filtersOnly(call.query);
        if (post && (m = MESSAGES.matcher(path)).matches()) {
            String customerId = m.group(1);
            String action = m.group(2);
            if (action.equals("summary")) return messages.summary(customerId, call);
            if (m.group(3) != null) return messages.list(customerId, m.group(3), call);
            if (m.group(4) != null) return messages.markAsRead(customerId, m.group(4), call);
            return messages.download(customerId, m.group(5), call);
        }
        if (post && (m = UPLOAD.matcher(path)).matches()) return messages.upload(m.group(1), call);
        if (post && path.matches("/api/tracking/?")) return tracking(call);
        if (post && path.matches("/api/session/create/?")) return createSession(call);
        if (post && path.matches("/api/session/session-jwt/?")) return sessionJwt(call);
        if (post && path.matches("/session/migrate/?")) return migrateSession(call);
        if (post && path.matches("/api/session/void/?")) return voidSession(call);
        return Reply.error(404, 404, "No endpoint " + call.method + " " + path);
    }

    // ---- startup -------------------------------------------------------------------------------

    private static String now(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String isoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private JsonObject startup() {
        JsonObject seed = data.getAsJsonObject("configuration");
        JsonObject configuration = new JsonObject();
        configuration.addProperty("now", now("yyyy-MM-dd HH:mm:ss"));
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (!entry.getKey().equals("pages") && !entry.getKey().equals("language")) {
                configuration.add(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, JsonElement> page : seed.getAsJsonObject("pages").entrySet()) {
            configuration.addProperty(page.getKey(), baseUrl() + page.getValue().getAsString());
        }
        configuration.addProperty("language_url", baseUrl() + "/api/language/" + seed.get("language").getAsString());

        JsonObject startup = new JsonObject();
        startup.add("catch_data", configuration);
        JsonObject alert = data.getAsJsonObject("alert");
        if (alert.get("active").getAsBoolean()) {
            JsonObject shown = alert.deepCopy();
            shown.remove("active");
            shown.addProperty("url", baseUrl() + alert.get("url").getAsString());
            startup.add("alert", shown);
        }
        JsonArray shops = new JsonArray();
        for (JsonObject category : sortedByOrdinal(data.getAsJsonArray("categories"))) {
            // Startup is parsed without ShopNavigationGroupsDeserializer: shops carry no groups.
            JsonObject shop = categoryFields(category);
            shop.add("events", events(category.get("id").getAsInt()));
            shops.add(shop);
        }
        startup.add("shops", shops);
        startup.add("countries", data.get("countries"));
        startup.add("zones", data.get("zones"));
        startup.add("events", events(null));
        return startup;
    }

    /** The seeded events (of one shop, or all), with expiry, items and sold-out state computed. */
    private JsonArray events(Integer shop) {
        String now = now("yyyy-MM-dd HH:mm:ss");
        JsonArray events = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("events")) {
            JsonObject seed = element.getAsJsonObject();
            boolean expired = seed.get("end_time_string").getAsString().compareTo(now) < 0;
            if (shop != null && (seed.get("shop").getAsInt() != shop || expired)) continue;
            JsonObject event = seed.deepCopy();
            event.remove("shop");
            event.addProperty("expired", expired);
            event.addProperty("banner_image_url", baseUrl() + seed.get("banner_image_url").getAsString());
            JsonArray items = new JsonArray();
            int forSale = 0;
            for (JsonElement p : data.getAsJsonArray("products")) {
                JsonObject product = p.getAsJsonObject();
                if (product.get("eventId").getAsLong() != seed.get("identifier").getAsLong()) continue;
                JsonObject item = new JsonObject();
                item.addProperty("identifier", product.get("id").getAsString());
                item.addProperty("name", product.get("title").getAsString());
                item.addProperty("subName", product.get("subCategory").getAsString());
                item.addProperty("brandName", product.get("brand_name").getAsString());
                item.addProperty("rrp", product.get("retailPrice").getAsDouble());
                item.addProperty("hasAttributes", product.get("hasAttribute").getAsString().equals("Y"));
                items.add(item);
                forSale += product.get("quantityForSale").getAsInt();
            }
            event.add("items", items);
            event.addProperty("numOfItems", items.size());
            event.addProperty("sold_out", items.size() > 0 && forSale == 0 ? "Y" : "N");
            events.add(event);
        }
        return events;
    }

    private Reply language(String code) {
        JsonObject languages = data.getAsJsonObject("languages");
        if (!languages.has(code)) return Reply.error(404, 404, "Unknown language " + code);
        JsonArray fields = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : languages.getAsJsonObject(code).entrySet()) {
            JsonObject field = new JsonObject();
            field.addProperty("t", entry.getKey());
            field.add("v", entry.getValue());
            fields.add(field);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", fields);
        return Reply.json(200, reply);
    }

    private JsonObject onboarding() {
        JsonArray pages = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("onboarding")) {
            JsonObject page = element.getAsJsonObject().deepCopy();
            page.addProperty("image", baseUrl() + page.get("image").getAsString());
            pages.add(page);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total_page", pages.size());
        reply.add("pages", pages);
        return reply;
    }

    // ---- categories ----------------------------------------------------------------------------

    static List<JsonObject> sortedByOrdinal(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) for (JsonElement element : array) list.add(element.getAsJsonObject());
        list.sort((a, b) -> a.get("ordinal").getAsInt() - b.get("ordinal").getAsInt());
        return list;
    }

    private static JsonObject categoryFields(JsonObject category) {
        JsonObject fields = new JsonObject();
        for (String key : new String[]{"id", "ordinal", "name", "slug"}) fields.add(key, category.get(key));
        return fields;
    }

    /** Top-level categories, each with its column of nested items, or [] when it has none. */
    private JsonArray navigationMenu() {
        JsonArray menu = new JsonArray();
        for (JsonObject category : sortedByOrdinal(data.getAsJsonArray("categories"))) {
            JsonObject entry = categoryFields(category);
            if (category.has("children")) {
                JsonObject groups = new JsonObject();
                groups.add("column", navigationItems(category.getAsJsonArray("children")));
                entry.add("shopNavigationGroups", groups);
            } else {
                entry.add("shopNavigationGroups", new JsonArray());
            }
            entry.add("events", events(category.get("id").getAsInt()));
            menu.add(entry);
        }
        return menu;
    }

    private JsonArray navigationItems(JsonArray children) {
        JsonArray items = new JsonArray();
        for (JsonObject child : sortedByOrdinal(children)) {
            JsonObject item = categoryFields(child);
            if (child.has("children")) item.add("shopNavigationItems", navigationItems(child.getAsJsonArray("children")));
            items.add(item);
        }
        return items;
    }

    // ---- tracking ------------------------------------------------------------------------------

    private Reply tracking(Call call) {
        JsonObject request = call.json();
        if (request == null || !request.has("events") || !request.get("events").isJsonArray()) {
            return Reply.error(200, 400, "A tracking request needs an events array");
        }
        JsonArray events = request.getAsJsonArray("events");
        for (JsonElement event : events) {
            if (!event.isJsonObject() || !event.getAsJsonObject().has("type")) {
                return Reply.error(200, 400, "Every tracking event needs a type");
            }
        }
        for (JsonElement event : events) trackingEvents.add(event.getAsJsonObject());
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Stored " + events.size() + " events");
        return Reply.ok(reply);
    }

    // ---- sessions ------------------------------------------------------------------------------

    JsonObject customer(String identifier) {
        for (JsonElement element : data.getAsJsonArray("customers")) {
            JsonObject customer = element.getAsJsonObject();
            if (customer.get("identifier").getAsString().equals(identifier)) return customer;
        }
        return null;
    }

    /** The customer whose web token or external provider token this is, or null. */
    private JsonObject customerByToken(String token, String provider) {
        if (token == null || token.isEmpty()) return null;
        for (JsonElement element : data.getAsJsonArray("customers")) {
            JsonObject customer = element.getAsJsonObject();
            JsonElement expected = provider == null ? customer.get("web_token")
                    : customer.getAsJsonObject("external_logins").get(provider);
            if (expected != null && expected.getAsString().equals(token)) return customer;
        }
        return null;
    }

    /** The customer id a session belongs to, or null for an unknown session. */
    Long sessionCustomer(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    private JsonObject newSession(JsonObject customer) {
        String identifier = UUID.randomUUID().toString();
        sessions.put(identifier, customer.get("identifier").getAsLong());
        JsonObject session = new JsonObject();
        session.addProperty("identifier", identifier);
        session.addProperty("expires", System.currentTimeMillis() / 1000 + SESSION_SECONDS);
        return session;
    }

    /** session/create/: a web token (with the customer id when sent) or a provider's token. */
    private Reply createSession(Call call) {
        JsonObject request = call.json();
        if (request == null || !request.has("access_token")) return Reply.error(200, 400, "access_token is required");
        String provider = request.has("resource_owner_name") ? request.get("resource_owner_name").getAsString() : null;
        JsonObject customer = customerByToken(request.get("access_token").getAsString(), provider);
        if (customer == null || (request.has("customer_id")
                && !request.get("customer_id").getAsString().equals(customer.get("identifier").getAsString()))) {
            return Reply.error(200, 401, "The login token is not valid");
        }
        JsonObject summary = new JsonObject();
        summary.add("identifier", customer.get("identifier"));
        summary.add("email_address", customer.get("email_address"));
        summary.addProperty("unread_message_count", messages.unreadCount(customer.get("identifier").getAsString()));
        JsonObject reply = new JsonObject();
        reply.add("session", newSession(customer));
        reply.add("customer", summary);
        return Reply.ok(reply);
    }

    /** /session/migrate: the old app's stored username and password (or a provider's token). */
    private Reply migrateSession(Call call) {
        JsonObject request = call.json();
        if (request == null) return Reply.error(200, 400, "A JSON body is required");
        JsonObject customer = null;
        if (request.has("access_token") && request.has("resource_owner_name")) {
            customer = customerByToken(request.get("access_token").getAsString(),
                    request.get("resource_owner_name").getAsString());
        } else if (request.has("username") && request.has("password")) {
            for (JsonElement element : data.getAsJsonArray("customers")) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("username").getAsString().equalsIgnoreCase(request.get("username").getAsString())
                        && candidate.get("password").getAsString().equals(request.get("password").getAsString())) {
                    customer = candidate;
                }
            }
        }
        if (customer == null) return Reply.error(200, 1, "Invalid username or password");
        JsonObject details = customer.deepCopy();
        for (String secret : new String[]{"username", "password", "web_token", "external_logins"}) details.remove(secret);
        details.addProperty("email_hash", md5(customer.get("email_address").getAsString().toLowerCase()));
        JsonObject login = new JsonObject();
        login.add("access_token", customer.get("web_token"));
        login.add("resource_owner_name", request.get("resource_owner_name"));
        login.add("username", customer.get("username"));
        JsonObject reply = new JsonObject();
        reply.add("session", newSession(customer));
        reply.add("customer", details);
        reply.add("data", login);
        return Reply.ok(reply);
    }

    private Reply voidSession(Call call) {
        JsonObject request = call.json();
        String sessionId = request != null && request.has("session_id") ? request.get("session_id").getAsString() : null;
        if (sessionId == null || sessions.remove(sessionId) == null) return Reply.error(200, 1, "Unknown session");
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Session closed");
        return Reply.ok(reply);
    }

    /** session/session-jwt: an HS256 JWT naming the session (X-Session-Id) and its customer. */
    private Reply sessionJwt(Call call) {
        Long customerId = sessionCustomer(call.sessionHeader);
        if (customerId == null) return Reply.error(200, 401, "No valid session");
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", String.valueOf(customerId));
        claims.addProperty("sid", call.sessionHeader);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + 3600);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String unsigned = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(JWT_KEY, "HmacSHA256"));
            JsonObject reply = new JsonObject();
            reply.addProperty("jwt", unsigned + "." + encoder.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8))));
            return Reply.ok(reply);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
