/*
 * Covers desktop-web sign-in by QR code and the doctor's analytics screen. pageCode stands in for
 * the desktop page by posting to the backend's QR endpoint with a browser User-Agent and reading
 * PayLoad.code from the JSON reply; scan then drives desktop_web into qr_scanner, types that code
 * in and verifies it. The analytics tests choose a date range through the screen's dialog and read
 * back graph points and pie slices. The last test compares the current month's figures before and
 * after adding a patient, an issue and a paid invoice, using helpers from PeopleTest, UploadsTest
 * and InvoicesTest.
 */
package com.galvevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.sessionController;
import com.galvevik.views.analytics;
import com.galvevik.views.desktop_web;
import com.galvevik.views.pay;
import com.galvevik.views.qr_scanner;
import com.galvevik.views.session_chat;
import com.google.gson.JsonParser;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import co.paystack.android.PaystackSdk;

/** Desktop-web sign-in by QR code, and the doctor's analytics. */
public class QrTest extends AppTest {
    /** The desktop page's part (another program): asks the backend for a code to show as a QR. */
    static String pageCode(String browser) throws Exception {
        // Opening and closing the output stream after setDoOutput sends a POST with an empty body;
        // the User-Agent is what the app later lists for that browser.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8085/api/web/qr").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("User-Agent", browser);
        c.setDoOutput(true);
        c.getOutputStream().close();
        // The reply is read as UTF-8 JSON; a reply without PayLoad.code throws here instead of
        // returning a code.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("PayLoad").get("code").getAsString();
    }

    /** From desktop_web: the scan button opens the scanner, which is handed the code and verifies it. */
    static qr_scanner scan(desktop_web web, String code) throws Exception {
        // The scanner is built from the intent desktop_web actually started, so it gets whatever
        // extras that screen passes.
        web.scanQR(null);
        qr_scanner scanner = Robolectric.buildActivity(qr_scanner.class, shadowOf(web).getNextStartedActivity()).setup().get();
        ((EditText) scanner.findViewById(R.id.qr_scanner_code)).setText(code);
        scanner.verifyCode(null);
        // Waits until the latest dialog is no longer showing, then idles the main looper so the
        // results posted by verification have run before the scanner is returned.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return scanner;
    }

    /**
     * A depth-first search for a TextView whose whole text equals the string, used to find browser
     * rows and error messages without their ids.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Each successful scan starts desktop_web again, and that intent is used to rebuild the
     * screen, so the list read after the loop comes from the second rebuild.
     */
    @Test
    public void scanningTwoCodesListsTwoBrowsersAndRemovingOneLeavesOne() throws Exception {
        signIn("dr.ada", "doctor1");
        service();
        desktop_web web = Robolectric.buildActivity(desktop_web.class).setup().get();
        for (String browser : new String[]{"Mozilla/5.0 Firefox/121.0", "Mozilla/5.0 Chrome/120.0"}) {
            Intent back = shadowOf(scan(web, pageCode(browser))).getNextStartedActivity();
            web = Robolectric.buildActivity(desktop_web.class, back).setup().get();
        }
        RecyclerView list = web.findViewById(R.id.qr_browsers);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(shows(list, "Mozilla/5.0 Firefox/121.0") && shows(list, "Mozilla/5.0 Chrome/120.0"));

        // Removing the first row must bring both the adapter and the stored QR list down to one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_remove_browser).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, new AccountController(RuntimeEnvironment.getApplication()).getqrs().size());
    }

    /**
     * A made-up code and the same code scanned a second time must both start no screen and show
     * the refusal text, and the stored QR list must still hold one entry.
     */
    @Test
    public void anUnknownOrAlreadyUsedCodeIsRefused() throws Exception {
        signIn("dr.ben", "doctor2");
        service();
        desktop_web web = Robolectric.buildActivity(desktop_web.class).setup().get();
        String code = pageCode("Mozilla/5.0 Safari/605.1");
        web = Robolectric.buildActivity(desktop_web.class, shadowOf(scan(web, code)).getNextStartedActivity()).setup().get();
        for (String refused : new String[]{"no-such-code", code}) {
            qr_scanner scanner = scan(web, refused);
            assertNull(shadowOf(scanner).getNextStartedActivity());
            assertTrue(shows(scanner.getWindow().getDecorView(), "This code is unknown or has expired"));
        }
        assertEquals(1, new AccountController(RuntimeEnvironment.getApplication()).getqrs().size());
    }

    /** Picks a range in the screen's date-range picker and presses OK. */
    static void pickRange(analytics screen, int y1, int m1, int d1, int y2, int m2, int d2) {
        // Months are zero-based as in Calendar (0 is January); the first DatePicker found in view
        // order is taken as the start and the second as the end.
        screen.selecttimerange(null);
        // Idling the looper lets the dialog fragment attach before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag(screen.getString(R.string.analytics_pick_date_range));
        List<DatePicker> dates = new ArrayList<>();
        collect(picker.getDialog().getWindow().getDecorView(), dates);
        dates.get(0).updateDate(y1, m1, d1);
        dates.get(1).updateDate(y2, m2, d2);
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first; it does not search inside a DatePicker it has already collected.
     */
    static void collect(View v, List<DatePicker> out) {
        if (v instanceof DatePicker) out.add((DatePicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Only the first series is read, between bounds wide enough to take in every point drawn here;
     * a graph with no series throws.
     */
    static List<DataPoint> points(GraphView graph) {
        List<DataPoint> out = new ArrayList<>();
        for (Iterator<? extends DataPoint> i = graph.getSeries().get(0).getValues(-1, 1e9); i.hasNext(); ) out.add(i.next());
        return out;
    }

    @Test
    public void analyticsAreCountedByMonthForTheRangeAndAFailedLoadShowsRetry() throws Exception {
        signIn("dr.ada", "doctor1");
        service();
        analytics screen = Robolectric.buildActivity(analytics.class).setup().get();
        View retry = screen.findViewById(R.id.button_analytics_tryagain);

        // The refused range must show retry and leave the patient graph with no series at all.
        pickRange(screen, 2024, 4, 10, 2024, 2, 1); // ends before it starts: the server refuses it
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(((GraphView) screen.findViewById(R.id.graph_patients_stats)).getSeries().isEmpty());

        // 15 January to 10 March 2024 spans three months, so each graph has three points and the
        // pie three slices; the note shows months one-based, so picker month 0 reads 15/1/2024.
        pickRange(screen, 2024, 0, 15, 2024, 2, 10);
        PieChart ratings = screen.findViewById(R.id.piechart_ratings);
        waitFor(() -> ratings.getData().size() == 3);
        assertEquals("Showing analytics from 15/1/2024 to 10/3/2024", ((TextView) screen.findViewById(R.id.tv_anlaytics_notes)).getText().toString());
        for (int id : new int[]{R.id.graph_patients_stats, R.id.graph_allocationstats, R.id.graph_financestats}) {
            List<DataPoint> months = points(screen.findViewById(id));
            assertEquals(3, months.size());
            for (DataPoint p : months) assertEquals(0, p.getY(), 0); // nothing is stored for this doctor in the range
        }
        List<String> labels = new ArrayList<>();
        for (PieModel m : ratings.getData()) labels.add(m.getLegendLabel());
        assertEquals(List.of("Jan 2024", "Feb 2024", "Mar 2024"), labels);
        // The loading indicator must be hidden once the data has been drawn.
        assertFalse(screen.findViewById(R.id.progress_analytics_loading).getVisibility() == View.VISIBLE);

        // this month, for Dr Ben: a patient whose request he accepts, an issue sent to him by name, an invoice of 8000 paid
        double[] before = thisMonth();
        // relate leaves the doctor signed in, so the patient signs in again and waits for the hub
        // before the chat can upload the issue.
        String patient = PeopleTest.patient();
        PeopleTest.relate(patient, "dr.ben", "doctor2");
        UploadsTest.connected(PeopleTest.as(patient, "pw"));
        // Collects every upload progress value broadcast under that action; -1 marks a broadcast
        // without the extra, and 100 means the issue upload has finished.
        List<Integer> progress = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("progress", -1));
            }
        }, new IntentFilter("dadfasdf_update_uploaditem"));
        // The chat is opened toward the doctor by his server id and username, and its upload menu
        // item starts the issue screen that sendIssue fills in.
        session_chat chat = Robolectric.buildActivity(session_chat.class, new Intent().putExtra("servid", InvoicesTest.id("dr.ben")).putExtra("username", "dr.ben")).setup().get();
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_upload_issue));
        UploadsTest.sendIssue(shadowOf(chat).getNextStartedActivity(), "Rash", UploadsTest.photo(java.awt.Color.RED));
        waitFor(() -> progress.contains(100));
        // A second new patient is billed and pays; the invoices are fetched first, and the paid
        // check below reads the local copy by id.
        String payer = InvoicesTest.newPatient();
        PeopleTest.as(payer, InvoicesTest.PASS);
        long invid = InvoicesTest.bill(payer);
        new sessionController(RuntimeEnvironment.getApplication()).getinvoices();
        // The SDK's paid flag is set only around the charge and reset in finally, so later tests
        // do not see charges succeed.
        PaystackSdk.paid = true;
        try {
            InvoicesTest.charge(Robolectric.buildActivity(pay.class, new Intent().putExtra("serverid", invid)).setup().get(), "4084084084084081");
            waitFor(() -> new sessionController(RuntimeEnvironment.getApplication()).getofflineinvoice(invid).getispaid());
        } finally {
            PaystackSdk.paid = false;
        }
        // Expected: one more patient, one more allocation and 8000 more paid than before, while
        // the rating slice must be 0 whatever it was before.
        assertArrayEquals(new double[]{before[0] + 1, before[1] + 1, before[2] + 8000, 0}, thisMonth(), 0);
    }

    /** Dr Ben's figures for the current month (patients, allocations, paid total, rating) as his analytics screen draws them. */
    static double[] thisMonth() throws Exception {
        // The range runs from day 1 to the last day of the current UTC month (29 for February
        // 2024), so one month is drawn, one pie slice appears, and index 0 of each graph is that
        // month.
        PeopleTest.as("dr.ben", "doctor2");
        analytics screen = Robolectric.buildActivity(analytics.class).setup().get();
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH);
        pickRange(screen, y, m, 1, y, m, now.getActualMaximum(Calendar.DAY_OF_MONTH));
        PieChart ratings = screen.findViewById(R.id.piechart_ratings);
        waitFor(() -> ratings.getData().size() == 1);
        return new double[]{points(screen.findViewById(R.id.graph_patients_stats)).get(0).getY(), points(screen.findViewById(R.id.graph_allocationstats)).get(0).getY(),
                points(screen.findViewById(R.id.graph_financestats)).get(0).getY(), ratings.getData().get(0).getValue()};
    }
}
