/*
 * Shows one user's profile. The user's identity, role and initial online state come from the
 * launching intent's extras. A photo download and a profile fetch through the doctor controller
 * fill the views in the background. Between start and stop, the screen binds the derm service and
 * listens for local online-status broadcasts, and the service is asked to check presence for the
 * shown username. The option menu and the request button open chat or certifications screens or
 * send a friend request, and the request result appears as a dialog or a snackbar.
 */
package com.galvevik.views;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.controllers.doctorController;
import com.galvevik.controllers.requestController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.ProfileModel;
import com.galvevik.services.dermservice;
import com.galvevik.tasks.DownloadProfileTask3;
import com.galvevik.utils.RoundedImageView;
import com.galvevik.utils.dateutils;
import com.google.android.material.snackbar.Snackbar;

public class profile extends AppCompatActivity {
    private dermservice mdermservice;
    doctorController controller;
    private requestController reqcontroller;
    /**
     * True between onStart and onStop. sendRequestTask reads it to choose a dialog while the
     * screen is visible and a snackbar otherwise.
     */
    boolean active = false;
    private ImageView iv_status, add_friend, option_menu;
    private TextView tv_lastseen;
    /**
     * Server id of the shown user, read from the servid extra (0 if absent). It is matched against
     * the conversation id in status broadcasts and passed to the profile download.
     */
    private int id = 0;
    private String fullname, username, firstname, lastname, profilepix, thumbnail, email, role;
    private TextView user_profile_fullname, user_profile_Office_details, user_profile_shortbio, user_profile_contact_details;
    private RoundedImageView user_profile_photo;
    private ProgressBar user_profile_photo_loading;
    private TextView user_profile_photo_retry;
    private ProgressDialog progress;
    /**
     * bound is true from onServiceConnected until the connection drops or the screen unbinds, and
     * it guards every unbind. status is the shown user's online flag, which the intent sets first
     * and status broadcasts replace.
     */
    private boolean bound = false, status = false;
    /**
     * Epoch time used for the last-seen text. updateOnlineStatus compares it with 0 after
     * unboxing, and 0 means no last-seen value.
     */
    private Long lastseen;

    @Override
    public void onPause() {
        super.onPause();
        // Receiver removal and unbinding happen here and again in onStop. Because bound is cleared
        // after the first unbind, the second call skips unbindService.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            // Inside the bound check this always sets bound to false.
            bound = !bound;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                filter);
        // The connection is asynchronous, so mdermservice stays unset until onServiceConnected
        // runs.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = !bound;
        }
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(databaseconstants.intent_filter_online_status);
        Intent intent = new Intent(this, dermservice.class);
        // startService as well as bindService keeps the service running as a started service after
        // this screen unbinds.
        startService(intent);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                filter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A new connection sets the bound flag on both sides and then asks the service to check
     * presence for the shown username.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only if the service returns its LocalBinder, so the service must run
            // in this process.
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            mdermservice.setBounded(true);
            mdermservice.checkpresence(username);
        }
    };
    /**
     * Copies the online flag, last-seen time and conversation id from the broadcast extras, where
     * missing keys give false and 0. Only a broadcast whose conversation id equals this profile's
     * id refreshes the views.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(
                    databaseconstants.intent_filter_online_status)) {
                status = intent.getExtras().getBoolean(
                        databaseconstants.status_online);
                lastseen = intent.getExtras().getLong(
                        databaseconstants.status_lastseen);
                int id = intent.getExtras().getInt(
                        databaseconstants.status_conversationid);
                if (profile.this.id == id) {
                    updateOnlineStatus();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen goes leaves its progress dialog showing.
        if (progress != null) progress.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        user_profile_fullname = findViewById(R.id.user_profile_name);
        user_profile_Office_details = findViewById(R.id.user_profile_office_details);
        user_profile_shortbio = findViewById(R.id.user_profile_short_bio);
        user_profile_contact_details = findViewById(R.id.user_profile_contact_details);
        user_profile_photo = findViewById(R.id.user_profile_photo);
        user_profile_photo_retry = findViewById(R.id.tv_profile_tryagain);
        iv_status = findViewById(R.id.iv_status);
        add_friend = findViewById(R.id.add_friend);
        option_menu = findViewById(R.id.drop_down_option_menu);
        user_profile_photo_loading = findViewById(R.id.prog_profile_img_load);
        tv_lastseen = findViewById(R.id.tv_lastseen);
        reqcontroller = new requestController(this);
        // getExtras() is read without a null check, so the screen must be started with extras.
        id = getIntent().getExtras().getInt("servid");
        fullname = getIntent().getExtras().getString("name");
        username = getIntent().getExtras().getString("username");
        firstname = getIntent().getExtras().getString("firstname");
        lastname = getIntent().getExtras().getString("lastname");
        profilepix = getIntent().getExtras().getString("profilepix");
        thumbnail = getIntent().getExtras().getString("thumbnail");
        email = getIntent().getExtras().getString("email");
        role = getIntent().getExtras().getString("rolename");
        // With the role defaulting to "user", the equalsIgnoreCase calls in openmenu always get a
        // non-null string.
        if (role == null) role = "user";
        // Missing lastseen and status extras mean offline with no last-seen text until a broadcast
        // arrives.
        lastseen = getIntent().getExtras().getLong("lastseen", 0L);
        status = getIntent().getExtras().getBoolean("status", false);
        // Shows the state passed in by the caller before the service reports anything.
        updateOnlineStatus();
        setTitle(firstname + " " + lastname);
        new DownloadProfileTask3(user_profile_photo, user_profile_photo_retry,
                user_profile_photo_loading, this, profilepix,
                firstname + " " + lastname).execute();
        controller = new doctorController(this);
        user_profile_fullname.setText(String.format(getString(R.string.user_profile_fullname), firstname, lastname, username));
        // The phone slot is the fixed "N/A" and the email comes from the intent.
        // downloadprofiletask rewrites this line with the downloaded email on success.
        user_profile_contact_details.setText(String.format(getString(R.string.user_profile_contact_details), "N/A", email));
        if (role != null && !role.equalsIgnoreCase("doctor")) {
            // Office details are filled only for doctors, so the view is hidden for any other
            // role.
            user_profile_Office_details.setVisibility(View.GONE);
        }
        // On the signed-in user's own profile, the add-friend and menu buttons are hidden. The
        // match ignores case.
        if (username.equalsIgnoreCase(reqcontroller.getuser().getUsername())) {
            add_friend.setVisibility(View.GONE);
            option_menu.setVisibility(View.GONE);
        }
        new downloadprofiletask(id).execute();
    }

    /**
     * Sets the icon from status. Example: status false and lastseen nonzero gives the last-seen
     * text with a fade-in, and the text is made visible. With status true, only the text changes
     * to online and visibility is not touched. With status false and lastseen 0, only the icon
     * changes.
     */
    private void updateOnlineStatus() {
        iv_status.setImageResource(status ? R.drawable.online
                : R.drawable.offline);
        if ((lastseen != 0) && (status == false)) {
            tv_lastseen.setText(String.format(getString(R.string.last_seen),dateutils.getTimeago(lastseen)));
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.onesignal_fade_in);
            tv_lastseen.startAnimation(fadeIn);
            tv_lastseen.setVisibility(View.VISIBLE);
        }
        if (status == true) {
            tv_lastseen.setText(R.string.online);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home button closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Item indexes map to actions. 0 opens chat, 1 shows a not-supported snackbar, and 2 opens
     * certifications, which appears only in the doctor list.
     */
    public void openmenu(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Select");
        String[] doctorOptions = {getString(R.string.chatup), getString(R.string.videocall), getString(R.string.view_certifications)};
        String[] userOptions = {getString(R.string.chatup), getString(R.string.videocall)};
        alertDialog.setItems(role.equalsIgnoreCase("doctor") ? doctorOptions : userOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Passes this screen's extras under the same keys it reads them from, plus the
                    // current lastseen and status, so the chat screen gets the latest presence.
                    profile.this.startActivity(new Intent(profile.this, session_chat.class).putExtra("name", fullname).putExtra("firstname", firstname).putExtra("lastname", lastname).putExtra("servid", id).putExtra("username", username).putExtra("profilepix", profilepix).putExtra("thumbnail", thumbnail).putExtra("rolename", role).putExtra("email", email).putExtra("lastseen", lastseen).putExtra("status", status));
                } else if (which == 1) {
                    displaymessage(getString(R.string.not_currently_supported));
                } else if (which == 2) {
                    // The certifications screen gets the identity extras but not the presence
                    // values.
                    profile.this.startActivity(new Intent(profile.this, certifications.class).putExtra("name", fullname).putExtra("firstname", firstname).putExtra("lastname", lastname).putExtra("servid", id).putExtra("username", username).putExtra("profilepix", profilepix).putExtra("thumbnail", thumbnail).putExtra("email", email).putExtra("rolename", role));
                }
            }
        });
        alertDialog.show();
    }

    /**
     * The progress dialog cannot be closed by touching outside it. sendRequestTask dismisses it
     * when the request finishes, whatever the result.
     */
    public void sendrequest(View v) {
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.sending_request_please_wait));
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // The pin is sent empty and the message is a fixed text. Only the shown username varies.
        new sendRequestTask("", "Add up request", username).execute();
    }

    private void displaymessage(String text) {
        // The snackbar is anchored to the activity's content root, so it works whatever the
        // layout.
        Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED).show();
    }

    /**
     * Fetches the full profile off the main thread. A null result counts as failure and turns the
     * bio text into a retry control.
     */
    private class downloadprofiletask extends AsyncTask<Void, Void, ProfileModel> {

        private int id;

        public downloadprofiletask(int id) {
            this.id = id;
        }

        @Override
        protected ProfileModel doInBackground(Void... params) {
            // Runs on a worker thread. The controller call may block on the network.
            return controller.getProfile(id);
        }

        @Override
        protected void onPostExecute(ProfileModel profileModel) {
            if (profileModel != null) {
                // Doctors get a bio with patients, active sessions, certifications and field, plus
                // office name and address. Other roles get only patients and active sessions.
                if (profileModel.getUsr().getRolename().equalsIgnoreCase("doctor")) {
                    user_profile_shortbio.setText(String.format(getString(R.string.short_bio_doctor), profileModel.getPatients(), profileModel.getActivesession(), profileModel.getCertifications(), profileModel.getUsr().getField()));
                    user_profile_Office_details.setText(String.format(getString(R.string.office_bio_doctor), profileModel.getOffice().getCompanyname(), profileModel.getOffice().getAddress()));
                } else {
                    user_profile_shortbio.setText(String.format(getString(R.string.short_bio_patient), profileModel.getPatients(), profileModel.getActivesession()));
                }
                user_profile_contact_details.setText(String.format(getString(R.string.user_profile_contact_details), "N/A", profileModel.getUsr().getEmail()));
            } else {
                displaymessage(getString(R.string.derm_api_couldnot_loadprofile));
                user_profile_shortbio.setText(getString(R.string.download_retry));
                // tapping the bio retries the download
                user_profile_shortbio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        user_profile_shortbio.setText(getString(R.string.loading_profile));
                        // Each tap starts a new task with the same id. An AsyncTask instance can
                        // run only once.
                        new downloadprofiletask(id).execute();
                    }
                });
            }
        }

    }

    /**
     * Sends a friend request off the main thread and reports the outcome after dismissing the
     * progress dialog.
     */
    private class sendRequestTask extends AsyncTask<Void, Void, ActionResponseModel> {

        private String dermpin, message, username;

        public sendRequestTask(String dermpin, String message, String username) {
            this.dermpin = dermpin;
            this.message = message;
            this.username = username;
        }

        @Override
        protected ActionResponseModel doInBackground(Void... params) {
            // The controller takes username, pin, message, which differs from this constructor's
            // order.
            return reqcontroller.sendrequest(username, dermpin, message);
        }

        @Override
        protected void onPostExecute(ActionResponseModel response) {
            super.onPostExecute(response);
            // The dialog is dismissed before any result is shown, including when the response is
            // null.
            progress.dismiss();
            if (response != null) {
                // While the screen is visible, the outcome is shown in a dialog. Otherwise it goes
                // to a snackbar.
                if (active) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(profile.this);
                    builder.setIcon(R.mipmap.dermcarelogo);
                    // On success the fixed request-sent text is shown. On failure the server's own
                    // message is shown.
                    builder.setMessage(response.isStatus() ? getString(R.string.request_sent) : response.getMessage());
                    // The empty listener is enough, because an AlertDialog button dismisses the
                    // dialog by itself.
                    builder.setNegativeButton(R.string.action_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.show();
                } else {
                    displaymessage(response.isStatus() ? getString(R.string.request_sent) : response.getMessage());
                }
            } else {
                // A null response means no answer came back, so a generic failure message is
                // shown.
                displaymessage(getString(R.string.couldnot_send_request_at_this_time));
            }
        }

    }
}
