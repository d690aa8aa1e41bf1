/*
 * Names the five issue upload states. Each value matches its position, so InfectionModel.getstate
 * can index values() by the stored int.
 */
package com.galvevik.models;

public enum IssueUploadProgressStateModel {
    UPLOADED_PROGRESS_STATE(0),
    FAILED_ALLOCATION_PROGRESS_STATE(1),
    COMPLETED_STATE(2),
    FAILED_UPLOAD_PROGRESS_STATE(3),
    UPLOADING_PROGRESS_STATE(4);

    int value;

    IssueUploadProgressStateModel(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    IssueUploadProgressStateModel() {
        this.value = this.ordinal();
    }
}
