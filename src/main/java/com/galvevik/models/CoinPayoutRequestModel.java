/*
 * Mutable record of one coin payout request: local id and server id, currency name, code and id, a
 * tid string, amount, notes, three timestamps and three status flags. The constructor sets all
 * fourteen fields and takes the flags as booleans directly rather than as ints. The flag getters
 * use the isIs prefix because the field names already start with is.
 */
package com.galvevik.models;

public class CoinPayoutRequestModel {

    private int id;
    private String currency;
    private String currencyCode;
    private int currencyId;
    private String tid;
    private Long dateadded;

    /**
     * Argument order is dateadded, dateattendedto, dateaggreed, then the three flags, notes,
     * amount and serverid; callers must follow it exactly, since swapping any of the three Long
     * dates or the three booleans still compiles.
     */
    public CoinPayoutRequestModel(int id, String currency, String currencyCode, int currencyId, String tid, Long dateadded, Long dateattendedto, Long dateaggreed, boolean isattendedto, boolean isconfirmed, boolean isagreed, String notes, double amount, int serverid) {
        this.id = id;
        this.currency = currency;
        this.currencyCode = currencyCode;
        this.currencyId = currencyId;
        this.tid = tid;
        this.dateadded = dateadded;
        this.dateattendedto = dateattendedto;
        this.isattendedto = isattendedto;
        this.isconfirmed = isconfirmed;
        this.isagreed = isagreed;
        this.notes = notes;
        this.amount = amount;
        this.serverid = serverid;
        this.dateaggreed = dateaggreed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public int getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public Long getDateadded() {
        return dateadded;
    }

    public void setDateadded(Long dateadded) {
        this.dateadded = dateadded;
    }

    public Long getDateattendedto() {
        return dateattendedto;
    }

    public void setDateattendedto(Long dateattendedto) {
        this.dateattendedto = dateattendedto;
    }

    /**
     * Flag getters return the booleans as passed in; nothing checks a flag against its matching
     * timestamp.
     */
    public boolean isIsattendedto() {
        return isattendedto;
    }

    public void setIsattendedto(boolean isattendedto) {
        this.isattendedto = isattendedto;
    }

    public boolean isIsconfirmed() {
        return isconfirmed;
    }

    public void setIsconfirmed(boolean isconfirmed) {
        this.isconfirmed = isconfirmed;
    }

    public boolean isIsagreed() {
        return isagreed;
    }

    public void setIsagreed(boolean isagreed) {
        this.isagreed = isagreed;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getServerid() {
        return serverid;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    private Long dateattendedto;
    private boolean isattendedto;
    private boolean isconfirmed;
    private boolean isagreed;
    private String notes;
    /**
     * Held as a double, so amounts carry binary floating-point rounding.
     */
    private double amount;
    /**
     * A primitive int, unlike the Long server ids in other models, so it cannot be null and
     * defaults to 0.
     */
    private int serverid;

    private Long dateaggreed;
}
