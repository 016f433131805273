/*
 * Runs the phone side of a remote desktop server as an Android service. Native server callbacks
 * arrive through IServerResponse and are turned into messages for an inner state machine, which
 * moves from Off to Listen, then to ScreenLock or ScreenUnlock once a client is accepted, and back
 * to Off on stop. Static methods let other components store credentials, allowed client addresses
 * and listen addresses before the service starts, and the connect and drop handlers read those
 * static fields later. Setup happens in init, called either from onCreate or once the core service
 * connects, and onDestroy tears it down only if init ran.
 */
package com.motorola.mobiledesktop;

import android.app.KeyguardManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;

import app.core.FeatureGate;
import app.rdp.DesktopNotificationManager;
import app.rdp.RdpCdromManager;
import app.rdp.UserChangeManager;
import app.util.AppLog;
import app.util.NetState;
import app.util.NetUtils;
import app.util.StateMachine;
import rdp.audio.RdpAudioManager;

import com.motorola.mobiledesktop.clipboard.RdpClipboardManager;
import com.motorola.mobiledesktop.files.SaveService;
import com.motorola.mobiledesktop.manager.ConnectNotificationManager;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.manager.WifiQualityManager;

import java.util.ArrayList;
import java.util.List;

public class RemoteControllerService extends Service implements IServerResponse, RdpNetworkManager.WifiStateListener,
        RdpNetworkManager.UsbStateListener, LockScreenManager.ILockScreenListener {
    private static final String TAG = "RemoteControllerService";

    /*----static variable----*/
    private static String mUserName;
    /**
     * Together with mUserName, the credentials a connecting client must match in validateUser.
     * They are written by onStartCommand, setAuthConfig, isSameClient and isAlreadyListenOn, and
     * performStop leaves them in place.
     */
    private static String mPwd;

    /**
     * Client addresses accepted by verifyIncomingIp. A null list refuses every incoming address,
     * and performStop sets it back to null.
     */
    private static List<String> mAvailableIps;
    /**
     * Phone addresses the server listens on; the start posted by init uses them. It starts as an
     * empty list, so isAlreadyListenOn returns false until startServer replaces it.
     */
    private static List<String> mPhoneIps = new ArrayList<>();
    /**
     * Only the value 2 counts as strict in isStrictAuthLevel; it is 0 after performStop or when
     * the start intent has no level extra.
     */
    private static int mAuthLevel = 0;
    /**
     * Number of unexplained exception drops swallowed in a row under the strict level;
     * onExceptionDisconnection swallows at most one. Reset on each start, stop, forwarded drop and
     * new auth config.
     */
    private static int mIgnoredDisconnectCount = 0;
    /*----common variable----*/
    private UserChangeManager mUserChangeManager;
    private WifiQualityManager mWifiQualityManager;
    /**
     * Set only at the end of init. It keeps the core listener from running init twice and gates
     * both the restart in onStartCommand and the teardown in onDestroy.
     */
    private boolean mInitialized = false;
    private Context mContext;
    /*-----  rdp common variable ----*/
    private ScreenManager mRemoteDisplayManager;
    private RdpInputManager mInputManager;
    /**
     * Accepted clients keyed by native client id, always accessed under its own monitor through
     * putClient, getClient and removeClient.
     */
    private LongSparseArray<RdpClient> mClients = new LongSparseArray<>();
    private RdpNetworkManager mNetworkManager;
    private DesktopNotificationManager mDesktopNotificationManager;
    /*-----  rdp settings ------*/
    private MotoDesktopCoreManager mCoreManager;
    /*----- rdp authorization and notification ----*/
    private LockScreenManager mLockScreenManager;
    private RdpClipboardManager mClipboardManager;
    private RdpAudioManager mAudioManager;
    private RdpServerStateMachine mStateMachine;
    private ConnectNotificationManager mForegroundNotifier;
    private ConnectStateManager mConnectStateManager;

    /**
     * These four fields tell a network drop apart from other disconnects: setRdpClientConnecting
     * stamps mConnectTime and mClientIp, onWifiStateChanged stamps mWifiDisconnectTime, and
     * isWifiDisconnected and isUsbDisconnected compare them.
     */
    private boolean mRdpClientConnecting = false;
    private long mConnectTime = 0;
    private long mWifiDisconnectTime = 0;
    private String mClientIp;

    /**
     * Registered in init with the internal permission as the broadcaster permission, so only
     * senders holding it reach these branches. With no scheduler given, onReceive runs on the main
     * thread. The device policy action is in the filter but matches no branch here, so it is only
     * logged.
     */
    private BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            AppLog.debug(TAG, "action:" + action);
            if ("com.motorola.mobiledesktop.action_stop_server".equals(action)) {
                AppLog.debug(TAG, "receive ACTION_STOP_SERVER");
                // A stop intent without the extra counts as an automatic stop.
                boolean autoStop = intent.getBooleanExtra("extra_auto_stop_server", true);
                mStateMachine.stopRdpServer(autoStop);
            }
            else if ("com.motorola.mobiledesktop.action_restart_server".equals(action)) {
                AppLog.debug(TAG, "receive ACTION_RESTART_SERVER");
                restartServer(context);
            }
            else if ("com.motorola.mobiledesktop.action_stop_service".equals(action)) {
                AppLog.debug(TAG, "receive ACTION_STOP_SERVICE");
                // The foreground notification is removed before stopSelf; onDestroy then quits the
                // machine and releases the helpers.
                mStateMachine.clearForeground();
                stopSelf();
            }
            else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                AppLog.debug(TAG, "ACTION_SHUTDOWN");
                // Writes the same off value that performStop and a null start intent write.
                DesktopUtils.setServerSwitchStatus(context, 0);
            }
            else if ("android.intent.action.HDMI_PLUGGED".equals(action)) {
                AppLog.debug(TAG, "ACTION_HDMI_PLUGGED");
                boolean state = intent.getBooleanExtra("state", false);
                // Only a plug-in event (state true) drops the remote client; an unplug event does
                // nothing.
                if (state) {
                    RdpServerManager.disconnectClient();
                }
            }
        }
    };

    /**
     * onCoreServiceConnected runs init when onCreate skipped it because the feature gate was off,
     * and mInitialized keeps a reconnect of the core service from running init a second time.
     */
    private MotoDesktopCoreManager.OnCoreServiceConnectionListener mCoreConnectionListener
            = new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {

        @Override
        public void onCoreBindingDied() {
            AppLog.debug(TAG, "onCoreBindingDied");
        }

        @Override
        public void onCoreServiceConnected() {
            AppLog.debug(TAG, "onCoreServiceConnected:" + mInitialized);
            if(!mInitialized) {
                init();
            }

        }

        @Override
        public void onCoreServiceDisconnected() {
            AppLog.debug(TAG, "onCoreServiceDisconnected");
            // The machine exists only after init, so a core disconnect before init must not touch
            // it.
            if (mStateMachine != null) {
                mStateMachine.stopRdpServer(false);
            }
        }
    };

    /**
     * Wires up every helper, then asks the machine to start listening on mPhoneIps.
     * setServerResponse comes first so native callbacks reach this service. The machine is built
     * before any listener or receiver that posts to it, and mInitialized is set before the start
     * is posted.
     */
    private void init() {
        AppLog.debug(TAG, "init");
        RdpServerManager.setServerResponse(this);

        // The constructor starts the machine and creates its timeout Handler on the current
        // thread's looper, so init has to run on a thread that has a looper.
        mStateMachine = new RdpServerStateMachine();
        mConnectStateManager = ConnectStateManager.getInstance(getApplicationContext());
        mRemoteDisplayManager = ScreenManager.getInstance(this);

        mAudioManager = RdpAudioManager.getInstance();
        mAudioManager.init(this);

        mLockScreenManager = new LockScreenManager(this);
        mInputManager = RdpInputManager.getInstance(this);

        mDesktopNotificationManager = DesktopNotificationManager.getInstance(this);
        mDesktopNotificationManager.registerReceiver();

        mClipboardManager = RdpClipboardManager.createInstance(this);
        mNetworkManager = RdpNetworkManager.getInstance(this);
        mNetworkManager.addUsbStateListener(this);
        mNetworkManager.addWifiStateListener(this);
        mUserChangeManager = new UserChangeManager(this);
        mUserChangeManager.register();
        mWifiQualityManager = WifiQualityManager.getInstance(this);
        mWifiQualityManager.startListening();
        mForegroundNotifier = ConnectNotificationManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.motorola.mobiledesktop.action_stop_server");
        intentFilter.addAction("com.motorola.mobiledesktop.action_restart_server");
        intentFilter.addAction("com.motorola.mobiledesktop.action_stop_service");
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction("android.intent.action.HDMI_PLUGGED");
        intentFilter.addAction(DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED);
        // The permission argument means senders must hold it; the null scheduler keeps onReceive
        // on the main thread.
        registerReceiver(mActionReceiver, intentFilter, "com.motorola.mobiledesktop.permission.INTERNAL", null);
        mInitialized = true;

        // Uses the static mPhoneIps that startServer stored before starting the service; OffState
        // casts this list to ArrayList.
        mStateMachine.startRdpServer(mPhoneIps);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onAudioDelay(int ms) {
        mAudioManager.setAudioDelay(ms);
    }

    @Override
    public void onAudioOutputActivated() {
        mAudioManager.onAudioOutputActivated();
    }

    /**
     * LockScreenManager callback; the listener is set when ListenState accepts a client. It moves
     * the machine to ScreenLockState and tells the framework that the current display is not
     * authorized.
     */
    @Override
    public void onAuthorizedLock() {
        AppLog.debug(TAG, "onAuthorizedLock");
        mStateMachine.sendScreenLock();
        DesktopUtils.notifyFwAuthorized(
                this,
                mRemoteDisplayManager.getCurrentDisplayId(),
                false);
    }

    /**
     * Unlock counterpart: the machine moves to ScreenUnlockState and the framework is told that
     * the display is authorized.
     */
    @Override
    public void onAuthorizedUnlock() {
        AppLog.debug(TAG, "onAuthorizedUnlock");
        mStateMachine.sendScreenUnlock();
        DesktopUtils.notifyFwAuthorized(
                this,
                mRemoteDisplayManager.getCurrentDisplayId(),
                true);
    }

    @Override
    public void onChannelConnected(String channelName) {
        AppLog.debug(TAG, "onChannelConnected:" + channelName);
        mStateMachine.sendChannelConnect(channelName);
    }

    @Override
    public void onChannelDisconnected(String channelName) {
        AppLog.debug(TAG, "onChannelDisconnected:" + channelName);
        mStateMachine.sendChannelDisconnect(channelName);
    }

    @Override
    public void onClientActivated() {
        AppLog.debug(TAG, "onClientActivated thread:" + Thread.currentThread().getId());
        mStateMachine.sendClientActivate();
    }

    /**
     * Only the id is queued here. ListenState builds an RdpClient from it on the machine to read
     * the client's name, address and credentials.
     */
    @Override
    public void onClientConnected(long clientId) {
        mStateMachine.sendClientConnect(clientId);
    }

    /**
     * sendClientDisconnect clears the connecting flag on this calling thread before it queues the
     * message.
     */
    @Override
    public void onClientDisconnected(long clientId) {
        AppLog.debug(TAG, "onClientDisconnected");
        mStateMachine.sendClientDisconnect(clientId);
    }

    /**
     * Posted as the secondary reject message, which BaseState accepts without action.
     */
    @Override
    public void onClientRejected(String pcName) {
        AppLog.debug(TAG, "onClientRejected:" + pcName);
        mStateMachine.sendClientReject();
    }

    /**
     * The channel name is stored under the password key. onUserWakeUp posts the same message with
     * an empty string, and BaseState restarts the display transfer in both cases.
     */
    @Override
    public void onClientResume(String channelName) {
        AppLog.debug(TAG, "onClientResume");
        mStateMachine.sendResume(channelName);
    }

    @Override
    public void onClientSuspend(String pcName) {
        AppLog.debug(TAG, "onClientSuspend");
        mStateMachine.sendSuspend(pcName);
    }

    /**
     * The core connection listener is added whatever the gate says, so when the feature gate is
     * off, init is left to onCoreServiceConnected.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug(TAG, "onCreate");
        mContext = getApplicationContext();
        mCoreManager = MotoDesktopCoreManager.getInstance(this);
        mCoreManager.addConnectionListener(mCoreConnectionListener);
        if (FeatureGate.isEnabled()) {
            init();
        }
    }

    /**
     * The core listener is removed in every case, but the helpers are torn down only if init ran,
     * since their fields are still null otherwise.
     */
    @Override
    public void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        super.onDestroy();
        if (mCoreManager != null) {
            mCoreManager.removeConnectionListener(mCoreConnectionListener);
        }
        if (mInitialized) {
            mStateMachine.quit();
            mDesktopNotificationManager.clearNotifications();
            mRemoteDisplayManager.releaseDisplay();

            if (mActionReceiver != null) {
                unregisterReceiver(mActionReceiver);
            }

            mAudioManager.release();

            mInitialized = false;
            mRdpClientConnecting = false;

            mNetworkManager.removeWifiStateListener(this);
            mNetworkManager.removeUsbStateListener(this);
            mUserChangeManager.unregister();
            mWifiQualityManager.stopListening();
        }
    }

    @Override
    public void onExceptionDisconnection(String pcIp, int errorCode) {
        AppLog.debug(TAG, "onExceptionDisconnection ip:" + pcIp + ", errorCode:" + errorCode);
        int index = pcIp.lastIndexOf(":");
        if (index > 0) {
            pcIp = pcIp.substring(index + 1);
        }

        // Besides its result, this call clears the connecting flag, so a later call for the same
        // drop returns false.
        if(shouldIgnoreDisconnect(pcIp, errorCode)) {
            mConnectStateManager.rdpClientExceptionDisconnected();
            mStateMachine.sendExceptionDisconnect(pcIp, errorCode);
            mIgnoredDisconnectCount = 0;
        } else if (mIgnoredDisconnectCount < 1 && isStrictAuthLevel()) {
            AppLog.debug(TAG, "Ignore the 1st rdp disconnection");
            mIgnoredDisconnectCount++;
        } else {
            mConnectStateManager.rdpClientExceptionDisconnected();
            mStateMachine.sendExceptionDisconnect(pcIp, errorCode);
            mIgnoredDisconnectCount = 0;
        }
    }

    @Override
    public void onFrameGaps(int all, int loss, int recovered, int recovery) {
        AppLog.debug(TAG, "onFrameGaps:" + all);
        mRemoteDisplayManager.onFrameRateReport(all, loss, recovered, recovery);
    }

    @Override
    public void onKeyboardEvent(int androidKeyCode, boolean isDown, int unicode) {
        mInputManager.sendKeyEvent(androidKeyCode, isDown, unicode);
    }

    @Override
    public void onMouseEvent(int bits, int x, int y) {
        mInputManager.sendPointerAction(bits, x, y);
    }

    /**
     * Only logs the authorization state; BaseState decides whether to show the display when it
     * handles the message.
     */
    @Override
    public void onRemoteSurfaceReady() {
        AppLog.debug(TAG, "onRemoteSurfaceReady thread:" + Thread.currentThread().getId() + ", isAuthSuccess:"
                + mLockScreenManager.isAuthSuccess() + ", isAuthLogon:" + mLockScreenManager.isAuthLogon());

        mStateMachine.sendSurfaceReady();
    }

    /**
     * A null or empty array posts nothing. The message does not carry the addresses, so
     * ListenState learns only that the server is listening.
     */
    @Override
    public void onServerListening(String[] ips) {
        AppLog.debug(TAG, "onServerListening ips:" + ips);

        if (ips != null && ips.length > 0) {
            mStateMachine.sendListenOn(ips);
        }
    }

    /**
     * The extras replace the static auth settings. A new start is posted only if init has run and
     * the switch is on; before init, the start posted by init uses mPhoneIps instead. Only
     * OffState acts on the start message.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug(TAG, "onStartCommand - bInit:" + mInitialized
                + ", switch status:" + DesktopUtils.getServerSwitchStatus(this)
                + ", intent is null:" + (intent == null));
        // With the default return value of Service.onStartCommand, the system re-creates a killed
        // service with a null intent. That case lands here, clears the switch and stops the
        // service.
        if (intent == null) {
            DesktopUtils.setServerSwitchStatus(getApplicationContext(), 0);
            stopSelf();
        } else {
            List<String> availableIps = intent.getStringArrayListExtra("extra_available_ips");
            ArrayList<String> phoneIps = intent.getStringArrayListExtra("extra_phone_ips");

            mAvailableIps = availableIps;
            mAuthLevel = intent.getIntExtra("extra_auth_level", 0);
            mUserName = intent.getStringExtra("extra_username");
            mPwd = intent.getStringExtra("extra_password");
            if (mInitialized && DesktopUtils.getServerSwitchStatus(this) == 1) {
                mStateMachine.startRdpServer(phoneIps);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Losing USB resets the emulated CD-ROM to none; a new USB connection changes nothing here.
     */
    @Override
    public void onUsbStateChanged() {
        if (!mNetworkManager.isUsbConnected()) {
            RdpCdromManager cdromManager = RdpCdromManager.getInstance(mContext);
            cdromManager.resetCdromToNone();
        }
    }

    @Override
    public void onUserWakeUp() {
        AppLog.info(TAG, "onUserWakeUp");
        mStateMachine.sendResume("");
    }

    /**
     * Each Wi-Fi loss stamps the time. If the stamp falls after the connect stamp, for example a
     * connect at 1000 ms and a loss at 5000 ms, isWifiDisconnected reports true while a client is
     * connecting. Regaining Wi-Fi posts the Wi-Fi available message.
     */
    @Override
    public void onWifiStateChanged() {
        if (!mNetworkManager.isWifiConnected()) {
            mWifiDisconnectTime = System.currentTimeMillis();
        } else {
            mStateMachine.sendWifiAvailable();
        }
    }

    @Override
    public void playReceiveAudio(byte[] buffer, int size) {
        AppLog.debug(TAG, "playReceiveAudio:" + size);
        mAudioManager.onAudioData(buffer, size);
    }

    /**
     * ListenState calls this after the credential check to accept or refuse the client's address.
     */
    @Override
    public boolean validateIncomingIp(String incomingIp) {
        return verifyIncomingIp(incomingIp);
    }

    /**
     * The display manager is set up at the size the client asks for and returns the resolution it
     * will actually use.
     */
    @Override
    public RdpResolution getInitialResolution(int width, int height) {
        AppLog.debug(TAG, "getInitialResolution - w:" + width + ", h:" + height);
        return mRemoteDisplayManager.init(width, height);
    }

    /**
     * Handles every server event in order on the StateMachine's own queue. OffState acts only on
     * start. ListenState handles connect, listening and exception drops, and handles stop through
     * StopHandlingState. ScreenLockState and ScreenUnlockState share BaseState for the connected
     * session and swap on lock and unlock messages. Every stop handler shown ends in OffState.
     */
    private class RdpServerStateMachine extends StateMachine {
        //Default time-out time
        private final int TIMEOUT_SECONDS = 90;

        /**
         * Each what value is also the index of its name in MESSAGE_NAMES for logging, so it must
         * equal that position; slot 15 holds a name that no constant uses.
         */
        private final int MSG_CLIENT_CONNECT_WHAT = 0;
        private final int MSG_CLIENT_DISCONNECT_WHAT = 1;
        private final int MSG_CLIENT_REJECT_WHAT = 2;
        private final int MSG_CLIENT_SECONDARY_REJECT_WHAT = 3;

        private final int MSG_CLIENT_ACTIVATE_WHAT = 4;
        private final int MSG_CLIENT_SURFACE_READY_WHAT = 5;
        private final int MSG_CLIENT_CHANNEL_CONNECT_WHAT = 6;
        private final int MSG_CLIENT_CHANNEL_DISCONNECT_WHAT = 7;
        private final int MSG_CLIENT_SUSPEND_WHAT = 8;
        private final int MSG_CLIENT_RESUME_WHAT = 9;
        private final int MSG_CLIENT_EXCEPTION_DISCONNECT_WHAT = 10;

        private final int MSG_START_RDP_SERVER_WHAT = 11;
        private final int MSG_STOP_RDP_SERVER_WHAT = 12;
        private final int MSG_SCREEN_UNLOCK_WHAT = 13;
        private final int MSG_SCREEN_LOCK_WHAT = 14;
        private final int MSG_RDP_SERVER_LISTEN_ON_WHAT = 16;
        private final int MSG_WIFI_AVAILABLE_WHAT = 17;

        private final String[] MESSAGE_NAMES = {
                "MSG_CLIENT_CONNECT", "MSG_CLIENT_DISCONNECT", "MSG_CLIENT_REJECT", "MSG_CLIENT_SECONDARY_REJECT",
                "MSG_CLIENT_ACTIVATE", "MSG_CLIENT_SURFACE_READY", "MSG_CLIENT_CHANNEL_CONNECT", "MSG_CLIENT_CHANNEL_DISCONNECT",
                "MSG_CLIENT_SUSPEND", "MSG_CLIENT_RESUME", "MSG_CLIENT_EXCEPTION_DISCONNECT", "MSG_START_RDP_SERVER",
                "MSG_STOP_RDP_SERVER", "MSG_SCREEN_UNLOCK", "MSG_SCREEN_LOCK", "MSG_WAIT_RECONNECT_TIME_OUT",
                "MSG_RDP_SERVER_LISTEN_ON", "MSG_WIFI_AVAILABLE"
        };

        private final String KEY_PC_IP = "pc_ip";
        private final String KEY_ERROR_CODE = "error_code";
        private final String KEY_PWD = "pwd";
        private final String KEY_CHANNEL = "channel";

        /**
         * Seconds left in the countdown, set by startTimeoutCalculate and decremented once per
         * runnable run.
         */
        private int mTimeoutCounter;
        /**
         * Written by startTimeoutCalculate and stopTimeoutCalculate on the machine and read by the
         * runnable on the handler's thread. A run already in progress when stop is called sees the
         * flag and ends the chain without stopping the server.
         */
        private volatile boolean mTimeoutCancelled = false;
        /**
         * Reposts itself every second until the counter reaches zero. With the counter set to 90,
         * the first run after 1 s leaves 89, and the 90th run leaves 0, reports the timeout and
         * posts an automatic stop.
         */
        private Runnable mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                mTimeoutCounter--;
                if (mTimeoutCancelled) {
                    return;
                }
                if (mTimeoutCounter > 0) {
                    mTimeoutHandler.postDelayed(this, 1 * 1000L);
                }else {
                    AppLog.debug(TAG, "Timeout, go to stop.");
                    mConnectStateManager.rdpConnectTimeout();
                    stopRdpServer(true);
                }
            }
        };

        /**
         * A no-argument Handler binds to the looper of the thread that constructs the machine,
         * which is the thread running init.
         */
        private Handler mTimeoutHandler = new Handler();

        private NetState mOffState;
        private NetState mListenState;
        private NetState mScreenLockState;
        private NetState mScreenUnlockState;

        /**
         * Registers the four concrete states, starts in OffState and starts the machine, so it
         * handles messages as soon as init assigns it. BaseState and StopHandlingState are only
         * superclasses and are not added as states.
         */
        private RdpServerStateMachine() {
            super("RdpServerStateMachine");
            mOffState = new OffState();
            mListenState = new ListenState();
            mScreenLockState = new ScreenLockState();
            mScreenUnlockState = new ScreenUnlockState();

            addState(mOffState);
            addState(mListenState);
            addState(mScreenLockState);
            addState(mScreenUnlockState);
            setInitialState(mOffState);
            start();
        }

        private void postToMachine(Message msg) {
            sendMessage(msg);
        }

        private void sendResume(String pwd) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PWD, pwd);
            Message msg = obtainMessage(MSG_CLIENT_RESUME_WHAT);
            msg.setData(bundle);
            postToMachine(msg);
        }

        private void sendSuspend(String pwd) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PWD, pwd);
            Message msg = obtainMessage(MSG_CLIENT_SUSPEND_WHAT);
            msg.setData(bundle);
            postToMachine(msg);
        }

        private void clearForeground() {
            stopForeground(true);
        }

        private void sendScreenLock() {
            Message msg = obtainMessage(MSG_SCREEN_LOCK_WHAT);
            postToMachine(msg);
        }

        private void sendScreenUnlock() {
            Message msg = obtainMessage(MSG_SCREEN_UNLOCK_WHAT);
            postToMachine(msg);
        }

        private void sendClientActivate() {
            Message msg = obtainMessage(MSG_CLIENT_ACTIVATE_WHAT);
            postToMachine(msg);
        }

        private void sendSurfaceReady() {
            Message msg = obtainMessage(MSG_CLIENT_SURFACE_READY_WHAT);
            postToMachine(msg);
        }

        /**
         * The connecting flag is cleared on the caller's thread before the message is queued, so
         * shouldIgnoreDisconnect no longer treats the client as connecting. The id goes into
         * msg.obj as a boxed Long, which BaseState unboxes.
         */
        private void sendClientDisconnect(long clientId) {
            RdpClient client = getClient(clientId);
            if (client != null) {
                setRdpClientConnecting(false, client.getClientIp());
            }
            Message msg = obtainMessage(MSG_CLIENT_DISCONNECT_WHAT, clientId);
            postToMachine(msg);
        }

        private void sendClientReject() {
            Message msg = obtainMessage(MSG_CLIENT_SECONDARY_REJECT_WHAT);
            postToMachine(msg);
        }

        private void sendWifiAvailable() {
            Message msg = obtainMessage(MSG_WIFI_AVAILABLE_WHAT);
            postToMachine(msg);
        }

        /**
         * Undoes what ListenState set up when it accepted a client: the foreground notification,
         * the authorization and copy notifications, the save service, audio, display, clipboard
         * (null-checked), lock screen state and input. Only BaseState's stop calls it, since
         * ListenState has no accepted client to tear down.
         */
        private void performClientDisconnect() {
            AppLog.debug(TAG, "performClientDisconnect");
            clearForeground();
            mDesktopNotificationManager.cancelAuthorizationNotification();
            mDesktopNotificationManager.cancelCopyNotification();
            Intent saveServiceIntent = new Intent(getApplicationContext(), SaveService.class);
            stopService(saveServiceIntent);
            mConnectStateManager.rdpClientDisconnected();
            mAudioManager.setClientConnectedState(false);
            mRemoteDisplayManager.unInit();
            if (mClipboardManager != null) {
                mClipboardManager.uninit();
            }
            mLockScreenManager.reset();
            mInputManager.handleClientConnectionStateChanged(false);
        }

        /**
         * Any current foreground notification is dropped before the connection notification is
         * posted under its own id.
         */
        private void startForegroundNotification() {
            clearForeground();
            startForeground(mForegroundNotifier.getRdpNotificationId(), mForegroundNotifier.createDesktopNotification());
        }

        /**
         * The flag and counter are reset before posting, so a start after a cancelled countdown
         * again gets the full 90 s.
         */
        private void startTimeoutCalculate() {
            AppLog.debug(TAG, "startTimeoutCalculate");
            mTimeoutCancelled = false;
            mTimeoutCounter = TIMEOUT_SECONDS;
            mTimeoutHandler.postDelayed(mTimeoutRunnable, 1 * 1000L);
        }

        /**
         * removeCallbacksAndMessages(null) clears every pending post on this handler, not only the
         * runnable. The flag covers a run that was already executing.
         */
        private void stopTimeoutCalculate() {
            AppLog.debug(TAG, "stopTimeoutCalculate");
            mTimeoutCancelled = true;
            mTimeoutHandler.removeCallbacksAndMessages(null);
        }

        private void sendChannelConnect(String channelName) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_CHANNEL, channelName);
            Message msg = obtainMessage(MSG_CLIENT_CHANNEL_CONNECT_WHAT);
            msg.setData(bundle);
            postToMachine(msg);
        }

        private void sendChannelDisconnect(String channelName) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_CHANNEL, channelName);
            Message msg = obtainMessage(MSG_CLIENT_CHANNEL_DISCONNECT_WHAT);
            msg.setData(bundle);
            postToMachine(msg);
        }

        /**
         * Clears the allowed addresses and the auth level, so verifyIncomingIp refuses every
         * client until new settings arrive; username and password stay. The countdown is cancelled
         * before the native stop so it cannot post another stop later.
         */
        private void performStop(Message msg) {
            AppLog.debug(TAG, "performStop");
            mAvailableIps = null;
            mAuthLevel = 0;
            stopTimeoutCalculate();

            RdpServerManager.stopServer(getApplicationContext());

            DesktopUtils.setServerSwitchStatus(RemoteControllerService.this, 0);
        }

        /**
         * The list goes into msg.obj. OffState casts it to ArrayList and calls toArray, so it must
         * be a non-null ArrayList.
         */
        public void startRdpServer(List<String> phoneIps) {
            AppLog.debug(TAG, "startRdpServer");
            sendMessage(MSG_START_RDP_SERVER_WHAT, phoneIps);
        }

        /**
         * The native start runs on a new thread so the machine keeps handling the callbacks that
         * startup produces. The ignore count is reset on that thread, and the countdown starts at
         * once on the caller's side.
         */
        private void performStart(final String[] ips) {
            AppLog.debug(TAG, "performStart()");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mIgnoredDisconnectCount = 0;
                    RdpServerManager.startServer(RemoteControllerService.this, ips);
                }
            }).start();

            startTimeoutCalculate();
        }

        /**
         * Handles the connected session for both screen states. mIsExceptionDisconnect is reset on
         * every entry and is set by the exception handler below.
         */
        private class BaseState extends NetState {
            private boolean mIsExceptionDisconnect = false;

            @Override
            public void enter() {
                super.enter();
                mIsExceptionDisconnect = false;
            }

            @Override
            public boolean processMessage(Message msg) {
                // Logs the message name by indexing MESSAGE_NAMES with the what value.
                AppLog.debug(TAG, "State:" + getName() + " process msg:" + MESSAGE_NAMES[msg.what]);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case MSG_CLIENT_CHANNEL_CONNECT_WHAT:
                        break;

                    case MSG_CLIENT_CHANNEL_DISCONNECT_WHAT:
                        break;

                    // Suspend pauses the display transfer and resume restarts it.
                    case MSG_CLIENT_SUSPEND_WHAT:
                        String suspendPwd = bundle.getString(KEY_PWD);
                        mRemoteDisplayManager.suspendTransfer();
                        break;

                    case MSG_CLIENT_RESUME_WHAT:
                        String resumePwd = bundle.getString(KEY_PWD);
                        mRemoteDisplayManager.startTransfer(true);
                        break;

                    case MSG_CLIENT_ACTIVATE_WHAT:
                        break;

                    // The display is shown only after authorization succeeded and the native
                    // setting reports H.264 support. Whatever the outcome, the framework is told
                    // the display's authorization from the connect state's unlock flag.
                    case MSG_CLIENT_SURFACE_READY_WHAT:
                        AppLog.debug(TAG, "isAuthSuccess:" + mLockScreenManager.isAuthSuccess());
                        AppLog.debug(TAG, "isAuthLogon:" + mLockScreenManager.isAuthLogon());

                        if (mLockScreenManager.isAuthSuccess()) {
                            if (isH264Supported()) {
                                mRemoteDisplayManager.showDisplay();
                            } else {
                                AppLog.error(TAG, "Only support h264.");
                            }
                        } else if (mLockScreenManager.isAuthLogon()) {
                            AppLog.error(TAG, "enter auth logon wrongly");
                        }
                        DesktopUtils.notifyFwAuthorized(
                                RemoteControllerService.this,
                                mRemoteDisplayManager.getCurrentDisplayId(),
                                mConnectStateManager.getRdpScreenUnlock());
                        break;

                    // Removes the client and posts a non-automatic stop, which this same state
                    // then handles as a full teardown to OffState.
                    case MSG_CLIENT_DISCONNECT_WHAT:
                        long clientId = (Long) msg.obj;
                        removeClient(clientId);
                        AppLog.debug(TAG, "mIsExceptionDisconnect:" + mIsExceptionDisconnect);
                        stopRdpServer(false);
                        break;

                    case MSG_CLIENT_SECONDARY_REJECT_WHAT:
                        break;
                    // shouldIgnoreDisconnect is called here for its side effect of clearing the
                    // connecting flag; its result is not used. The exception mark is cleared again
                    // when the PC address is a local-network one and there is no USB tether
                    // address.
                    case MSG_CLIENT_EXCEPTION_DISCONNECT_WHAT: {
                        Bundle data = msg.getData();
                        String pcIp = data.getString(KEY_PC_IP);
                        int errorCode = data.getInt(KEY_ERROR_CODE);
                        shouldIgnoreDisconnect(pcIp, errorCode);

                        mIsExceptionDisconnect = true;

                        if (DesktopUtils.isLocalNetworkIp(pcIp)
                                && TextUtils.isEmpty(NetUtils.getUsbTetherIp())) {
                            AppLog.debug(TAG, "USB exception disconnect, clientIp:" + pcIp);

                            mIsExceptionDisconnect = false;
                        }
                    }
                    break;

                    // Order matters: client-facing parts are torn down first, then the display is
                    // released, then performStop clears auth, cancels the countdown, stops the
                    // native server and turns the switch off.
                    case MSG_STOP_RDP_SERVER_WHAT:
                        performClientDisconnect();
                        mRemoteDisplayManager.releaseDisplay();
                        performStop(msg);
                        transitionTo(mOffState);
                        break;

                    default:
                        return super.processMessage(msg);
                }
                return true;
            }
        }

        private void sendExceptionDisconnect(String pcIp, int errorCode) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PC_IP, pcIp);
            bundle.putInt(KEY_ERROR_CODE, errorCode);
            Message msg = obtainMessage(MSG_CLIENT_EXCEPTION_DISCONNECT_WHAT);
            msg.setData(bundle);
            postToMachine(msg);
        }

        private void sendClientConnect(long clientId) {
            Bundle bundle = new Bundle();
            bundle.putLong("client", clientId);
            Message msg = obtainMessage(MSG_CLIENT_CONNECT_WHAT);
            msg.setData(bundle);
            postToMachine(msg);
        }

        /**
         * The ignore count is reset at once on the calling thread; the stop itself runs when the
         * machine handles the message.
         */
        private void stopRdpServer(boolean autoStop) {
            AppLog.debug(TAG, "stopRdpServer");
            mIgnoredDisconnectCount = 0;
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_auto_stop_server", autoStop);
            Message msg = obtainMessage(MSG_STOP_RDP_SERVER_WHAT);
            msg.setData(bundle);
            postToMachine(msg);
        }

        private void sendListenOn(String[] ip) {
            Message msg = obtainMessage(MSG_RDP_SERVER_LISTEN_ON_WHAT);
            postToMachine(msg);
        }

        /**
         * Stop handler for the listening phase. No client has been accepted yet, so it only
         * releases the display before performStop.
         */
        private class StopHandlingState extends NetState {

            @Override
            public void enter() {
                super.enter();
                AppLog.debug(TAG, "State:" + getName() + " enter.");
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_STOP_RDP_SERVER_WHAT:
                        mRemoteDisplayManager.releaseDisplay();
                        performStop(msg);
                        transitionTo(mOffState);
                        break;

                    default:
                        return super.processMessage(msg);
                }
                return true;
            }
        }

        /**
         * Acts only on start; every other message goes to the NetState default.
         */
        private class OffState extends NetState {
            @Override
            public boolean processMessage(Message msg) {
                AppLog.debug(TAG, "State:" + getName() + " process msg:" + MESSAGE_NAMES[msg.what]);
                switch (msg.what) {
                    case MSG_START_RDP_SERVER_WHAT:
                        // The list was sent by startRdpServer or by init as msg.obj.
                        ArrayList<String> phoneIps = (ArrayList<String>) msg.obj;
                        performStart(phoneIps.toArray(new String[0]));
                        transitionTo(mListenState);
                        break;
                    default:
                        return super.processMessage(msg);
                }
                return true;
            }

            @Override
            public String getName() {
                return "OffState";
            }
        }

        /**
         * Waits for a client after the native server starts; the timeout countdown runs throughout
         * this state.
         */
        private class ListenState extends StopHandlingState {

            @Override
            public boolean processMessage(Message msg) {
                AppLog.debug(TAG, "State:" + getName() + " process msg:" + MESSAGE_NAMES[msg.what]);
                switch (msg.what) {
                    // The client's details come from an RdpClient built from the id in the message
                    // data.
                    case MSG_CLIENT_CONNECT_WHAT:
                        Bundle bundle = msg.getData();
                        long clientId = bundle.getLong("client");
                        RdpClient client = new RdpClient(clientId);
                        String pcName = client.getClientName();
                        String clientIp = client.getClientIp();
                        String username = client.getUserName();
                        String pwd = client.getPassword();
                        boolean isReconnect = client.isReconnect();

                        AppLog.info(TAG, "onClientConnected pcName: " + pcName + " ip: " + clientIp
                                + " isReconnect: " + isReconnect);
                        AppLog.debug(TAG, "onClientConnected username: " + username);
                        // Credentials are checked before the address. On failure the native client
                        // is dropped, the failure is reported and a stop is posted; ListenState
                        // handles that stop through StopHandlingState and returns to OffState.
                        if(!validateUser(username, pwd)
                                || !validateIncomingIp(clientIp)) {
                            RdpServerManager.disconnectClient();
                            AppLog.debug(TAG, "user name, pwd or IP is invalid.");
                            mConnectStateManager.rdpClientExceptionDisconnected();
                            stopRdpServer(false);
                            return true;
                        }
                        // The countdown is stopped only after validation, so a refused client
                        // leaves it running until the stop's performStop cancels it.
                        putClient(clientId, client);
                        stopTimeoutCalculate();
                        mConnectStateManager.notifyRdpConnected(pcName, clientIp, mRemoteDisplayManager.getUiDisplayMode());
                        mNetworkManager.setCurrentPc(clientIp, pcName);
                        startForegroundNotification();
                        RdpServerManager.onAuthorized();
                        mLockScreenManager.setClientInfo(pwd, clientIp);
                        mLockScreenManager.setListener(RemoteControllerService.this);
                        mAudioManager.setClientConnectedState(true);
                        mClipboardManager.init();
                        mInputManager.handleClientConnectionStateChanged(true);
                        // Stamps the connect time and client address that isWifiDisconnected and
                        // isUsbDisconnected compare against.
                        setRdpClientConnecting(true, clientIp);
                        // The first connected state follows the keyguard: a locked device enters
                        // ScreenLockState, otherwise ScreenUnlockState.
                        KeyguardManager km = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE));
                        if (km.isDeviceLocked()) {
                            mConnectStateManager.setScreenLocked(true);
                            transitionTo(mScreenLockState);
                        } else {
                            mConnectStateManager.setScreenLocked(false);
                            transitionTo(mScreenUnlockState);
                        }
                        break;
                    // Any drop before a client is accepted stops the server.
                    case MSG_CLIENT_EXCEPTION_DISCONNECT_WHAT: {
                        Bundle bundle2 = msg.getData();
                        String pcIp = bundle2.getString(KEY_PC_IP);
                        int errorCode = bundle2.getInt(KEY_ERROR_CODE);
                        stopRdpServer(false);
                    }
                    break;

                    case MSG_RDP_SERVER_LISTEN_ON_WHAT:
                        mConnectStateManager.notifyRdpServerListening();
                        break;
                    default:
                        return super.processMessage(msg);
                }
                return true;
            }

            @Override
            public String getName() {
                return "ListenState";
            }
        }

        /**
         * Reacts only to unlock; everything else goes through BaseState.
         */
        private class ScreenLockState extends BaseState {

            @Override
            public String getName() {
                return "ScreenLockState";
            }

            @Override
            public boolean processMessage(Message msg) {
                AppLog.debug(TAG,"State:" + getName() + " processMessage:" + MESSAGE_NAMES[msg.what]);
                switch (msg.what) {
                    case MSG_SCREEN_UNLOCK_WHAT:
                        mConnectStateManager.setScreenLocked(false);
                        transitionTo(mScreenUnlockState);
                    break;
                    default:
                        return super.processMessage(msg);
                }

                return true;
            }
        }

        /**
         * Reacts only to lock; everything else goes through BaseState.
         */
        private class ScreenUnlockState extends BaseState {

            @Override
            public String getName() {
                return "ScreenUnlockState";
            }

            @Override
            public boolean processMessage(Message msg) {
                AppLog.debug(TAG,"State:" + getName() + " processMessage:" + MESSAGE_NAMES[msg.what]);
                switch (msg.what) {
                    case MSG_SCREEN_LOCK_WHAT:
                        mConnectStateManager.setScreenLocked(true);
                        transitionTo(mScreenLockState);
                        break;
                    default:
                        return super.processMessage(msg);
                }

                return true;
            }
        }
    }

    /**
     * mClients is locked because getClient runs on the thread that calls onClientDisconnected,
     * while putClient and removeClient run while the machine handles messages.
     */
    private void removeClient(long clientId) {
        synchronized (mClients) {
            mClients.remove(clientId);
        }
    }

    private RdpClient getClient(long clientId) {
        synchronized (mClients) {
            return mClients.get(clientId);
        }
    }

    /**
     * LongSparseArray.append takes a fast path when the key is larger than every existing key and
     * otherwise behaves like put.
     */
    private void putClient(long clientId, RdpClient client) {
        synchronized (mClients) {
            mClients.append(clientId, client);
        }
    }

    /**
     * Sets the switch to 1 first so that onStartCommand, once init has run, passes its status
     * check and posts a start.
     */
    public static void restartServer(Context context) {
        if (context == null) {
            return;
        }
        DesktopUtils.setServerSwitchStatus(context, 1);
        Intent intent = new Intent(context, RemoteControllerService.class);
        context.startService(intent);
    }

    /**
     * mPhoneIps is stored statically before the service starts, so the start posted by init uses
     * it if the service is new. Both lists are cast to ArrayList, so callers must pass ArrayList
     * instances.
     */
    public static void startServer(Context context, List<String> phoneIps,
                                   List<String> availableIps, int authLevel, String username, String pwd) {
        AppLog.debug(TAG, "startRemoteControllerService - userName:" + username);
        if (context == null) {
            return;
        }

        mPhoneIps = phoneIps;
        DesktopUtils.setServerSwitchStatus(context, 1);
        Intent intent = new Intent(context, RemoteControllerService.class);

        intent.putStringArrayListExtra("extra_available_ips", (ArrayList<String>)availableIps);
        intent.putStringArrayListExtra("extra_phone_ips", (ArrayList<String>)phoneIps);
        intent.putExtra("extra_auth_level", authLevel);
        intent.putExtra("extra_username", username);
        intent.putExtra("extra_password", pwd);
        context.startService(intent);
    }

    /**
     * The receiver permission limits delivery to receivers that hold it, such as mActionReceiver,
     * which registered with the same permission.
     */
    public static void sendStopServerBroadcast(Context context, boolean autoStop) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("com.motorola.mobiledesktop.action_stop_server");
        intent.putExtra("extra_auto_stop_server", autoStop);
        context.sendBroadcast(intent, "com.motorola.mobiledesktop.permission.INTERNAL");
    }

    /**
     * Reads a native boolean setting under the key given by RdpSettingsUtils.messageWhatFirst.
     */
    private boolean isH264Supported() {
        return RdpSettingsUtils.nativeGetBoolean(RdpSettingsUtils.messageWhatFirst);
    }

    /**
     * Replaces the static auth settings without restarting the server; the next client connect is
     * checked against them.
     */
    public static void setAuthConfig(Context context, List<String> availableIps, int authLevel, String username, String pwd) {
        mIgnoredDisconnectCount = 0;
        mAvailableIps = availableIps;
        mAuthLevel = authLevel;
        mUserName = username;
        mPwd = pwd;
    }

    public boolean isStrictAuthLevel() {
        AppLog.debug(TAG, "getClientAuthLevel: " + mAuthLevel);
        return mAuthLevel == 2;
    }

    /**
     * Accepts when any allowed address and the incoming one are both local-network addresses, or
     * when they match exactly. A null list, an empty list (the loop never runs) or an empty
     * incoming address returns false.
     */
    private boolean verifyIncomingIp(String incomingIp) {
        AppLog.debug(TAG, "verifyIncomingIp - ip:" + incomingIp);
        if (mAvailableIps == null || TextUtils.isEmpty(incomingIp)) {
            return false;
        }
        for (String availableIp : mAvailableIps) {
            AppLog.debug(TAG, "verifyIncomingIp - ip:" + incomingIp + ", clientIp:" + availableIp);
            if (DesktopUtils.isLocalNetworkIp(availableIp) &&
                    DesktopUtils.isLocalNetworkIp(incomingIp)) {
                return true;
            } else if (availableIp.equals(incomingIp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only if a client was connecting and either its USB tether or Wi-Fi link dropped. The
     * connecting flag is cleared in every case, while the stored connect time and client address
     * are kept.
     */
    private boolean shouldIgnoreDisconnect(String pcIp, int errorCode) {
        AppLog.warn(TAG, "getIfWifiDisconnectclientIp:" + pcIp + ", getRdpClientConnecting:" + mRdpClientConnecting
                + ", getIfUsbDisconnect:" + isUsbDisconnected() + ", getIfWifiDisconnect:" + isWifiDisconnected());

        boolean isIgnore = false;
        if (mRdpClientConnecting && (isUsbDisconnected() || isWifiDisconnected())) {
            isIgnore = true;
        }

        setRdpClientConnecting(false, pcIp);

        return isIgnore;
    }

    /**
     * For example, a connect stamp at 1000 ms and a Wi-Fi loss at 5000 ms give true; a loss
     * stamped before the connect gives false.
     */
    public boolean isWifiDisconnected() {
        return mRdpClientConnecting && mWifiDisconnectTime > mConnectTime;
    }

    /**
     * True when there is no USB tether address and the last stored client address is a non-empty
     * local-network one.
     */
    public boolean isUsbDisconnected() {
        String usbIp = NetUtils.getUsbTetherIp();
        AppLog.warn(TAG, "getIfUsbDisconnect- usbip:" + usbIp);
        return usbIp == null && !TextUtils.isEmpty(mClientIp) && DesktopUtils.isLocalNetworkIp(mClientIp);
    }

    /**
     * Only a true value stamps the time and address; false leaves the previous stamps in place.
     */
    public void setRdpClientConnecting(boolean isConnecting, String clientIp) {
        mRdpClientConnecting = isConnecting;
        if(isConnecting) {
            mConnectTime = System.currentTimeMillis();
            mClientIp = clientIp;
        }
    }

    /**
     * Both values must be non-empty and equal the stored ones; if nothing is stored, equals fails
     * and the check returns false.
     */
    public boolean validateUser(String username, String pwd) {
        AppLog.debug(TAG, "validate userName:" + username + ", mUserName:" + mUserName);
        if ( !TextUtils.isEmpty(username) && username.equals(mUserName)
                && !TextUtils.isEmpty(pwd) && pwd.equals(mPwd)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Compares every stored allowed address with every new one, using the same local-network or
     * exact-match rule as verifyIncomingIp. The first match overwrites the stored credentials but
     * keeps the stored address list. A null list on either side, or an empty one, returns false.
     */
    public static boolean isSameClient(String userName, String pwd, List<String> availableIps) {
        if (mAvailableIps == null || availableIps == null) {
            return false;
        }

        for(String availableIp: mAvailableIps) {
            for (String ip: availableIps) {
                AppLog.debug(TAG, "isSameClient userName:" + userName + ", mUserName:" + mUserName
                        + ", ip:" + ip + ", availableIp:" + availableIp);
                if (DesktopUtils.isLocalNetworkIp(availableIp) &&
                        DesktopUtils.isLocalNetworkIp(ip)) {
                    mUserName = userName;
                    mPwd = pwd;
                    return true;
                }
                else if (availableIp.equals(ip)) {
                    mUserName = userName;
                    mPwd = pwd;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches listen addresses exactly. On the first match it stores the credentials and the new
     * allowed addresses but leaves mPhoneIps unchanged.
     */
    public static boolean isAlreadyListenOn(String userName, String pwd, List<String> availableIps, List<String> phoneIps) {
        if (mPhoneIps == null || phoneIps == null) {
            return false;
        }
        for(String listenAddr: mPhoneIps) {
            for (String ip: phoneIps) {
                AppLog.debug(TAG, "isAlreadyListenOn userName:" + userName + ", mUserName:" + mUserName
                        + ", phoneIp:" + ip + ", mPhoneIps already listen on:" + mPhoneIps);
                if (listenAddr.equals(ip)) {
                    mUserName = userName;
                    mPwd = pwd;
                    mAvailableIps = availableIps;
                    return true;
                }
            }
        }
        return false;
    }
}
