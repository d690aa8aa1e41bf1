/*
 * Lets the user write a new medical note about the other party of a session thread, or edit a
 * stored note, and saves it through mednotesController on a background task. onCreate reads the
 * note id, the other user's id and an edit flag from the intent, and when editing it loads the
 * stored note into the fields. SaveUpdate checks that both fields are filled, builds or updates
 * the MedicalNote and passes it to saveUpdateNoteTask. That task shows a progress dialog, saves,
 * and then shows a result dialog whose one button closes the screen. While visible, the screen
 * binds dermservice and listens for online status broadcasts.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.controllers.mednotesController;
import com.galvevik.controllers.sessionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.MedicalNote;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.models.UserModel;
import com.galvevik.services.dermservice;

import java.util.UUID;

public class med_notes_add extends AppCompatActivity {

    /**
     * Id of the note to edit, from the "id" extra; 0 when absent.
     */
    private int id = 0;
    private Button addNoteToDB;
    private EditText contentEditText;
    private EditText titleEditText;
    private mednotesController controller;
    private MedicalNote note;
    private String editTitle;
    private ProgressDialog progress;
    /**
     * Decides whether onCreate loads a stored note, whether SaveUpdate builds a new note, and
     * which wording both dialogs use.
     */
    private boolean isEdit;
    private sessionController sessioncontroller;
    /**
     * Session thread for the user_id extra; it supplies the recipient's username and id for a new
     * note.
     */
    private SessionThreadModel conversation;
    private dermservice mdermservice;
    private boolean bound = false;

    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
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
        // Once onPause has unbound, the cleared flag makes onStop skip this block.
        if (bound) {
            // The service is told it is no longer bound before the connection is released.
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
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        // startService makes dermservice a started service, so it keeps running after this screen
        // unbinds.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)) {
                boolean isOnline = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_med_notes_add);

        addNoteToDB = findViewById(R.id.addNoteToDB);
        titleEditText = findViewById(R.id.TitleEditText);
        contentEditText = findViewById(R.id.ContentEditText);

        controller = new mednotesController(this);
        sessioncontroller = new sessionController(this);

        progress = new ProgressDialog(this);


        Intent intent = getIntent();
        editTitle = intent.getStringExtra("title");
        id = intent.getIntExtra("id", 0);
        int user_id = intent.getIntExtra("user_id", 0);
        conversation = sessioncontroller.getsessionthread(user_id);

        // With the flag absent this defaults to false, which means a new note.
        isEdit = intent.getBooleanExtra(databaseconstants.med_note_isedit, false);

        if (isEdit) {
            // Edit mode loads the note by id, shows its id in the title after "#", fills both
            // fields and relabels the save button.
            note = controller.getnote(id);
            setTitle(getString(R.string.editNote) + " #" + note.getId());
            titleEditText.setText(note.getCaption());
            contentEditText.setText(note.getNotes());
            addNoteToDB.setText(getResources().getString(R.string.updateNoteButton));
        }
    }


    public void SaveUpdate(View view) {
        String title = titleEditText.getText().toString();
        String text = contentEditText.getText().toString();

        // Input is rejected only when a field is exactly empty, so a title of spaces still passes
        // and is saved.
        if (title.equals("") || text.equals("")) {

            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.validation), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (!isEdit) {
            // A new note gets -1 as its first argument, a random UUID string, the current time for
            // both timestamps, the recipient from conversation and the author details from the
            // current user.
            UserModel mineuser = controller.getUser();
            note = new MedicalNote(-1, UUID.randomUUID().toString(), text, System.currentTimeMillis(), null,
                    conversation.getOtheruser_username(), System.currentTimeMillis(), conversation.getOtheruser_id(), title, mineuser.getServerid(), mineuser.getFirstname(),
                    mineuser.getLastname(), mineuser.getUsername());
        } else {
            // When editing, the loaded note is kept and only its update time, caption and text
            // change.
            note.setDateupdated(System.currentTimeMillis());
            note.setCaption(title);
            note.setNotes(text);
        }
        new saveUpdateNoteTask(note).execute();

    }

    /**
     * The constructor runs on the calling UI thread and shows the progress dialog before execute;
     * the save runs in doInBackground and the result dialog runs on the UI thread in
     * onPostExecute.
     */
    private class saveUpdateNoteTask extends AsyncTask<Void, Void, ActionResponseModel> {

        private MedicalNote note;

        public saveUpdateNoteTask(MedicalNote note) {
            this.note = note;
            // The progress message uses the update wording when editing and the save wording
            // otherwise.
            progress.setMessage(getString(isEdit ? R.string.updating_note_please_wait : R.string.saving_note));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... params) {
            return controller.saveMedicalNote(note);
        }


        @Override
        protected void onPostExecute(ActionResponseModel response) {
            super.onPostExecute(response);
            progress.dismiss();
            AlertDialog.Builder build = new AlertDialog.Builder(med_notes_add.this);
            // The dialog cannot be dismissed by back or outside taps, so Close is the only way out
            // and it finishes the screen.
            build.setCancelable(false);
            build.setIcon(R.mipmap.dermcarelogo);


            // isEdit picks the update or save pair and isStatus picks success or failure; for
            // example, a new note whose response status is false shows save_failed.
            build.setMessage(isEdit ? response.isStatus() ? R.string.update_successful : R.string.update_failed : response.isStatus() ? R.string.save_successful : R.string.save_failed);
            build.setPositiveButton(R.string.action_close, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            });
            build.show();
        }
    }

}
