// Stand-in for the Paystack Android SDK (co.paystack.android): see PaystackSdk.java.
package co.paystack.android.exceptions;

public class ExpiredAccessCodeException extends RuntimeException {
    public ExpiredAccessCodeException(String message) {
        super(message);
    }
}
