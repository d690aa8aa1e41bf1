/*
 * Pairs a relid value with a UserModel, exposed both as public fields and through accessors.
 */
package com.galvevik.models;

public class UserDoctorModel {

    public int relid;
    public UserModel user;

    public int getRelid() {
        return relid;
    }

    public void setRelid(int relid) {
        this.relid = relid;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    /**
     * Stores the given UserModel reference as passed.
     */
    public UserDoctorModel(int relid, UserModel user) {
        this.relid = relid;
        this.user = user;
    }

}
