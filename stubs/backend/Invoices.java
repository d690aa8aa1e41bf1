// Part of the backend stand-in (see Server): consult-invoice templates, invoices and card payment.
package backend;

public class Invoices {
    static void register(Server s) {
    }
}
