// Part of the backend stand-in (see Server): coins, banks, bank accounts, payouts, transfers and card transactions.
// Coin balance = credits minus debits of the user's coin records: verify-purchase credits a bundle's coins (each
// store purchase token once, and only a purchase of that bundle that the store made: it reads the billing
// stand-in's record, BillingClient.purchases, as a real backend asks the store), a payout request debits the
// coins it converts. Account names come from the banks'
// register, a small data file (stubs/backend/bank-register.json). Card transactions and transfers come from paid
// invoices: the invoice payment path calls invoicePaid.
package backend;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Finance {
    /** The server these routes serve (one per JVM), for invoicePaid. */
    static Server server;

    static void register(Server s) throws java.io.IOException {
        if (server == null) server = s; // a later Server in the same JVM finds the port taken and never runs
        int[][] bundles = {{500, 100}, {1000, 250}, {2000, 600}}; // cost (NGN), coins
        for (int[] b : bundles) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.nextId());
            o.addProperty("currencyid", 1);
            o.addProperty("cost", b[0]);
            o.addProperty("coinvalue", b[1]);
            o.addProperty("currencyname", "NGN");
            o.addProperty("play_product_id", "coins_" + b[1]);
            o.addProperty("play_product_type", "inapp");
            s.table("coinbundles").add(o);
        }
        JsonObject exchange = new JsonObject();
        exchange.addProperty("id", s.nextId());
        exchange.addProperty("currencyid", 1);
        exchange.addProperty("currencycode", "NGN");
        exchange.addProperty("currencysymbol", "N");
        exchange.addProperty("conversionrate", 4.5); // cash per coin
        exchange.addProperty("coincount", 1);
        s.table("payoutexchange").add(exchange);
        String[][] banks = {{"Access Bank", "044"}, {"First Bank of Nigeria", "011"}, {"Guaranty Trust Bank", "058"},
                {"United Bank for Africa", "033"}, {"Zenith Bank", "057"}};
        for (String[] b : banks) {
            JsonObject o = new JsonObject();
            o.addProperty("name", b[0]);
            o.addProperty("code", b[1]);
            s.table("banks").add(o);
        }
        String register = "stubs/backend/bank-register.json";
        if (Files.exists(Paths.get(register))) {
            for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(Paths.get(register)), StandardCharsets.UTF_8)).getAsJsonArray()) {
                s.table("bankregister").add(e.getAsJsonObject());
            }
        }

        s.route("GET", "api/coin/android/bundle", true, c -> s.table("coinbundles"));
        s.route("POST", "api/coin/android/verify-purchase", true, c -> {
            JsonObject b = c.json();
            JsonObject bundle = s.find("coinbundles", "id", b.get("bundleid").getAsString());
            if (bundle == null || !bundle.get("play_product_id").getAsString().equals(b.get("productid").getAsString())) {
                return Server.status(false, "Unknown coin bundle");
            }
            if (b.get("purchasestate").getAsInt() != 1) return Server.status(false, "The purchase is not complete");
            String token = b.get("token").getAsString();
            if (!bundle.get("play_product_id").getAsString().equals(BillingClient.purchases.get(token))) {
                return Server.status(false, "The store has no such purchase");
            }
            synchronized (s) {
                if (token.isEmpty() || s.find("coinpurchases", "token", token) != null) {
                    return Server.status(false, "This purchase was already used");
                }
                JsonObject p = new JsonObject();
                p.addProperty("token", token);
                p.addProperty("orderid", b.get("orderid").getAsString());
                p.addProperty("userid", c.user.get("id").getAsLong());
                p.addProperty("bundleid", bundle.get("id").getAsLong());
                s.table("coinpurchases").add(p);
                coinRecord(s, c.user, 0, bundle.get("coinvalue").getAsInt(), "Bought " + bundle.get("coinvalue").getAsInt() + " coins");
            }
            return Server.status(true, "");
        });
        s.route("GET", "api/user/(\\d+)/coin-records", true, c -> mine(c) ? rows(s, "coinrecords", c.user) : null);
        s.route("GET", "api/coin/android/payout-exchange", true, c -> s.table("payoutexchange").get(0));
        s.route("GET", "api/user/(\\d+)/coin-payout", true, c -> mine(c) ? rows(s, "payouts", c.user) : null);
        s.route("POST", "api/user/(\\d+)/coin-payout", true, c -> {
            if (!mine(c)) return null;
            JsonObject b = c.json();
            JsonObject ex = s.find("payoutexchange", "id", b.get("exchangeid").getAsString());
            int coins = b.get("coins").getAsInt();
            if (ex == null) return Server.status(false, "Unknown exchange rate");
            synchronized (s) {
                if (coins <= 0 || coins > balance(s, c.user)) return Server.status(false, "Insufficient coins");
                long id = s.nextId();
                JsonObject p = new JsonObject();
                p.addProperty("id", id);
                p.addProperty("userid", c.user.get("id").getAsLong());
                p.addProperty("currency", ex.get("currencycode").getAsString());
                p.addProperty("currencycode", ex.get("currencycode").getAsString());
                p.addProperty("currencyid", ex.get("currencyid").getAsInt());
                p.addProperty("tid", "PO-" + id);
                p.addProperty("dateadded", Hub.date(System.currentTimeMillis()));
                p.addProperty("dateattendedto", "");
                p.addProperty("dateagreed", "");
                p.addProperty("isattendedto", false);
                p.addProperty("isconfirmed", false);
                p.addProperty("isagreed", false);
                p.addProperty("notes", coins + " coins at " + ex.get("conversionrate").getAsDouble() + " " + ex.get("currencycode").getAsString());
                p.addProperty("amount", coins * ex.get("conversionrate").getAsDouble());
                s.table("payouts").add(p);
                coinRecord(s, c.user, coins, 0, "Payout request PO-" + id);
                return p;
            }
        });

        s.route("GET", "api/bank", true, c -> {
            JsonObject o = new JsonObject();
            o.addProperty("status", true);
            o.add("data", Server.array(s.table("banks")));
            return o;
        });
        s.route("GET", "api/gateway/resolve", true, c -> {
            JsonObject held = holder(s, c.query.get("account_number"), c.query.get("bank_code"));
            if (held == null) return null;
            JsonObject o = new JsonObject();
            o.addProperty("name", held.get("name").getAsString());
            o.addProperty("number", held.get("number").getAsString());
            return o;
        });
        s.route("GET", "api/user/(\\d+)/bank-account", true, c -> mine(c) ? s.find("bankaccounts", "userid", c.user.get("id").getAsLong()) : null);
        s.route("PUT", "api/user/(\\d+)/bank-account", true, c -> {
            if (!mine(c)) return null;
            JsonObject b = c.json();
            JsonObject bank = b.getAsJsonObject("bank");
            JsonObject held = holder(s, b.get("number").getAsString(), bank.get("bankcode").getAsString());
            if (held == null) return Server.status(false, "The bank has no such account");
            if (!held.get("name").getAsString().equalsIgnoreCase(b.get("name").getAsString().trim())) {
                return Server.status(false, "The account name does not match the bank's records");
            }
            synchronized (s) {
                s.table("bankaccounts").remove(s.find("bankaccounts", "userid", c.user.get("id").getAsLong()));
                JsonObject a = new JsonObject();
                a.addProperty("userid", c.user.get("id").getAsLong());
                a.addProperty("name", held.get("name").getAsString());
                a.addProperty("number", held.get("number").getAsString());
                JsonObject ab = new JsonObject();
                ab.addProperty("bankname", bank.get("bankname").getAsString());
                ab.addProperty("bankcode", bank.get("bankcode").getAsString());
                a.add("bank", ab);
                s.table("bankaccounts").add(a);
            }
            return Server.status(true, "Bank account saved");
        });

        s.route("GET", "api/user/(\\d+)/transfers", true, c -> mine(c) ? rows(s, "transfers", c.user) : null);
        s.route("PUT", "api/user/(\\d+)/transfers/(\\d+)", true, c -> {
            if (!mine(c)) return null;
            synchronized (s) {
                JsonObject t = s.find("transfers", "id", c.group(2));
                if (t == null || t.get("userid").getAsLong() != c.user.get("id").getAsLong()) return Server.status(false, "No such transfer");
                if (t.get("isconfirmed").getAsBoolean()) return Server.status(false, "This transfer was already confirmed");
                t.addProperty("isconfirmed", true);
                t.addProperty("isagreed", c.json().get("isagreed").getAsBoolean());
            }
            return Server.status(true, "");
        });
        s.route("GET", "api/transactions/card", true, c -> rows(s, "cardtransactions", c.user));
    }

    /**
     * A paid invoice: the payer's card transaction (amount = total + service fee, under the gateway reference) and
     * the transfer of the total to the invoice's owner, made at once to the owner's bank. The invoice payment path
     * calls this once the gateway has verified the payment.
     */
    public static void invoicePaid(String payer, String owner, long invoiceid, double total, double fee, String currency, String reference, String last4) {
        Server s = server;
        synchronized (s) {
            JsonObject p = s.find("users", "username", payer), o = s.find("users", "username", owner);
            String now = Hub.date(System.currentTimeMillis());
            JsonObject t = new JsonObject();
            t.addProperty("userid", p.get("id").getAsLong());
            t.addProperty("notes", "Invoice " + invoiceid + " to " + owner);
            t.addProperty("transactionid", reference);
            t.addProperty("amount", total + fee);
            t.addProperty("invoiceid", invoiceid);
            t.addProperty("status", "success");
            t.addProperty("responsemessage", "Approved");
            t.addProperty("dateadded", now);
            t.addProperty("currency", currency);
            t.addProperty("last4digits", "XXXX-XXXX-XXXX-" + last4);
            s.table("cardtransactions").add(t);
            long id = s.nextId();
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty("userid", o.get("id").getAsLong());
            f.addProperty("currency", currency);
            f.addProperty("tid", "TR-" + id);
            f.addProperty("dateadded", now);
            // No bank is contacted. The transfer is only recorded as attended to at the moment of
            // payment, and no money moves beyond this row.
            f.addProperty("dateattendedto", now);
            f.addProperty("isattendedto", true);
            f.addProperty("isconfirmed", false);
            f.addProperty("isagreed", false);
            f.addProperty("notes", "Invoice " + invoiceid + " paid by " + payer);
            f.addProperty("amount", total);
            f.addProperty("invoiceid", invoiceid);
            s.table("transfers").add(f);
        }
    }

    /** The path's user id is the signed-in user's. */
    private static boolean mine(Server.Call c) {
        return c.group(1).equals(c.user.get("id").getAsString());
    }

    private static JsonArray rows(Server s, String table, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (s) {
            for (JsonObject o : s.table(table)) {
                if (o.get("userid").getAsLong() == user.get("id").getAsLong()) out.add(o);
            }
        }
        return Server.array(out);
    }

    private static void coinRecord(Server s, JsonObject user, int debit, int credit, String notes) {
        JsonObject r = new JsonObject();
        r.addProperty("id", s.nextId());
        r.addProperty("userid", user.get("id").getAsLong());
        r.addProperty("debit", debit);
        r.addProperty("credit", credit);
        r.addProperty("notes", notes);
        r.addProperty("consultid", 0);
        r.addProperty("dateadded", Hub.date(System.currentTimeMillis()));
        s.table("coinrecords").add(r);
    }

    private static int balance(Server s, JsonObject user) {
        int b = 0;
        for (JsonElement e : rows(s, "coinrecords", user)) {
            b += e.getAsJsonObject().get("credit").getAsInt() - e.getAsJsonObject().get("debit").getAsInt();
        }
        return b;
    }

    /** The register's holder of a 10-digit account number at a bank, or null. */
    private static JsonObject holder(Server s, String number, String bankCode) {
        if (number == null || !number.matches("\\d{10}")) return null;
        synchronized (s) {
            for (JsonObject h : s.table("bankregister")) {
                if (h.get("number").getAsString().equals(number) && h.get("bank_code").getAsString().equals(bankCode)) return h;
            }
        }
        return null;
    }
}
