// Stand-in for the Emarsys MobileEngage SDK (not served here), not the real one: it keeps what the
// app hands it (configuration, push token, login, opened messages) so the app's behaviour can be
// observed.
package com.emarsys.mobileengage;

import android.content.Intent;

import com.emarsys.mobileengage.config.MobileEngageConfig;

import java.util.ArrayList;
import java.util.List;

public final class MobileEngage {
    private static MobileEngageConfig config;
    private static String pushToken;
    private static boolean loggedIn;
    private static Integer contactFieldId;
    private static String contactFieldValue;
    private static final List<Intent> openedMessages = new ArrayList<>();

    private MobileEngage() {
    }

    public static void setup(MobileEngageConfig config) {
        MobileEngage.config = config;
    }

    public static MobileEngageConfig getConfig() {
        return config;
    }

    public static void setPushToken(String pushToken) {
        MobileEngage.pushToken = pushToken;
    }

    public static String getPushToken() {
        return pushToken;
    }

    /** Anonymous login: no contact field. */
    public static void appLogin() {
        login(null, null);
    }

    public static void appLogin(int contactFieldId, String contactFieldValue) {
        login(contactFieldId, contactFieldValue);
    }

    public static void appLogout() {
        loggedIn = false;
        contactFieldId = null;
        contactFieldValue = null;
    }

    private static void login(Integer fieldId, String fieldValue) {
        loggedIn = true;
        contactFieldId = fieldId;
        contactFieldValue = fieldValue;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static Integer getContactFieldId() {
        return contactFieldId;
    }

    public static String getContactFieldValue() {
        return contactFieldValue;
    }

    public static void trackMessageOpen(Intent intent) {
        openedMessages.add(intent);
    }

    /** The intents of the messages opened so far, oldest first. */
    public static List<Intent> getOpenedMessages() {
        return openedMessages;
    }
}
