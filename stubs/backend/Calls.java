// Part of the backend stand-in (see Server): the hub's video-call signalling. Every call lives in table "calls"
// {id (= videoid), caller, callee, msgid, resp, starttime, endtime}; its "Video Call" message (Chat.post) carries
// the videoid and a vidcall object kept in step with the call.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

public class Calls {
    static void register(Server s) {
        // send_make_call(calleeUsername, msgguid): the caller gets confirm_send_make_call(videoid, msgguid), the
        // callee receive_make_call(caller, videoid, threadid, msgid)
        s.hub.on("send_make_call", (con, a) -> {
            JsonObject callee = s.find("users", "username", a.get(0).getAsString());
            if (callee == null || con.user == null) return null;
            JsonObject m = Chat.post(s, con.user, callee, "vidcall", "Video Call", "derm/vidcall");
            JsonObject call = new JsonObject();
            call.addProperty("id", s.nextId());
            call.addProperty("caller", con.user.get("id").getAsInt());
            call.addProperty("callee", callee.get("id").getAsInt());
            call.addProperty("msgid", m.get("msgid").getAsLong());
            call.addProperty("resp", "noans");
            synchronized (s) {
                s.table("calls").add(call);
                m.addProperty("videoid", call.get("id").getAsLong());
                m.add("vidcall", vidcall(call));
            }
            s.hub.send(con.user, "confirm_send_make_call", call.get("id").getAsLong(), a.get(1).getAsString());
            s.hub.send(callee, "receive_make_call", Server.publicUser(con.user), call.get("id").getAsLong(),
                    m.get("thread").getAsLong(), m.get("msgid").getAsLong());
            return null;
        });
        // make_call_resp(callerUsername, videoid, accepted, .., ..): the caller gets receive_make_call_resp
        s.hub.on("make_call_resp", (con, a) -> {
            JsonObject call = call(s, con, a.get(1).getAsLong(), "callee");
            if (call == null) return null;
            boolean accepted = a.get(2).getAsBoolean();
            update(s, call, "resp", accepted ? "accepted" : "rejected", accepted ? "starttime" : null);
            s.hub.send(other(s, call, con), "receive_make_call_resp", con.user.get("username").getAsString(), call.get("id").getAsLong(), accepted);
            return null;
        });
        // cancel_call(videoid, calleeUsername): the callee gets receive_cancel_call(callerUsername, videoid)
        s.hub.on("cancel_call", (con, a) -> {
            JsonObject call = call(s, con, a.get(0).getAsLong(), "caller");
            if (call == null) return null;
            update(s, call, "resp", "missed", "endtime");
            s.hub.send(other(s, call, con), "receive_cancel_call", con.user.get("username").getAsString(), call.get("id").getAsLong());
            return null;
        });
        // send_rtc_vidcall_req(videoid, otherUsername, data): relayed as receive_sent_rtc_vidcall_req, confirmed
        // to the sender with whether the other side was reached
        s.hub.on("send_rtc_vidcall_req", (con, a) -> {
            JsonObject call = call(s, con, a.get(0).getAsLong(), null);
            if (call == null) return null;
            boolean reached = s.hub.send(other(s, call, con), "receive_sent_rtc_vidcall_req", con.user.get("username").getAsString(), call.get("id").getAsLong(), a.get(2).getAsString());
            s.hub.send(con.user, "confirm_send_rtc_vidcall_req", call.get("id").getAsLong(), reached, a.get(1).getAsString());
            return null;
        });
        // sdpans(videoid, otherUsername, json): an answer or a candidate, relayed as notifyans
        s.hub.on("sdpans", (con, a) -> {
            JsonObject call = call(s, con, a.get(0).getAsLong(), null);
            if (call == null) return null;
            s.hub.send(other(s, call, con), "notifyans", call.get("id").getAsLong(), con.user.get("username").getAsString(), a.get(2).getAsString());
            return null;
        });
        // end_call(videoid, otherUsername): the other side gets receive_end_call(senderUsername, videoid)
        s.hub.on("end_call", (con, a) -> {
            JsonObject call = call(s, con, a.get(0).getAsLong(), null);
            if (call == null) return null;
            update(s, call, "resp", "completed", "endtime");
            s.hub.send(other(s, call, con), "receive_end_call", con.user.get("username").getAsString(), call.get("id").getAsLong());
            return null;
        });
        // The TURN provider, another server (VidCallUtils, R.string.turn_api): PUT _turn/{channel} gives fresh ICE
        // servers on this machine as TurnServerPojo reads them, {"v": {"iceServers": [{url, username, credential}]}, "s", "p"}
        s.route("PUT", "_turn/(.+)", false, c -> {
            JsonArray servers = new JsonArray();
            for (String url : new String[]{"stun:127.0.0.1:3478", "turn:127.0.0.1:3478?transport=udp"}) {
                JsonObject ice = new JsonObject();
                ice.addProperty("url", url);
                ice.addProperty("username", url.startsWith("turn") ? UUID.randomUUID().toString() : null);
                ice.addProperty("credential", url.startsWith("turn") ? UUID.randomUUID().toString() : null);
                servers.add(ice);
            }
            JsonObject v = new JsonObject(), reply = new JsonObject();
            v.add("iceServers", servers);
            reply.add("v", v);
            reply.addProperty("s", 200);
            reply.addProperty("p", "/_turn/" + c.group(1));
            return reply;
        });
    }

    /** The call with this id that the connection's user takes part in (as "caller" or "callee" when given). */
    private static JsonObject call(Server s, Hub.Connection con, long videoid, String as) {
        JsonObject call = s.find("calls", "id", videoid);
        if (call == null || con.user == null) return null;
        int me = con.user.get("id").getAsInt();
        boolean caller = call.get("caller").getAsInt() == me, callee = call.get("callee").getAsInt() == me;
        if (as == null ? !(caller || callee) : !(as.equals("caller") ? caller : callee)) return null;
        return call;
    }

    private static JsonObject other(Server s, JsonObject call, Hub.Connection con) {
        int me = con.user.get("id").getAsInt();
        return s.find("users", "id", call.get(call.get("caller").getAsInt() == me ? "callee" : "caller").getAsInt());
    }

    /** Sets the call's response (and a time, if named) and copies it onto its message. */
    private static void update(Server s, JsonObject call, String key, String value, String time) {
        synchronized (s) {
            call.addProperty(key, value);
            if (time != null) call.addProperty(time, System.currentTimeMillis());
            JsonObject m = s.find("messages", "msgid", call.get("msgid").getAsLong());
            if (m != null) m.add("vidcall", vidcall(call));
        }
    }

    /** The vidcall object of a message, as the app reads it: {id, starttime, endtime, resp, respval}. */
    private static JsonObject vidcall(JsonObject call) {
        JsonObject v = new JsonObject();
        v.addProperty("id", call.get("id").getAsLong());
        v.addProperty("starttime", call.has("starttime") ? call.get("starttime").getAsLong() : 0);
        v.addProperty("endtime", call.has("endtime") ? call.get("endtime").getAsLong() : 0);
        v.addProperty("resp", call.get("resp").getAsString());
        v.addProperty("respval", call.get("resp").getAsString());
        return v;
    }
}
