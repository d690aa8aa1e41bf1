// Part of the backend stand-in (see Server): desktop-web sign-in by QR code, and the doctor's analytics.
// A QR code is made by the desktop page (another program: POST api/web/qr, its User-Agent is the device
// details) and stays pending for a few minutes; the app's scan (POST api/account/qr) binds it to the user, and
// DELETE api/account/qr/<code> signs that browser out again. Table "qrcodes".
// Analytics are counted by month for the signed-in doctor: patients from "relations" (by dateadded), allocations
// from "issues" naming the doctor in docs (by the dateadded), and the totals of paid "invoices" the doctor
// issued (by paydate). Nothing in the app rates a doctor, so every month's rating figure is 0.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Qr {
    static final long PENDING = 5 * 60 * 1000L, SIGNED_IN = 30L * 24 * 3600 * 1000;

    static void register(Server s) {
        s.route("POST", "api/web/qr", false, c -> {
            JsonObject q = new JsonObject();
            q.addProperty("code", UUID.randomUUID().toString());
            String agent = c.ex.getRequestHeaders().getFirst("User-Agent");
            q.addProperty("devicedetails", agent == null ? "" : agent);
            q.addProperty("expires", System.currentTimeMillis() + PENDING);
            synchronized (s) {
                s.table("qrcodes").add(q);
            }
            JsonObject p = new JsonObject();
            p.addProperty("code", q.get("code").getAsString());
            p.addProperty("expirydate", Hub.date(q.get("expires").getAsLong()));
            return Server.payload(p);
        });
        s.route("POST", "api/account/qr", true, c -> {
            long now = System.currentTimeMillis();
            JsonObject q;
            synchronized (s) {
                q = s.find("qrcodes", "code", c.json().get("code").getAsString());
                if (q == null || q.has("user") || q.get("expires").getAsLong() < now) return Server.status(false, "This code is unknown or has expired");
                q.addProperty("user", c.user.get("id").getAsInt());
                q.addProperty("expires", now + SIGNED_IN);
            }
            JsonObject p = new JsonObject();
            p.addProperty("devicedetails", q.get("devicedetails").getAsString());
            p.addProperty("expirydate", Hub.date(q.get("expires").getAsLong()));
            return Server.payload(p);
        });
        s.route("DELETE", "api/account/qr/(.+)", true, c -> {
            synchronized (s) {
                JsonObject q = s.find("qrcodes", "code", c.group(1));
                if (q == null || !q.has("user") || q.get("user").getAsInt() != c.user.get("id").getAsInt()) return Server.status(false, "No browser is signed in with this code");
                s.table("qrcodes").remove(q);
            }
            return Server.status(true, "The browser was signed out");
        });

        s.route("GET", "api/analytics", true, c -> {
            if (!c.user.get("username").getAsString().equalsIgnoreCase(c.query.get("username"))) return Server.status(false, "Analytics are only shown to their doctor");
            SimpleDateFormat f = new SimpleDateFormat("d/M/yyyy", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            Date start, end;
            try {
                start = f.parse(String.valueOf(c.query.get("startdate")));
                end = f.parse(String.valueOf(c.query.get("enddate")));
            } catch (ParseException e) {
                return Server.status(false, "Pick a date range");
            }
            if (end.before(start)) return Server.status(false, "The range ends before it starts");
            Calendar month = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
            month.setTime(start);
            month.set(Calendar.DAY_OF_MONTH, 1);
            long last = end.getTime() + 24 * 3600 * 1000L;
            int me = c.user.get("id").getAsInt();
            JsonArray patients = new JsonArray(), ratings = new JsonArray(), allocations = new JsonArray(), finance = new JsonArray();
            while (month.getTimeInMillis() < last) {
                String label = String.format(Locale.US, "%tb %<tY", month);
                long from = Math.max(month.getTimeInMillis(), start.getTime());
                month.add(Calendar.MONTH, 1);
                long to = Math.min(month.getTimeInMillis(), last);
                double p = 0, a = 0, m = 0;
                for (JsonObject o : rows(s, "relations")) {
                    long t = o.get("dateadded").getAsLong();
                    if (o.get("doctor").getAsInt() == me && t >= from && t < to) p++;
                }
                for (JsonObject o : rows(s, "issues")) {
                    long t = o.get("dateadded").getAsLong();
                    for (JsonElement d : o.getAsJsonArray("docs")) {
                        if (d.getAsJsonObject().get("docid").getAsInt() == me && t >= from && t < to) a++;
                    }
                }
                for (JsonObject o : rows(s, "invoices")) {
                    if (!o.get("ownerusername").getAsString().equalsIgnoreCase(c.user.get("username").getAsString()) || !o.get("ispaid").getAsBoolean()) continue;
                    long t = date(o.get("paydate").getAsString());
                    if (t >= from && t < to) m += o.get("total").getAsDouble();
                }
                patients.add(stat(label, p));
                ratings.add(stat(label, 0));
                allocations.add(stat(label, a));
                finance.add(stat(label, m));
            }
            JsonObject out = new JsonObject();
            out.add("patientstats", patients);
            out.add("ratingstats", ratings);
            out.add("allocationstats", allocations);
            out.add("financialstats", finance);
            out.addProperty("type", "month");
            return out;
        });
    }

    static List<JsonObject> rows(Server s, String table) {
        synchronized (s) {
            return new ArrayList<>(s.table(table));
        }
    }

    static JsonObject stat(String label, double data) {
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.addProperty("data", data);
        return o;
    }

    /** The app's date string ("MM/dd/yyyy hh:mm:ss AM", UTC, as Hub.date writes it) in millis. */
    static long date(String text) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(text).getTime();
    }
}
