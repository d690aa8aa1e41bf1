/*
 * Robolectric tests of the app's chat flow between a newly registered, signed-in patient and one
 * or more Other objects, each a separate SignalR hub client that sends messages and invoices and
 * answers presence checks. Tests drive real screens through ActivityController. They force layout
 * on RecyclerViews to read the rows shown, then poll with the inherited waitFor until the UI, the
 * local store (read through sessionController or dbadapter), or the server's thread list reaches
 * the expected state. Every controller opened goes into screens, and every Other goes into others;
 * close stops the hub connections after each test. A few tests check parts in isolation:
 * locale-independent date parsing, adapter row updates, and service shutdown.
 */
package com.galvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.adapter.session_chatDataAdapter;
import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.sessionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.db.dbadapter;
import com.galvevik.models.ServerReceiptsModel;
import com.galvevik.models.SessionMessageModel;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.models.UserModel;
import com.galvevik.services.dermservice;
import com.galvevik.utils.dateutils;
import com.galvevik.utils.httputils;
import com.galvevik.views.make_call;
import com.galvevik.views.patient_home;
import com.galvevik.views.profile;
import com.galvevik.views.session_chat;
import com.galvevik.views.upload_issue;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

/** Two users message each other: the app signed in as a new patient, the other user on a hub connection of his own. */
public class ChatTest extends AppTest {
    /**
     * Base address for both the hub connections of Other and the REST call in threads.
     */
    static final String API = "http://127.0.0.1:8085/";

    /** The other user: a second hub connection through the SignalR client stand-in; he answers presence checks as present. */
    static class Other {
        /**
         * Each Other owns its connection, so the server sees him as a client separate from the app
         * under test.
         */
        final HubConnection connection = new HubConnection(API);
        /**
         * Every invoke and every subscribed callback of this user goes through this one proxy.
         */
        final HubProxy hub = connection.createHubProxy("dermhub");
        /**
         * Basic credentials, computed once and reused for the connection header and for REST calls
         * through threads.
         */
        final String auth;
        /**
         * Hub callbacks add entries on the client's own threads while the test thread reads size
         * and get, hence a copy-on-write list.
         */
        final List<JSONObject> messages = new CopyOnWriteArrayList<>();
        /**
         * Stays null until the first status callback; waitOnline only accepts TRUE, and a test
         * resets it to null so an earlier reply cannot satisfy a later wait.
         */
        volatile Boolean online;

        Other(String user, String password) throws Exception {
            auth = auth(user, password);
            // Adds the AUTHORIZATION header to each request the connection makes.
            connection.setCredentials(r -> r.addHeader("AUTHORIZATION", auth));
            // The methods of this object are bound to hub events by their names, so each name must
            // match the event the server sends, spelling included.
            hub.subscribe(new Object() {
                public void recievemessage(Object m) throws Exception {
                    // The payload is turned into JSON text with Gson and reparsed as a JSONObject,
                    // so tests can read nested fields such as message.msg.
                    messages.add(new JSONObject(new Gson().toJson(m)));
                }

                public void recievecheckpresence(String asker) {
                    // Answers every presence check with present, addressed back to the asker, so
                    // the app sees this user online.
                    hub.invoke("presence", true, asker);
                }

                public void receiveuserstatus(int id, boolean on, String lastseen) {
                    // Only the on flag is kept; id and lastseen are ignored.
                    online = on;
                }
            });
            // Blocks until connected, so a send right after construction goes over a live
            // connection.
            connection.start().get();
        }

        void send(String to, String text) throws Exception {
            // Each call gets a fresh random guid; get waits until the server has completed the
            // invocation.
            hub.invoke("sendmessage", to, text, UUID.randomUUID().toString()).get();
        }

        JSONArray threads() throws Exception {
            return ChatTest.threads(auth);
        }

        /** Waits until the user's app is connected and reports him present. */
        void waitOnline(String user) throws Exception {
            // Each round asks the server to check the user's presence, waits 200 ms for the status
            // callback, then tests the flag; waitFor repeats the round until it holds.
            waitFor(() -> {
                hub.invoke("checkpresence", user).get();
                Thread.sleep(200);
                return Boolean.TRUE.equals(online);
            });
        }
    }

    /**
     * Lets a test reach the latest controller, for example to pause and resume the chat or to
     * destroy the home screen.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();
    final List<Other> others = new ArrayList<>();

    @After
    public void close() {
        // Stopping the connections keeps callbacks from one test out of the next; the activities
        // in screens are not torn down here.
        for (Other o : others) o.connection.stop();
    }

    /** A user's threads as the server keeps them, newest first, each with its latest message. */
    static JSONArray threads(String auth) throws Exception {
        // GET with no body and a Basic header; the response text is parsed as a JSON array.
        return new JSONArray(httputils.HttpAction(API + "api/session/thread", null, "GET", "Basic " + auth));
    }

    static String auth(String user, String password) {
        // NO_WRAP keeps the encoded user:password on one line, as a header value must be.
        return Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a new patient through the app's AccountController; returns his user name. */
    static String register(String first) {
        // Lowercased first name plus the first eight characters of a random UUID, so each test
        // registers a user the server has not seen.
        String u = first.toLowerCase() + UUID.randomUUID().toString().substring(0, 8);
        // The test fails at once if the server refuses the new patient account.
        assertTrue(new AccountController(app()).createaccount(first, "Ola", u, "secret1", u + "@example.com", "patient").isStatus());
        return u;
    }

    static String signedInPatient() {
        String u = register("Pat");
        signIn(u, "secret1");
        return u;
    }

    Other other(String user, String password) throws Exception {
        Other o = new Other(user, password);
        others.add(o);
        return o;
    }

    <T extends Activity> T open(Class<T> screen, Intent i) {
        // setup runs the whole start sequence up to a resumed, visible activity.
        ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
        screens.add(c);
        return c.get();
    }

    /** The service and the patient's home screen on its chat sessions tab. */
    Activity home() {
        // Starts the app's service before the home screen is opened.
        service();
        Activity home = open(patient_home.class, new Intent(app(), patient_home.class)
                .putExtra(databaseconstants.intent_open_home_view_command, databaseconstants.intent_open_normal_command));
        ((BottomNavigationView) home.findViewById(R.id.BottomNavigation)).setSelectedItemId(R.id.session);
        return home;
    }

    /** Lays a list out and returns its shown rows. */
    static List<View> rows(Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        // Robolectric does not lay views out by itself; measuring and laying out at 480 by 4000 px
        // makes the RecyclerView bind its rows, and rows below that height are not counted.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    /** The text of one view in each shown row of a list that has it. */
    static List<String> texts(Activity a, int list, int text) {
        List<String> out = new ArrayList<>();
        for (View row : rows(a, list)) {
            TextView t = row.findViewById(text);
            // Rows without that view are skipped; in a chat, for example, only the other user's
            // rows contribute tv_other_message.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static int lastStatusIcon(Activity chat) {
        List<View> rows = rows(chat, R.id.list_messages);
        // Takes the bottom row, the newest message, and expects it to be the patient's own, since
        // only those rows carry img_my_status.
        ImageView status = rows.get(rows.size() - 1).findViewById(R.id.img_my_status);
        // Returns the resource id the shown drawable came from, so callers can compare it with
        // R.drawable ids.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    /** The other user writes; the thread shows at the top of the home list; a tap opens the chat. */
    session_chat chatAfterMessage(Activity home, Other from, String me, String text) throws Exception {
        from.send(me, text);
        // Holds once the text is the top row's last message, meaning its thread has moved to the
        // top.
        waitFor(() -> texts(home, R.id.rv_session_list, R.id.tv_session_list_lastmsg).indexOf(text) == 0);
        return openFirstThread(home);
    }

    session_chat openFirstThread(Activity home) {
        return open(session_chat.class, firstThread(home));
    }

    /** Taps the first thread of the list; the chat screen it starts. */
    static Intent firstThread(Activity home) {
        // Clicks the row's grid_container, as a user's tap would.
        rows(home, R.id.rv_session_list).get(0).findViewById(R.id.grid_container).performClick();
        Intent next;
        // Skips other activities started earlier until it reaches the chat; if the queue runs
        // empty, next is null and the loop fails with a NullPointerException.
        do next = shadowOf(home).getNextStartedActivity(); while (!next.getComponent().getClassName().equals(session_chat.class.getName()));
        return next;
    }

    static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.edttext_writemessage)).setText(text);
        chat.findViewById(R.id.button_send).performClick();
    }

    /** A plain text message of thread 1, sent now. */
    static SessionMessageModel message(int id, String text, String guid, boolean mine) {
        long now = System.currentTimeMillis();
        // Every date field is set to the same current time; mine becomes 1 or 0, and the type is
        // normal.
        return new SessionMessageModel(id, text, null, now, now, now, now, null, guid, null, null, null, 1L, null, 1, 1, 1, "normal", 2L, "ann", mine ? 1 : 0, null, 0);
    }

    @Test
    public void incomingMessageMovesItsThreadToTheTop() throws Exception {
        String me = signedInPatient();
        Activity home = home();
        Other ada = other("dr.ada", "doctor1"), ben = other("dr.ben", "doctor2");
        ada.waitOnline(me);
        // Waits until the app sees Ada online, so her first message arrives live and not through a
        // later sync.
        ada.send(me, "Hello from Ada");
        waitFor(() -> texts(home, R.id.rv_session_list, R.id.tv_session_list_lastmsg).equals(List.of("Hello from Ada")));
        ben.send(me, "Hello from Ben");
        // Ben's newer message puts his thread above Ada's.
        waitFor(() -> texts(home, R.id.rv_session_list, R.id.tv_session_list_lastmsg).equals(List.of("Hello from Ben", "Hello from Ada")));
        ada.send(me, "Ada again");
        // Ada writing again moves her back to the top; rows show the full name with the user name
        // in parentheses.
        waitFor(() -> texts(home, R.id.rv_session_list, R.id.tv_session_list_name).equals(List.of("Ada Obi(dr.ada)", "Ben Eze(dr.ben)")));
    }

    @Test
    public void firstRunSyncListsThreadsNewestFirst() throws Exception {
        String me = signedInPatient();
        Other ada = other("dr.ada", "doctor1"), ben = other("dr.ben", "doctor2");
        ben.send(me, "Older from Ben");
        Thread.sleep(1100); // the server's dates count seconds
        ada.send(me, "Newer from Ada");
        Activity home = home();
        // Requires both a finished first sync and server order, newest first.
        waitFor(() -> new sessionController(app()).isSynced()
                && texts(home, R.id.rv_session_list, R.id.tv_session_list_lastmsg).equals(List.of("Newer from Ada", "Older from Ben")));
    }

    @Test
    public void threadListTakesContactNamesFromServer() throws Exception {
        String me = signedInPatient();
        other("dr.ada", "doctor1").send(me, "Hi");
        // Reads Ada's server id from the patient's threads so the stale local thread below can be
        // stored under it.
        int adaId = threads(auth(me, "secret1")).getJSONObject(0).getJSONObject("otheruser").getInt("id");
        dbadapter db = new dbadapter(app());
        db.open();
        UserModel u = db.getuser();
        // Marks the local user synced, so the stored thread with the placeholder name "Name" is
        // what the list starts from; the check then needs the server's name.
        u.issynced = true;
        db.user(u, true);
        db.storesessionthread(new SessionThreadModel(0, "Old", 1L, 0, adaId, "Name", "", "dr.ada", 0L, "Hi", 1L, "", "doctor"), false);
        db.closedb();
        Activity home = home();
        waitFor(() -> texts(home, R.id.rv_session_list, R.id.tv_session_list_name).equals(List.of("Ada Obi(dr.ada)")));
    }

    @Test
    public void typedMessageReachesTheOtherAndTurnsSent() throws Exception {
        String me = signedInPatient();
        Activity home = home();
        Other ada = other("dr.ada", "doctor1");
        ada.waitOnline(me);
        session_chat chat = chatAfterMessage(home, ada, me, "How is the rash?");
        type(chat, "Better today");
        // Exactly one message reaches Ada: the typed reply.
        waitFor(() -> ada.messages.size() == 1);
        JSONObject got = ada.messages.get(0);
        assertEquals("Better today", got.getJSONObject("message").getString("msg"));
        // In Ada's copy, otheruser is the sender, that is the patient.
        assertEquals(me, got.getJSONObject("otheruser").getString("username"));
        waitFor(() -> lastStatusIcon(chat) == R.drawable.icon_sent);
        // the sender's row has the server's id, so the same message coming back from the server is not stored twice
        sessionController c = new sessionController(app());
        int adaId = threads(auth(me, "secret1")).getJSONObject(0).getJSONObject("otheruser").getInt("id");
        // Index 1 is the patient's reply after Ada's opening message.
        SessionMessageModel mine = c.getmessages(adaId).get(1);
        assertEquals(got.getJSONObject("message").getLong("msgid"), (long) mine.getServerid());
        assertTrue(c.updateconversations().isStatus());
        // After a full sync the thread still holds two messages, with no duplicate of the reply.
        assertEquals(2, c.getmessages(adaId).size());
    }

    @Test
    public void messageTypedBeforeTheChatIsBoundGoesOutOnceBound() throws Exception {
        String me = signedInPatient();
        Activity home = home();
        Other ada = other("dr.ada", "doctor1");
        ada.waitOnline(me);
        ada.send(me, "Hi");
        waitFor(() -> texts(home, R.id.rv_session_list, R.id.tv_session_list_lastmsg).indexOf("Hi") == 0);
        // Skips the rest of setup; the reply typed now must still go out once the chat binds to
        // the service.
        ActivityController<session_chat> c = Robolectric.buildActivity(session_chat.class, firstThread(home)).create().start().resume(); // the service is not handed over yet
        screens.add(c);
        type(c.get(), "Quick reply");
        waitFor(() -> ada.messages.size() == 1);
        assertEquals("Quick reply", ada.messages.get(0).getJSONObject("message").getString("msg"));
    }

    @Test
    public void liveMessageShowsInOpenChatAndItsReadReceiptReachesServer() throws Exception {
        String me = signedInPatient();
        Activity home = home();
        Other ada = other("dr.ada", "doctor1");
        ada.waitOnline(me);
        session_chat chat = chatAfterMessage(home, ada, me, "Hello");
        // opened from the list on an unread message: its receipt goes out once the chat is bound, with no reconnect
        waitFor(() -> ada.threads().getJSONObject(0).getJSONObject("message").getBoolean("isread"));
        ada.send(me, "Did the cream help?");
        // Both of Ada's messages show as her rows, in the order sent.
        waitFor(() -> texts(chat, R.id.list_messages, R.id.tv_other_message).equals(List.of("Hello", "Did the cream help?")));
        waitFor(() -> ada.threads().getJSONObject(0).getJSONObject("message").getBoolean("isread"));
        JSONObject read = ada.threads().getJSONObject(0).getJSONObject("message");
        // Local receipt for the latest message is marked sent, and the stored message is marked
        // read.
        waitFor(() -> new sessionController(app()).getReceipt(read.getLong("msgid")).isSent());
        assertTrue(new sessionController(app()).getmessageserverid(read.getLong("msgid")).isread());
    }

    @Test
    public void messagesSentWhileTheAppIsStoppedArriveOnceInOrderWhenItConnects() throws Exception {
        String me = signedInPatient();
        Activity home = home();
        waitFor(() -> new sessionController(app()).isSynced());
        // Removes the home controller and walks it through pause, stop and destroy.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        service.destroy(); // the app is stopped
        Other ben = other("dr.ben", "doctor2");
        ben.send(me, "First");
        ben.send(me, "Second");
        JsonObject inv = new JsonObject();
        inv.addProperty("recieveusername", me);
        inv.add("items", new JsonArray());
        // One invoice line built by InvoicesTest.item with the values shown.
        inv.getAsJsonArray("items").add(InvoicesTest.item("Consult", "Video consult", 5000, 1));
        // Sent while the app is down, so the next sync must bring one invoice message after the
        // two texts.
        ben.hub.invoke("sendinvoice", inv, UUID.randomUUID().toString()).get();

        Activity again = home();
        waitFor(() -> texts(again, R.id.rv_session_list, R.id.tv_session_list_name).equals(List.of("Ben Eze(dr.ben)")));
        session_chat chat = openFirstThread(again);
        int benId = threads(auth(me, "secret1")).getJSONObject(0).getJSONObject("otheruser").getInt("id");
        waitFor(() -> texts(chat, R.id.list_messages, R.id.tv_other_message).equals(List.of("First", "Second"))
                && kinds(benId).equals(List.of("normal", "normal", "invoice")));
        service.destroy();
        // Resets the flag so waitOnline sees a fresh reply after the new connection.
        ben.online = null;
        service(); // a further reconnect
        ben.waitOnline(me);
        // Gives any duplicate delivery after the reconnect time to arrive before the store is
        // checked again.
        Thread.sleep(500);
        assertEquals(List.of("normal", "normal", "invoice"), kinds(benId));
    }

    static List<String> kinds(int userid) {
        List<String> out = new ArrayList<>();
        // Collects the type of each stored message for the given user, in the order getmessages
        // returns them.
        for (SessionMessageModel m : new sessionController(app()).getmessages(userid)) out.add(m.getType_value());
        return out;
    }

    @Test
    public void chatShowsOnlineThenLastSeen() throws Exception {
        String me = signedInPatient();
        Activity home = home();
        // The other party here is another newly registered patient with the same password.
        String kem = register("Kem");
        Other other = other(kem, "secret1");
        other.waitOnline(me);
        session_chat chat = chatAfterMessage(home, other, me, "Hi");
        TextView header = chat.findViewById(R.id.tv_lastseen);
        waitFor(() -> header.getText().toString().equals(chat.getString(R.string.online)));
        // Closing his connection takes him offline on the server.
        other.connection.stop();
        Thread.sleep(300);
        // Keeps the chat's timer from before the pause, to check below that it was cancelled.
        Timer asking = ReflectionHelpers.getField(chat, "timer");
        screens.get(screens.size() - 1).pause().resume(); // back to the chat: it asks again
        // the timer of the paused chat asks no more
        assertThrows(IllegalStateException.class, () -> asking.schedule(new TimerTask() { public void run() { } }, 1));
        // last_seen formatted with an empty argument gives its fixed prefix; the header must start
        // with it.
        waitFor(() -> header.getText().toString().startsWith(chat.getString(R.string.last_seen, "")));
    }

    @Test
    public void unsentMessageAndReceiptGoOutOnceAfterReconnect() throws Exception {
        String me = signedInPatient();
        Activity home = home();
        Other ada = other("dr.ada", "doctor1");
        ada.waitOnline(me);
        ada.send(me, "Are you there?");
        waitFor(() -> texts(home, R.id.rv_session_list, R.id.tv_session_list_lastmsg).equals(List.of("Are you there?")));
        service.destroy(); // the connection is gone
        session_chat chat = openFirstThread(home);
        type(chat, "Yes, here");
        // With no connection the reply shows the sending icon.
        assertEquals(R.drawable.ic_sending, lastStatusIcon(chat));
        // a received message that the server gave without a sent date is not sent back
        JSONObject seen = threads(auth(me, "secret1")).getJSONObject(0);
        long received = seen.getJSONObject("message").getLong("msgid");
        // Shifts the msgid by 100000 so it counts as a different message, with text Old and
        // datesent "null", then stores it the way a server thread is processed.
        seen.getJSONObject("message").put("msgid", received + 100000).put("msg", "Old").put("datesent", "null");
        dbadapter db = new dbadapter(app());
        new sessionController(app()).processMsgThreadObj(db, seen);
        db.closedb();
        Thread.sleep(500);
        // Half a second later nothing has reached Ada, since there is no connection.
        assertEquals(0, ada.messages.size());
        service(); // the system starts the service again
        waitFor(() -> lastStatusIcon(chat) == R.drawable.icon_sent);
        // Receipt for the real received message must also go out and be marked sent.
        waitFor(() -> new sessionController(app()).getReceipt(received) != null && new sessionController(app()).getReceipt(received).isSent());
        // One more second to catch duplicates: exactly one message, the reply.
        Thread.sleep(1000);
        assertEquals(1, ada.messages.size());
        assertEquals("Yes, here", ada.messages.get(0).getJSONObject("message").getString("msg"));
        db.open();
        List<ServerReceiptsModel> receipts = db.getServerReciepts("");
        db.closedb();
        // Only one stored receipt, a read receipt; the altered Old message added none.
        assertEquals(1, receipts.size());
        assertEquals("read_receipt", receipts.get(0).getType());
    }

    @Test
    public void disconnectingOrStoppingTheServiceEndsItsConnectLoopAtOnce() throws Exception {
        signedInPatient();
        // Runs twice: first ending the loop with disconnect, then by destroying the service.
        for (boolean disconnect : new boolean[]{true, false}) {
            dermservice s = service();
            UploadsTest.connected(s);
            Thread loop = null;
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().equals("signlaRConnect") && ReflectionHelpers.getField(t, "this$0") == s) loop = t;
            Thread connectLoop = loop;
            waitFor(() -> connectLoop.getState() == Thread.State.TIMED_WAITING); // between two checks of the connection
            if (disconnect) s.disconnect(); else service.destroy();
            // The loop thread must end within two seconds of the shutdown.
            loop.join(2000);
            assertFalse(loop.isAlive());
        }
    }

    @Test
    public void disconnectBeforeAnyHubConnectionStopsTheService() {
        dermservice s = service(); // no one signed in: no hub connection
        s.disconnect();
        // disconnect must have called stopSelf on the service.
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void serverDatesReadTheSameInAnyLanguage() throws Exception {
        Locale device = Locale.getDefault();
        // Parsed once in the device language, then again under Korean; both must give the same
        // millisecond value, so the AM/PM text may not depend on the device language.
        Long english = dateutils.processdate("12/17/2026 06:30:00 PM");
        Locale.setDefault(Locale.KOREAN);
        try {
            assertEquals(english, dateutils.processdate("12/17/2026 06:30:00 PM"));
        } finally {
            // Restores the device locale for later tests, even if the assertion fails.
            Locale.setDefault(device);
        }
    }

    @Test
    public void aChatRowTakesTheLayoutOfTheMessageNowAtItsPlace() {
        // A bare activity whose only view is a RecyclerView with the chat adapter.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(screen);
        rv.setId(R.id.list_messages);
        rv.setLayoutManager(new LinearLayoutManager(screen));
        session_chatDataAdapter adapter = new session_chatDataAdapter(screen, new ArrayList<>(List.of(message(1, "Mine", "a", true))), null);
        rv.setAdapter(adapter);
        screen.setContentView(rv);
        // First layout binds the row as the patient's own message.
        rows(screen, R.id.list_messages);
        // Replaces the data with the other user's message at the same position.
        adapter.updatedata(new ArrayList<>(List.of(message(2, "Theirs", "b", false))));
        // The relaid row must use the other user's layout, not a reused own-message row.
        assertEquals(List.of("Theirs"), texts(screen, R.id.list_messages, R.id.tv_other_message));
    }

    @Test
    public void aMessageUpdatePassesOverRowsWithoutGuid() {
        session_chatDataAdapter adapter = new session_chatDataAdapter(app(), new ArrayList<>(List.of(message(1, "Old", null, true), message(2, "Hi", "b", true))), null);
        // The first row has no guid; the update must pass over it, returns false, and adds no row.
        assertFalse(adapter.updatemessage(message(3, "Hi", "b", true)));
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void chatMenuOpensProfileIssueAndCall() throws Exception {
        String me = signedInPatient();
        Activity home = home();
        Other ada = other("dr.ada", "doctor1");
        ada.waitOnline(me);
        session_chat chat = chatAfterMessage(home, ada, me, "Menu");
        Class<?>[] opened = {profile.class, upload_issue.class, make_call.class};
        int[] items = {R.id.action_doc_profile, R.id.action_upload_issue, R.id.action_video_call};
        for (int i = 0; i < items.length; i++) {
            // Each menu item must start its matching screen, with Ada's user name as the username
            // extra.
            shadowOf(chat).clickMenuItem(items[i]);
            Intent next = shadowOf(chat).getNextStartedActivity();
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
            assertEquals("dr.ada", next.getStringExtra("username"));
        }
    }
}
