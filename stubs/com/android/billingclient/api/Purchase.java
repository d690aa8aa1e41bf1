// Stand-in for Google Play Billing (com.android.billingclient.api, 3.x API): see BillingClient.java.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final String orderId;
    private final String packageName;
    private final long purchaseTime;

    Purchase(String sku, String purchaseToken, String orderId, String packageName, long purchaseTime) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.packageName = packageName;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return "";
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    // 1 = PURCHASED (the only state the stand-in creates).
    public int getPurchaseState() {
        // Always 1 here. The real Purchase reads its state from the store's purchase data, and
        // that state can also be pending.
        return 1;
    }
}
