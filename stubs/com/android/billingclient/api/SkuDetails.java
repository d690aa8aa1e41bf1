// Stand-in for Google Play Billing (com.android.billingclient.api, 3.x API): see BillingClient.java.
// The stand-in has no store catalogue: the title is the product id and the price is unknown (empty).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
