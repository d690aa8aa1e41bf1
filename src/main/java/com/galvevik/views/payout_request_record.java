/*
 * Shows a table of payout requests, first from locally stored records and then from an online
 * fetch, while keeping the activity bound to dermservice and listening for online-status
 * broadcasts. onCreate sets up the table and starts LoadOfflinePayoutRequests, and every onResume
 * starts it again. When offline records arrive, they fill the table, an online
 * DownloadPayoutRequestTask starts at once, and a swipe-to-refresh listener is installed that runs
 * the same online task. Both tasks replace the shared dataAdapter on the main thread in
 * onPostExecute. Binding happens in onStart and onResume, and unbinding happens in onPause and
 * onStop, with the bound flag tracking whether an unbind is due.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.adapter.PayoutRequestDataAdapter;
import com.galvevik.adapter.PayoutRequestTableHeaderAdapter;
import com.galvevik.controllers.CoinController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.PayoutRequestModel;
import com.galvevik.services.dermservice;
import com.galvevik.utils.SortablePayoutRequestsTableView;
import com.google.android.material.snackbar.Snackbar;

import de.codecrafters.tableview.listeners.SwipeToRefreshListener;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.listeners.TableDataLongClickListener;

import java.util.List;

public class payout_request_record extends AppCompatActivity implements TableDataClickListener<PayoutRequestModel>,
        TableDataLongClickListener<PayoutRequestModel> {

    /**
     * Built in onCreate and used from both background tasks to fetch the offline and online payout
     * records.
     */
    private CoinController controller;

    /**
     * True only between onServiceConnected and the next disconnect or unbind, so unbindService and
     * setBounded(false) run only while a binding exists.
     */
    private boolean bound = false;
    private dermservice mdermservice;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the online-status action and reads the online flag, last-seen time and
            // conversation id from the extras.
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)) {

                boolean online = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);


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
            // The cast assumes dermservice returns its LocalBinder, which gives direct access to
            // the service object in this process.
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            // Tells the service that a client is attached, and onPause and onStop reverse this
            // before unbinding.
            mdermservice.setBounded(true);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // unbindService throws if the connection is not bound, so the flag guards it and is then
        // cleared to keep a later onStop from unbinding twice.
        if (bound) {

            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;

        }

    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);


        Intent intent = new Intent(this, dermservice.class);


        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, filter);
        // BIND_AUTO_CREATE creates the service if it is not running, and mConnection receives the
        // binder asynchronously.
        bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);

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

        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);

        Intent intent = new Intent(this, dermservice.class);
        // Starting the service as well as binding it keeps it running after this activity unbinds.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, filter);
        bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);

        new LoadOfflinePayoutRequests().execute() ;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections count as handled, and only the home
        // button closes the screen.
        return true;
    }

    private void displaymessage(String message) {

        // Anchors a long Snackbar on the root content view and uses red for its action text.
        Snackbar snackbar = Snackbar
                .make(
                        findViewById(android.R.id.content),
                        message, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }



    private ProgressBar progress;

    private SortablePayoutRequestsTableView tableView;
    private PayoutRequestDataAdapter dataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transfers);
        controller = new CoinController(this);

        tableView = findViewById(R.id.table_payouts);
        progress = findViewById(R.id.progress_bar);



        tableView.addDataClickListener(this);
        tableView.addDataLongClickListener(this);
        tableView.setSwipeToRefreshEnabled(true);
        // The header adapter is given the column count, here five.
        tableView.setHeaderAdapter(new PayoutRequestTableHeaderAdapter(this, 5));


        new LoadOfflinePayoutRequests().execute() ;


    }


    @Override
    public void onDataClicked(int rowIndex, PayoutRequestModel clickedData) {

    }

    @Override
    public boolean onDataLongClicked(int rowIndex, PayoutRequestModel clickedData) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    /**
     * Fetches payout records online, either straight after the offline load with no indicator or
     * from a swipe with the table's refresh indicator.
     */
    private class DownloadPayoutRequestTask extends AsyncTask<Void, Void, List<PayoutRequestModel>> {

        private SwipeToRefreshListener.RefreshIndicator refreshIndicator;

        public DownloadPayoutRequestTask(SwipeToRefreshListener.RefreshIndicator refreshIndicator) {
            this.refreshIndicator = refreshIndicator;
        }

        @Override
        protected List<PayoutRequestModel> doInBackground(Void... voids) {

            return controller.getOnlinePayoutRecords();
        }

        @Override
        protected void onPostExecute(List<PayoutRequestModel> records) {

            // The indicator is null when the task was started automatically after the offline
            // load, so it is hidden only for swipe refreshes.
            if(refreshIndicator != null) {
                refreshIndicator.hide();
            }
            // A null result shows the refresh error, while an empty list still replaces the table
            // with an empty adapter.
            if(records != null){


                dataAdapter = new PayoutRequestDataAdapter(getApplicationContext(), records, tableView);

                tableView.setDataAdapter(dataAdapter);

            }else {
                displaymessage(getString(R.string.error_refresh_failed));
            }

        }
    }

    /**
     * Loads stored payout records in the background, showing the progress bar from onPreExecute
     * until onPostExecute.
     */
    public class LoadOfflinePayoutRequests extends AsyncTask<Void, Void, List<PayoutRequestModel>> {

        @Override
        protected List<PayoutRequestModel> doInBackground(Void... voids) {
            return controller.getOfflinePayoutRecords();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<PayoutRequestModel> records) {
            super.onPostExecute(records);

            // With a null result the table stays as it was, no online fetch starts and
            // swipe-to-refresh is not wired.
            if(records != null){


                dataAdapter = new PayoutRequestDataAdapter(getApplicationContext(), records, tableView);

                // Tells the user that the list is being refreshed while the online download that
                // starts below is running.
                displaymessage(getString(R.string.invoice_refreshing_invoice_list));


                tableView.setDataAdapter(dataAdapter);

                // online refresh
                new payout_request_record.DownloadPayoutRequestTask(null).execute();
                // Each swipe starts a separate download task and hands it the indicator, which
                // that task hides when it finishes.
                tableView.setSwipeToRefreshListener(new SwipeToRefreshListener() {
                    @Override
                    public void onRefresh(RefreshIndicator refreshIndicator) {
                        new payout_request_record.DownloadPayoutRequestTask(refreshIndicator).execute();
                    }
                });

                }
                // Runs whether or not records were loaded, so the progress bar never stays visible
                // after the load.
                progress.setVisibility(View.GONE);
            }

    }


    public void retry(View view) {


    }
}
