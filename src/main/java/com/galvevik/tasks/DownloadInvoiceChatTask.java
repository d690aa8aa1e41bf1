/*
 * Fetches one invoice for a conversation through the session controller on a background thread,
 * then fills a chat panel with its total, terms and paid state. When the invoice arrives, tapping
 * the panel opens the invoice screen for that invoice and conversation. When the controller
 * returns null, a failure message is shown and tapping the panel starts a new task with the same
 * arguments. The spinner is shown in the constructor and hidden in both outcomes.
 */
package com.galvevik.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvevik.R;
import com.galvevik.controllers.sessionController;
import com.galvevik.models.InvoiceModel;
import com.galvevik.views.invoice;

import java.text.DecimalFormat;

public class DownloadInvoiceChatTask extends AsyncTask<Void,Void,InvoiceModel> {
    private Context context;
    private ProgressBar progressBar;
    private TextView description;
    private int conversationid;
    /**
     * Panel whose click listener is replaced on each outcome: the invoice screen on success, a
     * retry on failure.
     */
    RelativeLayout panel;
    private Long invoiceid;
    private sessionController sessionController;
    private TextView pay_status;

    public DownloadInvoiceChatTask(Context context, TextView description, ProgressBar progressBar, Long invoiceid, int conversationid, RelativeLayout panel, TextView pay_status) {
        this.context = context;
        this.description = description;
        this.progressBar = progressBar;
        this.invoiceid = invoiceid;
        // Built per task from the context; it does both the invoice fetch and the doctor check
        // used for the displayed total.
        this.sessionController = new sessionController(context);
        this.conversationid = conversationid;
        this.panel = panel;
        progressBar.setVisibility(View.VISIBLE);
        this.pay_status =pay_status;
    }

    @Override
    protected InvoiceModel doInBackground(Void... voids) {

        // A null result from the controller is the failure case handled in onPostExecute.
        return sessionController.getinvoice(this.invoiceid,conversationid);
    }

    @Override
    protected void onPostExecute(InvoiceModel invoice) {
        if(invoice!=null){
            // The service fee is added only when the invoice has one and the session is not a
            // doctor's. For example, a total of 1234.5 with a fee of 10 shows as 1,244.50 under
            // the #,###.00 pattern, while 0.5 shows as .50. The terms value auto_consult_invoice
            // is replaced by a localized string, and other terms are shown as they come.
            description.setText(
                    "Total: "
                    +invoice.currency
                            +" "
                            +(new DecimalFormat("#,###.00")).format(invoice.getTotal()+(invoice.getServicefee()!=null&&!sessionController.isdoctor()
                            ?invoice.getServicefee().doubleValue()
                            :0.0))
                            +"\n"
                            +"Terms: "
                            +(invoice.terms!=null&&invoice.terms.equals("auto_consult_invoice")
                            ?context.getString(R.string.consult_invoice)
                            :invoice.terms));

            // Paid state is shown as localized text, green when paid and red when not.
            if(invoice.ispaid){
                pay_status.setText(context.getString(R.string.invoice_paid));
                pay_status.setTextColor(Color.GREEN);
            }else{
                pay_status.setText(context.getString(R.string.invoice_not_paid));
                pay_status.setTextColor(Color.RED);
            }
            progressBar.setVisibility(View.GONE);

            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent  = new Intent(context,invoice.class);
                    // The invoice screen receives the server invoice id under serverid and the
                    // conversation id under id.
                    intent.putExtra("serverid",invoiceid);
                    intent.putExtra("id",conversationid);
                    context.startActivity(intent);
                }
            });

        }else{
            // Only the description changes here; pay_status keeps whatever text it had before.
            description.setText(context.getString(R.string.prompt_invoice_download_failed));
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadInvoiceChatTask downloadInvoiceChatTask = new DownloadInvoiceChatTask(context,description,progressBar,invoiceid,conversationid,panel,pay_status);
                    downloadInvoiceChatTask.execute();
                }
            });
            progressBar.setVisibility(View.GONE);
        }
    }
}
