// Part of the backend stand-in (see Server): medical notes, the auto-responder and mail.
// Notes (table "notes") belong to their author, who edits, deletes and shares them; a note shared with a doctor
// is listed among that doctor's notes too. Each user has one auto-response (table "autoresponses"). Mail sent
// from the app is held for its recipient in table "mailbox".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Notes {
    static void register(Server s) {
        s.route("GET", "api/user/(\\d+)/notes", true, c -> {
            if (!me(c)) return Server.status(false, "Not your notes");
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (JsonObject n : s.table("notes")) {
                    if (sees(n, c.user)) out.add(view(s, n));
                }
            }
            return out;
        });
        s.route("POST", "api/user/(\\d+)/notes", true, c -> {
            JsonObject b = c.json();
            JsonObject patient = s.find("users", "id", b.getAsJsonObject("patient").get("id").getAsString());
            if (!me(c)) return Server.status(false, "Not your notes");
            if (patient == null) return Server.status(false, "No such patient");
            long now = System.currentTimeMillis();
            JsonObject n = new JsonObject();
            n.addProperty("id", s.nextId());
            n.addProperty("guid", UUID.randomUUID().toString());
            n.addProperty("title", b.get("title").getAsString());
            n.addProperty("notes", b.get("notes").getAsString());
            n.addProperty("patient", patient.get("id").getAsInt());
            n.addProperty("author", c.user.get("id").getAsInt());
            n.add("sharedwith", new JsonArray());
            n.addProperty("dateadded", now);
            n.addProperty("dateupdated", now);
            synchronized (s) {
                s.table("notes").add(n);
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", n.get("id").getAsLong());
            p.addProperty("guid", n.get("guid").getAsString());
            return Server.payload(p);
        });
        s.route("PUT", "api/user/(\\d+)/notes/(\\d+)", true, c -> {
            JsonObject b = c.json();
            synchronized (s) {
                JsonObject n = authored(s, c);
                if (n == null) return Server.status(false, "Only the author of a note changes it");
                n.addProperty("title", b.get("title").getAsString());
                n.addProperty("notes", b.get("notes").getAsString());
                n.addProperty("dateupdated", System.currentTimeMillis());
            }
            return Server.status(true, "");
        });
        s.route("DELETE", "api/user/(\\d+)/notes/(\\d+)", true, c -> {
            synchronized (s) {
                JsonObject n = authored(s, c);
                if (n == null) return Server.status(false, "Only the author of a note deletes it");
                s.table("notes").remove(n);
            }
            return Server.status(true, "");
        });
        s.route("POST", "api/user/(\\d+)/notes/(\\d+)/share", true, c -> {
            JsonObject doctor = s.find("users", "id", c.json().get("id").getAsString());
            if (doctor == null || !"doctor".equalsIgnoreCase(doctor.get("role").getAsString())) return Server.status(false, "Notes are shared with doctors only");
            synchronized (s) {
                JsonObject n = s.find("notes", "id", c.group(2));
                if (!me(c) || n == null || !sees(n, c.user)) return Server.status(false, "No such note");
                if (!sees(n, doctor)) n.getAsJsonArray("sharedwith").add(doctor.get("id").getAsInt());
            }
            return Server.status(true, "");
        });

        s.route("POST", "api/user/(\\d+)/auto-response", true, c -> {
            if (!me(c)) return Server.status(false, "Not your auto-response");
            JsonObject b = c.json();
            long now = System.currentTimeMillis();
            JsonObject r;
            synchronized (s) {
                r = s.find("autoresponses", "user", c.user.get("id").getAsInt());
                if (r == null) {
                    r = new JsonObject();
                    r.addProperty("id", s.nextId());
                    r.addProperty("user", c.user.get("id").getAsInt());
                    r.addProperty("guid", UUID.randomUUID().toString());
                    r.addProperty("dateadded", now);
                    s.table("autoresponses").add(r);
                }
                r.addProperty("message", b.get("message").getAsString());
                r.addProperty("isenabled", b.get("isenabled").getAsBoolean());
                r.addProperty("dateupdated", now);
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", r.get("id").getAsLong());
            p.addProperty("dateupdated", Hub.date(now));
            return Server.payload(p);
        });
        s.route("GET", "api/user/(\\d+)/auto-response", true, c -> {
            JsonObject r = me(c) ? s.find("autoresponses", "user", c.user.get("id").getAsInt()) : null;
            if (r == null) return "null".getBytes(StandardCharsets.UTF_8);
            // both readers of this reply: message/isenabled and msg/isEnabled/guid
            JsonObject o = new JsonObject();
            o.addProperty("id", r.get("id").getAsLong());
            o.addProperty("message", r.get("message").getAsString());
            o.addProperty("msg", r.get("message").getAsString());
            o.addProperty("isenabled", r.get("isenabled").getAsBoolean());
            o.addProperty("isEnabled", r.get("isenabled").getAsBoolean());
            o.addProperty("guid", r.get("guid").getAsString());
            o.addProperty("dateadded", Hub.date(r.get("dateadded").getAsLong()));
            o.addProperty("dateupdated", Hub.date(r.get("dateupdated").getAsLong()));
            return o;
        });

        s.route("POST", "api/mail", true, c -> {
            JsonObject b = c.json();
            String party = b.get("partyname").getAsString();
            JsonObject to = s.find("users", "username", party);
            if (to == null) to = s.find("users", "email", party);
            if (to == null) return Server.status(false, "No such recipient");
            JsonObject m = new JsonObject();
            m.addProperty("id", s.nextId());
            m.addProperty("from", c.user.get("username").getAsString());
            m.addProperty("to", to.get("username").getAsString());
            m.addProperty("subject", b.get("subject").getAsString());
            m.addProperty("body", b.get("mailbody").getAsString());
            m.addProperty("date", Hub.date(System.currentTimeMillis()));
            synchronized (s) {
                s.table("mailbox").add(m);
            }
            return Server.status(true, "Mail sent");
        });
    }

    /** The user in the path is the signed-in user. */
    static boolean me(Server.Call c) {
        return c.group(1).equals(c.user.get("id").getAsString());
    }

    static boolean sees(JsonObject note, JsonObject user) {
        int id = user.get("id").getAsInt();
        if (note.get("author").getAsInt() == id) return true;
        for (JsonElement e : note.getAsJsonArray("sharedwith")) if (e.getAsInt() == id) return true;
        return false;
    }

    static JsonObject authored(Server s, Server.Call c) {
        JsonObject n = s.find("notes", "id", c.group(2));
        return me(c) && n != null && n.get("author").getAsInt() == c.user.get("id").getAsInt() ? n : null;
    }

    /** A note as the app reads it (mednotesController.getsyncnotes). */
    static JsonObject view(Server s, JsonObject n) {
        JsonObject patient = s.find("users", "id", n.get("patient").getAsString());
        JsonObject author = s.find("users", "id", n.get("author").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("id", n.get("id").getAsLong());
        o.addProperty("guid", n.get("guid").getAsString());
        o.addProperty("title", n.get("title").getAsString());
        o.addProperty("notes", n.get("notes").getAsString());
        o.addProperty("dateadded", Hub.date(n.get("dateadded").getAsLong()));
        o.addProperty("dateupdated", Hub.date(n.get("dateupdated").getAsLong()));
        JsonObject p = new JsonObject();
        p.addProperty("id", patient.get("id").getAsInt());
        p.addProperty("username", patient.get("username").getAsString());
        o.add("patient", p);
        JsonObject a = Server.publicUser(author);
        o.add("author", a);
        return o;
    }
}
