/*
 * Exercises invoices end to end: doctors build templates and send invoices from the chat, patients
 * see and open them, and card payments go through the pay form against the backend. The server is
 * reached two ways, through the app's screens and controllers and directly over HTTP and a second
 * hub connection opened as another user, so each side can be checked against the other. Fresh
 * patients are registered per test while the two doctor accounts are shared. A static flag on the
 * payment SDK decides whether a charge succeeds, and it is cleared after every test.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.sessionController;
import com.galvevik.controllers.transactionController;
import com.galvevik.models.InvoiceModel;
import com.galvevik.services.dermservice;
import com.galvevik.tasks.DownloadImageTask;
import com.galvevik.utils.httputils;
import com.galvevik.views.create_invoice;
import com.galvevik.views.invoice;
import com.galvevik.views.invoice_list;
import com.galvevik.views.pay;
import com.galvevik.views.session_chat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import co.paystack.android.PaystackSdk;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

public class InvoicesTest extends AppTest {
    /**
     * The backend's base address, and the password given to every patient these tests register.
     */
    static final String API = "http://127.0.0.1:8085/", PASS = "secret1";

    @After
    public void close() {
        // The payment flag is static and outlives a test, so leaving it set would make charges in
        // later tests succeed.
        PaystackSdk.paid = false;
    }

    @Test
    public void doctorSavesTemplateOfTwoItems() throws Exception {
        signIn("dr.ada", "doctor1");
        service();
        // The is_template extra opens the screen in template mode, where sending saves the
        // template instead of billing anyone.
        create_invoice screen = open(create_invoice.class, new Intent().putExtra("is_template", true));
        addItem(screen, "Consult", "First visit", "5000", "1");
        addItem(screen, "Tests", "Lab tests", "1500", "2");
        // The third item is added only to be removed, which checks that deleting a row drops it
        // from the saved template.
        addItem(screen, "Extra", "Not wanted", "100", "1");
        // Long-clicking a row opens a dialog whose negative button removes that row.
        rows(screen.findViewById(R.id.tb_invoice)).getChildAt(2).performLongClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(screen).clickMenuItem(R.id.action_send);
        waitFor(() -> screen.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));

        create_invoice again = open(create_invoice.class, new Intent().putExtra("is_template", true));
        // 5000 × 1 + 1500 × 2 = 8000; this screen prints the total without digit grouping, unlike
        // the chat's "8,000.00".
        waitFor(() -> rows(again.findViewById(R.id.tb_invoice)).getChildCount() == 2 && shows(again, "Total: NGN 8000.00"));
        assertTrue(shows(again, "Lab tests"));

        // fetched online once more, then opened with the backend unreachable: the stored template keeps its items
        open(create_invoice.class, new Intent().putExtra("is_template", true));
        settle();
        // While the resource is open the backend cannot be reached; closing it at the end of the
        // block restores access.
        try (AutoCloseable down = unreachable("/")) {
            create_invoice offline = open(create_invoice.class, new Intent().putExtra("is_template", true));
            settle();
            // Only the two kept items come back from local storage, so the removed one was never
            // stored.
            assertEquals(2, rows(offline.findViewById(R.id.tb_invoice)).getChildCount());
            assertTrue(shows(offline, "Total: NGN 8000.00") && shows(offline, "Lab tests"));
        }
    }

    @Test
    public void doctorSendsInvoiceFromChatAndResendsIt() throws Exception {
        String patient = newPatient();
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        // The handler's public method name is matched to the hub event it receives; each message's
        // "message" object is kept for the checks below.
        hubAs(patient, new Object() {
            public void recievemessage(Object m) throws Exception {
                got.add(new JSONObject(new Gson().toJson(m)).getJSONObject("message"));
            }
        });
        signIn("dr.ben", "doctor2");
        online(service());
        // The chat is opened with the patient's server id and display fields passed as extras.
        session_chat chat = open(session_chat.class, new Intent().putExtra("servid", id(patient)).putExtra("username", patient)
                .putExtra("firstname", "Pat").putExtra("lastname", "Ient").putExtra("name", "Pat Ient").putExtra("profilepix", ""));
        ((EditText) chat.findViewById(R.id.edttext_writemessage)).setText("Your results are in");
        // A text message is sent first, so the chat already has messages when the invoice is
        // added; the next test covers a chat without any.
        chat.findViewById(R.id.button_send).performClick();
        shadowOf(chat).clickMenuItem(R.id.action_invoice);
        // The invoice menu starts create_invoice, and the test opens it with the same intent the
        // chat started.
        create_invoice screen = open(create_invoice.class, shadowOf(chat).getNextStartedActivity());
        addItem(screen, "Consult", "Video consult", "5000", "1");
        addItem(screen, "Tests", "Lab tests", "1500", "2");
        // Send is pressed twice before either confirm dialog is answered, leaving two dialogs open
        // at once.
        shadowOf(screen).clickMenuItem(R.id.action_send);
        Dialog first = ShadowDialog.getLatestDialog();
        shadowOf(screen).clickMenuItem(R.id.action_send);
        Dialog second = ShadowDialog.getLatestDialog();
        click(first, DialogInterface.BUTTON_POSITIVE);

        // The patient receives a message of media type derm/inv, and the doctor's chat shows the
        // grouped total.
        waitFor(() -> got.stream().anyMatch(m -> m.optString("mediatype").equals("derm/inv")) && shows(chat, "Total: NGN 8,000.00"));
        // The invoice id is taken from the first invoice message the patient received.
        long invid = got.stream().filter(m -> m.optString("mediatype").equals("derm/inv")).findFirst().get().getLong("invoiceid");
        // The invoice is stored locally only after sending completes, so the test polls for it.
        waitFor(() -> new sessionController(app()).getofflineinvoice(invid) != null);
        assertEquals(2, new sessionController(app()).getofflineinvoice(invid).getItems().size());

        // The second confirm sends the same invoice again: the server keeps one, and it stays sent here.
        click(second, DialogInterface.BUTTON_POSITIVE);
        // The second confirm delivers a second invoice message to the patient.
        waitFor(() -> got.stream().filter(m -> m.optString("mediatype").equals("derm/inv")).count() == 2);
        InvoiceModel sent = new sessionController(app()).getofflineinvoice(invid);
        assertTrue(sent.getissuccessful());
        assertEquals(2, sent.getItems().size());
        // The local chat with the patient still holds a single invoice message.
        assertEquals(1, new sessionController(app()).getmessages(id(patient)).stream().filter(m -> m.getType_value().equals("invoice")).count());
        JSONArray onServer = invoices(patient);
        // The server lists exactly one invoice for the patient, with the 8000 total.
        assertEquals(1, onServer.length());
        assertEquals(8000, onServer.getJSONObject(0).getDouble("total"), 0);
    }

    @Test
    public void aChatWithNoMessagesYetCanBeBilled() throws Exception {
        String patient = newPatient();
        List<String> got = new CopyOnWriteArrayList<>();
        hubAs(patient, new Object() {
            public void recievemessage(Object m) {
                got.add(new Gson().toJson(m));
            }
        });
        signIn("dr.ben", "doctor2");
        online(service());
        // No name extras are passed, so the username is the only name the screens receive.
        session_chat chat = open(session_chat.class, new Intent().putExtra("servid", id(patient)).putExtra("username", patient));
        shadowOf(chat).clickMenuItem(R.id.action_invoice);
        create_invoice screen = open(create_invoice.class, shadowOf(chat).getNextStartedActivity());
        // With no names given, the invoice screen's title falls back to the patient's username.
        assertEquals(patient, screen.getTitle().toString());
        addItem(screen, "Consult", "Video consult", "5000", "1");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        click(DialogInterface.BUTTON_POSITIVE);
        // The patient receives exactly one message, and a local session thread now exists for a
        // chat that had none.
        waitFor(() -> got.size() == 1 && new sessionController(app()).getsessionthread(id(patient)) != null);
        session_chat reopened = open(session_chat.class, new Intent().putExtra("servid", id(patient)).putExtra("username", patient));
        // Reopening the chat shows the invoice from the stored thread.
        waitFor(() -> shows(reopened, "Total: NGN 5,000.00"));
    }

    @Test
    public void patientSeesInvoiceInChat() throws Exception {
        String patient = newPatient();
        signIn(patient, PASS);
        online(service());
        // The doctor bills this patient through a second hub connection while the app is connected
        // as the patient.
        long invid = bill(patient);
        int doctor = id("dr.ben");
        // The invoice reaches the app as a chat message before the chat is opened.
        waitFor(() -> !new sessionController(app()).getmessages(doctor).isEmpty());
        session_chat chat = open(session_chat.class, new Intent().putExtra("servid", doctor).putExtra("username", "dr.ben"));
        // An unpaid invoice shows the not-paid label next to its total.
        waitFor(() -> shows(chat, "Total: NGN 8,000.00") && shows(chat, chat.getString(R.string.invoice_not_paid)));
        // Tapping the invoice panel starts the invoice screen with the invoice's server id.
        chat.findViewById(R.id.other_chat_invoice_panel).performClick();
        assertEquals(invid, shadowOf(chat).getNextStartedActivity().getLongExtra("serverid", 0));
    }

    @Test
    public void invoiceLogoCutOffPartwayIsFetchedWholeOnRetry() throws Exception {
        // The expected bytes come from a generated red photo file.
        byte[] jpeg = Files.readAllBytes(Paths.get(UploadsTest.photo(java.awt.Color.RED).getPath()));
        // cutOnce is given the whole image and returns a server base address; going by the test's
        // title, the first download is cut off partway. The cache name is unique per run.
        String server = cutOnce(jpeg), cache = "inv_" + System.nanoTime();
        for (int i = 0; i < 2; i++) // the screen's retry makes a new task for the same cache name
            new DownloadImageTask(new ImageView(app()), new TextView(app()), new ProgressBar(app()), app(), server + "logo.jpg", cache).execute().get();
        // The cached file, named .png though it holds JPEG bytes, must equal the original byte for
        // byte, so nothing of the partial first download may remain.
        assertArrayEquals(jpeg, Files.readAllBytes(new File(app().getCacheDir(), cache + ".png").toPath()));
    }

    @Test
    public void patientOpensInvoiceFromListAndTheCardIsDeclined() throws Exception {
        long invid = billedPatientSignedIn();
        invoice_list list = open(invoice_list.class, new Intent());
        // The new patient has exactly one invoice, so the list should hold one row.
        waitFor(() -> rows(list.findViewById(R.id.table_invoice_list)).getChildCount() == 1);
        rows(list.findViewById(R.id.table_invoice_list)).getChildAt(0).performClick();
        invoice screen = open(invoice.class, shadowOf(list).getNextStartedActivity());
        waitFor(() -> shows(screen, "Video consult") && shows(screen, "Lab tests") && shows(screen, "Total: NGN 8,000.00"));
        assertTrue(shows(screen, screen.getString(R.string.invoice_not_paid)));
        // The pay button is visible while the invoice is unpaid.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_pay_invoice).getVisibility());
        screen.findViewById(R.id.btn_pay_invoice).performClick();
        Intent toPay = shadowOf(screen).getNextStartedActivity();
        // The pay screen is started with the invoice's server id.
        assertEquals(invid, toPay.getLongExtra("serverid", 0));

        pay form = open(pay.class, toPay);
        // The payment flag is false here, so the charge is declined.
        charge(form, "4084 0840 8408 4081");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The failure dialog appends the reason "Declined" to the failure text.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.derm_pay_failed_transaction) + " Declined"));
        // Neither the local copy nor the server's listing marks the invoice paid.
        assertFalse(new sessionController(app()).getofflineinvoice(invid).getispaid());
        assertFalse(invoiceOf(null, invid).getBoolean("ispaid"));
    }

    @Test
    public void anInvalidCardNumberIsRefusedByTheForm() throws Exception {
        long invid = billedPatientSignedIn();
        // Loads the patient's invoices into local storage, because the pay form finds no invoice
        // that is not stored here, as paymentRules shows.
        new sessionController(app()).getinvoices();
        pay form = open(pay.class, new Intent().putExtra("serverid", invid));
        charge(form, "4084 0840 8408 4082");
        // The form checks the number itself and shows a field error; with no dialog, no charge was
        // attempted.
        assertEquals("Invalid card number", ((EditText) form.findViewById(R.id.edit_card_number)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        // after a declined charge, a cleared number charges nothing
        charge(form, "4084084084084081");
        // The valid number is charged and declined, since the flag is false.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        charge(form, "");
        // An empty number gets its own error, and the latest dialog is still the one from the
        // declined charge, so no new charge began.
        assertEquals("Empty card number", ((EditText) form.findViewById(R.id.edit_card_number)).getError().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void withThePaymentServiceSetToPaidTheInvoiceTurnsPaid() throws Exception {
        long invid = billedPatientSignedIn();
        new sessionController(app()).getinvoices();
        // Set before the form opens; the @After method clears it again.
        PaystackSdk.paid = true;
        pay form = open(pay.class, new Intent().putExtra("serverid", invid));
        charge(form, "4084084084084081");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.derm_pay_successful_transaction)));
        assertTrue(new sessionController(app()).getofflineinvoice(invid).getispaid());
        // The stored transaction keeps the card masked except for its last four digits.
        assertEquals("XXXX-XXXX-XXXX-4081", new transactionController(app()).getofflinetransactions().get(0).getLast4digits());
        // The issuing doctor's listing on the server shows the invoice as paid too.
        assertTrue(invoiceOf("dr.ben", invid).getBoolean("ispaid"));

        // A paid invoice gets no new access code ("status": false): the progress dialog goes and the reason shows.
        ShadowDialog.reset();
        pay again = open(pay.class, new Intent().putExtra("serverid", invid));
        charge(again, "4084084084084081");
        waitFor(() -> ((TextView) again.findViewById(R.id.textview_backend_message)).getText().toString().contains("already paid"));
        // The progress dialog has been dismissed once the refusal arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void paymentRules() throws Exception {
        long invid = billedPatientSignedIn();
        // pay for an invoice not stored here: a message, no crash
        pay form = open(pay.class, new Intent().putExtra("serverid", 999999L));
        // Invoice 999999 is not stored locally, so the form shows the invalid-invoice message.
        assertTrue(shows(form, form.getString(R.string.error_invalid_invoice)));
        // verify: only an access code the backend issued counts, and only once the charge went through
        assertFalse(new JSONObject(get("api/gateway/paystack/verify/ac_made_up", null)).getBoolean("status"));
        String code = new JSONObject(get("api/gateway/paystack/get-access-code/" + invid, null)).getJSONObject("data").getString("access_code");
        // A real code verified before any charge reports "failed", and the invoice stays unpaid.
        assertEquals("failed", new JSONObject(get("api/gateway/paystack/verify/" + code, null)).getJSONObject("data").getString("status"));
        assertFalse(invoiceOf(null, invid).getBoolean("ispaid"));
        // the doctor who issued it gets no access code for it
        assertFalse(new JSONObject(get("api/gateway/paystack/get-access-code/" + invid, "dr.ben")).getBoolean("status"));
    }

    // --- helpers ---

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void click(int button) {
        // Acts on whichever dialog was shown last.
        click(ShadowDialog.getLatestDialog(), button);
    }

    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling the main looper runs work the click posted, so the dialog's effects are visible
        // when the call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void addItem(create_invoice screen, String name, String description, String cost, String qty) {
        // The add-item menu opens a dialog with four fields, confirmed with its positive button.
        shadowOf(screen).clickMenuItem(R.id.action_add_invoice_item);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editTextadd_invoice_name)).setText(name);
        ((EditText) d.findViewById(R.id.editTextadd_invoice_description)).setText(description);
        ((EditText) d.findViewById(R.id.editTextadd_invoice_cost)).setText(cost);
        ((EditText) d.findViewById(R.id.editTextadd_invoice_qty)).setText(qty);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    static void charge(pay form, String number) {
        ((EditText) form.findViewById(R.id.edit_card_number)).setText(number);
        ((EditText) form.findViewById(R.id.edit_cvc)).setText("408");
        ((EditText) form.findViewById(R.id.edit_expiry_month)).setText("12");
        ((EditText) form.findViewById(R.id.edit_expiry_year)).setText("2099");
        // Only the card number varies between calls; the CVC and expiry are always the same.
        form.findViewById(R.id.button_perform_transaction).performClick();
    }

    /** The data rows of a (stand-in) TableView: header, refresh indicator, then a scroll view holding the rows. */
    static ViewGroup rows(View table) {
        // Child 2 is the scroll view of that layout, and its first child holds the data rows.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) table).getChildAt(2)).getChildAt(0);
    }

    static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    static boolean shows(View v, String text) {
        // A substring match, so a longer label that contains the text also counts.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static String newPatient() {
        String user = "pat" + System.nanoTime();
        assertTrue(new AccountController(app()).createaccount("Pat", "Ient", user, PASS, user + "@mail.test", "patient").isStatus());
        return user;
    }

    static String pass(String user) {
        // The two doctor accounts have their own passwords; every other user is taken to be a
        // patient registered with PASS.
        return "dr.ada".equals(user) ? "doctor1" : "dr.ben".equals(user) ? "doctor2" : PASS;
    }

    static String auth(String user) {
        // Encodes "user:password" for HTTP Basic auth; getBytes uses the platform's default
        // charset.
        return Base64.getEncoder().encodeToString((user + ":" + pass(user)).getBytes());
    }

    static int id(String user) throws Exception {
        JSONObject body = new JSONObject().put("username", user).put("password", pass(user));
        // Logs in over HTTP as the user and reads the numeric id from the PayLoad object.
        return new JSONObject(httputils.HttpAction(API + "api/account/login", body, "POST", null)).getJSONObject("PayLoad").getInt("id");
    }

    /** GET as the user (null: the signed-in user of the app). */
    static String get(String path, String user) throws Exception {
        // A null user means the app's signed-in user, whose stored credentials are used as they
        // are.
        String a = user == null ? new sessionController(app()).getuser().authentication : auth(user);
        return httputils.HttpAction(API + path, null, "GET", "Basic " + a);
    }

    static JSONArray invoices(String user) throws Exception {
        return new JSONArray(get("api/session/invoices?usr=", user));
    }

    /** The invoice as the server lists it to that user. */
    static JSONObject invoiceOf(String user, long invid) throws Exception {
        JSONArray all = invoices(user);
        // Linear scan of the user's listing; returns null when the invoice is absent.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getLong("invid") == invid) return all.getJSONObject(i);
        return null;
    }

    /** A second hub connection as that user, through the SignalR stand-in client. */
    static HubProxy hubAs(String user, Object handler) throws Exception {
        HubConnection hub = new HubConnection(API);
        // Every request on this connection carries that user's Basic credentials in the
        // AUTHORIZATION header.
        hub.setCredentials(r -> r.addHeader("AUTHORIZATION", auth(user)));
        HubProxy proxy = hub.createHubProxy("dermhub");
        // The handler is subscribed before the connection starts, so it is already in place for
        // the first message.
        proxy.subscribe(handler);
        // get() blocks until the connection has started.
        hub.start().get();
        return proxy;
    }

    /** Waits until the app's service is connected to the hub. */
    static void online(dermservice ds) throws Exception {
        // Reads the service's private field by reflection, so renaming that field breaks this
        // helper.
        Field f = dermservice.class.getDeclaredField("mHubConnection");
        f.setAccessible(true);
        // The field stays null until the service creates the connection, so both conditions are
        // polled.
        waitFor(() -> f.get(ds) != null && ((HubConnection) f.get(ds)).getState() == ConnectionState.Connected);
    }

    /** dr.ben bills the (new) patient two items, 8000 in all, through the hub; the invoice's id. */
    static long bill(String patient) throws Exception {
        JsonArray items = new JsonArray();
        // 5000 × 1 plus 1500 × 2 gives the 8000 total the tests expect.
        items.add(item("Consult", "Video consult", 5000, 1));
        items.add(item("Tests", "Lab tests", 1500, 2));
        JsonObject inv = new JsonObject();
        // The keys follow the hub's own spelling, including "recieveusername".
        inv.addProperty("recieveusername", patient);
        inv.add("items", items);
        // The empty handler object handles no events; the second argument is a fresh random UUID
        // on each call.
        hubAs("dr.ben", new Object()).invoke("sendinvoice", inv, java.util.UUID.randomUUID().toString());
        // A new patient has no other invoice, so once the server lists one, index 0 is this
        // invoice.
        waitFor(() -> invoices(patient).length() == 1);
        return invoices(patient).getJSONObject(0).getLong("invid");
    }

    static JsonObject item(String name, String description, double cost, int qty) {
        JsonObject i = new JsonObject();
        i.addProperty("itemname", name);
        i.addProperty("itemdescription", description);
        i.addProperty("cost", cost);
        i.addProperty("qty", qty);
        return i;
    }

    static long billedPatientSignedIn() throws Exception {
        String patient = newPatient();
        signIn(patient, PASS);
        service();
        // The patient is signed in with the service running before being billed.
        return bill(patient);
    }
}
