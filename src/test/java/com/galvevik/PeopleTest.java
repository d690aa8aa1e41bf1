/*
 * Drives the people screens end to end under Robolectric against the backend named by the derm_api
 * resource: browsing doctors with presence dots, profiles, requests sent, accepted and rejected,
 * both relation lists, and removal. Static helpers build the state each test needs, in order:
 * patient registers a fresh user, as wipes local data and signs in, relate has a patient send a
 * request that the doctor then accepts, and online opens a second hub connection that answers
 * presence checks so a doctor shows as online. Screen helpers open a home tab or list, wait for
 * rows and find them by the start of a text view. Helpers that switch users leave the last one
 * signed in, so each later call works as that user.
 */
package com.galvevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.adapter.request_listDataAdapter;
import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.doctorController;
import com.galvevik.controllers.requestController;
import com.galvevik.db.dbadapter;
import com.galvevik.models.RequestModel;
import com.galvevik.models.UserModel;
import com.galvevik.services.dermservice;
import com.galvevik.tasks.DownloadProfileTask;
import com.galvevik.tasks.DownloadProfileTask2;
import com.galvevik.utils.httputils;
import com.galvevik.views.doctor_home;
import com.galvevik.views.patient_home;
import com.galvevik.views.profile;
import com.galvevik.views.requests;
import com.galvevik.views.session_chat;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.iharder.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

/**
 * The static helpers are shared: QrTest calls patient, relate and as directly to set up its
 * analytics figures.
 */
public class PeopleTest extends AppTest {
    /**
     * Every controller, resource lookup and view built in these tests uses this application
     * context.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new patient registered through the app: first name "Pat", last name and username alike, password "pw". */
    static String patient() {
        // System.nanoTime differs between calls, so two patients made in one test, or in two runs,
        // ask for different usernames.
        String u = "pat" + System.nanoTime();
        // The username doubles as the last name and as the start of the e-mail; registration must
        // report success, or the test fails here before any screen is built.
        assertTrue(new AccountController(app()).createaccount("Pat", u, u, "pw", u + "@example.com", "").isStatus());
        return u;
    }

    /** Signs in as the user (in place of the previous one) and runs the service the screens bind. */
    static dermservice as(String user, String password) {
        // Local data is cleared before the new sign-in so rows cached for the previous user cannot
        // show up in the next user's lists.
        dbadapter d = new dbadapter(app());
        d.open();
        d.resetalldata();
        signIn(user, password);
        // The running service, if any, is destroyed first, so the one returned belongs to this
        // sign-in and not the previous one.
        if (service != null) service.destroy();
        return service();
    }

    /**
     * The wait ends once the service has a hub proxy and a presence invocation completes with a
     * null result; an ExecutionException means the hub is not connected yet, so it counts as not
     * ready rather than failing the test.
     */
    static void connected(dermservice s) throws Exception {
        waitFor(() -> {
            try {
                return s.getmHubProxy() != null && s.getmHubProxy().invoke("presence", true).get() == null;
            } catch (ExecutionException notYet) {
                return false;
            }
        });
    }

    /** The user's device elsewhere, online: it answers presence checks as the app's service does. */
    static HubConnection online(String user, String password) throws Exception {
        // The header carries base64 of user:password, the same form the app stores as a user's
        // authentication (see the failed-load test).
        HubConnection c = new HubConnection(app().getString(R.string.derm_api));
        String auth = Base64.encodeBytes((user + ":" + password).getBytes());
        c.setCredentials(r -> r.addHeader("AUTHORIZATION", auth));
        HubProxy p = c.createHubProxy(app().getString(R.string.derm_api_hub));
        // The handler's method name matches the hub's presence-check event; each time another
        // client asks, it answers presence true to that asker, which is what turns the asker's
        // status dot for this user online.
        p.subscribe(new Object() {
            public void recievecheckpresence(String asker) {
                p.invoke("presence", true, asker);
            }
        });
        // Blocks until the connection has started, so presence checks sent after return are
        // answered; callers stop it in a finally block so the user does not stay online for later
        // tests.
        c.start().get();
        return c;
    }

    /**
     * Signs in as the patient, which clears local data, and sends the doctor a request with an
     * empty pin and the message hi; the patient stays signed in afterwards.
     */
    static void send(String patient, String doctor) {
        as(patient, "pw");
        assertTrue(new requestController(app()).sendrequest(doctor, "", "hi").isStatus());
    }

    /** The patient's request, accepted by the doctor, through the controllers. */
    static void relate(String patient, String doctor, String password) {
        // The doctor fetches requests with the arguments 1 and 1000 and accepts each one from this
        // patient; if none matches, nothing is accepted and nothing fails here. The doctor stays
        // signed in afterwards.
        send(patient, doctor);
        as(doctor, password);
        requestController rc = new requestController(app());
        for (RequestModel r : rc.getRequests(1, 1000)) {
            if (r.get_fromuser().getUsername().equals(patient)) assertTrue(rc.respondtorequest(r.getId(), true).isStatus());
        }
    }

    /** The signed-in user's home with the given bottom tab chosen. */
    static Activity home(boolean doctor, int tab) {
        // Both homes get the same viewcommand extra; setup runs the lifecycle through resume
        // before the tab is chosen, and the two homes use different bottom bar ids.
        Class<? extends Activity> c = doctor ? doctor_home.class : patient_home.class;
        Activity a = Robolectric.buildActivity(c,
                new Intent().putExtra("viewcommand", "openpatientdoctorlist")).setup().get();
        ((BottomNavigationView) a.findViewById(doctor ? R.id.BottomNavigation_doc : R.id.BottomNavigation)).setSelectedItemId(tab);
        return a;
    }

    /**
     * Rebuilds the intent a doctor row would send to profile from the doctor found by
     * getalldoctors(null, 1); only that call's results are searched, so a doctor missing from them
     * ends in an AssertionError carrying the username.
     */
    static Intent profileOf(String username) {
        for (UserModel u : new doctorController(app()).getalldoctors(null, 1)) {
            if (u.username.equals(username)) {
                return new Intent(app(), profile.class).putExtra("name", u.firstname + " " + u.lastname).putExtra("firstname", u.firstname)
                        .putExtra("lastname", u.lastname).putExtra("servid", u.serverid).putExtra("username", u.username)
                        .putExtra("profilepix", u.profilepix).putExtra("email", u.email).putExtra("rolename", u.getRolename());
            }
        }
        throw new AssertionError(username);
    }

    /**
     * The wait needs the view, its adapter and at least one item, so an empty list keeps it
     * waiting; callers use this only where rows are expected.
     */
    static RecyclerView list(Activity a, int id) throws Exception {
        waitFor(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getAdapter() != null
                && ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount() > 0);
        return a.findViewById(id);
    }

    /** The shown row whose text view starts with the text, or null. */
    static View find(RecyclerView rv, int textId, String text) {
        // Only children currently laid out are checked, not every adapter item, so a row scrolled
        // out of view is not found; startsWith lets callers match a prefix such as the username
        // followed by " Pat".
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString().startsWith(text)) return rv.getChildAt(i);
        }
        return null;
    }

    /**
     * Waits until the row exists and then looks it up again, so the returned view is the one laid
     * out after the wait.
     */
    static View row(RecyclerView rv, int textId, String text) throws Exception {
        waitFor(() -> find(rv, textId, text) != null);
        return find(rv, textId, text);
    }

    /**
     * An earlier AlertDialog still counts as the latest one, so callers read this right after the
     * action that raises the dialog they expect.
     */
    static String dialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The positive button is clicked on whatever dialog is latest, which here is the confirmation
     * that the delete click has just opened.
     */
    static void delete(View row) {
        row.findViewById(R.id.button_delete_doctor).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The doctor comes online only after the patient's service is connected and before the home
     * opens, and the dot is compared by the drawable resource it was created from.
     */
    @Test
    public void exploreShowsTheDoctorsWithOnlineDotsAndOpensAProfile() throws Exception {
        connected(as(patient(), "pw"));
        HubConnection ada = online("dr.ada", "doctor1");
        try {
            Activity home = home(false, R.id.explore);
            RecyclerView rv = list(home, R.id.list_view_doctors);
            row(rv, R.id.tv_details, "DOCTOR. Ben Eze");
            row(rv, R.id.tv_details, "DOCTOR. Ada Obi");
            waitFor(() -> shadowOf(((ImageView) find(rv, R.id.tv_details, "DOCTOR. Ada Obi").findViewById(R.id.iv_status)).getDrawable())
                    .getCreatedFromResId() == R.drawable.online);

            // From this list the profile intent carries rolename "doctor" in lower case, while the
            // patient's doctor list sends "Doctor" (see the relation test).
            find(rv, R.id.tv_details, "DOCTOR. Ada Obi").performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(profile.class.getName(), next.getComponent().getClassName());
            assertEquals("dr.ada", next.getStringExtra("username"));
            assertEquals("doctor", next.getStringExtra("rolename"));
        } finally {
            ada.stop();
        }
    }

    /**
     * The row first appears while the doctor is offline, and the doctor comes online only during
     * the pause, so the online dot after resume can come only from a presence check sent on
     * resume.
     */
    @Test
    public void exploreAsksPresenceAgainAfterAPause() throws Exception {
        connected(as(patient(), "pw"));
        ActivityController<patient_home> c = Robolectric.buildActivity(patient_home.class, new Intent().putExtra("viewcommand", "openpatientdoctorlist")).setup();
        ((BottomNavigationView) c.get().findViewById(R.id.BottomNavigation)).setSelectedItemId(R.id.explore);
        RecyclerView rv = list(c.get(), R.id.list_view_doctors);
        row(rv, R.id.tv_details, "DOCTOR. Ada Obi");
        c.pause();
        HubConnection ada = online("dr.ada", "doctor1");
        try {
            c.resume();
            waitFor(() -> shadowOf(((ImageView) find(rv, R.id.tv_details, "DOCTOR. Ada Obi").findViewById(R.id.iv_status)).getDrawable())
                    .getCreatedFromResId() == R.drawable.online);
        } finally {
            ada.stop();
        }
    }

    /**
     * Each kind of download gets a fresh cache file name, so nothing is cached before the first
     * pass; the same JPEG backs both.
     */
    @Test
    public void profilePicturesCutOffPartwayAreFetchedWholeOnRetry() throws Exception {
        byte[] jpeg = Files.readAllBytes(Paths.get(UploadsTest.photo(java.awt.Color.RED).getPath()));
        String server = cutOnce(jpeg), explore = "thumb_" + System.nanoTime() + ".jpg", chat = "pix_" + System.nanoTime() + ".jpg";
        // Two passes per download: the second must replace the partial file left by the first, so
        // that each cache file ends byte-equal to the JPEG.
        for (int i = 0; i < 2; i++) { // the next time the row or screen shows
            new DownloadProfileTask(new ImageView(app()), new TextView(app()), new ProgressBar(app()), app(), server + explore).execute().get();
            new DownloadProfileTask2(new ImageView(app()), server + chat, app()).execute().get();
        }
        assertArrayEquals(jpeg, Files.readAllBytes(new File(app().getCacheDir(), explore).toPath()));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(app().getCacheDir(), chat).toPath()));
    }

    /**
     * The patient's service is connected and the doctor is online before the profile opens, so the
     * last-seen line can read Online.
     */
    @Test
    public void profileShowsTheDoctorAndSendsARequest() throws Exception {
        String me = patient();
        connected(as(me, "pw"));
        HubConnection ben = online("dr.ben", "doctor2");
        try {
            profile p = Robolectric.buildActivity(profile.class, profileOf("dr.ben")).setup().get();
            TextView bio = p.findViewById(R.id.user_profile_short_bio), office = p.findViewById(R.id.user_profile_office_details);
            // The bio is filled after the screen opens, so it is awaited; the name line then reads
            // first name, last name and the username in parentheses with an at sign.
            waitFor(() -> bio.getText().toString().contains("Field: Dermatology"));
            assertEquals("Ben Eze (@dr.ben)", ((TextView) p.findViewById(R.id.user_profile_name)).getText().toString());
            assertTrue(office.getVisibility() == View.VISIBLE && office.getText().toString().startsWith("Office: "));
            waitFor(() -> ((TextView) p.findViewById(R.id.tv_lastseen)).getText().toString().equals("Online"));

            p.findViewById(R.id.add_friend).performClick();
            assertEquals("Request sent", dialog());
        } finally {
            ben.stop();
        }
        // After the online connection stops, the doctor signs in and must find a request from this
        // patient among those fetched.
        as("dr.ben", "doctor2");
        assertTrue(new requestController(app()).getRequests(1, 1000).stream().anyMatch(r -> r.get_fromuser().getUsername().equals(me)));
    }

    /**
     * No service is connected here; the menu is a list dialog whose item 2 is checked by its label
     * and whose item 0 opens the chat.
     */
    @Test
    public void theProfileMenuOpensTheChatWithThatDoctorOrHisCertifications() throws Exception {
        as(patient(), "pw");
        Intent toAda = profileOf("dr.ada");
        profile p = Robolectric.buildActivity(profile.class, toAda).setup().get();
        p.findViewById(R.id.drop_down_option_menu).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("View certifications", menu.getListView().getItemAtPosition(2));
        menu.getListView().performItemClick(null, 0, 0);
        Intent chat = shadowOf(p).getNextStartedActivity();
        assertEquals(session_chat.class.getName(), chat.getComponent().getClassName());
        // The defaults 0 and -1 differ, so this fails if the chat intent lacks servid.
        assertEquals(toAda.getIntExtra("servid", 0), chat.getIntExtra("servid", -1));
        assertEquals("dr.ada", chat.getStringExtra("username"));
        session_chat c = Robolectric.buildActivity(session_chat.class, chat).setup().get();
        assertEquals("Ada Obi", ((TextView) c.findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * The confirmation text, the row leaving the list and the patient appearing in getmypatients
     * together check that the screen and the controller agree.
     */
    @Test
    public void theDoctorAcceptsARequest() throws Exception {
        String me = patient();
        send(me, "dr.ada");
        as("dr.ada", "doctor1");
        RecyclerView rv = list(Robolectric.buildActivity(requests.class).setup().get(), R.id.list_view_requests);
        row(rv, R.id.tv_request_name, me + " Pat").findViewById(R.id.button_accept_request).performClick();
        assertEquals("Added to your list", dialog());
        waitFor(() -> find(rv, R.id.tv_request_name, me + " Pat") == null);
        assertTrue(new doctorController(app()).getmypatients().stream().anyMatch(d -> d.user.username.equals(me)));
    }

    /**
     * On the doctor's side the row shows the patient's username then first name; on the patient's
     * side the doctor row shows last name then first name, and the row texts below follow those
     * orders.
     */
    @Test
    public void theRelationShowsInBothListsAndRowsOpenTheProfile() throws Exception {
        String me = patient();
        relate(me, "dr.ben", "doctor2");
        row(list(home(true, R.id.patientlist), R.id.rv_patient_list), R.id.tv_doctor_list_name, me + " Pat");

        as(me, "pw");
        Activity home = home(false, R.id.doclist);
        row(list(home, R.id.rv_doctor_list), R.id.tv_doctor_list_name, "Eze Ben").performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(profile.class.getName(), next.getComponent().getClassName());
        assertEquals("dr.ben", next.getStringExtra("username"));
        assertEquals("Doctor", next.getStringExtra("rolename"));
    }

    /**
     * The second relate leaves the second doctor signed in, so the first deletion is made from
     * that doctor's patient list; the patient is left with one doctor, whose removal from the
     * patient's side is then checked on that doctor's account.
     */
    @Test
    public void removingFromEitherListRemovesTheRelationForBoth() throws Exception {
        String me = patient();
        relate(me, "dr.ada", "doctor1");
        relate(me, "dr.ben", "doctor2");
        RecyclerView patients = list(home(true, R.id.patientlist), R.id.rv_patient_list);
        delete(row(patients, R.id.tv_doctor_list_name, me + " Pat"));
        waitFor(() -> new doctorController(app()).getmypatients().stream().noneMatch(d -> d.user.username.equals(me)));
        assertNull(find(patients, R.id.tv_doctor_list_name, me + " Pat"));

        as(me, "pw");
        RecyclerView doctors = list(home(false, R.id.doclist), R.id.rv_doctor_list);
        assertEquals(1, doctors.getAdapter().getItemCount());
        delete(row(doctors, R.id.tv_doctor_list_name, "Obi Ada"));
        waitFor(() -> new doctorController(app()).getmydoctors().isEmpty());
        as("dr.ada", "doctor1");
        assertTrue(new doctorController(app()).getmypatients().stream().noneMatch(d -> d.user.username.equals(me)));
    }

    /**
     * A rejection shows its own confirmation and must leave neither a relation nor a pending
     * request from this patient.
     */
    @Test
    public void aRejectedRequestGoesAwayAndMakesNoRelation() throws Exception {
        String me = patient();
        send(me, "dr.ben");
        as("dr.ben", "doctor2");
        RecyclerView rv = list(Robolectric.buildActivity(requests.class).setup().get(), R.id.list_view_requests);
        row(rv, R.id.tv_request_name, me + " Pat").findViewById(R.id.button_reject_request).performClick();
        assertEquals("Request cancelled", dialog());
        waitFor(() -> find(rv, R.id.tv_request_name, me + " Pat") == null);
        assertTrue(new doctorController(app()).getmypatients().stream().noneMatch(d -> d.user.username.equals(me)));
        assertTrue(new requestController(app()).getRequests(1, 1000).stream().noneMatch(r -> r.get_fromuser().getUsername().equals(me)));
    }

    /**
     * The first click happens inside the block, where the helper makes the api/request path
     * unreachable, and settle lets it finish there; the button must then be enabled again, and a
     * second click must succeed.
     */
    @Test
    public void anAnswerThatDidNotReachTheServerCanBeGivenAgain() throws Exception {
        String me = patient();
        send(me, "dr.ada");
        as("dr.ada", "doctor1");
        RecyclerView rv = list(Robolectric.buildActivity(requests.class).setup().get(), R.id.list_view_requests);
        View accept = row(rv, R.id.tv_request_name, me + " Pat").findViewById(R.id.button_accept_request);
        try (AutoCloseable offline = unreachable("api/request")) {
            accept.performClick();
            settle();
        }
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertEquals("Added to your list", dialog());
    }

    /**
     * Two requests share one view holder: disabling both buttons after binding the first, as
     * happens while an answer is pending, must not carry over when the holder is rebound to the
     * second.
     */
    @Test
    public void aRecycledRequestRowOffersBothAnswers() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UserModel from = new UserModel("Pat", "Lee", "patient", "", 1, "", "pat", "", 1, 0L, 1, "", 0, null);
        request_listDataAdapter adapter = new request_listDataAdapter(new ArrayList<>(List.of(new RequestModel(from, 0L, 0L, false, false, 1, null),
                new RequestModel(from, 0L, 0L, false, false, 2, null))), screen);
        // The parent and view type 0 are only what createViewHolder needs; the adapter is never
        // attached to a RecyclerView.
        request_listDataAdapter.request_listViewHolder row = adapter.createViewHolder(new FrameLayout(screen), 0);
        adapter.bindViewHolder(row, 0);
        // the first request's answer is on its way
        row.itemView.findViewById(R.id.button_accept_request).setEnabled(false);
        row.itemView.findViewById(R.id.button_reject_request).setEnabled(false);
        adapter.bindViewHolder(row, 1);
        assertTrue(row.itemView.findViewById(R.id.button_accept_request).isEnabled());
        assertTrue(row.itemView.findViewById(R.id.button_reject_request).isEnabled());
    }

    /**
     * Each pass registers a new sender with patient() and posts straight to the request endpoint
     * with that sender's Basic credentials, so the recipient ends up with 101 requests from 101
     * senders; the reply is not checked.
     */
    @Test
    public void requestsLoadTheNextPageWhenScrolledToTheEnd() throws Exception {
        String me = patient();
        for (int i = 0; i < 101; i++) {
            JSONObject body = new JSONObject().put("username", me).put("dermpin", "").put("message", "hi");
            httputils.HttpAction(app().getString(R.string.derm_api) + "api/request", body, "POST", "Basic " + Base64.encodeBytes((patient() + ":pw").getBytes()));
        }
        as(me, "pw");
        RecyclerView rv = list(Robolectric.buildActivity(requests.class).setup().get(), R.id.list_view_requests);
        // The first load holds 100 items and scrolling to the end must fetch the 101st, so one
        // page here is 100 requests.
        assertEquals(100, rv.getAdapter().getItemCount());
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 101);
    }

    /**
     * A fresh patient has no requests, so the no-data message shows while the retry button stays
     * gone: an empty result is not treated as a failure.
     */
    @Test
    public void anEmptyRequestListShowsItsMessage() throws Exception {
        as(patient(), "pw");
        requests screen = Robolectric.buildActivity(requests.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.noDataMessage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.button_tryagain).getVisibility());
    }

    /**
     * The stored authentication is swapped for base64 of a username not yet registered plus pw, so
     * the server refuses the explore load and the retry button appears.
     */
    @Test
    public void aFailedLoadOffersARetryAndAFailedRequestHidesItsProgress() throws Exception {
        as(patient(), "pw");
        // the stored credential names an account that does not exist yet, so the server refuses it
        String later = "pat" + System.nanoTime();
        dbadapter d = new dbadapter(app());
        d.open();
        UserModel me = d.getuser();
        me.authentication = Base64.encodeBytes((later + ":pw").getBytes());
        d.user(me, true);
        Activity home = home(false, R.id.explore);
        waitFor(() -> home.findViewById(R.id.button_explore_tryagain) != null && home.findViewById(R.id.button_explore_tryagain).getVisibility() == View.VISIBLE);
        View retry = home.findViewById(R.id.button_explore_tryagain);

        // The profile gets only a username extra; add_friend raises a progress dialog that must
        // close and be detached from its window once the refused request returns.
        profile p = Robolectric.buildActivity(profile.class, new Intent(app(), profile.class).putExtra("username", "dr.ada")).setup().get();
        p.findViewById(R.id.add_friend).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(progress.getWindow().getDecorView().isAttachedToWindow());

        // Registering the account named in the stored credential makes that same credential valid,
        // so retry now loads the doctors and hides itself.
        assertTrue(new AccountController(app()).createaccount("Pat", later, later, "pw", later + "@example.com", "").isStatus());
        retry.performClick();
        row(list(home, R.id.list_view_doctors), R.id.tv_details, "DOCTOR. Ada Obi");
        assertEquals(View.GONE, retry.getVisibility());
    }
}
