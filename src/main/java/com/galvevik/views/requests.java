/*
 * Shows the user's requests in a list that loads page by page. onCreate fetches page 1, and a
 * scroll listener asks for the next page when a downward scroll reaches the last item, using the
 * loading flag to hold off further scroll-triggered loads. requestlistLoadTask fetches a page
 * through the controller: page 1 builds a new adapter, later pages are appended, and a failed load
 * shows a retry button on page 1 or a snackbar on later pages. Lifecycle methods bind and unbind
 * dermservice and register a local receiver for online-status intents.
 */
package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.adapter.request_listDataAdapter;
import com.galvevik.controllers.requestController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.RequestModel;
import com.galvevik.services.dermservice;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class requests extends AppCompatActivity {
    private RecyclerView recyclerView;
    private requestController controller;
    private request_listDataAdapter dataAdapter;
    private ProgressBar loaderProgress;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set to true by the scroll listener before it starts a page load and cleared at the end of
     * every onPostExecute.
     */
    private boolean loading = false;
    /**
     * The last page that returned rows; the scroll listener requests page + 1, and this value
     * moves forward only when that later page comes back non-empty.
     */
    private int page = 1;
    /**
     * Fixed number of rows asked for on each page.
     */
    private int size = 100;
    private Button tryagainButton;
    private dermservice mdermservice;
    private boolean bound = false;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)) {
                boolean isonline = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);
            }
        }
    };

    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            dermservice.LocalBinder mLocalBinder = (dermservice.LocalBinder) service;
            mdermservice = mLocalBinder.getService();
            bound = true;
            mdermservice.setBounded(true);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Unbinding only while bound avoids unbindService on a connection that never completed;
        // resetting the flag stops onStop from unbinding again after onPause.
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
        Intent i = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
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
        Intent i = new Intent(this, dermservice.class);
        // onResume also starts the service, so it runs as a started service as well as a bound
        // one.
        startService(i);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);
        controller = new requestController(this);
        recyclerView = findViewById(R.id.list_view_requests);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        tryagainButton = findViewById(R.id.button_tryagain);
        loaderProgress = findViewById(R.id.progress);
        // Page 1 is requested before the scroll listener is attached.
        new requestlistLoadTask(page, size).execute();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can start a load.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // With 8 visible rows, the first visible at position 92 and 100 rows in
                        // total, 8 + 92 >= 100 triggers page 2.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            {
                                //reached the end of the list: ask for the next page
                                loading = true;
                                // The outer page is not advanced here; if page 2 comes back empty
                                // it stays at 1, and the next scroll to the end asks for page 2
                                // again.
                                new requestlistLoadTask(page + 1, size).execute();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, whether or not it was the home button.
        return true;
    }

    private class requestlistLoadTask extends AsyncTask<Void, Void, List<RequestModel>> {
        /**
         * These fields shadow the activity's page and size, so each task keeps the page it was
         * created for.
         */
        private int page, size;

        public requestlistLoadTask(int page, int size) {
            this.page = page;
            this.size = size;
            // The constructor runs on the creating thread, so the retry button is hidden and the
            // loader shown as soon as the task is built.
            tryagainButton.setVisibility(View.GONE);
            loaderProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<RequestModel> doInBackground(Void... voids) {
            // A null result from the controller is treated as a failed load below.
            return controller.getRequests(page, size);
        }

        @Override
        protected void onPostExecute(List<RequestModel> requestModels) {
            super.onPostExecute(requestModels);
            if (requestModels != null && page > 1) {
                // A later page goes under the rows already shown; an empty one means no more.
                if (requestModels.size() > 0) requests.this.page = page;
                dataAdapter.addItems(requestModels);
            } else if (requestModels != null) {
                // The no-data message depends only on the first page; later pages never change it.
                if (requestModels.size() == 0) {
                    findViewById(R.id.noDataMessage).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.noDataMessage).setVisibility(View.GONE);
                }
                // A first-page result replaces the adapter, so a retry rebuilds the whole list.
                dataAdapter = new request_listDataAdapter(requestModels, requests.this);
                recyclerView.setAdapter(dataAdapter);
            } else {
                if (page > 1) {
                    //failed at later pages
                    displaymessage(getString(R.string.derm_pay_check_internet_connection));
                } else {
                    tryagainButton.setVisibility(View.VISIBLE);
                    // Each first-page failure sets a fresh listener that reloads the same page and
                    // size as the failed task.
                    tryagainButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new requestlistLoadTask(page, size).execute();
                        }
                    });
                }
            }
            // Cleared on every outcome, success or failure, so a later scroll can start another
            // load.
            loading = false;
            loaderProgress.setVisibility(View.GONE);
        }
    }

    private void displaymessage(String message) {
        // Shown on the activity's content root for the long duration, with red action text.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED);
        snackbar.show();
    }
}
