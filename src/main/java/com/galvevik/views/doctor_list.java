/*
 * Shows the doctors returned by controller.getmydoctors() in a vertical list and keeps a
 * connection to dermservice while the fragment is on screen. onCreateView sets up the list with an
 * empty adapter and starts loadList_Task. That task either fills the adapter or, on a null result,
 * shows a retry button that starts the task again. The lifecycle callbacks register a local
 * online-status receiver and bind the service on the way in, then unregister and unbind on the way
 * out. mConnection keeps bound and mdermservice in step with the binding, and every teardown
 * checks bound before it touches the service.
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
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.adapter.doctor_patient_listDataAdapter;
import com.galvevik.controllers.doctorController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.UserDoctorModel;
import com.galvevik.services.dermservice;

import java.util.ArrayList;
import java.util.List;

public class doctor_list extends Fragment
{
    private RecyclerView recyclerView;
    private Button tryagainButton;
    private ProgressBar loaderProgress;
    private doctorController controller;
    private doctor_patient_listDataAdapter dplDA;
    private RecyclerView.LayoutManager layoutManager;
    private FrameLayout fragmentContainer;
    private dermservice mdermservice;
    /**
     * True only between onServiceConnected and the next disconnect or unbind; every call into
     * mdermservice here is guarded by it.
     */
    private boolean bound = false;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively with the one the filter was built from, so
            // only online-status broadcasts reach the extras below.
            if(intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status))
            {
                boolean online = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);
            }
        }
    };
    public static doctor_list newInstance() {
        doctor_list fragment = new doctor_list();
        Bundle args = new Bundle();
        // The arguments Bundle is empty and this fragment never reads it.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; newInstance
     * is the factory to use.
     */
    public doctor_list() {}

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        // setBounded(false) is sent before unbindService, while mdermservice still refers to the
        // connected service; resetting bound makes the identical block in onStop skip a second
        // unbind.
        if (bound) {
            mdermservice.setBounded(false);
            getContext().unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(getContext(), dermservice.class);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
        // BIND_AUTO_CREATE creates the service if needed; bound stays false until
        // onServiceConnected runs later on the main thread.
        getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onStop() {
        // This mirrors onPause; when onPause has already run, bound is false and only the receiver
        // removal repeats.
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
        // Unlike onStart, this also starts the service, so it stays started after the unbind in
        // onPause or onStop; nothing in this class stops it.
        getContext().startService(intent);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
        getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * This single instance is used for every bind and unbind here; unbindService only works with
     * the same connection object passed to bindService.
     */
    public ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // The service connection was lost; clearing bound keeps onPause and onStop from
            // calling setBounded on it, but the old mdermservice reference is kept.
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // cast the IBinder and get the dermservice instance
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            // The cast only succeeds when the service hands back its LocalBinder, which holds for
            // a service running in the same process.
            mdermservice = binder.getService();
            bound = true;
            // bound is set first, so a teardown that runs right after this sees the connection and
            // undoes it.
            mdermservice.setBounded(true);
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v;
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        v = inflater.inflate(R.layout.fragment_doctors_list, container, false);
        recyclerView = v.findViewById(R.id.rv_doctor_list);
        tryagainButton = v.findViewById(R.id.button_doctorlist_tryagain);
        loaderProgress = v.findViewById(R.id.progress_doctor_list);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        loaderProgress.setVisibility(View.VISIBLE);

        // controller must exist before execute(), since doInBackground reads it on the worker
        // thread.
        controller = new doctorController(getContext());
        // The adapter starts empty so the RecyclerView has one from the start; dplDA.update swaps
        // in the loaded doctors.
        dplDA = new doctor_patient_listDataAdapter(new ArrayList<UserDoctorModel>(), getContext());
        recyclerView.setAdapter(dplDA);
        new loadList_Task().execute();

        return v;
    }
    /**
     * doInBackground runs off the main thread, and onPostExecute runs back on it, where the views
     * may be touched.
     */
    private class loadList_Task extends AsyncTask<Void, Void, List<UserDoctorModel>>
    {
        @Override
        protected List<UserDoctorModel> doInBackground(Void... v) {
            return controller.getmydoctors();
        }

        @Override
        protected void onPostExecute(List<UserDoctorModel> doctors) {
            // A non-null but empty list counts as success and leaves the list empty; only null
            // brings up the retry button.
            if(doctors != null)
            {
                dplDA.update(doctors);
                loaderProgress.setVisibility(View.GONE);
            }
            else
            {
                tryagainButton.setVisibility(View.VISIBLE);
                loaderProgress.setVisibility(View.GONE);
                // An AsyncTask instance can execute once, so each retry click builds a new task
                // after hiding the button and showing the spinner again.
                tryagainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryagainButton.setVisibility(View.GONE);
                        loaderProgress.setVisibility(View.VISIBLE);
                        new loadList_Task().execute();
                    }
                });
            }
        }
    }
}
