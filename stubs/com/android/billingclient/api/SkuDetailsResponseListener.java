// Stand-in for Google Play Billing (com.android.billingclient.api, 3.x API): see BillingClient.java.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
