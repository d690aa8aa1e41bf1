/*
 * Holds a date range, a type string and four lists of AnalyticsItemModel statistics, with a getter
 * and setter for each; the constructor sets all seven fields at once.
 */
package com.galvevik.models;

import java.util.List;

public class AnalyticsModel {

    /**
     * Start and end dates are kept as raw strings; nothing here parses them or checks that
     * startdate precedes endate.
     */
    private String startdate;

    private String endate;

    private String type;

    private List<AnalyticsItemModel> patientstats;

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEndate() {
        return endate;
    }

    public void setEndate(String endate) {
        this.endate = endate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<AnalyticsItemModel> getPatientstats() {
        return patientstats;
    }

    public void setPatientstats(List<AnalyticsItemModel> patientstats) {
        this.patientstats = patientstats;
    }

    public List<AnalyticsItemModel> getRatingstats() {
        return ratingstats;
    }

    public void setRatingstats(List<AnalyticsItemModel> ratingstats) {
        this.ratingstats = ratingstats;
    }

    public List<AnalyticsItemModel> getAllocationstats() {
        return allocationstats;
    }

    public void setAllocationstats(List<AnalyticsItemModel> allocationstats) {
        this.allocationstats = allocationstats;
    }

    public List<AnalyticsItemModel> getFinancialstats() {
        return financialstats;
    }

    public void setFinancialstats(List<AnalyticsItemModel> financialstats) {
        this.financialstats = financialstats;
    }

    /**
     * Declared after the accessors; field order in Java does not affect use, so these three lists
     * behave like patientstats.
     */
    private List<AnalyticsItemModel> ratingstats;

    private List<AnalyticsItemModel> allocationstats;

    private List<AnalyticsItemModel> financialstats;

    /**
     * Stores each list reference as passed, without copying, so later changes by the caller or
     * through a getter's result show up in this model; a null list stays null.
     */
    public AnalyticsModel(String startdate, String endate, String type, List<AnalyticsItemModel> patientstats, List<AnalyticsItemModel> ratingstats, List<AnalyticsItemModel> allocationstats, List<AnalyticsItemModel> financialstats) {
        this.startdate = startdate;
        this.endate = endate;
        this.type = type;
        this.patientstats = patientstats;
        this.ratingstats = ratingstats;
        this.allocationstats = allocationstats;
        this.financialstats = financialstats;
    }
}
