/*
 * Carries one fund transfer linked to an invoice id: currency, amount, notes, a transaction id,
 * added and attended timestamps, and three status flags. As with payout requests, the constructor
 * turns integer flags into booleans, and getStatus reduces two of them to a status string.
 * serverid and invoiceid are plain ints here, so they cannot be null.
 */
package com.galvevik.models;

public class TransferModel {

    private int id;
    private String currency;
    private String tid;
    /**
     * Both timestamps are boxed Long and may be null.
     */
    private Long dateadded;
    private Long dateattendedto;
    private boolean isattendedto;
    private boolean isconfirmed;
    private boolean isagreed;
    private String notes;
    private double amount;
    private int invoiceid;
    private int serverid;

    /**
     * The result depends on isconfirmed and isagreed alone. Not confirmed gives pending; confirmed
     * and agreed gives fundtransferconfirmed; confirmed but not agreed gives
     * fundtransfernotconfirmed. For example, isconfirmed=1 and isagreed=1 return
     * fundtransferconfirmed, and isattendedto never changes the result.
     */
    public String getStatus() {
        return !isconfirmed ? "pending" : (isagreed ? "fundtransferconfirmed" : "fundtransfernotconfirmed");
    }

    public int getServerid() {
        return serverid;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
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
     * The flag getters carry the bare field names.
     */
    public boolean isattendedto() {
        return isattendedto;
    }

    public void setIsattendedto(boolean isattendedto) {
        this.isattendedto = isattendedto;
    }

    public boolean isconfirmed() {
        return isconfirmed;
    }

    public void setIsconfirmed(boolean isconfirmed) {
        this.isconfirmed = isconfirmed;
    }

    public boolean isagreed() {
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

    public int getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(int invoiceid) {
        this.invoiceid = invoiceid;
    }

    /**
     * isattendedto, isconfirmed and isagreed arrive as ints and become true only for exactly 1, so
     * 0 or any other number reads as false.
     */
    public TransferModel(int id, String currency, String tid, Long dateadded, Long dateattendedto, int isattendedto, int isconfirmed, int isagreed, String notes, double amount, int invoiceid, int serverid) {
        this.id = id;
        this.currency = currency;
        this.tid = tid;
        this.dateadded = dateadded;
        this.dateattendedto = dateattendedto;
        this.isattendedto = isattendedto == 1;
        this.isconfirmed = isconfirmed == 1;
        this.isagreed = isagreed == 1;
        this.notes = notes;
        this.amount = amount;
        this.invoiceid = invoiceid;
        this.serverid = serverid;
    }
}
