/*
 * Shows the user's transactions in a sortable table. The stored rows appear at once. A background
 * fetch from transactionController runs on creation and on each swipe down, and after a successful
 * fetch the table is rebuilt from the stored rows. While the screen is visible it stays bound to
 * dermservice, marking the service as bound on connect and unbound before unbinding in onStop.
 */
package com.galvevik.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galvevik.R;
import com.galvevik.adapter.transactionTableDataAdapter;
import com.galvevik.controllers.transactionController;
import com.galvevik.models.TransactionModel;
import com.galvevik.services.dermservice;
import com.galvevik.utils.SortableTransactionTableView;
import com.google.android.material.snackbar.Snackbar;

import de.codecrafters.tableview.listeners.SwipeToRefreshListener;

import java.util.List;

/**
 * Lists the user's card transactions: the stored rows first, then the server's list (which is
 * also stored). Swipe down to refresh.
 */
public class transactions extends AppCompatActivity {

    private transactionController controller;
    private SortableTransactionTableView tableView;

    private dermservice mdermservice;
    /**
     * Set only once the connection is established, so onStop unbinds only a service that actually
     * connected.
     */
    private boolean bound = false;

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
            // Tells the service a screen is bound; onStop clears this before unbinding.
            mdermservice.setBounded(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        controller = new transactionController(this);

        tableView = (SortableTransactionTableView) findViewById(R.id.table_transactions);
        // The stored rows fill the table before any network call, so it is not blank while the
        // first fetch runs.
        showtransactions(controller.getofflinetransactions());

        tableView.setSwipeToRefreshEnabled(true);
        tableView.setSwipeToRefreshListener(new SwipeToRefreshListener() {
            @Override
            public void onRefresh(RefreshIndicator refreshIndicator) {
                new DownloadTransactionsTask(refreshIndicator).execute();
            }
        });
        displaymessage(getString(R.string.refreshing));
        // The first fetch gets no indicator because no swipe started it; onPostExecute then skips
        // hiding one.
        new DownloadTransactionsTask(null).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding in onStart pairs with unbinding in onStop, so the service stays bound only while
        // the screen is visible.
        bindService(new Intent(this, dermservice.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the service never connected, bound is false and nothing is unbound.
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu item is passed on to the superclass.
        return true;
    }

    private void showtransactions(List<TransactionModel> models) {
        // An empty list shows the no-data message, and the table still gets an adapter over the
        // empty list.
        findViewById(R.id.noDataMessage).setVisibility(models.size() == 0 ? View.VISIBLE : View.GONE);
        tableView.setDataAdapter(new transactionTableDataAdapter(this, models, tableView));
    }

    private void displaymessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).setActionTextColor(Color.RED).show();
    }

    /**
     * Fetches the transactions from the server. A null result means the refresh failed.
     */
    private class DownloadTransactionsTask extends AsyncTask<Void, Void, List<TransactionModel>> {
        private SwipeToRefreshListener.RefreshIndicator refreshIndicator;

        DownloadTransactionsTask(SwipeToRefreshListener.RefreshIndicator refreshIndicator) {
            this.refreshIndicator = refreshIndicator;
        }

        @Override
        protected List<TransactionModel> doInBackground(Void... voids) {
            return controller.gettransactions();
        }

        @Override
        protected void onPostExecute(List<TransactionModel> models) {
            // Hides the swipe spinner only for fetches started by a swipe; the first fetch has
            // none.
            if (refreshIndicator != null)
                refreshIndicator.hide();
            if (models != null) {
                // The fetch stored every row, so the stored list also keeps local payment receipts.
                showtransactions(controller.getofflinetransactions());
            } else {
                // On failure the table keeps the rows it already shows, and a short snackbar
                // reports the failed refresh.
                displaymessage(getString(R.string.error_refresh_failed));
            }
        }
    }
}
