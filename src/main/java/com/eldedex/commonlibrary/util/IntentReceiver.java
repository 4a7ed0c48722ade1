package com.eldedex.commonlibrary.util;

/**
 * @description: This is a intent receiver class
 */
public class IntentReceiver {
    private static final String TAG="IntentReceiver";

    //extras of the message
    public static final String URL_SCHEME_KEY="app_url";
    /**
     * Code that puts these extras and code that reads them must use exactly these strings.
     */
    public static final String ITEM_ID_KEY="item_id";
    public static final String EVENT_ID_KEY="event_id";

}
