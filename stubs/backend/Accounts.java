// Part of the backend stand-in (see Server): accounts, own profile and picture, the doctor's office and logo,
// the app version record and contact-us. Offices are kept in table "offices" ({userid, username, address,
// companyname, companyprofilepix, isshowlicenses}); contact-us messages in table "feedback".
// The app reads an upload's reply as element 0 of its lines (MultipartUtility.finish), so the profile
// upload answers one line {"img","thumb"} and the office upload one JSON string, the logo's URL.
package backend;

import com.google.gson.JsonObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

public class Accounts {
    static void register(Server s) {
        JsonObject version = new JsonObject();
        version.addProperty("id", 1);
        version.addProperty("latestversion", "1.0");
        version.addProperty("latestversionnumber", 65);
        version.addProperty("minimumsupportedversion", "1.0");
        version.addProperty("minimumsupportedversionnumber", 1);
        s.table("versions").add(version);

        s.route("POST", "api/account/login", false, c -> {
            JsonObject b = c.json();
            if (b.get("username").getAsString().isEmpty() || b.get("password").getAsString().isEmpty()) {
                return Server.status(false, "The username and password are required");
            }
            JsonObject u = s.find("users", "username", b.get("username").getAsString());
            if (u == null || !u.get("password").getAsString().equals(b.get("password").getAsString())) {
                return Server.status(false, "Wrong username or password");
            }
            return Server.payload(Server.publicUser(u));
        });
        s.route("POST", "api/account/register", false, c -> {
            JsonObject u = c.json().getAsJsonObject("user");
            for (String k : new String[]{"firstname", "lastname", "username", "password", "email"}) {
                if (!u.has(k) || u.get(k).getAsString().trim().isEmpty()) return Server.status(false, "The " + k + " is required");
            }
            synchronized (s) {
                if (s.find("users", "username", u.get("username").getAsString()) != null) return Server.status(false, "The username is taken");
                if (s.find("users", "email", u.get("email").getAsString()) != null) return Server.status(false, "The email is taken");
                u.addProperty("id", s.nextId());
                u.addProperty("role", "patient");
                s.table("users").add(u);
            }
            return Server.status(true, "Account created");
        });
        s.route("POST", "api/account/password-reset", false, c -> {
            JsonObject u = s.find("users", "email", c.json().get("email").getAsString());
            if (u == null) return Server.status(false, "No account has this email");
            // No mail is sent here: the request body is only added to table "mails", although the
            // reply tells the user a reset link went out.
            s.table("mails").add(c.json());
            return Server.status(true, "A reset link was sent to your email");
        });
        s.route("POST", "api/account/logout", true, c -> {
            c.user.addProperty("status", "loggedout");
            return Server.status(true, "");
        });
        s.route("GET", "api/user/(\\d+)", true, c -> {
            JsonObject u = s.find("users", "id", c.group(1));
            return u == null ? null : Server.publicUser(u);
        });
        s.route("PUT", "api/user/personal", true, c -> {
            JsonObject b = c.json();
            for (String k : new String[]{"firstname", "lastname", "gender", "phonenumber"}) c.user.add(k, b.get(k));
            return Server.status(true, "");
        });
        s.route("POST", "api/upload/profile", true, c -> {
            String img = c.files.get("file_");
            if (img == null) return Server.status(false, "No file was sent");
            c.user.addProperty("profilepix", img);
            c.user.addProperty("thumbnail", thumbnail(s, img));
            JsonObject o = new JsonObject();
            o.addProperty("img", img);
            o.addProperty("thumb", c.user.get("thumbnail").getAsString());
            return o;
        });
        s.route("GET", "api/user/office", true, c -> {
            JsonObject office = office(s, c.user);
            JsonObject e = new JsonObject();
            for (String k : new String[]{"address", "companyname", "companyprofilepix"}) e.add(k, office.get(k));
            e.add("isshowlicenses", office.get("isshowlicenses"));
            JsonObject o = new JsonObject();
            o.add("Entity", e);
            return o;
        });
        s.route("PUT", "api/user/office", true, c -> {
            JsonObject b = c.json();
            JsonObject office = office(s, c.user);
            for (String k : new String[]{"address", "companyname", "isshowlicenses"}) office.add(k, b.get(k));
            return Server.status(true, "");
        });
        s.route("POST", "api/upload/office", true, c -> {
            String logo = c.files.get("file_");
            if (logo == null) return Server.status(false, "No file was sent");
            office(s, c.user).addProperty("companyprofilepix", logo);
            return logo;
        });
        s.route("GET", "api/version/android", true, c -> s.table("versions").get(0));
        s.route("POST", "api/cms/contact-us", true, c -> {
            JsonObject b = c.json();
            b.addProperty("userid", c.user.get("id").getAsInt());
            s.table("feedback").add(b);
            return Server.status(true, "");
        });
    }

    /** The user's office, made empty on first use. */
    static JsonObject office(Server s, JsonObject user) {
        synchronized (s) {
            JsonObject o = s.find("offices", "userid", user.get("id").getAsInt());
            if (o == null) {
                o = new JsonObject();
                o.addProperty("userid", user.get("id").getAsInt());
                o.addProperty("username", user.get("username").getAsString());
                o.addProperty("address", "");
                o.addProperty("companyname", "");
                o.addProperty("companyprofilepix", "");
                o.addProperty("isshowlicenses", false);
                s.table("offices").add(o);
            }
            return o;
        }
    }

    /** A copy of an uploaded picture at most 150 pixels wide and high, served under its own name. */
    static String thumbnail(Server s, String url) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(s.uploads.get(url.substring(url.lastIndexOf('/') + 1))));
        if (img == null) return url;
        double f = Math.min(1.0, 150.0 / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * f)), h = Math.max(1, (int) (img.getHeight() * f));
        BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        t.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(t, "png", out);
        String name = s.nextId() + "_thumb.png";
        s.uploads.put(name, out.toByteArray());
        return s.fileUrl(name);
    }
}
