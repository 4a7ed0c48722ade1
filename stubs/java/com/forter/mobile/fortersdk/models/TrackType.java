// Stand-in for the Forter SDK's action types (not served here), not the real one.
package com.forter.mobile.fortersdk.models;

public enum TrackType {
    ACCOUNT_LOGIN,
    ACCOUNT_LOGOUT,
    ADD_TO_CART,
    PAYMENT_INFO,
    SEARCH_QUERY
}
