/*
 * Holds one notification: its caption, content, a data String, a type String, read and deleted
 * flags with a read date, and an Android notification id. The constructor takes every value
 * positionally and converts the two int flags to booleans; the accessors then read or replace one
 * field each, with no cross-checks.
 */
package com.galvevik.models;

public class NotificationModel
{
    private int id;
    private String data;
    private String content;
    private boolean isdeleted;
    private boolean isread;
    private String caption;
    private Long dateread;
    private Long dateadded;
    private String type;
    /**
     * androidnotificationid is a plain int kept apart from the row id, so the two can hold
     * different numbers.
     */
    private int androidnotificationid;

    public int getAndroidnotificationid() { return androidnotificationid; }

    public void setAndroidnotificationid(int androidnotificationid) { this.androidnotificationid = androidnotificationid; }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(boolean isdeleted) {
        this.isdeleted = isdeleted;
    }

    public boolean isread() {
        return isread;
    }

    /**
     * setIsread does not touch dateread, so marking a notification as read leaves its date
     * unchanged unless setDateread is also called.
     */
    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Long getDateread() {
        return dateread;
    }

    public void setDateread(Long dateread) {
        this.dateread = dateread;
    }

    public Long getDateadded() { return dateadded; }

    public void setDateadded(Long dateadded) { this.dateadded = dateadded; }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * isdeleted and isread become true only for exactly 1. For example, isread=1 and isdeleted=0
     * give a notification that is read and not deleted.
     */
    public NotificationModel(int id, String data, String content, int isdeleted, int isread, String caption, Long dateread, Long dateadded, String type, int androidnotificationid) {
        this.id = id;
        this.data = data;
        this.content = content;
        this.isdeleted = isdeleted == 1;
        this.isread = isread == 1;
        this.caption = caption;
        this.dateread = dateread;
        this.dateadded = dateadded;
        this.type = type;
        this.androidnotificationid = androidnotificationid;
    }
}
