// Stand-in for WebRTC (org.webrtc): a plain peer connection. It makes its session description from the media
// constraints it is given (one m-line per OfferToReceive... = true); once its local description is set it
// reports one local ICE candidate per ICE server it was given to its observer; a remote candidate given to it
// joins the remote description, as in WebRTC. Camera, media and rendering are a device: nothing is sent or shown.
package org.webrtc;

import java.util.List;
import java.util.Locale;

public class PeerConnection {
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);
    }

    private final List<IceServer> iceServers;
    private final Observer observer;
    private SessionDescription remoteDescription;

    PeerConnection(List<IceServer> iceServers, Observer observer) {
        this.iceServers = iceServers;
        this.observer = observer;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(describe(SessionDescription.Type.OFFER, constraints));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(describe(SessionDescription.Type.ANSWER, constraints));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        sdpObserver.onSetSuccess();
        for (int i = 0; i < iceServers.size(); i++) {
            String[] url = iceServers.get(i).uri.split("[:?]"); // scheme, host[, port]
            observer.onIceCandidate(new IceCandidate("0", 0, "candidate:" + i + " 1 udp " + (100 - i) + " " + url[1] + " "
                    + (url.length > 2 ? url[2] : "3478") + " typ " + (url[0].startsWith("turn") ? "relay" : "srflx")));
        }
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null) return false;
        remoteDescription = new SessionDescription(remoteDescription.type, remoteDescription.description + "a=" + candidate.sdp + "\r\n");
        return true;
    }

    public void dispose() {
    }

    private SessionDescription describe(SessionDescription.Type type, MediaConstraints constraints) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.identityHashCode(this) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (MediaConstraints.KeyValuePair c : constraints.mandatory) {
            if (c.getKey().startsWith("OfferToReceive") && c.getValue().equals("true")) {
                sdp.append("m=").append(c.getKey().substring(14).toLowerCase(Locale.US)).append(" 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=sendrecv\r\n");
            }
        }
        return new SessionDescription(type, sdp.toString());
    }
}
