package com.galvevik.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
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
import com.galvevik.models.IceServer;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.services.dermservice;
import com.galvevik.utils.TurnServerPojo;
import com.galvevik.utils.VidCallUtils;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The call itself, opened by make_call (initiator) or incoming_call (answerer) with "videoid",
 * "username", "user_id" and databaseconstants.video_call_initiator. Both sides first get the call's
 * ICE servers from the TURN provider (VidCallUtils) and make a peer connection with them. The
 * initiator sends the connection's offer through dermservice.sendRtcReq; the answerer replies with
 * its answer through sendSdpAnswer; each side sends its local candidates with sendIceCandidate, and
 * they arrive through the same answer channel. Either side ends the call with endCall. Camera and
 * video are a device and a renderer: the two frames of the layout stand where the videos would show.
 */
public class video_call extends AppCompatActivity {

    private long videoid;
    private boolean initiator;
    private SessionThreadModel sthr;
    private TextView tv_status;
    private Chronometer timer;

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private SessionDescription remoteDescription;
    private List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();
    private boolean sdpsent = false;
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
            negotiate();
        }
    };

    private SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // Sent before it is set, so that the other side has it before the candidates that follow.
            if (initiator) {
                mdermservice.sendRtcReq(videoid, sthr, sdptojson(sdp));
            } else {
                mdermservice.sendSdpAnswer(videoid, sthr, sdp);
            }
            peerConnection.setLocalDescription(this, sdp);
        }

        @Override
        public void onSetSuccess() {
        }
    };

    private PeerConnection.Observer peerObserver = new PeerConnection.Observer() {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            mdermservice.sendIceCandidate(videoid, sthr, candidate);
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
                    negotiate();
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
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this).createInitializationOptions());
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        new IceServersTask().execute();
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
        if (peerConnection != null) {
            peerConnection.dispose();
        }
        factory.dispose();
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
                peerConnection.setRemoteDescription(sdpObserver, jsontosdp(json));
                connected();
            }
            addcandidates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the service is bound and the peer connection made, the caller's side offers and the
     * answering side answers the caller's offer, once.
     */
    private void negotiate() {
        if (sdpsent || !bound || peerConnection == null || (!initiator && remoteDescription == null) || ended) {
            return;
        }
        sdpsent = true;
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        if (initiator) {
            peerConnection.createOffer(sdpObserver, constraints);
        } else {
            peerConnection.setRemoteDescription(sdpObserver, remoteDescription);
            addcandidates();
            peerConnection.createAnswer(sdpObserver, constraints);
            connected();
        }
    }

    /**
     * The other side's candidates go to the peer connection once it has that side's description.
     */
    private void addcandidates() {
        if (peerConnection == null || peerConnection.getRemoteDescription() == null) {
            return;
        }
        for (IceCandidate candidate : remoteCandidates) {
            peerConnection.addIceCandidate(candidate);
        }
        remoteCandidates.clear();
    }

    /**
     * Asks the TURN provider for the call's ICE servers off the main thread (none if it cannot be
     * reached), then makes the peer connection with them.
     */
    private class IceServersTask extends AsyncTask<Void, Void, List<PeerConnection.IceServer>> {
        @Override
        protected List<PeerConnection.IceServer> doInBackground(Void... voids) {
            List<PeerConnection.IceServer> servers = new ArrayList<PeerConnection.IceServer>();
            try {
                TurnServerPojo turn = VidCallUtils.getInstance().getRetrofitInstance(video_call.this)
                        .getIceCandidates(getString(R.string.turn_api_channel), getString(R.string.turn_api_key)).execute().body();
                for (IceServer server : turn.iceServerList.iceServers) {
                    servers.add(new PeerConnection.IceServer(server.url, server.username, server.credential));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return servers;
        }

        @Override
        protected void onPostExecute(List<PeerConnection.IceServer> servers) {
            if (isDestroyed()) {
                return;
            }
            peerConnection = factory.createPeerConnection(servers, peerObserver);
            negotiate();
        }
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
