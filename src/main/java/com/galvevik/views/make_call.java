/*
 * Runs the outgoing video call screen, which rings for up to thirty seconds while a bound
 * dermservice places the call. onCreate finds the other party from a stored session thread, or
 * else from intent extras, fills in the name and picture, and starts the ring timer. Each time the
 * screen comes forward it registers for local call broadcasts and binds the service, and the first
 * connection places the call. A connected broadcast records the call id, and an accepted broadcast
 * with that id opens video_call. Rejection, timeout or endcall close the screen.
 */
package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.controllers.sessionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.services.dermservice;
import com.galvevik.tasks.DownloadProfileTask2;
import com.galvevik.utils.RoundedImageView;

public class make_call extends AppCompatActivity {

    private sessionController controller;
    private dermservice mdermservice;
    private String conv_username;
    private int convid;
    private RoundedImageView profilelogo;
    private SessionThreadModel sthr;
    /**
     * Tracks whether mConnection is currently bound, so the teardown in onPause and then onStop
     * unbinds only once; unbindService on a connection that is not bound throws.
     */
    private boolean bound=false;
    /**
     * Call id taken from the connected broadcast; it stays 0 until one arrives, and endcall then
     * skips the cancel request.
     */
    private long callid=0;
    private CountDownTimer ringerTimer;
    /**
     * Set once video_call has been opened, so a repeated accepted broadcast cannot start it a
     * second time.
     */
    private boolean picked =false;
    private boolean placed =false;
    private TextView tv_name,tv_status;

    private Long Vidid;
    @Override
    protected void onStart() {
        super.onStart();
        // One filter covers the accepted, connected and rejected call actions; onResume builds an
        // equal filter.
        IntentFilter filter = new IntentFilter(databaseconstants.intent_filter_video_call_accepted);
        filter.addAction(databaseconstants.intent_filter_video_call_connected);
        filter.addAction(databaseconstants.intent_filter_video_call_rejected);
        Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,filter);
        // BIND_AUTO_CREATE creates the service if needed; the call itself is placed only when
        // onServiceConnected runs.
        bindService(intent, mConnection,BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if(bound){
            unbindService(mConnection);
            bound=false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if(bound){
            unbindService(mConnection);
            bound=false;
        }
    }

    private BroadcastReceiver broadcastReceiver=  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if(intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_video_call_accepted)) {

                // A missing extra reads as 0.
                long videoid= Long.valueOf(intent.getLongExtra("videoid",0));

                // Example: a connected broadcast set callid to 42. An accepted broadcast with
                // videoid 42 and picked false opens video_call. A later one with 42 is ignored
                // because picked is now true, and one with 7 is ignored because it does not match.
                if(videoid==callid&&!picked) {
                    Intent in = new Intent(make_call.this, video_call.class);
                    in.putExtra("videoid", intent.getLongExtra("videoid", 0));
                    // Flags this side as the one that started the call when video_call opens.
                    in.putExtra(databaseconstants.video_call_initiator, true);
                    in.putExtra("username",sthr.getOtheruser_username());
                    in.putExtra("user_id",sthr.getOtheruser_id());
                    startActivity(in);
                    picked=true;
                    // Stopping the timer keeps its onFinish from cancelling a call that has been
                    // answered.
                    ringerTimer.cancel();
                    finish();
                }

            }
            else if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_video_call_rejected)){
                // A rejection shows a red status and closes the screen 3000 ms later; the ring
                // timer keeps running until onDestroy cancels it.
                tv_status.setText(getString(R.string.videocall_call_rejected));
                tv_status.setTextColor(getResources().getColor(R.color.red));


                Handler h=new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },3000);
            }
            else if(intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_video_call_connected)){
                // Records the id of the placed call; the accepted check and endcall both depend on
                // it.
                callid=intent.getLongExtra("videoid",0);
            }
        }
    };

    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dermservice.LocalBinder binder = (dermservice.LocalBinder) service;
            mdermservice = binder.getService();
            bound = true;
            if (bound) {
                // Tells the service that an activity is bound to it.
                mdermservice.setBounded(true);
                // onStart and onResume both bind, and each return to the screen binds again; the
                // call is placed on the first bind only.
                if (!placed) {
                    placed = true;
                    mdermservice.makecall(sthr);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_call);
        controller = new sessionController(this);
        // The user_id extra, 0 if absent, is used to look up the stored session thread with the
        // other party.
        int user_id = getIntent().getIntExtra("user_id", 0);
        sthr = controller.getsessionthread(user_id);
        profilelogo =findViewById(R.id.img_profile_logo);
        tv_name=findViewById(R.id.tv_caller_id);
        tv_status=findViewById(R.id.tv_status);

        if (sthr != null) {
            conv_username = sthr.getOtheruser_username();
            convid = sthr.getOtheruser_id();
            tv_name.setText(String.format(getString(R.string.incoming_call_detail_format),sthr.getOtheruser_firstname(), sthr.getOtheruser_lastname()));
            new DownloadProfileTask2(profilelogo, sthr.getOtheruser_profile(),this).execute();

        } else {


            String firstname = getIntent().getStringExtra("firstname");
            String lastname = getIntent().getStringExtra("lastname");
            String profile = getIntent().getStringExtra("profile");
            String username = getIntent().getStringExtra("username");
            String thumbnail = getIntent().getStringExtra("thumbnail");
            int userid = getIntent().getIntExtra("user_id", 0);
            String role = getIntent().getStringExtra("role");
            convid = userid;
            conv_username = username;
            tv_name.setText(String.format(getString(R.string.incoming_call_detail_format),firstname, lastname));
            new DownloadProfileTask2(profilelogo, profile,this).execute();
            // A thread model built from the extras stands in when no stored thread exists, so
            // placing the call, cancelling on timeout and opening video_call all read sthr the
            // same way in both cases.
            sthr = new SessionThreadModel(-1, firstname, null, 1, userid, lastname, profile, username, null, "", null, thumbnail,role);

        }

        tv_status.setText(getString(R.string.videocall_ringing));

        // The timer runs 30000 ms with 1000 ms ticks that do nothing; onFinish fires only if it is
        // not cancelled first.
        ringerTimer = new CountDownTimer(30000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                tv_status.setText(getString(R.string.videocall_call_noans));
                tv_status.setTextColor(getResources().getColor(R.color.red));
                // Cancels using whatever callid holds, which is 0 if no connected broadcast
                // arrived.
                mdermservice.cancelcall(sthr.getOtheruser_username(),callid);

                Handler h=new Handler();
                // The no-answer status stays visible for 2000 ms before the screen closes.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },2000);

            }
        }.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(databaseconstants.intent_filter_video_call_accepted);
        filter.addAction(databaseconstants.intent_filter_video_call_rejected);
        filter.addAction(databaseconstants.intent_filter_video_call_connected);
        Intent intent = new Intent(this, dermservice.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,filter);
        bindService(intent, mConnection,BIND_AUTO_CREATE);
    }

    /**
     * However the screen closes, the ringing timer ends with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ringerTimer.cancel();
    }

    /**
     * Click handler for the end button: a cancel request goes to the service only once a call id
     * is known, and the screen closes in either case.
     */
    public void endcall(View v){
        if(callid!=0){
            mdermservice.cancelcall(conv_username,callid);
        }

        finish();
    }

}
