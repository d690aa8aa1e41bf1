/*
 * Lets the user pick a bank from a spinner, enter a 10-digit account number, have the account name
 * looked up and save the result. Stored banks and the stored account fill the screen directly when
 * both exist; otherwise a background task loads them, falling back to the network. Each number
 * edit or bank change runs validateaccount, which starts a lookup task, and only a successful
 * lookup enables the save button. The three background tasks share one progress dialog. While
 * visible, the activity binds to dermservice and listens for online-status broadcasts.
 */
package com.galvevik.views;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.adapter.BankArrayAdapter;
import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.gatewayController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.BankAccountModel;
import com.galvevik.models.BankModel;
import com.galvevik.services.dermservice;

import java.util.ArrayList;
import java.util.List;

public class bank_account extends AppCompatActivity {

    private EditText accountname,accountnumber;
    private TextView errormsg;
    private Spinner banklist;
    /**
     * Banks shown in the spinner; the load task replaces this list, and its codes are matched
     * against the stored account's bank code.
     */
    private List<BankModel> banks;
    private Button savechanges;
    private gatewayController gateway;
    /**
     * Stored account, read in onCreate and again by the load task, then changed in place or
     * created by save before it is sent for update.
     */
    private BankAccountModel bankAccountModel;
    private AccountController account;
    /**
     * Single dialog reused by every background task; each task's constructor resets the message
     * and shows it.
     */
    ProgressDialog dialog;

    /**
     * Unbinds only when a connection is active, and clears the service's bounded flag before
     * dropping the binding.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    /**
     * Registers the receiver and binds on start; onResume repeats both, and the pause and stop
     * handlers undo them.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(databaseconstants.intent_filter_online_status);

        Intent mservice = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(mservice, mConnection, Context.BIND_AUTO_CREATE);

    }


    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            // Unbind from the Service when the activity is stopped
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

        Intent mservice = new Intent(this, dermservice.class);
        // Starting the service as well as binding keeps it running after the activity unbinds in
        // onPause or onStop.
        startService(mservice);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(mservice, mConnection, Context.BIND_AUTO_CREATE);
    }

    private dermservice mdermservice;

    /**
     * Set and cleared by the connection callbacks and the unbind paths, so unbindService runs only
     * while a binding is active.
     */
    private boolean bound = false;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Reads the online flag, last-seen time and conversation id from the broadcast extras
            // into locals.
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)) {

                Boolean online = intent.getExtras().getBoolean(databaseconstants.status_online);
                Long last_seen = intent.getExtras().getLong(databaseconstants.status_lastseen);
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

            // The cast holds because dermservice runs in this process and returns its LocalBinder.
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;

            mdermservice = binder.getService();
            bound = true;

            // Tells the service an activity is attached; onPause and onStop reset this before
            // unbinding.
            mdermservice.setBounded(true);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account);

        dialog = new ProgressDialog(this);
        gateway = new gatewayController(this);

        account = new AccountController(this);
        accountname = findViewById(R.id.edit_account_name);
        accountnumber = findViewById(R.id.edit_account_number);
        banklist = findViewById(R.id.spinner_banks);
        errormsg = findViewById(R.id.txterror);
        banks = new ArrayList<>();
        savechanges = findViewById(R.id.btn_save);

        // Fills the name and number fields from the stored account before any bank list exists.
        bankAccountModel = account.getBankAccount();
        if(bankAccountModel != null){
            accountname.setText(bankAccountModel.getName());
            accountnumber.setText(bankAccountModel.getNumber());
        }
        // use stored banks and account if both are available, otherwise load them
        banks= gateway.getofflinebanks();
        bankAccountModel = account.getBankAccount();
        if(banks.size() != 0 && bankAccountModel != null) {
            refreshaccount();
        } else {
            new getBanksAsync().execute();
        }

        // The lookup needs the selected bank's code, so changing the bank re-checks the number
        // already typed.
        banklist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String accountnumberval = accountnumber.getText().toString();
                validateaccount(accountnumberval);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no bank selected there is nothing to resolve, so the name is cleared and
                // saving is blocked.
                accountname.setText("");
                savechanges.setEnabled(false);
            }
        });
        accountnumber.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Runs on every keystroke; a lookup starts only when the text is exactly 10 characters
            // long.
            public void onTextChanged(CharSequence s, int start, int before, int count){
                validateaccount(s.toString());
            }
        });
    }

    private class getBanksAsync extends AsyncTask<Void, Void, List<BankModel>>{

        /**
         * Runs on the thread that creates the task, so the non-cancelable dialog is already
         * showing before execute starts the work.
         */
        public getBanksAsync() {
            dialog.setMessage(getString(R.string.loading_banks_please_wait));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected List<BankModel> doInBackground(Void... voids) {
            // The network is asked for banks only when local storage returns an empty list.
            List<BankModel> bankModels = gateway.getofflinebanks();
            if(bankModels.size() == 0) {
                bankModels = gateway.getbanks();
            }

            // Also sets the activity's account field from the worker thread, using the online
            // lookup only when nothing is stored.
            bankAccountModel = account.getBankAccount();
            if(bankAccountModel == null) {
                //then check online
                bankAccountModel = account.getbankaccountonline();
            }
            return bankModels;
        }

        @Override
        protected void onPostExecute(List<BankModel> bankModels) {
            if(bankModels != null) {
                banks = bankModels;
                dialog.dismiss();
                refreshaccount();
            } else {
                Toast.makeText(bank_account.this, getString(R.string.derm_pay_check_internet_connection) , Toast.LENGTH_LONG).show();
                if(bankAccountModel != null) {
                    // A one-entry spinner is built from the stored account's bank name and code,
                    // so the saved bank still shows without a bank list.
                    banks.add(new BankModel(bankAccountModel.getBank_name(),bankAccountModel.getBank_code(), -1, null, null));
                    ArrayAdapter<BankModel> dataAdapter = new ArrayAdapter<BankModel>(bank_account.this, android.R.layout.simple_spinner_item, banks);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    banklist.setAdapter(dataAdapter);
                }
                savechanges.setEnabled(false);
            }

            dialog.hide();
        }
    }

    /**
     * Example: "0123456789" with a bank selected clears the error and starts a lookup; "012345678"
     * (9 characters) shows the incorrect-number error and disables save.
     */
    private void validateaccount(String accountnumberval) {
        // Save is disabled here until the lookup result arrives and re-enables it.
        if(accountnumberval.length() == 10 && banks != null && banklist.getSelectedItem() != null) {
            BankModel bankModel = (BankModel) banklist.getSelectedItem();
            errormsg.setText("");
            accountname.setText("");
            savechanges.setEnabled(false);
            new resolveBankAccount(new BankAccountModel("", accountnumberval.toString(), "", bankModel.getCode(), null, null, -1)).execute();
        }

        if(accountnumberval.length() != 10) {
            errormsg.setText(R.string.account_number_incorrect);
            accountname.setText("");
            savechanges.setEnabled(false);
        }
    }
    /**
     * Does nothing when no bank is selected; otherwise it merges the form into the account model
     * and sends it in the background.
     */
    public void save(View view) {

        BankModel bankModel = (BankModel) banklist.getSelectedItem();
        if(bankModel != null) {
            //save the bank account
            if(bankAccountModel != null) {
                // Updating in place keeps the model's other stored values and stamps only the
                // update time with now.
                bankAccountModel.setNumber(accountnumber.getText().toString());
                bankAccountModel.setName(accountname.getText().toString());
                bankAccountModel.setBank_name(bankModel.getName());
                bankAccountModel.setBank_code(bankModel.getCode());
                bankAccountModel.setDateupdated(System.currentTimeMillis());
            } else {
                // A new model gets the current time for both of its timestamps.
                bankAccountModel = new BankAccountModel(accountname.getText().toString(), accountnumber.getText().toString(), bankModel.getName(), bankModel.getCode(), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
            new saveBankAccountAsync(bankAccountModel).execute();

        }

    }

    public void displaytoast(String msg) {
        Toast.makeText(bank_account.this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Sends the typed number and bank code, with empty name fields, to the gateway and receives
     * the resolved account.
     */
    private class resolveBankAccount extends AsyncTask<Void, Void, BankAccountModel>{
        private BankAccountModel account;
        public resolveBankAccount(BankAccountModel account) {
            this.account = account;
            dialog.setMessage(getString(R.string.resolving_bank_account_please_wait));
            dialog.show();
        }

        @Override
        protected BankAccountModel doInBackground(Void... voids) {
            return gateway.accountlookup(account);
        }

        @Override
        protected void onPostExecute(BankAccountModel resolved) {
            // Save becomes enabled only here, after a non-null lookup result; on a null result the
            // name is cleared and an error is shown.
            if(resolved != null) {

               accountname.setText(resolved.getName());
               savechanges.setEnabled(true);
            } else {
                savechanges.setEnabled(false);
                accountname.setText("");
                errormsg.setText(R.string.failed_to_resolve_account);

            }
            dialog.dismiss();
        }
    }

    /**
     * Rebuilds the spinner from banks and selects the stored account's bank when one exists.
     */
    private void refreshaccount() {
        ArrayAdapter<BankModel> dataAdapter = new BankArrayAdapter(bank_account.this, banks);
        banklist.setAdapter(dataAdapter);
        if(bankAccountModel != null) {
            for (int count = 0; count < banks.size(); count++) {
                // Example: stored bank code "abc" selects the first bank with code "ABC", since
                // the match ignores case; with no match, no selection call is made.
                if(banks.get(count).getCode().equalsIgnoreCase(bankAccountModel.getBank_code())) {
                    banklist.setSelection(count);
                    break;
                }
            }
        } else {
            // Without a stored account the first bank is selected.
            banklist.setSelection(0);
        }
    }

    /**
     * Sends the edited account for update and reports the server's answer as a toast.
     */
    private class saveBankAccountAsync extends AsyncTask<Void, Void, ActionResponseModel>{
        private BankAccountModel baccount;

        public saveBankAccountAsync(BankAccountModel baccount) {
            dialog.setMessage(getString(R.string.saving_changes_please_wait));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            this.baccount = baccount;
            dialog.show();
        }

        @Override
        protected void onPostExecute(ActionResponseModel response) {
            super.onPostExecute(response);
            // A null response shows the failure toast. A response whose status is false shows the
            // server's reason.
            if(response != null) {
                if(response.isStatus()) {
                    displaytoast(getString(R.string.sucessful_update_changes));
                } else {
                    displaytoast(response.message);
                }
            } else {
                displaytoast(getString(R.string.could_not_update_changes));
            }

            dialog.hide();
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            // Runs on the worker thread; a null result reaches onPostExecute as the failure case.
            return account.updatebankdetails(baccount);
        }
    }
}
