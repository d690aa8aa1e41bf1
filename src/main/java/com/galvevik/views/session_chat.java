/*
 * Chat screen for one conversation, picked by the "servid" extra, that shows the stored messages
 * in a RecyclerView and sends new ones through the bound dermservice. Typed messages are first
 * stored offline through sessionController and added to the adapter. They are then sent by the
 * service right away, or queued in unsent until onServiceConnected flushes them. A local broadcast
 * receiver turns service events (sent confirmations, new messages, upload and invoice updates,
 * presence) into adapter updates for this conversation only. Binding and receiver registration
 * follow the activity lifecycle, and while bound a daemon Timer asks the service for the contact's
 * presence once a minute.
 */
package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.adapter.session_chatDataAdapter;
import com.galvevik.controllers.AccountController;
import com.galvevik.controllers.sessionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.interfaces.OnSessionChatEventsHandler;
import com.galvevik.models.InvoiceModel;
import com.galvevik.models.NarrateModel;
import com.galvevik.models.ServerReceiptsModel;
import com.galvevik.models.SessionMessageModel;
import com.galvevik.models.UserModel;
import com.galvevik.services.dermservice;
import com.galvevik.tasks.DownloadProfileTask2;
import com.galvevik.utils.LogUtil;
import com.galvevik.utils.RoundedImageView;
import com.galvevik.utils.dateutils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Passes itself to session_chatDataAdapter as the OnSessionChatEventsHandler, so the adapter's
 * retry and read-receipt events come back to retryupload and sendReadReciept.
 */
public class session_chat extends AppCompatActivity implements View.OnClickListener, OnSessionChatEventsHandler {

    /**
     * Rows of this conversation as returned by controller.getmessages(id); onResume reloads it and
     * pushes it into the adapter.
     */
    private List<SessionMessageModel> sessionmessageList;
    private sessionController controller;
    private AccountController accountController;
    private RecyclerView recyclerView;
    private ImageView button_send, toggleInChatMenu;
    private EditText message;
    private session_chatDataAdapter sda;
    private Toolbar toolbar;
    private RoundedImageView iv_tumbnail;
    private RelativeLayout grid_container;
    private EditText tvmessage;
    private RelativeLayout appbar_back;
    private TextView tv_name, tv_lastseen;
    String fullname;
    String thumbnail;
    String profilepix;
    String lastname;
    String firstname;
    String email;
    String role;
    /**
     * Conversation id from the "servid" extra, which stays 0 until onCreate reads it; it filters
     * broadcasts and is forwarded as both user_id and servid to the screens opened from here.
     */
    int id = 0;
    private ScrollView inChatMenuPanel;
    /**
     * Flipped as soon as an animation starts, not when it ends, so a second tap during the slide
     * reverses the direction.
     */
    private boolean isInchatMenuOpen = false;
    LinearLayoutManager linearLayoutManager;
    String username;
    /**
     * Written by the scroll listener in onCreate on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    boolean loading = true;

    /**
     * Presence values copied from the last online-status broadcast for this conversation;
     * updateOnlineStatus is only called right after they are assigned, so lastseen is never null
     * there.
     */
    private Long lastseen;
    private boolean status = false;
    private boolean bound = false;
    /**
     * Stops the invoice-pay tutorial from opening more than once per resume; onResume sets it back
     * to false.
     */
    private boolean isTutorialOpened = false;

    /**
     * Dispatches on the intent action; every branch that touches the list first checks that the
     * event belongs to conversation id, except the sent branch, which matches by guid. The
     * message_failed action is registered in the filter but has no branch here, so it causes no
     * change.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_message_sent)) {

                // The guid is the one generated in attemptsendmessage, which links the server
                // confirmation to the row already shown.
                String guid = intent.getExtras().getString("msgguid");
                long datereceived = intent.getExtras().getLong("datesent");

                //update the item with this guid
                if (sda != null)
                    sda.updateitem(guid, datereceived);
            } else if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_messages_new_message)) {

                long serverid = intent.getExtras().getLong("servid");

                // The extra is read as a long and boxed; the comparison with the int id unboxes it
                // and widens id, so equal numbers match.
                Long convid = intent.getExtras().getLong("convid");
                if (convid == id) {


                    // Loads the stored row by its server id, hands it to the adapter and scrolls
                    // so the newest message is visible.
                    SessionMessageModel messageModel = controller.getmessageserverid(serverid);
                    sda.updatemessage(messageModel);
                    recyclerView.scrollToPosition(sda.getItemCount() - 1);

                    // Launches the invoice-pay tutorial only when the narrate settings ask for it,
                    // the new message is of type "invoice", the current user is not a doctor, and
                    // it has not been opened since the last resume.
                    NarrateModel narateModel = accountController.getNarateModel();

                    if(narateModel != null) {
                        if(narateModel.isShowInvoicePayTutorial()){
                            if(messageModel.getType_value().equalsIgnoreCase("invoice")){
                                if(!controller.isdoctor()){
                                    if(!isTutorialOpened){
                                        isTutorialOpened = true;
                                        Intent tutorialIntent = new Intent(session_chat.this, SlideNarrator.class);
                                        tutorialIntent.putExtra("nasdsrate", "show_invoice_pay_tutorial");
                                        tutorialIntent.putExtra("narrate_inchat", true);
                                        startActivity(tutorialIntent);
                                    }
                                }
                            }
                        }
                    }
                }


            } else if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_update_upload_item)) {

                // Upload updates refer to the local row id; a missing extra gives 0.
                int svid = intent.getExtras().getInt("id", 0);
                String infectionguid = intent.getExtras().getString("infectionguid");

                SessionMessageModel messageModel = controller.getmessagebyid(svid);

                if (messageModel != null) {
                    //check the message belongs to this conversation
                    if (messageModel.getConv_uid() == id) {
                        // The adapter's return value picks the scroll: only a false result moves
                        // the list to its last row.
                        if (!sda.updatemessage(messageModel)) {
                            recyclerView.scrollToPosition(sda.getItemCount() - 1);
                        }
                    }
                }

            } else if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_upload_invoice)) {

                // Invoice events carry the message guid, which is used both to find the offline
                // invoice and the chat row.
                int svid = intent.getExtras().getInt("id", 0);
                String guid = intent.getExtras().getString("guid");

                //update the item
                //get if an invoice was paid
                boolean ispaid = intent.getBooleanExtra("ispaid",false);
                // For a paid invoice the snackbar text is built from the invoice type, " #", the
                // invoice id and the invoice_paid string.
                if(ispaid){
                    InvoiceModel invoiceModel = controller.getofflineinvoice(guid);
                    displaymessage(invoiceModel.getInvoicetype() + " #" + invoiceModel.getInvid() + " " + getString(R.string.invoice_paid));
                }

                SessionMessageModel messageModel = controller.getmessage(guid);

                if (messageModel != null) {
                    //check the message belongs to this conversation
                    if (messageModel.getConv_uid() == id) {
                        if (!sda.updatemessage(messageModel)) {
                            recyclerView.scrollToPosition(sda.getItemCount() - 1);
                        }
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_online_status)) {
                // Kept in fields even for other conversations, but the label is refreshed only
                // when the broadcast's conversation id equals id.
                status = intent.getExtras().getBoolean(databaseconstants.status_online);
                lastseen = intent.getExtras().getLong(databaseconstants.status_lastseen);
                int conversationid = intent.getExtras().getInt(databaseconstants.status_conversationid);

                if (id == conversationid) updateOnlineStatus();
            }
        }
    };

    private dermservice mdermservice;
    /**
     * Both in milliseconds: the first timed presence check runs one minute after binding and then
     * every minute, while onServiceConnected does one check at once.
     */
    public static final int DELAY = 60000;
    public static final int PERIOD = 60000;

    /**
     * A new Timer is made on each connection; it is cancelled in onServiceDisconnected, onPause
     * and onStop.
     */
    private Timer timer;
    /**
     * Messages typed before the service connected; onServiceConnected sends them.
     */
    private final List<SessionMessageModel> unsent = new ArrayList<>();

    /**
     * Public connection used for both bind and unbind; the same instance must be passed to
     * unbindService.
     */
    public ServiceConnection mConnection = new ServiceConnection() {


        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            timer.cancel();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();

            // Immediate presence query so the status label need not wait for the first timer tick.
            mdermservice.checkpresence(username);

            bound = true;
            mdermservice.setBounded(true);
            // Read receipts of rows shown before the binding were only queued; they go out now.
            mdermservice.sendqueuedreadreciepts();
            // Flushes messages typed while unbound, in the order they were typed, using the guid
            // stored with each so the sent broadcasts match their rows.
            for (SessionMessageModel m : unsent)
                mdermservice.sendmessage(m.getMsg(), m.getGuid(), username, id);
            // Emptied so the next binding does not send the same messages again.
            unsent.clear();

            //create the status checker timer
            timer = new Timer(true);
            timer.scheduleAtFixedRate(new CheckOnlineStatusDaemon(), DELAY, PERIOD);
        }
    };


    /**
     * Timer task that repeats the presence query; the null checks let a tick after disconnect or
     * before the username is read do nothing.
     */
    private class CheckOnlineStatusDaemon extends TimerTask {

        @Override
        public void run() {
            if (mdermservice != null && username != null) {
                mdermservice.checkpresence(username);
            }
        }
    }

    /**
     * Chooses the doctor or patient menu from the current user's role name, compared without case;
     * the controller is created here if onCreate has not done it yet.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (controller == null)
            controller = new sessionController(this);

        UserModel userModel = controller.getuser();
        MenuInflater optionsMenuInflater = getMenuInflater();

        if (userModel.rolename.equalsIgnoreCase("doctor")) {
            optionsMenuInflater.inflate(R.menu.session_chat_doctor_menu, menu);
        } else {
            optionsMenuInflater.inflate(R.menu.session_chat_patient, menu);
        }
        return true;
    }

    /**
     * Every branch returns true, including items not matched here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.action_doc_profile) {
            openprofile();
        } else if (item.getItemId() == R.id.action_upload_issue) {
            // Opens upload_issue with this conversation's contact data and "isauto" false; id is
            // sent under both "user_id" and "servid".
            Intent intent = new Intent(this, upload_issue.class);
            intent.putExtra("isauto", false);
            intent.putExtra("user_id", id);
            intent.putExtra("firstname", firstname);
            intent.putExtra("lastname", lastname);
            intent.putExtra("servid", id);
            intent.putExtra("username", username);
            intent.putExtra("profilepix", profilepix);
            intent.putExtra("email", email);
            intent.putExtra("thumbnail", thumbnail);
            intent.putExtra("rolename", role);
            startActivity(intent);
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_video_call) {
            Intent intent = new Intent(this, make_call.class);
            intent.putExtra("user_id", id);
            intent.putExtra("username", username);
            intent.putExtra("firstname", firstname);
            intent.putExtra("lastname", lastname);
            intent.putExtra("role", role);
            intent.putExtra("profile", profilepix);
            intent.putExtra("thumbnail", thumbnail);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_invoice) {
            Intent intent = new Intent(this, create_invoice.class);
            intent.putExtra("user_id", id);
            intent.putExtra("username", username);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_medi_notes) {
            Intent intent = new Intent(this, medical_notes.class);
            intent.putExtra("user_id", id);
            intent.putExtra("username", username);
            startActivity(intent);
        }

        return true;
    }

    /**
     * Forwards the contact details received in onCreate to the profile screen; used by both the
     * menu item and a tap on the toolbar header.
     */
    private void openprofile() {
        Intent intent = new Intent(this, profile.class);
        intent.putExtra("name", fullname);
        intent.putExtra("firstname", firstname);
        intent.putExtra("lastname", lastname);
        intent.putExtra("servid", id);
        intent.putExtra("username", username);
        intent.putExtra("profilepix", profilepix);
        intent.putExtra("email", email);
        intent.putExtra("thumbnail", thumbnail);
        intent.putExtra("rolename", role);
        startActivity(intent);
    }

    /**
     * Example: status false and lastseen non-zero shows the last_seen text with dateutils'
     * time-ago string; status true then overwrites it with "online"; status false with lastseen 0
     * leaves the previous text. The label is faded in and made visible in every case.
     */
    private void updateOnlineStatus() {

        if (lastseen != 0) {
            tv_lastseen.setText(String.format(getString(R.string.last_seen), dateutils.getTimeago(lastseen)));
        }

        if (status) tv_lastseen.setText(R.string.online);

        tv_lastseen.startAnimation(AnimationUtils.loadAnimation(this,R.anim.onesignal_fade_in));
        tv_lastseen.setVisibility(View.VISIBLE);
    }

    /**
     * Registers for the six chat actions and binds to dermservice, creating it if needed; the
     * connection callback completes the setup.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(databaseconstants.intent_filter_message_sent);
        intentFilter.addAction(databaseconstants.intent_filter_message_failed);
        intentFilter.addAction(databaseconstants.intent_filter_messages_new_message);
        intentFilter.addAction(databaseconstants.intent_filter_update_upload_item);
        intentFilter.addAction(databaseconstants.intent_filter_upload_invoice);
        intentFilter.addAction(databaseconstants.intent_filter_online_status);

        Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Unbinding only after a connection avoids unbinding a connection that never bound; the
        // timer is cancelled here because no disconnect callback follows an unbind.
        if (bound) {
            unbindService(mConnection);
            bound = false;
            timer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

        // unbindService does not call onServiceDisconnected, so the presence timer is cancelled
        // here; the connection on resume starts a new one.
        if (bound) {
            unbindService(mConnection);
            bound = false;
            timer.cancel();
        }
    }

    /**
     * Reads the contact from the intent extras, builds the toolbar header and fills the list from
     * local storage; getExtras must be non-null here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_chat);
        controller = new sessionController(this);
        accountController = new AccountController(this);
        recyclerView = findViewById(R.id.list_messages);
        linearLayoutManager = new LinearLayoutManager(this);
        inChatMenuPanel = findViewById(R.id.scroll_inchat_menu);
        toggleInChatMenu = findViewById(R.id.button_toggle_inchat_menu);
        tvmessage = findViewById(R.id.edttext_writemessage);
        toolbar = findViewById(R.id.toolbar_session_chat);
        iv_tumbnail = findViewById(R.id.iv_thumbnail);
        grid_container = findViewById(R.id.grid_container);
        tv_name = findViewById(R.id.tv_name);
        tv_lastseen = findViewById(R.id.tv_lastseen);
        appbar_back = findViewById(R.id.back_container);
        // The back area in the custom toolbar closes the screen, like the home menu item.
        appbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inChatMenuPanel.setVerticalScrollBarEnabled(false);
        id = getIntent().getExtras().getInt("servid");
        fullname = getIntent().getExtras().getString("name");
        username = getIntent().getExtras().getString("username");
        firstname = getIntent().getExtras().getString("firstname");
        lastname = getIntent().getExtras().getString("lastname");
        profilepix = getIntent().getExtras().getString("profilepix");
        email = getIntent().getExtras().getString("email");
        thumbnail = getIntent().getExtras().getString("thumbnail");
        role = getIntent().getExtras().getString("rolename");
        button_send = findViewById(R.id.button_send);
        button_send.setOnClickListener(this);
        tv_name.setText(firstname + " " + lastname);

        grid_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openprofile();
            }
        });

        // Loads the contact thumbnail into the toolbar image in the background.
        new DownloadProfileTask2(iv_tumbnail, thumbnail, this).execute();

        setSupportActionBar(toolbar);
        sessionmessageList = controller.getmessages(id);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter exists only when the controller returned a list; the receiver,
        // attemptsendmessage and onResume all use sda.
        if (sessionmessageList != null) {
            sda = new session_chatDataAdapter(this, sessionmessageList, this);
            recyclerView.setAdapter(sda);
            recyclerView.scrollToPosition(sda.getItemCount() - 1);
        }

        // Example: 10 children visible, first visible position 40, 50 items in total gives 50 >=
        // 50, so the end of the list is logged and loading is set to false.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        LogUtil.log("pagination needed->" + totalItemCount + "-->" + pastVisiblesItems + "-->" + totalItemCount);
                    }
                }
            }
        });
    }

    /**
     * Long snackbar on the content root with a red action text colour.
     */
    private void displaymessage(String message) {
        Snackbar snack = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.RED);
        snack.show();
    }

    /**
     * Empty input only shows a field error; otherwise the text is stored, shown and then sent or
     * queued.
     */
    public void attemptsendmessage() {

        String texttosend = tvmessage.getText().toString();

        // Check if an empty
        if (TextUtils.isEmpty(texttosend)) {
            tvmessage.setError(getString(R.string.error_field_required));
        } else {
            // Cleared before storing so the same text is not sent twice by a second tap.
            tvmessage.setText("");
            // Random guid shared by the stored row, the adapter item and the service send, so the
            // sent broadcast can update the right item.
            String guid = UUID.randomUUID().toString();
            //save message to database
            SessionMessageModel messageModel = new SessionMessageModel(-1, texttosend,
                    null, System.currentTimeMillis(), null, null,
                    null, null, guid, null,
                    "derm/txt", null, null, null, 0, 0, 1, "normal",
                    (long) id, username, 1, null, 1);

            // Contact record built from this screen's extras with the current time, stored
            // alongside the message.
            controller.storemessageoffline(messageModel, new UserModel(firstname, lastname,
                    "", "", id, profilepix, username, email,
                    0, System.currentTimeMillis(), id, "", 0, thumbnail));

            // Shown right away, before the server confirms it.
            sda.addItem(messageModel);
            recyclerView.scrollToPosition(sda.getItemCount() - 1);
            // Sent only while bound; otherwise onServiceConnected sends it.
            if (bound) mdermservice.sendmessage(texttosend, guid, username, id);
            else unsent.add(messageModel);
        }
    }

    @Override
    public void onClick(View view) {
        // This local id holds the view id and hides the conversation field id inside this method.
        int id = view.getId();
        if (id == R.id.button_send) {
            attemptsendmessage();
        }
    }

    /**
     * Uses a fresh controller to reload the messages into the existing adapter, then registers the
     * receiver, binds again and re-allows the tutorial.
     */
    @Override
    protected void onResume() {
        super.onResume();
        controller = new sessionController(this);
        sessionmessageList = controller.getmessages(id);
        sda.updatedata(sessionmessageList);

        IntentFilter intentFilter = new IntentFilter(databaseconstants.intent_filter_message_sent);
        intentFilter.addAction(databaseconstants.intent_filter_message_failed);
        intentFilter.addAction(databaseconstants.intent_filter_messages_new_message);
        intentFilter.addAction(databaseconstants.intent_filter_update_upload_item);
        intentFilter.addAction(databaseconstants.intent_filter_upload_invoice);
        intentFilter.addAction(databaseconstants.intent_filter_online_status);

        Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        isTutorialOpened = false;
    }

    @Override
    public void retryupload(SessionMessageModel messageModel) {
        // Hands the message to the bound service for another upload attempt; mdermservice is set
        // only after a connection.
        mdermservice.retryuploadmessage(messageModel);
    }

    @Override
    public void sendReadReciept(SessionMessageModel messageModel) {
        // A receipt already stored for this server id means the message was handled, so nothing
        // new is written.
        ServerReceiptsModel serverReceiptsModel = controller.getReceipt(messageModel.getServerid());

        if (serverReceiptsModel == null) {

            String guid = UUID.randomUUID().toString();

            // Receipt payload is JSON with the server id under "servid" and the conversation
            // username under "username".
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("servid", messageModel.getServerid());
                jsonObject.put("username", messageModel.getConv_username());

                // New receipt of type "read_receipt" with a fresh guid and the current time, keyed
                // by the message's server id.
                serverReceiptsModel = new ServerReceiptsModel(-1, "read_receipt", jsonObject.toString(), 0,
                        System.currentTimeMillis(), null, guid, messageModel.getServerid());

                //mark the message as read
                messageModel.setIsread(true);
                // Read date is the receipt's creation time, so both records carry the same
                // timestamp.
                messageModel.setDateread(serverReceiptsModel.getDate_added());

                // The message is saved before the receipt; an exception thrown while building or
                // saving is caught and ignored, leaving both unsaved or partly saved.
                controller.saveMessage(messageModel, true);
                controller.saveReciept(serverReceiptsModel, false);
            } catch (Exception e) {

            }
        }

        // Sent only while bound; otherwise onServiceConnected sends it.
        if (bound) mdermservice.sendreadreciept(messageModel);
    }

    /**
     * Shows a short not-supported toast.
     */
    public void viewInfoClick(View view) {
        Toast.makeText(this, R.string.not_currently_supported, Toast.LENGTH_SHORT).show();
    }

    /**
     * Slides the in-chat panel in or out and swaps the toggle icon once the animation ends.
     */
    public void toggleInchatMenu(View view) {
        if (isInchatMenuOpen) {
            //close the inchat menu
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_right);

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {


                    // Hidden only at the end so the slide-out stays visible while it plays.
                    inChatMenuPanel.setVisibility(View.GONE);
                    toggleInChatMenu.setBackground(getResources().getDrawable(R.drawable.side_inchat_menu_transp));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            inChatMenuPanel.startAnimation(anim);
            isInchatMenuOpen = false;

        } else {
            //show the inchat menu

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_right);

            // Made visible before the slide-in starts, since an animation on a GONE view is not
            // drawn.
            inChatMenuPanel.setVisibility(View.VISIBLE);

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    toggleInChatMenu.setBackground(getResources().getDrawable(R.drawable.inchat_close_menu_transp));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            inChatMenuPanel.startAnimation(anim);
            isInchatMenuOpen = true;
        }
    }

    /**
     * Shows a short not-supported toast.
     */
    public void stopConsultClick(View view) {
        Toast.makeText(this, R.string.not_currently_supported, Toast.LENGTH_SHORT).show();
    }

    private void consultingEnforceFee() {
    }

    public void playClick(View view) {
    }
}
