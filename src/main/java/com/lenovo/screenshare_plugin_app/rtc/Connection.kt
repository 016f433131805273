/*
 * Manages one WebRTC peer connection that sends an SDP offer, receives remote audio and video, and
 * carries byte buffers over a data channel. Signalling travels through callbacks passed in as
 * KFunction values. processSDPOffer builds the connection and sends the offer, local ICE
 * candidates wait in a queue until handleSDPAnswer applies the answer and sends them, and
 * handleIceCandidate adds the peer's candidates. Most of this work runs on a single-thread
 * executor, so it happens one step at a time in submission order, while WebRTC observer callbacks
 * and the main-looper timeout reach the same state from other threads. Once the connection is
 * CONNECTED, scheduled tasks watch network quality and can log raw statistics until
 * disposePeerConnection stops them.
 */
package com.lenovo.screenshare_plugin_app.rtc

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateResponse
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommand
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommandType
import com.lenovo.screenshare_plugin_app.R
import com.lenovo.screenshare_plugin_app.common.Constants
import com.lenovo.screenshare_plugin_app.types.Destination
import com.lenovo.screenshare_plugin_app.util.CustomLogger
import com.lenovo.screenshare_plugin_app.util.Util
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import javax.inject.Inject
import kotlin.reflect.KFunction
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStats
import org.webrtc.RtcCertificatePem
import org.webrtc.RtpReceiver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

/**
 * Injected with the shared EGL context and the Application. The EGL context feeds the video
 * encoder and decoder factories, and the Application supplies the stats file directory, the audio
 * service and the toast context.
 */
class Connection @Inject constructor(
    private val rootEglBase: EglBase,
    private val application: Application
) : IConnection {

    /**
     * Target passed to every send callback. It is lateinit, so setCallBackObject must run before
     * an offer, an answer flush or a local candidate send reads it.
     */
    private lateinit var destination: Destination

    /**
     * Frame-count watcher created each time the state turns CONNECTED, then shut down and cleared
     * by stopStatsExecutors.
     */
    private var frameCountBasedActions: RTCFrameCountBasedActions? = null
    /**
     * Rebuilt on every createPeerConnection, and the previous factory is disposed first.
     */
    private lateinit var factory: PeerConnectionFactory
    private lateinit var onVideoTrackReceived: (VideoTrack) -> Unit
    private var onDisconnect: () -> Unit = {}
    private var onStreamInterruption: () -> Unit = {}
    /**
     * Fired only by the 12-second timer armed in start, before the connection is disposed.
     */
    private var onICEConnectionTimeout = {}
    private var statsWriter: FileWriter? = null
    /**
     * Local ICE candidates gathered while no remote description is set. They are added under lock
     * and sent in handleSDPAnswer under the same lock.
     */
    private val pendingCandidates = ArrayList<JSONObject>()
    /**
     * Fair lock, so waiting threads acquire it in arrival order.
     */
    private val lock: Lock = ReentrantLock(true)
    /**
     * Single worker thread. Offer creation, answer handling, candidate handling, data channel
     * sends and stop all queue here and run one after another.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var executorForStats: ScheduledExecutorService? = null
    /**
     * Main-looper handler that lets the stats thread show toasts.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var dataChannel: DataChannel? = null
    /**
     * Set by processSDPOffer before the connection exists, and read when the state turns
     * CONNECTED.
     */
    private var shouldCollectStats: Boolean = false
    /**
     * Latest values from checkNetworkStatus, reset to zero in startCheckingNetwork.
     */
    private var pliCount: Int = 0
    private var averageRTT: Float = 0.0f
    /**
     * Set before a toast is posted and cleared on the main thread after it is shown, so no second
     * toast is posted while one is still queued.
     */
    private var isSlowNetworkToastShown = false
    /**
     * Runs the raw statistics dump. It is separate from executorForStats, which runs the network
     * check.
     */
    private var statsExecutor: ScheduledThreadPoolExecutor? = null
    private lateinit var sendIceCandidateCallback: (String, Destination) -> Unit
    /**
     * Cumulative totals from the previous network check, kept so that each run can compute the
     * change since the last run.
     */
    private var lastTenSecondPacketReceived = 0
    private var lastTenSecondPacketLost = 0
    private var lastTenSecondPliCount = 0
    private var percentOfPacketLost = 0f

    /**
     * Opened in append mode, so entries from earlier sessions stay in the file.
     */
    private val statsFile = File(application.filesDir, "rtc-stats.log")
    /**
     * Holds only the ICE timeout runnable, so removeCallbacksAndMessages(null) on it cancels that
     * timeout.
     */
    private var newConnectionStateHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * The mode switches to MODE_IN_COMMUNICATION when remote audio arrives and back to MODE_NORMAL
     * in stop.
     */
    private var audioManager: AudioManager = (application.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager)


    private val TAG = "HECSS Connection"

    /**
     * Created in processSDPOffer and set to null in disposePeerConnection. Most handlers skip
     * their work while it is null.
     */
    override var peerConnection: PeerConnection? = null
        private set
    override var audioState = false
        set(value) {
            field = value
        }
    /**
     * Stored as KFunction values and cast to a concrete function type at each call. The cast
     * checks only the arity, so a wrong parameter type fails only when the function is invoked.
     */
    private lateinit var onAudioSessionToggle: KFunction<Unit>
    private lateinit var onStopScreenShare: KFunction<Unit>
    private lateinit var onOrientationChange: KFunction<Unit>
    private lateinit var onShowKeyboard: KFunction<Unit>
    private lateinit var sendScreenShareStoppedEvent: KFunction<Unit>

    /**
     * Opens an outgoing channel with default settings on the current connection, which must be
     * non-null. processSDPOffer calls this right after creating the connection and before
     * createOffer, so the offer includes the data channel. The observer only logs, and incoming
     * messages get no further handling.
     */
    private fun initiateDataChannel() {
        val init = DataChannel.Init()
        val dataChannel = peerConnection!!.createDataChannel("touchDataChannel", init)
        this.dataChannel = dataChannel
        dataChannel.registerObserver(object : DataChannel.Observer {

            override fun onBufferedAmountChange(previousAmount: Long) {
                CustomLogger.d(TAG, "onBufferedAmountChange: $previousAmount")
            }

            override fun onStateChange() {
                CustomLogger.d(TAG, "onStateChange: ")
            }

            override fun onMessage(buffer: DataChannel.Buffer?) {
                CustomLogger.d(TAG, "onMessage: $buffer")
            }
        })
    }

    /**
     * Records the callbacks and, unless the connection is already CONNECTED, arms a 12-second
     * timer; this includes the case where no connection exists yet. Returns true when the timer
     * was armed and false when already connected. The timer is cancelled when the state reaches
     * CONNECTED or DISCONNECTED, in stop, or by the next start.
     */
    override fun start(
        onTrackReceived: (VideoTrack) -> Unit,
        onDisconnect: () -> Unit,
        onStreamInterruption: () -> Unit
    ): Boolean {

        onVideoTrackReceived = onTrackReceived
        this.onDisconnect = onDisconnect
        this.onStreamInterruption = onStreamInterruption

        if (peerConnection?.connectionState() != PeerConnection.PeerConnectionState.CONNECTED) {
            // Remove callback before setting a new one
            newConnectionStateHandler.removeCallbacksAndMessages(null)

            // Set timeout for ICE connection establishment
            newConnectionStateHandler.postDelayed({
                // Runs on the main looper, not on the executor.
                onICEConnectionTimeout()
                disposePeerConnection()
                onDisconnect()
            }, 12000)
            return true
        }
        return false
    }

    /**
     * Cancels the timeout, then runs the teardown on the executor and blocks the caller until it
     * finishes, so the caller also waits for every task queued before it. Exceptions from the
     * teardown are logged and do not prevent the stopped event.
     */
    override fun stop(): Boolean {
        newConnectionStateHandler.removeCallbacksAndMessages(null)
        val task = Callable {
            try {
                audioManager.mode = AudioManager.MODE_NORMAL
                disposePeerConnection()
                onDisconnect()
                // Ends the tracing that initializePeerConnectionFactory enabled.
                PeerConnectionFactory.stopInternalTracingCapture()
                PeerConnectionFactory.shutdownInternalTracer()
            } catch (e: Exception) {
                CustomLogger.d(TAG, "Exception occurred while closing the connection: ${e.message}")
            }
            (sendScreenShareStoppedEvent as (String) -> Unit)(UUID.randomUUID().toString())
            true
        }
        val future: Future<Boolean> = executor.submit(task)
        return future.get()
    }

    /**
     * Stops the monitoring tasks and closes the stats file before disposing the native connection.
     * It then clears the video track and the candidate queue, so the next processSDPOffer builds a
     * fresh connection. It is called from the executor, the main-looper timer and the frame-count
     * callback. A repeated call finds the fields already null.
     */
    fun disposePeerConnection() {
        stopStatsExecutors()
        peerConnection?.dispose()
        peerConnection = null
        remoteVideoTrack = null
        pendingCandidates.clear()
    }

    /**
     * The last remote video track from onAddStream, or null after removal or disposal.
     */
    override val videoTrack: VideoTrack?
        get() = remoteVideoTrack

    private var remoteVideoTrack: VideoTrack? = null

    /**
     * Builds a Connected-type EnableAudio or DisableAudio command with a fresh id and hands it,
     * with the new state, to the toggle callback. Only after the callback returns does it record
     * the state. Example: state = true sends EnableAudio and leaves audioState true.
     */
    override fun audioSessionToggle(state: Boolean) {
        val commandId = UUID.randomUUID().toString()
        val command =
            if (state) PluginCommand(PluginCommandType.Connected, "EnableAudio", commandId, "Context")
            else PluginCommand(PluginCommandType.Connected, "DisableAudio", commandId, "Context")
        (onAudioSessionToggle as (PluginCommand, Boolean) -> Unit)(command, state)
        audioState = state
    }

    /**
     * Sends a ShowOSK command with a fresh id through the keyboard callback, which must take
     * exactly one parameter.
     */
    override fun showKeyboard() {

        val commandId = UUID.randomUUID().toString()

        val command =
            PluginCommand(PluginCommandType.Connected, "ShowOSK", commandId, "Context")
        (onShowKeyboard as (PluginCommand) -> Unit)(command)

    }

    /**
     * Must run before stop or any command method, because each of them reads a lateinit callback
     * set here. Only the timeout callback is a typed lambda; the rest are cast where they are
     * called.
     */
    override fun setScreenShareCallbacks(
        onAudioToggle: KFunction<Unit>,
        onStopScreenShare: KFunction<Unit>,
        onOrientationChange: KFunction<Unit>,
        onShowKeyboard: KFunction<Unit>,
        sendScreenShareStoppedEvent: KFunction<Unit>,
        onICEConnectionTimeout: (() -> Unit)
    ) {
        onAudioSessionToggle = onAudioToggle
        this.onStopScreenShare = onStopScreenShare
        this.onOrientationChange = onOrientationChange
        this.onShowKeyboard = onShowKeyboard
        this.sendScreenShareStoppedEvent = sendScreenShareStoppedEvent
        this.onICEConnectionTimeout = onICEConnectionTimeout
    }

    /**
     * Unlike the other commands, this one is Local-type and has an empty context string.
     */
    override fun stopScreenShare() {
        val commandId = UUID.randomUUID().toString()

        val command =
            PluginCommand(PluginCommandType.Local, "StopScreenShare", commandId, "")

        (onStopScreenShare as (PluginCommand) -> Unit)(command)
    }

    /**
     * Forwards the raw orientation value unchanged.
     */
    override fun handleOrientation(orientation: Int) {
        (onOrientationChange as (Int) -> Unit)(orientation)
    }

    /**
     * Initializes WebRTC with the internal tracer enabled, then replaces any existing factory. The
     * encoder factory shares the root EGL context, with the Intel VP8 encoder off and H.264 high
     * profile on.
     */
    private fun initializePeerConnectionFactory() {
        val encoderFactory = DefaultVideoEncoderFactory(
            rootEglBase.eglBaseContext,
            false,
            true
        )
        val decoderFactory = DefaultVideoDecoderFactory(rootEglBase.eglBaseContext)
        val initializationOptions =
            PeerConnectionFactory.InitializationOptions.builder(application.applicationContext)
                .setEnableInternalTracer(true)
                .createInitializationOptions()
        PeerConnectionFactory.initialize(initializationOptions)
        val options = PeerConnectionFactory.Options()
        // Disposing the old factory before building the new one keeps only one factory alive.
        if (this::factory.isInitialized) {
            factory.dispose()
        }
        this.factory = PeerConnectionFactory.builder()
            .setOptions(options)
            .setVideoEncoderFactory(encoderFactory)
            .setVideoDecoderFactory(decoderFactory)
            .createPeerConnectionFactory()
    }

    /**
     * Builds a fresh factory and empties the candidate queue. It then creates the connection with
     * the supplied PEM key and certificate as its DTLS identity.
     */
    private fun createPeerConnection(certificate: GetX509CertificateResponse): PeerConnection? {
        initializePeerConnectionFactory()
        pendingCandidates.clear()

        // No STUN or TURN servers are given, so only host candidates are gathered.
        val iceServers: ArrayList<PeerConnection.IceServer> = ArrayList()
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers)

        rtcConfig.certificate = RtcCertificatePem(
            certificate.privateKey,
            certificate.x509Certificate
        )

        // Uses Unified Plan SDP, allows only UDP candidates, and bundles all media onto one
        // transport.
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE

        return factory.createPeerConnection(rtcConfig, getPeerConnectionObserver())
    }

    /**
     * Returns a new observer for each connection, so isConnectionEstablished starts as false every
     * time.
     */
    private fun getPeerConnectionObserver(): PeerConnection.Observer {
        return object : PeerConnection.Observer {

            private var isConnectionEstablished = false

            override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
                CustomLogger.d(TAG, "onSignalingChange: $signalingState")
            }

            override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
                CustomLogger.d(TAG, "onIceConnectionChange: $iceConnectionState")
            }

            /**
             * On CONNECTED, cancels the ICE timeout and starts the network check, plus stats
             * logging if requested. On DISCONNECTED, cancels the timeout and queues disposal, then
             * calls onDisconnect if this connection had reached CONNECTED and onStreamInterruption
             * otherwise. Example: a connection that drops without ever connecting reports an
             * interruption, not a disconnect.
             */
            override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
                CustomLogger.d(TAG, "onConnectionChange: $newState")
                when (newState) {
                    PeerConnection.PeerConnectionState.CONNECTED -> {
                        newConnectionStateHandler.removeCallbacksAndMessages(null)
                        isConnectionEstablished = true
                        startCheckingNetwork()
                        if (shouldCollectStats) {
                            collectRTCStats()
                        }
                    }
                    PeerConnection.PeerConnectionState.DISCONNECTED -> {
                        newConnectionStateHandler.removeCallbacksAndMessages(null)
                        // Queued rather than run here, so disposal waits behind any pending
                        // executor tasks.
                        executor.execute { disposePeerConnection() }
                        if (isConnectionEstablished) {
                            onDisconnect()
                        } else {
                            onStreamInterruption()
                        }
                        isConnectionEstablished = false
                    }
                    else -> {
                        // Do nothing for other connection states
                    }
                }
            }

            override fun onIceConnectionReceivingChange(result: Boolean) {
                CustomLogger.d(TAG, "onIceConnectionReceivingChange: $result")
            }

            override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
                CustomLogger.d(TAG, "onIceGatheringChange: $iceGatheringState")
            }

            /**
             * Serializes the candidate on the executor as label, id, candidate and type fields. If
             * no remote description is set yet, the candidate is queued for handleSDPAnswer;
             * otherwise it is sent at once. A candidate that arrives after disposal is dropped.
             */
            override fun onIceCandidate(iceCandidate: IceCandidate) {
                executor.execute {
                    CustomLogger.d(TAG, "onIceCandidate: ")
                    val candidateJsonObj = JSONObject()
                    try {
                        candidateJsonObj
                            .put("label", iceCandidate.sdpMLineIndex)
                            .put("id", iceCandidate.sdpMid)
                            .put("candidate", iceCandidate.sdp)
                            .put("type", "candidate")
                        CustomLogger.d(
                            TAG,
                            "onIceCandidate: sending candidate $candidateJsonObj"
                        )
                        val connection = peerConnection ?: return@execute
                        if (connection.remoteDescription == null) {
                            lock.lock()
                            pendingCandidates.add(candidateJsonObj)
                            lock.unlock()
                        } else {
                            CustomLogger.d(
                                TAG,
                                "onIceCandidate: sending candidate $candidateJsonObj"
                            )
                            sendIceCandidateCallback(
                                candidateJsonObj.toString(),
                                destination
                            )
                        }
                    } catch (exception: JSONException) {
                        CustomLogger.e(
                            TAG,
                            "onIceCandidate: Error while sending ICE candidate to the peer ${exception.message}"
                        )
                    }
                }
            }

            override fun onIceCandidatesRemoved(iceCandidates: Array<IceCandidate>) {
                CustomLogger.d(TAG, "onIceCandidatesRemoved: ")
            }

            /**
             * Enables only the first remote audio track and switches audio to communication mode.
             * It also enables only the first remote video track, stores it and passes it to the
             * video callback; any other tracks are ignored.
             */
            override fun onAddStream(mediaStream: MediaStream) {
                executor.execute {
                    if (mediaStream.audioTracks != null && mediaStream.audioTracks.size > 0) {
                        val audioTrack = mediaStream.audioTracks[0]
                        CustomLogger.d(
                            TAG,
                            "remoteAudioTrackId=" + audioTrack.id() + " audioTrackState=" + audioTrack.state()
                        )
                        audioTrack.setEnabled(true)
                        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                    }
                    if (mediaStream.videoTracks != null && mediaStream.videoTracks.size > 0) {
                        val videoTrack = mediaStream.videoTracks[0]
                        remoteVideoTrack = videoTrack
                        CustomLogger.d(
                            TAG,
                            "remoteVideoTrackId=" + videoTrack.id() + " videoTrackState=" + videoTrack.state()
                        )
                        videoTrack.setEnabled(true)
                        onVideoTrackReceived(videoTrack)
                    }
                }
            }

            /**
             * Clears the stored video track only when the removed stream carried video.
             */
            override fun onRemoveStream(mediaStream: MediaStream) {
                CustomLogger.d(TAG, "onRemoveStream: ")
                executor.execute {
                    if (mediaStream.videoTracks != null && mediaStream.videoTracks.size > 0) {
                        remoteVideoTrack = null
                    }
                }
            }

            override fun onDataChannel(dataChannel: DataChannel) {
                CustomLogger.d(TAG, "onDataChannel: ")
            }

            override fun onRenegotiationNeeded() {
                CustomLogger.d(TAG, "onRenegotiationNeeded: ")
            }

            override fun onAddTrack(
                rtpReceiver: RtpReceiver,
                mediaStreams: Array<MediaStream>
            ) {
                CustomLogger.d(
                    TAG,
                    "onAddTrack: size of media-streams = ${mediaStreams.size}"
                )
            }
        }
    }

    /**
     * Builds the periodic network check. It reads stats only while CONNECTED, and the report
     * arrives in an asynchronous callback.
     */
    private fun checkNetworkStatus(): Runnable {
        return Runnable {
            if (peerConnection?.connectionState() == PeerConnection.PeerConnectionState.CONNECTED) {
                peerConnection?.getStats { rtcStatsReport ->
                    val statsMap: Map<String, RTCStats> = rtcStatsReport.statsMap
                    for ((key, value) in statsMap) {
                        // On a succeeded entry whose key starts with RTCIceCandidate, the average
                        // RTT is total round-trip time divided by responses received. Example: 2.4
                        // over 40 responses gives 0.06.
                        if (key.startsWith("RTCIceCandidate") && value.members["state"].toString() == "succeeded") {
                            averageRTT = value.members["totalRoundTripTime"].toString().toFloat() /
                                    value.members["responsesReceived"].toString().toInt()
                        }

                        // Loss is measured over the interval since the previous run. Example:
                        // previous totals of 1000 received and 5 lost, and current totals of 1990
                        // and 15, give deltas of 990 and 10. That makes 10 / 1000 * 100 = 1
                        // percent.
                        if (key.startsWith("RTCInboundRTPVideoStream")) {
                            val currentPacketLost = value.members["packetsLost"].toString().toInt()
                            val currentPacketReceived = value.members["packetsReceived"].toString().toInt()
                            pliCount = value.members["pliCount"].toString().toInt()
                            val deltaPacketReceived = currentPacketReceived - lastTenSecondPacketReceived
                            lastTenSecondPacketReceived = currentPacketReceived
                            val deltaPacketLost = currentPacketLost - lastTenSecondPacketLost
                            lastTenSecondPacketLost = currentPacketLost
                            percentOfPacketLost = (
                                    deltaPacketLost.toFloat() / (deltaPacketReceived + deltaPacketLost)
                            ) * 100
                        }

                        // Checked after every stats entry. It warns when both RTT and loss exceed
                        // their thresholds, or when pliCount has risen since the last warning.
                        // lastTenSecondPliCount advances only here, so one PLI increase triggers
                        // once and waits for pliCount to rise again.
                        if ((averageRTT > Constants.AVERAGE_RTT_THRESHOLD && percentOfPacketLost > Constants.PACKET_LOST_PERCENTAGE_THRESHOLD) || lastTenSecondPliCount < pliCount) {
                            lastTenSecondPliCount = pliCount
                            if (!isSlowNetworkToastShown) {
                                CustomLogger.d(
                                    TAG,
                                    "Average RTT: $averageRTT , percent of packet lost= $percentOfPacketLost , PliCount= $pliCount"
                                )
                                isSlowNetworkToastShown = true
                                showBadNetworkToast()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The toast is shown from the main looper. The flag is cleared only after show, which allows
     * the next warning.
     */
    private fun showBadNetworkToast() {
        handler.post {
            Toast.makeText(application.applicationContext, R.string.poor_network_message, Toast.LENGTH_SHORT)
                .show()
            isSlowNetworkToastShown = false
        }
    }

    /**
     * Resets the counters so deltas start from this connection, then schedules the network check
     * every 10 seconds after a 5-second delay. It also starts the frame-count watcher and requires
     * a non-null peerConnection. The watcher's predicate returns true for a result of 0, and its
     * other callback disposes the connection and reports an interruption.
     */
    private fun startCheckingNetwork() {
        lastTenSecondPacketReceived = 0
        lastTenSecondPacketLost = 0
        lastTenSecondPliCount = 0
        percentOfPacketLost = 0f
        pliCount = 0
        averageRTT = 0.0f
        executorForStats = Executors.newScheduledThreadPool(1)
        executorForStats?.scheduleWithFixedDelay(
            checkNetworkStatus(),
            5,
            10,
            TimeUnit.SECONDS
        )
        frameCountBasedActions = RTCFrameCountBasedActions(
            peerConnection!!,
            5,
            4,
            { result ->
                CustomLogger.d(TAG, "HECSS framecount callback : $result")
                return@RTCFrameCountBasedActions result == 0
            },
            {
                disposePeerConnection()
                onStreamInterruption()
            }
        )
        frameCountBasedActions?.run()
    }

    /**
     * Stores the local-candidate sender, which must take two parameters and be set before the
     * first candidate is sent.
     */
    fun handleGeneratedIceCandidate(sendIceCandidateCallback: KFunction<Unit>) {
        this.sendIceCandidateCallback = sendIceCandidateCallback as (String, Destination) -> Unit
    }

    /**
     * On the executor, applies the peer's answer as the remote description. It then sends every
     * queued local candidate through the given callback, holding the lock so onIceCandidate cannot
     * add to the queue during the loop.
     */
    fun handleSDPAnswer(message: String, sendIceCandidateCallback: KFunction<Unit>) {
        executor.execute {
            CustomLogger.d(
                TAG,
                "handleSDPAnswer: Received the answer from the peer :: Message :: $message"
            )
            peerConnection?.setRemoteDescription(
                SimpleSdpObserver(),
                SessionDescription(SessionDescription.Type.ANSWER, message)
            )

            lock.lock()
            for (candidate in pendingCandidates) {
                (sendIceCandidateCallback as (String, Destination) -> Unit)(candidate.toString(), destination)
            }
            lock.unlock()
        }
    }

    /**
     * On the executor, creates the connection, data channel and log levels only if no connection
     * exists, then creates an offer asking to receive audio and video. The offer becomes the local
     * description and is sent as JSON with three fields: sdpOffer, resolution (the native
     * resolution encoded by kotlinx.serialization) and an empty errorCode.
     */
    fun processSDPOffer(
        sendOfferCallback: KFunction<Unit>,
        collectStats: Boolean,
        logLevel: Int,
        certificate: GetX509CertificateResponse
    ) {
        executor.execute {
            // Stored first so the CONNECTED handler sees the value for this connection.
            shouldCollectStats = collectStats
            val nativeResolution = Util.getNativeResolution(application.applicationContext)
            // Create SDP constraints.
            val sdpMediaConstraints = MediaConstraints()
            sdpMediaConstraints.mandatory.add(
                MediaConstraints.KeyValuePair(
                    "OfferToReceiveAudio",
                    "true"
                )
            )
            sdpMediaConstraints.mandatory.add(
                MediaConstraints.KeyValuePair(
                    "OfferToReceiveVideo",
                    "true"
                )
            )
            if (peerConnection == null) {
                peerConnection = createPeerConnection(certificate)
                initiateDataChannel()
                // The same level drives both the app logger and WebRTC's debug output, and it is
                // set once per created connection.
                val androidLogLevel = Util.convertToAndroidLogLevel(logLevel)
                CustomLogger.setLogLevel(androidLogLevel)
                val rtcLogLevel = convertToRTCLogLevel(logLevel)
                CustomLogger.d(TAG, "RTC log set to $rtcLogLevel")
                Logging.enableLogToDebugOutput(rtcLogLevel)
            }

            // Runs even when the connection was reused, producing a new offer on it.
            peerConnection?.createOffer(object : SimpleSdpObserver() {
                override fun onCreateSuccess(sessionDescription: SessionDescription?) {

                    // Set the created offer as the local description
                    CustomLogger.d(
                        TAG,
                        "SDP offer created for the peer connection: "
                    )
                    peerConnection?.setLocalDescription(
                        SimpleSdpObserver(),
                        sessionDescription
                    )
                    try {
                        val message = JSONObject()
                            .put("sdpOffer", sessionDescription!!.description.toString())
                            .put("resolution", Json.encodeToString(nativeResolution))
                            .put("errorCode", "")
                            .toString()
                        (sendOfferCallback as (String, Destination) -> Unit)(message, destination)
                    } catch (exception: JSONException) {
                        CustomLogger.d(
                            TAG,
                            "Error when creating the SDP offer: $exception "
                        )
                    }
                }
            }, sdpMediaConstraints)
        }
    }

    /**
     * Parses a peer candidate in the same id, label and candidate shape that onIceCandidate
     * produces, and adds it to the connection. With no connection, the logged result is null.
     */
    fun handleIceCandidate(iceCandidate: String) {
        executor.execute {
            CustomLogger.d(
                TAG,
                "candidate received: $iceCandidate"
            )
            val jsonObject = JSONObject(iceCandidate)
            CustomLogger.d(
                TAG,
                "connectToSignallingServer: receiving candidates"
            )
            val candidate = IceCandidate(
                jsonObject.getString("id"),
                jsonObject.getInt("label"),
                jsonObject.getString("candidate")
            )
            val result = peerConnection?.addIceCandidate(candidate)
            CustomLogger.d(
                TAG,
                "added candidate: $result"
            )
        }
    }

    /**
     * The open-state check runs on the caller's thread and the send runs on the executor. Events
     * that arrive before the channel opens or after it closes are dropped with a log. The buffer
     * is sent with its binary flag set to false.
     */
    fun sendOverDataChannel(byteBuffer: ByteBuffer) {
        if (dataChannel != null && dataChannel!!.state() == DataChannel.State.OPEN) {
            executor.execute {
                dataChannel!!.send(
                    DataChannel.Buffer(
                        byteBuffer,
                        false
                    )
                )
            }
        } else {
            CustomLogger.i(TAG, "Ignoring key/touch event")
        }
    }

    /**
     * Sets the destination that every send callback uses.
     */
    fun setCallBackObject(destination: Destination) {
        this.destination = destination
    }

    /**
     * Opens the stats file for appending. Every 3 seconds, starting immediately, it writes each
     * stats entry as one "key: value" line and flushes it, but only while CONNECTED. Write errors
     * are logged entry by entry, and an IOException during setup is logged.
     */
    fun collectRTCStats() {
        try {
            CustomLogger.i(
                TAG,
                "RTC statistics location: ${statsFile.absolutePath}"
            )
            statsWriter = FileWriter(statsFile, true)
            statsExecutor = ScheduledThreadPoolExecutor(1)
            statsExecutor?.scheduleWithFixedDelay(
                {
                    if (peerConnection?.connectionState() == PeerConnection.PeerConnectionState.CONNECTED) {
                        peerConnection?.getStats { rtcStatsReport ->
                            val statsMap: Map<String, RTCStats> = rtcStatsReport.statsMap
                            for ((key, value) in statsMap) {
                                try {
                                    // Append the statistics to the file along with a newline
                                    statsWriter?.write(key + ": " + value + System.lineSeparator())
                                    statsWriter?.flush() // Flush the stream after writing
                                } catch (e: IOException) {
                                    CustomLogger.d(
                                        TAG,
                                        "Writing Statistics failed: $e"
                                    )
                                }
                            }
                        }
                    }
                },
                0,
                3,
                TimeUnit.SECONDS
            )
        } catch (e: IOException) {
            CustomLogger.d(
                TAG,
                "Statistics collection failed: $e"
            )
            statsExecutor?.shutdownNow()
        }
    }

    /**
     * Cancels the network check, the stats dump and the frame-count watcher, and closes the stats
     * file. It then clears the references so the next CONNECTED state creates new ones.
     */
    private fun stopStatsExecutors() {
        statsExecutor?.shutdownNow()
        executorForStats?.shutdownNow()
        frameCountBasedActions?.shutdownNow()

        statsWriter?.flush()
        statsWriter?.close()

        statsWriter = null
        statsExecutor = null
        executorForStats = null
        frameCountBasedActions = null
    }

    /**
     * Example: 7 or -2 falls through to LS_NONE, which turns WebRTC debug output off.
     */
    private fun convertToRTCLogLevel(logLevel: Int): Logging.Severity {
        return when (logLevel) {
            -1, 0 -> Logging.Severity.LS_VERBOSE
            1 -> Logging.Severity.LS_INFO
            2 -> Logging.Severity.LS_WARNING
            3, 4, 5 -> Logging.Severity.LS_ERROR
            else -> Logging.Severity.LS_NONE
        }
    }


}
