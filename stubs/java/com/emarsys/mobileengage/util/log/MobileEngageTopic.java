// Stand-in for the Emarsys MobileEngage SDK's log topics (not served here), not the real one.
package com.emarsys.mobileengage.util.log;

import com.emarsys.core.util.log.LogTopic;

public enum MobileEngageTopic implements LogTopic {
    PUSH("ems_push");

    private final String tag;

    MobileEngageTopic(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }
}
