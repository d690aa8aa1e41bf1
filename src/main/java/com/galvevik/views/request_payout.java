/*
 * Lets the user turn a typed number of coins into a cash payout. onCreate shows the stored coin
 * balance and starts SetupPayout, which fetches the exchange rate and an online balance in the
 * background and then refreshes the balance label. A text watcher converts each typed count into a
 * formatted cash amount using that rate. requestPayout checks the count against the balance and
 * starts RequestPayout, which sends the count and rate through the controller and, on a successful
 * response, runs SetupPayout again. The lifecycle methods bind and unbind dermservice and register
 * a local broadcast receiver for online-status intents.
 */
package com.galvevik.views;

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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.controllers.CoinController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.CoinPayoutExchangeRate;
import com.galvevik.services.dermservice;

import java.text.DecimalFormat;

public class request_payout extends AppCompatActivity {
    CoinController coinController;
    private ProgressBar progressBar;
    private TextView tv_coin_balance, tv_cashout_amount, tv_progress_info;
    /**
     * Starts as the stored count from getCoins and is replaced by the online balance whenever
     * SetupPayout gets one; both the text watcher and requestPayout compare the typed count
     * against it.
     */
    private int coinBalance;
    private EditText editText_coin;
    private Button button_payout;
    /**
     * Null until the first SetupPayout background step assigns it; it is written on a worker
     * thread and read on the UI thread.
     */
    private CoinPayoutExchangeRate exchangeRate;
    /**
     * True only between onServiceConnected and the next unbind or disconnect; it guards
     * setBounded(false) and unbindService in onPause and onStop.
     */
    private boolean bound = false;
    private dermservice mdermservice;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose action matches the online-status filter are read, compared
            // without regard to case.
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
            // The binder is cast to dermservice.LocalBinder to reach the service instance; bound
            // is set before setBounded so a later onPause or onStop will unbind.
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
        // Unbinding only while bound keeps unbindService from being called for a connection that
        // never completed; resetting bound means onStop after onPause does not unbind a second
        // time.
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
        Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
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
        Intent intent = new Intent(this, dermservice.class);
        // Unlike onStart, onResume also starts the service, so it runs as a started service as
        // well as a bound one.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_payout);
        // The controller gets the application context rather than the activity.
        coinController = new CoinController(getApplicationContext());
        coinBalance = coinController.getCoins();
        progressBar = findViewById(R.id.progress_bar);
        tv_coin_balance = findViewById(R.id.txt_coin_balance);
        tv_cashout_amount = findViewById(R.id.tv_cashout_amount);
        editText_coin = findViewById(R.id.txt_coin_count);
        tv_progress_info = findViewById(R.id.tv_progress_text);
        button_payout = findViewById(R.id.button_payout);
        // Shows the locally stored balance until SetupPayout replaces it with the online one.
        tv_coin_balance.setText(String.valueOf(coinBalance));
        editText_coin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Empty or non-numeric text makes Integer.valueOf throw; the outer catch
                    // swallows it, so the cash label keeps its last value.
                    int coinCount = Integer.valueOf(s.toString());
                    // A count above the balance only shows a toast and leaves the cash label as it
                    // was; a count equal to the balance is converted.
                    if (coinCount > coinBalance) {
                        Toast.makeText(getApplicationContext(), getString(R.string.exceeded_balance), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The pattern groups thousands and always shows two decimals, with no leading
                    // zero below one: 250 coins at a rate of 0.05 give 12.5, shown as "12.50";
                    // 1000 coins at 1.5 give "1,500.00"; 10 coins at 0.05 give ".50".
                    DecimalFormat df = new DecimalFormat("#,###.00");
                    double exchangeRateValue = exchangeRate.getConversionRate();
                    double amount = coinCount * exchangeRateValue;
                    try {
                        String formatted = df.format(amount);
                        // The string resource receives the currency symbol first and the formatted
                        // amount second.
                        tv_cashout_amount.setText(String.format(getString(R.string.cash_amount_format), exchangeRate.getCurrencySymbol(), formatted));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs after the watcher is attached, so a rate is loaded while the user starts typing.
        new SetupPayout().execute();
    }

    public void close(View view) {
        finish();
    }

    /**
     * Empty or non-numeric input returns silently with no message.
     */
    public void requestPayout(View view) {
        int coinCount;
        try {
            coinCount = Integer.parseInt(editText_coin.getText().toString());
        } catch (NumberFormatException e) {
            // no count entered
            return;
        }
        // A count equal to the balance passes; only a larger one is refused.
        if (coinCount > coinBalance) {
            //insufficient coins
            Toast.makeText(this, R.string.insufficient_coins, Toast.LENGTH_SHORT).show();
        } else {
            //proceed to check and payout
            new RequestPayout().execute(coinCount);
        }
    }

    /**
     * Sends one payout request off the main thread and shows the progress bar and text while it
     * runs.
     */
    public class RequestPayout extends AsyncTask<Integer, Integer, ActionResponseModel> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.startAnimation(AnimationUtils.loadAnimation(request_payout.this, android.R.anim.fade_in));
            tv_progress_info.startAnimation(AnimationUtils.loadAnimation(request_payout.this, android.R.anim.fade_in));
            progressBar.setVisibility(View.VISIBLE);
            tv_progress_info.setVisibility(View.VISIBLE);
            // Disabling the button stops a second payout from starting while this one is in
            // flight.
            button_payout.setEnabled(false);
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            progressBar.startAnimation(AnimationUtils.loadAnimation(request_payout.this, android.R.anim.fade_out));
            tv_progress_info.startAnimation(AnimationUtils.loadAnimation(request_payout.this, android.R.anim.fade_out));
            progressBar.setVisibility(View.GONE);
            tv_progress_info.setVisibility(View.GONE);
            // The button comes back on whatever the outcome; only a non-null response with a true
            // status triggers a reload.
            button_payout.setEnabled(true);
            // A granted request debits the coins: reload the rate and the balance.
            if (actionResponseModel != null && actionResponseModel.isStatus()) {
                new SetupPayout().execute();
            }
        }

        @Override
        protected ActionResponseModel doInBackground(Integer... coinCount) {
            // Without an exchange rate (the setup failed) there is nothing to convert.
            if (exchangeRate == null) {
                return null;
            }
            // The typed count is the number of coins to convert.
            exchangeRate.setCoinCount(coinCount[0]);
            // The count is written onto the shared exchangeRate object, and that object is sent
            // along with its currency id.
            return coinController.requestPayout(exchangeRate.getCurrencyid(), exchangeRate);
        }
    }

    /**
     * Loads the exchange rate and the online coin balance in the background, reporting progress in
     * two steps.
     */
    public class SetupPayout extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.startAnimation(AnimationUtils.loadAnimation(request_payout.this, android.R.anim.fade_in));
            tv_progress_info.startAnimation(AnimationUtils.loadAnimation(request_payout.this, android.R.anim.fade_in));
            progressBar.setVisibility(View.VISIBLE);
            tv_progress_info.setVisibility(View.VISIBLE);
            // The payout button stays disabled until a rate load has finished.
            button_payout.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.startAnimation(AnimationUtils.loadAnimation(request_payout.this, android.R.anim.fade_out));
            tv_progress_info.startAnimation(AnimationUtils.loadAnimation(request_payout.this, android.R.anim.fade_out));
            progressBar.setVisibility(View.GONE);
            tv_progress_info.setVisibility(View.GONE);
            button_payout.setEnabled(true);
            // Runs on the UI thread after both fetches, so the label shows either the online
            // balance or the unchanged stored one.
            tv_coin_balance.setText(String.valueOf(coinBalance));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //get exchange rate
            exchangeRate = coinController.getPayoutExchangeRate();
            // Progress goes to 50 after the rate and 100 after the balance; onProgressUpdate moves
            // the bar on the UI thread.
            publishProgress(50);
            //get client coin balance (null when the fetch failed: the stored count stays)
            Integer onlineBalance = coinController.getCoinBalanceOnline();
            if (onlineBalance != null) {
                coinBalance = onlineBalance;
            }
            publishProgress(100);

            return null;
        }
    }
}
