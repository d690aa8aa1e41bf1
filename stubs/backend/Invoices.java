// Part of the backend stand-in (see Server): consult-invoice templates, invoices and card payment.
// Every invoice (templates too) lives in table "invoices" in the shape the app reads, plus "owner"/"receiver"
// (user ids) and "template"; the access codes handed out for card payments live in table "accesscodes".
// Whether a charge went through is Paystack's to say: verify reads the Paystack stand-in's record of charges
// (co.paystack.android.PaystackSdk.charges), as a real backend asks Paystack's verify API.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import co.paystack.android.PaystackSdk;

public class Invoices {
    static void register(Server s) {
        s.route("GET", "api/user/(\\d+)/consult-invoice", true, c -> template(s, c.user));
        s.route("POST", "api/user/(\\d+)/consult-invoice", true, c -> {
            JsonObject b = c.json();
            synchronized (s) {
                JsonObject inv = template(s, c.user);
                if (inv == null) {
                    inv = invoice(s, c.user, null, "", "NGN", null);
                    inv.addProperty("template", true);
                    s.table("invoices").add(inv);
                }
                items(s, inv, b.getAsJsonArray("items"));
                inv.addProperty("terms", b.has("terms") ? b.get("terms").getAsString() : "");
            }
            return Server.status(true, "");
        });

        // sendinvoice(invoice, guid): the invoice as the app's InvoiceModel serialises it. The guid names the
        // invoice: sent again, it is delivered again, not stored twice.
        s.hub.on("sendinvoice", (con, a) -> {
            JsonObject arg = a.get(0).getAsJsonObject();
            String guid = a.get(1).getAsString();
            JsonObject to = s.find("users", "username", str(arg, "recieveusername"));
            if (con.user == null || to == null) return null;
            JsonObject inv = s.find("invoices", "guid", guid);
            if (inv != null && inv.get("owner").getAsInt() == con.user.get("id").getAsInt()) {
                Chat.deliver(s, s.find("messages", "invoiceid", inv.get("invid").getAsString()), guid);
                return null;
            }
            inv = invoice(s, con.user, to, str(arg, "terms"), str(arg, "currency"), arg);
            inv.addProperty("guid", guid);
            synchronized (s) {
                items(s, inv, arg.has("items") ? arg.getAsJsonArray("items") : new JsonArray());
                s.table("invoices").add(inv);
            }
            JsonObject m = Chat.post(s, con.user, to, "invoice", inv.getAsJsonObject("invtype").get("displayvalue").getAsString(), "derm/inv");
            m.addProperty("invoiceid", inv.get("invid").getAsLong());
            Chat.deliver(s, m, guid);
            return null;
        });

        s.route("GET", "api/session/invoices", true, c -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (JsonObject inv : s.table("invoices")) {
                    if (!inv.get("template").getAsBoolean() && party(inv, c.user)) out.add(inv);
                }
            }
            return out;
        });
        s.route("GET", "api/session/invoice/(\\d+)", true, c -> {
            JsonObject inv = s.find("invoices", "invid", c.group(1));
            if (inv == null || !party(inv, c.user)) return null;
            JsonObject o = new JsonObject();
            o.add("Entity", inv);
            return o;
        });

        s.route("GET", "api/gateway/paystack/get-access-code/(\\d+)", true, c -> {
            JsonObject inv = s.find("invoices", "invid", c.group(1));
            if (inv == null || inv.get("template").getAsBoolean() || inv.get("receiver").getAsInt() != c.user.get("id").getAsInt()) {
                return paystack(false, "Invoice not found", null);
            }
            if (inv.get("ispaid").getAsBoolean()) return paystack(false, "This invoice is already paid", null);
            JsonObject code = new JsonObject();
            code.addProperty("code", "ac_" + UUID.randomUUID().toString().replace("-", ""));
            code.addProperty("invid", inv.get("invid").getAsLong());
            s.table("accesscodes").add(code);
            JsonObject data = new JsonObject();
            data.addProperty("access_code", code.get("code").getAsString());
            return paystack(true, "Authorization URL created", data);
        });
        // The reference is the access code the charge was made with; the invoice it was issued for turns paid
        // when Paystack's record holds a successful charge under it.
        s.route("GET", "api/gateway/paystack/verify/([^/]+)", true, c -> {
            JsonObject code = s.find("accesscodes", "code", c.group(1));
            if (code == null) return paystack(false, "Transaction reference not found", null);
            JsonObject inv = s.find("invoices", "invid", code.get("invid").getAsString());
            String last4 = PaystackSdk.charges.get(c.group(1));
            JsonObject data = new JsonObject();
            data.addProperty("reference", c.group(1));
            data.addProperty("status", last4 != null ? "success" : "failed");
            data.addProperty("gateway_response", last4 != null ? "Approved" : "Declined");
            if (last4 != null) {
                synchronized (s) {
                    if (!inv.get("ispaid").getAsBoolean()) {
                        inv.addProperty("ispaid", true);
                        inv.addProperty("paydate", Hub.date(System.currentTimeMillis()));
                        Finance.invoicePaid(c.user.get("username").getAsString(), inv.get("ownerusername").getAsString(), inv.get("invid").getAsLong(),
                                inv.get("total").getAsDouble(), inv.has("servicefee") ? inv.get("servicefee").getAsDouble() : 0, inv.get("currency").getAsString(), c.group(1), last4);
                    }
                }
                JsonObject auth = new JsonObject();
                auth.addProperty("last4", last4);
                data.add("authorization", auth);
            }
            return paystack(true, "Verification successful", data);
        });
    }

    /** The doctor's consult-invoice template, or null before the first save. */
    static JsonObject template(Server s, JsonObject doctor) {
        synchronized (s) {
            for (JsonObject inv : s.table("invoices")) {
                if (inv.get("template").getAsBoolean() && inv.get("owner").getAsInt() == doctor.get("id").getAsInt()) return inv;
            }
        }
        return null;
    }

    /** A new invoice from owner to receiver (null for a template), without items; office details from the owner's office. */
    static JsonObject invoice(Server s, JsonObject owner, JsonObject to, String terms, String currency, JsonObject arg) {
        JsonObject inv = new JsonObject();
        inv.addProperty("invid", s.nextId());
        inv.addProperty("owner", owner.get("id").getAsInt());
        inv.addProperty("receiver", to == null ? 0 : to.get("id").getAsInt());
        inv.addProperty("template", false);
        inv.addProperty("ownerusername", owner.get("username").getAsString());
        inv.addProperty("recieveusername", to == null ? "" : to.get("username").getAsString());
        inv.addProperty("terms", terms);
        inv.addProperty("currency", currency.isEmpty() ? "NGN" : currency);
        JsonObject type = new JsonObject();
        type.addProperty("displayvalue", arg != null && arg.has("invoicetype") ? str(arg, "invoicetype") : "Session Invoice");
        type.addProperty("value", arg != null && arg.has("invoicetype_Value") ? str(arg, "invoicetype_Value") : "sessinv");
        type.addProperty("id", arg != null && arg.has("invoicetype_id") ? arg.get("invoicetype_id").getAsInt() : 0);
        inv.add("invtype", type);
        inv.addProperty("ispaid", false);
        inv.addProperty("paydate", "null");
        inv.addProperty("invoicedate", Hub.date(System.currentTimeMillis()));
        JsonObject office = office(s, owner);
        if (office == null && arg != null && arg.has("officedetails") && !str(arg.getAsJsonObject("officedetails"), "companyname").isEmpty()) {
            office = office(arg.getAsJsonObject("officedetails"));
        }
        if (office != null) inv.add("officedetails", office);
        return inv;
    }

    /** Replaces the invoice's items (each gets an id) and its total (cost x qty summed). */
    static void items(Server s, JsonObject inv, JsonArray given) {
        JsonArray items = new JsonArray();
        double total = 0;
        for (JsonElement e : given) {
            JsonObject g = e.getAsJsonObject();
            JsonObject i = new JsonObject();
            i.addProperty("id", s.nextId());
            i.addProperty("itemname", str(g, "itemname"));
            i.addProperty("itemdescription", str(g, "itemdescription"));
            i.addProperty("cost", g.get("cost").getAsDouble());
            i.addProperty("qty", g.get("qty").getAsInt());
            i.addProperty("price", g.get("cost").getAsDouble() * g.get("qty").getAsInt());
            total += i.get("price").getAsDouble();
            items.add(i);
        }
        inv.add("items", items);
        inv.addProperty("total", total);
    }

    /**
     * The owner's office (table "offices", kept by the account area; matched by username or user id), or null.
     * Without one, the office details the sender's app put on the invoice are used.
     */
    static JsonObject office(Server s, JsonObject owner) {
        synchronized (s) {
            for (JsonObject o : s.table("offices")) {
                if (owner.get("username").getAsString().equalsIgnoreCase(str(o, "username"))
                        || owner.get("id").getAsString().equals(str(o, "userid")) || owner.get("id").getAsString().equals(str(o, "user"))) {
                    return office(o);
                }
            }
        }
        return null;
    }

    static JsonObject office(JsonObject o) {
        JsonObject d = new JsonObject();
        d.addProperty("address", str(o, "address"));
        d.addProperty("companyname", str(o, "companyname"));
        d.addProperty("companyprofilepix", str(o, "companyprofilepix"));
        return d;
    }

    static boolean party(JsonObject inv, JsonObject user) {
        int id = user.get("id").getAsInt();
        return inv.get("owner").getAsInt() == id || inv.get("receiver").getAsInt() == id;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Paystack's answer shape: {"status", "message", "data"}. */
    static JsonObject paystack(boolean status, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }
}
