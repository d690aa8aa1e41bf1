// Part of the backend stand-in (see Server): issues (infections) with their photos, and doctors' certifications.
// Issues live in table "issues" ({id, patient, message, dateadded, files[], docs[]}), certifications in table
// "certifications" ({id, guid, userid, name, ..., files[{file, thumbnail, mediatype}]}); the uploaded files are
// kept and served back by Server.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Issues {
    static void register(Server s) {
        // A new issue: docuser names the doctor, or is empty and the issue goes to every doctor.
        s.route("POST", "api/infection", true, c -> {
            String docuser = c.fields.getOrDefault("docuser", "");
            JsonArray docs = new JsonArray();
            synchronized (s) {
                for (JsonObject u : s.table("users")) {
                    boolean doctor = u.has("role") && u.get("role").getAsString().equalsIgnoreCase("doctor");
                    if (doctor && (docuser.isEmpty() || u.get("username").getAsString().equalsIgnoreCase(docuser))) docs.add(allocated(u));
                }
            }
            if (docs.size() == 0) return Server.status(false, "No doctor can take this issue");
            JsonObject issue = new JsonObject();
            issue.addProperty("id", s.nextId());
            issue.addProperty("patient", c.user.get("id").getAsInt());
            issue.addProperty("message", c.fields.getOrDefault("message", ""));
            issue.addProperty("dateadded", System.currentTimeMillis());
            issue.add("files", files(c.files));
            issue.add("docs", docs);
            synchronized (s) {
                s.table("issues").add(issue);
            }
            JsonObject entity = new JsonObject();
            entity.addProperty("infectionid", issue.get("id").getAsLong());
            entity.add("allocateddocs", docs);
            JsonObject o = new JsonObject();
            o.add("Entity", entity);
            return o;
        });
        // One issue, for its patient and its doctors.
        s.route("GET", "api/infection/(\\d+)", true, c -> {
            JsonObject issue = s.find("issues", "id", c.group(1));
            if (issue == null || !involved(issue, c.user)) return Server.status(false, "No such issue");
            JsonObject o = new JsonObject();
            o.addProperty("message", issue.get("message").getAsString());
            o.addProperty("dateadded", Hub.date(issue.get("dateadded").getAsLong()));
            JsonArray files = new JsonArray();
            for (JsonElement f : issue.getAsJsonArray("files")) {
                JsonObject file = new JsonObject();
                file.addProperty("file", f.getAsJsonObject().get("file").getAsString());
                files.add(file);
            }
            o.add("filesuploaded", files);
            o.add("allocateddocs", issue.getAsJsonArray("docs"));
            return o;
        });
        // sendinfectionuploads(doctor, infectionid, msgguid): the patient announces an uploaded issue to one of its
        // doctors. The chat message is made once per guid; a repeated call delivers it again.
        s.hub.on("sendinfectionuploads", (con, a) -> {
            JsonObject doctor = s.find("users", "username", a.get(0).getAsString());
            JsonObject issue = s.find("issues", "id", a.get(1).getAsString());
            String guid = a.get(2).getAsString();
            if (con.user == null || doctor == null || issue == null
                    || issue.get("patient").getAsInt() != con.user.get("id").getAsInt() || !involved(issue, doctor)) return null;
            JsonObject m;
            synchronized (s) {
                m = s.find("messages", "guid", guid);
                if (m == null) {
                    m = Chat.post(s, con.user, doctor, "infection", issue.get("message").getAsString(), "derm/inf");
                    m.addProperty("infectionid", issue.get("id").getAsLong());
                    m.addProperty("guid", guid);
                }
            }
            Chat.deliver(s, m, guid);
            return null;
        });

        // A doctor's certification with its images (file_0, file_1, ...).
        s.route("POST", "api/user/(\\d+)/certification", true, c -> {
            if (!own(c)) return Server.status(false, "Not allowed");
            JsonObject cert = new JsonObject();
            cert.addProperty("id", s.nextId());
            cert.addProperty("guid", UUID.randomUUID().toString());
            cert.addProperty("userid", c.user.get("id").getAsInt());
            for (String k : new String[]{"name", "description", "issuer", "dateissued", "expirydate"}) {
                cert.addProperty(k, c.fields.getOrDefault(k, ""));
            }
            JsonArray files = files(c.files);
            JsonObject first = files.size() > 0 ? files.get(0).getAsJsonObject() : new JsonObject();
            for (String k : new String[]{"file", "thumbnail", "mediatype"}) {
                cert.addProperty(k, first.has(k) ? first.get(k).getAsString() : "");
            }
            cert.add("files", files);
            synchronized (s) {
                s.table("certifications").add(cert);
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", cert.get("id").getAsLong());
            p.addProperty("file", cert.get("file").getAsString());
            p.addProperty("thumbnail", cert.get("thumbnail").getAsString());
            return Server.payload(p);
        });
        s.route("GET", "api/user/(\\d+)/certification", true, c -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (JsonObject cert : s.table("certifications")) {
                    if (cert.get("userid").getAsString().equals(c.group(1))) out.add(shown(s, cert));
                }
            }
            return out;
        });
        s.route("GET", "api/certification/(\\d+)", true, c -> {
            JsonObject cert = s.find("certifications", "id", c.group(1));
            return cert == null ? "null".getBytes() : shown(s, cert);
        });
        s.route("DELETE", "api/user/(\\d+)/certification/(\\d+)", true, c -> {
            JsonObject cert = s.find("certifications", "id", c.group(2));
            if (!own(c) || cert == null || !cert.get("userid").getAsString().equals(c.group(1))) {
                return Server.status(false, "No such certification");
            }
            synchronized (s) {
                s.table("certifications").remove(cert);
            }
            return Server.status(true, "");
        });
    }

    /** A doctor as an issue's allocateddocs entry. */
    private static JsonObject allocated(JsonObject u) {
        JsonObject p = Server.publicUser(u);
        JsonObject d = new JsonObject();
        d.addProperty("docid", p.get("id").getAsInt());
        d.addProperty("docusername", p.get("username").getAsString());
        d.addProperty("docfullname", p.get("firstname").getAsString() + " " + p.get("lastname").getAsString());
        d.addProperty("docfirstname", p.get("firstname").getAsString());
        d.addProperty("doclastname", p.get("lastname").getAsString());
        d.addProperty("docprofile", p.get("profilepix").getAsString());
        d.addProperty("docthumbnail", p.get("thumbnail").getAsString());
        return d;
    }

    /** The uploaded parts in order, each served at its URL (an image is its own thumbnail). */
    private static JsonArray files(Map<String, String> parts) {
        JsonArray files = new JsonArray();
        List<String> urls = new ArrayList<>(parts.values());
        for (String url : urls) {
            String type = URLConnection.guessContentTypeFromName(url);
            JsonObject f = new JsonObject();
            f.addProperty("file", url);
            f.addProperty("thumbnail", url);
            f.addProperty("mediatype", type == null ? "application/octet-stream" : type);
            files.add(f);
        }
        return files;
    }

    private static boolean involved(JsonObject issue, JsonObject user) {
        int id = user.get("id").getAsInt();
        if (issue.get("patient").getAsInt() == id) return true;
        for (JsonElement d : issue.getAsJsonArray("docs")) {
            if (d.getAsJsonObject().get("docid").getAsInt() == id) return true;
        }
        return false;
    }

    /** Certification writes are for the signed-in doctor's own id only. */
    private static boolean own(Server.Call c) {
        return c.user.get("id").getAsString().equals(c.group(1)) && c.user.has("role")
                && c.user.get("role").getAsString().equalsIgnoreCase("doctor");
    }

    /** A certification as the app reads one, with its owner. */
    private static JsonObject shown(Server s, JsonObject cert) {
        JsonObject o = cert.deepCopy();
        o.add("user", Server.publicUser(s.find("users", "id", cert.get("userid").getAsString())));
        return o;
    }
}
