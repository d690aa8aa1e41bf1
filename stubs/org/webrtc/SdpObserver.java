// Stand-in for WebRTC (org.webrtc): what a peer connection tells of a session description it made or set.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();
}
