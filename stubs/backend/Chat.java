// Part of the backend stand-in (see Server): chat threads and messages (REST session/thread and the hub's
// message methods). Every message lives in table "messages", every pair of users in table "threads". A message
// whose receiver's device has not acknowledged it is handed to him again when his device connects (connectmobile).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Chat {
    static void register(Server s) {
        // sendmessage(toUsername, text, msgguid): a text message from the connection's user
        s.hub.on("sendmessage", (con, a) -> {
            JsonObject to = s.find("users", "username", a.get(0).getAsString());
            if (con.user == null || to == null) return null;
            deliver(s, post(s, con.user, to, "normal", a.get(1).getAsString(), "derm/txt"), a.get(2).getAsString());
            return null;
        });
        // acknowledgedelivery(msgid, senderUsername, androidId): the receiver's device has the message
        s.hub.on("acknowledgedelivery", (con, a) -> {
            JsonObject m = received(s, con, a.get(0).getAsLong());
            if (m != null && !m.has("datedelivered")) {
                m.addProperty("isdelivered", true);
                m.addProperty("datedelivered", System.currentTimeMillis());
            }
            return null;
        });
        // acknowledgereadreciept(msgid, senderUsername): the receiver has read it; answered to the caller
        s.hub.on("acknowledgereadreciept", (con, a) -> {
            long id = a.get(0).getAsLong();
            JsonObject m = received(s, con, id);
            if (m != null && !m.has("dateread")) {
                long now = System.currentTimeMillis();
                if (!m.has("datedelivered")) m.addProperty("datedelivered", now);
                m.addProperty("isdelivered", true);
                m.addProperty("isread", true);
                m.addProperty("dateread", now);
            }
            s.hub.push(con, "acknowledgereadreciept", id, m != null);
            return null;
        });
        // the user's threads, each with its latest message, newest first
        s.route("GET", "api/session/thread", true, c -> {
            int me = c.user.get("id").getAsInt();
            List<JsonObject> latest = new ArrayList<>();
            synchronized (s) {
                for (JsonObject t : s.table("threads")) {
                    if (t.get("a").getAsInt() != me && t.get("b").getAsInt() != me) continue;
                    JsonObject last = null;
                    for (JsonObject m : s.table("messages")) {
                        if (m.get("thread").getAsLong() == t.get("id").getAsLong()) last = m;
                    }
                    if (last != null) latest.add(last);
                }
            }
            latest.sort(Comparator.comparingLong((JsonObject m) -> m.get("msgid").getAsLong()).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject m : latest) out.add(threadObj(s, m, c.user));
            return out;
        });
    }

    /** The stored message with this id that was sent to the connection's user, or null. */
    static JsonObject received(Server s, Hub.Connection con, long msgid) {
        JsonObject m = s.find("messages", "msgid", msgid);
        return m != null && con.user != null && m.get("to").getAsInt() == con.user.get("id").getAsInt() ? m : null;
    }

    /** The thread between two users, made on first use. */
    public static JsonObject thread(Server s, JsonObject a, JsonObject b) {
        synchronized (s) {
            int x = a.get("id").getAsInt(), y = b.get("id").getAsInt();
            for (JsonObject t : s.table("threads")) {
                int p = t.get("a").getAsInt(), q = t.get("b").getAsInt();
                if ((p == x && q == y) || (p == y && q == x)) return t;
            }
            JsonObject t = new JsonObject();
            t.addProperty("id", s.nextId());
            t.addProperty("a", x);
            t.addProperty("b", y);
            s.table("threads").add(t);
            return t;
        }
    }

    /**
     * Stores a new message from one user to another. type: "normal" (1), "infection" (2), "invoice" (2) or
     * "vidcall" (3), as the app numbers them; mediatype "derm/txt", "derm/inf", "derm/inv" or "derm/vidcall".
     * The caller adds infectionid, invoiceid, videoid or vidcall to the returned message.
     */
    public static JsonObject post(Server s, JsonObject from, JsonObject to, String type, String text, String mediatype) {
        JsonObject m = new JsonObject();
        m.addProperty("msgid", s.nextId());
        m.addProperty("thread", thread(s, from, to).get("id").getAsLong());
        m.addProperty("from", from.get("id").getAsInt());
        m.addProperty("to", to.get("id").getAsInt());
        m.addProperty("msg", text);
        m.addProperty("datesent", System.currentTimeMillis());
        m.addProperty("filelink", "");
        m.addProperty("mediatype", mediatype);
        m.addProperty("isdelivered", false);
        m.addProperty("isread", false);
        JsonObject t = new JsonObject();
        t.addProperty("id", "normal".equals(type) ? 1 : "vidcall".equals(type) ? 3 : 2);
        t.addProperty("value", type);
        m.add("type", t);
        synchronized (s) {
            s.table("messages").add(m);
        }
        return m;
    }

    /** The thread object the app parses (sessionController.processMsgThreadObj), as the viewer sees it. */
    public static JsonObject threadObj(Server s, JsonObject m, JsonObject viewer) {
        boolean mine = m.get("from").getAsInt() == viewer.get("id").getAsInt();
        JsonObject other = s.find("users", "id", m.get(mine ? "to" : "from").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("id", m.get("thread").getAsLong());
        o.addProperty("ismine", mine);
        o.add("otheruser", Server.publicUser(other));
        JsonObject msg = m.deepCopy();
        for (String k : new String[]{"datesent", "datedelivered", "dateread"}) {
            msg.addProperty(k, m.has(k) ? Hub.date(m.get(k).getAsLong()) : "null");
        }
        o.add("message", msg);
        return o;
    }

    /**
     * Hands the connection's user again, in order, every message of his that his device has not acknowledged
     * (acknowledgedelivery); call messages go by receive_make_call instead.
     */
    static void redeliver(Server s, Hub.Connection con) {
        List<JsonObject> owed = new ArrayList<>();
        synchronized (s) {
            for (JsonObject m : s.table("messages")) {
                if (m.get("to").getAsInt() == con.user.get("id").getAsInt() && !m.has("datedelivered")
                        && !m.get("mediatype").getAsString().equals("derm/vidcall")) owed.add(m);
            }
        }
        for (JsonObject m : owed) s.hub.push(con, "recievemessage", threadObj(s, m, con.user));
    }

    /** Hands a new message to its receiver (recievemessage) and confirms it to its sender (sendmessageconfirm). */
    public static void deliver(Server s, JsonObject m, String guid) {
        JsonObject from = s.find("users", "id", m.get("from").getAsString());
        JsonObject to = s.find("users", "id", m.get("to").getAsString());
        s.hub.send(to, "recievemessage", threadObj(s, m, to));
        s.hub.send(from, "sendmessageconfirm", threadObj(s, m, from), guid, true, Hub.date(m.get("datesent").getAsLong()));
    }
}
