package com.galvevik.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvevik.R;
import com.galvevik.controllers.AccountController;
import com.galvevik.models.ActionResponseModel;

/**
 * Sends the feedback text given to execute() to the server through AccountController.feedback,
 * then tells the user whether it went through.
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

    @Override
    protected void onPostExecute(ActionResponseModel result) {
        Toast.makeText(context, result.isStatus() ? R.string.feedback_sent : R.string.feedback_failed, Toast.LENGTH_SHORT).show();
    }
}
