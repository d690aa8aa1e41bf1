package com.galvevik.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.galvevik.controllers.AccountController;
import com.galvevik.models.ActionResponseModel;

/**
 * Sends the feedback text given to execute() to the server through AccountController.feedback.
 */
public class SendFeedBackTask extends AsyncTask<String, Void, ActionResponseModel> {
    private Context context;

    public SendFeedBackTask(Context context) {
        this.context = context;
    }

    @Override
    protected ActionResponseModel doInBackground(String... feedback) {
        return new AccountController(context).feedback(feedback[0]);
    }
}
