/*
 * Shows one infection report loaded through issuesController: a title built from the conversation
 * partner's name, the complaint text and a grid of the report's files. The intent extras "id",
 * "user_id" and "ismine" select the infection, the conversation and the title prefix. Tapping a
 * grid cell that has a local file opens photo_viewer with that file's paths, the report text and
 * the same title. While visible, the screen also starts and binds dermservice and listens for
 * online-status broadcasts, using bound so the binding is released once.
 */
package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.adapter.issue_previewDataAdapter;
import com.galvevik.controllers.issuesController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.InfectionFileModel;
import com.galvevik.models.InfectionModel;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.services.dermservice;

public class issue_preview extends AppCompatActivity {

    private InfectionModel infection;
    private GridView gridView;
    private issue_previewDataAdapter gridAdapter;
    private TextView tv_issue_message;
    private TextView tv_issue_recipient;
    private issuesController issuescontroller;
    private SessionThreadModel currentthread;
    private Long infectionid;
    /**
     * Defaults to true and is overwritten in onCreate from the "ismine" extra, which also defaults
     * to true.
     */
    private boolean ismine=true;


    /**
     * Set only in onServiceConnected, which arrives after bindService returns, and cleared on
     * release or disconnect.
     */
    private boolean bound = false;
    private dermservice mdermservice;

    /**
     * getAction() must be non-null and the intent must carry extras, because getExtras() is
     * dereferenced directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase(databaseconstants.intent_filter_online_status)) {
                boolean status = intent.getExtras().getBoolean(databaseconstants.status_online);
                Long lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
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
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            // Tells the service a client is attached. The release in onPause and onStop sets this
            // back to false before unbinding.
            mdermservice.setBounded(true);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // unbindService throws IllegalArgumentException on a connection that is not bound, so the
        // flag gates it. After onPause has released the binding, the same block in onStop is
        // skipped.
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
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

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        // Starting the service as well as binding it keeps it alive after this screen unbinds.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Handles the up arrow enabled in onCreate. Every other item is also reported as handled.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_issue_preview);

        gridView =  findViewById(R.id.gridIssuegallery);
        tv_issue_message=findViewById(R.id.issue_message);
        tv_issue_recipient=findViewById(R.id.issue_recipient);

        // getSupportActionBar() returns null when the theme has no action bar, so this screen's
        // theme must provide one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        // A missing extra gives 0 for either id, and a 0 infection id is passed to the controller
        // as is.
        infectionid = getIntent().getLongExtra("id",0L);
        Long user_id = getIntent().getLongExtra("user_id",0L);

        ismine = getIntent().getBooleanExtra("ismine",true);
        issuescontroller=new issuesController(this);


        // currentthread is used below without a null check, so convwith must return a thread
        // whenever the infection exists.
        currentthread=issuescontroller.convwith(user_id);

        infection = issuescontroller.getofflineinfection(infectionid);
        // With no infection, the screen stays as the layout defines it, with no title, message or
        // grid adapter.
        if(infection!=null) {
            // Declared final so the click listener can capture it. With ismine true, last name L
            // and first name F give "Doc.L F"; with ismine false they give "L F".
            final String title = (ismine?"Doc.":"") +  currentthread.otheruser_lastname + " " + currentthread.otheruser_firstname;
            setTitle(title);
            tv_issue_message.setText(getString(R.string.complaint) + " " + infection.message);

            // The click handler reads infection.files by position, so it relies on getFiles()
            // listing the same entries in the same order.
            gridAdapter = new issue_previewDataAdapter(this, android.R.layout.simple_list_item_1, infection.getFiles());
            gridView.setAdapter(gridAdapter);


            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The tapped position indexes infection.files directly.
                    InfectionFileModel f = infection.files.get(position);
                    // localfile must be non-null. Cells whose local file is empty do nothing when
                    // tapped.
                    if (!f.localfile.isEmpty()) {
                        Intent intent = new Intent(issue_preview.this, photo_viewer.class);
                        intent.putExtra("id", f.id);
                        // The partner id comes from the loaded thread, not straight from the
                        // "user_id" extra that selected it.
                        intent.putExtra("user_id",currentthread.otheruser_id);
                        intent.putExtra(databaseconstants.photoviewer_local_file, f.getLocalfile());
                        intent.putExtra(databaseconstants.photoviewer_server_file, f.getServerfile());
                        intent.putExtra(databaseconstants.photoviewer_details, infection.getMessage());
                        intent.putExtra(databaseconstants.photoviewer_title, title);
                        startActivity(intent);
                    }
                }

            });

        }
    }

}
