package com.galvevik.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.galvevik.controllers.sessionController;
import com.galvevik.models.AutoResponseModel;

/**
 * Fetches the user's auto-response from the server and updates the stored copy
 * (sessionController.syncAutoResopnse).
 */
public class SyncAutoResponse extends AsyncTask<Void, Void, AutoResponseModel> {
    private Context context;

    public SyncAutoResponse(Context context) {
        this.context = context;
    }

    @Override
    protected AutoResponseModel doInBackground(Void... voids) {
        return new sessionController(context).syncAutoResopnse();
    }
}
