package com.galvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.mednotesController;
import com.galvevik.controllers.sessionController;
import com.galvevik.db.dbadapter;
import com.galvevik.models.AutoResponseModel;
import com.galvevik.models.MedicalNote;
import com.galvevik.views.auto_responder;
import com.galvevik.views.doctor_home;
import com.galvevik.views.med_notes_add;
import com.galvevik.views.medical_notes;
import com.galvevik.views.session_chat;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import backend.Finance;
import backend.Server;

/** Medical notes, the auto-responder and the doctor's mail tab. */
public class NotesTest extends AppTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a new patient through the app and returns the username (password "secret1"). */
    static String newPatient() {
        // The nanoTime suffix gives each call a new username, so repeated runs against the same
        // backend do not hit a taken name.
        String name = "pat" + System.nanoTime();
        // Fails the test here if registration is refused, rather than later at sign-in.
        assertTrue(new AccountController(app()).createaccount("Ann", "Lee", name, "secret1", name + "@example.com", "").isStatus());
        return name;
    }

    /** Signs in, reads the user's server id and signs out again. */
    static int idOf(String user, String password) {
        signIn(user, password);
        // The server id is read from the signed-in user, which is why the account is signed in and
        // out just to read it.
        int id = new AccountController(app()).getUser().getServerid();
        // Signing out leaves no session behind, so the caller can sign in as someone else next.
        assertTrue(new AccountController(app()).logout().isStatus());
        return id;
    }

    /** A message from another user arrives, as the service stores what the hub hands it. */
    static void messageFrom(int id, String first, String last, String username, String role) throws Exception {
        JSONObject other = new JSONObject().put("id", id).put("firstname", first).put("lastname", last).put("profilepix", "")
                .put("username", username).put("thumbnail", "").put("role", role);
        // msgid is nanoTime mod one billion, so each call gets a fresh id below 1,000,000,000. The
        // date fields hold the literal text "null", and the message is marked delivered but
        // unread.
        JSONObject msg = new JSONObject().put("msgid", System.nanoTime() % 1000000000L).put("msg", "Hello").put("datesent", "null")
                .put("datedelivered", "null").put("dateread", "null").put("filelink", "").put("mediatype", "derm/txt")
                .put("isdelivered", true).put("isread", false).put("type", new JSONObject().put("id", 1).put("value", "normal"));
        // The thread's id matches the sender's id and ismine is false, so the message is handled
        // as received from that user.
        new sessionController(app()).processMsgThreadObj(new dbadapter(app()), new JSONObject().put("id", id).put("ismine", false).put("otheruser", other).put("message", msg));
    }

    static <T extends Dialog> T latest(Class<T> type) throws Exception {
        // Waits until the newest dialog is both of the requested type and showing, since dialogs
        // open after clicks or background work; the cast below reads that same latest dialog.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static String message(AlertDialog d) {
        // android.R.id.message is the TextView an AlertDialog uses for its message text.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** med_notes_add as opened by the intent: fills in the note, saves it and closes the result dialog. */
    static void save(Intent intent, String title, String text, int result) throws Exception {
        // Built from the intent the notes screen started, so the editor receives the extras the
        // app itself passed.
        med_notes_add add = Robolectric.buildActivity(med_notes_add.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.TitleEditText)).setText(title);
        ((EditText) add.findViewById(R.id.ContentEditText)).setText(text);
        // The result dialog is awaited with latest rather than read at once.
        add.findViewById(R.id.addNoteToDB).performClick();
        AlertDialog done = latest(AlertDialog.class);
        // result is save_successful for a new note and update_successful for an opened one, as the
        // callers pass it.
        assertEquals(add.getString(result), message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the OK click's follow-up run, so the editor has finished
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
    }

    static void toast(int text) throws Exception {
        // Compares the latest toast with the resource text, so an earlier toast with other text
        // does not end the wait.
        waitFor(() -> app().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The long-press options of a grid cell, then one of them. */
    static void option(GridView grid, int position, int which) throws Exception {
        // Calls the long-click listener directly with a null view; the position is also passed as
        // the item id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        // which indexes the options list; the tests use 0 for share and 1 for delete.
        latest(AlertDialog.class).getListView().performItemClick(null, which, which);
        // Idles so the chosen option's dialog or action is in place before the caller looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDoctorAddsEditsSharesAndDeletesNotesAndTheSharedNoteReachesTheOtherDoctor() throws Exception {
        String patient = newPatient();
        // Both ids are read before dr.ada signs in, because idOf signs each user in and out.
        int patientId = idOf(patient, "secret1");
        int benId = idOf("dr.ben", "doctor2");
        signIn("dr.ada", "doctor1");
        service();
        // These two messages put the patient and dr.ben into dr.ada's local store; the share list
        // later is expected to hold one entry.
        messageFrom(patientId, "Ann", "Lee", patient, "patient");
        messageFrom(benId, "Ben", "Eze", "dr.ben", "doctor");

        // servid is the patient's server id, so the notes screen reached from this chat belongs to
        // that patient.
        Intent open = new Intent(app(), session_chat.class).putExtra("servid", patientId).putExtra("username", patient)
                .putExtra("firstname", "Ann").putExtra("lastname", "Lee").putExtra("name", "Ann Lee").putExtra("rolename", "patient")
                .putExtra("profilepix", "").putExtra("thumbnail", "").putExtra("email", "");
        session_chat chat = Robolectric.buildActivity(session_chat.class, open).setup().get();
        shadowOf(chat).clickMenuItem(R.id.action_medi_notes);
        // The notes screen is built from the intent the menu item started, which carries the
        // patient over.
        ActivityController<medical_notes> screen = Robolectric.buildActivity(medical_notes.class, shadowOf(chat).getNextStartedActivity()).setup();
        medical_notes notes = screen.get();
        // The empty placeholder shows while the patient has no notes.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.empty).getVisibility());
        for (String[] note : new String[][]{{"Rash", "Red patches on the arm"}, {"Allergy", "Penicillin"}}) {
            // addnote is the add button's handler, given null for the clicked view; it starts
            // med_notes_add, whose intent save then uses.
            notes.addnote(null);
            save(shadowOf(notes).getNextStartedActivity(), note[0], note[1], R.string.save_successful);
        }
        // The grid is checked only after a pause and resume, which the test relies on to reload
        // the notes.
        screen.pause().resume();
        GridView grid = notes.findViewById(R.id.grid_notes);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, notes.findViewById(R.id.empty).getVisibility());

        grid.performItemClick(null, 1, 1); // newest first: "Allergy", then "Rash"
        save(shadowOf(notes).getNextStartedActivity(), "Rash", "Red patches, now on both arms", R.string.update_successful);
        screen.pause().resume();
        // The edited note stays at position 1 with its new text.
        assertEquals("Red patches, now on both arms", ((MedicalNote) grid.getAdapter().getItem(1)).getNotes());

        option(grid, 1, 0); // share
        RecyclerView doctors = latest(AlertDialog.class).findViewById(R.id.rv_share_list);
        // Exactly one doctor is offered; clicking its row's container shares the note.
        assertEquals(1, doctors.getAdapter().getItemCount());
        doctors.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.grid_container).performClick();
        toast(R.string.share_successful);

        // Position 0 is "Allergy", the note removed here; the positive button confirms the delete.
        option(grid, 0, 1); // delete, then confirm
        latest(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast(R.string.delete_successful);
        // One note remains, and index 0 is now "Rash".
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Rash", ((MedicalNote) grid.getAdapter().getItem(0)).getCaption());

        // The other doctor's home syncs the notes at start; only the author may delete the note.
        assertTrue(new AccountController(app()).logout().isStatus());
        // Starting doctor_home as dr.ben starts the sync that the waitFor below polls for.
        signIn("dr.ben", "doctor2");
        Robolectric.buildActivity(doctor_home.class).setup();
        // getnotesffline reads the notes stored on this device for the patient id, so the poll
        // ends once the shared note has been stored.
        waitFor(() -> new mednotesController(app()).getnotesffline(patientId).size() == 1);
        MedicalNote shared = new mednotesController(app()).getnotesffline(patientId).get(0);
        assertEquals("Red patches, now on both arms", shared.getNotes());
        assertEquals("dr.ada", shared.getAuthor_username());
        // The note's author is dr.ada, so dr.ben's delete returns a failed status.
        assertFalse(new mednotesController(app()).deletenote(shared).isStatus());
    }

    @Test
    public void anAutoReplyIsSavedAndShownAgainAfterSigningInAfresh() throws Exception {
        String user = newPatient();
        signIn(user, "secret1");
        service();
        ActivityController<auto_responder> screen = Robolectric.buildActivity(auto_responder.class).setup();
        ((EditText) screen.get().findViewById(R.id.txtauto_response)).setText("Away until Monday");
        ((Switch) screen.get().findViewById(R.id.auto_responder_enabled)).setChecked(true);
        // SaveUpdate is the save button's handler, called with null for the view.
        screen.get().SaveUpdate(null);
        assertEquals(app().getString(R.string.save_success), message(latest(AlertDialog.class)));
        // The screen is torn down before signing out, so it does not outlive the session.
        screen.pause().stop().destroy();

        assertTrue(new AccountController(app()).logout().isStatus()); // the local copy is gone
        signIn(user, "secret1");
        // After signing back in, the text can only return from the server, since sign-out removed
        // the local copy.
        auto_responder again = Robolectric.buildActivity(auto_responder.class).setup().get();
        // Polled because the server's reply arrives after the screen is set up.
        waitFor(() -> ((EditText) again.findViewById(R.id.txtauto_response)).getText().toString().equals("Away until Monday"));
        assertTrue(((Switch) again.findViewById(R.id.auto_responder_enabled)).isChecked());
    }

    @Test
    public void theSavingDialogIsGoneWhenTheSaveEndsAfterTheScreenWasLeft() throws Exception {
        signIn(newPatient(), "secret1");
        service();
        List<Runnable> background = new ArrayList<>();
        // Background AsyncTask work is collected into this list instead of running, so the save
        // can be held until after the screen has stopped.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<auto_responder> screen = Robolectric.buildActivity(auto_responder.class).setup();
        ((EditText) screen.get().findViewById(R.id.txtauto_response)).setText("Back soon");
        screen.get().SaveUpdate(null);
        // The dialog SaveUpdate put up while the save is pending.
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(saving.isShowing());
        screen.pause().stop();
        // Runs the held save only now, while the screen is stopped, so its completion reaches a
        // screen that is not in the foreground.
        for (Runnable task : background) task.run();
        toast(R.string.save_success);
        screen.start().resume();
        // Coming back to the screen must not show the finished save's dialog.
        assertFalse(saving.isShowing());
        screen.pause().stop().destroy();
        // After destroy the dialog's window is detached, so the destroyed screen keeps no window
        // attached.
        assertFalse(saving.getWindow().getDecorView().isAttachedToWindow());
    }

    @Test
    public void aNewerAutoReplyFromAnotherDeviceIsTakenWhenTheHomeStarts() throws Exception {
        signIn("dr.ben", "doctor2");
        service();
        long now = System.currentTimeMillis();
        // A reply saved locally now, which the server's later one must outrank.
        assertTrue(new sessionController(app()).saveAutoResponse(new AutoResponseModel("In clinic", now, now, 1, 0, UUID.randomUUID().toString(), 1, -1L)).isStatus());
        Thread.sleep(1100); // the server keeps times to the second
        int id = new AccountController(app()).getUser().getServerid();
        // The user's other device posts a newer reply over the REST API; the response is only
        // checked for the word "success".
        assertTrue(http("POST", "api/user/" + id + "/auto-response", "dr.ben:doctor2", "{\"message\":\"On leave\",\"isenabled\":true}").contains("success"));

        // Starting the home is what compares the two replies and takes the newer server copy.
        Robolectric.buildActivity(doctor_home.class).setup();
        waitFor(() -> new sessionController(app()).getOfflineResponse().getMessage().equals("On leave"));
    }

    /** Another client of the backend (the user's other device). */
    static String http(String method, String path, String user, String body) throws Exception {
        // The address of the backend the tests run against.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8085/" + path).openConnection();
        c.setRequestMethod(method);
        // Basic auth: the "user:password" pair as UTF-8 bytes, Base64-encoded; HTTP header names
        // are case-insensitive.
        c.setRequestProperty("AUTHORIZATION", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
        // setDoOutput allows a request body and is set only when there is one to write.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws an IOException for an error status, so a refused
        // call fails the test instead of returning text.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void theMailTabSendsAMailThatTheServerHoldsForItsRecipient() throws Exception {
        signIn("dr.ada", "doctor1");
        service();
        doctor_home home = Robolectric.buildActivity(doctor_home.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.BottomNavigation_doc)).setSelectedItemId(R.id.mailing);
        // Idles after switching to the mail item so the mail views exist before they are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // A nanoTime subject lets the server table be searched for this run's mail alone.
        String subject = "Referral " + System.nanoTime();
        EditText party = home.findViewById(R.id.mail_party), body = home.findViewById(R.id.mail_body);
        // A recipient name the server does not know.
        party.setText("nobody.here");
        ((EditText) home.findViewById(R.id.mail_subject)).setText(subject);
        body.setText("Please see my patient on Monday.");
        home.findViewById(R.id.mail_send).performClick();
        // an unknown recipient: the server's refusal shows and the text stays for another try
        waitFor(() -> "No such recipient".equals(ShadowToast.getTextOfLatestToast()));
        // The body text is kept after the refusal.
        assertEquals("Please see my patient on Monday.", body.getText().toString());
        party.setText("dr.ben");
        home.findViewById(R.id.mail_send).performClick();
        toast(R.string.mail_sent);
        // A sent mail clears the body field.
        assertEquals("", body.getText().toString());
        // the backend's own table, through the running server that Finance keeps (the app shows no mail it sent)
        java.lang.reflect.Field server = Finance.class.getDeclaredField("server");
        // The backend's Server is held in Finance's private static field "server", hence
        // setAccessible and get(null).
        server.setAccessible(true);
        String mailbox = ((Server) server.get(null)).table("mailbox").toString();
        // The raw JSON must hold this subject, the body and the exact from/to pair.
        assertTrue(mailbox.contains(subject) && mailbox.contains("Please see my patient on Monday.") && mailbox.contains("\"from\":\"dr.ada\",\"to\":\"dr.ben\""));
    }
}
