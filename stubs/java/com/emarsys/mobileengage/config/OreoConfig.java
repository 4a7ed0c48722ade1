// Stand-in for the Emarsys MobileEngage SDK's notification channel settings (not served here),
// not the real one.
package com.emarsys.mobileengage.config;

public final class OreoConfig {
    private final boolean defaultChannelEnabled;
    private final String defaultChannelName;
    private final String defaultChannelDescription;

    public OreoConfig(boolean defaultChannelEnabled, String defaultChannelName, String defaultChannelDescription) {
        this.defaultChannelEnabled = defaultChannelEnabled;
        this.defaultChannelName = defaultChannelName;
        this.defaultChannelDescription = defaultChannelDescription;
    }

    public boolean isDefaultChannelEnabled() {
        return defaultChannelEnabled;
    }

    public String getDefaultChannelName() {
        return defaultChannelName;
    }

    public String getDefaultChannelDescription() {
        return defaultChannelDescription;
    }
}
