/*
 * Shows one certification: it takes the stored copy by guid, or by server id if the guid finds
 * nothing, and fills the title, details text and a four-column file grid from it. A background
 * task then fetches the online copy, which replaces the stored one when it arrives. If neither
 * copy exists, a dialog tells the user and closes the screen. While visible, the activity binds to
 * dermservice, flagging it as bound, and listens for local online-status broadcasts.
 */
package com.galvevik.views;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.galvevik.R;
import com.galvevik.adapter.certificationFilesDataAdapter;
import com.galvevik.controllers.certificationController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.CertificationFileModel;
import com.galvevik.models.CertificationModel;
import com.galvevik.services.dermservice;

public class view_certification extends AppCompatActivity {
    private TextView  tv_name;
    private TextView  tv_details;
    private RecyclerView recyclerView;
    private certificationFilesDataAdapter adapter;
    private certificationController controller;
    private CertificationModel certificationModel;
    private ProgressBar progressBar;
    /**
     * Assigned only in onServiceConnected, so it is null until the first connection completes.
     */
    private dermservice mdermservice;
    /**
     * Guards every setBounded/unbindService call: it is true only between onServiceConnected and
     * the next pause, stop or disconnect.
     */
    private boolean bound = false;

    @Override
    public void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Skipping this when not bound avoids calling setBounded on a still-null service and
        // unbinding a connection that never completed.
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
        // Binding is asynchronous; mdermservice and bound are set later in
        // mConnection.onServiceConnected.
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
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        // Unlike onStart, this also starts the service, so it keeps running after the activity
        // unbinds until something stops it.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so the check always matches for broadcasts
            // delivered through it.
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)) {
                boolean status = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);
            }
        }
    };

    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; mdermservice still holds the old reference.
            bound = false;
        }
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only for a LocalBinder returned by dermservice in this process.
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            mdermservice.setBounded(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_certification);
        controller= new certificationController(this);
        String guid=getIntent().getStringExtra("guid");
        // A missing extra yields 0, which is still passed to the online fetch when no stored copy
        // exists.
        Long serverid=getIntent().getLongExtra("serverid",0L);
        tv_name=findViewById(R.id.name);
        tv_details=findViewById(R.id.details);
        recyclerView = findViewById(R.id.gallery);
        recyclerView.setHasFixedSize(false);
        // Setting Media RV
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        progressBar=findViewById(R.id.progress);
        // The guid is tried first, and the server id only when it finds nothing.
        certificationModel=controller.getOfflineCertificationGuid(guid);
        if(certificationModel==null){
            certificationModel=controller.getOfflineCertificationServerId(serverid);
        }
        // A certification stored under neither id starts empty and is loaded by the server id.
        adapter = new certificationFilesDataAdapter(certificationModel!=null?certificationModel.getFiles():new ArrayList<CertificationFileModel>(),this) ;
        recyclerView.setAdapter(adapter);
        refreshCertification();
        // The stored copy's server id wins over the intent's. For example, with no stored copy and
        // an intent server id of 42, the fetch asks for 42.
        new LoadCertificationAsync().execute(certificationModel!=null?certificationModel.getServerid():serverid);
        // refreshCertification has already hidden the spinner, so an empty file list, or no
        // stored certification, shows it again until a later refresh hides it.
        if(certificationModel==null||certificationModel.getFiles().size()==0){
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Does nothing while certificationModel is null, so the spinner and name view stay as they
     * are.
     */
    public void refreshCertification(){
        if(certificationModel!=null){
            setTitle(certificationModel.getName());
            tv_name.setVisibility(View.GONE);
            // Produces name, issuer, issue date, expiry date and description, each followed by a
            // blank line.
            tv_details.setText(certificationModel.getName()+" \n\n"+ this.getString(R.string.issuer) +": "+certificationModel.getIssuer()+" \n\n"+ this.getString(R.string.dateissued) +": "+certificationModel.getDateissued()+" \n\n"+ this.getString(R.string.expirydate) +": "+certificationModel.getExpirydate()+" \n\n"+certificationModel.getDescription()+" \n\n");
            adapter.setFiles(certificationModel.getFiles());
            // The spinner is hidden only here, so it stays visible until some certification is
            // shown.
            progressBar.setVisibility(View.GONE);
        }
    }
    public class LoadCertificationAsync extends AsyncTask<Long, Void, CertificationModel> {

        @Override
        protected CertificationModel doInBackground(Long... params) {
            // Runs off the main thread; params[0] is the single server id passed to execute.
            return controller.getOnlineCertification(params[0]);
        }

        @Override
        protected void onPostExecute(CertificationModel result) {
            super.onPostExecute(result);
            // A null result keeps any stored copy silently. The dialog appears only when there is
            // neither an online nor a stored certification.
            if (result != null) {
                certificationModel = result;
                refreshCertification();
            } else if (result == null && certificationModel == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view_certification.this);
                // The dialog cannot be dismissed by back or an outside tap, so OK, which finishes
                // the activity, is the only way out.
                builder.setCancelable(false);
                builder.setIcon(R.mipmap.dermcarelogo);
                builder.setMessage(R.string.certification_may_have_been_deleted);
                builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home/up arrow closes the screen. True is returned for every item, including ones not
        // handled here.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
