/*
 * Robolectric tests that drive the sign-in, home and account screens against a backend shared by
 * all tests, so every new account gets a unique name. The static helpers build activities through
 * setup, consume the intents a screen starts, wait for toasts or visible text, and walk view trees
 * to find widgets. They also answer a picture request with a generated PNG and inject pushes
 * through the push SDK. signIn, service and waitFor are inherited from AppTest. Several tests read
 * the resulting state back through AccountController or homeController after the screens have
 * acted, so they check what was stored and not only what was shown.
 */
package com.galvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.homeController;
import com.galvevik.models.UserModel;
import com.galvevik.views.about;
import com.galvevik.views.create_invoice;
import com.galvevik.views.doctor_list;
import com.galvevik.views.explore;
import com.galvevik.views.invoice;
import com.galvevik.views.issues;
import com.galvevik.views.mail;
import com.galvevik.views.patient_list;
import com.galvevik.views.session;
import com.galvevik.views.session_chat;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.galvevik.db.databaseconstants;
import com.galvevik.db.dbadapter;
import com.galvevik.models.NarrateModel;
import com.galvevik.models.UserOfficeModel;
import com.galvevik.models.VersionModel;
import com.galvevik.views.SlideNarrator;
import com.galvevik.views.Tutorial;
import com.galvevik.views.buy_coins;
import com.galvevik.views.doctor_home;
import com.galvevik.views.login;
import com.galvevik.views.narrator;
import com.galvevik.views.office_settings;
import com.galvevik.views.patient_home;
import com.galvevik.views.profile_settings;
import com.galvevik.views.report_problem;
import com.galvevik.views.third_party_connect;
import com.galvevik.views.update_prompt;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Sign-in, the two homes and the account screens (issues 3 and 8). */
public class AccountTest extends AppTest {
    /**
     * The Robolectric application context, used for controllers, preferences and intents.
     */
    static Context app() { return RuntimeEnvironment.getApplication(); }

    /** A new patient, registered through the app's AccountController (the backend is shared by all tests). */
    static String newPatient() {
        String name = "pat" + System.nanoTime();
        // Asserting the status stops the test right away if registration failed.
        assertTrue(new AccountController(app()).createaccount("Pat", "Ient", name, "secret", name + "@example.com", "").isStatus());
        return name;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start and resume before it is returned; a null
        // intent is accepted.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent home(Class<?> screen) {
        // The home intent carries the normal-open view command under the view-command key.
        return new Intent(app(), screen).putExtra(databaseconstants.intent_open_home_view_command, databaseconstants.intent_open_normal_command);
    }

    static Intent next(Activity a) throws Exception {
        // Waits until the screen has started something, then consumes that intent, so each later
        // call returns the next one.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The intent the screen started for the given screen, among those it started. */
    static Intent started(Activity a, Class<?> screen) {
        // Consumes started intents in order until one targets the class; the skipped intents are
        // lost, and an AssertionError is thrown when none matches.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    static void toast(String text) throws Exception {
        // Matches the latest toast only, and only when its text is exactly equal.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** True when a visible TextView under v shows the text. */
    static boolean shows(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree, because the recursion stops there.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The first view under v of the type, showing the text when one is given. */
    static <T extends View> T find(View v, Class<T> type, String text) {
        // When text is given the view is cast to TextView, so text matching works only for
        // TextView types such as Button or EditText; the search is depth-first and v itself is
        // checked first.
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Class<?> shown(AppCompatActivity home, int frame) {
        // Runs the pending main-looper work so fragment transactions have committed before the
        // frame is read; an empty frame makes this throw.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(frame).getClass();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The device's picture picker: answers the screen's request with a 300x200 picture. */
    static void pickPicture(Activity a) throws Exception {
        File f = File.createTempFile("picked", ".png");
        // A blank 300x200 RGB image written as PNG to a temporary file.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", f);
        // The screen's last request for a result must be a GET_CONTENT request, and the file's Uri
        // is returned to it as RESULT_OK.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** A push of the given type arriving through the push service. */
    static void push(String type) throws Exception {
        // Title, body and additionalData.type all carry the same type string.
        OneSignal.handlePush(app(), new JSONObject().put("title", type).put("body", type)
                .put("additionalData", new JSONObject().put("type", type)), false);
    }

    static NarrateModel flags() {
        // A fresh read of the stored narrate flags on each call.
        return new AccountController(app()).getNarateModel();
    }

    @Test
    public void newPatientRegistersAndLandsOnPatientHome() throws Exception {
        // Registration must lead to patient_home, whose header, narrator, tab-to-fragment order
        // and drawer items are then checked.
        login screen = open(login.class, null);
        screen.showRegister(null);
        String name = "reg" + System.nanoTime();
        type(screen, R.id.register_firstname, "Rita");
        type(screen, R.id.register_lastname, "Gee");
        type(screen, R.id.register_username, name);
        type(screen, R.id.register_password, "pw1");
        type(screen, R.id.register_email, name + "@example.com");
        screen.register(null);
        Intent intent = next(screen);
        assertEquals(patient_home.class.getName(), intent.getComponent().getClassName());
        assertEquals("opennormal", intent.getStringExtra("viewcommand"));
        service();
        patient_home home = open(patient_home.class, intent);
        assertEquals("Rita Gee", text(home, R.id.tv_nav_header_fullname));
        assertEquals("PATIENT", text(home, R.id.tv_nav_header_status));
        // The narrator must be among the intents the new home started.
        started(home, narrator.class);
        BottomNavigationView tabs = home.findViewById(R.id.BottomNavigation);
        Class<?>[] fragments = {session.class, doctor_list.class, explore.class, issues.class};
        for (int i = 0; i < fragments.length; i++) {
            // Tab i of the bottom menu must show fragments[i], so the menu order matters.
            tabs.setSelectedItemId(tabs.getMenu().getItem(i).getItemId());
            assertEquals(fragments[i], shown(home, R.id.mainframe));
        }
        tabs.setSelectedItemId(R.id.more);
        DrawerLayout drawer = home.findViewById(R.id.patient_drawer_layout);
        // Forty 20 ms steps give 800 ms of animation, and computeScroll advances the drawer's
        // scroller on each step.
        for (int i = 0; i < 40; i++) { // frames of the drawer's slide
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) home.findViewById(R.id.nav_patient_view)).getMenu().performIdentifierAction(R.id.nav_buy_coins, 0);
        assertEquals(buy_coins.class.getName(), next(home).getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(profile_settings.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void accentedNamesReachTheServerAsTyped() throws Exception {
        String name = "zoe" + System.nanoTime();
        // The names include non-ASCII letters, and they must come back from the backend's record
        // unchanged.
        assertTrue(new AccountController(app()).createaccount("Zoë", "Ørsted", name, "secret", name + "@example.com", "").isStatus());
        // the backend's own record, through the running server that Finance keeps
        java.lang.reflect.Field server = backend.Finance.class.getDeclaredField("server");
        // The "server" field is read with get(null), so it must be static.
        server.setAccessible(true);
        com.google.gson.JsonObject user = ((backend.Server) server.get(null)).find("users", "username", name);
        assertEquals("Zoë Ørsted", user.get("firstname").getAsString() + " " + user.get("lastname").getAsString());
    }

    @Test
    public void doctorSignsInToDoctorHome() throws Exception {
        // A doctor signs in with seeded credentials; the test then checks the header, all five
        // tabs, every drawer item and the about screen.
        login screen = open(login.class, null);
        type(screen, R.id.login_username, "dr.ada");
        type(screen, R.id.login_password, "doctor1");
        screen.signIn(null);
        Intent intent = next(screen);
        assertEquals(doctor_home.class.getName(), intent.getComponent().getClassName());
        service();
        doctor_home home = open(doctor_home.class, intent);
        assertEquals("Ada Obi", text(home, R.id.tv_nav_header_fullname));
        assertEquals("DOCTOR", text(home, R.id.tv_nav_header_status));
        assertFalse(home.isFinishing());
        BottomNavigationView tabs = home.findViewById(R.id.BottomNavigation_doc);
        Class<?>[] fragments = {session.class, doctor_list.class, explore.class, patient_list.class, mail.class};
        // The bar must hold exactly as many items as the list, so a sixth tab would fail here.
        assertEquals(fragments.length, tabs.getMenu().size());
        for (int i = 0; i < fragments.length; i++) {
            tabs.setSelectedItemId(tabs.getMenu().getItem(i).getItemId());
            assertEquals(fragments[i], shown(home, R.id.maindocframe));
        }
        // the drawer, whose "more" tab does not fit in the bottom bar, opens by the drawer's own swipe
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) home.findViewById(R.id.doctor_drawer_layout)).getDrawerLockMode(GravityCompat.START));
        // items and screens are parallel arrays: a tap on items[i] must start screens[i].
        int[] items = {R.id.nav_office, R.id.nav_profile_settings, R.id.nav_report, R.id.nav_tutorial, R.id.nav_about};
        Class<?>[] screens = {office_settings.class, profile_settings.class, report_problem.class, Tutorial.class, about.class};
        for (int i = 0; i < items.length; i++) {
            ((NavigationView) home.findViewById(R.id.nav_doctor_view)).getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
        }
        // Compared as an exact string.
        assertEquals("Version 1.0 (build 65)", text(open(about.class, null), R.id.about_version));
        // signed in already: the launcher goes straight on
        assertEquals(doctor_home.class.getName(), next(open(login.class, null)).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefusedWithTheServersMessage() throws Exception {
        // A wrong password and then an empty one are each refused with the message shown somewhere
        // visible on screen; after that a mixed-case username must still sign in.
        login screen = open(login.class, null);
        type(screen, R.id.login_username, "dr.ada");
        type(screen, R.id.login_password, "wrong");
        screen.signIn(null);
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Wrong username or password"));
        type(screen, R.id.login_password, "");
        screen.signIn(null);
        waitFor(() -> shows(screen.getWindow().getDecorView(), "The username and password are required"));
        // Neither refusal may have started another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // the server knows the username in any case, so a mixed-case sign-in keeps working on later calls
        type(screen, R.id.login_username, "Dr.Ada");
        type(screen, R.id.login_password, "doctor1");
        screen.signIn(null);
        assertEquals(doctor_home.class.getName(), next(screen).getComponent().getClassName());
        // A profile call after the mixed-case sign-in must still return the doctor's first name.
        assertEquals("Ada", new homeController(app()).SyncProfileServer().getFirstname());
    }

    @Test
    public void patientHomeOpensExploreOnceSyncedWithoutChatsAndTheDoctorListOnRequest() throws Exception {
        signIn(newPatient(), "secret");
        AccountController account = new AccountController(app());
        UserModel u = account.getUser();
        // The synced flag is stored before the home opens, so the home reads it at creation.
        u.setIssynced(true);
        account.updateuser(u);
        service();
        patient_home home = open(patient_home.class, home(patient_home.class));
        assertEquals(explore.class, shown(home, R.id.mainframe));
        assertNull(shadowOf(home).getNextStartedActivity()); // no narrator once synced
        // The "openpatientdoctorlist" view command opens the doctor list in place of the default
        // tab.
        home = open(patient_home.class, new Intent(app(), patient_home.class).putExtra("viewcommand", "openpatientdoctorlist"));
        assertEquals(doctor_list.class, shown(home, R.id.mainframe));
    }

    @Test
    public void ratingFormFeedbackReachesTheServer() throws Exception {
        signIn("dr.ben", "doctor2");
        // This preference is seeded before the home opens; the test then expects the most recent
        // dialog to be the rating form.
        app().getSharedPreferences("RatingDialog", Context.MODE_PRIVATE).edit().putInt("session_count", 6).commit();
        service();
        open(doctor_home.class, new Intent(app(), doctor_home.class));
        // The rating bar, the text field and the button labelled with the submit string are found
        // inside the dialog's window.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, RatingBar.class, null).setRating(1);
        find(dialog, EditText.class, null).setText("Please add video calls");
        find(dialog, Button.class, app().getString(R.string.submit)).performClick();
        toast("Thank you for your feedback");
    }

    @Test
    public void unsupportedVersionOpensTheUpdatePrompt() throws Exception {
        signIn(newPatient(), "secret");
        // The stored version record must make the home finish and start update_prompt.
        new dbadapter(app()).saveVersion(new VersionModel(-1, "2.0", 70, "2.0", 66, 1), false);
        service();
        patient_home home = open(patient_home.class, home(patient_home.class));
        assertTrue(home.isFinishing());
        update_prompt prompt = open(update_prompt.class, started(home, update_prompt.class));
        // Only the start of the message is checked, so the version text after it may vary.
        assertTrue(text(prompt, R.id.update_prompt_message).startsWith("This version of the app is no longer supported"));
        prompt.closeApp(null);
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void patientChangesNameAndPictureAndSeesThemInTheHeaderAfterARestart() throws Exception {
        signIn(newPatient(), "secret");
        profile_settings settings = open(profile_settings.class, null);
        assertEquals("Pat", text(settings, R.id.profile_settings_firstname));
        type(settings, R.id.profile_settings_firstname, "Paula");
        type(settings, R.id.profile_settings_lastname, "Newname");
        type(settings, R.id.profile_settings_phonenumber, "0700 111");
        settings.saveProfile(null);
        toast("Saved");
        push("new_request"); // pushes still reach the notifications list after the edit
        // Exactly one unread notification after a single push.
        assertEquals(1, new AccountController(app()).getunreadnotifications().size());
        settings.changePhoto(null);
        pickPicture(settings);
        toast("Picture changed");
        // The phone number is read back from the server, not from the form.
        assertEquals("0700 111", new homeController(app()).SyncProfileServer().getPhonenumber());
        service();
        patient_home home = open(patient_home.class, home(patient_home.class));
        assertEquals("Paula Newname", text(home, R.id.tv_nav_header_fullname));
        ImageView avatar = home.findViewById(R.id.imageView_nav_header_profile);
        waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 150); // the server's thumbnail
    }

    @Test
    public void doctorSavesOfficeDetailsAndLogo() throws Exception {
        // A doctor saves office details and a logo; the test then follows an invoice from a chat
        // to the patient's view of it.
        signIn("dr.ben", "doctor2");
        office_settings office = open(office_settings.class, null);
        type(office, R.id.office_settings_companyname, "Eze Skin Clinic");
        type(office, R.id.office_settings_address, "12 Marina Road");
        ((CheckBox) office.findViewById(R.id.office_settings_show_licenses)).setChecked(true);
        office.saveOffice(null);
        toast("Saved");
        office.changeLogo(null);
        pickPicture(office);
        toast("Picture changed");
        // the doctor home's background sync keeps what the server holds; invoices read this stored office
        UserOfficeModel synced = new AccountController(app()).syncOffice();
        assertEquals("Eze Skin Clinic", synced.getCompanyname());
        // The stored logo is a server URL, not a local path.
        assertTrue(synced.getCompanyprofilepix().startsWith("http"));
        office = open(office_settings.class, null);
        assertEquals("12 Marina Road", text(office, R.id.office_settings_address));
        assertTrue(((CheckBox) office.findViewById(R.id.office_settings_show_licenses)).isChecked());
        // a new invoice from a chat shows the patient the office's name, address and logo
        String patient = InvoicesTest.newPatient();
        InvoicesTest.online(service());
        // The chat is opened with the patient's server id, username and an empty picture.
        session_chat chat = open(session_chat.class, new Intent().putExtra("servid", InvoicesTest.id(patient)).putExtra("username", patient).putExtra("profilepix", ""));
        shadowOf(chat).clickMenuItem(R.id.action_invoice);
        create_invoice sheet = open(create_invoice.class, shadowOf(chat).getNextStartedActivity());
        InvoicesTest.addItem(sheet, "Consult", "Video consult", "5000", "1");
        shadowOf(sheet).clickMenuItem(R.id.action_send);
        // Confirms the send dialog with its positive button.
        InvoicesTest.click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> InvoicesTest.invoices(patient).length() == 1);
        // The invoice's id is taken from the server's list, which the wait just above ensured has
        // one entry.
        long invid = InvoicesTest.invoices(patient).getJSONObject(0).getLong("invid");
        // The invoice is viewed as the patient, so the office details come through the server.
        signIn(patient, InvoicesTest.PASS);
        service();
        invoice seen = open(invoice.class, new Intent().putExtra("serverid", invid));
        ImageView logo = seen.findViewById(R.id.img_invoice_company_logo);
        // The office name and address are separated by a blank line, and the logo must have loaded
        // as a bitmap.
        waitFor(() -> text(seen, R.id.tv_invoice_office_details).equals("Eze Skin Clinic\n\n12 Marina Road") && logo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void signingOutReturnsToLoginAndANewSignInStartsClean() throws Exception {
        signIn(newPatient(), "secret");
        new AccountController(app()).getNarateModel();
        // The pay-invoice tutorial flag is set to false before sign-out, and it must read true
        // again after a new sign-in.
        new AccountController(app()).updatePayInvoiceTutorial(false);
        service();
        profile_settings settings = open(profile_settings.class, null);
        settings.logout(null);
        Intent intent = next(settings);
        assertEquals(login.class.getName(), intent.getComponent().getClassName());
        // The login intent must clear the task, so no signed-in screen stays behind it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        login screen = open(login.class, intent);
        assertNull(shadowOf(screen).getNextStartedActivity()); // nobody signed in: the form stays
        type(screen, R.id.login_username, "dr.ada");
        type(screen, R.id.login_password, "doctor1");
        screen.signIn(null);
        assertEquals(doctor_home.class.getName(), next(screen).getComponent().getClassName());
        // After the new sign-in the stored user is the doctor, not the signed-out patient.
        assertEquals("dr.ada", new AccountController(app()).getUser().getUsername());
        assertTrue(flags().isShowInvoicePayTutorial());
    }

    @Test
    public void problemReportReachesTheServer() throws Exception {
        signIn(newPatient(), "secret");
        report_problem report = open(report_problem.class, null);
        // Sending with empty text must be refused with a toast; the second, filled-in send must
        // succeed and close the screen.
        report.sendReport(null);
        toast("Please describe the problem");
        type(report, R.id.report_problem_text, "The chat list does not scroll");
        report.sendReport(null);
        toast("Thank you, your report was sent");
        assertTrue(report.isFinishing());
    }

    @Test
    public void tutorialsPageThroughTheirSlidesAndClearTheirFlags() throws Exception {
        signIn("dr.ada", "doctor1");
        Tutorial tutorial = open(Tutorial.class, null);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        // The doctor's tutorial has six pages, and each must show an image once it is the current
        // page.
        assertEquals(6, pager.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            // The page is changed without smooth scrolling, and idling lets the pager build its
            // pages.
            pager.setCurrentItem(i, false);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNotNull(find(pager, ImageView.class, null).getDrawable());
        }
        tutorial.close(null);
        // Closing the tutorial clears the create-invoice and payout flags and leaves the
        // pay-invoice flag set.
        assertFalse(flags().isShowCreateInvoiceTutorial());
        assertFalse(flags().isShowRequestPayoutTutorial());
        assertTrue(flags().isShowInvoicePayTutorial());
        SlideNarrator narrator = open(SlideNarrator.class, new Intent(app(), SlideNarrator.class)
                .putExtra(databaseconstants.narate_intent, databaseconstants.narate_show_invoice_pay_tutorial)
                .putExtra(databaseconstants.narate_inchat, true));
        // The pay-invoice narrator has three pages, and done clears its flag and closes the
        // screen.
        assertEquals(3, ((ViewPager) narrator.findViewById(R.id.slide_narrator_pager)).getAdapter().getCount());
        narrator.done(null);
        assertFalse(flags().isShowInvoicePayTutorial());
        assertTrue(narrator.isFinishing());
    }

    @Test
    public void slidesShowTheirImagesAgainWhenTheSystemRecreatesTheScreen() {
        // recreate destroys the screen and rebuilds it the way the system does after a
        // configuration change.
        SlideNarrator narrator = Robolectric.buildActivity(SlideNarrator.class, new Intent(app(), SlideNarrator.class)
                .putExtra(databaseconstants.narate_intent, databaseconstants.narate_show_invoice_pay_tutorial)).setup().recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(find(narrator.findViewById(R.id.slide_narrator_pager), ImageView.class, null).getDrawable());
    }

    @Test
    public void narratorLeadsToThirdPartyConnectOrBuyCoins() throws Exception {
        signIn(newPatient(), "secret");
        service();
        narrator first = open(narrator.class, null);
        // Closing the first narrator starts third_party_connect and finishes the narrator.
        first.close(null);
        assertEquals(third_party_connect.class.getName(), next(first).getComponent().getClassName());
        assertTrue(first.isFinishing());
        third_party_connect connect = open(third_party_connect.class, null);
        connect.proceed(null);
        assertTrue(connect.isFinishing());
        narrator again = open(narrator.class, null);
        // The narrator's buy button starts buy_coins.
        again.buyCoins(null);
        assertEquals(buy_coins.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void unreadNotificationsShowOnTheBadge() throws Exception {
        signIn(newPatient(), "secret");
        service();
        push("new_request");
        patient_home home = open(patient_home.class, home(patient_home.class));
        // The badge view may not exist until the menu has been built, so the wait also checks that
        // it is present.
        waitFor(() -> home.findViewById(R.id.hotlist_hot) != null && "1".equals(text(home, R.id.hotlist_hot))
                && home.findViewById(R.id.hotlist_hot).getVisibility() == View.VISIBLE);
        push("pending_transfer_paid");
        // A second push must raise the badge to 2 without reopening the home.
        waitFor(() -> "2".equals(text(home, R.id.hotlist_hot)));
    }
}
