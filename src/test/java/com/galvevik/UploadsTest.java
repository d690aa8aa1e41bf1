/*
 * End-to-end Robolectric tests of two upload flows: patients sending skin issues with photos to
 * doctors, and doctors adding, listing, viewing and deleting their certifications. Each scenario
 * signs a user in, starts the service and waits for its hub connection, then drives the app's
 * screens and checks the results in the local controllers, in the server's HTTP API and on a
 * second hub connection (Device) that records the chat messages another user receives. The static
 * helpers below launch screens with the intents the app uses and answer gallery requests with
 * ClipData. They also force a fixed-size layout on RecyclerViews so that rows exist as children
 * before they are read. Some scenarios make part of the server unreachable inside a
 * try-with-resources block, so the failure ends when the block closes; destroying and recreating
 * the service then makes it connect again. The last tests bind adapters directly to hand-made
 * models and need no server.
 */
package com.galvevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.issuesController;
import com.galvevik.controllers.sessionController;
import com.galvevik.models.CertificationFileModel;
import com.galvevik.models.InfectionFileModel;
import com.galvevik.models.InfectionModel;
import com.galvevik.models.IssueUploadProgressStateModel;
import com.galvevik.models.SessionMessageModel;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.services.dermservice;
import com.galvevik.tasks.DownloadCertificationFileTask;
import com.galvevik.tasks.DownloadInfectionFileTask;
import com.galvevik.utils.MultipartUtility;
import com.galvevik.utils.dateutils;
import com.galvevik.controllers.certificationController;
import com.galvevik.models.CertificationModel;
import com.galvevik.utils.httputils;
import com.galvevik.views.add_certification;
import com.galvevik.views.certifications;
import com.galvevik.views.doctor_home;
import com.galvevik.views.profile;
import com.galvevik.views.view_certification;
import com.galvevik.adapter.certificationsDataAdapter;
import com.galvevik.adapter.imagePreviewDataAdapter;
import com.galvevik.adapter.issue_listDataAdapter;
import com.galvevik.models.CertificationUploadProgressState;
import com.galvevik.views.issue_preview;
import com.galvevik.views.issues;
import com.galvevik.views.patient_home;
import com.galvevik.views.photo_viewer;
import com.galvevik.views.session_chat;
import com.galvevik.views.upload_issue;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

/** Issues with photos (patient to doctor) and doctors' certifications. */
public class UploadsTest extends AppTest {

    /**
     * Covers both ways a patient sends an issue: from the issues tab with no doctor chosen, and
     * from a chat, where the issue goes to that chat's doctor. The second issue is sent while hub
     * invocations fail, so its chat message keeps datesent 0 until the service is recreated and
     * reconnects. The test then checks the stored issue, its two files, the server's copy of the
     * text and the progress broadcasts.
     */
    @Test
    public void patientSendsIssuesToNoDoctorAndToNamedDoctor() throws Exception {
        // Connected before the patient sends anything, so its subscription is already in place
        // when both issue messages are delivered.
        Device ada = new Device("dr.ada", "doctor1");
        String me = newPatient();
        connected(service());
        issues tab = issuesTab();

        // issues tab, add button: the server allocates the doctors
        tab.getView().findViewById(R.id.add_infection).performClick();
        // getNextStartedActivity returns the intent the add button launched, so upload_issue is
        // opened exactly as the tab asked for it.
        upload_issue auto = sendIssue(shadowOf(tab.getActivity()).getNextStartedActivity(), "Itchy rash", photo(Color.RED));
        assertTrue(auto.isFinishing());
        RecyclerView list = tab.getView().findViewById(R.id.issue_list);
        // The issues list shows the first issue's status in row 0; the wait ends once that row's
        // status text equals the message_sent string.
        waitFor(() -> rowText(list, 0).equals(app().getString(R.string.message_sent)));

        // the chat with Dr Ada, menu "upload issue": to her by name
        SessionThreadModel thread = threadWith("dr.ada");
        // chatIntent supplies the extras the session list passes, so the chat screen knows the
        // other user's id and username.
        session_chat chat = Robolectric.buildActivity(session_chat.class, chatIntent(thread)).setup().get();
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_upload_issue));
        // Filled by the receiver below with one entry per broadcast; a broadcast that lacks an
        // extra is recorded as -1 and would fail the id check later.
        List<Integer> ids = new ArrayList<>(), progress = new ArrayList<>();
        RecyclerView rows = chat.findViewById(R.id.list_messages);
        // Registered on LocalBroadcastManager, so it only sees broadcasts sent through that same
        // in-app manager under this action name.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ids.add(intent.getIntExtra("id", -1));
                progress.add(intent.getIntExtra("progress", -1));
            }
        }, new IntentFilter("dadfasdf_update_uploaditem"));
        // uploaded while the hub takes no calls, the issue waits for the server to confirm it; its row shows the
        // day and time it was added, and once it is confirmed on reconnecting, those the server sent it on
        // the first issue is confirmed in every chat it went to
        waitFor(() -> new sessionController(app()).getthreads().stream().allMatch(t -> messages(t).stream().allMatch(m -> m.getDatesent() != 0)));
        // Closing hubDown at the end of the try block ends the failure of invoke calls, so only
        // this upload runs without the hub.
        try (AutoCloseable hubDown = unreachable("signalr/invoke")) {
            sendIssue(shadowOf(chat).getNextStartedActivity(), "Caf\u00e9-au-lait spot changed", photo(Color.BLUE), photo(Color.GREEN));
            // A progress of 100 in any broadcast shows that the file upload finished even though
            // the hub call cannot go through.
            waitFor(() -> progress.contains(100));
            // Index 1 assumes that the first issue's message sits at index 0 of this chat, because
            // the first issue created the thread with this doctor.
            assertEquals(0, (long) messages(thread).get(1).getDatesent());
            // While datesent is 0, showsItsDate expects the row to show the time the message was
            // added.
            waitFor(() -> showsItsDate(layout(rows), messages(thread).get(1)));
        }
        // Recreating the service after the block makes it open a fresh hub connection, and that is
        // when the waiting message is expected to be confirmed.
        service.destroy();
        service();
        waitFor(() -> messages(thread).get(1).getDatesent() != 0 && showsItsDate(layout(rows), messages(thread).get(1)));
        SessionMessageModel named = messages(thread).get(1);
        // The chat message's guid is the key for the locally stored issue, which links the row to
        // its upload record.
        InfectionModel issue = new issuesController(app()).getofflineinfection(named.getGuid());
        assertEquals(IssueUploadProgressStateModel.COMPLETED_STATE, issue.getstate());
        assertEquals(2, issue.getFiles().size());
        // Reading the issue back by its server id and comparing the text with the accented
        // character shows that non-ASCII text survives the multipart upload.
        assertEquals("Caf\u00e9-au-lait spot changed", new issuesController(app()).getinfection(issue.getInfectionid()).getMessage());
        // every progress report names the chat message that the chat screen refreshes
        for (int id : ids) assertEquals(named.getId(), id);

        // the doctor's device gets both issues as chat messages
        waitFor(() -> ada.texts(me).size() == 2);
        assertTrue(ada.texts(me).contains("Itchy rash") && ada.texts(me).contains("Caf\u00e9-au-lait spot changed"));
        // Stopping the connection keeps this hub client from receiving messages during later
        // tests.
        ada.close();
    }

    /**
     * Sends an issue straight through the service, with an empty second argument, while hub
     * invocations fail. It checks that the message stays unconfirmed with datesent 0 and that
     * every message in every thread is confirmed once the recreated service reconnects.
     */
    @Test
    public void issueToNoDoctorSentWhileTheHubTakesNoCallsIsAnnouncedOnReconnecting() throws Exception {
        newPatient();
        dermservice svc = service();
        connected(svc);
        try (AutoCloseable hubDown = unreachable("signalr/invoke")) {
            svc.sendinfection(new String[]{photo(Color.RED).getPath()}, "", "Dry patch");
            // settle() runs inside the block so the whole send, including its failed hub call,
            // happens while invocations still fail.
            settle();
        }
        // The first message of the first thread stands for the unconfirmed send.
        assertEquals(0, (long) messages(new sessionController(app()).getthreads().get(0)).get(0).getDatesent());
        service.destroy();
        service();
        // each allocated doctor's message, which has a guid of its own, is confirmed
        waitFor(() -> new sessionController(app()).getthreads().stream().allMatch(t -> messages(t).stream().allMatch(m -> m.getDatesent() != 0)));
    }

    /**
     * Runs the issue-photo download task twice on one model whose URL is built by cutOnce from the
     * JPEG bytes. The local file must end up byte-for-byte equal to the original, so the second
     * run must replace the partial file rather than keep it.
     */
    @Test
    public void issuePhotoCutOffPartwayIsFetchedWholeOnRetry() throws Exception {
        byte[] jpeg = Files.readAllBytes(Paths.get(photo(Color.RED).getPath()));
        // Only the remote URL, cutOnce's base plus "inf.jpg", matters here; the other constructor
        // arguments are fixed test values.
        InfectionFileModel file = new InfectionFileModel(0, "", cutOnce(jpeg) + "inf.jpg", "g", 1L, 1, 0L);
        for (int i = 0; i < 2; i++) // the retry keeps the model
            new DownloadInfectionFileTask(file, new ImageView(app()), new TextView(app()), app(), new ProgressBar(app())).execute().get();
        // The task stores the local path on the model, which is why the same instance is checked
        // after both runs.
        assertArrayEquals(jpeg, Files.readAllBytes(Paths.get(file.getLocalfile())));
    }

    /**
     * A patient's device uploads an issue with two photos through the API and announces it on the
     * hub. The signed-in doctor's app must store it in that patient's thread, show it in the chat,
     * open the preview with both photos and open the full-size viewer from the first one.
     */
    @Test
    public void doctorOpensIssueFromChatWithPhotosAndViewer() throws Exception {
        // the patient's device uploads an issue with two photos to Dr Ben and announces it
        String patient = "pat" + UUID.randomUUID().toString().substring(0, 8);
        // The patient is registered through the app, but the sign-in that follows is the doctor's,
        // so the app under test plays the doctor.
        assertTrue(new AccountController(app()).createaccount("Pia", "Tent", patient, "secret1", patient + "@example.com", "").isStatus());
        signIn("dr.ben", "doctor2");
        connected(service());
        // Posts multipart to api/infection/ with the patient's credentials, as the patient's
        // device would. The doctor's username is sent as a form field.
        MultipartUtility upload = new MultipartUtility(app().getString(R.string.derm_api) + "api/infection/", "us-ascii", auth(patient, "secret1"));
        upload.addFormField("docuser", "dr.ben");
        upload.addFormField("message", "Dry patches");
        upload.addFilePart("file_0", new File(photo(Color.RED).getPath()));
        upload.addFilePart("file_1", new File(photo(Color.BLUE).getPath()));
        // The server's reply is a JSON array; the new issue's id sits in the first element's
        // Entity object.
        long infectionid = new JSONArray(upload.finish().toString()).getJSONObject(0).getJSONObject("Entity").getLong("infectionid");
        Device pia = new Device(patient, "secret1");
        // Calls the hub method with the doctor's username, the issue id and a fresh guid; get()
        // blocks until the hub acknowledges the call.
        pia.proxy.invoke("sendinfectionuploads", "dr.ben", infectionid, UUID.randomUUID().toString()).get();

        // the doctor's app stores it in the thread with the patient and shows it in the chat
        waitFor(() -> threadWithOrNull(patient) != null && messages(threadWithOrNull(patient)).size() == 1);
        SessionThreadModel thread = threadWith(patient);
        session_chat chat = Robolectric.buildActivity(session_chat.class, chatIntent(thread)).setup().get();
        RecyclerView rows = chat.findViewById(R.id.list_messages);
        // text reads the issue text view of row 0 and gives "" while the list is still empty, so
        // the wait simply keeps polling.
        waitFor(() -> text(rows, R.id.tv_other_issue_message).equals("Dry patches"));
        // The issue panel belongs to a row from the other party; clicking it is what launches the
        // preview checked next.
        layout(rows).getChildAt(0).findViewById(R.id.other_chat_issue_panel).performClick();

        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(issue_preview.class.getName(), open.getComponent().getClassName());
        issue_preview preview = Robolectric.buildActivity(issue_preview.class, open).setup().get();
        // The title is the last name followed by the first name of the patient, who registered as
        // first name Pia and last name Tent.
        assertEquals("Tent Pia", preview.getTitle().toString());
        // endsWith leaves room for any text the preview shows before the message.
        assertTrue(((TextView) preview.findViewById(R.id.issue_message)).getText().toString().endsWith("Dry patches"));
        GridView grid = preview.findViewById(R.id.gridIssuegallery);
        assertEquals(2, grid.getAdapter().getCount());
        // Views built with a null convertView are new and outside the grid; both are awaited until
        // their photos have been downloaded into the image views.
        View first = grid.getAdapter().getView(0, null, grid), second = grid.getAdapter().getView(1, null, grid);
        waitFor(() -> ((ImageView) first.findViewById(R.id.img_issue)).getDrawable() != null && ((ImageView) second.findViewById(R.id.img_issue)).getDrawable() != null);
        // Clicking position 0 launches the full-size viewer for the first photo.
        grid.performItemClick(first, 0, 0);

        Intent full = shadowOf(preview).getNextStartedActivity();
        assertEquals(photo_viewer.class.getName(), full.getComponent().getClassName());
        photo_viewer viewer = Robolectric.buildActivity(photo_viewer.class, full).setup().get();
        // The viewer shows the issue's message as the caption of the photo.
        assertEquals("Dry patches", ((TextView) viewer.findViewById(R.id.tv_photo_view)).getText().toString());
        assertNotNull(((ImageView) viewer.findViewById(R.id.photo_view)).getDrawable());
        pia.close();
    }

    /**
     * Sends an issue while the server cannot be reached and expects the failed status and a
     * visible retry button. Once connected again with a doctor's device listening, the retry must
     * mark the row sent, leave a single stored issue with a server id, and deliver the message to
     * an allocated doctor.
     */
    @Test
    public void failedIssueUploadShowsFailedAndRetrySucceeds() throws Exception {
        String me = newPatient();
        dermservice svc = service();
        connected(svc);
        issues tab = issuesTab();
        RecyclerView list = tab.getView().findViewById(R.id.issue_list);
        // the server cannot be reached
        try (AutoCloseable down = unreachable("/")) {
            tab.getView().findViewById(R.id.add_infection).performClick();
            sendIssue(shadowOf(tab.getActivity()).getNextStartedActivity(), "Swollen ankle", photo(Color.RED));
            waitFor(() -> rowText(list, 0).equals(app().getString(R.string.message_upload_failed)));
        }
        // The retry button is read from row 0, the failed issue; the adapter test at the end shows
        // that only the failed state makes it visible.
        View retry = list.getChildAt(0).findViewById(R.id.btn_upload_item_refresh_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Connected before the retry so that a doctor allocated by the server is already
        // listening.
        Device ada = new Device("dr.ada", "doctor1");
        // Waits for the service's hub to be connected again once the block has restored the
        // server.
        connected(svc);
        retry.performClick();
        waitFor(() -> rowText(list, 0).equals(app().getString(R.string.message_sent)));
        // A single stored issue with a positive id shows that the retry uploaded the same issue
        // instead of adding a second one.
        List<InfectionModel> sent = new issuesController(app()).getautoinfectionlist();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getInfectionid() > 0);
        // the doctors the server allocated are told
        waitFor(() -> ada.texts(me).contains("Swollen ankle"));
        ada.close();
    }

    /**
     * Calls the controller's sendinfection directly; the callback stores the latest model it
     * reports, and the assertions read it straight after each call. An accented text must come
     * back unchanged from the server, and an issue with one unreadable photo path must end in the
     * failed state with infection id 0.
     */
    @Test
    public void issueSentByTheControllerKeepsItsTextAndIsNotSentWithoutAllItsPhotos() throws Exception {
        newPatient();
        issuesController issues = new issuesController(app());
        InfectionModel[] sent = new InfectionModel[1];
        issues.sendinfection(new String[]{photo(Color.RED).getPath()}, "", "Ecz\u00e9ma on the wrist", (p, m) -> sent[0] = m);
        assertEquals("Ecz\u00e9ma on the wrist", issues.getinfection(sent[0].getInfectionid()).getMessage());
        // The second path points to no file, so the issue cannot be sent with all its photos.
        issues.sendinfection(new String[]{photo(Color.RED).getPath(), "/no/such/photo.jpg"}, "", "Rash", (p, m) -> sent[0] = m);
        assertEquals(IssueUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE, sent[0].getstate());
        assertEquals(0, (long) sent[0].getInfectionid());
    }

    /**
     * A doctor adds two certifications through the add screen, each with dates, an issuer and two
     * images, after first adding and deleting an extra image. The test then expects exactly two
     * uploaded rows in order, which assumes the account has no earlier certifications. Opening the
     * second row must show its issuer and both downloaded files.
     */
    @Test
    public void doctorAddsCertificationsAndListsThem() throws Exception {
        signIn("dr.ada", "doctor1");
        connected(service());
        // The ActivityController is kept so the list can be paused and resumed after each add.
        ActivityController<certifications> listing = ownCertifications();
        certifications list = listing.get();
        // Random UUIDs keep the names unique across runs, and the accented word checks non-ASCII
        // names.
        String[] names = {"Board certificate (\u00e9tranger) " + UUID.randomUUID(), "Laser course " + UUID.randomUUID()};
        for (String name : names) {
            View add = list.findViewById(R.id.add_certification);
            assertEquals(View.VISIBLE, add.getVisibility());
            add.performClick();
            add_certification screen = Robolectric.buildActivity(add_certification.class, shadowOf(list).getNextStartedActivity()).setup().get();
            // Idling the main looper runs work the screen posted during setup before the fields
            // are filled.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ((EditText) screen.findViewById(R.id.edit_certification_name)).setText(name);
            ((EditText) screen.findViewById(R.id.edit_certification_issuer)).setText("Medical board");
            ((EditText) screen.findViewById(R.id.edit_certification_dateissued)).setText("01/02/2020");
            ((EditText) screen.findViewById(R.id.edit_certification_expirydate)).setText("01/02/2030");
            // a picked image, then removed again
            RecyclerView images = screen.findViewById(R.id.rv_certification_files);
            // addImage(null) starts the gallery request that pick then answers. The grey image is
            // deleted at once, so the adapter must be empty again.
            screen.addImage(null);
            pick(screen, photo(Color.GRAY));
            layout(images).getChildAt(0).findViewById(R.id.button_delete).performClick();
            assertEquals(0, images.getAdapter().getItemCount());
            screen.addImage(null);
            // A single ClipData result holding two URIs adds both images.
            pick(screen, photo(Color.RED), photo(Color.BLUE));
            assertEquals(2, images.getAdapter().getItemCount());
            // saveCertification starts the upload, and the screen finishes on its own; the wait
            // covers that.
            screen.saveCertification(null);
            waitFor(screen::isFinishing);
            settle(); // the upload's progress reaches the list before its refresh, as on a device's free-running main thread
            // Pausing and resuming the list plays the return from the add screen.
            listing.pause().resume();
        }
        // both rows, uploaded
        RecyclerView rows = list.findViewById(R.id.recycleView);
        // The controller must report no upload in progress and the layout must hold exactly two
        // rows before their texts are compared.
        waitFor(() -> !new certificationController(app()).getIsUploading() && layout(rows).getChildCount() == 2);
        assertEquals(names[0], ((TextView) rows.getChildAt(0).findViewById(R.id.tv_details)).getText().toString());
        assertEquals(names[1], ((TextView) rows.getChildAt(1).findViewById(R.id.tv_details)).getText().toString());

        // open the second: its text and files, refreshed from the server
        rows.getChildAt(1).findViewById(R.id.container).performClick();
        // The view screen is built from the intent that the click on row 1's container launched.
        view_certification view = Robolectric.buildActivity(view_certification.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) view.findViewById(R.id.details)).getText().toString().contains("Medical board"));
        RecyclerView files = view.findViewById(R.id.gallery);
        // A drawable on the second file's image shows that the file download finished, not only
        // that the rows were bound.
        waitFor(() -> layout(files).getChildCount() == 2 && ((ImageView) files.getChildAt(1).findViewById(R.id.img_profile)).getDrawable() != null);
        // The progress view hides once loading is done.
        assertEquals(View.GONE, view.findViewById(R.id.progress).getVisibility());
    }

    /**
     * Runs the certification download task three times on one model, whose full-file URL and
     * thumbnail URL share one cutOnce base. Both local copies must end up equal to the original
     * JPEG bytes.
     */
    @Test
    public void certificationFileAndThumbnailCutOffPartwayAreFetchedWholeOnRetry() throws Exception {
        byte[] jpeg = Files.readAllBytes(Paths.get(photo(Color.RED).getPath()));
        String server = cutOnce(jpeg);
        CertificationFileModel file = new CertificationFileModel(null, null, server + "full.jpg", server + "thumb.jpg", 0L, 1L, "g", 0, 1, "image/jpeg");
        for (int i = 0; i < 3; i++) // the full file, then the thumbnail, is cut off once
            new DownloadCertificationFileTask(file, new ImageView(app()), new TextView(app()), app(), new ProgressBar(app())).execute().get();
        // The local paths are set on the model by the task, as in the issue-photo test.
        assertArrayEquals(jpeg, Files.readAllBytes(Paths.get(file.getLocalfile())));
        assertArrayEquals(jpeg, Files.readAllBytes(Paths.get(file.getLocalthumbnail())));
    }

    /**
     * A doctor's certification, uploaded through the API, is opened by a patient from that
     * doctor's profile menu. The list has no add button, and the view shows the name, the issuer
     * and one image. After the doctor deletes it on the server, viewing it again drops the local
     * copy, and a further view shows the certification_may_have_been_deleted dialog.
     */
    @Test
    public void patientViewsDoctorsCertificationsFromProfile() throws Exception {
        // Dr Ben's device uploads a certification with one image
        JSONObject ben = signInOnline("dr.ben", "doctor2");
        // Uploaded through the API as the doctor's device would, before the patient account
        // exists.
        String name = uploadCertification("dr.ben", "doctor2", "Dermoscopy " + UUID.randomUUID());

        newPatient();
        connected(service());
        // The profile extras come from the doctor's login payload and fixed names; servid is the
        // doctor's numeric id.
        profile page = Robolectric.buildActivity(profile.class, new Intent(app(), profile.class).putExtra("servid", ben.getInt("id"))
                .putExtra("name", "Ben Eze").putExtra("username", "dr.ben").putExtra("firstname", "Ben").putExtra("lastname", "Eze")
                .putExtra("rolename", "doctor").putExtra("email", "").putExtra("profilepix", "").putExtra("thumbnail", "")).setup().get();
        page.openmenu(null);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 2 of the profile menu dialog opens the doctor's certifications.
        menu.getListView().performItemClick(null, 2, 2);
        certifications list = Robolectric.buildActivity(certifications.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The title is the name extra followed by the nav_certifications string.
        assertEquals("Ben Eze " + app().getString(R.string.nav_certifications), list.getTitle().toString());
        // The add button is hidden because the list belongs to another user.
        assertEquals(View.GONE, list.findViewById(R.id.add_certification).getVisibility());
        waitForRow(list.findViewById(R.id.recycleView), name).findViewById(R.id.container).performClick();
        view_certification view = Robolectric.buildActivity(view_certification.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(name, view.getTitle().toString());
        assertTrue(((TextView) view.findViewById(R.id.details)).getText().toString().contains("Skin institute"));
        RecyclerView files = view.findViewById(R.id.gallery);
        waitFor(() -> layout(files).getChildCount() == 1 && ((ImageView) files.getChildAt(0).findViewById(R.id.img_profile)).getDrawable() != null);

        // once the doctor has deleted it, viewing it again removes the patient's copy
        String guid = view.getIntent().getStringExtra("guid");
        long certificationid = new certificationController(app()).getOfflineCertificationGuid(guid).getServerid();
        // Deletes the certification over the API as the doctor, using the Basic header built by
        // auth.
        httputils.HttpAction(app().getString(R.string.derm_api) + "api/user/" + ben.getInt("id") + "/certification/" + certificationid, null, "DELETE", "Basic " + auth("dr.ben", "doctor2"));
        // Rebuilt with the same intent, the view refreshes from the server and finds the
        // certification gone.
        Robolectric.buildActivity(view_certification.class, view.getIntent()).setup();
        waitFor(() -> new certificationController(app()).getOfflineCertificationGuid(guid) == null);
        // opened once more with no copy left: the server has none either
        Robolectric.buildActivity(view_certification.class, view.getIntent()).setup();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && app().getString(R.string.certification_may_have_been_deleted)
                .equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
    }

    /**
     * Deletes a certification from the doctor's own list through the long-click menu and a
     * confirmation, then checks that the row count drops by one and that the server's list no
     * longer holds the name.
     */
    @Test
    public void doctorDeletesOwnCertification() throws Exception {
        // Uploaded through the API before the app signs in, so the list's fetch includes it.
        String name = uploadCertification("dr.ada", "doctor1", "Old permit " + UUID.randomUUID());
        signIn("dr.ada", "doctor1");
        connected(service());
        certifications list = ownCertifications().get();
        RecyclerView rows = list.findViewById(R.id.recycleView);
        View row = waitForRow(rows, name);
        // The long click opens a menu; item 0 of it, then the positive button of the next dialog,
        // confirms the deletion.
        row.findViewById(R.id.container).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        int before = rows.getAdapter().getItemCount();
        waitFor(() -> rows.getAdapter().getItemCount() == before - 1);
        // Signing in over the API gives the doctor's numeric id for the certification list URL.
        JSONObject ada = signInOnline("dr.ada", "doctor1");
        assertFalse(httputils.HttpAction(app().getString(R.string.derm_api) + "api/user/" + ada.getInt("id") + "/certification", null, "GET", "Basic " + auth("dr.ada", "doctor1")).contains(name));
    }

    /**
     * Binds one issue row per upload state, each model carrying a progress of 45. It checks that
     * the progress bar shows only while uploading or uploaded, that the retry button shows only
     * when the upload failed, and that a visible bar holds 45.
     */
    @Test
    public void issueRowsShowProgressWhileUploadingAndRetryOnlyWhenFailed() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<InfectionModel> issues = new ArrayList<>();
        for (IssueUploadProgressStateModel state : new IssueUploadProgressStateModel[]{IssueUploadProgressStateModel.UPLOADING_PROGRESS_STATE,
                IssueUploadProgressStateModel.UPLOADED_PROGRESS_STATE, IssueUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE, IssueUploadProgressStateModel.COMPLETED_STATE}) {
            // The state is stored by its ordinal, and issues.size() gives each model its position
            // as a distinct number.
            issues.add(new InfectionModel(null, "rash", 0L, 0, issues.size(), null, UUID.randomUUID().toString(), null, 1, state.ordinal(), 45));
        }
        issue_listDataAdapter adapter = new issue_listDataAdapter(issues, screen);
        // Each pair is the expected visibility of the progress bar and of the retry button, in the
        // order of the states above.
        int[][] expected = {{View.VISIBLE, View.GONE}, {View.VISIBLE, View.GONE}, {View.GONE, View.VISIBLE}, {View.GONE, View.GONE}};
        for (int i = 0; i < issues.size(); i++) {
            // A fresh holder per row means no view keeps state from an earlier bind.
            issue_listDataAdapter.issue_list_itemViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), i);
            adapter.onBindViewHolder(row, i);
            assertEquals(expected[i][0], row.getPrbUploadItem().getVisibility());
            assertEquals(expected[i][1], row.getBtnRetry().getVisibility());
            if (expected[i][0] == View.VISIBLE) assertEquals(45, row.getPrbUploadItem().getProgress());
        }
    }

    /**
     * Saves two local certifications in the uploading state, builds the adapter on the stored
     * list, then passes update a fresh copy of the second one, as an upload's progress report
     * would. The adapter must report false, keep two rows and leave the first row's name
     * unchanged.
     */
    @Test
    public void pendingCertificationUpdateReplacesOnlyItsOwnRow() {
        signIn("dr.ada", "doctor1");
        certificationController controller = new certificationController(app());
        for (String name : new String[]{"First", "Second"}) {
            // Server id -1 and the uploading state's ordinal describe a certification that has not
            // reached the server yet.
            controller.saveCertification(new CertificationModel(-1, UUID.randomUUID().toString(), null, 1, 1, name, "", "", controller.getU().getServerid(), "", "",
                    System.currentTimeMillis(), null, null, "image/jpeg", controller.getU(), new ArrayList<>(), 0, null, null, CertificationUploadProgressState.UPLOADING_PROGRESS_STATE.ordinal(), 0));
        }
        List<CertificationModel> rows = controller.getOfflineCertifications(controller.getU().getServerid());
        certificationsDataAdapter adapter = new certificationsDataAdapter(Robolectric.buildActivity(Activity.class).setup().get(), rows, true, null);
        // the upload of the second one reports progress
        assertFalse(adapter.update(controller.getOfflineCertificationGuid(rows.get(1).getGuid())));
        assertEquals(2, adapter.getItemCount());
        assertEquals("First", rows.get(0).getName());
        assertEquals("Second", rows.get(1).getName());
    }

    /**
     * Binds one holder first to a completed certification and then to an uploading one, as
     * recycling does. The uploading row must take no click or long click left from the completed
     * row. After the first model is marked as on the server and bound again, the progress bar from
     * the uploading bind must be hidden.
     */
    @Test
    public void aRecycledCertificationRowKeepsNoActionOrProgressOfTheRowBefore() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<CertificationModel> rows = new ArrayList<>();
        for (CertificationUploadProgressState state : new CertificationUploadProgressState[]{CertificationUploadProgressState.COMPLETED_STATE, CertificationUploadProgressState.UPLOADING_PROGRESS_STATE}) {
            rows.add(new CertificationModel(-1, UUID.randomUUID().toString(), 0L, 1, 1, "Permit", "", "", 1, "", "", 0L, null, null, "image/jpeg", null, new ArrayList<>(), 0, null, null, state.ordinal(), 30));
        }
        certificationsDataAdapter adapter = new certificationsDataAdapter(screen, rows, true, null);
        FrameLayout list = new FrameLayout(screen);
        certificationsDataAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        // The row's view is attached to a parent, as it would be inside a list, before it is
        // bound.
        list.addView(row.itemView);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        View container = row.itemView.findViewById(R.id.container);
        container.performClick();
        // No started activity shows that the click listener from the completed row was not kept.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // performLongClick returns false when no listener handles the long click.
        assertFalse(container.performLongClick());
        // setIslocal(false) marks the first model as stored on the server.
        rows.get(0).setIslocal(false); // the first one is on the server now
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.progress_upload).getVisibility());
    }

    /**
     * Binds a holder to the last of three preview images and deletes it. The callback must receive
     * the first file left at index 0, "a.jpg", so the preview selects a remaining image.
     */
    @Test
    public void deletingAPreviewImageChoosesTheFirstLeftAtItsIndex() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<CertificationFileModel> files = new ArrayList<>();
        for (String f : new String[]{"a.jpg", "b.jpg", "c.jpg"}) files.add(new CertificationFileModel(f, f, null, null, 0L, null, "g", 0, 0, "image/jpeg"));
        List<Object> chosen = new ArrayList<>();
        // The callback records the chosen model's local file and position, in that order.
        imagePreviewDataAdapter adapter = new imagePreviewDataAdapter(files, screen, (model, position) -> chosen.addAll(List.of(model.getLocalfile(), position)));
        imagePreviewDataAdapter.ViewHolder last = adapter.createViewHolder(new FrameLayout(screen), 0);
        // The holder is bound to position 2, the last image, before its delete button is clicked.
        adapter.bindViewHolder(last, 2);
        last.itemView.findViewById(R.id.button_delete).performClick();
        assertEquals(List.of("a.jpg", 0), chosen);
    }

    // ---- helpers

    /** The patient's home screen on its issues tab. */
    static issues issuesTab() {
        // Launched with the "opennormal" viewcommand extra, as the tests expect the app to open
        // the home screen.
        patient_home home = Robolectric.buildActivity(patient_home.class,
                new Intent(app(), patient_home.class).putExtra("viewcommand", "opennormal")).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.BottomNavigation)).setSelectedItemId(R.id.issue);
        // Idling lets the fragment switch commit before findFragmentById looks for the issues
        // fragment in mainframe.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (issues) home.getSupportFragmentManager().findFragmentById(R.id.mainframe);
    }

    /** The doctor's own certifications, opened from the home screen's drawer. */
    static ActivityController<certifications> ownCertifications() {
        // The doctor's home is built without extras, and the drawer item's started intent opens
        // the list.
        doctor_home home = Robolectric.buildActivity(doctor_home.class).setup().get();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_certifications));
        return Robolectric.buildActivity(certifications.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Signs in over the API as another device would; the user's public profile. */
    static JSONObject signInOnline(String user, String password) throws Exception {
        // Posts the credentials as a JSON body with no auth header; the payload object carries the
        // user's numeric "id".
        return new JSONObject(httputils.HttpAction(app().getString(R.string.derm_api) + "api/account/login",
                new JSONObject().put("username", user).put("password", password), "POST", null)).getJSONObject("PayLoad");
    }

    /** The doctor's device uploads a certification (issuer "Skin institute") with one image; its name. */
    static String uploadCertification(String user, String password, String name) throws Exception {
        // Signs in first only to get the numeric user id for the upload URL.
        MultipartUtility upload = new MultipartUtility(app().getString(R.string.derm_api) + "api/user/" + signInOnline(user, password).getInt("id") + "/certification", "us-ascii", auth(user, password));
        upload.addFormField("name", name);
        upload.addFormField("issuer", "Skin institute");
        upload.addFilePart("file_0", new File(photo(Color.GREEN).getPath()));
        upload.finish();
        return name;
    }

    /** The list row showing this text, once it shows. */
    static View waitForRow(RecyclerView rows, String text) throws Exception {
        // A one-element array lets the lambda store its result; if several rows match, the last
        // one wins.
        View[] row = {null};
        waitFor(() -> {
            for (int i = 0; i < layout(rows).getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_details)).getText().toString().equals(text)) row[0] = rows.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new patient, registered and signed in through the app. */
    static String newPatient() {
        // Eight characters of a random UUID keep usernames unique across runs.
        String u = "pat" + UUID.randomUUID().toString().substring(0, 8);
        assertTrue(new AccountController(app()).createaccount("Pat", "Ient", u, "secret1", u + "@example.com", "").isStatus());
        signIn(u, "secret1");
        return u;
    }

    static String auth(String user, String password) {
        // Builds the Basic credential: base64 of "user:password" in UTF-8, for example auth("a",
        // "b") encodes "a:b" to "YTpi". HttpAction calls add the "Basic " prefix themselves, while
        // MultipartUtility and Device receive it bare.
        return Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** Waits until the service's hub connection is up. */
    static void connected(dermservice s) throws Exception {
        // Reads the service's private mHubConnection by reflection, so renaming that field breaks
        // every test that waits for a connection.
        Field f = dermservice.class.getDeclaredField("mHubConnection");
        f.setAccessible(true);
        waitFor(() -> f.get(s) != null && ((HubConnection) f.get(s)).getState() == ConnectionState.Connected);
    }

    /** A photo as the gallery hands one over: a small JPEG file outside the app. */
    static Uri photo(Color color) throws Exception {
        // Each call writes a new temporary 64 by 48 JPEG, so every photo is a distinct file with
        // its own path.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().setColor(color);
        img.getGraphics().fillRect(0, 0, 64, 48);
        File f = File.createTempFile("photo", ".jpg");
        ImageIO.write(img, "jpg", f);
        return Uri.fromFile(f);
    }

    /** The gallery's answer to the screen's ACTION_GET_CONTENT request. */
    static void pick(Activity screen, Uri... photos) {
        // Takes the screen's next startActivityForResult request and requires it to be a gallery
        // pick. At least one URI must be given, since photos[0] is read unconditionally.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        ClipData clip = ClipData.newRawUri("", photos[0]);
        // Further photos go into the same ClipData as extra items, which is how multi-select
        // arrives.
        for (int i = 1; i < photos.length; i++) clip.addItem(new ClipData.Item(photos[i]));
        Intent data = new Intent();
        data.setClipData(clip);
        // The result is delivered as RESULT_OK with the ClipData to the request that was taken.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** Opens upload_issue as launched, writes the complaint, picks the photos and sends. */
    static upload_issue sendIssue(Intent launched, String message, Uri... photos) {
        upload_issue screen = Robolectric.buildActivity(upload_issue.class, launched).setup().get();
        // Idling runs work posted during setup before the message field is filled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.edit_issue_message)).setText(message);
        // pickImage(null) starts the gallery request that pick then answers.
        screen.pickImage(null);
        pick(screen, photos);
        // Returns the screen after sending so callers can check, for example, that it is
        // finishing.
        screen.sendIssue(null);
        return screen;
    }

    static SessionThreadModel threadWithOrNull(String username) {
        for (SessionThreadModel t : new sessionController(app()).getthreads()) {
            // The username match ignores case, and the first matching thread is returned.
            if (t.getOtheruser_username().equalsIgnoreCase(username)) return t;
        }
        return null;
    }

    static SessionThreadModel threadWith(String username) {
        SessionThreadModel t = threadWithOrNull(username);
        assertNotNull(t);
        return t;
    }

    static List<SessionMessageModel> messages(SessionThreadModel t) {
        // Messages are looked up by the other user's id, not by the thread object itself.
        return new sessionController(app()).getmessages(t.getOtheruser_id());
    }

    /** session_chat as the session list opens it. */
    static Intent chatIntent(SessionThreadModel t) {
        // Carries the extras the session list passes to the chat; email is always empty.
        return new Intent(app(), session_chat.class).putExtra("servid", t.getOtheruser_id())
                .putExtra("name", t.getOtheruser_firstname() + " " + t.getOtheruser_lastname())
                .putExtra("username", t.getOtheruser_username()).putExtra("firstname", t.getOtheruser_firstname())
                .putExtra("lastname", t.getOtheruser_lastname()).putExtra("profilepix", t.getOtheruser_profile())
                .putExtra("thumbnail", t.getThumbnail()).putExtra("rolename", t.getOtheruser_role()).putExtra("email", "");
    }

    /** The chat shows the message's sent time (until it is sent, the time it was added) and no day header of 1970. */
    static boolean showsItsDate(RecyclerView rv, SessionMessageModel m) {
        // Falls back to the time added while datesent is 0, which is how an unconfirmed message is
        // shown.
        long when = m.getDatesent() != 0 ? m.getDatesent() : m.getDateadded();
        // The second check rejects a day header formatted from epoch 0 in the app's pattern, which
        // would show up if a zero datesent were used as a date.
        return AccountTest.shows(rv, dateutils.getTimeStampFormatDate(when)) && !AccountTest.shows(rv, new SimpleDateFormat("yyyy-M-dd").format(new Date(0)));
    }

    static RecyclerView layout(RecyclerView rv) {
        // Measures at an exact 1080 by 1920 and lays out, so that the RecyclerView creates its
        // visible rows as children before they are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static String text(RecyclerView rv, int id) {
        // Reads row 0 only; gives "" when there are no rows or the row has no view with that id.
        View row = layout(rv).getChildCount() > 0 ? rv.getChildAt(0) : null;
        TextView t = row == null ? null : row.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    static String rowText(RecyclerView rv, int position) {
        // Gives "" while there are fewer laid-out rows than position + 1, which keeps waits
        // polling until the row appears.
        View row = layout(rv).getChildCount() > position ? rv.getChildAt(position) : null;
        return row == null ? "" : ((TextView) row.findViewById(R.id.tv_upload_item_message)).getText().toString();
    }

    /** Another user's device straight on the hub; keeps the chat messages it receives. */
    static class Device {
        /**
         * Copy-on-write, so the hub's callback thread can add messages while the test thread
         * iterates over them in texts.
         */
        final List<JSONObject> received = new CopyOnWriteArrayList<>();
        final HubConnection con = new HubConnection(app().getString(R.string.derm_api));
        final HubProxy proxy;

        Device(String user, String password) throws Exception {
            String a = auth(user, password);
            // Each request carries the raw base64 credential in an AUTHORIZATION header, without
            // the "Basic " prefix.
            con.setCredentials(request -> request.addHeader("AUTHORIZATION", a));
            proxy = con.createHubProxy(app().getString(R.string.derm_api_hub));
            // The hub calls the method named recievemessage, spelled as it stands. Each message is
            // turned back into JSON through Gson so that texts can read it.
            proxy.subscribe(new Object() {
                public void recievemessage(Object message) throws Exception {
                    received.add(new JSONObject(new Gson().toJson(message)));
                }
            });
            // Blocks until the connection has started, so no message can arrive before the
            // subscription.
            con.start().get();
        }

        /** The texts of the issue messages received from this user. */
        List<String> texts(String from) throws Exception {
            List<String> texts = new ArrayList<>();
            for (JSONObject m : received) {
                // A message counts when its otheruser's username equals the sender and its type
                // value is "infection"; msg holds the text.
                JSONObject msg = m.getJSONObject("message");
                if (m.getJSONObject("otheruser").getString("username").equals(from) && msg.getJSONObject("type").getString("value").equals("infection")) texts.add(msg.getString("msg"));
            }
            return texts;
        }

        void close() {
            // Stops the connection so it receives nothing after its test has ended.
            con.stop();
        }
    }
}
