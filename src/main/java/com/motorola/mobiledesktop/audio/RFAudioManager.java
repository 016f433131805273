/*
 * RFAudioManager is a process-wide singleton that ties the audio session to the desktop services.
 * It tracks the RDP and App Stream connections on a single-thread executor and releases everything
 * once both are gone. startRdpSession builds an encoding session towards the peer, and when the
 * session starts it sends the audio parameters. startRFAudio needs that session: it creates the
 * monitor, the output router and an RtpAudioReceiver, and then sends a peer-start message with the
 * receiver's port. startAudioPipeline needs that receiver: it creates the RFAudioInput and starts
 * the receiver threads. releaseRFAudio tears it all down and resets streamStarted so a new session
 * can begin.
 */
package com.motorola.mobiledesktop.audio;

import android.content.Context;
import android.media.AudioManager;
import android.util.Base64;

import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.connectivity.bean.RdpWebSocket;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.ReadyForServiceMgr;
import com.motorola.mobiledesktop.srtp.Session;
import com.motorola.mobiledesktop.srtp.SessionBuilder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppLog;

/**
 *  RFAudioManager
 *  Manages the audio session with ready for desktop
 */
public class RFAudioManager {

    /**
     * Created lazily by getInstance.
     */
    private static RFAudioManager instance;
    private Session session = null;
    private Context context;
    private AudioManager audioManager;
    private RfAudioReceiver telephonyMonitor;
    private AudioNotification routingController;
    private AudioOutput rfAudioRouter;
    private RFAudioInput audioInput;
    /**
     * Guards startRdpSession against a second session until releaseRFAudio resets it.
     */
    private boolean streamStarted = false;
    /**
     * Two independent connection flags; the audio is released only when both are false.
     */
    private boolean rdpConnected = false;
    private boolean appStreamConnected = false;
    /**
     * Defaults to true and is recomputed from the client each time RDP connects.
     */
    private boolean audioAllowed = true;
    private RtpAudioReceiver rtpReceiver;
    private RfAudioStream audioStream;
    private ReadyForServiceMgr serviceMgr;
    /**
     * A single thread runs the service callbacks one at a time and in order, so the flag updates
     * never overlap each other.
     */
    private ExecutorService executor;
    private ReadyForServiceMgr.R4ServiceStateListener serviceStateListener = new ReadyForServiceMgr.R4ServiceStateListener() {
        @Override
        public void onR4ServiceStateChanged(String deviceId, int serviceId, boolean connected, RemoteClient rdpClient) {
            executor.execute(() -> {
                // 15: App Stream, 1: RDP
                if (serviceId == 15) {
                    AppLog.debug(RFAudioManager.class.getSimpleName(), "onR4ServiceStateChanged App Stream connected="
                            + connected + ", client=" + rdpClient);
                    if (connected) {
                        // A connect that arrives without a client is only logged, and the flag
                        // stays as it was.
                        if (rdpClient != null) {
                            appStreamConnected = true;
                        } else
                            AppLog.error(RFAudioManager.class.getSimpleName(), "onR4ServiceStateChanged client is null");
                    } else {
                        // App Stream disconnects map to service type 0 and RDP disconnects to type
                        // 1, not to the ids 15 and 1.
                        onServiceDisconnected(0);
                    }
                } else if (serviceId == 1) {
                    AppLog.debug(RFAudioManager.class.getSimpleName(), "onR4ServiceStateChanged RDP connected=" + connected + ", client=" + rdpClient);
                    if (connected) {
                        if (rdpClient != null) {
                            rdpConnected = true;
                            audioAllowed = RfAudioUtils.supportsRdpAudio(rdpClient);
                        } else {
                            AppLog.error(RFAudioManager.class.getSimpleName(),
                                    "onR4ServiceStateChanged client is null");
                        }
                    } else {
                        onServiceDisconnected(1);
                    }
                }
            });
        }
    };

    private RFAudioManager(Context context) {
        // Keeps the application context instead of the caller's, because the singleton lives for
        // the whole process.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.executor = Executors.newSingleThreadExecutor();
        this.serviceMgr = ReadyForServiceMgr.getInstance(this.context);
        serviceMgr.addStateListener(serviceStateListener);
    }

    /**
     * The receiver is created first so its bound port can be advertised. The request id is random
     * in 0 to 9999 and the instance id is the app uid. If no socket could be bound, the port sent
     * is 0.
     */
    private void sendPeerStart() {
        rtpReceiver = new RtpAudioReceiver();
        RFAudioData.PeerStartData peerStartData = new RFAudioData.PeerStartData();
        peerStartData.setPort(rtpReceiver.getLocalPort());
        peerStartData.setRequestId(new SecureRandom().nextInt(10000));
        peerStartData.setInstanceId(context.getApplicationInfo().uid);
        RFAudioHelper.getInstance(context).requestRFAudioInput(peerStartData);
    }

    /**
     * Tears down in order: input, router, notification, monitor, RTP receiver, session. It then
     * resets the helper and streamStarted. It holds the same class lock as startAudioPipeline.
     */
    public void releaseRFAudio() {
        AppLog.debug("RFAudioManager", "releaseRFAudio");
        synchronized (RFAudioManager.class) {
            if (audioInput != null) {
                // The stop request is sent while the input still exists, before it is released.
                RFAudioHelper.getInstance(context).requestInputStop();
                audioInput.release();
                audioInput = null;
            }

            if (rfAudioRouter != null) {
                rfAudioRouter.release();
                rfAudioRouter = null;
            }

            if (routingController != null) {
                routingController.release();
                routingController = null;
            }

            // The monitor is released after the input and notification objects that registered
            // listeners on it.
            if (telephonyMonitor != null) {
                telephonyMonitor.release();
                telephonyMonitor = null;
            }

            if(rtpReceiver != null) {
                rtpReceiver.stop();
                rtpReceiver = null;
            }

            if (session != null) {
                session.release();
                session = null;
            }
            RFAudioHelper.getInstance(context).resetState();
            // Lets startRdpSession build a new session again.
            streamStarted = false;
        }
    }

    public void startRFAudio() {
        try {
            // Requires the session set in onSessionStarted; without it the method logs and
            // returns, and any exception thrown later is caught and logged.
            if (session == null) {
                AppLog.error("RFAudioManager", "startRFAudio, but session is null");
                return;
            }
            initInputComponents();

            audioStream = session.getAudioInfo();
            if (audioStream != null) {
                // The router is attached as the stream input before encoding starts.
                audioStream.setInput(rfAudioRouter);
                audioStream.startEncoding();
            }
        } catch (Exception e) {
            AppLog.error("RFAudioManager", "onSessionStarted", e);
        }
    }

    private void initInputComponents() {
        // Created first because the router here, and later the input and notification objects, all
        // take it. The peer-start message is sent only when aidlLevel59Supported is set.
        telephonyMonitor = new RfAudioReceiver(context, audioManager);
        rfAudioRouter = new AudioOutput(context, audioManager, telephonyMonitor);
        if (MotoDesktopCoreFeature.aidlLevel59Supported) {
            sendPeerStart();
        }
    }

    public boolean isAudioAllowed() {
        return audioAllowed;
    }

    /**
     * The context from the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static RFAudioManager getInstance(Context context) {
        synchronized (RFAudioManager.class) {
            if (instance == null) {
                synchronized (RFAudioManager.class) {
                    if (instance == null) {
                        instance = new RFAudioManager(context);
                    }
                }
            }
            return instance;
        }
    }

    /** Start a new audio encoding session */
    public void startRdpSession(RemoteClient rdpClient, RFAudioData.PeerStartData peerStartData) {
        // Check and set: a call made while a stream is active returns without doing anything.
        if (streamStarted) return;
        streamStarted = true;

        RdpWebSocket webSocket = rdpClient.getRdpWebSocket();

        int networkType = webSocket.getNetworkType();
        // The first phone IP in the list is used as the local address.
        String localIp = webSocket.getPhoneIpList().get(0);
        String peerIp = webSocket.getClientIp();
        // Network type 1 is treated as USB.
        boolean isUSBConnected = networkType == 1;
        // Port 8888 is used when there is no peer-start data; otherwise the peer's port is used.
        int port = 8888;
        if (null != peerStartData) {
            port = peerStartData.getPort();
        }

        final SessionBuilder builder = SessionBuilder.getInstance(context);
        try {
            builder.setPhoneIp(InetAddress.getByName(localIp));
        } catch (UnknownHostException e) {
            // An unresolvable address is only logged, and the build goes on without the phone IP
            // being set by this call.
            AppLog.debug("RFAudioManager", "UnknownHostException", e);
        }
        // Example: USB gives 256000, and any other network gives 128000.
        if (isUSBConnected) {
            builder.setAudioBitrate(256000);
        } else {
            builder.setAudioBitrate(128000);
        }

        builder.setDestination(peerIp, port);

        AppLog.debug("RFAudioManager", "startRFAudio: isUSBConnected=" + isUSBConnected + " localIp = " + localIp  + " peerIp = " + peerIp + " port = " + port);
        builder.setCallback(new Session.Callback() {
            @Override
            public void onSessionConfigured(Session session) {
                AppLog.debug("RFAudioManager", "onSessionConfigured");
                // The session is started as soon as it is configured.
                session.start();
            }

            @Override
            public void onSessionError(int reason, long streamId, String message) {
                AppLog.debug("RFAudioManager", "onSessionError");
                // Any error tears down the whole audio setup, including the streamStarted reset.
                releaseRFAudio();
            }

            @Override
            public void onSessionStarted(Session startedSession) {
                if (startedSession == null) {
                    AppLog.error("RFAudioManager", "onSessionStarted, but session is null");
                    return;
                }

                // Stored here; startRFAudio fails until this has run.
                session = startedSession;

                String key = session.getAudioName();
                long sessionId = session.getAudioSessionId();

                AppLog.debug("RFAudioManager", "onSessionStarted" + "=" + sessionId);
                RFAudioHelper.getInstance(context).setSessionId(sessionId);
                RFAudioData.SetParametersData param = new RFAudioData.SetParametersData();
                // Echoes the peer-start request id, or sends -1 when there was none.
                if (peerStartData != null) {
                    param.setRequestId(peerStartData.getRequestId());
                } else {
                    param.setRequestId(-1);
                }
                param.setError(0);
                param.setSessionId(sessionId);
                param.setIp(localIp);
                // The key is sent base64-encoded with NO_WRAP, so the string has no line breaks.
                param.setKey(Base64.encodeToString(key.getBytes(), Base64.NO_WRAP));
                // Sent as fixed values whatever the connection type is.
                param.setFreq(44100);
                param.setChannels(2);
                param.setFormat(1);
                param.setConfig(RfAudioUtils.getAacConfigHex());
                param.setHb(30);
                RFAudioHelper.getInstance(context).sendSetParameters(param);
            }

            @Override
            public void onSessionStopped(Session session) {
                // A null session is only logged and does not release anything.
                if (null != session) {
                    AppLog.debug("RFAudioManager", "onSessionStopped: " + session.getVideoSessionId());
                    releaseRFAudio();
                } else {
                    AppLog.debug("RFAudioManager", "onSessionStopped session is null!");
                }
            }

            @Override
            public void onCameraPreviewStarted() {

            }
        });

        // The callbacks above drive everything that follows.
        builder.buildSession(false);
    }

    /** Start Audio Pipeline */
    public void startAudioPipeline(RFAudioData.SetParametersData param) {
        synchronized (RFAudioManager.class) {
        // Does nothing unless both the parameters and a receiver from sendPeerStart exist. The
        // input is created before setupSession because setupSession stores it as the sink. The
        // workers start last, because the decode thread reads the rate and channels that
        // setupSession sets.
        if (param != null && rtpReceiver != null) {
            audioInput = new RFAudioInput(context, audioManager, telephonyMonitor, param);
            routingController = new AudioNotification(context, audioManager, telephonyMonitor);

            rtpReceiver.setupSession(audioInput, param);

            RFAudioHelper.getInstance(context).sendStartSuccessful();
            audioInput.startAudioTrack();

            rtpReceiver.initWorkers();
        }
        }
    }

    private void onServiceDisconnected(int serviceType) {
        // Example: RDP drops while App Stream is up, so only rdpConnected is cleared; when App
        // Stream drops later, both are false and the audio is released.
        if (serviceType == 1) {
            rdpConnected = false;
        }
        if (serviceType == 0) {
            appStreamConnected = false;
        }
        // Disconnect only if the other one is off
        if (!hasActiveService()) {
            releaseRFAudio();
        }
    }

    private boolean hasActiveService() {
        if (rdpConnected) {
            return true;
        }
        if (appStreamConnected) {
            return true;
        }
        return false;
    }
}
