// Stand-in for Google Play Billing (com.android.billingclient.api, 3.x API): a billing service that answers unpaid.
// startConnection: the client is ready and the listener gets OK. querySkuDetailsAsync: one SkuDetails per asked
// product id (title = the id, price unknown = ""). launchBillingFlow: no payment is possible here, so the
// PurchasesUpdatedListener gets ITEM_UNAVAILABLE and no purchase.
// Test-only switch: BillingClient.paid (false by default; nothing in main code sets it). When true,
// launchBillingFlow delivers OK with one Purchase of the chosen sku, a fresh random purchase token and order id.
// `purchases` is the store's record of the purchases it made (purchase token -> sku); the backend stand-in's
// verify-purchase reads it, as a real backend asks the store whether a purchase exists.
// The setup listener is called later on the main thread, as the store does; the other listeners are called at
// once on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    public static volatile boolean paid = false;
    public static final Map<String, String> purchases = new ConcurrentHashMap<>();

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, sku, ""));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (paid) {
            Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString(),
                    "GPA." + UUID.randomUUID(), context.getPackageName(), System.currentTimeMillis());
            purchases.put(purchase.getPurchaseToken(), purchase.getSku());
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE), null);
        }
        return new BillingResult(BillingResponseCode.OK);
    }
}
