/*
 * Holds one card payment as given to its constructor; only id has a setter, so every other value
 * is fixed once built.
 */
package com.galvevik.models;

/**
 * One card payment record.
 */
public class TransactionModel {
    private int id;
    private String notes;
    private String transactionid;
    /**
     * amount is a double and status a free String; nothing here checks either.
     */
    private double amount;
    /**
     * invoiceid and dateadded are boxed Longs and may be null.
     */
    private Long invoiceid;
    private String status;
    private String responsemessage;
    private Long dateadded;
    /**
     * currency is public as well as having a getter, so code may write it directly.
     */
    public String currency;
    /**
     * Kept as a String, so leading zeros survive, e.g. "0042" stays "0042".
     */
    private String last4digits;

    public TransactionModel(int id, String notes, String transactionid, double amount, Long invoiceid, String status, String responsemessage, Long dateadded, String currency, String last4digits) {
        this.id = id;
        this.notes = notes;
        this.transactionid = transactionid;
        this.amount = amount;
        this.invoiceid = invoiceid;
        this.status = status;
        this.responsemessage = responsemessage;
        this.dateadded = dateadded;
        this.currency = currency;
        this.last4digits = last4digits;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNotes() {
        return notes;
    }

    public String getTransactionid() {
        return transactionid;
    }

    public double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public Long getDateadded() {
        return dateadded;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLast4digits() {
        return last4digits;
    }
}
