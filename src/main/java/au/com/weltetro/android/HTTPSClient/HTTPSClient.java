package au.com.weltetro.android.HTTPSClient;

import au.com.weltetro.android.models.sessions.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking JSON client for one endpoint; run it off the UI thread. Each request returns the reply
 * body, or null when the request fails or the server answers with an HTTP error status.
 */
public class HTTPSClient {

    /**
     * Header that carries the current session's identifier on requests that require auth.
     */
    public static final String SESSION_HEADER = "X-Session-Id";

    private static final int TIMEOUT_MS = 30000;

    private final String url;

    public HTTPSClient(String url) {
        this.url = url;
    }

    /**
     * POSTs the JSON body to the endpoint.
     */
    public String httpsPOSTRequest(String json, boolean requiresAuth) {
        return request("POST", url, json, requiresAuth);
    }

    /**
     * GETs the endpoint with the query appended as given (e.g. "?query=tv&sort=0").
     */
    public String httpsGETRequest(String query, boolean requiresAuth) {
        return request("GET", query != null ? url + query : url, null, requiresAuth);
    }

    private String request(String method, String address, String body, boolean requiresAuth) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");

            String sessionId = SessionManager.Companion.getSession().getIdentifier();
            if (requiresAuth && !sessionId.isEmpty()) {
                connection.setRequestProperty(SESSION_HEADER, sessionId);
            }

            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }

            if (connection.getResponseCode() >= 400) {
                return null;
            }
            return readAll(connection.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        in.close();
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
