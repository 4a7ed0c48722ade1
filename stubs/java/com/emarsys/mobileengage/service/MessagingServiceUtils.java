// Stand-in for the Emarsys MobileEngage SDK's push handling (not served here), not the real one:
// it takes the messages that carry MobileEngage's "ems_msg" marker and keeps them so the app's
// behaviour can be observed; it shows no notification.
package com.emarsys.mobileengage.service;

import android.content.Context;

import com.emarsys.mobileengage.config.OreoConfig;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public final class MessagingServiceUtils {
    public static final String MESSAGE_FILTER = "ems_msg";

    private static final List<RemoteMessage> handledMessages = new ArrayList<>();

    private MessagingServiceUtils() {
    }

    /** Returns whether the message was a MobileEngage one, and so handled. */
    public static boolean handleMessage(Context context, RemoteMessage remoteMessage, OreoConfig oreoConfig) {
        boolean handled = remoteMessage.getData().containsKey(MESSAGE_FILTER);
        if (handled) {
            handledMessages.add(remoteMessage);
        }
        return handled;
    }

    /** The MobileEngage messages handled so far, oldest first. */
    public static List<RemoteMessage> getHandledMessages() {
        return handledMessages;
    }
}
