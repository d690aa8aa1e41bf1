/*
 * Loads page 1 of all doctors with no search term and shows them in a two-column grid, then keeps
 * each doctor's online status current through dermservice. After a successful load, and again each
 * time the service connects, requestOnlineStatuses walks the list on a background thread and asks
 * the service to check presence for each username. The answers arrive as local broadcasts, which
 * the receiver forwards to adapter.updateStatus. The adapter can also ask for a single user
 * through OnRequestStatus, since the fragment passes itself in as the RequestStatusListener. bound
 * is volatile so the presence thread sees the changes the main-thread lifecycle callbacks make to
 * it.
 */
package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.adapter.exploreDataAdapter;
import com.galvevik.controllers.doctorController;
import com.galvevik.db.databaseconstants;
import com.galvevik.interfaces.RequestStatusListener;
import com.galvevik.models.UserModel;
import com.galvevik.services.dermservice;

import java.util.List;

public class explore extends Fragment implements RequestStatusListener
{
    private TextView exploreText;
    private Button tryagainButton;
    private ProgressBar loaderProgress;
    private RecyclerView recyclerView;
    private doctorController controller;
    private RecyclerView.LayoutManager layoutManager;
    private View fragmentContainer;
    private exploreDataAdapter adapter;
    private int page = 0;

    private dermservice mdermservice;
    /**
     * The presence thread reads this while the main thread writes it; volatile makes each write
     * visible to the other thread at once.
     */
    private volatile boolean bound = false;

    /**
     * This turns each online-status broadcast into an adapter update; a broadcast that arrives
     * while no adapter exists is dropped.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status))
            {
                boolean online = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);

                // An adapter exists only after a non-empty load, so statuses that arrive before
                // then are lost rather than queued.
                if(adapter != null)
                adapter.updateStatus(online, lastseen, conversationid);
            }
        }
    };

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        // The service is told it is unbound before unbindService, and bound is reset so the same
        // block in onStop and the presence thread both stop using the service.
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
    public void onStart()
    {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(getContext(), dermservice.class);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
        // bound becomes true only when onServiceConnected runs, which is also where presence is
        // requested again for the list on screen.
        getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onStop() {
        // This repeats onPause's teardown; when onPause already ran, only the receiver removal
        // does anything.
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.setBounded(false);
            getContext().unbindService(mConnection);
            bound = false;
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(getContext(), dermservice.class);
        // Starting the service as well as binding it keeps it running after this fragment unbinds.
        getContext().startService(intent);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
        getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    public ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Clearing bound makes OnRequestStatus and the presence thread skip the lost service.
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // cast the IBinder and get the dermservice instance
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            // The cast relies on the service returning its LocalBinder, which works only in the
            // same process.
            mdermservice = binder.getService();
            bound = true;
            mdermservice.setBounded(true);

            // Broadcasts are not delivered while the receiver is unregistered, so presence is
            // requested again for the shown list once the service is bound again on resume.
            if(adapter != null)
                if(adapter.getUserList() != null)
                    requestOnlineStatuses(adapter.getUserList());
        }
    };
    public static explore newInstance() {
        explore fragment = new explore();
        Bundle args = new Bundle();
        // The arguments Bundle is empty and is never read in this class.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v;
        v = inflater.inflate(R.layout.fragment_explore, container, false);


        // controller is created before either task can run, since Load_Doctors_Task.doInBackground
        // reads it.
        controller = new doctorController(getContext());
        tryagainButton = v.findViewById(R.id.button_explore_tryagain);
        loaderProgress = v.findViewById(R.id.progress_explore);
        recyclerView = v.findViewById(R.id.list_view_doctors);
        exploreText = v.findViewById(R.id.explore_text);
        fragmentContainer = v;

        recyclerView.setHasFixedSize(false);
        // Two columns; this local layoutManager shadows the field of the same name.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // The spinner and the header text stay visible until the first load finishes.
        loaderProgress.setVisibility(View.VISIBLE);
        exploreText.setVisibility(View.VISIBLE);

        tryagainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the clicked view, which is tryagainButton itself; the retry repeats the
                // same request with no search term and page 1.
                v.setVisibility(View.GONE);
                loaderProgress.setVisibility(View.VISIBLE);
                new Load_Doctors_Task(null, 1, getContext()).execute();
            }
        });

        new Load_Doctors_Task(null, 1, getContext()).execute();

        return v;
    }

    @Override
    public void OnRequestStatus(UserModel userModel)
    {
        // Nothing happens while unbound, and the request is not retried later from here.
        if(bound)
        mdermservice.checkpresence(userModel.username);
    }
    private void requestOnlineStatuses(final List<UserModel> userModelList)
    {
        // Each call starts its own thread, so a reload or a reconnect while an earlier walk is
        // still running gives overlapping walks over the list.
        final Thread requestPresenceThread = new Thread("request_presence")
        {
            @Override
            public void run() {
                // A Thread built without a Runnable does nothing in super.run(), so this call has
                // no effect.
                super.run();

                for(UserModel user:userModelList)
                {
                    // bound is checked per user, so users passed while unbound are skipped and are
                    // not requested later. It is checked again after the pause, in which the
                    // fragment may have unbound.
                    if(bound)
                    {
                        try {
                            // The pause spaces out the requests, so a list of 20 doctors takes
                            // about one second to walk; an interrupt only prints a trace and the
                            // loop goes on.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(bound)
                            mdermservice.checkpresence(user.getUsername());
                    }
                }
            }
        };
        requestPresenceThread.start();
    }
    /**
     * search and page are handed unchanged to controller.getalldoctors; this page field shadows
     * the fragment's own page.
     */
    private class Load_Doctors_Task extends AsyncTask<Void, Void, List<UserModel>>
    {
        private String search;
        private int page;
        private Context context;
        public Load_Doctors_Task(String search, int page, Context context) {
            this.search = search;
            this.page = page;
            this.context = context;
        }

        @Override
        protected List<UserModel> doInBackground(Void... voids)
        {
            return controller.getalldoctors(search, page);
        }

        @Override
        protected void onPostExecute(List<UserModel> doctorModels) {
            // The spinner and header are hidden first whatever the result, and then the branches
            // below choose what to show.
            loaderProgress.setVisibility(View.GONE);
            exploreText.setVisibility(View.GONE);

            if(doctorModels != null)
            {
                if(!doctorModels.isEmpty())
                {
                    // Each successful load builds a new adapter and replaces the old one, so
                    // updateStatus and getUserList always work on the latest list.
                    adapter = new exploreDataAdapter(context, doctorModels, explore.this);
                    recyclerView.setAdapter(adapter);
                    // If the service is not bound yet, every user is skipped, and
                    // onServiceConnected asks again once the binding is made.
                    requestOnlineStatuses(doctorModels);
                }
                else
                {
                    // The header text is reused for the empty-result message, shown in place of
                    // the grid.
                    exploreText.setVisibility(View.VISIBLE);
                    exploreText.setText(R.string.sorry_no_practitioner_found_around_you);
                }
            }
            else
                tryagainButton.setVisibility(View.VISIBLE);
        }
    }

    private void displaymessage(String message) {
    }
}
