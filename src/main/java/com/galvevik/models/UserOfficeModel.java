/*
 * Holds the office details that go on invoices; the longer constructor runs the shorter one first
 * and then sets the licence flag, which the shorter one leaves false.
 */
package com.galvevik.models;

import android.location.Location;

/**
 * A doctor's office (company) details printed on invoices. The field names are the JSON keys the
 * hub receives inside an invoice.
 */
public class UserOfficeModel {
    private String address;
    private String companyname;
    /**
     * transient: Gson (hub arguments) cannot reflect into android.location.Location; every caller
     * passes null anyway.
     */
    private transient Location location;
    /**
     * companyprofilepix and id have setters and can change after construction; address,
     * companyname, location and username stay as constructed.
     */
    private String companyprofilepix;
    private int id;
    private String username;
    /**
     * Not transient, so it is serialized alongside the other fields; it defaults to false.
     */
    private boolean isShowLicenses;

    /**
     * Leaves isShowLicenses at its default of false.
     */
    public UserOfficeModel(String address, String companyname, Location location, String companyprofilepix, int id, String username) {
        this.address = address;
        this.companyname = companyname;
        this.location = location;
        this.companyprofilepix = companyprofilepix;
        this.id = id;
        this.username = username;
    }

    public UserOfficeModel(String address, String companyname, Location location, String companyprofilepix, int id, String username, int isShowLicenses) {
        this(address, companyname, location, companyprofilepix, id, username);
        // Only 1 gives true; 0 or any other int leaves the flag false.
        this.isShowLicenses = isShowLicenses == 1;
    }

    public String getAddress() {
        return address;
    }

    public String getCompanyname() {
        return companyname;
    }

    public Location getLocation() {
        return location;
    }

    public String getCompanyprofilepix() {
        return companyprofilepix;
    }

    public void setCompanyprofilepix(String companyprofilepix) {
        this.companyprofilepix = companyprofilepix;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public boolean isShowLicenses() {
        return isShowLicenses;
    }
}
