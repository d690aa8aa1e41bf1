package com.galvevik.models;

/**
 * One labelled value of an analytics list; data is whatever JSON value the server sent.
 */
public class AnalyticsItemModel {
    private String label;
    private Object data;

    public AnalyticsItemModel(String label, Object data) {
        this.label = label;
        this.data = data;
    }

    public String getLabel() {
        return label;
    }

    public Object getData() {
        return data;
    }
}
