/*
 * Fragment that lists the UserDoctorModel records returned by doctorController.getmypatients() in
 * a RecyclerView, loading them on a background AsyncTask that onCreateView starts. A progress bar
 * shows while the load runs. A null result swaps it for a try-again button that runs a fresh task.
 * Alongside this, the lifecycle callbacks start and bind dermservice and register a local receiver
 * for online-status broadcasts, then undo both on pause and stop. The bound flag records whether
 * the service connection has actually been delivered.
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

public class patient_list extends Fragment {


    //variables
    private boolean bound = false;
    /**
     * Assigned only in onServiceConnected, so it stays null until the binding completes and may be
     * used only while bound is true.
     */
    private dermservice mdermservice;
    private doctor_patient_listDataAdapter dplDA;
    private RecyclerView.LayoutManager layoutManager;
    private doctorController controller;
    private RecyclerView recyclerView;
    private Button tryagainButton;
    private ProgressBar loaderProgress;
    private FrameLayout fragmentContainer;

    /**
     * Registered for the online-status action in onStart and onResume. It reads the online flag,
     * last-seen time and conversation id extras of each matching broadcast into locals.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this one action, so LocalBroadcastManager delivers just
            // intents that carry it; the comparison ignores case.
            if(intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)){
                boolean status=intent.getExtras().getBoolean(databaseconstants.status_online);
                long laststatus=intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid=intent.getExtras().getInt(databaseconstants.status_conversationid);
            }
        }
    };

    /**
     * The cast below requires dermservice to return its LocalBinder from onBind; any other binder
     * type would end in a ClassCastException.
     */
    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service connection is lost, not after unbindService.
            // Clearing the flag here stops onPause and onStop from unbinding a connection that is
            // already gone.
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dermservice.LocalBinder myBinder = (dermservice.LocalBinder) service;
            mdermservice = myBinder.getService();
            bound = true;

            // Tells the service a client is attached; onPause and onStop send false before they
            // unbind.
            mdermservice.setBounded(true);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        // bound turns true only after onServiceConnected, so unbindService runs only for a binding
        // whose callback has arrived. Resetting it turns the matching block in onStop into a no-op
        // when onPause already ran.
        if (bound) {
            mdermservice.setBounded(false);
            getContext().unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(getContext(), dermservice.class);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
        // BIND_AUTO_CREATE creates dermservice if it is not running; the result comes back
        // asynchronously through mConnection.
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
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(getContext(), dermservice.class);
        // Starting the service before binding keeps it running after this fragment unbinds in
        // onPause or onStop, because a started service outlives its bindings until it is stopped.
        getContext().startService(intent);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
        getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }





    /**
     * Factory that attaches an empty arguments Bundle; the framework recreates the fragment
     * through the public no-argument constructor below.
     */
    public static patient_list newInstance() {
        patient_list fragment = new patient_list();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public patient_list() {
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_patients_list, container, false);

        recyclerView= view.findViewById(R.id.rv_patient_list);
        tryagainButton=view.findViewById(R.id.button_patientlist_tryagain);
        loaderProgress=view.findViewById(R.id.progress_patient_list);

        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


        // Shown before the load starts; onPostExecute hides it on both the success and the failure
        // path.
        loaderProgress.setVisibility(View.VISIBLE);

        controller = new doctorController(getContext());

        // The adapter starts empty and is attached at once, so the list exists before data
        // arrives; update() later supplies the loaded patients, and patients is set to true on
        // this adapter instance.
        dplDA=new doctor_patient_listDataAdapter(new ArrayList<UserDoctorModel>(),getContext());
        dplDA.patients = true;

        recyclerView.setAdapter(dplDA);

        // The fetch runs off the main thread; only onPostExecute, back on the main thread, touches
        // the views.
        new loadList_Task().execute();

        return  view;
    }


    /**
     * A null list from getmypatients means the load failed and takes the retry path. An empty list
     * counts as success and leaves the list empty.
     */
    private class loadList_Task extends AsyncTask<Void,Void,List<UserDoctorModel>>{


        @Override
        protected List<UserDoctorModel> doInBackground(Void... voids) {

            return controller.getmypatients();
        }

        @Override
        protected void onPostExecute(List<UserDoctorModel> patients) {

            if(patients!=null){

                dplDA.update(patients);

                loaderProgress.setVisibility(View.GONE);

            }else {
                tryagainButton.setVisibility(View.VISIBLE);

                loaderProgress.setVisibility(View.GONE);

                //retry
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
