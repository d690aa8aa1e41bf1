// Part of the backend stand-in (see Server): accounts, profiles, the app version record and contact-us.
package backend;

import com.google.gson.JsonObject;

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
        s.route("GET", "api/version/android", true, c -> s.table("versions").get(0));
        s.route("POST", "api/cms/contact-us", true, c -> {
            s.table("feedback").add(c.json());
            return Server.status(true, "");
        });
    }
}
