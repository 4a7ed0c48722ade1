// Stand-in for the Forter SDK's navigation types (not served here), not the real one.
package com.forter.mobile.fortersdk.models;

public enum NavigationType {
    ACCOUNT,
    CART,
    CHECKOUT,
    HELP,
    PRODUCT,
    SEARCH
}
