// Part of the backend stand-in (see Server): doctors, patients, contact requests and the relations they make.
// Table "requests": {id, from, to, message, datesent, dateresponded, isattendedto, isapproved} (user ids).
// Table "relations": {relid, patient, doctor, dateadded} (user ids), made when a request is accepted: the
// receiver is the doctor, unless only the sender is one.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class People {
    static void register(Server s) {
        s.route("GET", "api/doctor", true, c -> {
            List<JsonObject> doctors = new ArrayList<>();
            synchronized (s) {
                for (JsonObject u : s.table("users")) {
                    if (u.has("role") && u.get("role").getAsString().equalsIgnoreCase("doctor")) doctors.add(Server.publicUser(u));
                }
            }
            return page(doctors, c);
        });
        s.route("GET", "api/doctor/(\\d+)", true, c -> {
            JsonObject u = s.find("users", "id", c.group(1));
            if (u == null) return null;
            int id = u.get("id").getAsInt();
            boolean doctor = u.get("role").getAsString().equalsIgnoreCase("doctor");
            JsonObject user = Server.publicUser(u);
            user.addProperty("field", u.has("field") ? u.get("field").getAsString() : "");
            JsonObject o = new JsonObject();
            o.add("user", user);
            JsonObject office = s.find("offices", "userid", id);
            if (office == null) {
                o.add("office", JsonNull.INSTANCE);
            } else {
                JsonObject of = new JsonObject();
                for (String k : new String[]{"address", "companyname", "companyprofilepix"}) {
                    of.addProperty(k, office.has(k) ? office.get(k).getAsString() : "");
                }
                o.add("office", of);
            }
            JsonObject dashboard = new JsonObject();
            dashboard.addProperty("noofpatients", related(s, id, doctor ? "doctor" : "patient").size());
            dashboard.addProperty("activesessions", count(s, "threads", t -> t.get("a").getAsInt() == id || t.get("b").getAsInt() == id));
            dashboard.addProperty("certifications", count(s, "certifications", r -> r.has("userid") && r.get("userid").getAsInt() == id));
            o.add("dashboard", dashboard);
            return o;
        });
        s.route("GET", "api/user/doctors", true, c -> list(s, c.user, "patient"));
        s.route("GET", "api/user/patients", true, c -> list(s, c.user, "doctor"));
        // A patient removes one of their doctors, a doctor one of their patients.
        s.route("DELETE", "api/doctor/(\\d+)", true, c -> unrelate(s, c, "patient"));
        s.route("DELETE", "api/patient/(\\d+)", true, c -> unrelate(s, c, "doctor"));

        s.route("POST", "api/request", true, c -> {
            JsonObject b = c.json();
            JsonObject to = s.find("users", "username", b.get("username").getAsString());
            if (to == null) return Server.status(false, "No user has this username");
            int from = c.user.get("id").getAsInt(), target = to.get("id").getAsInt();
            synchronized (s) {
                if (relation(s, from, target) != null) return Server.status(false, "Already in your list");
                for (JsonObject r : s.table("requests")) {
                    if (r.get("from").getAsInt() == from && r.get("to").getAsInt() == target && !r.get("isattendedto").getAsBoolean()) {
                        return Server.status(false, "A request is already waiting for an answer");
                    }
                }
                JsonObject r = new JsonObject();
                r.addProperty("id", s.nextId());
                r.addProperty("from", from);
                r.addProperty("to", target);
                r.addProperty("message", b.has("message") ? b.get("message").getAsString() : "");
                r.addProperty("datesent", System.currentTimeMillis());
                r.addProperty("isattendedto", false);
                r.addProperty("isapproved", false);
                s.table("requests").add(r);
            }
            return Server.status(true, "Request sent");
        });
        // The caller's requests that wait for an answer, oldest first.
        s.route("GET", "api/user/requests", true, c -> {
            List<JsonObject> out = new ArrayList<>();
            synchronized (s) {
                for (JsonObject r : s.table("requests")) {
                    if (r.get("to").getAsInt() != c.user.get("id").getAsInt() || r.get("isattendedto").getAsBoolean()) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", r.get("id").getAsInt());
                    o.addProperty("datesent", Hub.date(r.get("datesent").getAsLong()));
                    o.addProperty("dateresponded", "null");
                    o.addProperty("isattendedto", false);
                    o.addProperty("isapproved", false);
                    o.add("_fromuser", Server.publicUser(s.find("users", "id", r.get("from").getAsString())));
                    out.add(o);
                }
            }
            return page(out, c);
        });
        s.route("PUT", "api/request", true, c -> {
            JsonObject b = c.json();
            synchronized (s) {
                JsonObject r = s.find("requests", "id", b.get("id").getAsString());
                if (r == null || r.get("to").getAsInt() != c.user.get("id").getAsInt() || r.get("isattendedto").getAsBoolean()) {
                    return Server.status(false, "This request is not waiting for your answer");
                }
                boolean approved = b.get("isapproved").getAsBoolean();
                r.addProperty("isattendedto", true);
                r.addProperty("isapproved", approved);
                r.addProperty("dateresponded", System.currentTimeMillis());
                int from = r.get("from").getAsInt(), to = r.get("to").getAsInt();
                if (approved && relation(s, from, to) == null) {
                    boolean senderOnlyDoctor = !isDoctor(c.user) && isDoctor(s.find("users", "id", from));
                    JsonObject rel = new JsonObject();
                    rel.addProperty("relid", s.nextId());
                    rel.addProperty("patient", senderOnlyDoctor ? to : from);
                    rel.addProperty("doctor", senderOnlyDoctor ? from : to);
                    rel.addProperty("dateadded", System.currentTimeMillis());
                    s.table("relations").add(rel);
                }
            }
            return Server.status(true, "");
        });
    }

    static boolean isDoctor(JsonObject u) {
        return u.get("role").getAsString().equalsIgnoreCase("doctor");
    }

    /** Items of ?page= (from 1) in pages of ?size=. */
    static JsonArray page(List<JsonObject> all, Server.Call c) {
        int page = Integer.parseInt(c.query.getOrDefault("page", "1"));
        int size = Integer.parseInt(c.query.getOrDefault("size", "20"));
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < all.size() && i < page * size; i++) out.add(all.get(i));
        return out;
    }

    /** The relations in which the user takes the given side ("patient" or "doctor"). */
    static List<JsonObject> related(Server s, int user, String side) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (s) {
            for (JsonObject r : s.table("relations")) if (r.get(side).getAsInt() == user) out.add(r);
        }
        return out;
    }

    static JsonObject relation(Server s, int a, int b) {
        synchronized (s) {
            for (JsonObject r : s.table("relations")) {
                int p = r.get("patient").getAsInt(), d = r.get("doctor").getAsInt();
                if ((p == a && d == b) || (p == b && d == a)) return r;
            }
        }
        return null;
    }

    static int count(Server s, String table, java.util.function.Predicate<JsonObject> test) {
        synchronized (s) {
            return (int) s.table(table).stream().filter(test).count();
        }
    }

    /** The other side of each relation in which the user takes the given side, with the relation's id. */
    static JsonArray list(Server s, JsonObject user, String side) {
        JsonArray out = new JsonArray();
        for (JsonObject r : related(s, user.get("id").getAsInt(), side)) {
            JsonObject o = Server.publicUser(s.find("users", "id", r.get(side.equals("patient") ? "doctor" : "patient").getAsString()));
            o.addProperty("relid", r.get("relid").getAsInt());
            out.add(o);
        }
        return out;
    }

    static JsonObject unrelate(Server s, Server.Call c, String side) {
        synchronized (s) {
            JsonObject r = s.find("relations", "relid", c.group(1));
            if (r == null || r.get(side).getAsInt() != c.user.get("id").getAsInt()) return Server.status(false, "Not in your list");
            s.table("relations").remove(r);
        }
        return Server.status(true, "");
    }
}
