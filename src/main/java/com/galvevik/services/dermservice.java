/*
 * Runs as a foreground Android service that keeps a SignalR hub connection to the app's server and
 * carries real-time traffic over it: chat messages, read and delivery receipts, presence and
 * video-call signalling. Most incoming hub events are written to the local database through
 * dbadapter or the controllers and then announced to screens by local broadcast. onCreate loads
 * the stored user, builds the controllers and goes foreground. onStartCommand starts one
 * background loop that creates the connection through startSignalR and restarts it when it drops,
 * and each time the connection reaches Connected the device registers and unsent own messages and
 * queued receipts go out again. Issue and certification uploads run as AsyncTasks that report
 * progress in the database, in a notification and in broadcasts, while bound clients call the
 * public methods through LocalBinder and shared fields hold the hub proxy, the current user and
 * the notification counter.
 */
package com.galvevik.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.issuesController;
import com.galvevik.controllers.sessionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.db.dbadapter;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.AllocatedDocsModel;
import com.galvevik.models.CertificationFileModel;
import com.galvevik.models.CertificationModel;
import com.galvevik.models.CertificationUploadProgressState;
import com.galvevik.models.InfectionFileModel;
import com.galvevik.models.InfectionModel;
import com.galvevik.models.InvoiceItemModel;
import com.galvevik.models.InvoiceModel;
import com.galvevik.models.InvoiceUploadProgressStateModel;
import com.galvevik.models.IssueUploadProgressStateModel;
import com.galvevik.models.ServerReceiptsModel;
import com.galvevik.models.SessionMessageModel;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.models.UserModel;
import com.galvevik.models.VideoCallModel;
import com.galvevik.utils.MultipartUtility;
import com.galvevik.utils.NotificationUtils;
import com.galvevik.utils.dateutils;
import com.galvevik.utils.httputils;
import com.galvevik.views.incoming_call;
import com.galvevik.views.login;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Clients that bind get this instance through LocalBinder and call its public methods directly.
 * Work started from those methods runs either on the caller's thread (hub invokes, sendinvoice,
 * makecall) or in one of the inner AsyncTasks. Only onStartCommand starts the connection loop, so
 * a client that only binds gets no hub connection until the service is also started.
 */
public class dermservice extends Service {

    /**
     * Channel ids used on Android 8 and later. The messages channel carries the foreground
     * notification and gets sound and vibration in setUpChannels; the uploads channel carries the
     * upload progress notifications and is silent. On those versions a notification posted to a
     * channel id that was never created is not shown, so these ids must match the ones registered
     * in setUpChannels.
     */
    private static final String CHANNELIDMESSAGES = "galvevik_messaging_id";
    private static final String CHANNELIDUPLOADS = "galvevik_uploads_id";
    /**
     * User-visible channel names, shown in the system's notification settings next to each
     * channel.
     */
    private static final String CHANNELNAMEMESSAGES = "Messages";
    private static final String CHANNELNAMEUPLOADS = "Upload Progress";
    private static final String CHANNELIDEMERGENCY = "galvevik_emergency";
    /**
     * The notification passed to startForeground. It is rebuilt each time setUpForeground runs, so
     * persisitNotification(true) posts a fresh copy under the same foreground id.
     */
    private Notification foreNotification;
    public boolean isChannelReady = true;
    private boolean isPersistNotification = false;




    /**
     * Stores the bound flag and reports it to the hub as "presence" right away. When the proxy
     * does not exist yet, only the local flag changes; the server still learns the value later,
     * because recievecheckpresence answers with isBounded.
     */
    public void setBounded(boolean bounded) {
        isBounded = bounded;
        if (mHubProxy != null) {
            mHubProxy.invoke("presence", isBounded);
        }
    }

    /**
     * Sends a new issue with its photos. The task first writes the chat message, the issue row and
     * its file rows locally, then posts a multipart request, then records the server's infection
     * id and allocated doctors, and finally announces the upload over the hub. Stored progress
     * goes 20, 30, 45, 60, 100; the notification shows 20, 30, 45, 60, 85, 90, 100. Each step is
     * also broadcast on intent_filter_update_upload_item so a list screen can follow the item by
     * its guid.
     */
    public class SendInfectionTask extends AsyncTask<Void, Integer, ActionResponseModel> {
        InfectionModel infection;
        String[] files;
        String doctor;
        String message;
        /**
         * Each task takes the next value of the service's ID counter when it is created, so two
         * uploads running one after the other keep separate notifications instead of overwriting
         * one.
         */
        int notificationid = ID++;
        Notification.Builder mBuilder;

        /**
         * Runs on the caller's thread and posts the first notification before the task executes.
         * doctor must not be null, since equals is called on it. An empty doctor means no doctor
         * was named and the server allocates the issue; the text then reads "Sending issue " with
         * no recipient.
         */
        public SendInfectionTask(String[] files, String doctor, String message) {
            mBuilder = new Notification.Builder(dermservice.this);
            this.files = files;
            this.doctor = doctor;
            this.message = message;
            mBuilder.setContentTitle("Issue")
                    .setContentText("Sending issue " + (doctor.equals("") ? "" : "to: " + doctor))
                    .setSmallIcon(R.mipmap.dermcarelogo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(CHANNELIDUPLOADS);
            }
            mNotifyManager.notify(notificationid, mBuilder.build());
        }

        /**
         * Runs on the main thread for each publishProgress call; values[0] is a percentage of a
         * fixed maximum of 100, so publishProgress(45) draws the bar at 45%.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mBuilder.setProgress(100, values[0], false);
            mNotifyManager.notify(notificationid, mBuilder.build());
        }

        /**
         * setProgress(0, 0, false) removes the bar, and the result message from doInBackground
         * replaces the text, so the finished notification shows only success or failure under the
         * same id.
         */
        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            mBuilder.setProgress(0, 0, false);
            mBuilder.setContentText(actionResponseModel.message);
            mNotifyManager.notify(notificationid, mBuilder.build());
        }

        /**
         * Returns a failure model on every error path instead of throwing, and closes the adapter
         * on most of them. The shared intent is reused for every broadcast, so extras set earlier
         * remain unless a later putExtra replaces them.
         */
        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            Intent intent = new Intent(databaseconstants.intent_filter_update_upload_item);
            dbadapter adapter = new dbadapter(dermservice.this);
            // The user is read before any database work. The local records are written even when
            // no user is logged in, and the check at the upload step stops only the network part.
            UserModel user = sessioncontroller.getuser();
            int msgid = 0;
            String msgguid;
            InfectionModel returnedinfection;
            try {
                adapter.open();
                msgguid = UUID.randomUUID().toString();
                SessionMessageModel lastmessagetodoctor = null;
                // With a named doctor, and only when a chat thread with that username already
                // exists, a local outgoing message is written first so the conversation shows the
                // issue before the upload finishes. Without a thread, lastmessagetodoctor stays
                // null and msgid stays 0.
                if (!doctor.isEmpty()) {
                    // quoted wraps the value with DatabaseUtils.sqlEscapeString, so a username
                    // such as O'Neil becomes 'O''Neil' and cannot break the where clause.
                    List<SessionThreadModel> threads = adapter.getsessionthreads("username=" + quoted(doctor));
                    if (threads.size() != 0) {
                        SessionThreadModel thread = threads.get(0);
                        SessionMessageModel mobmsg = new SessionMessageModel(0,
                                message,
                                null,
                                System.currentTimeMillis(),
                                null,
                                null,
                                null,
                                null,
                                msgguid,
                                null,
                                "derm/inf",
                                null, null, null, 0, 0, 2, "infection", Long.valueOf(thread.getOtheruser_id()), doctor, 1, null, 1);
                        // The thread's last message and update time are set to the issue text and
                        // the current time, so the conversation list sorts it to the top.
                        thread.setLastmsg(message);
                        thread.setDateupdated(System.currentTimeMillis());
                        adapter.storesessionthread(thread, true);
                        adapter.storesessionmessage(mobmsg, false);
                        // The message is read back by its guid to get the stored row and its id,
                        // which becomes the "id" sent with every broadcast and lets the server
                        // infection id be attached to the message later.
                        List<SessionMessageModel> messages = adapter.getsessionmessages("msgguid = " + quoted(msgguid));
                        if (messages.size() != 0) {
                            lastmessagetodoctor = messages.get(0);
                            msgid = messages.get(0).getId();
                        }
                    }
                }

                // The issue is stored under msgguid, the same guid as the chat message and the
                // file rows, which is how later steps and the reconnect logic find one from the
                // other. The flag argument is 1 when no doctor is named and 0 otherwise, and the
                // issue starts in the uploading state at progress 20.
                InfectionModel infectionModel = new InfectionModel(null,
                        message,
                        System.currentTimeMillis(),
                        0,
                        -1, null, msgguid,
                        null, doctor.isEmpty() ? 1 : 0,
                        IssueUploadProgressStateModel.UPLOADING_PROGRESS_STATE.ordinal(),20
                );
                adapter.storeinfection(infectionModel, false);
                List<InfectionFileModel> infectionfilemodels = new ArrayList<>();
                // Each local path becomes one file row under msgguid; for two paths, two rows are
                // stored before anything is sent.
                for (int i = 0; i < files.length; i++) {
                    InfectionFileModel infectionFileModel = new InfectionFileModel(files[i], msgguid, System.currentTimeMillis());
                    infectionfilemodels.add(infectionFileModel);
                    adapter.storeinfectionfile(infectionFileModel, false);
                }
                // The issue is read back by guid to get its row id. If nothing matches, get(0)
                // throws, and the outer catch returns the failure model.
                returnedinfection = adapter.getinfections("infectionguid=" + quoted(infectionModel.getInfectionguid())).get(0);
                intent.putExtra("id", returnedinfection.getId());
                intent.putExtra("progress", 20);
                // A second putExtra with the same key replaces the first, so receivers read msgid
                // under "id" (the chat message row id, or 0 when none was stored) and identify the
                // issue by "infectionguid". The same pattern repeats at each broadcast below.
                intent.putExtra("id", msgid);
                intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                returnedinfection.setFiles(infectionfilemodels);
                // Stored progress, notification and broadcast all start at 20 here; later steps
                // keep raising the stored value so a reopened screen can show where the upload
                // stopped.
                sendbroadcast(intent);
                publishProgress(20);
                returnedinfection.progress = 20;
                // Without a logged-in user the task ends before any request is built, and the
                // local issue, message and files stay as written above.
                if (user == null)
                    return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
                MultipartUtility multipartUtility;
                try {
                    String apiurl = getString(R.string.derm_api) + "api/infection/";
                    // Form fields are encoded as UTF-8, and the user's authentication value
                    // goes with the request.
                    multipartUtility = new MultipartUtility(apiurl, "UTF-8", user.authentication);
                    // docuser carries the doctor's username; an empty value is sent as it is when
                    // no doctor was named.
                    multipartUtility.addFormField("docuser", doctor);
                    multipartUtility.addFormField("message", message);
                    // Each file becomes a part named by its index, so paths {a.jpg, b.jpg} are
                    // sent as file_0 and file_1. A missing file throws here and is handled by the
                    // catch below.
                    for (int i = 0; i < files.length; i++) {
                        File file = new File(files[i]);
                        multipartUtility.addFilePart("file_" + i, file);
                    }
                    returnedinfection.setProgress(30);
                    adapter.storeinfection(returnedinfection, true);
                    publishProgress(30);
                    intent.putExtra("id", returnedinfection.getId());
                    intent.putExtra("progress", 30);
                    intent.putExtra("id", msgid);
                    intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                    sendbroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    returnedinfection.setState(IssueUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE);
                    returnedinfection.setIsSuccessfull(false);
                    adapter.storeinfection(returnedinfection, true);
                    intent.putExtra("id", returnedinfection.getId());
                    intent.putExtra("id", msgid);
                    intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                    sendbroadcast(intent);
                    adapter.closedb();
                    return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
                }

                JSONObject payload = null;
                try {
                    // finish sends the request and returns the response body. The body must be a
                    // JSON array whose first element holds an "Entity" object, for example
                    // [{"Entity":{"infectionid":7,"allocateddocs":[...]}}]; any other shape throws
                    // and takes the failure path below.
                    String response = multipartUtility.finish().toString();
                    JSONArray arr = new JSONArray(response);
                    payload = arr.getJSONObject(0).getJSONObject("Entity");
                    returnedinfection.setProgress(45);
                    adapter.storeinfection(returnedinfection, true);
                    publishProgress(45);
                    intent.putExtra("id", returnedinfection.getId());
                    intent.putExtra("progress", 45);
                    intent.putExtra("id", msgid);
                    intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                    sendbroadcast(intent);
                } catch (Exception ex) {
                    returnedinfection.setState(IssueUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE);
                    returnedinfection.setIsSuccessfull(false);
                    adapter.storeinfection(returnedinfection, true);
                    ex.printStackTrace();
                    adapter.closedb();
                    intent.putExtra("id", returnedinfection.getId());
                    intent.putExtra("id", msgid);
                    intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                    sendbroadcast(intent);
                    return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
                }

                // Guards the parse result, which is non-null whenever the try above completed.
                if (payload == null) {
                    return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
                }

                // A payload missing "allocateddocs" or "infectionid" throws a JSONException, which
                // the outer catch turns into the failure result. The issue is marked uploaded at
                // 60 before the allocations are recorded.
                JSONArray allocated = payload.getJSONArray("allocateddocs");
                Long infectionid = payload.getLong("infectionid");
                returnedinfection.setInfectionid(infectionid);
                returnedinfection.setState(IssueUploadProgressStateModel.UPLOADED_PROGRESS_STATE);
                returnedinfection.setProgress(60);
                // The message written before the upload now gets the server infection id, which
                // the reconnect logic and the hub announcement use to find the issue.
                if (lastmessagetodoctor != null) {
                    lastmessagetodoctor.setInfectionid(infectionid);
                    adapter.storesessionmessage(lastmessagetodoctor, true);
                }
                adapter.storeinfection(returnedinfection, true);
                intent.putExtra("id", returnedinfection.getId());
                intent.putExtra("progress", 60);
                intent.putExtra("id", msgid);
                intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                publishProgress(60);
                sendbroadcast(intent);

                // With a named doctor, the single message with msgguid is updated with the
                // infection id. That is the same row as lastmessagetodoctor, so it is stored twice
                // with the same value.
                if (!doctor.isEmpty()) {
                    List<SessionMessageModel> messagemodels = adapter.getsessionmessages("msgguid = " + quoted(msgguid));
                    if (messagemodels.size() != 0) {
                        SessionMessageModel model = messagemodels.get(0);
                        model.setInfectionid(infectionid);
                        adapter.storesessionmessage(model, true);
                    }
                } else {
                    // issue was allocated to several doctors
                    AllocatedDocsModel[] docsmodels = new AllocatedDocsModel[allocated.length()];
                    for (int i = 0; i < allocated.length(); i++) {
                        JSONObject jsonObject = allocated.getJSONObject(i);
                        // Each allocation entry must carry docid, docusername and docfullname; a
                        // missing key throws and ends the task through the outer catch, after the
                        // earlier entries were already stored.
                        AllocatedDocsModel allocatedDocsModel = new AllocatedDocsModel(0, jsonObject.getInt("docid"),
                                jsonObject.getString("docusername"), jsonObject.getString("docfullname"), infectionid, 0, msgguid, System.currentTimeMillis(), null);
                        docsmodels[i] = allocatedDocsModel;
                        adapter.storeallocateddocs(docsmodels[i], false);
                        String guid = UUID.randomUUID().toString();
                        // The new message uses the same "infection" type and body as the issue,
                        // but its own guid, so each doctor's copy is confirmed and announced
                        // separately.
                        SessionMessageModel sessionMessageModel = new SessionMessageModel(0,
                                message,
                                null,
                                System.currentTimeMillis(),
                                null, null, null, null,
                                guid,
                                infectionid,
                                "derm/inf",
                                null, null, null, 0, 0, 2, "infection", Long.valueOf(jsonObject.getLong("docid")), jsonObject.getString("docusername"), 1, null, 1);
                        // An existing thread with the doctor is moved to the top with the issue
                        // text; otherwise a thread is built from the doc* fields of the entry, and
                        // docfirstname, doclastname, docprofile and docthumbnail must then all be
                        // present.
                        List<SessionThreadModel> threads = adapter.getsessionthreads("username=" + quoted(jsonObject.getString("docusername")));
                        if (threads.size() > 0) {
                            SessionThreadModel sessionThreadModel = threads.get(0);
                            sessionThreadModel.dateupdated = sessionMessageModel.dateadded;
                            sessionThreadModel.lastmsg = message;
                            adapter.storesessionthread(sessionThreadModel, true);
                        } else {
                            SessionThreadModel sessionThread = new SessionThreadModel(0,
                                    jsonObject.getString("docfirstname"),
                                    System.currentTimeMillis(),
                                    1,
                                    jsonObject.getInt("docid"),
                                    jsonObject.getString("doclastname"),
                                    jsonObject.getString("docprofile"),
                                    jsonObject.getString("docusername"),
                                    null,
                                    message,
                                    System.currentTimeMillis(),
                                    jsonObject.getString("docthumbnail"), "doctor");

                            adapter.storesessionthread(sessionThread, false);
                        }
                        adapter.storesessionmessage(sessionMessageModel, false);

                    }

                }

                // The database gets the completed state at 100, while the notification and
                // broadcast show 85 until the hub announcement below finishes.
                returnedinfection.setState(IssueUploadProgressStateModel.COMPLETED_STATE);
                returnedinfection.setProgress(100);
                returnedinfection.setIsSuccessfull(true);
                adapter.storeinfection(returnedinfection, true);
                intent.putExtra("id", returnedinfection.getId());
                intent.putExtra("progress", 85);
                intent.putExtra("id", msgid);
                publishProgress(85);
                intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                sendbroadcast(intent);

                // Links the stored file rows to the server infection id by the shared guid. The
                // guid is escaped by quoted and the id is a long, so the raw statement stays
                // well-formed.
                adapter.executerawquery("update issue_files set infectionid = " + infectionid + " where infectionguid = " + quoted(msgguid));
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("issue_getinfection", ex.toString());
                adapter.closedb();
                return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
            }

            // A failed upload or allocation state is reported with a final broadcast and a short
            // fixed message. Otherwise the issue is announced over the hub.
            if (returnedinfection != null) {
                intent.putExtra("id", returnedinfection.getId());
                intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                intent.putExtra("id", msgid);
                sendbroadcast(intent);
                publishProgress(90);
                if (returnedinfection.getstate() == IssueUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE) {
                    intent.putExtra("infectionguid", returnedinfection.infectionguid);
                    sendbroadcast(intent);
                    return new ActionResponseModel("Upload failed", false);
                } else if (returnedinfection.getstate() == IssueUploadProgressStateModel.FAILED_ALLOCATION_PROGRESS_STATE) {
                    intent.putExtra("infectionguid", returnedinfection.infectionguid);
                    sendbroadcast(intent);
                    return new ActionResponseModel("Allocation failed", false);

                }
                // With no named doctor, every stored message for this infection id that has no
                // sent date and the "infection" type is announced to its own doctor with its own
                // guid. With a named doctor, one announcement goes out with the issue guid. If the
                // proxy is null, nothing is announced, the task still reports success, and the
                // reconnect logic announces the issue later.
                try {
                    if (doctor.isEmpty()) {
                        List<SessionMessageModel> msgs = adapter.getsessionmessages("infectionid = " + returnedinfection.infectionid + " and datesent IS NULL ");
                        for (SessionMessageModel msg : msgs) {
                            if (msg.type_value.equalsIgnoreCase("infection"))
                                if (mHubProxy != null)
                                    mHubProxy.invoke("sendinfectionuploads", msg.getConv_username(), returnedinfection.getInfectionid(), msg.getGuid());
                        }
                    } else {
                        if (mHubProxy != null)
                            mHubProxy.invoke("sendinfectionuploads", doctor, returnedinfection.getInfectionid(), returnedinfection.getInfectionguid());
                    }
                    intent.putExtra("id", returnedinfection.getId());
                    intent.putExtra("id", msgid);
                    intent.putExtra("progress", 100);
                    intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                    sendbroadcast(intent);
                    publishProgress(100);
                    adapter.closedb();
                    return new ActionResponseModel(getString(R.string.error_issue_upload_successful), true);
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.closedb();
                    return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
                }
            } else {
                intent.putExtra("id", infection.getInfectionid());
                intent.putExtra("id", msgid);
                intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                sendbroadcast(intent);
                return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
            }
        }
    }

    private class retryInvoiceUploadTask extends AsyncTask<Void, Integer, ActionResponseModel> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            return null;
        }
    }

    /**
     * Sends an issue again, starting from a chat message whose guid is the issue guid. The stored
     * issue and its file rows are reloaded and uploaded with the message text, and then the
     * server's allocation is recorded as in SendInfectionTask. The stored progress and the
     * notification go 20, 60, 65, 75, 100, while the broadcasts carry 20, 30, 45, 75, 85, 100.
     */
    private class retryInfectionUpload extends AsyncTask<Void, Integer, ActionResponseModel> {
        InfectionModel infection;
        int notificationid = ID++;
        Notification.Builder mBuilder;
        private SessionMessageModel messageModel;

        /**
         * The notification id becomes the message row id, replacing the counter value, so retrying
         * the same message again reuses and updates its notification.
         */
        public retryInfectionUpload(SessionMessageModel messageModel) {
            mBuilder = new Notification.Builder(dermservice.this);
            this.notificationid = messageModel.getId();
            this.messageModel = messageModel;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(CHANNELIDUPLOADS);
            }
            mBuilder.setContentTitle(getString(R.string.issue))
                    .setContentText(getString(R.string.sending_issue_to) + messageModel.getMsg())
                    .setSmallIcon(R.mipmap.dermcarelogo);
            mBuilder.setProgress(100, 10, false);
            mNotifyManager.notify(notificationid, mBuilder.build());
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            Intent intent = new Intent(databaseconstants.intent_filter_update_upload_item);
            dbadapter adapter = new dbadapter(dermservice.this);
            UserModel user = sessioncontroller.getuser();
            // msgid comes straight from the message, so every broadcast of a retry identifies the
            // same list row.
            int msgid = messageModel.getId();
            String infectionguid;
            InfectionModel returnedinfection;
            List<SessionMessageModel> allocatedmessages = null;

            // An empty conversation username means no doctor was named, which selects the
            // allocation branch below; retryinfection builds its message with "" for this reason.
            String username = messageModel.getConv_username();
            String message = messageModel.getMsg();
            Long infectionid;
            try {
                adapter.open();
                infectionguid = messageModel.getGuid();
                // Reloads the issue with its files by the message guid. A null result throws at
                // the next line and ends the task through the outer catch.
                returnedinfection = issuecontroller.getofflineinfection(messageModel.getGuid());
                intent.putExtra("id", returnedinfection.getId());
                intent.putExtra("progress", 20);
                intent.putExtra("id", msgid);
                intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                List<InfectionFileModel> infectionfilemodels = returnedinfection.getFiles();
                // The state is set back to uploading before the first broadcast, so a list that
                // showed the item as failed shows it as in progress again.
                returnedinfection.setState(IssueUploadProgressStateModel.UPLOADING_PROGRESS_STATE);
                sendbroadcast(intent);
                publishProgress(20);
                returnedinfection.progress = 20;
                adapter.storeinfection(returnedinfection, true);
                if (user == null)
                    return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
                MultipartUtility multipartUtility;
                try {
                    String apiurl = getString(R.string.derm_api) + "api/infection/";
                    multipartUtility = new MultipartUtility(apiurl, "UTF-8", user.getAuthentication());
                    // The message's conversation username and text go in the same form fields a
                    // first send uses, so the server receives the issue as it would a new one.
                    multipartUtility.addFormField("docuser", username);
                    multipartUtility.addFormField("message", message);
                    List<String> files = new ArrayList<String>();
                    // Files come from the stored file rows, not from caller paths; each row's
                    // local path becomes a file_<index> part.
                    for (int i = 0; i < infectionfilemodels.size(); i++) {
                        File file = new File(infectionfilemodels.get(i).getLocalfile());
                        multipartUtility.addFilePart("file_" + i, file);
                    }
                    returnedinfection.setProgress(60);
                    adapter.storeinfection(returnedinfection, true);
                    publishProgress(60);
                    intent.putExtra("id", returnedinfection.getId());
                    intent.putExtra("progress", 30);
                    intent.putExtra("id", msgid);
                    intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                    sendbroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    returnedinfection.setState(IssueUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE);
                    returnedinfection.setIsSuccessfull(false);
                    adapter.storeinfection(returnedinfection, true);
                    intent.putExtra("id", returnedinfection.getId());
                    intent.putExtra("id", msgid);
                    intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                    sendbroadcast(intent);
                    adapter.closedb();
                    return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
                }

                JSONObject payload = null;
                try {
                    String response = multipartUtility.finish().toString();
                    JSONArray arr = new JSONArray(response);
                    // Expects the same response shape as the first send, an array whose first
                    // element holds "Entity".
                    payload = arr.getJSONObject(0).getJSONObject("Entity");
                    returnedinfection.setProgress(65);
                    adapter.storeinfection(returnedinfection, true);
                    publishProgress(65);
                    intent.putExtra("id", returnedinfection.getId());
                    intent.putExtra("progress", 45);
                    intent.putExtra("id", msgid);
                    intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                    sendbroadcast(intent);
                } catch (Exception ex) {
                    returnedinfection.setState(IssueUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE);
                    returnedinfection.setIsSuccessfull(false);
                    adapter.storeinfection(returnedinfection, true);
                    ex.printStackTrace();
                    adapter.closedb();
                    intent.putExtra("id", returnedinfection.getId());
                    intent.putExtra("id", msgid);
                    intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                    sendbroadcast(intent);
                    return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
                }

                if (payload == null) {
                    return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
                } else {
                    try {
                        JSONArray allocated = payload.getJSONArray("allocateddocs");
                        infectionid = payload.getLong("infectionid");
                        returnedinfection.setInfectionid(infectionid);
                        // The retried message itself gets the infection id and is stored, which
                        // marks it as linked even before the allocation rows are written.
                        messageModel.setInfectionid(infectionid);
                        returnedinfection.setState(IssueUploadProgressStateModel.UPLOADED_PROGRESS_STATE);
                        returnedinfection.setProgress(75);
                        adapter.storeinfection(returnedinfection, true);
                        adapter.storesessionmessage(messageModel, true);
                        intent.putExtra("id", returnedinfection.getId());
                        intent.putExtra("progress", 75);
                        intent.putExtra("id", msgid);
                        intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                        publishProgress(75);
                        sendbroadcast(intent);
                        // The allocation handling matches SendInfectionTask, but the new
                        // per-doctor messages are also collected in allocatedmessages so the hub
                        // announcement after the try can reach each doctor.
                        if (username.isEmpty()) {
                            // issue was allocated to several doctors
                            AllocatedDocsModel[] docsmodels = new AllocatedDocsModel[allocated.length()];
                            allocatedmessages = new ArrayList<>();
                            for (int i = 0; i < allocated.length(); i++) {
                                JSONObject jsonObject = allocated.getJSONObject(i);
                                AllocatedDocsModel allocatedDocsModel = new AllocatedDocsModel(0, jsonObject.getInt("docid"),
                                        jsonObject.getString("docusername"), jsonObject.getString("docfullname"), infectionid, 0, infectionguid, System.currentTimeMillis(), null);
                                docsmodels[i] = allocatedDocsModel;
                                adapter.storeallocateddocs(docsmodels[i], false);
                                String guid = UUID.randomUUID().toString();
                                SessionMessageModel sessionMessageModel = new SessionMessageModel(0,
                                        message,
                                        null,
                                        System.currentTimeMillis(),
                                        null, null, null, null,
                                        guid,
                                        infectionid,
                                        "derm/inf",
                                        null, null, null, 0, 0, 2, "infection", Long.valueOf(jsonObject.getLong("docid")), jsonObject.getString("docusername"), 1, null, 1);
                                List<SessionThreadModel> threads = adapter.getsessionthreads("username=" + quoted(jsonObject.getString("docusername")));
                                if (threads.size() > 0) {
                                    SessionThreadModel sessionThreadModel = threads.get(0);
                                    sessionThreadModel.dateupdated = sessionMessageModel.dateadded;
                                    sessionThreadModel.lastmsg = message;
                                    adapter.storesessionthread(sessionThreadModel, true);
                                } else {
                                    SessionThreadModel sessionThread = new SessionThreadModel(0,
                                            jsonObject.getString("docfirstname"),
                                            System.currentTimeMillis(),
                                            1,
                                            jsonObject.getInt("docid"),
                                            jsonObject.getString("doclastname"),
                                            jsonObject.getString("docprofile"),
                                            jsonObject.getString("docusername"),
                                            null,
                                            message,
                                            System.currentTimeMillis(),
                                            jsonObject.getString("docthumbnail"), "doctor");

                                    adapter.storesessionthread(sessionThread, false);
                                }
                                adapter.storesessionmessage(sessionMessageModel, false);
                                allocatedmessages.add(sessionMessageModel);

                            }


                        } else {
                            // With a named doctor, the message whose guid equals the issue guid is
                            // reloaded and given the infection id. It is normally the same row as
                            // messageModel.
                            List<SessionMessageModel> messages = adapter.getsessionmessages("msgguid = " + quoted(infectionguid));
                            if (messages.size() != 0) {
                                SessionMessageModel msg = messages.get(0);
                                msg.setInfectionid(infectionid);
                                adapter.storesessionmessage(msg, true);
                            }

                        }

                        returnedinfection.setState(IssueUploadProgressStateModel.COMPLETED_STATE);
                        returnedinfection.setProgress(100);
                        returnedinfection.setIsSuccessfull(true);
                        adapter.storeinfection(returnedinfection, true);
                        intent.putExtra("id", returnedinfection.getId());
                        intent.putExtra("progress", 85);
                        intent.putExtra("id", msgid);
                        publishProgress(85);
                        intent.putExtra("infectionguid", returnedinfection.getInfectionguid());

                        sendbroadcast(intent);
                        // Links the file rows to the server infection id by the issue guid, then
                        // closes the adapter before the hub announcement, which needs no database
                        // access.
                        adapter.executerawquery("update issue_files set infectionid = " + infectionid + " where infectionguid = " + quoted(infectionguid));
                        adapter.closedb();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("issue_getinfection", e.toString());
                        adapter.closedb();
                        return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("issue_getinfection", ex.toString());
                adapter.closedb();
                return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);

            }
            if (returnedinfection != null) {
                intent.putExtra("id", returnedinfection.getId());
                intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                intent.putExtra("id", msgid);
                sendbroadcast(intent);
                publishProgress(90);
                if (returnedinfection.getstate() == IssueUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE) {
                    intent.putExtra("infectionguid", returnedinfection.infectionguid);
                    sendbroadcast(intent);
                    return new ActionResponseModel("Upload failed", false);
                } else if (returnedinfection.getstate() == IssueUploadProgressStateModel.FAILED_ALLOCATION_PROGRESS_STATE) {
                    intent.putExtra("infectionguid", returnedinfection.infectionguid);
                    sendbroadcast(intent);
                    return new ActionResponseModel("Allocation failed", false);

                }
                // A hub failure is only logged, and the task still reports success. An issue the
                // server allocated is announced to each of its doctors with that doctor's message.
                try {
                    if (allocatedmessages != null) {
                        for (SessionMessageModel msg : allocatedmessages)
                            if (mHubProxy != null)
                                mHubProxy.invoke("sendinfectionuploads", msg.getConv_username(), returnedinfection.getInfectionid(), msg.getGuid());
                    } else if (mHubProxy != null)
                        mHubProxy.invoke("sendinfectionuploads", username, returnedinfection.getInfectionid(), messageModel.getGuid());
                    // The notification reaches 100 only when no hub call threw; the final
                    // broadcast and the success result below are sent either way.
                    publishProgress(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("id", returnedinfection.getId());
                intent.putExtra("id", msgid);
                intent.putExtra("progress", 100);
                intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                sendbroadcast(intent);
                return new ActionResponseModel(getString(R.string.error_issue_upload_successful), true);
            } else {
                intent.putExtra("id", returnedinfection.getInfectionid());
                intent.putExtra("id", msgid);
                intent.putExtra("infectionguid", returnedinfection.getInfectionguid());
                sendbroadcast(intent);
                return new ActionResponseModel(getString(R.string.error_issue_upload_failed), false);
            }
        }


        /**
         * Runs on the main thread and redraws the same notification with the new percentage.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mBuilder.setProgress(100, values[0], false);
            mNotifyManager.notify(notificationid, mBuilder.build());
        }

        /**
         * Shows the result message and removes the bar. doInBackground returns a model on each
         * path, so response is not null here.
         */
        @Override
        protected void onPostExecute(ActionResponseModel response) {
            super.onPostExecute(response);
            mBuilder.setProgress(0, 0, false);
            mBuilder.setContentText(response.message);
            mNotifyManager.notify(notificationid, mBuilder.build());
        }
    }

    /**
     * Refreshes each local chat thread from the server through sessionController, off the main
     * thread. A thread is broadcast on intent_filter_update_session_list with its other user's id
     * only when the refreshed copy is non-null and not equal to the local one, so unchanged
     * threads cause no list update.
     */
    private class updateThreadsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            List<SessionThreadModel> threads = sessioncontroller.getthreads();
            for (SessionThreadModel thread : threads) {
                SessionThreadModel returnedthread = sessioncontroller.updateSessionThread(thread.getOtheruser_id());
                if (returnedthread != null) {
                    if (!returnedthread.equals(thread)) {
                        Intent intent = new Intent(databaseconstants.intent_filter_update_session_list);
                        intent.putExtra("user_id", returnedthread.getOtheruser_id());
                        sendbroadcast(intent);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Uploads a certification that is already saved locally, together with its files, to the
     * current user's certification endpoint. On success the server id, file and thumbnail are
     * stored, and the file rows are linked to the server id. Progress 20, 40, 90 and 100 goes to
     * the database, the notification and a broadcast keyed by the certification guid.
     */
    private class uploadCertificationTask extends AsyncTask<Void, Integer, ActionResponseModel> {
        private CertificationModel certificationModel;
        Notification.Builder mBuilder;
        int notificationid = ID++;

        /**
         * Posts the notification at 10% right away on the caller's thread, before the task runs.
         */
        public uploadCertificationTask(CertificationModel certificationModel) {
            this.certificationModel = certificationModel;
            mBuilder = new Notification.Builder(dermservice.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(CHANNELIDUPLOADS);
            }

            mBuilder.setContentTitle(getString(R.string.certfication))
                    .setContentText(getString(R.string.uploading_certification))
                    .setSmallIcon(R.mipmap.dermcarelogo);
            mBuilder.setProgress(100, 10, false);
            mNotifyManager.notify(notificationid, mBuilder.build());
        }

        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            dbadapter dbadapter = new dbadapter(dermservice.this);
            try {
                Intent intent = new Intent(databaseconstants.intent_filter_upload_certification);
                dbadapter.open();
                // The passed model is replaced by the stored row with the same guid, so fields
                // that were never saved are not sent. When no row matches, get(0) throws and the
                // outer catch returns the failure message without changing the stored state.
                certificationModel = dbadapter.getcertifications("guid =" + quoted(certificationModel.getGuid())).get(0);
                List<CertificationFileModel> files = dbadapter.getcertificationfiles("certificationguid =" + quoted(certificationModel.getGuid()));
                certificationModel.setFiles(files);
                publishProgress(20);
                certificationModel.setProgress(20);
                certificationModel.setUploadProgressState(CertificationUploadProgressState.UPLOADING_PROGRESS_STATE);
                dbadapter.savecertification(certificationModel, true);
                intent.putExtra("guid", certificationModel.getGuid());
                intent.putExtra("progress", 20);
                sendbroadcast(intent);
                // With no current user nothing is sent, and the task ends with the failure message
                // from the last line, leaving the stored state at uploading and 20.
                if (currentuser != null) {
                    MultipartUtility multipartUtility;
                    try {
                        // The endpoint includes the user's server id; for a server id of 42 it is
                        // derm_api + "api/user/42/certification".
                        String API = getString(R.string.derm_api) + "api/user/" + currentuser.getServerid() + "/certification";
                        multipartUtility = new MultipartUtility(API, "UTF-8", currentuser.getAuthentication());
                        multipartUtility.addFormField("name", certificationModel.getName());
                        multipartUtility.addFormField("description", certificationModel.getDescription());
                        multipartUtility.addFormField("dateissued", certificationModel.getDateissued());
                        multipartUtility.addFormField("expirydate", certificationModel.getExpirydate());
                        multipartUtility.addFormField("issuer", certificationModel.getIssuer());
                        // one file part per attached file
                        for (int i = 0; i < files.size(); i++) {
                            File file = new File(files.get(i).getLocalfile());
                            multipartUtility.addFilePart("file_" + i, file);

                        }
                        publishProgress(40);
                        certificationModel.setProgress(40);
                        certificationModel.setUploadProgressState(CertificationUploadProgressState.UPLOADING_PROGRESS_STATE);
                        dbadapter.savecertification(certificationModel, true);
                        intent.putExtra("guid", certificationModel.getGuid());
                        intent.putExtra("progress", 40);
                        sendbroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while building the request stores the failed state and
                        // broadcasts progress 0, so a screen can switch the item to failed.
                        certificationModel.setUploadProgressState(CertificationUploadProgressState.FAILED_UPLOAD_PROGRESS_STATE);
                        certificationModel.setIsuploaded(false);
                        dbadapter.savecertification(certificationModel, true);
                        intent.putExtra("guid", certificationModel.getGuid());
                        intent.putExtra("progress", 0);
                        sendbroadcast(intent);
                        dbadapter.closedb();
                        return new ActionResponseModel(getString(R.string.certfication_upload_failed), false);
                    }

                    JSONObject payload = null;
                    try {
                        String response = multipartUtility.finish().toString();
                        JSONArray arr = new JSONArray(response);
                        // This endpoint wraps its result under "PayLoad", not "Entity" as the
                        // issue endpoint does; a missing key takes the failure path.
                        payload = arr.getJSONObject(0).getJSONObject("PayLoad");
                        publishProgress(90);
                        certificationModel.setProgress(90);
                        certificationModel.setUploadProgressState(CertificationUploadProgressState.UPLOADED_PROGRESS_STATE);
                        dbadapter.savecertification(certificationModel, true);
                        intent.putExtra("guid", certificationModel.getGuid());
                        intent.putExtra("progress", 90);
                        sendbroadcast(intent);
                    } catch (Exception ex) {
                        certificationModel.setUploadProgressState(CertificationUploadProgressState.FAILED_UPLOAD_PROGRESS_STATE);
                        certificationModel.setIsuploaded(false);
                        dbadapter.savecertification(certificationModel, true);
                        ex.printStackTrace();
                        dbadapter.closedb();
                        intent.putExtra("guid", certificationModel.getGuid());
                        sendbroadcast(intent);
                        return new ActionResponseModel(getString(R.string.certfication_upload_failed), false);
                    }

                    if (payload != null) {
                        // The payload must hold "id", "file" and "thumbnail"; a missing key
                        // throws, and the outer catch returns the failure message with the state
                        // left at uploaded and 90.
                        Long serverid = payload.getLong("id");
                        String file = payload.getString("file");
                        String thumbnail = payload.getString("thumbnail");
                        certificationModel.setServerid(serverid);
                        certificationModel.setIsuploaded(true);
                        certificationModel.setFile(file);
                        certificationModel.setThumbnail(thumbnail);
                        certificationModel.setProgress(100);
                        certificationModel.setUploadProgressState(CertificationUploadProgressState.COMPLETED_STATE);
                        dbadapter.savecertification(certificationModel, true);
                        // Each file row gets the server certification id and is stored again,
                        // which links the local files to the uploaded certification.
                        for (CertificationFileModel fileModel : certificationModel.getFiles()) {
                            fileModel.setCertificationid(serverid);
                            dbadapter.storecertificationfile(fileModel, true);
                        }
                        intent.putExtra("guid", certificationModel.getGuid());
                        intent.putExtra("progress", 100);
                        sendbroadcast(intent);
                        return new ActionResponseModel(getString(R.string.certfication_upload_successful), true);
                    }

                }
            } catch (Exception e) {
                // Errors outside the inner blocks, including a missing stored certification,
                // return the failure message with no broadcast and no state change.
                return new ActionResponseModel(getString(R.string.certfication_upload_failed), false);
            }
            return new ActionResponseModel(getString(R.string.certfication_upload_failed), false);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mBuilder.setProgress(100, values[0], false);
            mNotifyManager.notify(this.notificationid, mBuilder.build());
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
            mBuilder.setProgress(0, 0, false);
            mBuilder.setContentText(actionResponseModel.message);
            mNotifyManager.notify(this.notificationid, mBuilder.build());
        }
    }

    /**
     * Stores an invoice and its items locally, adds a chat message for it on the first send, and
     * passes the invoice object to the hub method "sendinvoice". The final confirmation arrives
     * later through the sendmessageconfirm callback, which broadcasts progress 100 for an invoice
     * message.
     */
    private class uploadInvoiceTask extends AsyncTask<Void, Integer, ActionResponseModel> {
        InfectionModel infection;
        int notificationid = ID++;
        Notification.Builder mBuilder;
        private InvoiceModel invoiceModel;
        /**
         * When true, no new chat message is created and the invoice and its items are not saved
         * again, so a resend does not add duplicate rows.
         */
        private boolean isretry = false;

        public uploadInvoiceTask(InvoiceModel invoiceModel, boolean isretry) {
            mBuilder = new Notification.Builder(dermservice.this);
            this.invoiceModel = invoiceModel;
            this.isretry = isretry;
            mBuilder.setContentTitle(invoiceModel.getInvoicetype())
                    .setContentText(getString(R.string.sending_invoice_to) + invoiceModel.getRecieveusername())
                    .setSmallIcon(R.mipmap.dermcarelogo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(CHANNELIDUPLOADS);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mBuilder.setProgress(100, values[0], false);
        }

        /**
         * Broadcasts on intent_filter_upload_invoice carry the invoice guid, the progress (40, 60,
         * 90) and the message row id under "id".
         */
        @Override
        protected ActionResponseModel doInBackground(Void... voids) {
            Intent intent = new Intent(databaseconstants.intent_filter_upload_invoice);
            dbadapter dbadapter = new dbadapter(dermservice.this);
            try {
                dbadapter.open();
                String invoiceguid = invoiceModel.getGuid();
                invoiceModel.setState(InvoiceUploadProgressStateModel.UPLOADING_PROGRESS_STATE);
                invoiceModel.setIssuccessful(false);
                invoiceModel.setProgress(10);
                // A stored invoice with the same guid replaces the passed model. Otherwise the
                // model is saved and gets the id of the new row, read back by guid.
                List<InvoiceModel> invoices = dbadapter.getinvoices("guid=" + quoted(invoiceModel.getGuid()));
                if (invoices.size() != 0) {
                    invoiceModel = invoices.get(0);
                } else {
                    dbadapter.saveinvoice(invoiceModel, false);
                    List<InvoiceModel> savedinvoices = dbadapter.getinvoices("guid=" + quoted(invoiceModel.getGuid()));
                    if (savedinvoices.size() != 0)
                        invoiceModel.setId(savedinvoices.get(0).getId());
                }
                List<SessionThreadModel> threads = dbadapter.getsessionthreads("username=" + quoted(invoiceModel.getRecieveusername()));
                int msgid = 0;
                // Only on a first send and only when a thread with the receiver exists, a message
                // typed "invoice" is written under the invoice guid and the thread is moved to the
                // top. In every other case the id of an existing message with that guid is used,
                // or 0 when none exists.
                if (threads.size() != 0 && !isretry) {
                    SessionThreadModel thread = threads.get(0);
                    SessionMessageModel mobmsg = new SessionMessageModel(0,
                            invoiceModel.getInvoicetype(),
                            null,
                            System.currentTimeMillis(),
                            null,
                            null,
                            null,
                            null,
                            invoiceguid,
                            null,
                            "derm/inv",
                            null, null, null, 0, 0, 2, "invoice", Long.valueOf(thread.getOtheruser_id()), invoiceModel.getRecieveusername(), 1, null, 1);
                    thread.setLastmsg(invoiceModel.getInvoicetype());
                    thread.setDateupdated(System.currentTimeMillis());
                    dbadapter.storesessionthread(thread, true);
                    dbadapter.storesessionmessage(mobmsg, false);
                    List<SessionMessageModel> messages = dbadapter.getsessionmessages("msgguid = " + quoted(invoiceguid));
                    if (messages.size() != 0) {
                        msgid = messages.get(0).getId();
                        thread.setServerid(Long.valueOf(msgid));
                    }
                } else {
                    List<SessionMessageModel> messages = dbadapter.getsessionmessages("msgguid = " + quoted(invoiceguid));
                    if (messages.size() != 0) {
                        msgid = messages.get(0).getId();
                    }

                }
                publishProgress(40);
                intent.putExtra("guid", invoiceguid);
                intent.putExtra("progress", 40);
                intent.putExtra("id", msgid);
                sendbroadcast(intent);
                JSONObject payload = new JSONObject();
                JSONObject officedetails = new JSONObject();
                if (!isretry) {
                    dbadapter.saveinvoice(invoiceModel, false);
                }
                // An invoice without office details is sent with an empty company name.
                officedetails.put("companyname", invoiceModel.getOfficedetails() != null ? invoiceModel.getOfficedetails().getCompanyname() : "");
                officedetails.put("companyprofilepix", "");
                officedetails.put("latitude", null);
                officedetails.put("longitude", null);
                officedetails.put("address", invoiceModel.getOfficedetails().getAddress());
                payload.put("officedetails", officedetails);
                payload.put("total", invoiceModel.getTotal());
                payload.put("ownerusername", sessioncontroller.getuser().getUsername());
                payload.put("terms", invoiceModel.getTerms());
                JSONArray items = new JSONArray();
                // Each item is stamped with the invoice guid, which is how sendinvoice and the
                // reconnect logic reload the items with the invoice later.
                for (InvoiceItemModel itemModel : invoiceModel.getItems()) {
                    JSONObject itemobj = new JSONObject();
                    itemobj.put("description", itemModel.getItemdescription());
                    itemobj.put("cost", itemModel.getCost());
                    itemobj.put("price", itemModel.getPrice());
                    itemobj.put("qty", itemModel.getQty());
                    itemobj.put("name", itemModel.getItemname());
                    itemModel.setGuid(invoiceguid);
                    if (!isretry) dbadapter.saveinvoiceitem(itemModel, false);
                    items.put(itemobj);
                }
                payload.put("items", items);
                intent.putExtra("guid", invoiceguid);
                intent.putExtra("progress", 60);
                intent.putExtra("id", msgid);
                sendbroadcast(intent);
                // The hub call returns without waiting, so progress 100 stored here only means the
                // invoice was handed to the connection. When the proxy is null, nothing is sent,
                // and the reconnect logic can send a local invoice later through its message.
                if (mHubProxy != null)
                    mHubProxy.invoke("sendinvoice", invoiceModel, invoiceguid);
                invoiceModel.setProgress(100);
                dbadapter.saveinvoice(invoiceModel, true);
                dbadapter.closedb();
                publishProgress(100);
                intent.putExtra("guid", invoiceguid);
                intent.putExtra("progress", 90);
                intent.putExtra("id", msgid);
                sendbroadcast(intent);
                return new ActionResponseModel(invoiceModel.getInvoicetype() + " " + getString(R.string.invoice_sent) + " " + invoiceModel.getRecieveusername(), true);
            } catch (Exception e) {
                e.printStackTrace();
                invoiceModel.setState(InvoiceUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE);
                invoiceModel.setIssuccessful(false);
                dbadapter.saveinvoice(invoiceModel, true);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ActionResponseModel actionResponseModel) {
            super.onPostExecute(actionResponseModel);
        }
    }

    /**
     * True while a client is bound. The value is reported as presence to the hub on bind and
     * unbind and in answers to presence checks.
     */
    public boolean isBounded = false;

    Timer checkConnectionTimer;
    /**
     * Created in onCreate and used by each upload task's constructor, so tasks can only be built
     * after the service was created.
     */
    private NotificationManager mNotifyManager;
    /**
     * Null until startSignalR runs with a stored user. Each later call creates a new connection
     * and overwrites this field. The connect loop reads its state to decide when to reconnect.
     */
    private HubConnection mHubConnection;
    private Handler mHandler;
    /**
     * Loaded in onCreate, reloaded on each startSignalR, and cleared by disconnect. The
     * certification upload and the request headers read it.
     */
    private UserModel currentuser;
    /**
     * Null until the first startSignalR with a user, then replaced with each new connection. Most
     * public methods skip their hub call while it is null.
     */
    private HubProxy mHubProxy;
    private sessionController sessioncontroller;
    private issuesController issuecontroller;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Sends through LocalBroadcastManager, so only receivers registered with it inside this app's
     * process get the intents; no other app sees them.
     */
    private void sendbroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * String.valueOf turns a null value into the text null, so a null guid or username is matched
     * as the literal 'null' rather than SQL NULL.
     */
    private static String quoted(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Returns a bitmap cached in the app cache directory as <username>.png. On the first call for
     * a username the image at imageurl is downloaded into that file and then decoded; later calls
     * decode only the cached file and ignore imageurl. Any error is logged, and null is returned.
     */
    private Bitmap getlogo(String imageurl, String username) {
        Bitmap image = null;
        try {
            File f = new File(getCacheDir(), username + ".png");
            if (f.exists()) {
                image = BitmapFactory.decodeFile(f.getPath());
            } else {
                URL url = new URL(imageurl);
                InputStream in = url.openStream();
                f.createNewFile();
                FileOutputStream output = new FileOutputStream(f);
                IOUtils.copy(in, output);
                image = BitmapFactory.decodeFile(f.getAbsolutePath());
                in.close();
                output.close();
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return image;
    }

    private Long RETRYMILLISECONDS = 10000L;
    /**
     * Next notification id for upload tasks. Each task's field initializer reads it and increments
     * it, so ids rise by one per task created.
     */
    private int ID = 130213;
    private AccountController account;
    /**
     * Id of the persistent foreground notification. persisitNotification(true) reposts under the
     * same id, which replaces the notification instead of adding one.
     */
    private int FOREGROUNDID = 10;
    /**
     * Makes onStartCommand start the connect loop thread only once per service instance. Set false,
     * it ends the loop.
     */
    volatile boolean threadstarted = false;
    /**
     * The loop thread created by attemptConnection. Interrupting it ends a Thread.sleep early with
     * InterruptedException, which the loop catches before it checks threadstarted again.
     */
    private Thread connectThread;


    /**
     * Binder for clients in the same process; getService hands out this service object, so bound
     * screens call its methods directly and not through IPC.
     */
    public class LocalBinder extends Binder {
        public dermservice getService() {
            // Return this instance so clients can call public methods
            return dermservice.this;
        }
    }

    /**
     * The order matters: the persistent-service setup runs first, the stored user is read once
     * (startSignalR reads it again), the controllers and the notification manager are created
     * before any task or callback can use them, and startForeground is called last through
     * setUpForeground, so the service is in the foreground from its start.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        NotificationUtils.SetupPersisitentService(this);
        dbadapter adapter = new dbadapter(this);
        currentuser = adapter.getuser();
        adapter.closedb();
        mHandler = new Handler(Looper.getMainLooper());
        sessioncontroller = new sessionController(this);
        issuecontroller = new issuesController(this);
        account = new AccountController(this);
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        setUpForeground();
        isPersistNotification = true;

    }

    /**
     * Channels are created first, because on Android 8 and later the foreground notification must
     * name a channel that exists. Tapping the notification opens the login screen.
     */
    private void setUpForeground() {
        setUpChannels();
        Intent notificationIntent = new Intent(this, login.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNELIDMESSAGES);
        }
        foreNotification = builder.setSmallIcon(R.mipmap.dermcarelogo)
                .setContentTitle(getText(R.string.notification_foreground_title))
                .setContentIntent(pendingIntent)
                .build();
        startForeground(FOREGROUNDID, foreNotification);
    }

    /**
     * Runs one pass of the connect loop's check without sleeping: a missing connection is started
     * when the network is up, a Disconnected one is started again, and the other states are left
     * to the library. Exceptions are only printed.
     */
    private class CheckConnectionDaemon extends TimerTask {
        @Override
        public void run() {
            synchronized (mHubConnection) {
                try {

                    if (mHubConnection == null) {
                        if (httputils.isConnected(dermservice.this)) {
                            startSignalR();
                        }
                    } else {
                        ConnectionState state = mHubConnection.getState();
                        switch (state) {
                            case Disconnected:
                                startSignalR();
                                break;
                            case Reconnecting:
                                break;
                            case Connected:
                                break;
                            case Connecting:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The threadstarted check keeps repeated start commands from creating a second loop thread.
     * START_STICKY asks the system to recreate the service after it is killed and to call this
     * method again, possibly with a null intent, which then restarts the loop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (!threadstarted)
            attemptConnection();
        return START_STICKY;

    }

    /**
     * The loop is stopped and woken first, so it does not start a new connection while this one is
     * being torn down. Presence false is sent before stop so it still goes out on the live
     * connection.
     */
    @Override
    public void onDestroy() {
        threadstarted = false;
        if (connectThread != null) connectThread.interrupt();
        if (mHubConnection != null) {
            if (mHubProxy != null)
                mHubProxy.invoke("presence", false);
            mHubConnection.stop();
        }
        super.onDestroy();
    }

    /**
     * Reports presence true to the hub, when a proxy exists, before returning the binder; the flag
     * is set even without a proxy.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (mHubProxy != null)
            mHubProxy.invoke("presence", true);

        isBounded = true;
        return mBinder;
    }

    /**
     * Returning false means onRebind is not called when a client binds again later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (mHubProxy != null)
            mHubProxy.invoke("presence", false);
        isBounded = false;
        return false;
    }


    /**
     * Sends again a failed issue of the issues list (id = its row id). Such an issue, sent to no
     * named doctor, has no chat message yet, so a message with its guid and text stands in for one.
     */
    public void retryinfection(int infectionid) {
        for (InfectionModel infection : issuecontroller.getautoinfectionlist()) {
            if (infection.getId() == infectionid) {
                new retryInfectionUpload(new SessionMessageModel(0, infection.getMessage(), null, infection.getDateadded(), null, null, null, null,
                        infection.getInfectionguid(), null, "derm/inf", null, null, null, 0, 0, 2, "infection", null, "", 1, null, 1)).execute();
            }
        }
    }

    /**
     * Starts an outgoing video call. An outgoing "vidcall" message under a fresh guid, in the
     * no-answer state, is stored, the chat thread with the other user is created or moved to the
     * top, and send_make_call is invoked with that guid. The server's confirm_send_make_call
     * callback later returns a video id for the same guid, and later call events find the message
     * by that video id.
     */
    public void makecall(SessionThreadModel thread) {
        String guid = UUID.randomUUID().toString();
        dbadapter adapter = new dbadapter(dermservice.this);
        try {
            adapter.open();
            SessionMessageModel msg = new SessionMessageModel(-1, "Video Call", null, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis(), "", guid, null, "derm/vidcall", null, null, null, 1, 1, 3, "vidcall", (Long.parseLong(String.valueOf(thread.getOtheruser_id()))), thread.getOtheruser_username(), 1, new VideoCallModel(null, null, null, getString(R.string.videocall_call_noans), "noans"), 1);
            adapter.storesessionmessage(msg, false);
            SessionThreadModel sessionThreadModel = new SessionThreadModel(-1, thread.getOtheruser_firstname(), System.currentTimeMillis(), 0, thread.getOtheruser_id(), thread.getOtheruser_lastname(), thread.getOtheruser_profile(), thread.getOtheruser_username(), msg.getServerid(),
                    msg.getMsg(), System.currentTimeMillis(), thread.getThumbnail(), thread.getOtheruser_role()
            );
            // Threads are matched by the other user's id here, not by username as in the upload
            // tasks.
            List<SessionThreadModel> existingthreads = adapter.getsessionthreads("user_id = " + thread.getOtheruser_id());
            if (existingthreads.size() == 0) {
                adapter.storesessionthread(sessionThreadModel, false);
            } else {
                SessionThreadModel existing = existingthreads.get(0);
                existing.setLastmsg(msg.getMsg());
                existing.setDateupdated(sessionThreadModel.getDateupdated());
                adapter.storesessionthread(existing, true);
            }
            mHubProxy.invoke("send_make_call", thread.getOtheruser_username(), guid);
        } catch (Exception ex) {
            ex.printStackTrace();
            adapter.closedb();
        }

    }

    /**
     * Marks the stored call message as rejected with the current end time, when it has call data,
     * and then tells the hub, so the other side receives a cancel for this video id.
     */
    public void cancelcall(String username, long videoid) {
        SessionMessageModel msg = sessioncontroller.getMessageVideoById(videoid);
        if (msg.getVidcall() != null) {
            msg.getVidcall().setEndtime(System.currentTimeMillis());
            msg.getVidcall().setResp("Rejected");
            msg.getVidcall().setRespval("rejected");
            sessioncontroller.saveMessage(msg, true);
        }
        if (mHubProxy != null)
            mHubProxy.invoke("cancel_call", videoid, username);

    }

    /**
     * Only messages of type "infection" are re-sent, through retryInfectionUpload with the message
     * itself as the source of guid, text and doctor.
     */
    public void retryuploadmessage(SessionMessageModel messageModel) {
        if (messageModel.getType_value().equalsIgnoreCase("infection")) {
            new retryInfectionUpload(messageModel).execute();
        }
        if (messageModel.getType_value().equalsIgnoreCase("invoice")) {

        }

    }

    /**
     * Runs the thread refresh in the background; several calls start several independent
     * refreshes.
     */
    public void updatethreads() {
        new updateThreadsTask().execute();

    }

    public void sendInvoice(InvoiceModel invoiceModel) {
    }

    /**
     * Sends an invoice on the caller's thread, without progress broadcasts. A stored invoice with
     * the same guid is reused together with its stored items, otherwise the model is saved. A chat
     * message is created only when a thread with the receiver exists and no message has the
     * invoice guid yet, so repeated calls for the same invoice do not duplicate the message.
     */
    public void sendinvoice(InvoiceModel invoiceModel) {

        Intent intent = new Intent(databaseconstants.intent_filter_upload_invoice);
        dbadapter dbadapter = new dbadapter(dermservice.this);
        try {
            dbadapter.open();
            String invoiceguid = invoiceModel.getGuid();
            invoiceModel.setState(InvoiceUploadProgressStateModel.UPLOADING_PROGRESS_STATE);
            invoiceModel.setIssuccessful(false);
            invoiceModel.setProgress(10);
            List<InvoiceModel> invoices = dbadapter.getinvoices("guid=" + quoted(invoiceModel.getGuid()));
            if (invoices.size() != 0) {
                invoiceModel = invoices.get(0);
                invoiceModel.setItems(dbadapter.getinvoiceitems("guid=" + quoted(invoiceguid)));
            } else {
                dbadapter.saveinvoice(invoiceModel, false);
                List<InvoiceModel> savedinvoices = dbadapter.getinvoices("guid=" + quoted(invoiceModel.getGuid()));
                if (savedinvoices.size() != 0)
                    invoiceModel.setId(savedinvoices.get(0).getId());
            }

            List<SessionThreadModel> threads = dbadapter.getsessionthreads("username=" + quoted(invoiceModel.getRecieveusername()));
            int msgid = 0;
            if (threads.size() != 0 && dbadapter.getsessionmessages("msgguid = " + quoted(invoiceguid)).size() == 0) {
                SessionThreadModel thread = threads.get(0);
                SessionMessageModel mobmsg = new SessionMessageModel(0,
                        invoiceModel.getInvoicetype(),
                        null,
                        System.currentTimeMillis(),
                        null,
                        System.currentTimeMillis(),
                        null,
                        null,
                        invoiceguid,
                        null,
                        "derm/inv",
                        null, null, null, 0, 0, 2, "invoice", Long.valueOf(thread.getOtheruser_id()), invoiceModel.getRecieveusername(), 1, null, 1);
                thread.setLastmsg(invoiceModel.getInvoicetype());
                thread.setDateupdated(System.currentTimeMillis());
                dbadapter.storesessionthread(thread, true);
                dbadapter.storesessionmessage(mobmsg, false);
                List<SessionMessageModel> messages = dbadapter.getsessionmessages("msgguid = " + quoted(invoiceguid));
                if (messages.size() != 0) {
                    msgid = messages.get(0).getId();
                    thread.setServerid(Long.valueOf(msgid));
                }
            } else {
                List<SessionMessageModel> messages = dbadapter.getsessionmessages("msgguid = " + quoted(invoiceguid));
                if (messages.size() != 0) {
                    msgid = messages.get(0).getId();
                }
            }
            // Items are stamped with the invoice guid and stored; the second argument is true for
            // items that already have a row id, so an item is stored again rather than duplicated.
            for (InvoiceItemModel itemModel : invoiceModel.getItems()) {
                itemModel.setGuid(invoiceguid);
                dbadapter.saveinvoiceitem(itemModel, itemModel.getId() > 0);
            }
            // The hub call returns at once; completion reaches screens later through
            // sendmessageconfirm, which broadcasts progress 100 for messages of type "invoice".
            if (mHubProxy != null)
                mHubProxy.invoke("sendinvoice", invoiceModel, invoiceguid);
            invoiceModel.setProgress(100);
            dbadapter.saveinvoice(invoiceModel, true);
            dbadapter.closedb();

        } catch (Exception e) {
            // On any error the state is set to failed and the invoice is saved again.
            e.printStackTrace();
            invoiceModel.setState(InvoiceUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE);
            invoiceModel.setIssuccessful(false);
            dbadapter.saveinvoice(invoiceModel, true);

        }
    }


    public void uploadCertification(CertificationModel certificationModel) {
        new uploadCertificationTask(certificationModel).execute();
    }

    /**
     * Order matters: the connect loop ends and the hub is disconnected first, then the user is
     * cleared, then persisitNotification(false) stops the service.
     */
    public void disconnect() {
        threadstarted = false;
        if (connectThread != null) connectThread.interrupt();
        if (mHubConnection != null) mHubConnection.disconnect();
        currentuser = null;
        persisitNotification(false);
    }


    /**
     * Forwards the caller's data string to the other user unchanged; the server replies through
     * confirm_send_rtc_vidcall_req with success or failure for this video id.
     */
    public void sendRtcReq(Long id, SessionThreadModel sessionThreadModel, String data) {
        if (mHubProxy != null)
            mHubProxy.invoke("send_rtc_vidcall_req", id, sessionThreadModel.getOtheruser_username(), data);
    }

    public boolean videoCallStarted = false;


    /**
     * acceptCall and rejectCall invoke the same "make_call_resp" method and differ only in the
     * third argument, true to accept and false to reject.
     */
    public void acceptCall(Long id, SessionThreadModel sessionThreadModel) {
        if (mHubProxy != null)
            mHubProxy.invoke("make_call_resp", sessionThreadModel.getOtheruser_username(), id, true, false, "");
    }

    /**
     * Sends the local session description as JSON text. An answer produces
     * {"type":"answer","sdp":"v=0..."}, since canonicalForm gives the lower-case type name. A JSON
     * error is only printed and nothing is sent.
     */
    public void sendSdpAnswer(Long videoid, SessionThreadModel current_other_users, SessionDescription sdp) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("type", sdp.type.canonicalForm());
            answer.put("sdp", sdp.description);
            if (mHubProxy != null)
                mHubProxy.invoke("sdpans", videoid, current_other_users.getOtheruser_username(), answer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void rejectCall(Long id, SessionThreadModel sessionThreadModel) {
        if (mHubProxy != null)
            mHubProxy.invoke("make_call_resp", sessionThreadModel.getOtheruser_username(), id, false, false, "");
    }

    /**
     * Marks the stored call as completed with the current end time, when the message has call
     * data, and then notifies the other user through "end_call".
     */
    public void endCall(Long videoid, SessionThreadModel sessionThreadModel) {
        SessionMessageModel msg = sessioncontroller.getMessageVideoById(videoid);
        if (msg.getVidcall() != null) {
            msg.getVidcall().setEndtime(System.currentTimeMillis());
            msg.getVidcall().setResp("Completed");
            sessioncontroller.saveMessage(msg, true);
        }
        if (mHubProxy != null)
            mHubProxy.invoke("end_call", videoid, sessionThreadModel.getOtheruser_username());
    }

    /**
     * Candidates travel through the same "sdpans" method as the session answer. The receiver tells
     * them apart by "type":"candidate", with "label" holding sdpMLineIndex and "id" holding
     * sdpMid, for example {"type":"candidate","label":0,"id":"0","candidate":"candidate:..."}.
     */
    public void sendIceCandidate(Long videoid, SessionThreadModel current_other_users, IceCandidate iceCandidate) {
        try {
            JSONObject candidate = new JSONObject();
            candidate.put("type", "candidate");
            candidate.put("label", iceCandidate.sdpMLineIndex);
            candidate.put("id", iceCandidate.sdpMid);
            candidate.put("candidate", iceCandidate.sdp);
            if (mHubProxy != null)
                mHubProxy.invoke("sdpans", videoid, current_other_users.getOtheruser_username(), candidate.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the hub about the given user; nothing is sent while the proxy is null.
     */
    public void checkpresence(String username) {
        if (mHubProxy != null)
            mHubProxy.invoke("checkpresence", username);
    }

    /**
     * Each call creates a new task. AsyncTask.execute runs tasks one at a time on the shared
     * serial executor, so several issues upload in the order they were sent.
     */
    public void sendinfection(String[] files, String doctor, String message) {
        new SendInfectionTask(files, doctor, message).execute();
    }


    /**
     * Without a proxy the message is not sent here. It keeps no sent date, so the Connected
     * handler sends it again with the same guid, which lets sendmessageconfirm match it.
     */
    public void sendmessage(String message, String msgguid, String username, long convid) {
        if (mHubProxy != null)
            mHubProxy.invoke("sendmessage", username, message, msgguid);
    }

    /**
     * The message's server id and its conversation username tell the server whose message was
     * read.
     */
    public void sendreadreciept(SessionMessageModel message) {
        if (mHubProxy != null)
            mHubProxy.invoke("acknowledgereadreciept", message.getServerid(), message.getConv_username());
    }

    /**
     * Sends every stored receipt not yet sent. Only "read_receipt" entries are resent. A receipt
     * whose data is not JSON with a "username" key is skipped.
     */
    public void sendqueuedreadreciepts() {
        if (mHubProxy == null)
            return;
        dbadapter dba = new dbadapter(this);
        // The pending receipts are read and the adapter is closed before any hub call, so no
        // database handle stays open during network calls. Receipts are not marked sent here; the
        // acknowledgereadreciept callback does that when the server confirms.
        List<ServerReceiptsModel> receipts = dba.getServerReciepts("sent =0");
        dba.closedb();
        for (ServerReceiptsModel receipt : receipts) {
            if (receipt.getType().equalsIgnoreCase("read_receipt")) {
                try {
                    JSONObject receiptdata = new JSONObject(receipt.getData());
                    mHubProxy.invoke("acknowledgereadreciept", receipt.getMessage_id(), receiptdata.getString("username"));

                } catch (Exception ex) {
                    continue;
                }
            }
        }
    }

    public HubProxy getmHubProxy() {
        return mHubProxy;
    }

    /**
     * Starts one background thread that checks the connection until the service is destroyed or
     * disconnected; both wake it. With no connection and network available it tries every 5 s.
     * When disconnected it reconnects and then waits 10 s. While connecting it waits 15 s,
     * otherwise 10 s. Exceptions are logged and the loop goes on.
     */
    private void attemptConnection() {


        threadstarted = true;
        NotificationUtils.OneSignalInitialize(this);
        setUpChannels();
        connectThread = new Thread("signlaRConnect") {
            @Override
            public void run() {
                // Gives the loop thread a Looper, so code run from this thread that needs one can
                // create it.
                Looper.prepare();
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // Runs until onDestroy or disconnect, then drops a connection made meanwhile.
                while (threadstarted) {
                    try {
                        // The null-connection branch sleeps 5 s whether or not a start was
                        // attempted. With the network down the check repeats every 5 s until a
                        // connection object exists.
                        if (mHubConnection == null) {

                            if (httputils.isConnected(dermservice.this)) {
                                startSignalR();
                            }
                            Thread.sleep(5000);

                        } else {
                            // Each state maps to its own wait. A dropped connection is started
                            // again and then given 10 s, while Connecting waits 15 s so a slow
                            // start is not cut short by another startSignalR.
                            ConnectionState state = mHubConnection.getState();
                            switch (state) {
                                case Disconnected:
                                    startSignalR();
                                    Thread.sleep(10000);
                                    break;
                                case Reconnecting:
                                    Thread.sleep(10000);
                                    break;
                                case Connected:
                                    Thread.sleep(10000);
                                    break;
                                case Connecting:
                                    Thread.sleep(15000);
                                    break;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                if (mHubConnection != null) mHubConnection.stop();
            }
        };
        connectThread.start();


    }


    /**
     * Creating a channel that already exists does not change its sound or vibration, so repeated
     * calls from setUpForeground and attemptConnection are harmless, and changes made here reach
     * existing installs only under a new channel id. The messages channel plays the raw notify
     * sound and vibrates with the pattern {0, 400, 200, 400}: no delay, 400 ms on, 200 ms off, 400
     * ms on.
     */
    private void setUpChannels() {
        Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notify);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            NotificationChannel mChannel = new NotificationChannel(
                    CHANNELIDMESSAGES, CHANNELNAMEMESSAGES, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setSound(sound, audioAttributes);
            mChannel.setVibrationPattern(new long[]{0, 400, 200, 400});
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
            NotificationChannel uploadsChannel = new NotificationChannel(
                    CHANNELIDUPLOADS, CHANNELNAMEUPLOADS, NotificationManager.IMPORTANCE_HIGH);
            // setSound(null, null) makes progress updates on the uploads channel silent even
            // though the channel has high importance.
            uploadsChannel.setSound(null, null);

            mNotificationManager.createNotificationChannel(uploadsChannel);
        }
    }

    /**
     * Reads the stored user each time and does nothing without one. With a user, a new
     * HubConnection is built with credentials and a state callback, its proxy is created and
     * subscribed to the server callbacks, and the start is awaited with task.get, which blocks the
     * calling loop thread until the start succeeds or fails.
     */
    private void startSignalR() {
        // The device's ANDROID_ID is sent as User-Agent on each request, passed to "connectmobile"
        // and sent with each delivery acknowledgement.
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        dbadapter dba = new dbadapter(this);
        currentuser = dba.getuser();
        if (currentuser != null) {
            // prepareRequest runs for each request the connection makes and reads currentuser at
            // that time, so the headers carry the user stored when the request is sent.
            Credentials credentials = new Credentials() {
                @Override
                public void prepareRequest(Request request) {
                    request.addHeader("u", currentuser.username);
                    request.addHeader("AUTHORIZATION", currentuser.authentication);
                    request.addHeader("User-Agent", android_id);
                }
            };
            String apiurl = getString(R.string.derm_api);
            mHubConnection = new HubConnection(apiurl);
            mHubConnection.stateChanged(new StateChangedCallback() {
                @Override
                public void stateChanged(ConnectionState oldState, ConnectionState newState) {


                    // On every connect, the device is registered with "connectmobile" first. Then
                    // every own message with no sent date is resent, then every read receipt not yet
                    // sent.
                    if (newState.equals(ConnectionState.Connected)) {

                        // Runs on the connection library's thread when the state becomes
                        // Connected. The adapter opened here is shared by the lookups below and
                        // closed after the receipts are sent.
                        dba.open();
                        mHubProxy.invoke("connectmobile", currentuser.authentication, getString(R.string.derm_api_key), android_id);

                        // Selects own messages with no sent date or a sent date of 0, the ones
                        // that were never confirmed by the server.
                        List<SessionMessageModel> messages = dba.getsessionmessages("(datesent IS NULL or datesent = 0) and ismine = 1");

                        // resend everything that was not delivered while offline
                        for (SessionMessageModel message : messages) {

                            if (message.type_value.equalsIgnoreCase("infection")) {
                                // Infections are looked up by the message guid they share, or, for
                                // a message of an allocated doctor (its own guid), by its server
                                // infection id. Successful ones are only announced, failed uploads
                                // are uploaded again, and infections in other states are left alone.
                                InfectionModel model = issuecontroller.getofflineinfection(message.getGuid());
                                if (model == null)
                                    model = issuecontroller.getofflineinfection(message.getInfectionid());
                                if (model.isSuccessfull()) {
                                    mHubProxy.invoke("sendinfectionuploads", message.getConv_username(), model.getInfectionid(), message.getGuid());
                                } else if (model.getstate() == IssueUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE) {
                                    new retryInfectionUpload(message).execute();
                                }
                            } else if (message.getType_value().equalsIgnoreCase("invoice")) {
                                // Only invoices still marked local are resent. Their items are
                                // reloaded by guid, the conversation id is taken from the
                                // message's conv uid (57L becomes 57), and the office details come
                                // from the account. A conv uid above Integer.MAX_VALUE makes
                                // parseInt throw and ends the resend loop.
                                List<InvoiceModel> invoices = dba.getinvoices("guid=" + quoted(message.getGuid()) + " and islocal = 1");
                                if (invoices.size() != 0) {
                                    InvoiceModel invoiceModel = invoices.get(0);
                                    invoiceModel.setItems(dba.getinvoiceitems("guid=" + quoted(message.getGuid())));
                                    invoiceModel.setConversationid(Integer.parseInt(message.getConv_uid().toString()));

                                    invoiceModel.setOfficedetails(account.getUserOffice());
                                    if (mHubProxy != null)
                                        mHubProxy.invoke("sendinvoice", invoiceModel, message.getGuid());
                                }
                            } else {
                                // Every other message type is sent again as plain text with its
                                // original guid, so the server's confirmation updates the same
                                // local row.
                                if (mHubProxy != null)
                                    mHubProxy.invoke("sendmessage", message.getConv_username(), message.getMsg(), message.getGuid());
                            }
                        }

                        // The queued receipts are sent only after the messages, and the adapter is
                        // closed after both.
                        sendqueuedreadreciepts();
                        dba.closedb();

                    } else if (newState.equals(ConnectionState.Disconnected) || newState.equals(ConnectionState.Connecting)) {
                    } else if (oldState.equals(ConnectionState.Reconnecting)) {
                    }


                }
            });
            // Credentials and the hub proxy are set before start, so the first request already
            // carries the headers and names the hub.
            mHubConnection.setCredentials(credentials);
            final String SERVER_HUB_CHAT = getString(R.string.derm_api_hub);

            mHubProxy = mHubConnection.createHubProxy(SERVER_HUB_CHAT);
            // Forces the server-sent events transport instead of letting the client negotiate one.
            ServerSentEventsTransport serverSentEventsTransport = new ServerSentEventsTransport(mHubConnection.getLogger());
            SignalRFuture<Void> task = mHubConnection.start(serverSentEventsTransport);
            // hub callbacks are matched to these methods by name
            mHubProxy.subscribe(new Object() {

                // The server's delivery confirmation is matched to the local message by msgguid
                // through confirmdelivery. The broadcast carries the device's current time as
                // datesent, not the server's dateadded. For an invoice message, a second broadcast
                // reports the invoice upload at 100 with the message row id. Errors are ignored.
                public void sendmessageconfirm(Object message, String msgguid, boolean issuccessful, String dateadded) {
                    try {
                        SessionMessageModel model = sessioncontroller.confirmdelivery(msgguid, message);
                        Intent intent = new Intent(databaseconstants.intent_filter_message_sent);
                        intent.putExtra("msgguid", msgguid);
                        intent.putExtra("datesent", System.currentTimeMillis());
                        sendbroadcast(intent);
                        if (model.getType_value().equalsIgnoreCase("invoice")) {
                            Intent invoiceintent = new Intent(databaseconstants.intent_filter_upload_invoice);
                            invoiceintent.putExtra("guid", msgguid);
                            invoiceintent.putExtra("progress", 100);
                            invoiceintent.putExtra("id", model.getId());
                            sendbroadcast(invoiceintent);
                        }
                    } catch (Exception ex) {

                    }
                }

                // serverid identifies the message the receipt was for. The stored receipt is
                // marked sent with the current time, and the message gets its read date from the
                // receipt's creation date; nothing changes when no receipt has that id.
                public void acknowledgereadreciept(Long serverid, boolean issucces) {

                    ServerReceiptsModel received = sessioncontroller.getReceipt(serverid);
                    if (received != null) {
                        received.setDate_sent(System.currentTimeMillis());
                        received.setSent(true);
                        sessioncontroller.saveReciept(received, true);

                        SessionMessageModel message = sessioncontroller.getmessageserverid(serverid);
                        if (message != null) {
                            message.setDateread(received.getDate_added());
                            message.setIsread(true);
                            sessioncontroller.saveMessage(message, true);
                        }
                    }
                }

                // Only relays the status to screens; lastseen is converted with
                // dateutils.processdate before it is broadcast.
                public void receiveuserstatus(int conversation_id, boolean online, String lastseen) {
                    try {
                        Intent intent = new Intent(databaseconstants.intent_filter_online_status);
                        intent.putExtra(databaseconstants.status_online, online);
                        intent.putExtra(databaseconstants.status_conversationid, conversation_id);
                        intent.putExtra(databaseconstants.status_lastseen, dateutils.processdate(lastseen));

                        sendbroadcast(intent);
                    } catch (Exception ex) {

                    }

                }

                // Answers a presence query with the current bound flag, so this user appears
                // present only while a screen is bound to the service.
                public void recievecheckpresence(String username) {
                    mHubProxy.invoke("presence", isBounded, username);
                }

                // The library delivers the payload as a generic object, so Gson turns it back into
                // JSON text for org.json. The payload's message.msgid is used to skip messages
                // already stored, for example a second delivery of msgid 123 does nothing. A new
                // message is stored through processMsgThreadObj and broadcast, and a delivery
                // acknowledgement with this device's id goes back for messages that are not the
                // user's own.
                public void recievemessage(Object message) {
                    Gson gson = new Gson();
                    dbadapter dbadapter = new dbadapter(dermservice.this);
                    try {


                        String response = gson.toJson(message);
                        JSONObject responseobj = new JSONObject(response);
                        List<SessionMessageModel> msgs = dbadapter.getsessionmessages("servid=" + responseobj.getJSONObject("message").getLong("msgid"));
                        if (msgs.size() == 0) {
                            SessionMessageModel msg = sessioncontroller.processMsgThreadObj(dbadapter, responseobj);
                            Intent intent = new Intent(databaseconstants.intent_filter_messages_new_message);
                            intent.putExtra("servid", msg.serverid);
                            intent.putExtra("dateadded", msg.dateadded);
                            intent.putExtra("convid", msg.conv_uid);
                            intent.putExtra("msg", msg.msg);
                            sendbroadcast(intent);
                            if (!msg.ismine()) {
                                mHubProxy.invoke("acknowledgedelivery", msg.serverid, msg.conv_username, android_id);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        dbadapter.closedb();
                    }

                }

                // The server's current video id for a call is stored on the message whose guid
                // equals the convid argument, and video_call_connected is broadcast with that id;
                // nothing happens when no message matches.
                public void notifycurrentcallid(Long videoid, String convid) {
                    dbadapter dba = new dbadapter(dermservice.this);
                    dba.open();
                    try {
                        List<SessionMessageModel> messageModels = dba.getsessionmessages("msgguid = " + quoted(convid));
                        if (messageModels.size() > 0) {
                            SessionMessageModel messageModel = messageModels.get(0);
                            VideoCallModel videoCallModel = messageModel.getVidcall();
                            messageModel.setVideoid(videoid);
                            dba.storesessionmessage(messageModel, true);
                            dba.closedb();

                            Intent intent = new Intent(databaseconstants.intent_filter_video_call_connected);
                            intent.putExtra("videoid", videoid);
                            sendbroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The call message is found by video id and its call data is set to rejected with
                // the current time as start time; call data is created when the message has none.
                // Screens then get video_call_rejected with the video id and the username.
                public void notifycallrejected(String username, Long videoid) {
                    dbadapter dba = new dbadapter(dermservice.this);
                    dba.open();
                    try {
                        List<SessionMessageModel> messageModels = dba.getsessionmessages("videoid =" + videoid);
                        if (messageModels.size() > 0) {
                            SessionMessageModel messageModel = messageModels.get(0);
                            VideoCallModel videoCallModel = messageModel.getVidcall();
                            if (videoCallModel != null) {
                                videoCallModel.setStarttime(System.currentTimeMillis());
                                videoCallModel.setResp(getString(R.string.videocall_call_rejected));
                                videoCallModel.setRespval("rejected");
                            } else {
                                videoCallModel = new VideoCallModel(videoid, System.currentTimeMillis(), null, getString(R.string.videocall_call_rejected), "rejected");
                            }
                            messageModel.setVidcall(videoCallModel);
                            dba.storesessionmessage(messageModel, true);
                            dba.closedb();

                            Intent intent = new Intent(databaseconstants.intent_filter_video_call_rejected);
                            intent.putExtra("videoid", videoid);
                            intent.putExtra("username", username);
                            sendbroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Same as the rejection handler, but the call is recorded as missed and the
                // broadcast is video_call_canceld.
                public void notifycallcancelled(String username, Long videoid) {
                    dbadapter dba = new dbadapter(dermservice.this);
                    dba.open();
                    try {
                        List<SessionMessageModel> messageModels = dba.getsessionmessages("videoid =" + videoid);
                        if (messageModels.size() > 0) {
                            SessionMessageModel messageModel = messageModels.get(0);
                            VideoCallModel videoCallModel = messageModel.getVidcall();
                            if (videoCallModel != null) {
                                videoCallModel.setStarttime(System.currentTimeMillis());
                                videoCallModel.setResp(getString(R.string.videocall_call_missed));
                                videoCallModel.setRespval("missed");
                            } else {
                                videoCallModel = new VideoCallModel(videoid, System.currentTimeMillis(), null, getString(R.string.videocall_call_missed), "missed");
                            }
                            messageModel.setVidcall(videoCallModel);
                            dba.storesessionmessage(messageModel, true);
                            dba.closedb();

                            Intent intent = new Intent(databaseconstants.intent_filter_video_call_canceld);
                            intent.putExtra("videoid", videoid);
                            intent.putExtra("username", username);
                            sendbroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The call is recorded as accepted, and the caller's session description is passed
                // on unchanged under video_call_sdp with the conversation username and user id
                // from the stored message.
                public void notifycallaccepted(String username, Long videoid, String sdpstring) {
                    dbadapter dba = new dbadapter(dermservice.this);
                    dba.open();
                    try {
                        List<SessionMessageModel> messageModels = dba.getsessionmessages("videoid =" + videoid);
                        if (messageModels.size() > 0) {
                            SessionMessageModel messageModel = messageModels.get(0);
                            VideoCallModel videoCallModel = messageModel.getVidcall();
                            if (videoCallModel != null) {
                                videoCallModel.setStarttime(System.currentTimeMillis());
                                videoCallModel.setResp(getString(R.string.videocall_call_accpeted));
                                videoCallModel.setRespval("accepted");
                            } else {
                                videoCallModel = new VideoCallModel(videoid, System.currentTimeMillis(), null, getString(R.string.videocall_call_accpeted), "accepted");
                            }
                            messageModel.setVidcall(videoCallModel);
                            dba.storesessionmessage(messageModel, true);
                            dba.closedb();

                            Intent intent = new Intent(databaseconstants.intent_filter_video_call_accepted);
                            intent.putExtra("videoid", videoid);
                            intent.putExtra("username", messageModel.getConv_username());
                            intent.putExtra("user_id", messageModel.getConv_uid());
                            intent.putExtra(databaseconstants.video_call_sdp, sdpstring);
                            sendbroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Handles an incoming call: the caller object becomes a UserModel, and when no
                // message with the convid server id exists yet, an incoming "vidcall" message and
                // the caller's thread are stored, a new-message broadcast is sent and the incoming
                // call screen is opened. A repeated event with the same convid therefore opens the
                // screen only once.
                public void notifybegincall(Object user, Long servvideid, Long servmsgid, Long convid) {
                    Gson gson = new Gson();
                    dbadapter dbadapter = new dbadapter(dermservice.this);
                    dbadapter.open();
                    try {
                        String response = gson.toJson(user);
                        JSONObject userdetails = new JSONObject(response);
                        UserModel userModel = new UserModel(userdetails.getString("firstname"), userdetails.getString("lastname"), userdetails.getString("role"), "", userdetails.getInt("id"), userdetails.getString("profilepix"), userdetails.getString("username"), "", 0, -1L, userdetails.getInt("id"), "", 0, userdetails.getString("thumbnail"));
                        List<SessionMessageModel> models = dbadapter.getsessionmessages("servid= " + convid);
                        if (models.size() == 0) {
                            SessionMessageModel sessionMessageModel = new SessionMessageModel(-1, "Video Call", convid, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis(), "", UUID.randomUUID().toString(), null, "derm/vidcall", null, servmsgid, servvideid, 1, 1, 3, "vidcall", userdetails.getLong("id"), userModel.getUsername(), 0, new VideoCallModel(servvideid, null, null, getString(R.string.videocall_call_noans), "noans"), 0);
                            dbadapter.storesessionmessage(sessionMessageModel, false);
                            SessionThreadModel sessionThreadModel = new SessionThreadModel(-1, userModel.getFirstname(), System.currentTimeMillis(), 0, userModel.getServerid(), userModel.getLastname(), userModel.getProfilepix(), userModel.getUsername(), sessionMessageModel.getServerid(),
                                    sessionMessageModel.getMsg(), System.currentTimeMillis(), userdetails.getString("thumbnail"), userdetails.getString("role").toLowerCase()
                            );
                            List<SessionThreadModel> existingthreads = dbadapter.getsessionthreads("user_id = " + userModel.getServerid());
                            if (existingthreads.size() == 0) {
                                dbadapter.storesessionthread(sessionThreadModel, false);
                            } else {
                                SessionThreadModel existing = existingthreads.get(0);
                                existing.setLastmsg(sessionMessageModel.getMsg());
                                existing.setDateupdated(sessionThreadModel.getDateupdated());
                                dbadapter.storesessionthread(existing, true);
                            }


                            Intent intent = new Intent(databaseconstants.intent_filter_messages_new_message);
                            intent.putExtra("servid", sessionMessageModel.serverid);
                            intent.putExtra("dateadded", sessionMessageModel.dateadded);
                            intent.putExtra("convid", sessionMessageModel.conv_uid);
                            intent.putExtra("msg", sessionMessageModel.msg);
                            sendbroadcast(intent);


                            Intent callintent = new Intent(dermservice.this, incoming_call.class);
                            callintent.putExtra("user_id", userModel.getServerid());
                            callintent.putExtra("videoid", servvideid);
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from a service context, which has no task of its own.
                            callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(callintent);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        dbadapter.closedb();
                    }


                }

                // Relays the other side's session description or candidate text to the call screen
                // without storing it.
                public void notifyans(Long videoid, String username, String sdp) {
                    try {
                        Intent intent = new Intent(databaseconstants.intent_filter_video_call_notifysdpans);
                        intent.putExtra("videoid", videoid);
                        intent.putExtra("username", username);
                        intent.putExtra(databaseconstants.video_call_sdp, sdp);
                        sendbroadcast(intent);
                    } catch (Exception ex) {

                    }

                }

                // Stamps the end time on the stored call, when the video id is found, and tells
                // the call screen the other side hung up.
                public void notifyendcall(String username, Long videoid) {
                    try {
                        SessionMessageModel messageModel = sessioncontroller.getMessageVideoById(videoid);
                        if (messageModel != null) {
                            messageModel.getVidcall().setEndtime(System.currentTimeMillis());
                            sessioncontroller.saveMessage(messageModel, true);
                        }
                        Intent intent = new Intent(databaseconstants.intent_filter_video_call_notify_endcall);
                        intent.putExtra("videoid", videoid);
                        intent.putExtra("username", username);
                        sendbroadcast(intent);
                    } catch (Exception ex) {

                    }

                }


                // Answer to makecall: the server returns the new video id with the guid sent
                // there, and storing it on that message lets later call events find it by video
                // id.
                public void confirm_send_make_call(Long videoid, String msgguid) {
                    //confirm vid call has been sent
                    dbadapter dba = new dbadapter(dermservice.this);
                    dba.open();
                    try {
                        List<SessionMessageModel> messageModels = dba.getsessionmessages("msgguid = " + quoted(msgguid));
                        if (messageModels.size() > 0) {
                            SessionMessageModel messageModel = messageModels.get(0);
                            VideoCallModel videoCallModel = messageModel.getVidcall();
                            messageModel.setVideoid(videoid);
                            dba.storesessionmessage(messageModel, true);
                            dba.closedb();
                            Intent intent = new Intent(databaseconstants.intent_filter_video_call_connected);
                            intent.putExtra("videoid", videoid);
                            sendbroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dba.closedb();
                    }


                }


                // Same flow as notifybegincall, except that serverid is the deduplication key and
                // convid is stored in the message's conversation field.
                public void receive_make_call(Object from, Long videoid, Long convid, Long serverid) {
                    Gson gson = new Gson();
                    dbadapter dbadapter = new dbadapter(dermservice.this);
                    dbadapter.open();
                    try {
                        String response = gson.toJson(from);
                        JSONObject userdetails = new JSONObject(response);
                        UserModel userModel = new UserModel(userdetails.getString("firstname"), userdetails.getString("lastname"), userdetails.getString("role"), "", userdetails.getInt("id"), userdetails.getString("profilepix"), userdetails.getString("username"), "", 0, -1L, userdetails.getInt("id"), "", 0, userdetails.getString("thumbnail"));
                        List<SessionMessageModel> models = dbadapter.getsessionmessages("servid= " + serverid);
                        if (models.size() == 0) {
                            SessionMessageModel sessionMessageModel = new SessionMessageModel(-1, "Video Call", serverid, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis(), "", UUID.randomUUID().toString(), null, "derm/vidcall", null, convid, videoid, 1, 1, 3, "vidcall", userdetails.getLong("id"), userModel.getUsername(), 0, new VideoCallModel(videoid, null, null, getString(R.string.videocall_call_noans), "noans"), 0);
                            dbadapter.storesessionmessage(sessionMessageModel, false);
                            SessionThreadModel sessionThreadModel = new SessionThreadModel(-1, userModel.getFirstname(), System.currentTimeMillis(), 0, userModel.getServerid(), userModel.getLastname(), userModel.getProfilepix(), userModel.getUsername(), sessionMessageModel.getServerid(),
                                    sessionMessageModel.getMsg(), System.currentTimeMillis(), userdetails.getString("thumbnail"), userdetails.getString("role").toLowerCase()
                            );
                            List<SessionThreadModel> existingthreads = dbadapter.getsessionthreads("user_id = " + userModel.getServerid());
                            if (existingthreads.size() == 0) {
                                dbadapter.storesessionthread(sessionThreadModel, false);
                            } else {
                                SessionThreadModel existing = existingthreads.get(0);
                                existing.setLastmsg(sessionMessageModel.getMsg());
                                existing.setDateupdated(sessionThreadModel.getDateupdated());
                                dbadapter.storesessionthread(existing, true);
                            }


                            Intent intent = new Intent(databaseconstants.intent_filter_messages_new_message);
                            intent.putExtra("servid", sessionMessageModel.serverid);
                            intent.putExtra("dateadded", sessionMessageModel.dateadded);
                            intent.putExtra("convid", sessionMessageModel.conv_uid);
                            intent.putExtra("msg", sessionMessageModel.msg);
                            sendbroadcast(intent);


                            Intent callintent = new Intent(dermservice.this, incoming_call.class);
                            callintent.putExtra("user_id", userModel.getServerid());
                            callintent.putExtra("videoid", videoid);
                            callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(callintent);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        dbadapter.closedb();
                    }


                }


                // Accept and reject responses share this handler. The flag picks the stored text,
                // the response value and the broadcast, so accepted false gives "rejected" and
                // video_call_rejected. Screens get the video id and the conversation from the
                // stored message.
                public void receive_make_call_resp(String username, Long videoid, boolean accepted) {
                    dbadapter dbadapter = new dbadapter(dermservice.this);
                    String respval = accepted ? "accepted" : "rejected";
                    String intenttype = accepted ? databaseconstants.intent_filter_video_call_accepted : databaseconstants.intent_filter_video_call_rejected;
                    dbadapter.open();
                    try {
                        List<SessionMessageModel> messageModels = dbadapter.getsessionmessages("videoid =" + videoid);
                        if (messageModels.size() > 0) {
                            SessionMessageModel messageModel = messageModels.get(0);
                            VideoCallModel videoCallModel = messageModel.getVidcall();
                            if (videoCallModel != null) {
                                videoCallModel.setStarttime(System.currentTimeMillis());
                                videoCallModel.setResp(getString(accepted ? R.string.videocall_call_accpeted : R.string.videocall_call_rejected));
                                videoCallModel.setRespval(respval);
                            } else {
                                videoCallModel = new VideoCallModel(videoid, System.currentTimeMillis(), null, getString(accepted ? R.string.videocall_call_accpeted : R.string.videocall_call_rejected), respval);
                            }
                            messageModel.setVidcall(videoCallModel);
                            dbadapter.storesessionmessage(messageModel, true);
                            dbadapter.closedb();

                            Intent intent = new Intent(intenttype);
                            intent.putExtra("videoid", videoid);
                            intent.putExtra("username", messageModel.getConv_username());
                            intent.putExtra("user_id", messageModel.getConv_uid());
                            sendbroadcast(intent);
                        }
                    } catch (Exception chex) {
                        chex.printStackTrace();
                    }


                }


                // The success flag only chooses between the rtc_success and rtc_error broadcasts;
                // the username and user id sent come from the stored message, not from the
                // username argument.
                public void confirm_send_rtc_vidcall_req(Long videoid, boolean success, String username) {
                    dbadapter dbadapter = new dbadapter(dermservice.this);
                    String intenttype = success ? databaseconstants.intent_filter_rtc_success : databaseconstants.intent_filter_rtc_error;
                    dbadapter.open();
                    try {
                        List<SessionMessageModel> messageModels = dbadapter.getsessionmessages("videoid =" + videoid);
                        if (messageModels.size() > 0) {
                            SessionMessageModel messageModel = messageModels.get(0);
                            VideoCallModel videoCallModel = messageModel.getVidcall();
                            Intent intent = new Intent(intenttype);
                            intent.putExtra("videoid", videoid);
                            intent.putExtra("username", messageModel.getConv_username());
                            intent.putExtra("user_id", messageModel.getConv_uid());
                            sendbroadcast(intent);
                        }
                    } catch (Exception chex) {
                        chex.printStackTrace();
                    }
                }


                // The adapter is closed right after the lookup, and the offer is then relayed
                // under video_call_sdp with the stored conversation's username and user id.
                public void receive_sent_rtc_vidcall_req(String username, Long videoid, String sdp) {
                    dbadapter dbadapter = new dbadapter(dermservice.this);
                    String intenttype = databaseconstants.intent_filter_receive_sent_rtc_sdp_req;
                    dbadapter.open();
                    try {
                        List<SessionMessageModel> messageModels = dbadapter.getsessionmessages("videoid =" + videoid);
                        dbadapter.closedb();
                        if (messageModels.size() > 0) {
                            SessionMessageModel messageModel = messageModels.get(0);
                            VideoCallModel videoCallModel = messageModel.getVidcall();
                            Intent intent = new Intent(intenttype);
                            intent.putExtra("videoid", videoid);
                            intent.putExtra("username", messageModel.getConv_username());
                            intent.putExtra("user_id", messageModel.getConv_uid());
                            intent.putExtra(databaseconstants.video_call_sdp, sdp);
                            sendbroadcast(intent);
                        }
                    } catch (Exception chex) {
                        chex.printStackTrace();
                    }
                }

                // Handled exactly as notifyendcall: the end time is stamped, and the same end-call
                // broadcast is sent.
                public void receive_end_call(String username, Long videoid) {
                    try {
                        SessionMessageModel messageModel = sessioncontroller.getMessageVideoById(videoid);
                        if (messageModel != null) {
                            messageModel.getVidcall().setEndtime(System.currentTimeMillis());
                            sessioncontroller.saveMessage(messageModel, true);
                        }
                        Intent intent = new Intent(databaseconstants.intent_filter_video_call_notify_endcall);
                        intent.putExtra("videoid", videoid);
                        intent.putExtra("username", username);
                        sendbroadcast(intent);
                    } catch (Exception chex) {
                        chex.printStackTrace();
                    }
                }

                // Handled exactly as notifycallcancelled: the call is stored as missed, and
                // video_call_canceld is broadcast.
                public void receive_cancel_call(String username, Long videoid) {
                    //cancel call from user
                    dbadapter dba = new dbadapter(dermservice.this);
                    dba.open();
                    try {
                        List<SessionMessageModel> messageModels = dba.getsessionmessages("videoid =" + videoid);
                        if (messageModels.size() > 0) {
                            SessionMessageModel messageModel = messageModels.get(0);
                            VideoCallModel videoCallModel = messageModel.getVidcall();
                            if (videoCallModel != null) {
                                videoCallModel.setStarttime(System.currentTimeMillis());
                                videoCallModel.setResp(getString(R.string.videocall_call_missed));
                                videoCallModel.setRespval("missed");
                            } else {
                                videoCallModel = new VideoCallModel(videoid, System.currentTimeMillis(), null, getString(R.string.videocall_call_missed), "missed");
                            }
                            messageModel.setVidcall(videoCallModel);
                            dba.storesessionmessage(messageModel, true);
                            dba.closedb();

                            Intent intent = new Intent(databaseconstants.intent_filter_video_call_canceld);
                            intent.putExtra("videoid", videoid);
                            intent.putExtra("username", username);
                            sendbroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            });
            // Blocks until the start finishes. A failure is only printed; the connection then
            // reports Disconnected, and the loop calls startSignalR again on its next pass, within
            // about 10 s.
            try {
                task.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }


        }


    }

    /**
     * true posts the foreground notification again; false removes it and calls stopSelf. A bound
     * service is destroyed only once every client has unbound, and onDestroy then stops the hub
     * connection.
     */
    public void persisitNotification(boolean persist) {
        if (persist) {
            setUpForeground();
        } else {
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Posts a one-off notification on its own high-importance channel, created on each call; only
     * the first creation has an effect. The fixed id 1 makes each new call replace the previous
     * notification. The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so the latest
     * intent's extras replace the earlier ones. On Android 8 and later the channel's sound is
     * played instead of the one passed to setSound.
     */
    public void showNotification(Context context, String title, String body, Intent intent, Uri sound) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

// Create a notification and set the notification channel.
        String CHANNEL_ID = "channel-01";
        String CHANNEL_NAME = "Channel Name";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder mNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setSound(sound)
                .setContentText(body);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.setContentIntent(resultPendingIntent);

// Issue the notification.
        mNotificationManager.notify(1, mNotification.build());
    }


}
