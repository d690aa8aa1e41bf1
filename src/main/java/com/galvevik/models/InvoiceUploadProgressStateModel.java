/*
 * Names the six invoice upload states. Each value equals its declaration position, which
 * InvoiceModel.getstate relies on when it indexes values() by the stored int.
 */
package com.galvevik.models;

public enum InvoiceUploadProgressStateModel {
    UPLOADED_PROGRESS_STATE(0),
    SENDING_FAILED_PROGRESS_STATE(1),
    COMPLETED_STATE(2),
    FAILED_UPLOAD_PROGRESS_STATE(3),
    UPLOADING_PROGRESS_STATE(4),
    SENDING_PROGRESS_STATE(5);

    int value;

    InvoiceUploadProgressStateModel(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    InvoiceUploadProgressStateModel() {
        this.value = this.ordinal();
    }
}
