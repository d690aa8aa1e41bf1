/*
 * Lists stored notifications in a RecyclerView and keeps the list current while the screen is
 * shown. onCreate loads all of them from the account controller and schedules a runnable that
 * redraws the rows every minute, and onResume loads the full list into the adapter again. A local
 * broadcast for a new notification looks that notification up by id and passes it to the adapter.
 * The derm service is started and bound while the screen is visible, and it is unbound on pause or
 * stop.
 */
package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.adapter.notificationsDataAdapter;
import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.issuesController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.NotificationModel;
import com.galvevik.services.dermservice;
import com.galvevik.utils.SimpleDividerItemDecoration;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class notifications extends AppCompatActivity {

    /**
     * Source of both the full notification list and single lookups by id.
     */
    private AccountController account;
    private List<NotificationModel> allnotifications;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private FloatingActionButton button;
    private issuesController controller;
    /**
     * Created in onCreate and used by the receiver, onResume and the runnable, so all three rely
     * on onCreate having run first.
     */
    notificationsDataAdapter dataAdapter;
    private TextView empty;
    private Handler handler;

    private boolean bound=false;
    private dermservice mdermservice = null;
    private int hot_number=0;
    private TextView ui_hot = null;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_new_notification)){
                // Defaults to 0 when the extra is missing. The notification fetched for that id is
                // handed to the adapter.
                int notificationid              = intent.getIntExtra("notificationid",0);
                dataAdapter.updateItem(account.getnotification(notificationid));
                // A notification has just arrived, so at least one row now exists and the empty
                // label can go.
                empty.setVisibility(View.GONE);
            }else{
                if(intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_upload_invoice)){

                }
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

    public void onResume(){
        super.onResume();
        // Loads the full list again, so notifications stored while the screen was paused appear on
        // return.
        dataAdapter.updateData(account.getallnotifications());
        //start bound
        IntentFilter filter = new IntentFilter();
        // After the first resume the receiver gets only these two actions, not the message-sent or
        // invoice actions registered in onStart.
        filter.addAction(databaseconstants.intent_filter_update_upload_item);
        filter.addAction(databaseconstants.intent_filter_new_notification);

        Intent intent = new Intent(this, dermservice.class);
        startService(intent);
        // onPause dropped the onStart actions too; they come back here, in place of the onStart
        // registration so that none is received twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch((item.getItemId())){
            case android.R.id.home:
                finish();
        }
        // Always returns true, so every menu item is consumed here and the superclass is never
        // consulted.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The constructor adds message-sent as the filter's first action.
        IntentFilter filter = new IntentFilter(databaseconstants.intent_filter_message_sent);
        filter.addAction(databaseconstants.intent_filter_new_notification);
        filter.addAction(databaseconstants.intent_filter_upload_invoice);

        Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Guards unbindService, which throws for a connection that is not bound, and keeps onStop
        // from repeating the unbind already done in onPause.
        if (bound) {
            // Detach our existing connection.
            unbindService(mConnection);
            bound = false;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            // Detach our existing connection.
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);
        account       = new AccountController(this);
        recyclerView  = findViewById(R.id.notification_list);
        allnotifications    = account.getallnotifications();
        empty         = findViewById(R.id.empty);
         // The label is only hidden here; with zero notifications it stays as the layout sets it.
         if(allnotifications.size()!=0){
            empty.setVisibility(View.GONE);
        }
        dataAdapter   = new notificationsDataAdapter(allnotifications,this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(dataAdapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getResources()));
        handler = new Handler();
        // The first redraw comes 60000 ms (one minute) after creation, and the runnable schedules
        // each later one.
        handler.postDelayed(runnable, 60000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting runnable; without this, it would keep posting to the handler
        // after the activity is destroyed.
        handler.removeCallbacks(runnable);
    }

    /**
     * Redraws rows from the data the adapter already holds, without reloading it. The runnable
     * reposts itself, so it repeats every minute until onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dataAdapter.notifyDataSetChanged();
            // Posting from inside run is what makes the redraw repeat; each run schedules exactly
            // one more.
            handler.postDelayed(runnable, 60000);
        }
    };

}
