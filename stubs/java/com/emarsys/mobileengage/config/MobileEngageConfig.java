// Stand-in for the Emarsys MobileEngage SDK's configuration (not served here), not the real one:
// it holds what the app sets up MobileEngage with.
package com.emarsys.mobileengage.config;

import android.app.Application;

public final class MobileEngageConfig {
    private final Application application;
    private final String applicationCode;
    private final String applicationPassword;
    private final OreoConfig oreoConfig;

    private MobileEngageConfig(Builder builder) {
        application = builder.application;
        applicationCode = builder.applicationCode;
        applicationPassword = builder.applicationPassword;
        oreoConfig = builder.oreoConfig;
    }

    public Application getApplication() {
        return application;
    }

    public String getApplicationCode() {
        return applicationCode;
    }

    public String getApplicationPassword() {
        return applicationPassword;
    }

    public OreoConfig getOreoConfig() {
        return oreoConfig;
    }

    public static class Builder {
        private Application application;
        private String applicationCode;
        private String applicationPassword;
        private OreoConfig oreoConfig = new OreoConfig(false, null, null);

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public Builder credentials(String applicationCode, String applicationPassword) {
            this.applicationCode = applicationCode;
            this.applicationPassword = applicationPassword;
            return this;
        }

        public Builder enableDefaultChannel(String name, String description) {
            oreoConfig = new OreoConfig(true, name, description);
            return this;
        }

        public MobileEngageConfig build() {
            return new MobileEngageConfig(this);
        }
    }
}
