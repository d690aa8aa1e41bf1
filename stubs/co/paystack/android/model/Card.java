// Stand-in for the Paystack Android SDK (co.paystack.android): see PaystackSdk.java.
// Card checks: number = 12 to 19 digits (spaces and dashes ignored) passing the Luhn check; CVC = 3 or 4 digits;
// expiry = month 1-12 and a year (two digits mean 20xx) whose month has not yet ended.
package co.paystack.android.model;

import java.util.Calendar;

public class Card {
    private String number;
    private String cvc;
    private int expiryMonth;
    private int expiryYear;

    private Card(String number, int expiryMonth, int expiryYear, String cvc) {
        this.number = number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvc = cvc;
    }

    public static class Builder {
        private final Card card;

        public Builder(String number, int expiryMonth, int expiryYear, String cvc) {
            card = new Card(number, expiryMonth, expiryYear, cvc);
        }

        public Card build() {
            return card;
        }
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public void setExpiryMonth(int expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(int expiryYear) {
        this.expiryYear = expiryYear;
    }

    public boolean validNumber() {
        if (number == null) return false;
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) return false;
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    public boolean validCVC() {
        return cvc != null && cvc.trim().matches("\\d{3,4}");
    }

    public boolean validExpiryDate() {
        if (expiryMonth < 1 || expiryMonth > 12 || expiryYear < 1) return false;
        int year = expiryYear < 100 ? 2000 + expiryYear : expiryYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && expiryMonth >= thisMonth);
    }

    // Used by the stand-in's own record of charges (PaystackSdk.charges).
    public String getLast4digits() {
        String digits = number.replaceAll("[\\s-]", "");
        return digits.substring(Math.max(0, digits.length() - 4));
    }

    public boolean isValid() {
        return validNumber() && validCVC() && validExpiryDate();
    }
}
