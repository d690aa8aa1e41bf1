/*
 * Shows the narrator layout with two exits, each of which opens another activity and finishes this
 * one. On Android versions before 8.0 (API 26) the screen is locked to portrait. While resumed it
 * starts and binds the derm service and listens for online-status broadcasts, and it unbinds and
 * stops listening on pause or stop.
 */
package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.db.databaseconstants;
import com.galvevik.services.dermservice;

public class narrator extends AppCompatActivity {

    private boolean bound=false;
    private dermservice mdermservice;

    /**
     * Acts only on the online-status action and reads its three extras.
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


    /**
     * The flag is set only after the service's LocalBinder hands back the service, and the service
     * is then told that an activity is attached.
     */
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
    public void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Guards against unbinding a connection that never connected, and against unbinding twice
        // when onStop follows onPause.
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
        // A started service keeps running after onPause or onStop unbinds it.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_narrator);
        // The portrait lock is requested only when SDK_INT is below 26; on newer versions the
        // screen can rotate.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Finishing after starting third_party_connect removes this screen from the back stack, so
     * Back does not return here.
     */
    public void close(View v){
        Intent nintent = new Intent(this, third_party_connect.class);
        startActivity(nintent);
        finish();
    }

    /**
     * Also finishes, so returning from buy_coins skips this screen.
     */
    public void buyCoins(View view) {
        Intent intent = new Intent(this,buy_coins.class);
        startActivity(intent);
        finish();
    }
}
