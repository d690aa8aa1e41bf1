/*
 * Shows invoices in a sortable table, first from sessionController's getofflineinvoices list and
 * then from getinvoices, which DownloadInvoice_List_Task calls off the UI thread at creation and
 * on every swipe-to-refresh. Each load builds a new invoice_listDataAdapter for the table, and the
 * no-data view is shown or hidden to match the list size. While the screen is visible it starts
 * and binds dermservice and listens for online-status broadcasts. The bound flag records whether
 * the binding is live, so onPause and onStop release it only once. Tapping a row opens the invoice
 * screen for that row's invid.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.adapter.invoice_listDataAdapter;
import com.galvevik.controllers.sessionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.InvoiceModel;
import com.galvevik.services.dermservice;
import com.galvevik.utils.SortableInvoiceListTableView;
import com.google.android.material.snackbar.Snackbar;

import de.codecrafters.tableview.listeners.SwipeToRefreshListener;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.listeners.TableDataLongClickListener;

import java.util.List;

public class invoice_list extends AppCompatActivity {
    /**
     * Registered only for the online-status action. intent.getAction() must be non-null, and the
     * intent must carry extras, because getExtras() is dereferenced directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equalsIgnoreCase(databaseconstants.intent_filter_online_status)){
                boolean status = intent.getExtras().getBoolean(databaseconstants.status_online);
                Long lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);
            }

        }
    };

    private invoice_listDataAdapter invoice_listTableDataAdapter;
    private SortableInvoiceListTableView invoice_listTableView;
    private sessionController sessioncontroller;

    /**
     * True only between onServiceConnected and the next release in onPause or onStop. Binding is
     * asynchronous, so the flag can still be false right after bindService returns.
     */
    private boolean bound = false;
    private dermservice mdermservice;
    /**
     * On connect, the LocalBinder supplies the service instance, and setBounded(true) tells the
     * service that a client is attached.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the flag; mdermservice keeps its old reference.
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            mdermservice.setBounded(true);
        }
    };

    @Override
    public void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // The guard keeps unbindService off a connection that is not bound, which Android rejects
        // with an IllegalArgumentException. setBounded(false) runs first, while mdermservice still
        // points at the connected service.
        if(bound){
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound=false;
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection result arrives
        // later in mConnection.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    public void onStop(){
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Same release as in onPause. Once onPause has run, bound is already false and this block
        // is skipped.
        if(bound){
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound=false;
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        // Starting the service as well as binding it keeps it running after this screen unbinds,
        // until it is stopped some other way.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // onResume also runs after onCreate on first launch, so the adapter built there is
        // replaced at once by one over a fresh getofflineinvoices call. The no-data view is not
        // updated here.
        invoice_listTableDataAdapter = new invoice_listDataAdapter(this, sessioncontroller.getofflineinvoices(), invoice_listTableView,sessioncontroller.isdoctor());
        invoice_listTableView.setDataAdapter(invoice_listTableDataAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Only the home button closes the screen, but every item is reported as handled by
        // returning true.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    private void displaymessage(String message)
    {
        // Anchored to the window's content view, so the snackbar needs no view of its own in the
        // layout.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).setActionTextColor(Color.RED).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);




        setContentView(R.layout.activity_invoice_list);
        sessioncontroller = new sessionController(this);


        invoice_listTableView = findViewById(R.id.table_invoice_list);
        // All setup below needs the table. If the layout has no table_invoice_list, no adapter,
        // listeners or download are set up here.
        if (invoice_listTableView != null) {
            List<InvoiceModel> invoices = sessioncontroller.getofflineinvoices();
            // An empty first list shows the no-data view; a non-empty one leaves that view as the
            // layout defines it.
            if(invoices.size()==0)
            {
                View v = findViewById(R.id.noDataMessage);
                v.setVisibility(View.VISIBLE);
            }

            invoice_listTableDataAdapter = new invoice_listDataAdapter(this, invoices, invoice_listTableView,sessioncontroller.isdoctor());
            // Announces the download started a few lines below, while the table shows the first
            // list.
            displaymessage(getString(R.string.invoice_refreshing_invoice_list));
            invoice_listTableView.setDataAdapter(invoice_listTableDataAdapter);
            invoice_listTableView.addDataClickListener(new InvoiceClickListener());
            invoice_listTableView.addDataLongClickListener(new InvoiceLongClickListener());


            invoice_listTableView.setSwipeToRefreshEnabled(true);
            // A null indicator marks the first load, which has no swipe spinner to hide.
            new DownloadInvoice_List_Task(null).execute();

            invoice_listTableView.setSwipeToRefreshListener(new SwipeToRefreshListener() {
                @Override
                public void onRefresh(RefreshIndicator refreshIndicator) {
                    // Each swipe starts a new task that holds the library's indicator, so
                    // onPostExecute can stop the spinner.
                    new DownloadInvoice_List_Task(refreshIndicator).execute();
                }
            });
        }
    }



    private class InvoiceClickListener implements TableDataClickListener<InvoiceModel> {

        @Override
        public void onDataClicked(int rowIndex, InvoiceModel clickedData) {
            // rowIndex is ignored. The clicked row's model supplies the id, which is sent as the
            // "serverid" extra.
            Intent intent = new Intent(invoice_list.this,invoice.class);
            intent.putExtra("serverid", clickedData.getInvid());
            startActivity(intent);

        }

    }

    private class InvoiceLongClickListener implements TableDataLongClickListener<InvoiceModel> {

        @Override
        public boolean onDataLongClicked(int rowIndex, InvoiceModel clickedData) {
            // Returning false reports the long press as not handled, so long presses do nothing on
            // this screen.
            return false;
        }

    }


    private class DownloadInvoice_List_Task extends AsyncTask<Void,Void,List<InvoiceModel>>{
        /**
         * Null when the load did not come from a swipe.
         */
        private SwipeToRefreshListener.RefreshIndicator refreshIndicator;

        public DownloadInvoice_List_Task(SwipeToRefreshListener.RefreshIndicator refreshIndicator){
            this.refreshIndicator = refreshIndicator;
        }


        @Override
        protected List<InvoiceModel> doInBackground(Void... voids) {
            // Runs on a worker thread, so this call must not touch views.
            return sessioncontroller.getinvoices();
        }

        @Override
        protected void onPostExecute(List<InvoiceModel> invoiceModels) {
            // The spinner is hidden before the result is checked, so it stops on failure as well
            // as on success.
            if(refreshIndicator!=null)
                refreshIndicator.hide();
            // A null result counts as failure: the table keeps its current adapter and only an
            // error snackbar appears. An empty list counts as success: it empties the table and
            // shows the no-data view.
            if(invoiceModels!=null) {
                if(invoiceModels.size()==0)
                {
                    findViewById(R.id.noDataMessage).setVisibility(View.VISIBLE);

                }
                else
                {
                    findViewById(R.id.noDataMessage).setVisibility(View.GONE);

                }
                // onPostExecute runs on the UI thread, so the adapter and views can be replaced
                // directly here.
                invoice_listTableDataAdapter = new invoice_listDataAdapter(invoice_list.this, invoiceModels, invoice_listTableView,sessioncontroller.isdoctor());
                invoice_listTableView.setDataAdapter(invoice_listTableDataAdapter);
            }
            else
            {
                    displaymessage(getString(R.string.error_refresh_failed));
            }

        }
    }
}
