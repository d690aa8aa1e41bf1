/*
 * Builds an invoice in one of two modes chosen by the "is_template" extra. In template mode it
 * shows a stored offline template or a blank one, then replaces it with an online template fetched
 * in the background. Otherwise it builds an invoice addressed to the other user of a session
 * thread. Items are added through a dialog and removed by long-pressing a table row, and each
 * change recomputes the total held in inv, which the table and header texts read from. The send
 * action either hands the invoice to the bound service after a confirmation or saves it as the
 * template. The service binding is made on start and resume and dropped on pause and stop, so
 * mdermservice stays null until onServiceConnected has run once.
 */
package com.galvevik.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galvevik.R;
import com.galvevik.adapter.invoiceItemTableDataAdapter;
import com.galvevik.adapter.invoiceItemTableHeaderAdapter;
import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.sessionController;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.InvoiceItemModel;
import com.galvevik.models.InvoiceModel;
import com.galvevik.models.InvoiceUploadProgressStateModel;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.models.UserOfficeModel;
import com.galvevik.services.dermservice;
import com.galvevik.tasks.DownloadProfileTask2;
import com.galvevik.utils.RoundedImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.listeners.TableDataLongClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

public class create_invoice extends AppCompatActivity{
    private AccountController account;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private RoundedImageView logo_img;
    private ProgressBar logo_progress;
    private TextView logo_tapToRetry;
    private TextView tv_invoice_details;
    private TextView tv_invoice_recipientaddress_details;
    private TextView tv_invoice_officedetails;
    private TextView tv_terms;
    private Button btn_invoice_pay;
    /**
     * The invoice being edited. A loaded template replaces the whole object, so the table adapters
     * must be rebuilt through refreshinvoicesheet rather than only notified.
     */
    private InvoiceModel inv;
    private TableView tb_invoice_items;
    private SessionThreadModel thread;
    private int conv_uid;
    /**
     * Recreated on every refreshinvoicesheet call; the row-delete listener notifies whichever
     * instance is current at that moment.
     */
    private invoiceItemTableDataAdapter dataAdapter;
    private sessionController controller;
    /**
     * Read once from the "is_template" extra in onCreate; it chooses between template save and
     * session send, and whether a profile picture is loaded.
     */
    private boolean isTemplate;
    ProgressBar progressBar;

    private dermservice mdermservice;
    /**
     * Guards unbindService, so the unbind in onPause and the one in onStop together release the
     * connection only once.
     */
    private boolean bound = false;

    /**
     * On connect, the service is asked to update its threads and is told it is bound; the
     * disconnect callback only clears the local flag.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            mdermservice.updatethreads();
            bound = true;
            mdermservice.setBounded(true);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        if (bound) {
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(this,dermservice.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bound) {
            unbindService(mConnection);
            bound = false;
        }
    }

    /**
     * Builds a session with an empty argument Bundle attached.
     */
    public static session newInstance() {
        session fragment = new session();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Rebinds after onPause released the connection; on first launch onStart has already asked for
     * a binding as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent(this,dermservice.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add_invoice_item:
                addItem(null);
                break;
            case R.id.action_send:

                // An invoice with no items is refused with a toast before either the send or the
                // save path runs.
                if(inv.getItems().size()<=0)
                {
                    Toast.makeText(this, getString(R.string.an_invoice_item_required), Toast.LENGTH_LONG).show();
                    return super.onOptionsItemSelected(item);
                }
                // Session invoices go through a confirmation dialog to the service; templates are
                // uploaded by SaveInvoice without confirmation.
                if(!isTemplate)
                {
                    sendInvoice();
                }
                else
                {
                    SaveInvoice saveInvoice = new SaveInvoice();
                    saveInvoice.execute(inv);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void sendInvoice()
    {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.dermcarelogo);
        builder.setTitle(getString(R.string.action_confirm_action));

        builder.setMessage(R.string.action_confirm_send_invoice);

        // Only the positive button acts: it passes inv to the bound service and closes the screen.
        // Cancel just lets the dialog close.
        builder.setPositiveButton(R.string.action_send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               mdermservice.sendinvoice(inv);
               finish();
            }
        });

        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_create_invoice_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_invoice);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pullToRefreshScrollView = findViewById(R.id.pull_invoice_scroll_view);
        logo_img = findViewById(R.id.img_invoice_company_logo);
        logo_progress = findViewById(R.id.prog_invoice_company_img_load);
        logo_tapToRetry  = findViewById(R.id.tv_tryag);
        progressBar = findViewById(R.id.progress_bar);
        tv_invoice_details = findViewById(R.id.tv_invoice_details);
        tv_invoice_recipientaddress_details = findViewById(R.id.tv_invoice_recipientdetails);
        tv_invoice_officedetails = findViewById(R.id.tv_invoice_office_details);
        tv_terms = findViewById(R.id.tv_invoice_terms);
        btn_invoice_pay = findViewById(R.id.btn_pay_invoice);
        tb_invoice_items = findViewById(R.id.tb_invoice);
        controller = new sessionController(this);
        account = new AccountController(this);
        // -1 stands for a missing "user_id" extra. The non-template branch reads the thread looked
        // up with it, or only the "username" extra when no message has made a thread yet.
        conv_uid = getIntent().getIntExtra("user_id",-1);
        isTemplate = getIntent().getBooleanExtra("is_template",false);

            // Null when no thread exists for conv_uid; every later use of thread checks for that.
            thread = controller.getsessionthread(conv_uid);

        UserOfficeModel SessionUserOffice = account.getUserOffice();
        // A missing office is replaced by an empty one, so every invoice built below carries a
        // from-office object.
        if(SessionUserOffice==null)
        {
            SessionUserOffice = new UserOfficeModel("","",null,"",0,"");
        }
        if(isTemplate)
        {
            pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
            {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
                {
                    new LoadAutoInvoice().execute();
                }
            });

            // A stored offline template is shown at once, else a blank template with no recipient
            // is built. In both cases LoadAutoInvoice then fetches the online copy, and it
            // replaces inv only if non-null.
            InvoiceModel offlineInv = controller.getOfflineInvoiceTemplate();
            if(offlineInv!=null)
            {
                inv = offlineInv;
            }
            else
            {
                inv = new InvoiceModel(-1,null,SessionUserOffice,
                        new ArrayList<InvoiceItemModel>(),0,"",
                        controller.getuser().getUsername(),"", "Session Invoice","sessinv",
                        0,0,null, System.currentTimeMillis(),"NGN","Consult Invoice Template\n\n","",
                        "",-1,null, UUID.randomUUID().toString(),1,0, InvoiceUploadProgressStateModel.UPLOADING_PROGRESS_STATE.ordinal(),0,0);
            }
            LoadAutoInvoice autoinv = new LoadAutoInvoice();
            autoinv.execute();
            setTitle(getString(R.string.nav_invoice_template));
        }
        else {
            // The recipient username comes from the thread's other user, or from the "username"
            // extra when no thread was found; it fills both recipient slots of the invoice.
            String recipient = thread != null ? thread.getOtheruser_username() : getIntent().getStringExtra("username");
            inv = new InvoiceModel(-1,null,SessionUserOffice, new ArrayList<InvoiceItemModel>(),0,recipient,
                    controller.getuser().getUsername(),"", "Session Invoice","sessinv",
                    0,0,null, System.currentTimeMillis(),"NGN","\n\n","",recipient,conv_uid
                    ,null, UUID.randomUUID().toString(),1,0, InvoiceUploadProgressStateModel.UPLOADING_PROGRESS_STATE.ordinal(),0,0);
            // The title shows the other user's full name when a thread exists, else the bare
            // username.
            setTitle(thread != null ? thread.getOtheruser_firstname()+" "+thread.getOtheruser_lastname() : recipient);
        }
        // The dialog's single button, labelled delete, sits in the negative slot. It removes the
        // long-pressed row from inv's item list, notifies the adapter and recomputes the total.
        tb_invoice_items.addDataLongClickListener(new TableDataLongClickListener() {
            @Override
            public boolean onDataLongClicked(final int rowIndex, Object clickedData) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(create_invoice.this);
                builder.setIcon(R.mipmap.dermcarelogo);
                builder.setTitle(getString(R.string.action_confirm_action));
                builder.setNegativeButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        inv.getItems().remove(rowIndex);
                        dataAdapter.notifyDataSetChanged();
                        updateInvoiceInfo();
                    }
                });
                builder.show();
                return false;
            }
        });
        // Builds the table against whichever inv the branch above settled on.
        refreshinvoicesheet();
    }
    /**
     * Shows a dialog with name, description, cost, quantity and price fields. Price is filled in
     * whenever quantity or cost changes; for example, qty 3 and cost 1500 show "4,500.00".
     */
    public void addItem(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View addview=getLayoutInflater().inflate(R.layout.dialog_add_invoice_item,null,false);
        final EditText item_name = addview.findViewById(R.id.editTextadd_invoice_name);
        final EditText item_description = addview.findViewById(R.id.editTextadd_invoice_description);
        final EditText item_cost = addview.findViewById(R.id.editTextadd_invoice_cost);
        final EditText item_qty = addview.findViewById(R.id.editTextadd_invoice_qty);
        final EditText item_price = addview.findViewById(R.id.editTextadd_invoice_price);
        item_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try
                {
                    // Empty or non-numeric input in either field throws here and is caught, so the
                    // price field keeps its last value.
                    int qty = Integer.valueOf(s.toString());
                    double cost = Double.valueOf(item_cost.getText().toString());
                    double price = qty*cost;
                    try
                    {
                        item_price.setText(new DecimalFormat("#,###.00").format(price));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        item_cost.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try
                {
                    // Same calculation as the quantity watcher, triggered from the cost side, so
                    // editing either field updates the price.
                    double cost = Double.valueOf(s.toString());
                    int qty = Integer.valueOf(item_qty.getText().toString());
                    double price = qty*cost;
                    try
                    {
                        item_price.setText(new DecimalFormat("#,###.00").format(price));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        builder.setView(addview);
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // A placeholder listener creates the button. It is replaced after show(), because a button
        // set through the builder would close the dialog even when validation fails.
        builder.setPositiveButton(R.string.dialog_add,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog dialogue = builder.create();
        dialogue.show();
        // getButton only returns the button once the dialog is shown. This listener keeps the
        // dialog open on invalid input and dismisses it only after an item is added.
        dialogue.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Every field must be non-empty. The price field can be filled only through the
                // watchers, so it also requires that cost and quantity parsed at least once.
                if(item_cost.getText().toString().isEmpty()||
                        item_description.getText().toString().isEmpty()||
                        item_price.getText().toString().isEmpty()||
                        item_name.getText().toString().isEmpty()||
                        item_qty.getText().toString().isEmpty()||
                        item_description.getText().toString().isEmpty())
                {
                    Toast.makeText(create_invoice.this, getString(R.string.error_all_fields_required), Toast.LENGTH_LONG).show();
                }
                else
                {
                   if(inv!=null) {
                       // The line amount is recomputed as cost times qty rather than read from the
                       // price field, which holds formatted text with grouping commas; cost 1500
                       // and qty 3 store 4500.0.
                       double cost = Double.valueOf(item_cost.getText().toString());
                       int qty = Integer.valueOf(item_qty.getText().toString());
                       inv.getItems().add(new InvoiceItemModel(item_description.getText().toString(),cost*qty,cost,qty,-1,0,"NGN",item_name.getText().toString(),null,inv.getGuid()));
                       refreshinvoicesheet();
                       dialogue.dismiss();
                   }
                }
            }
        });
    }
    /**
     * Rebuilds the header and data adapters against the current inv, which may have just been
     * replaced, sets the table to five columns and refreshes the totals.
     */
    private void refreshinvoicesheet()
    {
        invoiceItemTableHeaderAdapter headerAdapter = new invoiceItemTableHeaderAdapter(this,inv);
        dataAdapter = new invoiceItemTableDataAdapter(this, inv.getItems(),tb_invoice_items);
        tb_invoice_items.setDataAdapter(dataAdapter);
        tb_invoice_items.setHeaderAdapter(headerAdapter);
        tb_invoice_items.setColumnCount(5);
        updateInvoiceInfo();
    }
    /**
     * Sums cost times qty over all items into inv's total. It then shows that total plus any
     * service fee: items 2 × 500 and 1 × 250 with fee 100 show "Total: NGN 1350.00". The "#.00"
     * pattern drops the leading zero, so a zero total shows ".00".
     */
    private void updateInvoiceInfo()
    {
        double invtotal = 0.0;
        for(InvoiceItemModel item:inv.getItems())
        {
            invtotal+=(item.getCost()*Double.valueOf(item.getQty()));
        }
        inv.setTotal(invtotal);
        tv_invoice_details.setText("Total: "+inv.getCurrency()+" "+ new DecimalFormat("#.00").format(inv.getTotal()+(inv.getServicefee()!=null?inv.getServicefee().doubleValue():0.0)));
        tv_invoice_officedetails.setText(inv.getFromaddress());
        // Doctors see the invoice's receiving username. Any other user sees their own username
        // followed by their last and first names.
        tv_invoice_recipientaddress_details.setText(controller.isdoctor()?inv.recieveusername:controller.getuser().getUsername()+" "+"\n"+controller.getuser().getLastname()+" "+controller.getuser().getFirstname());
        // The other user's profile picture is loaded into the logo image only for session invoices
        // with a known thread.
        if(!isTemplate && thread != null)
        {
            new DownloadProfileTask2(logo_img,thread.getOtheruser_profile(),this).execute();
        }
    }
    /**
     * Fetches the online template off the main thread, both at start-up and on pull-to-refresh.
     * Whatever the result, it ends the progress bar and the refresh spinner, and only a non-null
     * template replaces inv and rebuilds the table.
     */
    private class LoadAutoInvoice extends AsyncTask<Void,Void,InvoiceModel>
    {
        @Override
        protected InvoiceModel doInBackground(Void... params)
        {
           return controller.getOnlineInvoiceTemplate();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(InvoiceModel invoiceModel)
        {
            super.onPostExecute(invoiceModel);
            progressBar.setVisibility(View.GONE);
            pullToRefreshScrollView.onRefreshComplete();
            if(invoiceModel!=null)
            {
                inv=invoiceModel;
                refreshinvoicesheet();
            }

        }
    }
    /**
     * Uploads the given invoice through updateInvoiceTemplate in the background, then reports the
     * response status with a success or retry toast.
     */
    private class SaveInvoice extends AsyncTask<InvoiceModel,Void,ActionResponseModel>
    {

        @Override
        protected ActionResponseModel doInBackground(InvoiceModel... invoiceModels) {

            return controller.updateInvoiceTemplate(invoiceModels[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            progressBar.setVisibility(View.GONE);
            if(actionResponseModel.isStatus())
            {
                Toast.makeText(create_invoice.this,R.string.save_success,Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(create_invoice.this,R.string.failed_tryagain,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
