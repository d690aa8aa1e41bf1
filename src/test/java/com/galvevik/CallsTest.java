/*
 * Runs real video calls between the signed-in app and a second user who joins the same hub on
 * their own HubConnection, so each test plays the other side by invoking hub methods and reading
 * what that connection receives. twoSides signs the app in, starts dermservice and waits for its
 * hub connection, then has the other user send a message so that a chat thread exists. Events
 * appends each received event to the shared events list, which await, count and candidates search.
 * screens keeps each opened controller so that closed can tear down a finished screen.
 */
package com.galvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.controllers.sessionController;
import com.galvevik.models.SessionMessageModel;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.services.dermservice;
import com.galvevik.views.incoming_call;
import com.galvevik.views.make_call;
import com.galvevik.views.session_chat;
import com.galvevik.views.video_call;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.webrtc.PeerConnection;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

/** Calls between the app (dr.ada) and the other user (dr.ben) on a second hub connection. */
public class CallsTest extends AppTest {
    Application app;
    dermservice ds;
    HubConnection other;
    HubProxy hub;
    /**
     * A copy-on-write list, because the hub connection's threads append while the test thread
     * iterates. A test may clear it so that await only sees later events.
     */
    final List<Object[]> events = new CopyOnWriteArrayList<>();
    /**
     * The controllers of the screens this test built, matched by identity in closed.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    /** What the other user's hub connection receives: each event as {name, args...}. */
    public class Events {
        /**
         * The hub delivers each event to the method of the same name. Only the fields the tests
         * read are kept, mostly the video id at index 1.
         */
        public void receive_make_call(Object from, Long videoid, Long thread, Long msgid) { events.add(new Object[]{"receive_make_call", videoid}); }
        public void confirm_send_make_call(Long videoid, String guid) { events.add(new Object[]{"confirm_send_make_call", videoid}); }
        /**
         * The accepted flag sits at index 2, where tests read it to tell an accept from a reject.
         */
        public void receive_make_call_resp(String user, Long videoid, boolean accepted) { events.add(new Object[]{"receive_make_call_resp", videoid, accepted}); }
        public void receive_cancel_call(String user, Long videoid) { events.add(new Object[]{"receive_cancel_call", videoid}); }
        /**
         * The SDP text sits at index 2; appCallsOtherAccepts parses it to check that the app sent
         * an offer.
         */
        public void receive_sent_rtc_vidcall_req(String user, Long videoid, String sdp) { events.add(new Object[]{"receive_sent_rtc_vidcall_req", videoid, sdp}); }
        /**
         * notifyans carries both answers and candidates as JSON in index 2; candidates filters
         * them by type.
         */
        public void notifyans(Long videoid, String user, String sdp) { events.add(new Object[]{"notifyans", videoid, sdp}); }
        public void receive_end_call(String user, Long videoid) { events.add(new Object[]{"receive_end_call", videoid}); }
    }

    /** The app signed in as dr.ada with its service connected; dr.ben on his own hub connection has sent her a message. */
    @Before
    public void twoSides() throws Exception {
        app = RuntimeEnvironment.getApplication();
        signIn("dr.ada", "doctor1");
        ds = service();
        // mHubConnection is private, so it is read by reflection. Waiting for Connected means the
        // app is listening before the other side sends anything.
        Field f = dermservice.class.getDeclaredField("mHubConnection");
        f.setAccessible(true);
        waitFor(() -> f.get(ds) != null && ((HubConnection) f.get(ds)).getState() == ConnectionState.Connected);
        // The second connection uses the same hub address and hub name that the app reads from its
        // resources.
        other = new HubConnection(app.getString(R.string.derm_api));
        // NO_WRAP keeps the Base64 credentials on one line, as a header value needs.
        String auth = Base64.encodeToString("dr.ben:doctor2".getBytes(), Base64.NO_WRAP);
        other.setCredentials(request -> request.addHeader("AUTHORIZATION", auth));
        hub = other.createHubProxy(app.getString(R.string.derm_api_hub));
        hub.subscribe(new Events());
        // get() blocks until the connection has started, so the invoke below is not sent on a
        // connection that is still starting.
        other.start().get();
        // The message makes the app hold a thread with the other user, which thread() then finds.
        hub.invoke("sendmessage", "dr.ada", "Hello", UUID.randomUUID().toString());
        waitFor(() -> thread() != null);
    }

    @After
    public void hangUp() {
        // JUnit runs a subclass's @After before AppTest's, so this connection is stopped before
        // the app's screens and service are torn down.
        other.stop();
    }

    SessionThreadModel thread() {
        // A new sessionController on each call reads the threads as they are now. The method
        // returns null until the other user's message has arrived.
        for (SessionThreadModel t : new sessionController(app).getthreads()) if (t.getOtheruser_username().equals("dr.ben")) return t;
        return null;
    }

    /** The next screen the app started (from a screen or the service), opened as the system would. */
    <T extends Activity> T next(Class<T> screen) throws Exception {
        // Peeking leaves the intent queued until the wait succeeds; it is then taken, and its
        // target class is checked against the expected screen.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // setup() takes the screen to resumed, as the system would when showing it.
        ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
        screens.add(c);
        return c.get();
    }

    /** Waits for the other side to receive the event; its arguments. */
    Object[] await(String name) throws Exception {
        waitFor(() -> count(name) > 0);
        // The first matching event is returned, so when several share a name the earliest one is
        // used.
        for (Object[] e : events) if (e[0].equals(name)) return e;
        return null;
    }

    long count(String name) {
        return events.stream().filter(e -> e[0].equals(name)).count();
    }

    /** The screen has finished: the system closes it. */
    void closed(Activity screen) {
        assertTrue(screen.isFinishing());
        // Closing through the same controller fires the lifecycle callbacks, so AppTest's tracking
        // drops the screen and does not close it again.
        for (ActivityController<?> c : screens) if (c.get() == screen) c.pause().stop().destroy();
    }

    /** The candidate lines the other side received (notifyans of type candidate). */
    String candidates() throws Exception {
        StringBuilder lines = new StringBuilder();
        for (Object[] e : events) {
            // Only notifyans events hold JSON at index 2; an answer is skipped by the type check,
            // and every other event yields null.
            JSONObject o = e[0].equals("notifyans") ? new JSONObject((String) e[2]) : null;
            if (o != null && o.getString("type").equals("candidate")) lines.append(o.getString("candidate")).append('\n');
        }
        return lines.toString();
    }

    /** The other side's candidate, as dermservice.sendIceCandidate sends one. */
    static final String BEN_CANDIDATE = "{\"type\":\"candidate\",\"label\":0,\"id\":\"0\",\"candidate\":\"candidate:1 1 udp 1 10.0.0.2 50000 typ host\"}";

    /** Whether the call screen's peer connection has been given the other side's candidate. */
    boolean hasBenCandidate(video_call screen) throws Exception {
        Field f = video_call.class.getDeclaredField("peerConnection");
        f.setAccessible(true);
        PeerConnection pc = (PeerConnection) f.get(screen);
        // The other side's candidate counts as applied once its address and port appear in the
        // remote description's text.
        return pc != null && pc.getRemoteDescription() != null && pc.getRemoteDescription().description.contains("10.0.0.2 50000 typ host");
    }

    String status(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** From the chat with dr.ben, the video-call menu item: make_call rings him. */
    make_call call() throws Exception {
        // Clearing earlier started intents makes next() return the screen this click starts, not
        // an older one.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(chat()).clickMenuItem(R.id.action_video_call);
        return next(make_call.class);
    }

    /** The chat with dr.ben, opened as the thread list opens it. */
    session_chat chat() {
        SessionThreadModel t = thread();
        // The extras mirror what the thread list puts, with the email fixed to "N/A".
        Intent chat = new Intent(app, session_chat.class).putExtra("servid", t.getOtheruser_id()).putExtra("username", t.getOtheruser_username())
                .putExtra("firstname", t.getOtheruser_firstname()).putExtra("lastname", t.getOtheruser_lastname()).putExtra("rolename", t.getOtheruser_role())
                .putExtra("profilepix", t.getOtheruser_profile()).putExtra("thumbnail", t.getThumbnail()).putExtra("email", "N/A");
        ActivityController<session_chat> c = Robolectric.buildActivity(session_chat.class, chat).setup();
        screens.add(c);
        return c.get();
    }

    @Test
    public void appCallsOtherAccepts() throws Exception {
        make_call ringing = call();
        long videoid = (Long) await("receive_make_call")[1];
        assertEquals(app.getString(R.string.videocall_ringing), status(ringing, R.id.tv_status));

        // accepted is true here, and the app answers by starting video_call.
        hub.invoke("make_call_resp", "dr.ada", videoid, true, false, "");
        video_call screen = next(video_call.class);
        // Once the call screen is up, the ringing screen must already be finishing.
        closed(ringing);
        assertEquals("offer", new JSONObject((String) await("receive_sent_rtc_vidcall_req")[2]).getString("type"));
        waitFor(() -> candidates().contains("127.0.0.1 3478 typ relay")); // from the stand-in's TURN server
        // A minimal answer with sdp "v=0" is enough to move the call screen to connected.
        hub.invoke("sdpans", videoid, "dr.ada", new JSONObject().put("type", "answer").put("sdp", "v=0").toString());
        hub.invoke("sdpans", videoid, "dr.ada", BEN_CANDIDATE);
        waitFor(() -> status(screen, R.id.tv_call_status).equals(app.getString(R.string.video_call_connected)));
        waitFor(() -> hasBenCandidate(screen));

        // The View argument goes unused by the test, so null stands in for the click.
        screen.endcall(null);
        await("receive_end_call");
        SessionMessageModel msg = new sessionController(app).getMessageVideoById(videoid);
        // Ending an accepted call stores the response "Completed" and a positive end time on the
        // call's message.
        assertEquals("Completed", msg.getVidcall().getResp());
        assertTrue(msg.getVidcall().getEndtime() > 0);
        // The app rang exactly once for this call.
        assertEquals(1, count("receive_make_call"));
    }

    @Test
    public void otherCallsAppAccepts() throws Exception {
        // Here the other side starts the call, and confirm_send_make_call gives it the video id.
        hub.invoke("send_make_call", "dr.ada", UUID.randomUUID().toString());
        long videoid = (Long) await("confirm_send_make_call")[1];
        // The incoming screen is started by the app, not by the test, so it is taken from the
        // started intents.
        incoming_call ringing = next(incoming_call.class);
        assertEquals("Ben Eze", status(ringing, R.id.tv_caller_id));

        ringing.acceptcall(null);
        assertEquals(true, await("receive_make_call_resp")[2]);
        video_call screen = next(video_call.class);
        hub.invoke("send_rtc_vidcall_req", videoid, "dr.ada", new JSONObject().put("type", "offer").put("sdp", "v=0").toString());
        assertEquals("answer", new JSONObject((String) await("notifyans")[2]).getString("type"));
        // The status reads connected as soon as the app has answered the offer.
        assertEquals(app.getString(R.string.video_call_connected), status(screen, R.id.tv_call_status));
        waitFor(() -> candidates().contains("127.0.0.1 3478 typ relay"));
        hub.invoke("sdpans", videoid, "dr.ada", BEN_CANDIDATE);
        waitFor(() -> hasBenCandidate(screen));

        hub.invoke("end_call", videoid, "dr.ada");
        waitFor(() -> status(screen, R.id.tv_call_status).equals(app.getString(R.string.video_call_ended)));
        // Advancing the main looper by two seconds runs the delayed close, so the screen is
        // finishing when closed checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        closed(screen);
        assertTrue(new sessionController(app).getMessageVideoById(videoid).getVidcall().getEndtime() > 0);

        // the chat shows the call
        RecyclerView list = chat().findViewById(R.id.list_messages);
        // The RecyclerView has no child rows until a measure and layout pass has run.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tv_timeline_indicator);
            // A row may lack the timeline indicator, so only rows that have it are tested.
            shown |= row != null && row.getText().toString().startsWith("Incoming video call");
        }
        assertTrue(shown);
    }

    @Test
    public void rejectedShowsRejected() throws Exception {
        make_call ringing = call();
        long videoid = (Long) await("receive_make_call")[1];
        hub.invoke("make_call_resp", "dr.ada", videoid, false, false, "");
        waitFor(() -> status(ringing, R.id.tv_status).equals(app.getString(R.string.videocall_call_rejected)));
        // Three seconds of looper time let the rejected screen finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        closed(ringing);
        // Thirty seconds of looper time pass the ringing timeout. The real sleep gives any cancel
        // that was still sent time to reach the other connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        assertEquals(0, count("receive_cancel_call")); // the ringing timer ended with the screen
    }

    @Test
    public void unansweredEndsAfterTimeout() throws Exception {
        make_call ringing = call();
        long videoid = (Long) await("receive_make_call")[1];
        // The call's message must be stored first, because the timeout reads it.
        waitFor(() -> new sessionController(app).getMessageVideoById(videoid) != null);
        // Thirty seconds of looper time trigger the no-answer path, which shows the status and
        // sends a cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(app.getString(R.string.videocall_call_noans), status(ringing, R.id.tv_status));
        // The cancel carries the same video id that the ring carried.
        assertEquals(videoid, (long) (Long) await("receive_cancel_call")[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        closed(ringing);
    }

    @Test
    public void incomingRejectedOrCancelled() throws Exception {
        hub.invoke("send_make_call", "dr.ada", UUID.randomUUID().toString());
        await("confirm_send_make_call");
        // The first incoming call is rejected, and its response arrives with accepted false.
        next(incoming_call.class).rejectcall(null);
        assertEquals(false, await("receive_make_call_resp")[2]);

        // Clearing the events makes the next await find the second call's confirmation, not the
        // first one's.
        events.clear();
        hub.invoke("send_make_call", "dr.ada", UUID.randomUUID().toString());
        long second = (Long) await("confirm_send_make_call")[1];
        incoming_call ringing = next(incoming_call.class);
        hub.invoke("cancel_call", second, "dr.ada");
        waitFor(() -> status(ringing, R.id.tv_status).equals(app.getString(R.string.videocall_call_missed)));
        // A call cancelled while ringing is stored with the response value "missed".
        assertEquals("missed", new sessionController(app).getMessageVideoById(second).getVidcall().getRespval());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        closed(ringing);
    }
}
