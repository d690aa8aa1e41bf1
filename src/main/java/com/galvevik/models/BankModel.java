/*
 * Holds one supported bank; name, code and dateupdated can change after construction, while id and
 * dateadded are fixed because they have no setters.
 */
package com.galvevik.models;

/**
 * A bank the payout gateway supports.
 */
public class BankModel {
    private String name;
    private String code;
    private int id;
    private Long dateadded;
    /**
     * Both dates are boxed Longs and may be null.
     */
    private Long dateupdated;

    /**
     * Argument order is name, code, id, then the two dates, which differs from BankAccountModel's
     * constructor.
     */
    public BankModel(String name, String code, int id, Long dateadded, Long dateupdated) {
        this.name = name;
        this.code = code;
        this.id = id;
        this.dateadded = dateadded;
        this.dateupdated = dateupdated;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public Long getDateadded() {
        return dateadded;
    }

    public Long getDateupdated() {
        return dateupdated;
    }

    public void setDateupdated(Long dateupdated) {
        this.dateupdated = dateupdated;
    }

    /**
     * Shown by the plain spinner adapter.
     */
    @Override
    public String toString() {
        return name;
    }
}
