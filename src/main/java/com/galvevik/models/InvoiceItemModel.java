/*
 * Holds one invoice line. All values are fixed by the constructor except invoiceid and guid, which
 * have setters so they can be filled in after the line is built.
 */
package com.galvevik.models;

/**
 * One line of an invoice. The field names are the JSON keys the hub receives inside an invoice.
 */
public class InvoiceItemModel {
    /**
     * Renaming any field changes the JSON key the hub receives.
     */
    private String itemdescription;
    /**
     * price and cost are doubles, so sums of them can carry binary rounding error, e.g. 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    private double price;
    private double cost;
    private int qty;
    private int serverid;
    private int id;
    private String currency;
    private String itemname;
    /**
     * invoiceid is a boxed Long and may be null until setInvoiceid runs.
     */
    private Long invoiceid;
    private String guid;

    public InvoiceItemModel(String itemdescription, double price, double cost, int qty, int serverid, int id, String currency, String itemname, Long invoiceid, String guid) {
        this.itemdescription = itemdescription;
        this.price = price;
        this.cost = cost;
        this.qty = qty;
        this.serverid = serverid;
        this.id = id;
        this.currency = currency;
        this.itemname = itemname;
        this.invoiceid = invoiceid;
        this.guid = guid;
    }

    public String getItemdescription() {
        return itemdescription;
    }

    public double getPrice() {
        return price;
    }

    public double getCost() {
        return cost;
    }

    public int getQty() {
        return qty;
    }

    public int getServerid() {
        return serverid;
    }

    public int getId() {
        return id;
    }

    public String getCurrency() {
        return currency;
    }

    public String getItemname() {
        return itemname;
    }

    public Long getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(Long invoiceid) {
        this.invoiceid = invoiceid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
