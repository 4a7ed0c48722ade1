/*
 * Login request body that Gson turns into JSON; the provider name and access token are set only
 * for social sign-in.
 */
package au.com.weltetro.android.backend_api.session.create;

public class CreateSessionField {

    /**
     * Starts true, so it is sent as true unless a caller changes it; CreateSession never calls its
     * setter.
     */
    private boolean enabledSubSection = true;
    private String username;
    private String password;
    private String resource_owner_name;
    private String access_token;

    public boolean isEnabledSubSection() {
        return enabledSubSection;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAccessToken() {
        return access_token;
    }
    public String getResourceOwnerName() {
        return resource_owner_name;
    }

    public void setEnabledSubSection(boolean enabledSubSection) {
        this.enabledSubSection = enabledSubSection;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public void setResourceOwnerName(String resource_owner_name) {
        this.resource_owner_name = resource_owner_name;
    }
}
