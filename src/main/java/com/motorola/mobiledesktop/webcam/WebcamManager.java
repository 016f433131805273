/*
 * A singleton that runs one SRTP video session from the phone to a desktop client and relays its
 * lifecycle. startHostService stores the report listener, addresses, port and transport, then
 * startStreaming configures the shared SessionBuilder and builds it. The builder's callbacks store
 * and start the session and report progress through CallbackListener using indexes into
 * messageNames. On stop or error, they hand shutdown either to the wireless webcam service or to
 * the CommandListener. Controller commands enter through handleCommand and follow the same choice.
 * getCodecInputSurface returns a surface only once a session has been configured.
 */
package com.motorola.mobiledesktop.webcam;

import android.content.Context;
import android.content.Intent;
import android.view.Surface;

import app.util.AppLog;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.srtp.Session;
import com.motorola.mobiledesktop.srtp.SessionBuilder;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class WebcamManager {

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile WebcamManager instance = null;

    public interface CommandListener {

        /*
         * Handles a command from the webcam controller and returns the reply.
         */
        String onCommand(String value);

        /*
         * Called when the session stops or fails.
         */
        void onClose();
    }

    public interface CallbackListener {

        /*
         * Reports a message with the current port, session name and tag.
         *
         * @param messageType index into messageNames
         * @param port       communication port
         * @param name       the session name
         */
        void onMessage(int messageType, int port, String name, String tag);

        /**
         * messageType indexes messageNames. notifyMessage(0) is SERVER_STARTED, 1 is
         * SERVER_STOPPED, 2 is STREAMING_STARTED, 5 is CLIENT_DISCONNECT, 6 is SYNC_CAMERA_STATUS,
         * and notifyError(7) is SERVER_ERROR.
         */
        void onError(int error, String message);

    }

    // names of the message types, indexed by message type
    public static final String[] messageNames = new String[]{
            "MESSAGE_SERVER_STARTED",
            "MESSAGE_SERVER_STOPPED",
            "MESSAGE_STREAMING_STARTED",
            "MESSAGE_STREAMING_STOPPED",
            "MESSAGE_CLIENT_CONNECT",
            "MESSAGE_CLIENT_DISCONNECT",
            "MESSAGE_SYNC_CAMERA_STATUS",
            "MESSAGE_SERVER_ERROR"};

    /**
     * Reset to this value by stop and reset, and reported with every message.
     */
    protected String tag = "0xffff";
    /**
     * Default destination port, replaced by startHostService through setPort.
     */
    private int port = 6466;
    private String sessionName = null;
    private Context context;

    protected Session session = null;
    /**
     * Id of the current video session, or -1 when there is none. onSessionError compares error ids
     * against it.
     */
    private long sessionId = -1L;

    /**
     * A no-op default, so messages sent before startHostService go nowhere. reset sets it to null,
     * which notifyMessage and notifyError check.
     */
    private CallbackListener callbackListener = new CallbackListener() {
        public void onMessage(int messageType, int port, String name, String tag) {
        }
        public void onError(int error, String message) {}
    };

    /**
     * A default that echoes each command back unchanged. The activity replaces it, and
     * clearCommandListener sets it to null.
     */
    private CommandListener commandListener = new CommandListener() {
        @Override
        public String onCommand(String value) {
            return value; // do nothing
        }

        @Override
        public void onClose() {

        }
    };

    private String hostIp = null;
       private String clientIp = null;

    /**
     * Chooses the bitrate in startStreaming, and is set from startHostService.
     */
    private boolean useUsb = true;

   SessionBuilder srtpManager = null;
    public boolean isUvcSupport = false;
    public WebcamManager(Context context) {
        // Keeps the application context, so the singleton holds no reference to the calling
        // activity.
        this.context = context.getApplicationContext();
        srtpManager = SessionBuilder.getInstance(this.context);
        // UVC mode needs both the desktop-camera check and an app that resolves the
        // wireless-webcam start action. The flag then decides where commands and shutdown go.
        isUvcSupport = DesktopUtils.isMotoCameraDesktop() && DesktopUtils.isActionSupported(this.context, "com.motorola.motcameradesktop.webcam.action.START_WIRELESS_WEBCAM");
        AppLog.debug("WebcamManager", "WebcamManager,isUvcSupport: " + isUvcSupport);
    }

    public Surface getCodecInputSurface() {
        AppLog.debug("WebcamManager", "getCodecInputSurface mSession:"+session);
        if (session != null) {
            // Needs the session stored by onSessionConfigured; before that, callers get null.
            return session.getVideoInfo().startSurfaceEncoding(3);
        }
        else
        {
            AppLog.debug("WebcamManager", "getCodecInputSurface mSession null");
        }
        return null;
    }

    public boolean isSessionRunning() {
        return (session != null && session.isStreaming());
    }

    public void launchDesktopCamera() {
        AppLog.debug("WebcamManager", "launchDesktopCamera isUvcSupport="+isUvcSupport);
        Intent intent = new Intent();
        // UVC mode targets the camera desktop package; otherwise the intent uses this app's own
        // wireless-webcam action.
        if(isUvcSupport) {
            intent.setAction("com.motorola.motcameradesktop.webcam.action.START_WIRELESS_WEBCAM");
            intent.setPackage("com.motorola.motcameradesktop");
        } else {
            intent.setAction("com.motorola.mobiledesktop.action.START_WIRELESS_WEBCAM");
            intent.setPackage("com.motorola.mobiledesktop");
        }

        intent.putExtra("ready_for_wireless_webcam", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       

        // The activity is started on the phone's current display.
        int displayId = DesktopUtils.getCurrentDisplayIdOnPhone();
        MotoDesktopCoreManager.getInstance(context).startActivityOnDisplay(intent, displayId);
        AppLog.debug("WebcamManager", "launch desktopCamera to displayId " );
    }


    public void startStreaming() {
        try {
            // An unknown host is only logged and the phone address is left unset. A null hostIp
            // resolves to the loopback address.
            srtpManager.setPhoneIp(InetAddress.getByName(hostIp));
        } catch (UnknownHostException e) {
            AppLog.debug("WebcamManager",e.toString());
        }

        // Both transports send 1280x720 at 30 fps; USB gets a bitrate of 5_000_000 against
        // 3_000_000 otherwise.
        if (useUsb) {
            srtpManager.setVideoConfig(1280, 720, 30, 5_000_000);
        } else {
            srtpManager.setVideoConfig(1280, 720, 30, 3_000_000);
        }

        srtpManager.setDestination(clientIp, port);

        // The callback is set before build. The session is stored on configure and started there.
        // onSessionStarted then reports message 0, records the session id, launches the desktop
        // camera and reports the stream (message 2, its name the SRTP key).
        srtpManager.setCallback(new Session.Callback() {
            @Override
            public void onSessionConfigured(Session session) {
                AppLog.debug("WebcamManager", "onSessionConfigured");
                // Stored before start, so getCodecInputSurface and isSessionRunning see the
                // session from now on.
                WebcamManager.this.session = session;
                WebcamManager.this.session.start();

            }

            @Override
            public void onSessionStarted(Session session) {
                AppLog.debug("WebcamManager", "onSessionStarted");

                // The name is set before message 0, so that report already carries it.
                WebcamManager.this.sessionName = session.getVideoName();
                notifyMessage(0);
                // Read from the field stored in onSessionConfigured, not from the callback
                // argument.
                sessionId = WebcamManager.this.session.getVideoSessionId();
                launchDesktopCamera();
                notifyMessage(2);
            }

            @Override
            public void onSessionStopped(Session session) {
                AppLog.debug("WebcamManager", "onSessionStopped");
                // UVC mode stops the wireless webcam service. Otherwise the activity's listener
                // releases its camera, unless the listener was cleared.
                if (WebcamManager.this.isUvcSupport) {
                    WirelessWebCameraService.stopWebcam();
                } else if (WebcamManager.this.commandListener != null) {
                    WebcamManager.this.commandListener.onClose();
                }
                // Stopped and client disconnect are reported in that order.
                notifyMessage(1);
                notifyMessage(5);
            }

            @Override
            public void onSessionError(int reason, long streamingId, String err) {
                AppLog.debug("WebcamManager", "onSessionError: errorType: " + reason + ", sessionId: " + streamingId + ", reason: " + err
                        + " ,mSessionId: " + sessionId);
                // Reason 2 closes the camera side the same way a stop does. Other reasons leave it
                // open.
                if (reason == 2 && WebcamManager.this.isUvcSupport) {
                    WirelessWebCameraService.stopWebcam();
                } else if(reason == 2) {
                    if(WebcamManager.this.commandListener != null)
                        WebcamManager.this.commandListener.onClose();
                }
                // Only errors for the current session id, or for -1 before a session exists,
                // report error 7 and stop. For example, with sessionId 42, an error carrying 17 is
                // logged and otherwise ignored.
                if (streamingId == sessionId) {
                    AppLog.debug("WebcamManager", "post MESSAGE_SERVER_ERROR: " + sessionId);
                    WebcamManager.this.notifyError(7, err);
                    WebcamManager.this.stop();
                } else if (streamingId == -1L) {
                    AppLog.debug("WebcamManager", "post MESSAGE_SERVER_ERROR when session not create");
                    WebcamManager.this.notifyError(7, err);
                    WebcamManager.this.stop();
                }
            }

            @Override
            public void onCameraPreviewStarted() {
                AppLog.debug("WebcamManager", "onCameraPreviewStarted");
            }
        });

        // Building starts the chain, and the callbacks above run as the session is configured and
        // started.
        srtpManager.build();
    }

    /**
     * Releases any held session, and always clears the tag, session and id.
     */
    public void stop() {
        AppLog.debug("WebcamManager", "stop()");
        if (session != null) {
            session.release();
        }
        tag = "0xffff";
        session = null;
        sessionId = -1L;
    }

    public void clearCommandListener() {
        // Afterwards, handleCommand returns null in non-UVC mode, and stop or error no longer call
        // onClose.
        commandListener = null;
    }

    public void setTag(String tag) {
        this.tag = tag;
        // Reports message 6 carrying the new tag.
        notifyMessage(6);

    }

    // Singleton pattern
    public static WebcamManager getInstance(Context context) {
        // Only the first call's context is used; later calls return the same instance.
        if (instance == null) {
            synchronized (WebcamManager.class) {
                if (instance == null) {
                    instance = new WebcamManager(context);
                }
            }
        }
        return instance;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void stopHostService() {
        AppLog.debug("WebcamManager", "StopHostService:");
        // Only releases the session. Unlike reset, it keeps the callback listener.
        stop();
    }

    public String handleCommand(String value) {
        // Same routing as shutdown: UVC mode hands commands to the service, otherwise to the
        // listener. The result is null once the listener was cleared.
        if (isUvcSupport) {
            return WirelessWebCameraService.handleCommand(value);
        } else if (commandListener != null) {
            return commandListener.onCommand(value);
        }
        return null;
    }

    public void reset() {
        // After this, every report is dropped until startHostService sets a new listener.
        callbackListener = null;
        tag = "0xffff";
        sessionName = null;
    }

    public void startHostService(CallbackListener callbackListener, String hostIP, String clientIP, int port, boolean bUSB) {
        AppLog.debug("WebcamManager", "StartHostService:  ,hostIP:" + hostIP +
                " ,clientIP: " + clientIP + " ,port: " + port + " ,bUSB:" + bUSB);

        this.callbackListener = callbackListener;
        this.hostIp = hostIP;
        this.clientIp = clientIP;

        setPort(port);
        this.useUsb = bUSB;
        // Addresses, port and transport must be set before startStreaming reads them.
        startStreaming();

    }

    protected void notifyMessage(int messageType) {
        if (callbackListener != null)
            callbackListener.onMessage(messageType, port, sessionName, tag);
    }

    protected void notifyError(int messageType, String err) {
        if (callbackListener != null)
            callbackListener.onError(messageType, err);
    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

}
