package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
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

/**
 * Incoming call screen, opened by dermservice with the caller's "user_id" and the call's
 * "videoid". It rings until the user answers or rejects, or the caller cancels.
 */
public class incoming_call extends AppCompatActivity {

    private sessionController controller;
    private SessionThreadModel sthr;
    private long videoid;
    private TextView tv_name, tv_status;
    private Ringtone ringtone;
    private boolean answered = false;

    private dermservice mdermservice;
    private boolean bound = false;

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
            mdermservice.setBounded(true);
        }
    };

    /**
     * The caller gave up: the call is shown as missed and the screen closes.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(databaseconstants.intent_filter_video_call_canceld)
                    && intent.getLongExtra("videoid", 0) == videoid && !answered) {
                answered = true;
                stopringing();
                tv_status.setText(getString(R.string.videocall_call_missed));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        controller = new sessionController(this);
        int user_id = getIntent().getIntExtra("user_id", 0);
        videoid = getIntent().getLongExtra("videoid", 0);

        RoundedImageView profilelogo = (RoundedImageView) findViewById(R.id.img_profile_logo);
        tv_name = (TextView) findViewById(R.id.tv_caller_id);
        tv_status = (TextView) findViewById(R.id.tv_status);

        // dermservice stores the caller's thread before opening this screen.
        sthr = controller.getsessionthread(user_id);
        if (sthr != null) {
            tv_name.setText(String.format(getString(R.string.incoming_call_detail_format), sthr.getOtheruser_firstname(), sthr.getOtheruser_lastname()));
            new DownloadProfileTask2(profilelogo, sthr.getOtheruser_profile(), this).execute();
        }
        tv_status.setText(getString(R.string.incoming_call_status));

        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null)
            ringtone.play();

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter(databaseconstants.intent_filter_video_call_canceld));
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, dermservice.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bound) {
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopringing();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    private void stopringing() {
        if (ringtone != null && ringtone.isPlaying())
            ringtone.stop();
    }

    public void acceptcall(View view) {
        if (!bound || sthr == null || answered) {
            return;
        }
        answered = true;
        stopringing();
        mdermservice.acceptCall(videoid, sthr);
        Intent in = new Intent(this, video_call.class);
        in.putExtra("videoid", videoid);
        // This side answered the call; the caller's side sends the offer.
        in.putExtra(databaseconstants.video_call_initiator, false);
        in.putExtra("username", sthr.getOtheruser_username());
        in.putExtra("user_id", sthr.getOtheruser_id());
        startActivity(in);
        finish();
    }

    public void rejectcall(View view) {
        if (bound && sthr != null && !answered) {
            mdermservice.rejectCall(videoid, sthr);
        }
        answered = true;
        stopringing();
        finish();
    }
}
