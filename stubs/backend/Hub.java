// Part of the backend stand-in (see Server): the SignalR hub, over the plain HTTP protocol that the
// stubs/microsoft/aspnet/signalr client stand-in speaks: POST signalr/connect {"hub"} -> {"connectionId"},
// POST signalr/invoke {"connectionId","method","args"} -> {"result"}, GET signalr/poll?connectionId= (long
// poll, a JSON array of {"method","args"}), POST signalr/disconnect {"connectionId"}.
// A connection belongs to the user of its AUTHORIZATION header (or of connectmobile's first argument).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Hub {
    public interface Method { Object call(Connection c, JsonArray args) throws Exception; }

    public static class Connection {
        public final String id = UUID.randomUUID().toString();
        public JsonObject user;
        public boolean bounded;
        final LinkedBlockingQueue<JsonObject> events = new LinkedBlockingQueue<>();
    }

    final Server s;
    final Map<String, Connection> connections = new ConcurrentHashMap<>();
    final Map<String, Method> methods = new ConcurrentHashMap<>();
    final Map<Integer, String> lastseen = new ConcurrentHashMap<>();

    Hub(Server s) {
        this.s = s;
        s.route("POST", "signalr/connect", false, c -> {
            Connection con = new Connection();
            con.user = c.user;
            connections.put(con.id, con);
            JsonObject o = new JsonObject();
            o.addProperty("connectionId", con.id);
            return o;
        });
        s.route("POST", "signalr/disconnect", false, c -> {
            Connection con = connections.remove(c.json().get("connectionId").getAsString());
            if (con != null && con.user != null) left(con.user);
            return new JsonObject();
        });
        s.route("GET", "signalr/poll", false, c -> {
            Connection con = connections.get(c.query.get("connectionId"));
            if (con == null) return null;
            JsonArray out = new JsonArray();
            JsonObject first = con.events.poll(20, TimeUnit.SECONDS);
            if (first != null) {
                out.add(first);
                List<JsonObject> more = new ArrayList<>();
                con.events.drainTo(more);
                more.forEach(out::add);
            }
            return out;
        });
        s.route("POST", "signalr/invoke", false, c -> {
            JsonObject b = c.json();
            Connection con = connections.get(b.get("connectionId").getAsString());
            if (con == null) return null;
            JsonArray args = b.has("args") ? b.getAsJsonArray("args") : new JsonArray();
            Method m = methods.get(b.get("method").getAsString().toLowerCase(Locale.ROOT) + "/" + args.size());
            if (m == null) m = methods.get(b.get("method").getAsString().toLowerCase(Locale.ROOT));
            if (m == null) return null;
            JsonObject o = new JsonObject();
            o.add("result", Server.gson.toJsonTree(m.call(con, args)));
            return o;
        });
        on("connectmobile", (con, a) -> {
            if (con.user == null) con.user = s.authUser(a.get(0).getAsString());
            if (con.user != null) Chat.redeliver(s, con);
            return null;
        });
        // presence(bounded): the user has a screen open or not (closing one is when he was last seen)
        on("presence/1", (con, a) -> {
            con.bounded = a.get(0).getAsBoolean();
            if (!con.bounded && con.user != null) left(con.user);
            return null;
        });
        // presence(bounded, asker): the answer to recievecheckpresence, relayed to the asker
        on("presence/2", (con, a) -> {
            con.bounded = a.get(0).getAsBoolean();
            JsonObject asker = s.find("users", "username", a.get(1).getAsString());
            if (asker != null && con.user != null) {
                send(asker, "receiveuserstatus", con.user.get("id").getAsInt(), con.bounded, lastseen.get(con.user.get("id").getAsInt()));
            }
            return null;
        });
        on("checkpresence", (con, a) -> {
            JsonObject target = s.find("users", "username", a.get(0).getAsString());
            if (target == null || con.user == null) return null;
            if (!send(target, "recievecheckpresence", con.user.get("username").getAsString())) {
                push(con, "receiveuserstatus", target.get("id").getAsInt(), false, lastseen.get(target.get("id").getAsInt()));
            }
            return null;
        });
    }

    /** Registers a hub method; "name/N" takes only calls with N arguments. */
    public void on(String name, Method m) {
        methods.put(name, m);
    }

    /** Sends an event to every connection of the user; false when the user has none. */
    public boolean send(JsonObject user, String method, Object... args) {
        boolean any = false;
        for (Connection con : connections.values()) {
            if (con.user != null && con.user.get("id").getAsInt() == user.get("id").getAsInt()) {
                push(con, method, args);
                any = true;
            }
        }
        return any;
    }

    public void push(Connection con, String method, Object... args) {
        JsonObject e = new JsonObject();
        e.addProperty("method", method);
        JsonArray a = new JsonArray();
        for (Object o : args) a.add(o instanceof JsonElement ? (JsonElement) o : Server.gson.toJsonTree(o));
        e.add("args", a);
        con.events.add(e);
    }

    /** "MM/dd/yyyy hh:mm:ss AM" in UTC, the form the app parses. */
    public static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private void left(JsonObject user) {
        lastseen.put(user.get("id").getAsInt(), date(System.currentTimeMillis()));
    }

    void close() {
        connections.clear();
    }
}
