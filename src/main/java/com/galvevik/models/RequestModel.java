/*
 * Records a request between two users: who sent it, who received it, when it was sent and
 * answered, and whether it was attended to and approved. Unlike the other models in this package,
 * the constructor takes the two flags as booleans, so no integer conversion happens here.
 */
package com.galvevik.models;

public class RequestModel {
    private UserModel _fromuser;
    private Long datesent;
    /**
     * dateresponded is boxed and may be null, so unbox it only after a check.
     */
    private Long dateresponded;
    private boolean isattendedto;
    private boolean isapproved;
    private int id;
    private UserModel _touser;

    public RequestModel(UserModel _fromuser, Long datesent, Long dateresponded, boolean isattendedto, boolean isapproved, int id, UserModel _touser) {
        this._fromuser = _fromuser;
        this.datesent = datesent;
        this.dateresponded = dateresponded;
        this.isattendedto = isattendedto;
        this.isapproved = isapproved;
        this.id = id;
        this._touser = _touser;
    }

    public UserModel get_fromuser() {
        return _fromuser;
    }

    public void set_fromuser(UserModel _fromuser) {
        this._fromuser = _fromuser;
    }

    public Long getDatesent() {
        return datesent;
    }

    public void setDatesent(Long datesent) {
        this.datesent = datesent;
    }

    public Long getDateresponded() {
        return dateresponded;
    }

    public void setDateresponded(Long dateresponded) {
        this.dateresponded = dateresponded;
    }

    /**
     * The flag getters are named after the fields themselves, isattendedto() and isapproved(),
     * while the setters use setIs... names.
     */
    public boolean isattendedto() {
        return isattendedto;
    }

    public void setIsattendedto(boolean isattendedto) {
        this.isattendedto = isattendedto;
    }

    public boolean isapproved() {
        return isapproved;
    }

    public void setIsapproved(boolean isapproved) {
        this.isapproved = isapproved;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserModel get_touser() {
        return _touser;
    }

    public void set_touser(UserModel _touser) {
        this._touser = _touser;
    }
}
