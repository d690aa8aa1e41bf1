/*
 * Holds one invoice: office details, line items, totals, the parties, payment status and dates,
 * plus local upload bookkeeping in islocal, issuccessful, state and progress. The single
 * constructor takes every value positionally and turns its six int flags into booleans, each true
 * only for exactly 1. The state is kept as an int: getstate and
 * setState(InvoiceUploadProgressStateModel) convert it to and from the enum by position, while the
 * int getState and setState read and write it raw.
 */
package com.galvevik.models;

import java.util.List;

public class InvoiceModel {
    public int id;
    public String guid;
    public Long invid;
    public UserOfficeModel officedetails;
    public List<InvoiceItemModel> items;
    /**
     * total is kept exactly as given; nothing here sums the items or adds servicefee, so keeping
     * it in step with items is up to the caller.
     */
    public double total;
    public String recieveusername;
    public String ownerusername;
    public String terms;
    /**
     * The invoice type appears three ways, as invoicetype, invoicetype_Value and invoicetype_id;
     * nothing here keeps them consistent, so setting one leaves the others as they were.
     */
    public String invoicetype;
    public String invoicetype_Value;
    public int invoicetype_id;
    public boolean ispaid;
    public Long paydate;
    public Long invoicedate;
    public String currency;
    public String logo;
    public String fromaddress;
    public String destinationaddress;
    /**
     * conversationid and servicefee are boxed and may be null; unboxing a null one, for example in
     * arithmetic on servicefee, throws NullPointerException.
     */
    public Integer conversationid;
    private Double servicefee;
    private boolean isTemplate;

    /**
     * Unlike most fields above, these are private, so they are reached only through the accessors
     * below, which are named getislocal and getissuccessful.
     */
    private boolean islocal;
    private boolean issuccessful;
    private int state, progress;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getInvid() {
        return invid;
    }

    public String getGuid() { return guid; }

    public void setGuid(String guid) { this.guid = guid; }

    public void setInvid(Long invid) { this.invid = invid; }

    public UserOfficeModel getOfficedetails() {
        return officedetails;
    }

    public void setOfficedetails(UserOfficeModel officedetails) {
        this.officedetails = officedetails;
    }

    public List<InvoiceItemModel> getItems() {
        return items;
    }

    public void setItems(List<InvoiceItemModel> items) {
        this.items = items;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getRecieveusername() {
        return recieveusername;
    }

    public void setRecieveusername(String recieveusername) {
        this.recieveusername = recieveusername;
    }

    public String getOwnerusername() {
        return ownerusername;
    }

    public void setOwnerusername(String ownerusername) {
        this.ownerusername = ownerusername;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
    }

    public String getInvoicetype_Value() { return invoicetype_Value; }

    public void setInvoicetype_Value(String invoicetype_Value) { this.invoicetype_Value = invoicetype_Value; }

    public int getInvoicetype_id() { return invoicetype_id; }

    public void setInvoicetype_id(int invoicetype_id) { this.invoicetype_id = invoicetype_id; }

    /**
     * getispaid reads the boolean built from the constructor's int; setIspaid replaces it without
     * touching paydate.
     */
    public boolean getispaid() {
        return ispaid;
    }

    public void setIspaid(boolean ispaid) {
        this.ispaid = ispaid;
    }

    public Long getPaydate() {
        return paydate;
    }

    public void setPaydate(Long paydate) {
        this.paydate = paydate;
    }

    public Long getInvoicedate() {
        return invoicedate;
    }

    public void setInvoicedate(Long invoicedate) {
        this.invoicedate = invoicedate;
    }

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) { this.currency = currency; }

    public String getFromaddress() { return fromaddress; }

    public void setFromaddress(String fromaddress) { this.fromaddress = fromaddress; }

    public String getLogo() { return logo; }

    public void setLogo(String logo) { this.logo = logo; }

    public String getDestinationaddress() { return destinationaddress; }

    public void setDestinationaddress(String destinationaddress) { this.destinationaddress = destinationaddress; }

    public Integer getConversationid() {
        return conversationid;
    }

    public void setConversationid(Integer conversationid) { this.conversationid = conversationid; }

    public Double getServicefee() { return servicefee; }

    public void setServicefee(Double servicefee) { this.servicefee = servicefee; }

    public boolean isTemplate() {
        return isTemplate;
    }

    public void setTemplate(boolean template) {
        isTemplate = template;
    }

    public boolean getislocal() {
        return islocal;
    }

    public void setIslocal(boolean islocal) {
        this.islocal = islocal;
    }

    public boolean getissuccessful() {
        return issuccessful;
    }

    public void setIssuccessful(boolean issuccessful) {
        this.issuccessful = issuccessful;
    }

    public int getState() { return state; }

    public void setState(int state) { this.state = state; }

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }

    /**
     * Indexes the enum array by state, which works because each constant's value equals its
     * position. State 5 gives SENDING_PROGRESS_STATE, and a state outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public InvoiceUploadProgressStateModel getstate() {
        return InvoiceUploadProgressStateModel.values()[state];
    }

    /**
     * Stores the constant's value, so getstate returns the same constant afterwards; passing null
     * throws NullPointerException.
     */
    public void setState(InvoiceUploadProgressStateModel state) {
        this.state = state.getValue();
    }

   /**
    * The argument order differs from the field order: guid comes 21st, after servicefee,
    * fromaddress comes before logo, and isTemplate comes last. Runs of String parameters, such as
    * recieveusername through invoicetype_Value, and the int flags mean a swapped pair still
    * compiles. For example, ispaid=1 gives true but ispaid=2 gives false, since only exactly 1
    * counts.
    */
   public InvoiceModel(int id, Long invid, UserOfficeModel officedetails, List<InvoiceItemModel> items, double total, String recieveusername, String ownerusername, String terms, String invoicetype, String invoicetype_Value, int invoicetype_id, int ispaid, Long paydate, Long invoicedate, String currency, String fromaddress, String logo, String destinationaddress, Integer conversationid, Double servicefee, String guid, int islocal, int issuccessful, int state, int progress, int isTemplate) {
        this.id = id;
        this.guid = guid;
        this.invid = invid;
        this.officedetails = officedetails;
        this.items = items;
        this.total = total;
        this.invoicetype_id = invoicetype_id;
        this.recieveusername = recieveusername;
        this.ownerusername = ownerusername;
        this.terms = terms;
        this.invoicetype = invoicetype;
        this.invoicetype_Value = invoicetype_Value;
        this.ispaid = ispaid == 1;
        this.currency = currency;
        this.paydate = paydate;
        this.invoicedate = invoicedate;
        this.logo = logo;
        this.fromaddress = fromaddress;
        this.destinationaddress = destinationaddress;
        this.conversationid = conversationid;
        this.servicefee = servicefee;
        this.islocal = islocal == 1;
        this.issuccessful = issuccessful == 1;
        this.state = state;
        this.progress = progress;
        this.isTemplate = isTemplate == 1;
    }
}
