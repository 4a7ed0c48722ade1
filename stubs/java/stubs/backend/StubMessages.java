// Stand-in for the shop's backend API (the order messages part), used by the start command and the
// tests; not the real service.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Customers' conversations about their logistic orders. A message not sent by the customer stays
 * unread until the conversation is marked as read; attachments are kept as bytes by identifier.
 */
class StubMessages {
    private static final Pattern PHOTO = Pattern.compile("photos\\[(\\d+)]");

    private final StubBackend backend;
    private final JsonArray conversations;
    private final Map<String, byte[]> media = new HashMap<>();
    private int nextId = 100;

    StubMessages(StubBackend backend) {
        this.backend = backend;
        this.conversations = backend.data.getAsJsonArray("conversations");
        for (JsonElement conversation : conversations) {
            for (JsonElement message : conversation.getAsJsonObject().getAsJsonArray("messages")) {
                JsonArray attachments = message.getAsJsonObject().getAsJsonArray("media");
                if (attachments == null) continue;
                for (JsonElement attachment : attachments) {
                    JsonObject item = attachment.getAsJsonObject();
                    media.put(item.get("identifier").getAsString(),
                            Base64.getDecoder().decode(item.remove("content_base64").getAsString()));
                }
            }
        }
    }

    JsonObject find(String summaryId) {
        for (JsonElement element : conversations) {
            if (element.getAsJsonObject().get("identifier").getAsString().equals(summaryId)) return element.getAsJsonObject();
        }
        return null;
    }

    byte[] mediaBytes(String identifier) {
        return media.get(identifier);
    }

    private List<JsonObject> conversationsOf(String customerId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : conversations) {
            if (element.getAsJsonObject().get("customer_id").getAsString().equals(customerId)) list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static int unread(JsonObject conversation) {
        int count = 0;
        for (JsonElement message : conversation.getAsJsonArray("messages")) {
            if (!message.getAsJsonObject().get("read").getAsBoolean()) count++;
        }
        return count;
    }

    int unreadCount(String customerId) {
        int count = 0;
        for (JsonObject conversation : conversationsOf(customerId)) count += unread(conversation);
        return count;
    }

    /**
     * Null when the request's session belongs to the customer (and the body's customer_id, when
     * sent, names the same one); otherwise the error reply.
     */
    private StubBackend.Reply checkAccess(String customerId, JsonObject request, String sessionHeader) {
        if (backend.customer(customerId) == null) return StubBackend.Reply.error(200, 404, "Unknown customer " + customerId);
        if (request == null) return StubBackend.Reply.error(200, 400, "A JSON body is required");
        String sessionId = request.has("session_id") ? request.get("session_id").getAsString() : sessionHeader;
        Long owner = backend.sessionCustomer(sessionId);
        boolean sameCustomer = !request.has("customer_id") || request.get("customer_id").getAsString().equals(customerId);
        if (owner == null || !String.valueOf(owner).equals(customerId) || !sameCustomer) {
            return StubBackend.Reply.error(200, 401, "The session is not valid for customer " + customerId);
        }
        return null;
    }

    private JsonObject ownConversation(String customerId, String summaryId) {
        JsonObject conversation = find(summaryId);
        return conversation != null && conversation.get("customer_id").getAsString().equals(customerId) ? conversation : null;
    }

    /** Recipients follow the sender: the seller for the customer's messages, else the customer. */
    private JsonArray recipients(JsonObject conversation, JsonObject message) {
        JsonArray recipients = new JsonArray();
        if (message.get("sender").getAsString().equals("CUSTOMER")) {
            recipients.add(conversation.get("seller"));
        } else {
            JsonObject customer = backend.customer(conversation.get("customer_id").getAsString());
            recipients.add(customer.get("first_name").getAsString() + " " + customer.get("last_name").getAsString());
        }
        return recipients;
    }

    StubBackend.Reply summary(String customerId, StubBackend.Call call) {
        StubBackend.Reply denied = checkAccess(customerId, call.json(), call.sessionHeader);
        if (denied != null) return denied;
        JsonArray summaries = new JsonArray();
        for (JsonObject conversation : conversationsOf(customerId)) {
            JsonArray messages = conversation.getAsJsonArray("messages");
            JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
            JsonObject summary = new JsonObject();
            summary.addProperty("unreadMessageCount", unread(conversation));
            summary.add("identifier", conversation.get("identifier"));
            summary.add("identifierType", conversation.get("identifierType"));
            summary.add("subject", conversation.get("subject"));
            summary.add("body", last.get("body"));
            summary.add("recipients", recipients(conversation, last));
            summary.add("sender", last.get("sender"));
            summary.add("dateUpdated", last.get("dateSent"));
            summary.addProperty("reasonIdentifier", conversation.get("reasonIdentifier").getAsString());
            summaries.add(summary);
        }
        JsonObject reply = new JsonObject();
        reply.add("summaries", summaries);
        reply.addProperty("totalUnreadMessageCount", unreadCount(customerId));
        return StubBackend.Reply.ok(reply);
    }

    StubBackend.Reply list(String customerId, String summaryId, StubBackend.Call call) {
        StubBackend.Reply denied = checkAccess(customerId, call.json(), call.sessionHeader);
        if (denied != null) return denied;
        JsonObject conversation = ownConversation(customerId, summaryId);
        if (conversation == null) return StubBackend.Reply.error(200, 404, "Unknown conversation " + summaryId);
        JsonArray messages = new JsonArray();
        for (JsonElement element : conversation.getAsJsonArray("messages")) {
            JsonObject stored = element.getAsJsonObject();
            JsonObject message = new JsonObject();
            message.add("reasonIdentifier", conversation.get("reasonIdentifier"));
            message.add("identifier", stored.get("identifier"));
            message.add("subject", conversation.get("subject"));
            message.add("body", stored.get("body"));
            message.add("recipients", recipients(conversation, stored));
            message.add("sender", stored.get("sender"));
            message.add("senderName", stored.get("senderName"));
            message.add("dateSent", stored.get("dateSent"));
            JsonArray attachments = new JsonArray();
            if (stored.has("media")) {
                for (JsonElement item : stored.getAsJsonArray("media")) {
                    JsonObject attachment = item.getAsJsonObject().deepCopy();
                    attachment.addProperty("size", media.get(attachment.get("identifier").getAsString()).length);
                    attachments.add(attachment);
                }
            }
            message.add("media", attachments);
            messages.add(message);
        }
        JsonObject reply = new JsonObject();
        reply.add("messages", messages);
        reply.addProperty("totalUnreadMessageCount", unread(conversation));
        return StubBackend.Reply.ok(reply);
    }

    StubBackend.Reply markAsRead(String customerId, String summaryId, StubBackend.Call call) {
        StubBackend.Reply denied = checkAccess(customerId, call.json(), call.sessionHeader);
        if (denied != null) return denied;
        JsonObject conversation = ownConversation(customerId, summaryId);
        if (conversation == null) return StubBackend.Reply.error(200, 404, "Unknown conversation " + summaryId);
        int marked = unread(conversation);
        for (JsonElement message : conversation.getAsJsonArray("messages")) message.getAsJsonObject().addProperty("read", true);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", marked + " messages marked as read");
        return StubBackend.Reply.ok(reply);
    }

    StubBackend.Reply download(String customerId, String documentId, StubBackend.Call call) {
        StubBackend.Reply denied = checkAccess(customerId, call.json(), call.sessionHeader);
        // A download answers in bytes, so a refusal is an HTTP error here rather than a JSON reply.
        if (denied != null) return new StubBackend.Reply(403, denied.contentType, denied.body);
        for (JsonObject conversation : conversationsOf(customerId)) {
            for (JsonElement message : conversation.getAsJsonArray("messages")) {
                JsonArray attachments = message.getAsJsonObject().getAsJsonArray("media");
                if (attachments == null) continue;
                for (JsonElement attachment : attachments) {
                    JsonObject item = attachment.getAsJsonObject();
                    if (item.get("identifier").getAsString().equals(documentId)) {
                        return new StubBackend.Reply(200, item.get("type").getAsString(), media.get(documentId));
                    }
                }
            }
        }
        return StubBackend.Reply.error(404, 404, "Unknown document " + documentId);
    }

    /** Multipart: a "payload" JSON part (SendMessageRequest) and the files as photos[n]. */
    StubBackend.Reply upload(String summaryId, StubBackend.Call call) {
        Map<String, Part> parts = parseMultipart(call.contentType, call.body);
        if (parts == null || !parts.containsKey("payload")) {
            return StubBackend.Reply.error(200, 400, "A multipart body with a payload part is required");
        }
        JsonObject payload;
        try {
            payload = new JsonParser().parse(new String(parts.get("payload").content, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return StubBackend.Reply.error(200, 400, "The payload is not a JSON object");
        }
        String customerId = payload.has("customer_id") ? payload.get("customer_id").getAsString() : "";
        StubBackend.Reply denied = checkAccess(customerId, payload, call.sessionHeader);
        if (denied != null) return denied;
        JsonObject conversation = ownConversation(customerId, summaryId);
        if (conversation == null) return StubBackend.Reply.error(200, 404, "Unknown conversation " + summaryId);

        TreeMap<Integer, Part> photos = new TreeMap<>();
        for (Map.Entry<String, Part> entry : parts.entrySet()) {
            Matcher m = PHOTO.matcher(entry.getKey());
            if (m.matches() && entry.getValue().fileName != null) photos.put(Integer.parseInt(m.group(1)), entry.getValue());
        }
        String body = payload.has("body") ? payload.get("body").getAsString() : "";
        if (body.trim().isEmpty() && photos.isEmpty()) return StubBackend.Reply.error(200, 400, "The message can't be blank");

        String now = StubBackend.isoDate(new Date());
        JsonArray attachments = new JsonArray();
        for (Part photo : photos.values()) {
            String identifier = "DOC-" + (nextId++);
            media.put(identifier, photo.content);
            JsonObject attachment = new JsonObject();
            attachment.addProperty("identifier", identifier);
            attachment.addProperty("fileName", photo.fileName);
            attachment.addProperty("type", photo.contentType != null ? photo.contentType : "application/octet-stream");
            attachment.addProperty("dateUploaded", now);
            attachments.add(attachment);
        }
        JsonObject customer = backend.customer(customerId);
        JsonObject message = new JsonObject();
        message.addProperty("identifier", "M-" + (nextId++));
        message.addProperty("sender", "CUSTOMER");
        message.addProperty("senderName", customer.get("first_name").getAsString() + " " + customer.get("last_name").getAsString());
        message.addProperty("body", body);
        message.addProperty("dateSent", now);
        message.addProperty("read", true);
        message.add("media", attachments);
        conversation.getAsJsonArray("messages").add(message);

        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Message sent with " + attachments.size() + " attachments");
        return StubBackend.Reply.ok(reply);
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String fileName;
        String contentType;
        byte[] content;
    }

    /** The parts by name, or null when the body is not multipart. */
    static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) return null;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return null;
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);

        Map<String, Part> parts = new HashMap<>();
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            start += 2; // the line end after the boundary
            int next = indexOf(data, delimiter, start);
            if (next < 0) return null;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) return null;
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(line);
                    if (n.find()) name = n.group(1);
                    Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                    if (f.find()) part.fileName = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            int contentStart = headersEnd + 4;
            part.content = new byte[next - contentStart];
            System.arraycopy(data, contentStart, part.content, 0, part.content.length);
            if (name != null) parts.put(name, part);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
