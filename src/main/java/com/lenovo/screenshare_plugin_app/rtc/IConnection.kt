/*
 * Declares the contract for a WebRTC connection: starting and stopping it, exposing the peer
 * connection and received video track, toggling audio, and relaying orientation, keyboard and
 * stop-screen-share requests.
 */
package com.lenovo.screenshare_plugin_app.rtc

import kotlin.reflect.KFunction
import org.webrtc.PeerConnection
import org.webrtc.VideoTrack

interface IConnection {

    fun start(
        onTrackReceived: (VideoTrack) -> Unit,
        onDisconnect: () -> Unit,
        onStreamInterruption: () -> Unit
    ): Boolean

    fun stop(): Boolean

    val peerConnection: PeerConnection?

    fun audioSessionToggle(state: Boolean)

    fun setScreenShareCallbacks(
        onAudioToggle: KFunction<Unit>,
        onStopScreenShare: KFunction<Unit>,
        onOrientationChange: KFunction<Unit>,
        onShowKeyboard: KFunction<Unit>,
        sendScreenShareStoppedEvent: KFunction<Unit>,
        onICEConnectionTimeout: () -> Unit
    )

    fun handleOrientation(orientation: Int)

    fun showKeyboard()

    fun stopScreenShare()

    /**
     * Null until a track has arrived; ScreenShareViewModel.reattachSink does nothing while it is
     * null.
     */
    val videoTrack: VideoTrack?

    var audioState: Boolean
}
