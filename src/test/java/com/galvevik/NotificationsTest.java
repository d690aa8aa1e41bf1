/*
 * Checks how pushes reach the app and what they change. push builds the JSON of a OneSignal push,
 * receive hands it in as arriving and idles the main looper, open hands it in as tapped and
 * returns the activity that started, and rows lays out a RecyclerView to read its shown titles.
 * The tests follow the unread badge on both home screens, the notifications list and its redraw
 * handler, the screen each push type opens, and which pushes are stored. They also check how the
 * 15-minute alarm and incoming pushes schedule jobService, whose work starts dermservice.
 */
package com.galvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.adapter.notificationsDataAdapter;
import com.galvevik.controllers.AccountController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.NotificationModel;
import com.galvevik.recievers.AlarmReceiverLifeLog;
import com.galvevik.services.dermservice;
import com.galvevik.services.jobService;
import com.galvevik.views.bank_account;
import com.galvevik.views.doctor_home;
import com.galvevik.views.invoice;
import com.galvevik.views.notifications;
import com.galvevik.views.patient_home;
import com.galvevik.views.requests;
import com.galvevik.views.session_chat;
import com.galvevik.views.transactions;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class NotificationsTest extends AppTest {
    /**
     * Set before each test by app().
     */
    Application app;

    @Before
    public void app() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    <T extends android.app.Activity> ActivityController<T> show(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup();
    }

    /** A push as OneSignal hands it in: title, body, Android id and the additional data (type and extra keys). */
    static JSONObject push(int id, String type, String title, Object... extra) throws Exception {
        JSONObject data = new JSONObject();
        // A null type leaves the key out, giving the untyped push that pushWithoutTypeIsNotStored
        // sends.
        if (type != null) data.put("type", type);
        // extra holds key and value in turn; keys must be Strings, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extra.length; i += 2) data.put((String) extra[i], extra[i + 1]);
        // The body is the title plus "!", e.g. "New request" gives "New request!".
        return new JSONObject().put("title", title).put("body", title + "!").put("androidNotificationId", id).put("additionalData", data);
    }

    void receive(JSONObject push) throws Exception {
        // false hands the push in as arriving, against true for a tap in open; idling then runs
        // anything it posted to the main thread.
        OneSignal.handlePush(app, push, false);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5); // pushes arrive at different times
    }

    /** The user taps the push: the screen it opens. */
    Intent open(JSONObject push) {
        // Cleared first, so a null result means the tap started nothing, rather than leaving an
        // older start to be read.
        shadowOf(app).clearNextStartedActivities();
        OneSignal.handlePush(app, push, true);
        return shadowOf(app).getNextStartedActivity();
    }

    static List<String> rows(RecyclerView list) {
        // A RecyclerView adds child views only after measure and layout; 1000 by 2000 pixels gives
        // room for the few rows these tests create.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        List<String> titles = new ArrayList<>();
        // Reads only the attached children, in display order.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_notification_title)).getText().toString());
        return titles;
    }

    @Test
    public void pushesCountListAndOpen() throws Exception {
        signIn("dr.ada", "doctor1");
        service();
        ActivityController<doctor_home> home = show(doctor_home.class, null);
        TextView badge = home.get().findViewById(R.id.hotlist_hot);
        // This push arrives before the list screen opens and the next one after, so the list must
        // show both the stored push and the one received while open.
        receive(push(11, "new_request", "New request"));
        notifications screen = show(notifications.class, null).get();
        receive(push(12, "update_bank_account", "Bank account"));

        // Both pushes count as unread on the badge of a home opened before either.
        assertEquals("2", badge.getText().toString());
        // Newest first: "Bank account" arrived later.
        assertEquals(List.of("Bank account", "New request"), rows(screen.findViewById(R.id.notification_list)));

        // Tapping push 11 opens requests; showing that screen and resuming the home is expected to
        // drop the badge to 1.
        Intent opened = open(push(11, "new_request", "New request"));
        assertEquals(requests.class.getName(), opened.getComponent().getClassName());
        show(requests.class, opened);
        home.pause().resume();
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void homeAndListTakePushesAfterAPause() throws Exception {
        signIn("dr.ada", "doctor1");
        service();
        ActivityController<doctor_home> home = show(doctor_home.class, null);
        ActivityController<notifications> list = show(notifications.class, null);
        home.pause().resume(); // e.g. a dialog covered them
        list.pause().resume();
        // After the pause and resume, both screens must still take a new push.
        receive(push(71, "new_request", "New request"));
        assertEquals("1", ((TextView) home.get().findViewById(R.id.hotlist_hot)).getText().toString());
        assertEquals(List.of("New request"), rows(list.get().findViewById(R.id.notification_list)));
    }

    @Test
    public void closedListStopsRedrawing() throws Exception {
        signIn("dr.ada", "doctor1");
        service();
        ActivityController<notifications> list = show(notifications.class, null);
        list.pause().stop().destroy();
        // handler and runnable are private fields read reflectively; after destroy the runnable
        // must no longer be queued.
        Handler handler = ReflectionHelpers.getField(list.get(), "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(list.get(), "runnable")));
    }

    @Test
    public void patientHomeShowsUnreadOnOpen() throws Exception {
        String name = "pat" + System.nanoTime();
        // Registered with the role "patient" so the patient home is the screen under test.
        assertTrue(new AccountController(app).createaccount("Pat", "Ient", name, "secret1", name + "@example.com", "patient").isStatus());
        signIn(name, "secret1");
        service();
        // Both pushes arrive before the home exists, so the badge must count them when it opens.
        receive(push(61, "new_request", "One"));
        receive(push(62, "update_bank_account", "Two"));
        ActivityController<patient_home> home = show(patient_home.class,
                new Intent(app, patient_home.class).putExtra(databaseconstants.intent_open_home_view_command, "opennormal"));
        TextView badge = home.get().findViewById(R.id.hotlist_hot);
        assertEquals("2", badge.getText().toString());
        home.pause().resume();
        receive(push(63, "new_request", "Three"));
        // After a pause and resume, a third push raises the badge to 3.
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void alarmAndPushStartTheService() throws Exception {
        signIn("dr.ada", "doctor1");
        // Auto-scheduling lets the shadow alarm fire by itself once the looper's clock passes its
        // trigger time; it is set before service() schedules the alarm.
        ShadowAlarmManager.setAutoSchedule(true);
        service();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Clears the jobs scheduled so far, so the pending job checked below must come from the
        // alarm.
        jobs.cancelAll();
        // Advancing the clock 15 minutes fires the alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(jobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        // Cleared again, so the next job must come from the push.
        jobs.cancelAll();
        receive(push(21, "new_request", "New request"));
        assertEquals(jobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());

        // the system runs the job with the work enqueued (the dermservice intent)
        shadowOf(app).clearStartedServices();
        // onHandleWork is not public, so it is called reflectively with the work intent the job
        // receives.
        Method work = jobService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(jobService.class).create().get(), new Intent(app, dermservice.class));
        assertEquals(dermservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void alarmFirstFiresAfterFifteenMinutes() {
        // No sign-in is done; service() alone schedules the alarm.
        service();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Uses the clock the alarm type is measured on: wall time for the RTC types, elapsed time
        // otherwise.
        long now = alarm.type == AlarmManager.RTC_WAKEUP || alarm.type == AlarmManager.RTC ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
        // The first trigger is 15 × 60 × 1000 = 900000 ms from now.
        assertEquals(15 * 60 * 1000L, alarm.triggerAtTime - now);
        // The alarm's PendingIntent targets AlarmReceiverLifeLog.
        assertEquals(AlarmReceiverLifeLog.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        signIn("dr.ada", "doctor1");
        service();
        assertEquals(transactions.class.getName(), open(push(31, "pending_transfer_paid", "Paid")).getComponent().getClassName());
        assertEquals(bank_account.class.getName(), open(push(32, "update_bank_account", "Bank")).getComponent().getClassName());
        // The invoice id 77 travels in the push data as "invoiceid" and reaches the invoice screen
        // as the long extra "serverid".
        Intent inv = open(push(33, "session_invoice_paid", "Invoice", "invoiceid", 77));
        assertEquals(invoice.class.getName(), inv.getComponent().getClassName());
        assertEquals(77L, inv.getLongExtra("serverid", 0));
        Intent home = open(push(34, "request_response_successfull", "Accepted"));
        assertEquals(doctor_home.class.getName(), home.getComponent().getClassName());
        // An accepted request opens the doctor home with the command for its patient/doctor list.
        assertEquals(databaseconstants.intent_open_patient_doctor_list_command, home.getStringExtra(databaseconstants.intent_open_home_view_command));
        JSONObject from = new JSONObject().put("username", "dr.ben").put("firstname", "Ben").put("lastname", "B").put("id", 5)
                .put("role", "doctor").put("profilepix", "").put("thumbnail", "");
        // A new_message push carries the sender as "from"; its id and username become the chat's
        // servid and username extras.
        Intent chat = open(push(35, "new_message", "Message", "from", from));
        assertEquals(session_chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(5, chat.getIntExtra("servid", 0));
        assertEquals("dr.ben", chat.getStringExtra("username"));
    }

    @Test
    public void rowOpensItsScreenAndIsRead() throws Exception {
        signIn("dr.ada", "doctor1");
        service();
        receive(push(41, "pending_transfer_paid", "Transfer paid"));
        notifications screen = show(notifications.class, null).get();
        RecyclerView list = screen.findViewById(R.id.notification_list);
        // Lays out the list so row 0 exists before it is clicked.
        rows(list);
        list.getChildAt(0).findViewById(R.id.notification_layout).performClick();
        assertEquals(transactions.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Opening the row marks it read, leaving no unread notifications.
        assertTrue(new AccountController(app).getunreadnotifications().isEmpty());
    }

    @Test
    public void aRowWhoseDataIsNotJsonShowsItselfAndOpensNothing() {
        // A plain Activity is enough to host the adapter's views and record any started activity.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis();
        // The second row's data string is not JSON, while its title is "Odd".
        notificationsDataAdapter adapter = new notificationsDataAdapter(List.of(
                new NotificationModel(1, "{\"type\":\"pending_transfer_paid\"}", "Paid!", 0, 0, "Paid", 0L, now, "pending_transfer_paid", 61),
                new NotificationModel(2, "not json", "Odd!", 0, 0, "Odd", 0L, now, "pending_transfer_paid", 62)), screen);
        notificationsDataAdapter.notificationViewHolder row = adapter.createViewHolder(new FrameLayout(screen), 0);
        // Both rows bind into one holder, so the second bind must replace what the first set,
        // including its click action.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("Odd", ((TextView) row.itemView.findViewById(R.id.tv_notification_title)).getText().toString());
        row.itemView.findViewById(R.id.notification_layout).performClick();
        // Clicking the non-JSON row starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void pushWithoutTypeIsNotStored() throws Exception {
        signIn("dr.ada", "doctor1");
        service();
        // A push with no type.
        receive(push(52, null, "No type"));
        receive(push(53, "new_message", "Chat")); // shown by the chat, not listed
        // Neither push was stored.
        assertTrue(new AccountController(app).getallnotifications().isEmpty());
        // Tapping the untyped push opens nothing.
        assertNull(open(push(52, null, "No type")));
        receive(push(54, "new_request", "After"));
        // A typed push after them is still stored, as the only unread one.
        assertEquals(1, new AccountController(app).getunreadnotifications().size());
    }
}
