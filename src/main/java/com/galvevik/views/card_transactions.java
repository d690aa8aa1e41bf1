/*
 * Fragment that, while started, keeps a binding to dermservice and a local-broadcast receiver for
 * the online-status action. onStart and onResume register the receiver and bind. onResume also
 * starts the service so it outlives the binding. onPause and onStop unregister the receiver and
 * unbind when a connection exists. newInstance creates it with an empty argument Bundle.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.db.databaseconstants;
import com.galvevik.services.dermservice;

public class card_transactions extends Fragment {
    private RecyclerView.LayoutManager layoutManager;
    private FrameLayout fragmentContainer;
    private dermservice mdermservice;
    /**
     * True only while mConnection is connected, and it decides whether onPause or onStop must
     * unbind.
     */
    private boolean bound =false;
    private RecyclerView recyclerView;


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)){
                Boolean online = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastSeen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);
            }
        }
    };

    /**
     * On connect the binder is cast to dermservice.LocalBinder, the service reference is kept, and
     * setBounded(true) is called. A disconnect only clears the flag.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dermservice.LocalBinder mLocalBinder = (dermservice.LocalBinder) service;
            mdermservice = mLocalBinder.getService();
            bound = true;
            mdermservice.setBounded(bound);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // getContext() is the host context, so these calls rely on the fragment still being
        // attached during onPause.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        if(bound) {
            // The service is told it is unbound before the unbind. Clearing bound stops onStop
            // from unbinding a second time after onPause.
            mdermservice.setBounded(false);
            getContext().unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(getContext(), dermservice.class);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
        getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        if(bound) {
            mdermservice.setBounded(false);
            getContext().unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(getContext(), dermservice.class);
        // Starting the service as well as binding keeps it running after this fragment unbinds.
        getContext().startService(intent);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
        getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The empty Bundle means getArguments() returns non-null for a fragment created here.
     */
    public static card_transactions newInstance() {
        card_transactions cardTransactions = new card_transactions();
        Bundle bundle = new Bundle();
        cardTransactions.setArguments(bundle);
        return cardTransactions;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return null;
    }
}
