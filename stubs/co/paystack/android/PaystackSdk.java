// Stand-in for the Paystack Android SDK (co.paystack.android): a card payment service that answers unpaid.
// chargeCard declines every charge: the callback gets onError(Exception "Charge declined", transaction with a null
// reference), so there is nothing to verify.
// Test-only switch: PaystackSdk.paid (false by default; nothing in main code sets it). When true and the charge's
// card is valid, the callback gets onSuccess with a Transaction whose reference is the charge's access code
// (the code the backend handed out for the invoice), or a random reference when there is none.
// The callback is called at once on the calling thread.
package co.paystack.android;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

import co.paystack.android.model.Charge;

public class PaystackSdk {
    public static volatile boolean paid = false;

    // The stand-in needs neither the key nor the context.
    public static void setPublicKey(String key) {
    }

    public static void initialize(Context context) {
    }

    public static void chargeCard(Activity activity, Charge charge, Paystack.TransactionCallback callback) {
        if (paid && charge.getCard() != null && charge.getCard().isValid()) {
            String reference = charge.getAccessCode() != null ? charge.getAccessCode() : UUID.randomUUID().toString();
            callback.onSuccess(new Transaction(reference));
        } else {
            callback.onError(new Exception("Charge declined"), new Transaction(null));
        }
    }
}
