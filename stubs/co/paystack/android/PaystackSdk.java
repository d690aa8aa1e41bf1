// Stand-in for the Paystack Android SDK (co.paystack.android): a card payment service that answers unpaid.
// chargeCard declines every charge: the callback gets onError(Exception "Declined", transaction whose reference is
// the charge's access code, or null without one), so the backend can verify it and hear that it failed.
// Test-only switch: PaystackSdk.paid (false by default; nothing in main code sets it). When true and the charge's
// card is valid, the charge goes through: it is recorded in `charges` and the callback gets onSuccess with a
// Transaction whose reference is the charge's access code (the code the backend handed out for the invoice), or a
// random reference when there is none.
// `charges` is the payment service's record of the charges that went through (reference -> the card's last four
// digits); the backend stand-in's verify reads it, as a real backend asks Paystack's verify API.
// The callback is called at once on the calling thread.
package co.paystack.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import co.paystack.android.model.Charge;

public class PaystackSdk {
    public static volatile boolean paid = false;
    public static final Map<String, String> charges = new ConcurrentHashMap<>();

    // The stand-in needs neither the key nor the context.
    public static void setPublicKey(String key) {
    }

    public static void initialize(Context context) {
    }

    public static void chargeCard(Activity activity, Charge charge, Paystack.TransactionCallback callback) {
        if (paid && charge.getCard() != null && charge.getCard().isValid()) {
            String reference = charge.getAccessCode() != null ? charge.getAccessCode() : UUID.randomUUID().toString();
            charges.put(reference, charge.getCard().getLast4digits());
            callback.onSuccess(new Transaction(reference));
        } else {
            callback.onError(new Exception("Declined"), new Transaction(charge.getAccessCode()));
        }
    }
}
