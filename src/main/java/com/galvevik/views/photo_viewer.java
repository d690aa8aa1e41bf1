/*
 * Shows one photo from a local file path passed in the launching intent, with a details line and a
 * screen title taken from the same extras. While visible, the activity binds to dermservice and
 * listens for online-status broadcasts, using the same lifecycle as the other views. The bound
 * flag, set by the connection callbacks, decides whether onPause or onStop must call
 * setBounded(false) and unbind. The image loads once, in onCreate.
 */
package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.db.databaseconstants;
import com.galvevik.services.dermservice;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class photo_viewer extends AppCompatActivity {

    private dermservice mdermservice;
    /**
     * Set when the service connects and cleared on disconnect or unbind, so unbindService runs
     * only while a binding exists.
     */
    private boolean bound = false;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the online-status action and reads the online flag, last-seen time and
            // conversation id from the extras.
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)) {

                boolean online = intent.getExtras().getBoolean(databaseconstants.status_online);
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
            // The cast assumes dermservice returns its LocalBinder, which gives the service object
            // in this process.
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
        // unbindService throws when nothing is bound, so the flag guards it, and clearing it keeps
        // a later onStop from unbinding again.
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


        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, filter);
        bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);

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
        // Starting the service before binding keeps it alive after this activity unbinds in
        // onPause or onStop.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, filter);
        bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Every menu selection is reported as handled, and the home button closes the viewer.
        return true;
    }


    private PhotoView photoView;
    private TextView textView;

    private String title;

    private String details;

    private String localfile;

    private String serverfile;
    private TextView TryAgain;
    private ProgressBar progress;




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_viewer);

        photoView = findViewById(R.id.photo_view);

        textView = findViewById(R.id.tv_photo_view);


        // Shows the up arrow, whose home item is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // All four values come from intent extras, and any extra that is absent is read as null.
        details = getIntent().getStringExtra(databaseconstants.photoviewer_details);


        localfile = getIntent().getStringExtra(databaseconstants.photoviewer_local_file);
        serverfile = getIntent().getStringExtra(databaseconstants.photoviewer_server_file);
        title = getIntent().getStringExtra(databaseconstants.photoviewer_title);



        textView.setText(details);

        setTitle(title);

        // The photo is decoded only when a non-empty local path was passed, otherwise the view
        // keeps no image.
        if (!(localfile == null || localfile.isEmpty()) ) {
            File imgFile = new File(localfile);

            // decodeFile returns null when the file is missing or cannot be decoded, and setting a
            // null bitmap leaves the view empty.
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            photoView.setImageBitmap(myBitmap);
        }



    }
}
