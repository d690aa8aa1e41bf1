/*
 * Connects the app to OneSignal push notifications and sets up a recurring background alarm.
 * OneSignalInitialize reads the stored user once. It then registers two handlers that share one
 * database adapter and that user snapshot. The received handler queues background work, saves the
 * notification and, for a paid invoice, updates the local invoice and broadcasts that it is paid.
 * The opened handler marks the saved notification as read and starts a screen chosen by the
 * payload's type. Both handlers ignore the payload when it has no additional data or no user was
 * found. Last, the method resets the user's push tags.
 */
package com.galvevik.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.db.databaseconstants;
import com.galvevik.db.dbadapter;
import com.galvevik.models.InvoiceModel;
import com.galvevik.models.NotificationModel;
import com.galvevik.models.UserModel;
import com.galvevik.recievers.AlarmReceiverLifeLog;
import com.galvevik.services.dermservice;
import com.galvevik.services.jobService;
import com.galvevik.views.bank_account;
import com.galvevik.views.doctor_home;
import com.galvevik.views.invoice;
import com.galvevik.views.patient_home;
import com.galvevik.views.requests;
import com.galvevik.views.session_chat;
import com.galvevik.views.transactions;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.List;

import org.json.JSONObject;

public class NotificationUtils {
    /**
     * Failures while scheduling are only printed, so the caller is never told that no alarm was
     * set.
     */
    public static void SetupPersisitentService(Context context) {

        try {

            // 15 * 60 * 1000 = 900,000 ms. The L suffix makes the product a long.
            long INTERVAL_FIFTEEN_MINUTES = 15 * 60 * 1000L;
            Intent intent = new Intent(context, AlarmReceiverLifeLog.class);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent
            // before a new one is made, so calling this again replaces the alarm instead of adding
            // a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first broadcast comes fifteen minutes after the call and then repeats every
            // fifteen minutes. It uses time since boot, so wall-clock changes don't shift it, and
            // it wakes the device. From API 19 the system may batch repeating alarms, so the
            // spacing is approximate.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL_FIFTEEN_MINUTES,
                    INTERVAL_FIFTEEN_MINUTES, pendingIntent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
    /**
     * The user is read only once, here, and both handlers keep that snapshot, so a later sign-in
     * or sign-out is not seen until this method runs again.
     */
    public static void OneSignalInitialize(Context context)
    {

        // The adapter is final so the anonymous handlers can capture it. It is opened here only
        // long enough to read the user, and each handler reopens it for its own work.
        final dbadapter dba = new dbadapter(context);
        dba.open();
        final UserModel currentUserModel = dba.getuser();
        dba.closedb();

        // Notifications still show while the app is in the foreground, and the device stays
        // subscribed even when the user turns notifications off.
        OneSignal.startInit(context)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(false)
                .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
                    @Override
                    public void notificationReceived(OSNotification notification) {
                        try {
                            dba.open();
                            // Every received notification queues dermservice through jobService
                            // before its payload is looked at, whatever its type.
                            Intent intent = new Intent(context, dermservice.class);
                            jobService.enqueueWork(context, intent);

                            JSONObject data = notification.payload.additionalData;
                            if (data != null && currentUserModel != null) {
                                String notificationType = data.optString("type", null);
                                // new_message notifications are neither saved nor broadcast here.
                                // Every other type is stored and announced.
                                if (!notificationType.equalsIgnoreCase("new_message")) {
                                    // The record carries the current time and the Android
                                    // notification id. The opened handler later uses that id to
                                    // find this record again.
                                    NotificationModel notificationModel = new NotificationModel(-1, data.toString(), notification.payload.body, 0, 0, notification.payload.title, null, System.currentTimeMillis(), notificationType, notification.androidNotificationId);
                                    dba.savenotification(notificationModel, false);

                                    // new_request, pending_transfer_paid and
                                    // request_response_successfull need no extra step here. They
                                    // are only saved and announced.
                                    if (notificationType.equalsIgnoreCase("new_request") || notificationType.equalsIgnoreCase("pending_transfer_paid")) {

                                    } else if (notificationType.equalsIgnoreCase("session_invoice_paid")) {
                                        // A missing invoiceid gives 0, so the query becomes
                                        // "serverid =0". When no local invoice matches, the
                                        // invoice update is skipped but the notification is still
                                        // announced.
                                        Long invoiceid = data.optLong("invoiceid", 0);
                                        List<InvoiceModel> invoices = dba.getinvoices("serverid =" + invoiceid);
                                        if (invoices.size() > 0) {
                                            // Only the first matching invoice is marked paid, with
                                            // the current time as its pay date.
                                            InvoiceModel invoice = invoices.get(0);
                                            invoice.setPaydate(System.currentTimeMillis());
                                            invoice.setIspaid(true);
                                            dba.saveinvoice(invoice, true);
                                            // Listeners on the upload-invoice filter receive the
                                            // invoice guid, a progress value of 60 and ispaid
                                            // true.
                                            Intent uploadProgressintent = new Intent(databaseconstants.intent_filter_upload_invoice);
                                            uploadProgressintent.putExtra("guid", invoice.getGuid());
                                            uploadProgressintent.putExtra("progress", 60);
                                            uploadProgressintent.putExtra("ispaid", true);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(uploadProgressintent);

                                        }
                                    } else if (notificationType.equalsIgnoreCase("request_response_successfull")) {

                                    }
                                    // Tells in-app listeners which notification id was just saved.
                                    // This runs for every saved type, including those whose branch
                                    // above does nothing.
                                    Intent notificationIntent = new Intent(databaseconstants.intent_filter_new_notification);
                                    notificationIntent.putExtra("notificationid", notification.androidNotificationId);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(notificationIntent);

                                }
                            }

                            // The adapter is closed on the normal path here and again in the
                            // catch, so an exception doesn't leave the shared instance open.
                            dba.closedb();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            dba.closedb();

                        }

                    }

                }).setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
            // This fires when a notification is opened by tapping on it.
            @Override
            public void notificationOpened(OSNotificationOpenResult result) {
                try {

                    dba.open();

                    OSNotificationAction.ActionType actionType = result.action.type;
                    JSONObject data = result.notification.payload.additionalData;
                    if (data != null && currentUserModel != null) {
                        String notificationType = data.optString("type", null);
                        // Finds the record that was saved on receipt by its Android id. A
                        // new_message was never saved, so nothing is marked read for it, but the
                        // routing below still runs.
                        List<NotificationModel> notifciations = dba.getnotifications("notificationid = " + result.notification.androidNotificationId);
                        if (notifciations.size() > 0) {
                            NotificationModel notifySaved = notifciations.get(0);
                            notifySaved.setDateread(System.currentTimeMillis());
                            notifySaved.setIsread(true);
                            dba.savenotification(notifySaved, true);
                        }
                        if (notificationType != null) {
                            if (notificationType.equalsIgnoreCase("new_request")) {
                                Intent intent = new Intent(context, requests.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                                // context that isn't an activity. REORDER_TO_FRONT brings an
                                // existing instance forward instead of stacking a copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                context.startActivity(intent);
                            } else if (notificationType.equalsIgnoreCase("new_message")) {
                                // getJSONObject, getString and getInt throw when a field is
                                // missing. That falls into the catch below, so no chat screen
                                // opens.
                                JSONObject from = data.getJSONObject("from");
                                if (from != null) {
                                    Intent intent = new Intent(context, session_chat.class);
                                    intent.putExtra("username", from.getString("username"));
                                    intent.putExtra("firstname", from.getString("firstname"));
                                    intent.putExtra("lastname", from.getString("lastname"));
                                    // The display name puts the last name first: firstname "Sam"
                                    // and lastname "Lee" give "Lee Sam".
                                    intent.putExtra("name", from.getString("lastname") + " " + from.getString("firstname"));
                                    intent.putExtra("servid", from.getInt("id"));
                                    intent.putExtra("rolename", from.getString("role"));
                                    intent.putExtra("profilepix", from.getString("profilepix"));
                                    // The payload carries no email, so a fixed placeholder is
                                    // passed.
                                    intent.putExtra("email", "N/A");
                                    intent.putExtra("thumbnail", from.getString("thumbnail"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    context.startActivity(intent);
                                }
                            } else if (notificationType.equalsIgnoreCase("pending_transfer_paid")) {
                                Intent intent = new Intent(context, transactions.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                context.startActivity(intent);
                            } else if (notificationType.equalsIgnoreCase("update_bank_account")) {
                                Intent intent = new Intent(context, bank_account.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                context.startActivity(intent);
                            } else if (notificationType.equalsIgnoreCase("session_invoice_paid")) {
                                Intent intent = new Intent(context, invoice.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                // Passes the invoice's server id to the invoice screen. A missing
                                // invoiceid sends 0.
                                intent.putExtra("serverid", Long.valueOf(data.optLong("invoiceid", 0)));
                                context.startActivity(intent);

                            } else if (notificationType.equalsIgnoreCase("request_response_successfull")) {
                                Intent intent = null;
                                // The role is compared ignoring case, so "Doctor" opens
                                // doctor_home and any other role opens patient_home. Both get the
                                // same open-view command extra.
                                if (!currentUserModel.getRolename().equalsIgnoreCase("doctor"))
                                    intent = new Intent(context, patient_home.class);
                                else
                                    intent = new Intent(context, doctor_home.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra(databaseconstants.intent_open_home_view_command, databaseconstants.intent_open_patient_doctor_list_command);

                                context.startActivity(intent);
                            }
                        }
                    }

                    dba.closedb();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // Also closes the adapter when opening a screen throws, so the next
                    // notification can reopen it.
                    dba.closedb();
                }

            }
        }).init();

        // All seven tags are deleted first. A device with no stored user ends up with none of
        // them, while a signed-in user gets a fresh set below.
        OneSignal.deleteTag("username");
        OneSignal.deleteTag("server_id");
        OneSignal.deleteTag("firstname");
        OneSignal.deleteTag("lastname");
        OneSignal.deleteTag("email");
        OneSignal.deleteTag("status");
        OneSignal.deleteTag("role");
        if (currentUserModel != null) {
            OneSignal.syncHashedEmail(currentUserModel.getEmail());
            OneSignal.sendTag("username", currentUserModel.getUsername());
            // The numeric server id is sent as text, because sendTag takes a string value.
            OneSignal.sendTag("server_id", String.valueOf(currentUserModel.getServerid()));
            OneSignal.sendTag("firstname", currentUserModel.getFirstname());
            OneSignal.sendTag("lastname", currentUserModel.getLastname());
            OneSignal.sendTag("email", currentUserModel.getEmail());
            OneSignal.sendTag("status", "loggedin");
            OneSignal.sendTag("role", currentUserModel.getRolename());
        }
    }

}
