/*
 * Holds string values describing one device and its contact, filled in through the constructor and
 * exposed through a plain getter and setter per field. Fields start as empty strings, except
 * platform, which starts as "android", and contact_field_id, which starts as "3". A value the
 * constructor does not touch keeps its default. No method checks or transforms a value.
 */
package com.eldedex.commonlibrary.emarsys.model;

public class UserStatus {
    String application_id = ""; // YOUR_EMARSYS_APP_ID
    String hardware_id = ""; // CONTACT_HARDWARE_ID
    /**
     * The constructor never sets platform, so it stays "android" unless setPlatform changes it.
     */
    String platform = "android";
    String language = ""; // LANGUAGE
    String timezone = ""; // TIMEZONE
    String device_model = ""; // DEVICE_MODEL
    String application_version = ""; // APPLICATION_VERSION
    String os_version = ""; // OS_VERSION
    /**
     * Stays empty until the constructor or setPush_token supplies a value.
     */
    String push_token = "";
    /**
     * Also untouched by the constructor, so it stays "3" unless setContact_field_id is called.
     * contact_field_value, by contrast, is filled from the contactEmail argument.
     */
    String contact_field_id = "3"; // email
    String contact_field_value = "";



    /**
     * Overwrites nine of the eleven field defaults with the arguments, in the order given. A null
     * argument replaces the empty-string default with null. The last parameter, contactEmail, goes
     * into contact_field_value, not a field of its own name.
     */
    public UserStatus(String application_id, String hardware_id, String language, String timezone, String device_model, String application_version, String os_version, String push_token, String contactEmail) {
        this.application_id = application_id;
        this.hardware_id = hardware_id;
        this.language = language;
        this.timezone = timezone;
        this.device_model = device_model;
        this.application_version = application_version;
        this.os_version = os_version;
        this.push_token = push_token;
        this.contact_field_value = contactEmail;
    }

    public String getApplication_id() {
        return application_id;
    }

    public void setApplication_id(String application_id) {
        this.application_id = application_id;
    }

    public String getHardware_id() {
        return hardware_id;
    }

    public void setHardware_id(String hardware_id) {
        this.hardware_id = hardware_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getApplication_version() {
        return application_version;
    }

    public void setApplication_version(String application_version) {
        this.application_version = application_version;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getPush_token() {
        return push_token;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public String getContact_field_id() {
        return contact_field_id;
    }

    public void setContact_field_id(String contact_field_id) {
        this.contact_field_id = contact_field_id;
    }

    public String getContact_field_value() {
        return contact_field_value;
    }

    public void setContact_field_value(String contact_field_value) {
        this.contact_field_value = contact_field_value;
    }
}
