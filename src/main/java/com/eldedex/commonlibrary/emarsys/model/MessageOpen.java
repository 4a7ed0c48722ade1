/*
 * Holds three string values, an application id, a hardware id and a sid. The constructor sets them
 * together, and plain getters and setters read or replace them one at a time.
 */
package com.eldedex.commonlibrary.emarsys.model;

public class MessageOpen {
    String application_id; // YOUR_EMARSYS_APP_ID
    String hardware_id; // CONTACT_HARDWARE_ID
    String sid; // GENERATED_SID

    /**
     * Stores the arguments as given, null included, with no checks.
     */
    public MessageOpen(String application_id, String hardware_id, String sid) {
        this.application_id = application_id;
        this.hardware_id = hardware_id;
        this.sid = sid;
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

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
