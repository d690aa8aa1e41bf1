// Stand-in for the Paystack Android SDK (co.paystack.android): see PaystackSdk.java.
package co.paystack.android;

public class Transaction {
    private final String reference;

    Transaction(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }
}
