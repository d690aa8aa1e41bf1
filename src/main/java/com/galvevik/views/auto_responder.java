/*
 * Edits the auto-response message and its on/off switch. onCreate fills the form from
 * sessionController.getOfflineResponse, then a background sync replaces it with
 * getOnlineAutoResponse when that returns a model. Saving writes the form into the held model,
 * creating one if none exists, and a background task sends it to saveAutoResponse behind a
 * non-cancelable progress dialog. The result appears as an alert dialog while the screen is
 * started and as a toast otherwise, decided by the active flag. While visible, the screen also
 * binds to dermservice and listens for online-status broadcasts.
 */
package com.galvevik.views;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.controllers.sessionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.AutoResponseModel;
import com.galvevik.services.dermservice;

import java.util.UUID;

public class auto_responder extends AppCompatActivity {
    sessionController controller;
    private Switch enabled;
    private EditText auto_respond_msg;
    /**
     * The one model that the form and both tasks work on; it is null until a local or online
     * response exists, and it is set by the sync task or by the first save.
     */
    private AutoResponseModel autoresponse;
    /**
     * One dialog reused by every save: each saveUpdateResponse shows it, its onPostExecute hides
     * it, and onDestroy dismisses it.
     */
    private ProgressDialog progress;
    /**
     * True between onStart and onStop; it decides whether save results get a dialog or a toast.
     */
    boolean active = false;
    private dermservice mdermservice;
    /**
     * Set only by onServiceConnected; teardown checks it so that unbind runs only for a live
     * binding.
     */
    private boolean bound = false;
    /**
     * Receives the online-status broadcasts registered in onStart and onResume, and reads their
     * extras into locals.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // intent can contain any data
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)) {
                boolean state = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);
            }
        }
    };
    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be a dermservice.LocalBinder; any other binder type makes
            // this cast throw ClassCastException.
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            mdermservice.setBounded(true);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // onPause and onStop both run this teardown, and once bound has been cleared the second
        // skips it, since unbinding a connection that is not bound throws.
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        // Binds this activity to the service
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds this activity from the service
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        // Starting as well as binding keeps the service running after this activity unbinds.
        startService(intent);
        // Binds this activity to the service
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The hidden progress dialog still holds its window until it is dismissed.
        progress.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_responder);
        controller = new sessionController(this);
        auto_respond_msg = findViewById(R.id.txtauto_response);
        enabled = findViewById(R.id.auto_responder_enabled);
        // The local copy fills the form at once; if it is null, refreshautoresp leaves the fields
        // at their layout defaults.
        autoresponse = controller.getOfflineResponse();
        progress = new ProgressDialog(this);
        // Non-cancelable, so the user cannot dismiss it while a save is running.
        progress.setCancelable(false);
        refreshautoresp();
        Toast.makeText(getApplicationContext(),R.string.refreshing,Toast.LENGTH_SHORT).show();
        // When the online copy arrives, it overwrites both the model and any edits made to the
        // fields in the meantime.
        new SyncAutoResponse().execute();
    }

    private void refreshautoresp() {
        if (autoresponse != null) {
            auto_respond_msg.setText(autoresponse.getMessage());
            enabled.setChecked(autoresponse.isEnabled());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    public void SaveUpdate(View view) {
        // An empty message is rejected with a toast and nothing is saved; whitespace-only text
        // passes this check.
        if (auto_respond_msg.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.response_cannot_be_empty, Toast.LENGTH_SHORT).show();
        } else {
            if (autoresponse == null) {
                // On a first save with no model, both timestamps take the current time, the switch
                // becomes 1 or 0, and a fresh random UUID string is generated; the other arguments
                // are fixed values.
                autoresponse = new AutoResponseModel(auto_respond_msg.getText().toString(),
                        System.currentTimeMillis(), System.currentTimeMillis(), enabled.isChecked() ? 1 : 0, 0, UUID.randomUUID().toString(), 1, -1L);
            } else {
                // The existing model is changed in place, so the held object already carries the
                // edit even if the save then fails.
                autoresponse.setMessage(auto_respond_msg.getText().toString());
                autoresponse.setEnabled(enabled.isChecked());
            }
            // Constructing the task shows the progress dialog on the main thread before execute
            // starts.
            new saveUpdateResponse(autoresponse).execute();
        }
    }

    private class SyncAutoResponse extends AsyncTask<Void, Void, AutoResponseModel> {

        @Override
        protected AutoResponseModel doInBackground(Void... voids) {
            // A null result leaves the current model and the fields unchanged.
            return controller.getOnlineAutoResponse();
        }

        @Override
        protected void onPostExecute(AutoResponseModel autoResponseModel) {
            super.onPostExecute(autoResponseModel);
            if (autoResponseModel != null) {
                autoresponse = autoResponseModel;
                refreshautoresp();
            }
        }
    }

    private class saveUpdateResponse extends AsyncTask<Void, Void, ActionResponseModel> {
        /**
         * The model to send, captured when the task is constructed on the main thread.
         */
        private AutoResponseModel model;

        public saveUpdateResponse(AutoResponseModel autoResponseModel) {
            model = autoResponseModel;
            progress.setMessage(getString(R.string.saving_changes_please_wait));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            return controller.saveAutoResponse(model);
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            // hide() keeps the dialog object so later saves can show it again. It is hidden on
            // both paths, so it is not left up when the screen is returned to.
            progress.hide();
            // While the screen is started, the result gets a dialog with a close button; after
            // onStop it falls back to a toast.
            if (active) {
                AlertDialog.Builder builder = new AlertDialog.Builder(auto_responder.this);
                builder.setCancelable(false);
                builder.setIcon(R.mipmap.dermcarelogo);
                // isStatus chooses between the success text and the failure text.
                builder.setMessage(actionResponseModel.isStatus() ? R.string.save_success : R.string.save_failure);
                // The close button does nothing of its own, and pressing it simply closes the
                // dialog.
                builder.setPositiveButton(R.string.action_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            } else {
                Toast.makeText(auto_responder.this, actionResponseModel.isStatus() ? R.string.save_success : R.string.save_failure, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
