/*
 * Describes one purchasable coin bundle: server id, currency id and string, cost, coin value,
 * product id and type. A Play Billing SkuDetails and a display string are attached after
 * construction.
 */
package com.galvevik.models;

import com.android.billingclient.api.SkuDetails;

public class CoinPurchaseBundle {

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * Leaves skuDetails and costDisplayString null until their setters run; coinValue comes before
     * currencyString here, but the two differ in type, so swapping them will not compile.
     */
    public CoinPurchaseBundle(int serverId, int currency, double cost, int coinValue, String currencyString, String productID, String productType) {
        this.serverId = serverId;
        this.currency = currency;
        this.cost = cost;
        this.currencyString = currencyString;
        this.coinValue = coinValue;
        this.productID = productID;
        this.productType = productType;
    }

    public void setCostDisplayString(String costDisplayString) {
        this.costDisplayString = costDisplayString;
    }

    public String getCostDisplayString() {
        return costDisplayString;
    }

    private String costDisplayString;

    public int getServerId() {
        return serverId;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductType() {
        return productType;
    }

    public String getCurrencyString() {
        return currencyString;
    }

    public int getCurrency() {
        return currency;
    }

    public double getCost() {
        return cost;
    }

    private int serverId;
    private String currencyString;
    private String productID;
    private String productType;

    public int getCoinValue() {
        return coinValue;
    }

    private int coinValue;

    private SkuDetails skuDetails;

    private int  currency;
    /**
     * Cost is a double, separate from costDisplayString, which holds text set by callers.
     */
    private double cost;

}
