package com.galvevik.models;

/**
 * Result of a controller action: a message and whether the action succeeded.
 */
public class ActionResponseModel {
    public String message;
    private boolean status;

    public ActionResponseModel(String message, boolean status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }
}
