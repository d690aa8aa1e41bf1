/*
 * Carries one payout request: currency and its code and id, amount, notes, a transaction id, three
 * optional timestamps and three status flags. The constructor accepts the flags as ints and turns
 * each into a boolean, so callers holding integer flags pass them unchanged. The accessors then
 * read and replace plain fields, and getStatus derives a single status string from two of the
 * flags.
 */
package com.galvevik.models;

public class PayoutRequestModel {

    private int id;
    private String currency;
    private String currencyCode;
    private int currencyId;
    private String tid;
    /**
     * The timestamps are boxed Long, so each may be null and must be checked before unboxing.
     */
    private Long dateadded;
    private Long dateattendedto;
    private Long dateagreed;
    /**
     * These flags are read through isIs... accessors because the field names already begin with
     * is.
     */
    private boolean isattendedto;
    private boolean isconfirmed;
    private boolean isagreed;
    private String notes;
    private double amount;
    /**
     * Unlike id, serverid is a boxed Long and may be null.
     */
    private Long serverid;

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

    public Long getDateagreed() {
        return dateagreed;
    }

    public void setDateagreed(Long dateagreed) {
        this.dateagreed = dateagreed;
    }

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

    public Long getServerid() {
        return serverid;
    }

    public void setServerid(Long serverid) {
        this.serverid = serverid;
    }

    /**
     * The three flag parameters are ints, and only exactly 1 becomes true, so 0, 2 or -1 all
     * become false.
     */
    public PayoutRequestModel(int id, String currency, String currencyCode, int currencyId, String tid, Long dateadded, Long dateattendedto, Long dateagreed, int isattendedto, int isconfirmed, int isagreed, String notes, double amount, Long serverid) {
        this.id = id;
        this.currency = currency;
        this.currencyCode = currencyCode;
        this.currencyId = currencyId;
        this.tid = tid;
        this.dateadded = dateadded;
        this.dateattendedto = dateattendedto;
        this.dateagreed = dateagreed;
        this.isattendedto = isattendedto == 1;
        this.isconfirmed = isconfirmed == 1;
        this.isagreed = isagreed == 1;
        this.notes = notes;
        this.amount = amount;
        this.serverid = serverid;
    }

    /**
     * Only isconfirmed and isagreed decide the result, and isattendedto is ignored. An unconfirmed
     * request gives pending whatever isagreed holds; confirmed and agreed gives
     * payoutrequestconfirmed; confirmed but not agreed gives payoutrequestnotconfirmed. For
     * example, built with isconfirmed=1 and isagreed=0, it returns payoutrequestnotconfirmed.
     */
    public String getStatus() {
        return !isconfirmed ? "pending" : (isagreed ? "payoutrequestconfirmed" : "payoutrequestnotconfirmed");
    }

}
