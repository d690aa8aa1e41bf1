/*
 * Summarises one conversation thread: the other participant's id, names, username, profile, role
 * and thumbnail, plus the last message and the added and updated timestamps. The constructor
 * converts its int ismine flag, and the accessors read and replace fields. equals compares a
 * chosen subset of these fields to decide whether two thread summaries show the same participant
 * details.
 */
package com.galvevik.models;

import java.util.Objects;

public class SessionThreadModel {

    public int id;
    public String otheruser_firstname;
    public Long dateadded;
    public boolean ismine;
    public int otheruser_id;
    public String otheruser_lastname;
    public String otheruser_profile;
    public String otheruser_username;
    public Long serverid;
    public String lastmsg;
    public Long dateupdated;
    private String thumbnail;
    private String otheruser_role;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOtheruser_firstname() {
        return otheruser_firstname;
    }

    public void setOtheruser_firstname(String otheruser_firstname) {
        this.otheruser_firstname = otheruser_firstname;
    }

    public Long getDateadded() {
        return dateadded;
    }

    public void setDateadded(Long dateadded) {
        this.dateadded = dateadded;
    }

    public boolean ismine() {
        return ismine;
    }

    public void setIsmine(boolean ismine) {
        this.ismine = ismine;
    }

    public int getOtheruser_id() {
        return otheruser_id;
    }

    public void setOtheruser_id(int otheruser_id) {
        this.otheruser_id = otheruser_id;
    }

    public String getOtheruser_lastname() {
        return otheruser_lastname;
    }

    public void setOtheruser_lastname(String otheruser_lastname) {
        this.otheruser_lastname = otheruser_lastname;
    }

    public String getOtheruser_profile() {
        return otheruser_profile;
    }

    public void setOtheruser_profile(String otheruser_profile) {
        this.otheruser_profile = otheruser_profile;
    }

    public String getOtheruser_username() {
        return otheruser_username;
    }

    public void setOtheruser_username(String otheruser_username) {
        this.otheruser_username = otheruser_username;
    }

    public Long getServerid() {
        return serverid;
    }

    public void setServerid(Long serverid) {
        this.serverid = serverid;
    }

    public String getLastmsg() {
        return lastmsg;
    }

    public void setLastmsg(String lastmsg) {
        this.lastmsg = lastmsg;
    }

    public Long getDateupdated() {
        return dateupdated;
    }

    public void setDateupdated(Long dateupdated) {
        this.dateupdated = dateupdated;
    }

    /**
     * ismine is an int here, and only 1 gives true. The role argument is stored in otheruser_role.
     * thumbnail and role are both plain Strings side by side, so their order at call sites must
     * match exactly or the values land in each other's fields.
     */
    public SessionThreadModel(int id, String otheruser_firstname, Long dateadded, int ismine, int otheruser_id, String otheruser_lastname, String otheruser_profile, String otheruser_username, Long serverid, String lastmsg, Long dateupdated,String thumbnail,String role) {
        this.id = id;
        this.otheruser_firstname = otheruser_firstname;
        this.dateadded = dateadded;
        this.ismine = ismine == 1;
        this.otheruser_id = otheruser_id;
        this.otheruser_lastname = otheruser_lastname;
        this.otheruser_profile = otheruser_profile;
        this.otheruser_username = otheruser_username;
        this.serverid = serverid;
        this.lastmsg = lastmsg;
        this.dateupdated = dateupdated;
        this.thumbnail=thumbnail;
        this.otheruser_role=role;
    }

    public String getOtheruser_role() {
        return otheruser_role;
    }

    public void setOtheruser_role(String otheruser_role) {
        this.otheruser_role = otheruser_role;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Equality looks only at thumbnail, first name, profile, last name and the other user's id.
     * id, serverid, username, role, lastmsg, dateadded, dateupdated and ismine are ignored, so two
     * threads whose last messages differ still compare equal. First name is compared
     * case-sensitively and the other three strings ignoring case. For example, thumbnail A.png
     * equals a.png, but first name Ann differs from ann.
     */
    @Override
    public boolean equals(Object obj) {
        SessionThreadModel other = (SessionThreadModel) obj;
        // isSame starts false and is set true only when every comparison passes, so any exception
        // leaves it false.
        boolean isSame=false;
        // A null argument throws NullPointerException here, which is caught, so equals returns
        // false; a compared field that is null matches only null.
        try {
            // When this side's string is null the other side must also be null. When it is
            // non-null, equalsIgnoreCase returns false for a null value on the other side.
            if ((thumbnail == null ? other.getThumbnail() == null : thumbnail.equalsIgnoreCase(other.getThumbnail()))
                    && Objects.equals(otheruser_firstname, other.getOtheruser_firstname())
                    && (otheruser_profile == null ? other.getOtheruser_profile() == null : otheruser_profile.equalsIgnoreCase(other.getOtheruser_profile()))
                    && (otheruser_lastname == null ? other.getOtheruser_lastname() == null : otheruser_lastname.equalsIgnoreCase(other.getOtheruser_lastname()))
                    && (otheruser_id == other.getOtheruser_id()))
                isSame = true;
        } catch (Exception e) {
            // The trace is printed and false is returned instead of the exception being passed on.
            e.printStackTrace();
        }
        return  isSame;
    }
}
