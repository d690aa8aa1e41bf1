/*
 * Activity that shows the activity_finance layout and keeps dermservice bound and an online-status
 * receiver registered while it is in use. onStart and onResume register and bind, and onResume
 * also starts the service. onPause and onStop unregister and unbind only when bound is set.
 * mConnection records the service instance and sends setBounded to it on each change.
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

public class finance extends AppCompatActivity {
    private dermservice mdermservice;
    /**
     * True only while a binding is live; the teardown blocks check it before using mdermservice.
     */
    private boolean bound = false;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the online-status action, compared ignoring case, gets past this check.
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
        // The service is told it is unbound before the unbind itself, and bound is reset so onStop
        // skips a second unbind.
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
        // The binding completes later on the main thread, when onServiceConnected sets
        // mdermservice.
        bindService(intent, mConnection, BIND_AUTO_CREATE);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Once onPause has run, only the receiver removal repeats here.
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
        // Starting the service keeps it running after the unbind in onPause or onStop.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }
    /**
     * unbindService must receive this same connection object that was passed to bindService.
     */
    public ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only bound is cleared, which turns off the guarded setBounded and unbind calls.
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // cast the IBinder and get the dermservice instance
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            // With bound already set, the next teardown will notify the service and unbind.
            mdermservice.setBounded(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance);
    }
}
