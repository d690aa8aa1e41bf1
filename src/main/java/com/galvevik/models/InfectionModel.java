/*
 * Holds one infection report: a message, the attached InfectionFileModel list, the
 * AllocatedDocsModel list, and an upload state with a progress number. The state is stored as an
 * int, and getstate and setState(IssueUploadProgressStateModel) convert between that int and the
 * enum by position. One constructor builds a fresh report from three strings; the other rebuilds a
 * full record and turns its int flags into booleans.
 */
package com.galvevik.models;

import java.util.List;

public class InfectionModel
{
    public String message;
    public String doctor;
    public String infectionguid;
    public boolean successfull;
    public List<InfectionFileModel> files;
    public Long dateadded;
    public int id;
    public Long infectionid;
    public List<AllocatedDocsModel> allocateddocses;
    public boolean isauto;
    public int state, progress;

    /**
     * Leaves files, allocateddocses, dateadded and infectionid null, and leaves id, state and
     * progress at 0, so getstate on a new report returns UPLOADED_PROGRESS_STATE.
     */
    public InfectionModel(String message, String doctor, String infectionguid)
    {
        this.message = message;
        this.doctor = doctor;
        this.infectionguid = infectionguid;
        this.successfull = false;
    }

    /**
     * Indexes the enum array by state, which works because each constant's value equals its
     * position. A state of 3 gives FAILED_UPLOAD_PROGRESS_STATE, while a state outside 0 to 4
     * throws ArrayIndexOutOfBoundsException.
     */
    public IssueUploadProgressStateModel getstate() {
        return IssueUploadProgressStateModel.values()[state];
    }

    public void setState(IssueUploadProgressStateModel state) {
        this.state = state.getValue();
    }

    /**
     * The doctor field is not among the parameters, so it stays null here. The flags count as true
     * only when they are exactly 1.
     */
    public InfectionModel(List<InfectionFileModel> files, String message, Long dateadded, int successful, int id, Long infectionid, String infectionguid, List<AllocatedDocsModel> allocateddocses, int isauto, int state, int progress) {
        this.files = files;
        this.message = message;
        this.dateadded = dateadded;
        this.successfull = successful == 1;
        this.id = id;
        this.infectionid = infectionid;
        this.infectionguid = infectionguid;
        this.allocateddocses = allocateddocses;
        this.isauto = isauto == 1;
        this.state = state;
        this.progress = progress;
    }

    public List<InfectionFileModel> getFiles() {
        return files;
    }

    public void setFiles(List<InfectionFileModel> files) {
        this.files = files;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getDateadded() {
        return dateadded;
    }

    public void setDateadded(Long dateadded) {
        this.dateadded = dateadded;
    }

    public boolean isSuccessfull() {
        return successfull;
    }

    public void setIsSuccessfull(boolean successfull) {
        this.successfull = successfull;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public Long getInfectionid() { return infectionid; }

    public void setInfectionid(Long infectionid) { this.infectionid = infectionid; }

    public String getInfectionguid() {
        return infectionguid;
    }

    public void setInfectionguid(String infectionguid) {
        this.infectionguid = infectionguid;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public boolean isauto() {
        return isauto;
    }

    public void setIsauto(boolean isauto) {
        this.isauto = isauto;
    }

    public List<AllocatedDocsModel> getAllocateddocses() {
        return allocateddocses;
    }

    public void setAllocateddocses(List<AllocatedDocsModel> allocateddocses) {
        this.allocateddocses = allocateddocses;
    }

    /**
     * The int overloads of getState and setState bypass the enum, so any int can be stored here.
     */
    public int getState() { return state; }

    public void setState(int state) { this.state = state; }

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }
}
