// Stand-in for Google Play Billing (com.android.billingclient.api, 3.x API): see BillingClient.java.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
