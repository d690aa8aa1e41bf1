// Stand-in for the Paystack Android SDK (co.paystack.android): see PaystackSdk.java.
package co.paystack.android.model;

public class Charge {
    private String accessCode;
    private Card card;

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public Card getCard() {
        return card;
    }
}
