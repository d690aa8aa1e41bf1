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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.adapter.invoiceDataAdapter;
import com.galvevik.controllers.sessionController;
import com.galvevik.models.InvoiceModel;
import com.galvevik.services.dermservice;
import com.galvevik.tasks.DownloadImageTask;
import com.galvevik.utils.RoundedImageView;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;

/**
 * Shows one invoice by its server id (extra "serverid"): the stored copy first, then the server's.
 * Its receiver sees a Pay button while the invoice is unpaid, which opens pay.
 */
public class invoice extends AppCompatActivity {

    private sessionController controller;
    private long serverid;
    /**
     * Conversation id from the optional "id" extra; callers put it as int or as Long.
     */
    private Integer conversationid;
    private InvoiceModel inv;

    private TextView tv_details, tv_office, tv_recipient, tv_terms, tv_status;
    private RoundedImageView logo_img;
    private ProgressBar logo_progress, progress;
    private TextView logo_tapToRetry;
    private Button btn_pay;
    private RecyclerView rv_items;

    private dermservice mdermservice;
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
            mdermservice.setBounded(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        controller = new sessionController(this);
        serverid = getIntent().getLongExtra("serverid", 0);
        Object idextra = getIntent().getExtras() != null ? getIntent().getExtras().get("id") : null;
        conversationid = idextra instanceof Number ? Integer.valueOf(((Number) idextra).intValue()) : null;

        progress = (ProgressBar) findViewById(R.id.progress_bar);
        logo_img = (RoundedImageView) findViewById(R.id.img_invoice_company_logo);
        logo_progress = (ProgressBar) findViewById(R.id.prog_invoice_company_img_load);
        logo_tapToRetry = (TextView) findViewById(R.id.tv_tryag);
        tv_details = (TextView) findViewById(R.id.tv_invoice_details);
        tv_office = (TextView) findViewById(R.id.tv_invoice_office_details);
        tv_recipient = (TextView) findViewById(R.id.tv_invoice_recipientdetails);
        tv_terms = (TextView) findViewById(R.id.tv_invoice_terms);
        tv_status = (TextView) findViewById(R.id.tv_invoice_status);
        btn_pay = (Button) findViewById(R.id.btn_pay_invoice);
        rv_items = (RecyclerView) findViewById(R.id.rv_invoice_items);
        rv_items.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        inv = controller.getofflineinvoice(serverid);
        if (inv != null) {
            if (conversationid == null)
                conversationid = inv.getConversationid();
            showinvoice();
            new DownloadInvoiceTask(true).execute();
        } else {
            new DownloadInvoiceTask(false).execute();
        }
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
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    /**
     * Coming back from pay shows the stored paid state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        InvoiceModel stored = controller.getofflineinvoice(serverid);
        if (stored != null) {
            inv = stored;
            showinvoice();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void showinvoice() {
        boolean isdoctor = controller.isdoctor();
        setTitle(inv.getInvoicetype() + " #" + inv.getInvid());
        // Non-doctors pay the service fee on top of the total.
        double total = inv.getTotal() + (inv.getServicefee() != null && !isdoctor ? inv.getServicefee().doubleValue() : 0.0);
        tv_details.setText("Total: " + inv.getCurrency() + " " + new DecimalFormat("#,###.00").format(total));
        tv_office.setText(inv.getFromaddress());
        tv_recipient.setText(isdoctor ? inv.recieveusername
                : controller.getuser().getUsername() + " \n" + controller.getuser().getLastname() + " " + controller.getuser().getFirstname());
        tv_terms.setText("Terms: " + (inv.terms != null && inv.terms.equals("auto_consult_invoice")
                ? getString(R.string.consult_invoice) : inv.terms));
        if (inv.getispaid()) {
            tv_status.setText(getString(R.string.invoice_paid));
            tv_status.setTextColor(Color.GREEN);
        } else {
            tv_status.setText(getString(R.string.invoice_not_paid));
            tv_status.setTextColor(Color.RED);
        }
        btn_pay.setVisibility(controller.getuser().getUsername().equalsIgnoreCase(inv.getRecieveusername()) && !inv.getispaid() ? View.VISIBLE : View.GONE);

        if (inv.getItems() != null) {
            rv_items.setAdapter(new invoiceDataAdapter(inv.getItems(), this));
        }
        if (inv.getLogo() != null && !inv.getLogo().isEmpty()) {
            new DownloadImageTask(logo_img, logo_tapToRetry, logo_progress, this, inv.getLogo(), "inv_" + inv.getInvid()).execute();
        }
    }

    public void payInvoice(View view) {
        Intent intent = new Intent(this, pay.class);
        intent.putExtra("serverid", serverid);
        startActivity(intent);
    }

    private void displaymessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED).show();
    }

    /**
     * Fetches the invoice from the server (which also stores it). isRefresh: a stored copy is
     * already shown, so a failure only shows a message.
     */
    private class DownloadInvoiceTask extends AsyncTask<Void, Void, InvoiceModel> {
        private boolean isRefresh;

        DownloadInvoiceTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected InvoiceModel doInBackground(Void... voids) {
            return controller.getinvoice(serverid, conversationid);
        }

        @Override
        protected void onPostExecute(InvoiceModel model) {
            progress.setVisibility(View.GONE);
            if (model != null) {
                inv = model;
                showinvoice();
            } else if (isRefresh) {
                displaymessage(getString(R.string.error_refresh_failed));
            } else {
                tv_details.setText(getString(R.string.prompt_invoice_download_failed));
                tv_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_details.setOnClickListener(null);
                        new DownloadInvoiceTask(false).execute();
                    }
                });
            }
        }
    }
}
