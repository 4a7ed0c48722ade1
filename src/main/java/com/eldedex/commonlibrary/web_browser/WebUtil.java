package com.eldedex.commonlibrary.web_browser;

import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.Objects;

public class WebUtil {
    /**
     * Utility function to append a query parameter on to an url
     *
     * @param url The URL to append the param to
     * @param param The parameter to append
     * @param value The parameters corresponding value
     * @return String of URL with added parameter
     */
    public static String appendParam(String url, String param, String value) {
        return appendParam(url, param, value, false);
    }

    /**
     * Utility function to append a query parameter on to an url
     *
     * @param url The URL to append the param to
     * @param param The parameter to append
     * @param value The parameters corresponding value
     * @param override Leave the url unchanged if it already has the param with the same value
     * @return String of URL with added parameter
     */
    public static String appendParam(String url, String param, String value, Boolean override) {
        String result = url;

        try {
            Uri uri = Uri.parse(url);

            // Existing parameters are never replaced. Without the override match, a second copy is
            // appended, e.g. "?a=1" plus a=2 gives "?a=1&a=2".
            if (override && Objects.equals(uri.getQueryParameter(param), value)) {
                return result;
            }

            // URI checks the URL's parts and quotes the new pair; the current query is kept as it
            // is, still encoded, so an escaped '&' or '=' in one of its values stays escaped.
            String query = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(),
                    param + "=" + value, uri.getFragment()).getRawQuery();
            String currentQuery = uri.getEncodedQuery();
            if (currentQuery != null) {
                query = currentQuery + "&" + query;
            }

            // Add url param and return it
            return uri.buildUpon().encodedQuery(query).build().toString();
        } catch (Exception e) {
            // Any parse or build failure returns the input unchanged.
            return result;
        }
    }

    /**
     * Utility function to append a route segment on to a base url
     *
     * @param url Base url to append the path to
     * @param key Unique key for path to reference
     * @param value Value of the path
     * @return String which has the additional url path added on
     */
    public static String appendRoute(String url, String key, String value) {
        StringBuilder builder = new StringBuilder(url);
        if (!url.substring(url.length() - 1).equalsIgnoreCase("/")) {
            builder.append("/");
        }
        builder.append(key)
                .append("/")
                .append(value);
        return builder.toString();
    }

    /**
     * Utility function to remove all params form a URL string
     *
     * @param url String URL value
     * @return Newly generated String value for the original input URL with all params removed
     */
    public static String removeParams(String url) {
        String result = url;

        try {
            URI uri = new URI(url);
            // Scheme, authority, path and fragment are kept. Only the query is dropped, with its '?'.
            return new URI(
                    uri.getScheme(),
                    uri.getAuthority(),
                    uri.getPath(),
                    null,
                    uri.getFragment()
            ).toString();
        } catch (URISyntaxException e) {
            return result;
        }
    }

    /**
     * Utility function to add a Map of Query Parameters onto a String based URL
     *
     * @param url String of the base url
     * @param params Map of string url query parameters
     * @return String containing the base url plus the added query parameters
     */
    public static String appendParams(String url, Map<String, String> params) {
        // Entries are appended in the map's iteration order, and existing keys are not replaced.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url = appendParam(url, entry.getKey(), entry.getValue());
        }

        return url;
    }

    /**
     * Utility function to add a Map of Routes onto a String based URL
     *
     * @param url String of the base url
     * @param routes Map of string url routes
     * @return String containing the base url plus the added routes
     */
    public static String appendRoutes(String url, Map<String, String> routes) {
        for (Map.Entry<String, String> entry : routes.entrySet()) {
            url = appendRoute(url, entry.getKey(), entry.getValue());
        }

        return url;
    }

    /**
     * Helper function to compare two urls to see whether they should be considered equal
     *
     * @param urlA String value for one of the comparison Urls
     * @param urlB String value for the second comparison URl
     * @return Returns true if two urls are considered to be equal
     */
    public static boolean isEqual(String urlA, String urlB) {
        boolean result = false;

        try {
            URL a = new URL(urlA);
            URL b = new URL(urlB);

            // The authority already includes the host and any explicit port. The protocol must
            // also match, so http and https differ.
            if (a.getAuthority().equals(b.getAuthority())
                    && a.getPort() == b.getPort()
                    && a.getHost().equals(b.getHost())
                    && a.getProtocol().equals(b.getProtocol())
            ) {
                // Slashes are dropped before the second comparison, so "/a/b/" equals "/ab". Query
                // and fragment are ignored. A malformed URL gives false.
                if (
                        a.getPath().equals(b.getPath()) ||
                                (
                                        a.getPath()
                                                .replace("/", "")
                                                .equals(b.getPath().replace("/", ""))
                                )
                ) {
                    result = true;
                }
            }
        } catch (MalformedURLException e) { }

        return result;
    }

    /**
     * Returns "" for an empty url or when the param text occurs nowhere in it. The contains check
     * is a plain substring test, so a match elsewhere can still reach the sanitizer, which returns
     * null if the parameter is absent. The value is returned as cleaned by UrlQuerySanitizer's
     * default rules.
     */
    public static String getQueryParam(String url, String param) {
        if (TextUtils.isEmpty(url) || !url.contains(param)) {
            return "";
        }

        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);

        return sanitizer.getValue(param);
    }

    public static String getHost(String url) {
        // May return null when the url has no host.
        return Uri.parse(url).getHost();
    }
}
