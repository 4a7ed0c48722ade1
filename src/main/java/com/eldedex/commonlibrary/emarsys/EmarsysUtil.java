package com.eldedex.commonlibrary.emarsys;

import android.content.Intent;
import android.os.Build;

import com.emarsys.mobileengage.MobileEngage;

public class EmarsysUtil {

    /**
     Track when the user opens a message denoted by the Intent
     @see com.emarsys.mobileengage.MobileEngage#trackMessageOpen(Intent)
     @param intent message notification intent
     */
    public static void trackMessageOpen(Intent intent) {
        MobileEngage.trackMessageOpen(intent);
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it. For example, maker "M"
        // with model "M 5" gives "M 5", not "M M 5".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Keep track of app login event; anonymous login when the user id is empty
     * @see com.emarsys.mobileengage.MobileEngage#appLogin(int, String)
     * @param userId
     */
    public static void trackLogin(String userId) {
        // userId must not be null. An empty id logs in anonymously, without a contact field.
        if( userId.isEmpty() ) {
            MobileEngage.appLogin();
        }
        else {
            // Passed as the contact field id, with userId as its value.
            int catchshope_cid = 35487; //static cid
            MobileEngage.appLogin( catchshope_cid, userId );
        }
    }

    /**
     * Keep track of app logout event
     * @see com.emarsys.mobileengage.MobileEngage#appLogout()
     */
    public static void trackLogout() {
        MobileEngage.appLogout();
    }
}
