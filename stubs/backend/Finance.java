// Part of the backend stand-in (see Server): coins, banks, bank accounts, payouts, transfers and card transactions.
package backend;

public class Finance {
    static void register(Server s) {
    }
}
