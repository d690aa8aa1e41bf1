/*
 * Activity that pays one stored invoice by card through the Paystack SDK. onCreate loads the
 * invoice whose id arrives in the "serverid" extra, shows its total, addresses and logo, and wires
 * the charge button. A click validates the card fields into card, shows a blocking progress dialog
 * and calls startAFreshCharge. That method fetches an access code from the app's backend, and
 * chargeCard then hands charge to Paystack. Each result that carries a reference is checked by
 * verifyOnServer, which on success marks the invoice paid and stores a TransactionModel. In
 * parallel, the lifecycle callbacks start and bind dermservice and listen for online-status
 * broadcasts, tracked by the bound flag.
 */
package com.galvevik.views;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.exceptions.ExpiredAccessCodeException;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.galvevik.R;
import com.galvevik.controllers.sessionController;
import com.galvevik.controllers.transactionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.InvoiceModel;
import com.galvevik.models.TransactionModel;
import com.galvevik.services.dermservice;
import com.galvevik.tasks.DownloadImageTask;
import com.galvevik.utils.RoundedImageView;
import com.galvevik.utils.httputils;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class pay extends AppCompatActivity {


    /**
     * Loaded in onCreate and reloaded after a verified payment. The charge and verify paths assume
     * it is non-null, which holds only past the early return in onCreate.
     */
    private InvoiceModel inv;
    /**
     * Supplies the stored invoice, the signed-in user and its authentication value, the doctor
     * check and the paid marker.
     */
    private sessionController controller;
    String backend_url="";
    String paystack_public_key="";

    /**
     * Created anew on each charge attempt and closed through dismissDialog on each ending path;
     * onPause dismisses it and sets it to null.
     */
    ProgressDialog dialog;
    /**
     * Replaced by startAFreshCharge, so a retry after an expired access code begins from a blank
     * Charge before the new code and the card are set.
     */
    private Charge charge;
    /**
     * Set by validateCardForm: null after an empty number, otherwise a card that may be only
     * partly filled when a later check failed.
     */
    Card card;
    /**
     * The latest transaction handed to any Paystack callback; updateTextViews reads its reference.
     */
    private Transaction transaction;
    EditText mEditCardNum;
    EditText mEditCVC;
    EditText mEditExpiryMonth;
    EditText mEditExpiryYear;
    TextView mTextBackendMessage;
    TextView mTextError;
    private RoundedImageView logo_img;
    private ProgressBar logo_progress;
    private TextView logo_tapToRetry;
    private TextView mTextReference;
    private TextView tv_invoice_details;
    private TextView tv_invoice_recipientaddress_details;
    private TextView tv_invoice_officedetails;
    private TextView tv_terms;
    private transactionController transactioncontroller;


    private boolean bound = false;
    /**
     * Registered for the online-status action in onStart and onResume; it reads the online flag,
     * last-seen time and conversation id extras into locals.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)){
                boolean status=intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastseen=intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid=intent.getExtras().getInt(databaseconstants.status_conversationid);

            }
        }
    };

    private dermservice mdermservice;

    /**
     * Delivers the dermservice instance through its LocalBinder and marks the service as bound;
     * bound gates every later unbind.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dermservice.LocalBinder myBinder = (dermservice.LocalBinder) service;
            mdermservice = myBinder.getService();
            bound = true;

            mdermservice.setBounded(true);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Unbinds only after the connection callback has run, telling the service first; resetting
        // bound makes the same block in onStop do nothing.
        if (bound) {
            mdermservice.setBounded(false);
            this.unbindService(mConnection);
            bound = false;
        }
        // Dismissing here keeps a shown dialog from staying attached to a window the activity is
        // leaving. Clearing the field makes a later dismissDialog a no-op.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        this.dialog=null;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);


        Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.setBounded(false);
            this.unbindService(mConnection);
            bound = false;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);

        Intent intent = new Intent(this, dermservice.class);
        // A started service keeps running after the activity unbinds in onPause or onStop, until
        // it is stopped.
        this.startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    private void displaymessage(String themessage){

        // Anchored to the activity's content root, so it appears regardless of which layout views
        // exist.
        Snackbar mysnackbar = Snackbar.make(findViewById(android.R.id.content), themessage, Snackbar.LENGTH_LONG);
        //changing action button text color
        mysnackbar.setActionTextColor(Color.RED);
        mysnackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the action-bar up arrow finishes the activity; every item is reported as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void refreshinvoicesheet() {

        // Shows the invoice total plus the service fee, with a null fee counted as 0, using
        // grouping and two decimals. A total of 12500 with a fee of 250.5 gives "12,750.50"; a
        // total of 0.5 with no fee gives ".50", because the pattern has no required integer digit.
        tv_invoice_details.setText("Total: "+inv.getCurrency()+" "+ new DecimalFormat("#,###.00").format(inv.getTotal()+(inv.getServicefee()!=null?inv.getServicefee():0)));

        tv_invoice_officedetails.setText(inv.fromaddress);

        // Doctors see the invoice's receiving username. Other users see their own username, with
        // their last and first name on the next line.
        tv_invoice_recipientaddress_details.setText(controller.isdoctor()?inv.recieveusername
                :controller.getuser().getUsername()+" \n"+controller.getuser().getLastname()+" "+controller.getuser().getFirstname());

        // Fills logo_img from the invoice's logo, driving the progress and tap-to-retry views, and
        // passes "inv_" plus the invoice id as the last argument.
        DownloadImageTask dwntsk=new DownloadImageTask(logo_img,logo_tapToRetry,logo_progress,this,inv.getLogo(),"inv_"+inv.getInvid());
        dwntsk.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_derm_pay);
        long temp=0;
        // A missing extra yields 0, and that id is still looked up; a null invoice ends setup
        // below.
        temp=getIntent().getLongExtra("serverid",0);

        backend_url ="kjlk";
        // The SDK needs this public key before any card is charged; it is set before initialize
        // runs further down.
        paystack_public_key=getString(R.string.derm_api_pay_stack_public_key);


        controller=new sessionController(this);
        transactioncontroller=new transactionController(this);


        PaystackSdk.setPublicKey(paystack_public_key);


        logo_img=findViewById(R.id.img_dermpay_company_logo);
        logo_progress=findViewById(R.id.prog_dermpay_company_img_load);
        logo_tapToRetry=findViewById(R.id.tv_tryag);

        tv_invoice_details=findViewById(R.id.tv_dermpay_details);
        tv_invoice_recipientaddress_details=findViewById(R.id.tv_dermpay_recipientdetails);
        tv_invoice_officedetails=findViewById(R.id.tv_dermpay_office_details);

        mEditCardNum = findViewById(R.id.edit_card_number);
        mEditCVC = findViewById(R.id.edit_cvc);
        mEditExpiryMonth = findViewById(R.id.edit_expiry_month);
        mEditExpiryYear = findViewById(R.id.edit_expiry_year);


        inv=controller.getofflineinvoice(temp);
        // The early return leaves the charge button without a listener and the action bar without
        // up navigation, so no charge can start without an invoice.
        if(inv==null){
            displaymessage(getString(R.string.error_invalid_invoice));
            return;
        }
        else{
            // Title reads as the pay label, the invoice type and "#" followed by the requested id.
            setTitle(getString(R.string.derm_pay_pay) + " " + inv.getInvoicetype() + " #" + temp);
        }



        refreshinvoicesheet();//populates display with model variables


        Button chargeCardButton = findViewById(R.id.button_perform_transaction);

        mTextError = findViewById(R.id.textview_error);
        mTextBackendMessage = findViewById(R.id.textview_backend_message);
        mTextReference = findViewById(R.id.textview_reference);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        PaystackSdk.initialize(getApplicationContext());


        chargeCardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // validateCardForm returns nothing and sets its own field errors, so success is
                // judged from card afterwards.
                validateCardForm();

                // A failed check after the number leaves a partly filled card in place, so
                // isValid() is needed as well as the null check.
                if (card == null || !card.isValid()) {
                    return;
                }

                // Not cancelable and not closed by outside touches, so a charge in flight cannot
                // lose its progress dialog to a tap or the back key.
                dialog = new ProgressDialog(pay.this);
                dialog.setMessage(getString(R.string.performing_transaction_please_wait));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // Only exceptions thrown while the request is being started are caught here;
                // network and gateway failures arrive later through the task and the Paystack
                // callbacks.
                try {
                    startAFreshCharge();
                } catch (Exception e) {
                    mTextError.setText(String.format("An error occured while charging card: %s %s", e.getClass().getSimpleName(), e.getMessage()));

                }
            }
        });

    }

    /**
     * Method to initialize the charge
     */
    private void startAFreshCharge() {
        charge = new Charge();
        // The backend URL is the derm_api base plus the access-code path and the invoice id; the
        // response is parsed in onPostExecute.
        new fetchAccessCodeFromServer().execute(getString(R.string.derm_api)+"api/gateway/paystack/get-access-code/"+inv.getInvid());
    }

    /**
     * This is part of the before step of initializing a charge
     */
    private class fetchAccessCodeFromServer extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground when the request throws and shown when the result is null.
         */
        private String error;

        @Override
        protected void onPostExecute(String accessCode) {
            super.onPostExecute(accessCode);

            if (accessCode != null) {

                try {
                    // Expects a JSON body with a boolean "status" and "data.access_code". A false
                    // status shows the server's "message", and a missing key throws into the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(accessCode);
                    if (jsonObject.getBoolean("status")) {
                        charge.setAccessCode(jsonObject.getJSONObject("data").getString("access_code")); //assign server code to charge before chaging card via paystack client
                        charge.setCard(card); //sets the current card on the charge object
                        chargeCard();
                    } else {
                        mTextBackendMessage.setText(String.format("There was a problem getting a new access code form the backend: %s", jsonObject.optString("message")));
                        dismissDialog();
                    }
                } catch (Exception e) {
                    mTextBackendMessage.setText(String.format("There was a problem getting a new access code form the backend: %s", e.getMessage()));
                    dismissDialog();
                }

            } else {
                // A null body means the request threw, so the saved exception text is shown along
                // with a connection hint.
                mTextBackendMessage.setText(String.format("There was a problem getting a new access code form the backend: %s", error));
                dismissDialog();
                displaymessage(getString(R.string.derm_pay_check_internet_connection));
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // GET with no body, sending "Basic " plus the signed-in user's authentication
                // value; any exception becomes a null result with error set.
                return httputils.HttpAction(strings[0],null,"GET","Basic " +controller.getuser().authentication);

            } catch (Exception e) {
                error = e.getClass().getSimpleName() + ": " + e.getMessage();

                return null;
            }

        }
    }

    /**
     * Method to validate the form, and set an error on the first invalid field.
     */
    private void validateCardForm() {
        // Checks the fields in order (number, CVC, month, year, expiry) and stops at the first
        // failure, marking only that field.
        String cardNumber = mEditCardNum.getText().toString().trim();


        if (isEmpty(cardNumber)) {
            mEditCardNum.setError("Empty card number");
            card = null;
            return;
        }


        // Built from the number alone, with zero expiry and an empty CVC, so validNumber can run
        // first; the other parts are added as each field passes.
        card = new Card.Builder(cardNumber, 0, 0, "").build();

        if (!card.validNumber()) {
            mEditCardNum.setError("Invalid card number");
            return;
        }


        String cvc = mEditCVC.getText().toString().trim();


        if (isEmpty(cvc)) {
            mEditCVC.setError("Empty cvc");
            return;
        }


        // The CVC goes on the card before validCVC, since the check reads it from the card.
        card.setCvc(cvc);


        if (!card.validCVC()) {
            mEditCVC.setError("Invalid cvc");
            return;
        }


        String sMonth = mEditExpiryMonth.getText().toString().trim();
        // -1 remains when parsing fails, so empty or non-numeric input lands in the check below:
        // "" or "ab" give -1 and an error, while "07" gives 7.
        int month = -1;
        try {
            month = Integer.parseInt(sMonth);
        } catch (Exception ignored) {
        }
        if (month < 1) {
            mEditExpiryMonth.setError("Invalid month");
            return;
        }


        card.setExpiryMonth(month);


        String sYear = mEditExpiryYear.getText().toString().trim();
        // Same fallback as the month: unparsable text stays -1 and is rejected by the check below.
        int year = -1;
        try {
            year = Integer.parseInt(sYear);
        } catch (Exception ignored) {
        }
        if (year < 1) {
            mEditExpiryYear.setError("invalid year");
            return;
        }


        card.setExpiryYear(year);


// validate expiry
        if (!card.validExpiryDate()) {

            // Both expiry fields get the error because the single boolean check cannot say which
            // part is wrong. card is kept, and isValid() in the click handler stops the charge.
            mEditExpiryMonth.setError("Invalid expiry");
            mEditExpiryYear.setError("Invalid expiry");
        }
    }

    /**
     * Method to perform the charging of the card.
     */
    private void chargeCard() {
        // Clearing transaction first means a reference from an earlier attempt cannot be shown for
        // this one.
        transaction = null;
        charge.setCard(card);


        // Paystack reports the outcome through these callbacks on the activity passed in; the
        // dialog opened by the click handler stays up until one of them ends the attempt.
        PaystackSdk.chargeCard(pay.this, charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
// This is called only after transaction is succeeded.


                dismissDialog();
                pay.this.transaction = transaction;
                mTextError.setText(" ");
                Toast.makeText(pay.this, transaction.getReference(), Toast.LENGTH_LONG).show();
                updateTextViews();
                new verifyOnServer().execute(transaction.getReference()); // verify the transaction on the backend as well

            }

            @Override
            public void beforeValidate(Transaction transaction) {
                // The progress dialog is left open during the OTP step, because the charge has not
                // finished yet.
                pay.this.transaction = transaction;
// This is called before the OTP step.
                Toast.makeText(pay.this, transaction.getReference(), Toast.LENGTH_LONG).show();
                updateTextViews();
            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
// If an access code has expired, ask the server for a new one
// and restart the charge operation again.
                pay.this.transaction = transaction;
                if (error instanceof ExpiredAccessCodeException) {
                    startAFreshCharge();
                    // Returning here keeps the progress dialog open, since the new charge
                    // continues the same attempt.
                    return;
                }


                dismissDialog();


                // A reference means Paystack created a transaction, so the backend is asked to
                // verify it even after an error; without one there is nothing to verify.
                if (transaction.getReference() != null) {

                    Toast.makeText(pay.this, transaction.getReference() + " concluded with error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    mTextError.setText(String.format("%s  concluded with error: %s %s", transaction.getReference(), error.getClass().getSimpleName(), error.getMessage()));
                    new verifyOnServer().execute(transaction.getReference());
                } else {
                    Toast.makeText(pay.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    mTextError.setText(String.format("Error: %s %s", error.getClass().getSimpleName(), error.getMessage()));
                }
                updateTextViews();
            }


        });
    }

    private void dismissDialog() {
        // Null-safe, so it can run on paths where onPause has already dismissed and cleared the
        // dialog.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private void updateTextViews() {
        // Called only from the Paystack callbacks, right after they assign transaction.
        if (transaction.getReference() != null) {
            mTextReference.setText(String.format("Reference: %s", transaction.getReference()));
        } else {
            mTextReference.setText("No Transaction");
        }


    }

    /**
     * Asks the backend about a Paystack reference. On "success" it marks the invoice paid, reloads
     * it, stores a transaction record and offers a close button that finishes the activity.
     */
    private class verifyOnServer extends AsyncTask<String, Void, String> {

        private String error;
        /**
         * Saved in doInBackground before the request, so onPostExecute can name it even when the
         * request failed.
         */
        private String reference;

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);

            if (message != null) {

                try {
                    JSONObject jsonObject = new JSONObject(message);

                    final AlertDialog.Builder alertpdd = new AlertDialog.Builder(pay.this);
                    alertpdd.setCancelable(false);
                    alertpdd.setIcon(R.mipmap.dermcarelogo);
                    alertpdd.setTitle(inv.getInvoicetype() + " #" + "" + inv.getInvid());

                    // Only a "data.status" of exactly "success" counts as paid; any other value
                    // shows the gateway response as a failure.
                    if (jsonObject.getJSONObject("data").getString("status").equals("success")) {


                        //mark as paid
                        controller.setinvoicepaid(inv.getInvid());
                        // Reloading after the mark lets refreshinvoicesheet show the stored,
                        // updated invoice.
                        inv=controller.getofflineinvoice(inv.getInvid());
                        refreshinvoicesheet();

                        // Masks all but the last four digits; a "last4" of "4081" gives
                        // "XXXX-XXXX-XXXX-4081".
                        String thecardnumber = "XXXX-XXXX-XXXX-" + jsonObject.getJSONObject("data").getJSONObject("authorization").getString("last4");

                        // The stored amount is the same total-plus-fee sum shown on the sheet,
                        // taken from the reloaded invoice and stamped with the current time in
                        // milliseconds.
                        transactioncontroller.storetransaction(new TransactionModel(-1,getString(R.string.derm_pay_successful_payment) + " " + inv.getInvid(), reference,
                                (inv.getTotal() + (inv.getServicefee()!=null?inv.getServicefee():0)), inv.getInvid(), "success", jsonObject.getJSONObject("data").getString("gateway_response"),
                                System.currentTimeMillis(),inv.currency, thecardnumber),false);
                        alertpdd.setMessage(getString(R.string.derm_pay_successful_transaction));

                        alertpdd.setPositiveButton(getString(R.string.derm_pay_close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                pay.this.finish();
                            }
                        });

                    } else {
                        alertpdd.setMessage(getString(R.string.derm_pay_failed_transaction) + " " + jsonObject.getJSONObject("data").getString("gateway_response"));

                        // On failure, closing just dismisses the alert and leaves the form open
                        // for another attempt.
                        alertpdd.setPositiveButton(getString(R.string.derm_pay_close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                    }

                    // If parsing fails, no alert appears, but the raw response is still written
                    // below.
                    alertpdd.show();

                } catch (Exception ex) {

                }
                mTextBackendMessage.setText(String.format("Gateway response: %s", message));
            } else {
                // A null result means the request threw; the reference and the saved error are
                // shown, and the dialog is closed.
                mTextBackendMessage.setText(String.format("There was a problem verifying %s on the backend: %s ",
                        reference, error));
                dismissDialog();
                displaymessage(getString(R.string.derm_pay_check_internet_connection));
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                reference = strings[0];
                // The verify URL is the derm_api base plus the verify path and the reference, sent
                // with the same Basic credential as the access-code request.
                return httputils.HttpAction(getString(R.string.derm_api)+"api/gateway/paystack/verify/"+reference,null,"GET","Basic " +controller.getuser().authentication);

            } catch (Exception e) {
                error = e.getClass().getSimpleName() + ": " + e.getMessage();

                return null;
            }

        }
    }

    /**
     * Method to check whether a string is empty
     *
     * @param s text to check
     * @return true if empty, false otherwise
     */
    private boolean isEmpty(String s) {
        // Callers pass trimmed text, so a field of only spaces also counts as empty.
        return s == null || s.length() < 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_derm_pay, menu);
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }


}
