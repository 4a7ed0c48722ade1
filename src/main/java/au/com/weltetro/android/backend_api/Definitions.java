package au.com.weltetro.android.backend_api;

import au.com.weltetro.android.BuildConfig;

/**
 * Backend addresses and the constants sent with every API request. The base URL is the system
 * property weltetro.backend.url, read on every call, so a change takes effect for objects built
 * afterwards.
 */
public class Definitions {

    private static final String BACKEND_URL_PROPERTY = "weltetro.backend.url";
    private static final String DEFAULT_BACKEND_URL = "https://m.weltetro.example";

    private static final String PLATFORM = "android";

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The host without a trailing slash, e.g. "https://m.weltetro.example".
     */
    public static String getMobileHostUrl() {
        String url = System.getProperty(BACKEND_URL_PROPERTY, DEFAULT_BACKEND_URL);
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String getMobileApiUrl() {
        return getMobileHostUrl() + "/api";
    }

    public static String getMobileHomeUrl() {
        return getMobileHostUrl();
    }

    /**
     * path starts with "/", e.g. "/helpcentre".
     */
    public static String getMobileUrl(String path) {
        return getMobileHostUrl() + path;
    }

    /**
     * The API constants as a JSON object, merged by GSonParser into request bodies.
     */
    public String getJsonApiConstants() {
        return "{\"platform\":\"" + PLATFORM + "\",\"app_version\":\"" + getAppVersion() + "\"}";
    }

    /**
     * The same constants as a query tail starting with "&", appended after a query's own arguments.
     */
    public String getApiConstantsGet() {
        return "&platform=" + PLATFORM + "&app_version=" + getAppVersion();
    }
}
