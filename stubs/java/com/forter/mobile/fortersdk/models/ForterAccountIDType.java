// Stand-in for the Forter SDK's account id types (not served here), not the real one.
package com.forter.mobile.fortersdk.models;

public enum ForterAccountIDType {
    MERCHANT_ACCOUNT_ID
}
