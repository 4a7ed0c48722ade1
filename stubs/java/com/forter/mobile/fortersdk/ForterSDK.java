// Stand-in for the Forter fraud-prevention SDK (not served here), not the real one: it keeps its
// set-up, the account id and each tracked action or navigation so the app's behaviour can be
// observed.
package com.forter.mobile.fortersdk;

import android.app.Application;

import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.NavigationType;
import com.forter.mobile.fortersdk.models.TrackType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ForterSDK {
    private static ForterSDK instance;

    private String siteId;
    private String accountUID;
    private final List<List<Object>> trackedEvents = new ArrayList<>();

    public static synchronized ForterSDK getInstance() {
        if (instance == null) {
            instance = new ForterSDK();
        }
        return instance;
    }

    public void init(Application application, String siteId, String secret) {
        this.siteId = siteId;
    }

    public void setAccountUID(ForterAccountIDType type, String accountUID) {
        this.accountUID = accountUID;
    }

    public void trackAction(TrackType type) {
        trackedEvents.add(Arrays.asList(type));
    }

    public void trackAction(TrackType type, String value) {
        trackedEvents.add(Arrays.asList(type, value));
    }

    public void trackNavigation(NavigationType type, String screenName) {
        trackedEvents.add(Arrays.asList(type, screenName));
    }

    public void trackNavigation(NavigationType type, String screenName, String itemId, String itemCategory,
                                String otherInfo) {
        trackedEvents.add(Arrays.asList(type, screenName, itemId, itemCategory, otherInfo));
    }

    public String getSiteId() {
        return siteId;
    }

    public String getAccountUID() {
        return accountUID;
    }

    /** Each tracked action or navigation so far, oldest first: its type, then the values given. */
    public List<List<Object>> getTrackedEvents() {
        return trackedEvents;
    }
}
