/*
 * Bundles a profile's counts of patients, active sessions and certifications with its office and
 * user objects. The fields are public, so callers may read them directly or through the accessors,
 * and both see the same values.
 */
package com.galvevik.models;

public class ProfileModel {

    public int patients;
    public int activesession;
    public int certifications;
    public UserOfficeModel office;
    public UserModel usr;


    public int getCertifications() {
        return certifications;
    }

    public void setCertifications(int certifications) {
        this.certifications = certifications;
    }

    public int getPatients() {
        return patients;
    }

    public void setPatients(int patients) {
        this.patients = patients;
    }

    public int getActivesession() {
        return activesession;
    }

    public void setActivesession(int activesession) {
        this.activesession = activesession;
    }

    public UserOfficeModel getOffice() {
        return office;
    }

    public void setOffice(UserOfficeModel office) {
        this.office = office;
    }

    public UserModel getUsr() {
        return usr;
    }

    public void setUsr(UserModel usr) {
        this.usr = usr;
    }

    /**
     * Stores the office and user references as given, so later changes to those objects show
     * through this profile. The arguments arrive in a different order from the assignments below,
     * which has no effect on the result.
     */
    public ProfileModel(int patients, int activesession, int certifications, UserOfficeModel office, UserModel usr) {
        this.patients = patients;
        this.activesession = activesession;
        this.office = office;
        this.usr = usr;
        this.certifications = certifications;
    }

}
