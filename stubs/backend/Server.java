// Stand-in for the app's REST backend (and, through Hub, its SignalR hub): a small in-memory server on
// 127.0.0.1:8085 built on the JDK's com.sun.net.httpserver. It serves only the paths the app calls, with the
// shapes the app reads: envelope {"Status","Message","PayLoad"} where the app reads one, failures as HTTP 200
// with Status not "success", "//" in a path treated as "/". Each area registers its routes (Accounts, Hub, ...).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
    public static final int PORT = 8085;
    public static final Gson gson = new Gson();

    public interface Handler { Object handle(Call c) throws Exception; }

    /** One request: its path groups, query, body, files and the signed-in user (null without valid auth). */
    public static class Call {
        public String method, path;
        public Matcher m;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> fields = new LinkedHashMap<>();
        public Map<String, String> files = new LinkedHashMap<>(); // part name -> served file URL
        public byte[] raw;
        public JsonObject user;
        public HttpExchange ex;
        public String group(int i) { return m.group(i); }
        public JsonObject json() { return JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject(); }
    }

    private static class Route {
        String method; Pattern p; boolean auth; Handler h;
    }

    public final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100);
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    public final Hub hub;

    public Server() throws IOException {
        route("GET", "files/(.+)", false, c -> uploads.get(c.group(1)));
        hub = new Hub(this);
        Accounts.register(this);
        Chat.register(this);
        Issues.register(this);
        People.register(this);
        Qr.register(this);
        Finance.register(this);
        Invoices.register(this);
        Notes.register(this);
        Calls.register(this);
        String seed = "stubs/backend/seed.json";
        if (Files.exists(Paths.get(seed))) {
            for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject u = e.getAsJsonObject();
                u.addProperty("id", nextId());
                table("users").add(u);
            }
        }
    }

    public static Server start() throws IOException {
        Server s = new Server();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public void stop() {
        hub.close();
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("backend stand-in on http://127.0.0.1:" + PORT + "/");
    }

    public void route(String method, String path, boolean auth, Handler h) {
        Route r = new Route();
        r.method = method; r.p = Pattern.compile(path); r.auth = auth; r.h = h;
        routes.add(r);
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public long nextId() { return ids.incrementAndGet(); }

    public JsonObject find(String table, String key, Object value) {
        synchronized (this) {
            for (JsonObject o : table(table)) {
                if (o.has(key) && o.get(key).getAsString().equalsIgnoreCase(String.valueOf(value))) return o;
            }
        }
        return null;
    }

    /** The user whose Basic credentials ("Basic b64", "basic b64" or the raw b64) match, or null. */
    public JsonObject authUser(String header) {
        if (header == null || header.trim().isEmpty()) return null;
        String b64 = header.trim().replaceFirst("(?i)^basic\\s+", "");
        try {
            String[] up = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8).split(":", 2);
            JsonObject u = find("users", "username", up[0]);
            return u != null && up.length == 2 && u.get("password").getAsString().equals(up[1]) ? u : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static JsonObject status(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", ok ? "success" : "failed");
        o.addProperty("Message", message);
        return o;
    }

    public static JsonObject payload(Object payload) {
        JsonObject o = status(true, "");
        o.add("PayLoad", gson.toJsonTree(payload));
        return o;
    }

    /** A user as the app reads one: the ten profile keys, never null. */
    public static JsonObject publicUser(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"firstname", "lastname", "role", "dermpin", "profilepix", "username", "email", "thumbnail", "phonenumber"}) {
            o.addProperty(k, u.has(k) ? u.get(k).getAsString() : "");
        }
        o.addProperty("id", u.get("id").getAsInt());
        return o;
    }

    public String fileUrl(String name) {
        return "http://127.0.0.1:" + PORT + "/files/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Call c = new Call();
            c.ex = ex;
            c.method = ex.getRequestMethod();
            String[] uri = ex.getRequestURI().toString().split("\\?", 2); // "//api/.." is not an authority here
            c.path = uri[0].replaceAll("/+", "/").replaceAll("^/|/$", "");
            String q = uri.length > 1 ? uri[1] : null;
            if (q != null) {
                for (String kv : q.split("&")) {
                    String[] p = kv.split("=", 2);
                    c.query.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
            }
            c.raw = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) multipart(c, type);
            c.user = authUser(ex.getRequestHeaders().getFirst("AUTHORIZATION"));
            for (Route r : routes) {
                Matcher m = r.p.matcher(c.path);
                if (!r.method.equals(c.method) || !m.matches()) continue;
                if (r.auth && c.user == null) { send(ex, 401, "{\"Message\":\"Unauthorized\"}".getBytes()); return; }
                c.m = m;
                Object out = r.h.handle(c);
                if (out == null) { send(ex, 404, new byte[0]); return; }
                send(ex, 200, out instanceof byte[] ? (byte[]) out : gson.toJson(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 404, new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        ex.close();
    }

    /** Splits a multipart/form-data body into fields and files; each file is kept and served under /files/. */
    private void multipart(Call c, String type) {
        byte[] boundary = ("--" + type.replaceAll(".*boundary=", "").replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String all = new String(c.raw, StandardCharsets.ISO_8859_1);
        String b = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(b))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String body = part.substring(head + 4);
            if (body.endsWith("\r\n")) body = body.substring(0, body.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                String stored = nextId() + "_" + file.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                uploads.put(stored, body.getBytes(StandardCharsets.ISO_8859_1));
                c.files.put(name.group(1), fileUrl(stored));
            } else {
                c.fields.put(name.group(1), new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static JsonArray array(List<?> items) {
        return gson.toJsonTree(items).getAsJsonArray();
    }
}
