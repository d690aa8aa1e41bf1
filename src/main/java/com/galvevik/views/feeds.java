/*
 * Activity that shows the activity_feeds layout and, while in use, keeps dermservice bound and a
 * local online-status receiver registered. Setup happens in onStart and onResume, and onResume
 * also starts the service. Teardown happens in onPause and onStop, where bound decides whether the
 * service is told of the unbind and released. mConnection is the only place bound turns true and
 * mdermservice is set.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.db.databaseconstants;
import com.galvevik.services.dermservice;

public class feeds extends AppCompatActivity {
    private dermservice mdermservice;
    /**
     * This guards each call into mdermservice, which is only valid between onServiceConnected and
     * the next unbind or disconnect.
     */
    private boolean bound = false;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is matched case-insensitively against the one the filter registers, so no
            // other broadcast reaches the extras.
            if(intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status))
            {
                boolean online = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);
            }
        }
    };

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // The service hears setBounded(false) before unbindService drops the link; clearing bound
        // keeps onStop from repeating the unbind.
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later in
        // onServiceConnected.
        bindService(intent, mConnection, BIND_AUTO_CREATE);

    }

    @Override
    public void onStop() {
        super.onStop();
        // This repeats the onPause teardown and is a no-op for the service once bound is false.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        // The extra startService keeps the service alive as a started service after the unbind.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }
    /**
     * bindService and unbindService must get this same instance for the unbind to match.
     */
    public ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost connection only clears bound, which disables the guarded calls in the
            // teardowns.
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // cast the IBinder and get the dermservice instance
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            // bound is set first, so any teardown after this tells the service and unbinds.
            mdermservice.setBounded(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds);
    }
}
