/*
 * Five upload states, each paired with an int equal to its ordinal, which CertificationModel
 * stores and turns back into a constant by indexing values().
 */
package com.galvevik.models;

public enum CertificationUploadProgressState {

    UPLOADED_PROGRESS_STATE(0),
    SENDING_FAILED_PROGRESS_STATE(1),
    COMPLETED_STATE(2),
    FAILED_UPLOAD_PROGRESS_STATE(3),
    UPLOADING_PROGRESS_STATE(4);
    int value;

    CertificationUploadProgressState(int value) {
        this.value = value;
    }
    int getValue() {
        return value;
    }

    CertificationUploadProgressState() {
        this.value = this.ordinal();
    }
}
