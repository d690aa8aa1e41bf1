/*
 * Shows the medical notes stored for the other user of one session thread in a grid, and lets the
 * user open, add, share or delete them. onCreate loads the thread from the "user_id" extra, and
 * refreshmednotes then fills the grid from the notes controller. The grid is filled again on every
 * resume and after each delete, so it follows the stored list. A tap and addnote open
 * med_notes_add with an edit flag, while a long press offers share and delete dialogs that start
 * background tasks. Both tasks use the single progress dialog made in onCreate. While visible, the
 * activity starts and binds the derm service and listens for online-status broadcasts.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.adapter.medinote_listDataAdapter;
import com.galvevik.adapter.share_listDataAdapter;
import com.galvevik.controllers.mednotesController;
import com.galvevik.controllers.sessionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.interfaces.OnShareClickListener;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.MedicalNote;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.services.dermservice;
import com.galvevik.utils.SimpleDividerItemDecoration;

import java.util.List;

public class medical_notes extends AppCompatActivity {

    private GridView gridView;
    /**
     * Loaded in onCreate before the first refresh; its other user's id keys every note query and
     * is the id passed on to med_notes_add, so it must be set before refreshmednotes or addnote
     * run.
     */
    private SessionThreadModel conversation;
    private sessionController sessioncontroller;
    private mednotesController mednotescontroller;
    private TextView empty;
    /**
     * One dialog serves both tasks: each task's constructor sets the message and shows it, and
     * onPostExecute only hides it. It is not cancelable, so the user cannot dismiss it while a
     * delete or share is still running.
     */
    private ProgressDialog progress;

    /**
     * True only between onServiceConnected and the next unbind. mdermservice stays null until the
     * first connection arrives, so every setBounded and unbindService call is guarded by this
     * flag.
     */
    private boolean bound=false;
    private dermservice mdermservice;
    /**
     * Acts only on the online-status action and reads the online flag, last-seen time and
     * conversation id from the intent extras.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)){
                Boolean isonline    = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastseen       = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid  = intent.getExtras().getInt(databaseconstants.status_conversationid);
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
            // The cast holds only because the service returns its own LocalBinder, which gives
            // direct access to the service object in this process.
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            // Tells the service that an activity is attached; each unbind below first calls
            // setBounded(false) to undo it.
            mdermservice.setBounded(true);
        }
    };




    @Override
    public void onPause(){
        super.onPause();
        // Stops status broadcasts from reaching the activity while it is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Calling unbindService for a connection that is not bound throws
        // IllegalArgumentException. Clearing the flag also keeps onStop from unbinding a second
        // time after onPause has already done it.
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }
    @Override
    public void onStart(){
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);

        Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callback
        // arrives later, so bound stays false until onServiceConnected runs.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    public void onStop(){
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);

        Intent intent = new Intent(this, dermservice.class);
        // Starting the service as well as binding it keeps it alive when onPause or onStop
        // unbinds.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Reloads on every resume, so a note saved in med_notes_add shows up when the user comes
        // back to this screen.
        refreshmednotes();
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
        setContentView(R.layout.activity_medical_notes);
        sessioncontroller       = new sessionController(this);
        mednotescontroller      = new mednotesController(this);
        progress                = new ProgressDialog(this);
        progress.setCancelable(false);
        gridView                = findViewById(R.id.grid_notes);
        empty                   = findViewById(R.id.empty);
        // Defaults to 0 when the extra is missing, and that id is still passed to
        // getsessionthread.
        int userid              = getIntent().getIntExtra("user_id",0);
        conversation            = sessioncontroller.getsessionthread(userid);
        // The title is last name, space, first name, an apostrophe, then the notes label, for
        // example "Lastname Firstname' " followed by that label.
        String patienttitle     = conversation.getOtheruser_lastname() + " " + conversation.getOtheruser_firstname() + "\' " + getString(R.string.med_notes);
        setTitle(patienttitle);
        refreshmednotes();
    }

    private void refreshmednotes(){
        // Read on the UI thread. The same list backs the adapter and is captured by both
        // listeners, so a grid position is also an index into this list. Each call replaces the
        // adapter and both listeners.
        final List<MedicalNote> notes = mednotescontroller.getnotesffline(conversation.getOtheruser_id());
        // With zero notes the empty label is shown, and the grid still gets an adapter over the
        // empty list.
        if(notes.size()==0){
            empty.setVisibility(View.VISIBLE);
        }else{
           empty.setVisibility(View.GONE);
        }
        medinote_listDataAdapter adapter = new medinote_listDataAdapter(this,  android.R.layout.simple_list_item_1,notes );
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MedicalNote note = notes.get(i);
                Intent intent= new Intent(medical_notes.this, med_notes_add.class);
                // A true edit flag plus the note id asks med_notes_add to open an existing note;
                // addnote sends false and no id.
                intent.putExtra(databaseconstants.med_note_isedit,true);
                intent.putExtra("id",note.getId());
                intent.putExtra("user_id",conversation.getOtheruser_id());
                startActivity(intent);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(medical_notes.this);
                final MedicalNote note = notes.get(i);

                builder.setTitle(R.string.options);
                // The order of these two labels decides 'which' below: 0 shares the note and 1
                // deletes it.
                builder.setItems(new CharSequence[]
                                {getString(R.string.share), getString(R.string.delete)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                if(which==0){
                                    final AlertDialog.Builder alert = new AlertDialog.Builder(medical_notes.this);
                                    alert.setTitle(getString(R.string.share_note_with));
                                    LayoutInflater inflater = getLayoutInflater();
                                    View sharelayout = inflater.inflate(R.layout.fragment_sharelist, null);

                                    // Each row of this list is a possible recipient; tapping one
                                    // starts shareNoteTask for that thread and leaves the share
                                    // dialog open, so the note can be sent to several people in
                                    // turn.
                                    List<SessionThreadModel> doclist = sessioncontroller.getDoclist();
                                    RecyclerView sharelist = sharelayout.findViewById(R.id.rv_share_list);
                                    share_listDataAdapter adapter = new share_listDataAdapter(medical_notes.this,doclist,new OnShareClickListener() {
                                        @Override
                                        public void share(int position, SessionThreadModel threadModel) {
                                            // The builder is only stored by the task; the toast
                                            // reports the result.
                                            new shareNoteTask(threadModel,note,alert).execute();
                                        }
                                    });
                                    sharelist.setAdapter(adapter);
                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(medical_notes.this, RecyclerView.VERTICAL, false);
                                    sharelist.setLayoutManager(layoutManager);
                                    sharelist.setHasFixedSize(false);
                                    sharelist.addItemDecoration(new SimpleDividerItemDecoration(getResources()));
                                    alert.setView(sharelayout);

                                    // The handler is empty, so the Close button only dismisses the
                                    // dialog.
                                    alert.setPositiveButton(R.string.action_close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    });
                                    alert.setIcon(R.mipmap.dermcarelogo);
                                    alert.show();
                                    // Returns here so the delete branch below is not tested after
                                    // a share.
                                    return;
                                }
                                if(which==1){
                                    AlertDialog.Builder alert = new AlertDialog.Builder(medical_notes.this);
                                    alert.setIcon(R.mipmap.dermcarelogo);
                                    alert.setTitle(getString(R.string.action_confirm_action));
                                    alert.setMessage(getString(R.string.prompt_confirm_delete));
                                    alert.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The note is deleted only from the confirm button;
                                            // Cancel closes the dialog and does nothing else.
                                            new deleteNoteTask(note).execute();
                                        }
                                    });
                                    alert.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    });
                                    alert.create().show();
                                    return;
                                }
                            }
                        });
                builder.show();
                // Returning true consumes the long press, so the item-click listener does not also
                // open the note.
                return true;
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         // Home finishes the activity; with no break, control still falls through to the
         // superclass call.
         switch((item.getItemId())){
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens med_notes_add in create mode for the same other user. The new note appears through the
     * refresh that runs in onResume on return.
     */
    public void addnote(View v){
        Intent intent = new Intent(this, med_notes_add.class);
        intent.putExtra(databaseconstants.med_note_isedit,false);
        intent.putExtra("user_id",conversation.getOtheruser_id());
        startActivity(intent);
    }

    /**
     * The constructor runs on the calling (UI) thread and shows the progress dialog before
     * execute. doInBackground runs the delete off the UI thread, and onPostExecute runs back on
     * the UI thread to hide the dialog, show a toast and rebuild the grid, whether or not the
     * delete succeeded.
     */
    private class deleteNoteTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private MedicalNote note;
        public deleteNoteTask(MedicalNote note){
            this.note=note;
            progress.setMessage(getString(R.string.deleting_please_wait));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... params) {
            return mednotescontroller.deletenote(note);
        }

        @Override
        protected void onPostExecute(final ActionResponseModel model) {
            super.onPostExecute(model);
            progress.hide();
            // A true status picks the success message; any other status picks the failure message.
            int messageid = model.isStatus() ? R.string.delete_successful : R.string.delete_failed;
            Toast.makeText(medical_notes.this, messageid, Toast.LENGTH_LONG).show();
            refreshmednotes();
        }
    }


    /**
     * Follows the same pattern as deleteNoteTask: show the dialog in the constructor, call the
     * controller in the background, then hide the dialog and toast on the UI thread. It does not
     * rebuild the grid.
     */
    private class shareNoteTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private SessionThreadModel threadModel;
        private AlertDialog.Builder alert;
        private MedicalNote note;
        public shareNoteTask(SessionThreadModel threadModel,MedicalNote note,  AlertDialog.Builder alert){
            this.threadModel=threadModel;
            this.alert=alert;
            this.note=note;
            // The message names the recipient, with the first name before the last name, for
            // example "<sharing label> Firstname Lastname <wait label>".
            progress.setMessage(getString(R.string.sharing_note_with) + " " +  threadModel.getOtheruser_firstname() + " " + threadModel.getOtheruser_lastname() + " " + getString(R.string.please_wait));
            progress.show();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... params) {
            return mednotescontroller.shareNote(threadModel,note);
        }

        @Override
        protected void onPostExecute(final ActionResponseModel model) {
            super.onPostExecute(model);
            progress.hide();
            int messageid = model.isStatus() ? R.string.share_successful : R.string.share_failed;
            Toast.makeText(medical_notes.this, messageid, Toast.LENGTH_LONG).show();
        }
    }



}
