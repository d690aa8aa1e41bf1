/*
 * Describes one QR code entry: the code text, device details, expiry and added timestamps, login
 * state and last-seen time. The constructor maps an integer login flag to a boolean, and the other
 * accessors simply read or replace fields.
 */
package com.galvevik.models;

public class QRModel {

    private int id;
    private String code;
    private String devicedetails;
    /**
     * These are boxed Long timestamps, so expirydate, dateadded and lastseen may each be null.
     */
    private Long expirydate;
    private Long dateadded;
    private boolean loggedin;
    private Long lastseen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isLoggedin() {
        return loggedin;
    }

    public void setLoggedin(boolean loggedin) {
        this.loggedin = loggedin;
    }

    public Long getLastseen() {
        return lastseen;
    }

    public void setLastseen(Long lastseen) {
        this.lastseen = lastseen;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDevicedetails() {
        return devicedetails;
    }

    public void setDevicedetails(String devicedetails) {
        this.devicedetails = devicedetails;
    }

    public Long getExpirydate() {
        return expirydate;
    }

    public void setExpirydate(Long expirydate) {
        this.expirydate = expirydate;
    }

    public Long getDateadded() {
        return dateadded;
    }

    public void setDateadded(Long dateadded) {
        this.dateadded = dateadded;
    }

    /**
     * loggedin arrives as an int, and only 1 means logged in; every other value, 0 included, means
     * not. The id is assigned last, which changes nothing.
     */
    public QRModel(int id, String code, String devicedetails, Long expirydate, Long dateadded, int loggedin, Long lastseen) {
        this.code = code;
        this.devicedetails = devicedetails;
        this.expirydate = expirydate;
        this.dateadded = dateadded;
        this.loggedin = loggedin == 1;
        this.lastseen = lastseen;
        this.id = id;
    }
}
