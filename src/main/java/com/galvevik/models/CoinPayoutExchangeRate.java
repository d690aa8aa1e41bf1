/*
 * Mutable record of one currency's payout exchange data: currency id, code and symbol, a double
 * conversion rate, a coin count and a boxed server id. The constructor sets all six fields, and
 * every field also has a setter.
 */
package com.galvevik.models;

public class CoinPayoutExchangeRate {

    private int currencyid;
    private String currencyCode;
    private String currencySymbol;
    /**
     * Kept as a double, so any conversion computed with it is subject to binary floating-point
     * rounding.
     */
    private double conversionRate;
    private int coinCount;

    public CoinPayoutExchangeRate(int currencyid, String currencyCode, String currencySymbol, double conversionRate, int coinCount, Long serverId) {
        this.currencyid = currencyid;
        this.currencyCode = currencyCode;
        this.currencySymbol = currencySymbol;
        this.conversionRate = conversionRate;
        this.coinCount = coinCount;
        this.serverId = serverId;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    /**
     * Boxed Long, so it may be null, unlike the primitive currencyid and coinCount.
     */
    private Long serverId;

    public int getCoinCount() {
        return coinCount;
    }

    public int getCurrencyid() {
        return currencyid;
    }

    public void setCurrencyid(int currencyid) {
        this.currencyid = currencyid;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    public void setConversionRate(double conversionRate) {
        this.conversionRate = conversionRate;
    }


}
