/*
 * Holds one coin ledger row; only id can be changed after construction, and every other value is
 * fixed by the constructor.
 */
package com.galvevik.models;

/**
 * One coin ledger entry: coins debited or credited, with the consultation it belongs to.
 */
public class CoinRecordModel {
    private int id;
    private long serverid;
    /**
     * debit and credit are separate ints rather than one signed amount.
     */
    private int debit;
    private int credit;
    private String notes;
    /**
     * consultId and dateadded are boxed, so null is allowed here, but CoinRecordsComparator's date
     * comparator unboxes dateadded and throws NullPointerException on null.
     */
    private Long consultId;
    private Long dateadded;

    public CoinRecordModel(int id, long serverid, int debit, int credit, String notes, Long consultId, Long dateadded) {
        this.id = id;
        this.serverid = serverid;
        this.debit = debit;
        this.credit = credit;
        this.notes = notes;
        this.consultId = consultId;
        this.dateadded = dateadded;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getServerid() {
        return serverid;
    }

    public int getDebit() {
        return debit;
    }

    public int getCredit() {
        return credit;
    }

    public String getNotes() {
        return notes;
    }

    public Long getConsultId() {
        return consultId;
    }

    public Long getDateadded() {
        return dateadded;
    }
}
