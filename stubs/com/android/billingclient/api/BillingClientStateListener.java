// Stand-in for Google Play Billing (com.android.billingclient.api, 3.x API): see BillingClient.java.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
