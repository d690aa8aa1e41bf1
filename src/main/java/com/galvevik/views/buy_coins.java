/*
 * Sells coin bundles through Google Play Billing. A background task fetches the bundle list from
 * CoinController, then the billing client is connected and local prices are queried for each
 * bundle's product ID. The matching SkuDetails are attached to the bundles before they are shown
 * in the RecyclerView, whose adapter is given this activity as its CoinPurchaseListener. Selecting
 * a bundle launches the billing flow, and each completed purchase is verified in the background
 * before the coin count is re-read. The progress bar advances through fixed stages (25, 50, 70,
 * 80, 90, 100) along this chain, and while the screen is visible it also keeps a binding to
 * dermservice.
 */
package com.galvevik.views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galvevik.R;
import com.galvevik.adapter.CoinPurchaseDataAdapter;
import com.galvevik.controllers.CoinController;
import com.galvevik.db.databaseconstants;
import com.galvevik.interfaces.CoinPurchaseListener;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.CoinPurchaseBundle;
import com.galvevik.services.dermservice;

import java.util.ArrayList;
import java.util.List;

public class buy_coins extends AppCompatActivity implements CoinPurchaseListener, PurchasesUpdatedListener {
    private RecyclerView purchaseList;
    private TextView coinText;
    private BillingClient billingClient;
    private CoinPurchaseDataAdapter dataAdapter;
    private TextView tv_progress_info, tv_coin_balance;
    private ProgressBar progressBar;
    private List<CoinPurchaseBundle> bundles;
    private Button retryButton;
    private dermservice mdermservice;
    /**
     * bound is true only between onServiceConnected and the next unbind or disconnect, and it
     * guards the unbind calls. isActivity is true between onStart and onStop and decides whether a
     * billing disconnect may show a dialog.
     */
    private boolean bound = false, isActivity=false;
    private CoinController coinController;

    /**
     * Registered with LocalBroadcastManager for the online-status action. It checks the action
     * name again, ignoring case, before reading the online flag, last-seen time and conversation
     * id from the extras.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)){
                Boolean online = intent.getExtras().getBoolean(databaseconstants.status_online);
                long lastSeen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);
            }
        }
    };

    /**
     * The cast to dermservice.LocalBinder requires the service to run in this process. On connect
     * it keeps the service reference and calls setBounded(true) so the service knows a client is
     * attached.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dermservice.LocalBinder mLocalBinder = (dermservice.LocalBinder) service;
            mdermservice = mLocalBinder.getService();
            bound = true;
            mdermservice.setBounded(bound);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(buy_coins.this).unregisterReceiver(broadcastReceiver);
        // setBounded(false) runs before unbinding so the service is told first. Resetting bound
        // makes onStop skip a second unbind after onPause has already run.
        if(bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared again in onStop, so the retry dialog is only offered while the activity is
        // started.
        isActivity = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(buy_coins.this, dermservice.class);
        LocalBroadcastManager.getInstance(buy_coins.this).registerReceiver(broadcastReceiver, filter);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivity = false;
        LocalBroadcastManager.getInstance(buy_coins.this).unregisterReceiver(broadcastReceiver);
        if(bound) {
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
        Intent intent = new Intent(buy_coins.this, dermservice.class);
        // The service is started as well as bound, so it keeps running after this screen unbinds
        // in onPause or onStop.
        startService(intent);
        LocalBroadcastManager.getInstance(buy_coins.this).registerReceiver(broadcastReceiver, filter);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coins);
        // The current count from the controller is shown at once, before any bundle or billing
        // work finishes.
        coinController = new CoinController(this);
        purchaseList = findViewById(R.id.purchase_list);
        coinText = findViewById(R.id.txt_coins);
        coinText.setText(String.valueOf(coinController.getCoins()));
        tv_progress_info = findViewById(R.id.tv_progress_text);
        progressBar = findViewById(R.id.progress_bar);
        tv_coin_balance = findViewById(R.id.txt_coin_balance);
        retryButton = findViewById(R.id.retry_button);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        purchaseList.setLayoutManager(layoutManager);
        /*Enable pending purchases processing*/
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // Starts the chain: bundle load, then connectBilling, then loadFormattedPrices. The
        // billing client is built on the line above because later steps in the chain use it.
        new LoadPurchaseBundles().execute();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){ // Lock portrait for API < 26 (Android Oreo)
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Offers to reconnect billing. Retry calls connectBilling again on the same client, and Cancel
     * closes the screen. It is reached from a billing disconnect and from a bundle tap while the
     * client is not ready.
     */
    private void retryBillingConnection(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.dermcarelogo);
        builder.setTitle(getString(R.string.action_confirm_action));
        builder.setMessage(R.string.action_confirm_billing_retry);
        builder.setPositiveButton(R.string.action_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                connectBilling();
            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    private void connectBilling(){
        // Only an OK setup result moves on to the price query, at 80%.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // The BillingClient is ready; load the local prices
                    progressBar.setProgress(80);
                    tv_progress_info.setText(R.string.loading_local_cost_information);
                    loadFormattedPrices();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Without this check a disconnect while the activity is stopped would try to show
                // a dialog over a hidden screen.
                if(isActivity) {
                    retryBillingConnection();
                }
            }
        });
    }

    /**
     * Fades the progress bar and its label in or out together and then sets the label. Calling it
     * with "" and false hides both and clears the text.
     */
    private void loadingProgress(String text, boolean visible){
        if(visible){
            progressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            tv_progress_info.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            progressBar.setVisibility(View.VISIBLE);
            tv_progress_info.setVisibility(View.VISIBLE);
        } else {
            progressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            tv_progress_info.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            progressBar.setVisibility(View.GONE);
            tv_progress_info.setVisibility(View.GONE);
        }
        tv_progress_info.setText(text);
    }

    /**
     * Returns true for every item, so every menu selection is reported as handled, not only Home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * The View parameter matches the signature used for onClick handlers declared in layout XML.
     */
    public void close(View view){
        finish();
    }


    @Override
    public void OnPurchaseSelected(CoinPurchaseBundle coinPurchaseBundle) {
        // isReady is false after a disconnect, so the user is offered a reconnect instead of a
        // flow launch. The bundle's SkuDetails were attached by loadFormattedPrices.
        if(billingClient.isReady()){
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(coinPurchaseBundle.getSkuDetails())
                    .build();
            billingClient.launchBillingFlow(this, billingFlowParams);
        } else {
            retryBillingConnection();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                billingResult.getResponseCode();
            }
    }

    private void handlePurchase(Purchase purchase) {
        // The bundle is found by the purchase's SKU in the adapter. The adapter exists here
        // because purchases can only be started from its list.
        CoinPurchaseBundle bundle = dataAdapter.getCoinPurchase(purchase.getSku());
        new VerifyPurchase(bundle, purchase).execute();
    }

    /**
     * onPreExecute shows the verifying label at 40%. doInBackground asks the controller to verify
     * the purchase and syncs coin records on success. onPostExecute re-reads the count and hides
     * the progress views.
     */
    public class VerifyPurchase extends AsyncTask<Void, Void, ActionResponseModel>{
        private CoinPurchaseBundle bundle;
        private Purchase purchase;

        public VerifyPurchase(CoinPurchaseBundle bundle, Purchase purchase) {
            this.bundle = bundle;
            this.purchase = purchase;
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            ActionResponseModel verified = coinController.verifyPurchase(bundle, purchase);
            // The server credits the verified coins; the local records are synced so the count shows them.
            if (verified.isStatus()) {
                coinController.getOnlineCoinRecords();
            }
            return verified;
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            // The count is re-read whether or not verification succeeded. On failure it shows
            // whatever the controller reports, with no extra credit applied.
            coinText.setText(String.valueOf(coinController.getCoins()));
            progressBar.setProgress(100);
            loadingProgress("",false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setProgress(40);
            loadingProgress(getString(R.string.verifying_purchase), true);
        }
    }

    /**
     * Builds the list of product IDs from bundles and queries INAPP details for them. The bundles
     * field is set just after connectBilling is called, and this method runs only from the later
     * setup callback.
     */
    private void loadFormattedPrices() {
        List<String> skuList = new ArrayList<> ();
        for (CoinPurchaseBundle bundle : bundles) {
            skuList.add(bundle.getProductID());
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    progressBar.setProgress(90);
                    // Every returned SkuDetails is matched against every bundle with an equal
                    // product ID. For example, with bundles A and B and details returned only for
                    // B, only B gets SkuDetails and A keeps none.
                    for(SkuDetails skuDetails : skuDetailsList){
                        String sku = skuDetails.getSku();
                        for(CoinPurchaseBundle bundle : bundles){
                            if(bundle.getProductID().equals(sku)){
                                bundle.setSkuDetails(skuDetails);
                            }
                        }
                    }
                    dataAdapter = new CoinPurchaseDataAdapter(bundles, buy_coins.this, buy_coins.this);
                    purchaseList.setAdapter(dataAdapter);
                    progressBar.setProgress(100);
                    loadingProgress("", false);
                } else {
                    tv_progress_info.setText(R.string.something_went_wrong);
                    progressBar.startAnimation(AnimationUtils.loadAnimation(buy_coins.this,android.R.anim.fade_out));
                    progressBar.setVisibility(View.GONE);
                    retryButton.startAnimation(AnimationUtils.loadAnimation(buy_coins.this, android.R.anim.fade_in));
                    retryButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * onPreExecute shows the loading label at 25%. doInBackground fetches bundles off the main
     * thread and publishes 50. onPostExecute, given a non-null list, moves to 70% and starts the
     * billing connection. A null list stops the chain at that point.
     */
    public class LoadPurchaseBundles extends AsyncTask<Void, Integer, List<CoinPurchaseBundle>> {

        @Override
        protected List<CoinPurchaseBundle> doInBackground(Void... voids) {
            List<CoinPurchaseBundle> bundles = coinController.getCoinPurchaseBundle();
            publishProgress(50);
            return bundles;
        }

        @Override
        protected void onPostExecute(List<CoinPurchaseBundle> bundles) {
            super.onPostExecute(bundles);
            if(bundles != null) {
                progressBar.setProgress(70);
                tv_progress_info.setText(R.string.connecting_to_billing_service);
                connectBilling();
                // This is assigned after connectBilling is called. loadFormattedPrices reads the
                // field only from the asynchronous setup callback, so it is set by the time that
                // method runs.
                buy_coins.this.bundles = bundles;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingProgress(getString(R.string.loading_purchase_bundles), true);
            progressBar.setProgress(25);
        }
    }

    /**
     * A new task is created because an AsyncTask instance can be executed only once. The retry
     * restarts the chain from the bundle load.
     */
    public void retrySetup(View view){
        retryButton.startAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));
        retryButton.setVisibility(View.GONE);
        new LoadPurchaseBundles().execute();
    }
}
