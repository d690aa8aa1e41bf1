package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvevik.R;
import com.galvevik.controllers.sessionController;
import com.galvevik.db.databaseconstants;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.services.dermservice;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The call itself, opened by make_call (initiator) or incoming_call (answerer) with "videoid",
 * "username", "user_id" and databaseconstants.video_call_initiator. The initiator sends its session
 * offer through dermservice.sendRtcReq; the answerer replies with sendSdpAnswer; candidates arrive
 * through the same answer channel. Either side ends the call with endCall. Camera and video are a
 * device and a renderer: the two frames of the layout stand where the videos would show.
 */
public class video_call extends AppCompatActivity {

    private long videoid;
    private boolean initiator;
    private SessionThreadModel sthr;
    private TextView tv_status;
    private Chronometer timer;

    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();
    private boolean offersent = false;
    private boolean ended = false;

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
            mdermservice.videoCallStarted = true;
            // The caller's side opens the negotiation, once.
            if (initiator && !offersent && !ended) {
                offersent = true;
                localDescription = new SessionDescription(SessionDescription.Type.OFFER, localsdp());
                mdermservice.sendRtcReq(videoid, sthr, sdptojson(localDescription));
            }
            // An offer that arrived before the binding is answered now.
            answeroffer();
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (intent.getLongExtra("videoid", 0) != videoid || ended) {
                return;
            }
            if (action.equalsIgnoreCase(databaseconstants.intent_filter_receive_sent_rtc_sdp_req)) {
                // The caller's offer: answer it.
                SessionDescription offer = jsontosdp(intent.getStringExtra(databaseconstants.video_call_sdp));
                if (offer != null) {
                    remoteDescription = offer;
                    answeroffer();
                }
            } else if (action.equalsIgnoreCase(databaseconstants.intent_filter_video_call_notifysdpans)) {
                readanswer(intent.getStringExtra(databaseconstants.video_call_sdp));
            } else if (action.equalsIgnoreCase(databaseconstants.intent_filter_rtc_success)) {
                tv_status.setText(getString(R.string.video_call_waiting_answer));
            } else if (action.equalsIgnoreCase(databaseconstants.intent_filter_rtc_error)) {
                tv_status.setText(getString(R.string.video_call_failed));
            } else if (action.equalsIgnoreCase(databaseconstants.intent_filter_video_call_notify_endcall)) {
                callended();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);

        videoid = getIntent().getLongExtra("videoid", 0);
        initiator = getIntent().getBooleanExtra(databaseconstants.video_call_initiator, false);
        int user_id = getIntent().getIntExtra("user_id", 0);
        String username = getIntent().getStringExtra("username");

        sthr = new sessionController(this).getsessionthread(user_id);
        if (sthr == null) {
            sthr = new SessionThreadModel(-1, "", null, 1, user_id, "", null, username, null, "", null, null, null);
        }

        TextView tv_name = (TextView) findViewById(R.id.tv_call_name);
        tv_status = (TextView) findViewById(R.id.tv_call_status);
        timer = (Chronometer) findViewById(R.id.call_timer);
        tv_name.setText(String.format(getString(R.string.incoming_call_detail_format), sthr.getOtheruser_firstname(), sthr.getOtheruser_lastname()));
        tv_status.setText(getString(R.string.video_call_connecting));

        // Registered for the whole life of the screen, so no signal is missed while it is covered.
        IntentFilter filter = new IntentFilter(databaseconstants.intent_filter_receive_sent_rtc_sdp_req);
        filter.addAction(databaseconstants.intent_filter_video_call_notifysdpans);
        filter.addAction(databaseconstants.intent_filter_rtc_success);
        filter.addAction(databaseconstants.intent_filter_rtc_error);
        filter.addAction(databaseconstants.intent_filter_video_call_notify_endcall);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        bindService(new Intent(this, dermservice.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (bound) {
            mdermservice.videoCallStarted = false;
            mdermservice.setBounded(false);
            unbindService(mConnection);
            bound = false;
        }
    }

    /**
     * Hang up: the service records the end and tells the other side.
     */
    public void endcall(View view) {
        if (bound && !ended) {
            mdermservice.endCall(videoid, sthr);
        }
        ended = true;
        finish();
    }

    /**
     * The other side's answer to our offer, or one of its candidates; both come as
     * {"type":...} JSON through the same channel.
     */
    private void readanswer(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getString("type").equalsIgnoreCase("candidate")) {
                remoteCandidates.add(new IceCandidate(obj.getString("id"), obj.getInt("label"), obj.getString("candidate")));
            } else {
                remoteDescription = jsontosdp(json);
                connected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the caller's offer once the service is bound; only the answering side does this.
     */
    private void answeroffer() {
        if (initiator || remoteDescription == null || localDescription != null || !bound || ended) {
            return;
        }
        localDescription = new SessionDescription(SessionDescription.Type.ANSWER, localsdp());
        mdermservice.sendSdpAnswer(videoid, sthr, localDescription);
        connected();
    }

    private void connected() {
        tv_status.setText(getString(R.string.video_call_connected));
        timer.setBase(SystemClock.elapsedRealtime());
        timer.setVisibility(View.VISIBLE);
        timer.start();
    }

    private void callended() {
        ended = true;
        timer.stop();
        tv_status.setText(getString(R.string.video_call_ended));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * This device's session description. Without a media engine it names one video stream and no
     * network candidates.
     */
    private String localsdp() {
        return "v=0\r\n"
                + "o=- " + videoid + " 2 IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n"
                + "c=IN IP4 0.0.0.0\r\n"
                + "a=rtpmap:96 VP8/90000\r\n"
                + "a=sendrecv\r\n";
    }

    /**
     * Same shape as dermservice.sendSdpAnswer: {"type": "offer"|"answer", "sdp": text}.
     */
    private String sdptojson(SessionDescription sdp) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", sdp.type.canonicalForm());
            obj.put("sdp", sdp.description);
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private SessionDescription jsontosdp(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            return new SessionDescription(SessionDescription.Type.valueOf(obj.getString("type").toUpperCase(Locale.US)), obj.getString("sdp"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
