/*
 * Lists the infections returned by issuesController.getautoinfectionlist in a RecyclerView, and
 * updates single rows as upload-progress broadcasts arrive. onCreateView creates the controller
 * and adapter before onStart registers the receiver and binds dermservice, because both callbacks
 * use them. On connect, the service is also handed to the adapter. onResume reloads the whole
 * list, and the floating button opens upload_issue with the "isauto" extra set.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.adapter.issue_listDataAdapter;
import com.galvevik.controllers.issuesController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.InfectionModel;
import com.galvevik.services.dermservice;
import com.galvevik.utils.SimpleDividerItemDecoration;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class issues extends Fragment {

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private FloatingActionButton button;
    private FrameLayout fragmentContainer;
    private issuesController controller;
    /**
     * Created in onCreateView, then used by the receiver, the service callback and onResume.
     */
    issue_listDataAdapter dataAdapter;

    /**
     * Each upload-item broadcast names an infection by its "infectionguid" extra. The infection is
     * reloaded through the controller by that guid and passed to the adapter's updateprogress.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase(databaseconstants.intent_filter_update_upload_item)) {
                String infectionguid = intent.getExtras().getString("infectionguid");
                // Looks up by a String guid, not by the Long id used for the same lookup
                // elsewhere.
                InfectionModel infection = controller.getofflineinfection(infectionguid);

                dataAdapter.updateprogress(infection);
            }
        }
    };

    /**
     * True only from onServiceConnected until the next release, so a pause before the connection
     * arrives skips unbinding.
     */
    private boolean bound = false;
    private dermservice mdermservice;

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
            // The adapter receives the service on every connect. dataAdapter already exists,
            // because binding starts in onStart, which runs after onCreateView.
            dataAdapter.service = mdermservice;
            bound = true;
            mdermservice.setBounded(true);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        // Calls setBounded(false) while the reference is live, then unbinds, because unbindService
        // throws IllegalArgumentException on an unbound connection. After onPause has released the
        // binding, the same block in onStop is skipped.
        if (bound) {
            mdermservice.setBounded(false);
            getContext().unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_update_upload_item);
        Intent intent = new Intent(getContext(), dermservice.class);
        // getContext() is non-null here because onStart runs only while the fragment is attached.
        // Starting the service as well as binding it keeps it alive after unbinding.
        getContext().startService(intent);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
        getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.setBounded(false);
            getContext().unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replaces the adapter's data each time the fragment returns, so the list matches the
        // controller's current rows.
        List<InfectionModel> uploads = controller.getautoinfectionlist();
        dataAdapter.updatedata(uploads);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_update_upload_item);
        Intent intent = new Intent(getContext(), dermservice.class);
        getContext().startService(intent);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
        getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    public issues() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so the fragment needs no Bundle when the system recreates it.
     */
    public static issues newInstance() {
        return new issues();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_issues, container, false);
        // Must be set before onStart registers the receiver, which uses controller.
        controller = new issuesController(getContext());
        recyclerView =  v.findViewById(R.id.issue_list);
        button = v.findViewById(R.id.add_infection);
        List<InfectionModel> infections = controller.getautoinfectionlist();
        dataAdapter = new issue_listDataAdapter(infections,getContext());


        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(dataAdapter);
        // Set to false so RecyclerView re-measures itself when updatedata changes the item count.
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getResources()));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),upload_issue.class);
                intent.putExtra("isauto", true);


                // Inside the listener, plain this is the listener, so issues.this reaches the
                // fragment's startActivity.
                issues.this.startActivity(intent);
            }
        });



        return v;
    }
}
