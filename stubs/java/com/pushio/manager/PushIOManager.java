// Stand-in for Oracle Responsys' PushIO SDK (not served here), not the real one: it keeps the
// device token and the Responsys messages it is handed so the app's behaviour can be observed; it
// shows no notification. A Responsys push is taken to be one whose data holds an engagement id
// ("ei").
package com.pushio.manager;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public final class PushIOManager {
    private static PushIOManager instance;

    private String deviceToken;
    private final List<RemoteMessage> handledMessages = new ArrayList<>();

    public static synchronized PushIOManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushIOManager();
        }
        return instance;
    }

    public boolean isResponsysPush(RemoteMessage remoteMessage) {
        return remoteMessage.getData().containsKey("ei");
    }

    public void handleMessage(RemoteMessage remoteMessage) {
        handledMessages.add(remoteMessage);
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /** The Responsys messages handled so far, oldest first. */
    public List<RemoteMessage> getHandledMessages() {
        return handledMessages;
    }
}
