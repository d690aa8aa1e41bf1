/*
 * Lists the QR browser entries that AccountController returns in a RecyclerView and lets the user
 * remove them. This activity is the adapter's OnQrBrowserEventListener: deleteQRBrowser starts a
 * background task that asks the controller to delete the entry, and the row leaves the list only
 * on a successful response. One progress dialog, created in onCreate, covers each deletion and is
 * dismissed when the activity is destroyed. The service binding and the online-status receiver are
 * set up on start and resume and released on pause and stop.
 */
package com.galvevik.views;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.adapter.qrBrowserDataAdapter;
import com.galvevik.controllers.AccountController;
import com.galvevik.db.databaseconstants;
import com.galvevik.interfaces.OnQrBrowserEventListener;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.QRModel;
import com.galvevik.services.dermservice;

import java.util.List;

public class desktop_web extends AppCompatActivity implements OnQrBrowserEventListener {
/**
 * Guards the unbind in onPause and onStop, so the service is told it is unbound and released only
 * once.
 */
private boolean bound=false;
private AccountController controller;
private qrBrowserDataAdapter adapter;
private ProgressDialog progress;
private RecyclerView recyclerView;
private LinearLayoutManager linearLayoutManager;
private List<QRModel> modelList;
    private dermservice mdermservice;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status))
            {
                boolean status = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int status_conv_id = intent.getExtras().getInt(databaseconstants.status_conversationid);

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
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            mdermservice.setBounded(true);
        }
    };
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The hidden progress dialog still holds its window until it is dismissed.
        progress.dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galvevik_web);
        controller = new AccountController(this);
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        recyclerView = findViewById(R.id.qr_browsers); //RecyclerView
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        loadqrbrowsers();
    }
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // The service is told it is no longer bound before the connection is released.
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
        Intent intent = new Intent(this,dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,intentFilter);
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
        Intent intent = new Intent(this,dermservice.class);
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,intentFilter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        loadqrbrowsers();
    }
    void loadqrbrowsers()
    {
        // Each call replaces the adapter with a fresh one over a newly fetched list, discarding
        // any rows removed locally since.
        modelList = controller.getqrs();
        adapter = new qrBrowserDataAdapter(modelList,this,this);
        recyclerView.setAdapter(adapter);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so the menu event is consumed even for ids this screen does
        // not handle.
        return true;
    }
    @Override
    public void deleteQRBrowser(QRModel model, int position)
    {
        deleteQrBrowserAsync del = new deleteQrBrowserAsync(model,position);
        del.execute();
    }
    private class deleteQrBrowserAsync extends AsyncTask<Void,Void,ActionResponseModel>
    {
        private QRModel model;
        private int position;

        /**
         * Shows the progress dialog as soon as the task is constructed, before execute, on the
         * thread that creates it.
         */
        public deleteQrBrowserAsync(QRModel model,int pos)
        {
            this.model =model;
            this.position = pos;
            progress.setMessage(getString(R.string.removing_please_wait));
            progress.show();
        }
        @Override
        protected ActionResponseModel doInBackground(Void... params) {
            return controller.deleteqrbrowser(model);
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            // A null response is handled like a failed one, with the same toast.
            if(actionResponseModel!=null)
            {
                if(actionResponseModel.isStatus())
                {
                    // Removes the row by the position captured when the delete was requested.
                    adapter.removeItem(position);
                    Toast.makeText(desktop_web.this,R.string.removed,Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(desktop_web.this,R.string.failed_to_remove,Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(desktop_web.this,R.string.failed_to_remove,Toast.LENGTH_SHORT).show();
            }
            // Only hides the dialog, so the same instance can be shown again by the next deletion.
            progress.hide();
        }
    }

    /**
     * Opens the QR scanner and finishes this screen, so going back from the scanner does not
     * return here.
     */
    public void scanQR(View v)
    {
        startActivity(new Intent(this,qr_scanner.class));
        finish();
    }
}
