/*
 * Holds one payout bank account; every field has a plain getter and setter, and nothing is
 * validated, so null strings and any number text are kept exactly as given.
 */
package com.galvevik.models;

/**
 * The user's payout bank account.
 */
public class BankAccountModel {
    private String name;
    /**
     * number is a String, so leading zeros in an account number survive, e.g. "0012" stays "0012".
     */
    private String number;
    private String bank_name;
    private String bank_code;
    /**
     * The dates are boxed Longs and may be null; a caller unboxing them must check first or get a
     * NullPointerException.
     */
    private Long dateadded;
    private Long dateupdated;
    private int id;

    /**
     * Arguments are stored in the order given; id comes last here but third in BankModel's
     * constructor, so the two are easy to mix up when editing calls.
     */
    public BankAccountModel(String name, String number, String bank_name, String bank_code, Long dateadded, Long dateupdated, int id) {
        this.name = name;
        this.number = number;
        this.bank_name = bank_name;
        this.bank_code = bank_code;
        this.dateadded = dateadded;
        this.dateupdated = dateupdated;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public Long getDateadded() {
        return dateadded;
    }

    public void setDateadded(Long dateadded) {
        this.dateadded = dateadded;
    }

    public Long getDateupdated() {
        return dateupdated;
    }

    public void setDateupdated(Long dateupdated) {
        this.dateupdated = dateupdated;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
