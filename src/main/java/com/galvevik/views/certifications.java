/*
 * Shows a user's certifications in a two-column grid, first from the controller's offline store
 * and then from a server fetch run on a background AsyncTask. Both onCreate and onResume start
 * this load. While visible, the activity binds to dermservice and listens for local broadcasts. An
 * upload broadcast carrying a guid makes the adapter refresh that one item from the offline store,
 * and the adapter's retry callback hands a certification back to the bound service. Whether the
 * list belongs to the signed-in user decides the add button, the title and whether fetching waits
 * on uploads.
 */
package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.adapter.certificationsDataAdapter;
import com.galvevik.controllers.certificationController;
import com.galvevik.db.databaseconstants;
import com.galvevik.interfaces.OnCertificationsEventListeners;
import com.galvevik.models.CertificationModel;
import com.galvevik.services.dermservice;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class certifications extends AppCompatActivity implements OnCertificationsEventListeners {

    private RecyclerView recyclerView;
    private certificationController controller;
    private Button tryAgain;
    private ProgressBar progress;

    /**
     * True only when the servid extra equals the controller's user server id; it is passed to the
     * adapter and drives the add button, the title and the upload check in LoadCertifications.
     */
    private boolean ismine = false;
    private int userid;
    private String fullname;
    private String email;
    private String username;
    private String firstname;
    private String lastname;
    private String profilepix;
    private String thumbnail;
    private String role;

    private FloatingActionButton addcertification;

    private certificationsDataAdapter adapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Set in onServiceConnected; until then it stays null.
     */
    private dermservice mdermservice = null;
    /**
     * Guards unbindService, which throws IllegalArgumentException for a connection that is not
     * bound; resetting it lets onPause and onStop both run without unbinding twice.
     */
    private boolean bound = false;
    private int hot_number = 0;

    @Override
    protected void onStart() {
        super.onStart();

        // The filter accepts both the message-sent and certification-upload actions, but onReceive
        // acts only on the upload action.
        IntentFilter messageFilter = new IntentFilter(databaseconstants.intent_filter_message_sent);
        messageFilter.addAction(databaseconstants.intent_filter_upload_certification);

        Intent bindIntent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, messageFilter);
        // BIND_AUTO_CREATE creates the service if needed; mConnection flips bound once the binder
        // arrives.
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            this.unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            this.unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certifications);

        Intent intent = getIntent();
        // This default-0 value is replaced below by the servid extra, which is the id used for
        // every lookup and fetch.
        userid=  intent.getIntExtra("userid", 0);

        tryAgain = findViewById(R.id.tryagain);
        progress = findViewById(R.id.progress);
        recyclerView = findViewById(R.id.recycleView);
        addcertification = findViewById(R.id.add_certification);
        recyclerView.setHasFixedSize(false);
        // Span count 2 lays items out in two columns.
        GridLayoutManager mLayoutManager =
                new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);

        controller = new certificationController(this);

        userid= getIntent().getExtras().getInt("servid");
        fullname = getIntent().getExtras().getString("name");
        username = getIntent().getExtras().getString("username");
        firstname = getIntent().getExtras().getString("firstname");
        lastname = getIntent().getExtras().getString("lastname");
        profilepix = getIntent().getExtras().getString("profilepix");
        thumbnail = getIntent().getExtras().getString("thumbnail");
        email = getIntent().getExtras().getString("email");
        role = getIntent().getExtras().getString("rolename");

        // For example, servid 42 matching the signed-in user's server id 42 gives the plain title
        // and a visible add button; any other id gives "firstname lastname" before the title text.
        if (userid ==controller.getU().getServerid())
        {
            ismine = true;
            addcertification.setVisibility(View.VISIBLE);

            this.setTitle(getString(R.string.nav_certifications));
        }
        else {
            this.setTitle(firstname+ " "+lastname + " " +getString(R.string.nav_certifications));
        }

        LoadCertifications();
    }

    /**
     * Recreates the adapter from the offline list on every call. An empty list shows the progress
     * bar and runs a first-load fetch, whose failure shows the try-again button. A non-empty list
     * runs a refresh fetch, whose failure only shows a message.
     */
    private void LoadCertifications()
    {
        List<CertificationModel> initiallist = controller.getOfflineCertifications(userid);
        adapter = new certificationsDataAdapter(this,initiallist, ismine, this);
        recyclerView.setAdapter(adapter);

        if (initiallist.size() == 0) {

            progress.setVisibility(View.VISIBLE);

            // For the user's own list, the server fetch is skipped while the controller reports an
            // upload in progress.
            if (!ismine || !controller.getIsUploading()) {
                LoadCertificationsAsync worker = new LoadCertificationsAsync(userid, false);
                worker.execute();
            }
        } else {
            progress.setVisibility(View.GONE);

            // Unlike the empty case, this upload check applies to other users' lists too.
            if (!controller.getIsUploading()) {
                displaymessage(getString(R.string.refreshing));
                LoadCertificationsAsync worker = new LoadCertificationsAsync(userid, true);
                worker.execute();
            }
        }
    }

    /**
     * Broadcast Receiver
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_new_notification))
            {
            }
            else if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_upload_certification))
            {
                // The guid picks the stored certification so only that row is updated, showing its
                // new state without reloading the list.
                String guid = intent.getStringExtra("guid");
                CertificationModel cm = controller.getOfflineCertificationGuid(guid);
                adapter.update(cm);
            }
        }
    };

    public ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the flag keeps onPause and onStop from unbinding a dropped connection.
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            // Tells the service a client is bound.
            mdermservice.setBounded(true);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction(databaseconstants.intent_filter_upload_certification);
        Intent bindIntent = new Intent(this, dermservice.class);
        // Starting as well as binding keeps the service running after this activity unbinds in
        // onPause or onStop.
        this.startService(bindIntent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, messageFilter);
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);


        // Runs on every return to the foreground, so the offline list is re-read and a server
        // fetch may start again.
        LoadCertifications();
    }

    /**
     * Fetches one user's certifications off the main thread; isRefresh only chooses how a failure
     * is shown.
     */
    private class LoadCertificationsAsync extends AsyncTask<Void,Void,List<CertificationModel>> {

        private int userid;
        private boolean isRefresh;

        public LoadCertificationsAsync(int userid, boolean isRefresh) {
            this.userid = userid;
            this.isRefresh = isRefresh;
        }

        @Override
        protected List<CertificationModel> doInBackground(Void... voids) {
            // A null result is treated as a failed fetch in onPostExecute.
            return controller.getOnlineCertifications(userid);
        }

        @Override
        protected void onPostExecute(List<CertificationModel> certifications) {
            super.onPostExecute(certifications);
            // A non-null list replaces the adapter contents even when empty, and an empty one also
            // shows the no-certifications message.
            if (certifications != null) {
                adapter.setCertificationModelList(certifications);
                if (certifications.size() == 0) {
                    displaymessage(getString(R.string.no_certifications_at_this_time));
                }
            } else {
                if (isRefresh) {
                    displaymessage(getString(R.string.error_refresh_failed));
                } else {
                    // On a failed first load, the button shakes and each click starts a new task
                    // with the same userid and isRefresh. The button stays visible after the
                    // click.
                    tryAgain.startAnimation(AnimationUtils.loadAnimation(certifications.this, R.anim.shake));
                    tryAgain.setVisibility(View.VISIBLE);
                    tryAgain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoadCertificationsAsync loadCertificationsAsync = new LoadCertificationsAsync(userid, isRefresh);
                            loadCertificationsAsync.execute();
                        }
                    });
                }
            }

            // Hidden in every outcome, success or failure.
            progress.setVisibility(View.GONE);
        }
    }

    private void displaymessage(String message) {
        // android.R.id.content is the activity's root content view, so the snackbar anchors to the
        // whole screen.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message,
                Snackbar.LENGTH_LONG);

        snackbar.setActionTextColor(Color.RED);

        snackbar.show();
    }

    /**
     * Takes a View so it can serve as a click handler; opens add_certification without passing any
     * extras.
     */
    public void addCertification(View view) {
        Intent intent = new Intent(this, add_certification.class);
        startActivity(intent);
    }

    @Override
    public void retryUpload(CertificationModel certification, int position) {

        // position is not used; the whole model goes to the bound service, which is only set after
        // onServiceConnected.
        mdermservice.uploadCertification(certification);
    }
}
