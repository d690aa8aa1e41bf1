/*
 * Lists a doctor's transfers in a sortable table and lets the doctor settle pending ones. onCreate
 * fills the table from transferController's stored rows. A DownloadTransfersTask then swaps in the
 * server's list, and the same task runs on swipe-to-refresh, on retry and after each successful
 * confirmation. Tapping an unconfirmed row opens a dialog whose two buttons run
 * ConfirmReceptionTask with true or false. While the screen is started it binds to dermservice and
 * flags it as bounded, and onStop undoes both. Both tasks share the one progress bar, showing it
 * before their work and hiding it afterwards.
 */
package com.galvevik.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galvevik.R;
import com.galvevik.adapter.TransfersTableHeaderAdapter;
import com.galvevik.adapter.transfersTableDataAdapter;
import com.galvevik.controllers.transferController;
import com.galvevik.interfaces.OnTransferEventListener;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.TransferModel;
import com.galvevik.services.dermservice;
import com.galvevik.utils.SortableTransfersTableView;
import com.google.android.material.snackbar.Snackbar;

import de.codecrafters.tableview.listeners.SwipeToRefreshListener;
import de.codecrafters.tableview.listeners.TableDataClickListener;

import java.util.List;

/**
 * Doctor's transfers: the stored rows first, then the server's. Tapping a pending transfer asks
 * whether the money arrived and sends the confirmation or the dispute.
 */
public class transfers extends AppCompatActivity implements OnTransferEventListener, TableDataClickListener<TransferModel> {

    /**
     * Used by both background tasks from their doInBackground threads, and by onCreate for the
     * stored rows.
     */
    private transferController controller;
    private SortableTransfersTableView tableView;
    private ProgressBar progress;

    private dermservice mdermservice;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop; onStop
     * reads it so that it unbinds only a connection that was actually made.
     */
    private boolean bound = false;

    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be dermservice's LocalBinder, or this cast throws.
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            // Tells the service a screen is attached; onStop clears the flag before unbinding.
            mdermservice.setBounded(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared with payout_request_record: this screen shows the transfers table instead of the
        // payouts table.
        setContentView(R.layout.activity_transfers);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        controller = new transferController(this);

        findViewById(R.id.table_payouts).setVisibility(View.GONE);
        // The cast requires the layout's table_transfers view to be a SortableTransfersTableView.
        tableView = (SortableTransfersTableView) findViewById(R.id.table_transfers);
        tableView.setVisibility(View.VISIBLE);
        progress = (ProgressBar) findViewById(R.id.progress_bar);

        // The sortable view installs the invoice headers; these are the transfer ones.
        tableView.setHeaderAdapter(new TransfersTableHeaderAdapter(this, 5));
        // Row taps go to onDataClicked with the row's TransferModel.
        tableView.addDataClickListener(this);
        tableView.setSwipeToRefreshEnabled(true);
        tableView.setSwipeToRefreshListener(new SwipeToRefreshListener() {
            @Override
            public void onRefresh(RefreshIndicator refreshIndicator) {
                // The indicator is passed on so onPostExecute can stop the spinner; the other
                // callers pass null.
                new DownloadTransfersTask(refreshIndicator).execute();
            }
        });

        // The stored rows show at once, and a successful download replaces this adapter entirely.
        tableView.setDataAdapter(new transfersTableDataAdapter(this, controller.getofflinetransfers(), tableView));
        new DownloadTransfersTask(null).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, dermservice.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bound) {
            // The flag is cleared while mdermservice is still the bound instance, before
            // unbinding.
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow finishes the screen, but true is returned for every item, so other
        // items also count as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void displaymessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED).show();
    }

    public void retry(View view) {
        // Starts a fresh download with no refresh indicator to hide.
        new DownloadTransfersTask(null).execute();
    }

    @Override
    public void onDataClicked(int rowIndex, final TransferModel clickedData) {
        // Only a transfer not yet confirmed can be confirmed or disputed.
        if (clickedData.isconfirmed()) {
            return;
        }
        // The message is the notes on one line and then currency and amount, for example a second
        // line of "USD 250".
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.transfers_confirm_title))
                .setMessage(clickedData.getNotes() + "\n" + clickedData.getCurrency() + " " + clickedData.getAmount())
                .setPositiveButton(getString(R.string.transfers_confirm_received), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button reports the money as received (true); the negative
                        // one reports it as not received (false).
                        new ConfirmReceptionTask(clickedData.getServerid(), true).execute();
                    }
                })
                .setNegativeButton(getString(R.string.transfers_confirm_not_received), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ConfirmReceptionTask(clickedData.getServerid(), false).execute();
                    }
                })
                .show();
    }

    /**
     * Fetches the transfers from the server (which also stores them). Null means it failed.
     */
    private class DownloadTransfersTask extends AsyncTask<Void, Void, List<TransferModel>> {
        /**
         * Null unless the task was started by a swipe.
         */
        private SwipeToRefreshListener.RefreshIndicator refreshIndicator;

        DownloadTransfersTask(SwipeToRefreshListener.RefreshIndicator refreshIndicator) {
            this.refreshIndicator = refreshIndicator;
        }

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<TransferModel> doInBackground(Void... voids) {
            // Runs off the main thread, and the controller's list comes back to onPostExecute
            // unchanged.
            return controller.gettransfers();
        }

        @Override
        protected void onPostExecute(List<TransferModel> models) {
            progress.setVisibility(View.GONE);
            // The spinner is stopped whether the download succeeded or failed.
            if (refreshIndicator != null)
                refreshIndicator.hide();
            if (models != null) {
                // An empty list still replaces the table and leaves it empty; only null keeps the
                // old rows and shows the error.
                tableView.setDataAdapter(new transfersTableDataAdapter(transfers.this, models, tableView));
            } else {
                displaymessage(getString(R.string.error_refresh_failed));
            }
        }
    }

    /**
     * Sends the confirmation or dispute, then reloads the list so the new status shows.
     */
    private class ConfirmReceptionTask extends AsyncTask<Void, Void, ActionResponseModel> {
        private int transferid;
        /**
         * True sends a confirmation and false sends a dispute, as chosen in the dialog.
         */
        private boolean isagreed;

        ConfirmReceptionTask(int transferid, boolean isagreed) {
            this.transferid = transferid;
            this.isagreed = isagreed;
        }

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            return controller.confirmreception(transferid, isagreed);
        }

        @Override
        protected void onPostExecute(ActionResponseModel response) {
            progress.setVisibility(View.GONE);
            // Success needs both a response and a true status; a null response counts as failure.
            if (response != null && response.isStatus()) {
                displaymessage(getString(R.string.update_successful));
                new DownloadTransfersTask(null).execute();
            } else {
                // Shows the server's message when it is non-empty, and otherwise the generic
                // failure text.
                displaymessage(response != null && response.message != null && !response.message.isEmpty()
                        ? response.message : getString(R.string.update_failed));
            }
        }
    }
}
