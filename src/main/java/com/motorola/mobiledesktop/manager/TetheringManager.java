/*
 * Runs phone-to-client tethering over USB or a Wi-Fi hotspot and reports the phone and client IP
 * addresses to a single listener. Public calls post messages to TetheringStateMachine, which runs
 * on a private HandlerThread. A hotspot request is handed to WifiTetheringStateMachine on the same
 * looper. That machine removes any P2P group, saves the user's soft AP setup, starts the AP, finds
 * the client IP through a server socket and ARP polling, and posts the outcome back. listenerLock
 * guards the listener and the tethered snapshot, which are read from caller threads. Preference
 * entries keep the user's AP setup, the tethering AP setup and a USB-owner flag, so
 * restoreConfigurations can undo leftovers from them later.
 */
package com.motorola.mobiledesktop.manager;

import android.content.Context;
import android.net.wifi.SoftApCapability;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.SoftApInfo;
import android.net.wifi.WifiClient;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.core.ISoftApCallback;
import com.motorola.mobiledesktop.core.wifidirect.IActionListener;
import com.motorola.mobiledesktop.core.wifidirect.IGroupInfoListener;
import com.motorola.mobiledesktop.manager.bean.UserSoftApConfiguration;
import com.motorola.mobiledesktop.service.AppStreamHelper;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;

import app.util.AppLog;
import app.util.NetState;
import app.util.NetUtils;
import app.util.PrefsHelper;
import app.util.ServiceUtils;
import app.util.SignalLatch;
import app.util.StateMachine;
import wfd.WfdSessionMonitor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton. The constructor starts one worker thread and builds both state machines
 * on its looper, so every state's enter, exit and processMessage runs on that thread, one message
 * at a time.
 */
public class TetheringManager {
    /**
     * Type codes used in TetheringInfo.type, in onTetherStopped and in pendingType. In
     * pendingType, 0 means no request is pending.
     */
    private static final int TETHERING_TYPE_HOTSPOT = 2;
    private static final int TETHERING_TYPE_USB = 1;
    /**
     * Preference flag set when this code requests USB tethering. disableUsbTetheringOwner only
     * turns USB tethering off when the flag is set.
     */
    private static final String USB_TETHERING_OWNER_KEY = "usb_tethering_owner";
    private static volatile TetheringManager sInstance;
    /**
     * These capability flags are static but are written by the constructor. Because the
     * constructor only runs for the singleton, they are filled once, before either state machine
     * handles a message.
     */
    private static boolean staApConcurrencySupported;
    private static boolean p2pSupported;
    private static boolean portableHotspotSupported;
    private final Context appContext;
    /**
     * Besides the listener, this lock guards TetheringStateMachine.tetheredInfo and its tethered
     * checks, which are called from outside the worker thread.
     */
    private final Object listenerLock = new Object();
    /**
     * Shared looper: a blocking call in one machine, such as pause() or an ARP latch wait, also
     * delays the other machine's messages.
     */
    private final HandlerThread workerThread;
    private final RdpNetworkManager rdpNetworkManager;
    private final TetheringStateMachine usbTetheringSm;
    private final WifiTetheringStateMachine wifiTetheringSm;
    private TetheringListener listener;

    private TetheringManager(Context context) {
        appContext = context.getApplicationContext();
        workerThread = new HandlerThread("TetheringManager");
        workerThread.start();

        rdpNetworkManager = RdpNetworkManager.getInstance(context);

        usbTetheringSm = new TetheringStateMachine(workerThread.getLooper());
        wifiTetheringSm = new WifiTetheringStateMachine(workerThread.getLooper());

        // Feature checks are read once here. Later changes in device capability are not picked up.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        staApConcurrencySupported = wifiManager.isStaApConcurrencySupported();
        p2pSupported = wifiManager.isP2pSupported();
        portableHotspotSupported = wifiManager.isPortableHotspotSupported();
    }

    /**
     * Only these four security types pass. Any other value makes isValidHotspotConfig return false
     * and startHotspotTethering return early.
     */
    private static boolean isValidSecurityType(int securityType) {
        return securityType == SoftApConfiguration.SECURITY_TYPE_OPEN
                || securityType == SoftApConfiguration.SECURITY_TYPE_WPA2_PSK
                || securityType == SoftApConfiguration.SECURITY_TYPE_WPA3_SAE_TRANSITION
                || securityType == SoftApConfiguration.SECURITY_TYPE_WPA3_SAE;
    }

    /**
     * An interruption ends the sleep early, and the exception is swallowed, so the caller cannot
     * tell it was cut short.
     */
    private static void sleepOneSecond() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Double-checked locking; the field is volatile so a second thread never sees a half-built
     * instance. Only the first caller's context is used, reduced to its application context.
     */
    public static TetheringManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TetheringManager.class) {
                if (sInstance == null) {
                    sInstance = new TetheringManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Worked cases: ("Desk", "", OPEN) is valid because open networks need no password; ("Desk",
     * "", WPA2_PSK) is invalid; ("", "pw", WPA3_SAE) is invalid because the SSID is empty.
     */
    public static boolean isValidHotspotConfig(String hotspotSsid, String hotspotPassword,
            int securityType) {
        return !TextUtils.isEmpty(hotspotSsid) && isValidSecurityType(securityType)
                && (securityType == SoftApConfiguration.SECURITY_TYPE_OPEN || !TextUtils.isEmpty(
                hotspotPassword));
    }

    /**
     * Called from ApStartingState on the worker looper, so it stalls both state machines for one
     * second.
     */
    static void pause() {
        sleepOneSecond();
    }

    /**
     * Passing null stops notifications. Listener callbacks run on the worker thread while
     * listenerLock is held, so a slow callback also blocks getTetheringNetwork and the start calls
     * on other threads.
     */
    public void setListener(TetheringListener listener) {
        synchronized (listenerLock) {
            this.listener = listener;
        }
    }

    /**
     * Reads the user's AP setup saved by WifiTetheringStateMachine.saveUserApConfiguration under
     * the same key.
     */
    private UserSoftApConfiguration loadUserApConfiguration() {
        return PrefsHelper.getParcelable(appContext, "user_ap_configuration",
                UserSoftApConfiguration.class);
    }

    /**
     * Reads the tethering AP setup saved by saveR4ApConfiguration when the hotspot started.
     */
    private SoftApConfiguration loadR4ApConfiguration() {
        return PrefsHelper.getParcelable(appContext, "r4_ap_configuration",
                SoftApConfiguration.class);
    }

    /**
     * Each notify method checks for null and calls the listener under listenerLock, so a
     * concurrent setListener cannot swap it mid-call.
     */
    private void notifyTethered(TetheringInfo info) {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onTethered(info);
            }
        }
    }

    private void notifyTetherFailed() {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onTetherFailed();
            }
        }
    }

    private void notifyHotspotStarted() {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onHotspotStarted();
            }
        }
    }

    private void notifyTetherStopped(int type) {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onTetherStopped(type);
            }
        }
    }

    /**
     * Written as true in startTetheringInternal for USB and as false on release or restore.
     */
    private void setUsbTetheringOwner(boolean owner) {
        PrefsHelper.putDefaultBoolean(appContext, USB_TETHERING_OWNER_KEY, owner);
    }

    private boolean isUsbTetheringOwner() {
        return PrefsHelper.getDefaultBoolean(appContext, USB_TETHERING_OWNER_KEY, false);
    }

    /**
     * Only acts when this code set the owner flag. The listener waits for the core service, reads
     * its tethering flags and switches USB tethering off if the flag bit is set, then unregisters
     * itself after that first connection; disconnect events are ignored.
     */
    private void disableUsbTetheringOwner() {
        if (isUsbTetheringOwner()) {
            MotoDesktopCoreManager coreManager = MotoDesktopCoreManager.getInstance(appContext);
            coreManager.registerConnectionListener(new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
                @Override
                public void onCoreServiceConnected() {
                    long features = coreManager.getTetheringFlags();
                    // 0x20: usb tethering is on
                    if ((features & 0x20L) != 0) {
                        AppLog.info("TetheringManager", "disable usb tethering");
                        coreManager.setUsbTethering(false, false, null, null, null);
                    }
                    coreManager.unregisterConnectionListener(this);
                }

                @Override
                public void onCoreServiceDisconnected() {
                }

                @Override
                public void onCoreBindingDied() {
                }
            });

            // The flag is cleared right away, not in the callback, so a second call before the
            // service connects does not register another listener.
            setUsbTetheringOwner(false);
        }
    }

    /**
     * Storing null removes the saved user setup, so later loads find nothing to restore.
     */
    private void clearUserApConfiguration() {
        PrefsHelper.putParcelable(appContext, "user_ap_configuration", null);
    }

    private void clearR4ApConfiguration() {
        PrefsHelper.putParcelable(appContext, "r4_ap_configuration", null);
    }

    /**
     * Does nothing when no user setup is saved. Otherwise, once the core service connects, it puts
     * back the user's setup only if the current soft AP setup still equals the saved tethering
     * setup. A matching current setup means nothing else has changed it since tethering. In that
     * case a running AP is also stopped.
     */
    private void restoreUserApConfiguration() {
        UserSoftApConfiguration userConfig = loadUserApConfiguration();
        if (userConfig != null) {
            MotoDesktopCoreManager coreManager = MotoDesktopCoreManager.getInstance(appContext);
            coreManager.registerConnectionListener(new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
                @Override
                public void onCoreServiceConnected() {
                    SoftApConfiguration r4Config = loadR4ApConfiguration();
                    // restore only while the current configuration is still the one set for tethering
                    if (r4Config != null && r4Config.equals(coreManager.getSoftApConfiguration())) {
                        AppLog.info("TetheringManager",
                                "restore user ap configuration: " + userConfig.softApConfiguration);
                        coreManager.setSoftApConfiguration(userConfig.softApConfiguration);
                        WifiManager wifiManager = (WifiManager) appContext.getSystemService(
                                Context.WIFI_SERVICE);
                        if (wifiManager.isWifiApEnabled()) {
                            AppLog.info("TetheringManager", "stop soft ap");
                            coreManager.stopSoftAp();
                        }
                    }

                    // cleanup configurations
                    clearUserApConfiguration();
                    clearR4ApConfiguration();
                    coreManager.unregisterConnectionListener(this);
                }

                @Override
                public void onCoreServiceDisconnected() {
                }

                @Override
                public void onCoreBindingDied() {
                }
            });
        }
    }

    /**
     * Acts only on persisted state: the saved AP setups and the USB-owner flag. Each half waits
     * for the core service on its own.
     */
    public void restoreConfigurations() {
        restoreUserApConfiguration();
        disableUsbTetheringOwner();
    }

    /**
     * Returns a copy made under listenerLock, or null while nothing is tethered, including while a
     * request is still pending.
     */
    public TetheringInfo getTetheringNetwork() {
        return usbTetheringSm.getTetheredInfo();
    }

    /**
     * The boolean result is dropped. A rejected request (already hotspot-tethered or a request
     * pending) is only logged.
     */
    public void startUsbTethering() {
        usbTetheringSm.startUsbTethering();
    }

    /**
     * Lack of hotspot support is only logged, and the request still goes ahead. An invalid SSID,
     * password or security type stops it before any message is sent.
     */
    public void startHotspotTethering(String hotspotSsid, String hotspotPassword,
            int securityType) {
        if (!portableHotspotSupported) {
            AppLog.warn("TetheringManager", "hotspot not supported!");
        }

        if (!isValidHotspotConfig(hotspotSsid, hotspotPassword, securityType)) {
            AppLog.error("TetheringManager", "invalid parameter to start hotspot tethering, ssid: "
                    + hotspotSsid + " passphrase: ***" + " securityType: "
                    + securityType);
            return;
        }

        SoftApConfiguration.Builder configBuilder = new SoftApConfiguration.Builder();
        configBuilder.setSsid(hotspotSsid);
        configBuilder.setPassphrase(hotspotPassword, securityType);
        // One client at most: the tethered desktop.
        configBuilder.setMaxNumberOfClients(1);
        // 90 s auto-shutdown for the soft AP. This is the same length as the tethering timeout in
        // InitialState and the start timeout in ApStartingState.
        configBuilder.setShutdownTimeoutMillis(90000);
        SoftApConfiguration config = configBuilder.build();

        usbTetheringSm.startHotspotTethering(config);
    }

    /**
     * Handled on the worker thread by whatever state is current. In SetupState it is unhandled and
     * only logged.
     */
    public void stopTethering() {
        usbTetheringSm.stopTetheringRequest();
    }

    /**
     * Checks in order and returns on the first hit: an RDP client, a webcam client, a ready WFD
     * display, an active file transfer, then an app-stream client. Returns false only when none
     * applies.
     */
    public boolean hasActiveServices() {
        RdpServiceHelper rdpServiceHelper = RdpServiceHelper.getInstance(appContext);
        if (rdpServiceHelper.currentClient() != null) {
            return true;
        }
        WebcamServiceHelper webcamServiceHelper = WebcamServiceHelper.getInstance(appContext);
        if (webcamServiceHelper.currentClient() != null) {
            return true;
        }
        WfdSessionMonitor wfdSessionMonitor = WfdSessionMonitor.getInstance(appContext);
        if (wfdSessionMonitor.isDisplayReady()) {
            return true;
        }
        if (ServiceUtils.isFilesTransferring(appContext)) {
            return true;
        }
        AppStreamHelper appStreamHelper = AppStreamHelper.getInstance(appContext);
        if (appStreamHelper.currentClient() != null) {
            return true;
        }
        return false;
    }

    /**
     * Snapshot of one tethered link: the type code (1 USB, 2 hotspot), the phone-side IP and the
     * client IPs. The fields are final, and the list is copied on construction.
     */
    public static class TetheringInfo {
        public final int type;
        public final String phoneIp;
        public final List<String> clientIps;

        protected TetheringInfo(int type, String phoneIp, List<String> clientIps) {
            this.type = type;
            this.phoneIp = phoneIp;
            // Copying means later changes to the source list, such as
            // WifiTetheringStateMachine.clientIps being cleared on exit, do not reach this
            // snapshot. A null list would throw NullPointerException.
            this.clientIps = new ArrayList<>(clientIps);
        }

        /**
         * Builds a new instance instead of calling super.clone(), so the copy gets its own list
         * through the constructor.
         */
        @Override
        protected TetheringInfo clone() {
            return new TetheringInfo(type, phoneIp, clientIps);
        }

        @Override
        public final String toString() {
            return "TetheringNetwork: [ type: " + type + " phoneIp: " + phoneIp + " clientIps: "
                    + Arrays.toString(clientIps.toArray(new String[clientIps.size()]));
        }
    }

    /**
     * All four callbacks run on the worker thread with listenerLock held.
     */
    public interface TetheringListener {
        void onTethered(TetheringInfo info);

        void onTetherFailed();

        void onHotspotStarted();

        /**
         * type is the tethered type when a link was established, otherwise the type of the request
         * that was pending.
         */
        void onTetherStopped(int type);
    }

    /**
     * Shared logging for both machines: every line carries the machine name, and messages no state
     * handles are logged as errors together with the current state.
     */
    private static class BaseStateMachine extends StateMachine {
        public BaseStateMachine(String name, Looper looper) {
            super(name, looper);
        }

        @Override
        protected void log(String message) {
            AppLog.debug("TetheringManager", "[ " + getName() + " ] " + message);
        }

        @Override
        protected void logError(String message) {
            AppLog.error("TetheringManager", "[ " + getName() + " ] " + message);
        }

        protected void logError(String message, Throwable t) {
            AppLog.error("TetheringManager", "[ " + getName() + " ] " + message, t);
        }

        protected void logDebug(String message) {
            AppLog.debug("TetheringManager", "[ " + getName() + " ] " + message);
        }

        protected void logInfo(String message) {
            AppLog.info("TetheringManager", "[ " + getName() + " ] " + message);
        }

        protected void logWarn(String message) {
            AppLog.warn("TetheringManager", "[ " + getName() + " ] " + message);
        }

        @Override
        protected void unhandledMessage(Message msg) {
            // whatToString is overridden by each machine to turn its own codes into names.
            logError(getCurrentState().getName() + " unhandledMessage: " + whatToString(msg.what));
        }
    }

    /**
     * Session flow: SetupState takes a start request, InitialState starts it and arms a 90 s
     * timeout, then TetheringActiveState or TetherFailedState follows, and ReleaseState clears
     * everything and returns to SetupState. pendingType holds the requested type until a link
     * comes up, and tetheredInfo holds the result.
     */
    private class TetheringStateMachine extends BaseStateMachine {
        private static final int MSG_START_USB_TETHERING = 0;
        private static final int MSG_START_HOT_SPOT_TETHERING = 1;
        private static final int MSG_STOP_TETHERING = 2;
        private static final int MSG_TETHERED = 3;
        private static final int MSG_TETHER_FAILED = 4;
        private static final int MSG_TETHERING_TIMEOUT = 5;
        private static final int MSG_TETHER_DISCONNECTED = 6;
        private static final int MSG_HOTSPOT_STARTED = 7;
        /**
         * Indexed by message code, so the order must match codes 0 to 7.
         */
        private final String[] messageNames = {"MSG_START_USB_TETHERING",
                "MSG_START_HOT_SPOT_TETHERING", "MSG_STOP_TETHERING", "MSG_TETHERED",
                "MSG_TETHER_FAILED", "MSG_TETHERING_TIMEOUT", "MSG_TETHER_DISCONNECTED",
                "MSG_HOTSPOT_STARTED",};
        private final NetState setupState = new SetupState();
        private final NetState initialState = new InitialState();
        private final NetState tetheringActiveState = new TetheringActiveState();
        private final NetState tetherFailedState = new TetherFailedState();
        private final NetState releaseState = new ReleaseState();
        /**
         * True from the moment a start is issued until ReleaseState. It makes
         * startTetheringInternal a no-op on repeat calls and lets stopTetheringInternal skip when
         * nothing was started.
         */
        private boolean tetheringActive = false;
        private int pendingType = 0;
        private TetheringInfo tetheredInfo = null;
        /**
         * RdpNetworkManager calls these on its own thread. They only post messages, so the state
         * changes still happen on the worker thread.
         */
        private RdpNetworkManager.UsbTetheringListener usbTetheringListener =
                new RdpNetworkManager.UsbTetheringListener() {
                    @Override
                    public void onAvailable(RdpNetworkManager.RdpNetworkInfo networkInfo) {
                        onUsbTethered(networkInfo);
                    }

                    @Override
                    public void onUnavailable() {
                        tetherDisconnectedMessage();
                    }
                };
        /**
         * Set by SetupState from the request, handed to the Wi-Fi machine in
         * startTetheringInternal, and cleared in release.
         */
        private SoftApConfiguration softApConfig;

        /**
         * Flat states with no parent. A message a state does not handle goes to
         * BaseStateMachine.unhandledMessage.
         */
        public TetheringStateMachine(Looper looper) {
            super("TetheringManagerSM", looper);
            addState(setupState);
            addState(initialState);
            addState(tetheringActiveState);
            addState(tetherFailedState);
            addState(releaseState);

            // set initial state
            setInitialState(setupState);

            // start StateMachine
            start();
        }

        /**
         * The tethered checks run under listenerLock. Already USB-tethered returns true without
         * sending anything, and hotspot-tethered returns false. pendingType is only set when
         * SetupState processes the message, so two quick calls can both send. The second then
         * reaches InitialState, where it is unhandled and only logged.
         */
        public boolean startUsbTethering() {
            synchronized (TetheringManager.this.listenerLock) {
                if (isTetheredWithHotspot()) {
                    logWarn("failed to startUsbTethering due to already tethered: " + tetheredInfo);
                    return false;
                }
                if (isTetheredWithUsb()) {
                    // already tethered with usb
                    return true;
                }
            }
            if (!hasPendingTethering()) {
                logInfo("startUsbTethering");
                sendMessage(MSG_START_USB_TETHERING);
                return true;
            }
            logWarn("failed to startUsbTethering due to pending tethering: " + pendingType);
            return false;
        }

        /**
         * Mirrors startUsbTethering with the roles swapped. The AP setup travels in msg.obj to
         * SetupState.
         */
        public boolean startHotspotTethering(SoftApConfiguration config) {
            synchronized (TetheringManager.this.listenerLock) {
                if (isTetheredWithUsb()) {
                    logWarn("failed to startHotSpotTethering due to already tethered: "
                            + tetheredInfo);
                    return false;
                }
                if (isTetheredWithHotspot()) {
                    // already tethered with hotspot
                    return true;
                }
            }
            if (!hasPendingTethering()) {
                logInfo("startHotSpotTethering");
                sendMessage(MSG_START_HOT_SPOT_TETHERING, config);
                return true;
            }
            logWarn("failed to startHotSpotTethering due to pending tethering: "
                    + pendingType);
            return false;
        }

        public void stopTetheringRequest() {
            sendMessage(MSG_STOP_TETHERING);
        }

        private void tetherFailedMessage() {
            sendMessage(MSG_TETHER_FAILED);
        }

        private void tetherDisconnectedMessage() {
            sendMessage(MSG_TETHER_DISCONNECTED);
        }

        private void hotspotStartedMessage() {
            sendMessage(MSG_HOTSPOT_STARTED);
        }

        /**
         * USB: sets the owner flag and asks RdpNetworkManager for the network; the result arrives
         * later through usbTetheringListener. Hotspot: posts MSG_START_HOTSPOT to the Wi-Fi
         * machine, and startHotspot always returns true, so failures come back later as
         * MSG_TETHER_FAILED. With pendingType 0 it returns false, and InitialState moves to
         * TetherFailedState.
         */
        private boolean startTetheringInternal() {
            if (tetheringActive) {
                return true;
            }
            if (pendingType == TETHERING_TYPE_USB) {
                logInfo("startTetheringInternal usb");
                tetheringActive = true;
                setUsbTetheringOwner(true);
                rdpNetworkManager.setUsbTetheringListener(usbTetheringListener);
                rdpNetworkManager.requestUsbTetheringNetwork();
                return true;
            } else if (pendingType == TETHERING_TYPE_HOTSPOT) {
                logInfo("startTetheringInternal hotspot");
                tetheringActive = true;
                return wifiTetheringSm.startHotspot(softApConfig);
            }
            return false;
        }

        /**
         * USB is checked first, then hotspot, each through the tethered type or the pending type.
         * tetheringActive is left as is; ReleaseState resets it.
         */
        private void stopTetheringInternal() {
            if (!tetheringActive) {
                return;
            }
            if (isUsbTetheringActive()) {
                logInfo("stopTetheringInternal usb");
                rdpNetworkManager.clearUsbTetheringListener();
                rdpNetworkManager.releaseUsbTetheringNetwork();
            } else if (isHotspotTethered()) {
                logInfo("stopTetheringInternal hotspot");
                // Asynchronous. In ApTetheredState the Wi-Fi machine answers with
                // MSG_TETHER_DISCONNECTED after stopping the AP.
                wifiTetheringSm.sendStopApMessage();
            }
        }

        /**
         * After this, isUsbTetheringActive and isHotspotTethered depend on tetheredInfo alone.
         */
        private void resetTetheringState() {
            pendingType = 0;
        }

        private boolean hasPendingTethering() {
            return pendingType != 0;
        }

        /**
         * Runs on the RdpNetworkManager callback thread. arg1 carries the type, but InitialState
         * reads only msg.obj.
         */
        private void onUsbTethered(RdpNetworkManager.RdpNetworkInfo networkInfo) {
            TetheringInfo info = new TetheringInfo(TETHERING_TYPE_USB,
                    networkInfo.getPhoneIp(), networkInfo.getClientIps());
            logInfo("onUsbTethered: " + info);
            sendMessage(MSG_TETHERED, TETHERING_TYPE_USB, 0, info);
        }

        /**
         * Called by the Wi-Fi machine on the same worker thread. It is still posted, so it is
         * handled after the current message finishes.
         */
        private void onHotspotTethered(TetheringInfo info) {
            logInfo("onHotspotTethered: " + info);
            sendMessage(MSG_TETHERED, TETHERING_TYPE_HOTSPOT, 0, info);
        }

        /**
         * A clone, so callers never hold the instance the state machine replaces or clears.
         */
        public TetheringInfo getTetheredInfo() {
            synchronized (TetheringManager.this.listenerLock) {
                return tetheredInfo != null ? tetheredInfo.clone() : null;
            }
        }

        /**
         * Counts a pending request as well as a completed link. Example: during InitialState for a
         * hotspot, this is true while isTetheredWithHotspot is false.
         */
        public boolean isHotspotTethered() {
            return (tetheredInfo != null && tetheredInfo.type == TETHERING_TYPE_HOTSPOT)
                    || pendingType == TETHERING_TYPE_HOTSPOT;
        }

        /**
         * Completed links only. The start methods use this to refuse a conflicting type.
         */
        public boolean isTetheredWithHotspot() {
            return tetheredInfo != null && tetheredInfo.type == TETHERING_TYPE_HOTSPOT;
        }

        public boolean isTetheredWithUsb() {
            return tetheredInfo != null && tetheredInfo.type == TETHERING_TYPE_USB;
        }

        public boolean isUsbTetheringActive() {
            return (tetheredInfo != null && tetheredInfo.type == TETHERING_TYPE_USB)
                    || pendingType == TETHERING_TYPE_USB;
        }

        /**
         * Stores a copy under the lock, because getTetheredInfo and the start methods read it from
         * other threads.
         */
        private void setTetheredInfo(TetheringInfo tetheredInfo) {
            synchronized (TetheringManager.this.listenerLock) {
                this.tetheredInfo = tetheredInfo != null ? tetheredInfo.clone() : null;
            }
        }

        /**
         * Codes outside 0 to 7 are shown as plain numbers.
         */
        @Override
        protected String whatToString(int what) {
            if (what >= 0 && what < messageNames.length) {
                return messageNames[what];
            } else {
                return "" + what;
            }
        }

        /**
         * Only start requests are accepted here. Every other message returns false without the
         * base stop handling, so a stop in this state is logged as unhandled and no
         * onTetherStopped is sent.
         */
        private class SetupState extends BaseTetheringState {
            @Override
            public boolean processMessage(Message msg) {
                logMessage(msg);
                switch (msg.what) {
                    case MSG_START_USB_TETHERING:
                        pendingType = TETHERING_TYPE_USB;
                        transitionTo(initialState);
                        return true;
                    case MSG_START_HOT_SPOT_TETHERING:
                        pendingType = TETHERING_TYPE_HOTSPOT;
                        softApConfig = (SoftApConfiguration) msg.obj;
                        transitionTo(initialState);
                        return true;
                    default:
                        return false;
                }
            }
        }

        /**
         * Waits for the link to come up or fail, with the 90 s timer armed in enter.
         */
        private class InitialState extends BaseTetheringState {
            @Override
            public void enter() {
                super.enter();
                // Arms a 90 s timeout on success. An immediate failure goes straight to
                // tetherFailedState, which reports failure.
                if (startTetheringInternal()) {
                    startTetheringTimeout();
                } else {
                    transitionTo(tetherFailedState);
                }
            }

            @Override
            public boolean processMessage(Message msg) {
                logMessage(msg);
                switch (msg.what) {
                    // A timeout stops any partial start and reports failure through tetherFailedState.
                    case MSG_TETHERING_TIMEOUT:
                        stopTetheringInternal();
                        transitionTo(tetherFailedState);
                        break;
                    // A user stop cancels the timer, tears down any partial start and reports
                    // stopped instead of failed. tetheredInfo is normally still null here, so the
                    // pending type is reported.
                    case MSG_STOP_TETHERING:
                        stopTetheringDelayed();
                        stopTetheringInternal();
                        notifyTetherStopped(tetheredInfo != null ? tetheredInfo.type : pendingType);
                        transitionTo(releaseState);
                        break;
                    // Failure or disconnect before a link exists: the timer is cancelled and
                    // TetherFailedState reports failure and releases.
                    case MSG_TETHER_FAILED:
                    case MSG_TETHER_DISCONNECTED:
                        stopTetheringDelayed();
                        transitionTo(tetherFailedState);
                        break;
                    // The snapshot is stored before the transition, because
                    // TetheringActiveState.enter reads it to notify the listener.
                    case MSG_TETHERED:
                        stopTetheringDelayed();
                        setTetheredInfo((TetheringInfo) msg.obj);
                        transitionTo(tetheringActiveState);
                        break;
                    // Sent by ApStartingState once the AP start call succeeds. The listener learns
                    // the hotspot is up while this state keeps waiting for a client.
                    case MSG_HOTSPOT_STARTED:
                        notifyHotspotStarted();
                        break;
                    default:
                        return super.processMessage(msg);
                }
                return true;
            }

            /**
             * 90 000 ms. A MSG_TETHERING_TIMEOUT still queued when leaving this state through
             * another path is removed by stopTetheringDelayed.
             */
            private void startTetheringTimeout() {
                sendMessageDelayed(MSG_TETHERING_TIMEOUT, 90000);
            }

            private void stopTetheringDelayed() {
                removeMessages(MSG_TETHERING_TIMEOUT);
            }
        }

        /**
         * Entered only with tetheredInfo set. Clearing pendingType here means later type checks
         * rely on tetheredInfo.
         */
        private class TetheringActiveState extends BaseTetheringState {
            @Override
            public void enter() {
                super.enter();
                resetTetheringState();
                notifyTethered(getTetheredInfo());
            }

            @Override
            public boolean processMessage(Message msg) {
                logMessage(msg);
                switch (msg.what) {
                    case MSG_STOP_TETHERING:
                        stopTetheringInternal();
                        notifyTetherStopped(
                                tetheredInfo != null ? tetheredInfo.type : pendingType);
                        transitionTo(releaseState);
                        break;
                    // The link is already gone, so there is no stopTetheringInternal call. The
                    // listener hears onTetherStopped, not onTetherFailed, because the session had
                    // succeeded.
                    case MSG_TETHER_FAILED:
                    case MSG_TETHER_DISCONNECTED:
                        notifyTetherStopped(
                                tetheredInfo != null ? tetheredInfo.type : pendingType);
                        transitionTo(releaseState);
                        break;
                    default:
                        return super.processMessage(msg);
                }
                return true;
            }
        }

        /**
         * Clears the pending type, reports failure, then releases. TetherFailedState has no
         * message handling of its own because it moves on during enter.
         */
        private class TetherFailedState extends BaseTetheringState {
            @Override
            public void enter() {
                super.enter();
                resetTetheringState();
                notifyTetherFailed();
                transitionTo(releaseState);
            }
        }

        /**
         * Moves straight back to SetupState after clearing, so the machine is ready for the next
         * start request.
         */
        private class ReleaseState extends BaseTetheringState {
            @Override
            public void enter() {
                super.enter();
                release();
                transitionTo(setupState);
            }

            @Override
            public boolean processMessage(Message msg) {
                logMessage(msg);
                switch (msg.what) {
                    case MSG_STOP_TETHERING:
                        notifyTetherStopped(
                                tetheredInfo != null ? tetheredInfo.type : pendingType);
                        return true;
                    default:
                        return super.processMessage(msg);
                }
            }

            /**
             * USB cleanup drops the owner flag and the network listener. Every session field is
             * then cleared, so the next request starts from a clean state.
             */
            private void release() {
                logInfo("release");
                if (isUsbTetheringActive()) {
                    logInfo("usb tethering release");
                    setUsbTetheringOwner(false);
                    rdpNetworkManager.clearUsbTetheringListener();
                } else if (isHotspotTethered()) {
                    logInfo("hotspot tethering release");
                }

                tetheringActive = false;
                tetheredInfo = null;
                softApConfig = null;
                resetTetheringState();
            }
        }

        /**
         * Default handling for states that call super.processMessage: a stop reports the current
         * type and releases. Everything else returns false and is logged as unhandled.
         */
        private class BaseTetheringState extends NetState {
            @Override
            public void enter() {
                AppLog.info("TetheringManager", getName() + " enter");
                super.enter();
            }

            /**
             * Same mapping as whatToString, used for per-state log lines.
             */
            private String name(int what) {
                return messageNames != null && messageNames.length > 0 && what >= 0
                        && what < messageNames.length ? messageNames[what] : "" + what;
            }

            @Override
            public String getName() {
                return "[ TetheringManagerSM -> " + super.getName() + " ]";
            }

            protected void logMessage(Message msg) {
                AppLog.info("TetheringManager", getName() + " " + name(msg.what));
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_STOP_TETHERING:
                        notifyTetherStopped(
                                tetheredInfo != null ? tetheredInfo.type : pendingType);
                        transitionTo(releaseState);
                        return true;
                    default:
                        return false;
                }
            }
        }
    }

    /**
     * Hotspot side of a session: IdleState, then P2pRemoveGroupState, then ApStartingState, then
     * ApTetheredState, then CoreConnectingState, which restores the user's AP and returns to
     * IdleState. HotspotStoppingState reports failure and then goes to CoreConnectingState.
     * Results go to TetheringStateMachine only as posted messages.
     */
    private class WifiTetheringStateMachine extends BaseStateMachine {
        private static final int MSG_START_HOTSPOT = 0;
        private static final int MSG_CORE_CONNECTED = 1;
        private static final int MSG_CORE_DISCONNECTED = 2;
        private static final int MSG_AP_DISABLED = 3;
        private static final int MSG_AP_CLIENT_CONNECTED = 4;
        private static final int MSG_AP_CLIENT_DISCONNECTED = 5;
        private static final int MSG_STOP_AP = 6;
        private static final int MSG_PEER_IP_FROM_SOCKET = 7;
        private static final int MSG_AP_FAILED = 8;
        private static final int MSG_P2P_GROUP_AVAILABLE = 9;
        private static final int MSG_P2P_REMOVE_GROUP_SUCCESS = 10;
        private static final int MSG_P2P_REMOVE_GROUP_FAILED = 11;
        private static final int MSG_AP_RETRY_TIMEOUT = 12;
        private static final int MSG_AP_START_TIMEOUT = 13;
        private static final int MSG_AP_NOTIFY_TETHERED = 14;
        private static final int MSG_AP_ALLOW_CLIENT_RECONNECT_TIMEOUT = 15;
        private static final int MSG_PEER_IP_FROM_ARP = 16;
        /**
         * Indexed by message code, so the order must match codes 0 to 16.
         */
        private final String[] messageNames = {"MSG_START_HOTSPOT", "MSG_CORE_CONNECTED",
                "MSG_CORE_DISCONNECTED", "MSG_AP_DISABLED", "MSG_AP_CLIENT_CONNECTED",
                "MSG_AP_CLIENT_DISCONNECTED", "MSG_STOP_AP", "MSG_PEER_IP_FROM_SOCKET",
                "MSG_AP_FAILED", "MSG_P2P_GROUP_AVAILABLE", "MSG_P2P_REMOVE_GROUP_SUCCESS",
                "MSG_P2P_REMOVE_GROUP_FAILED", "MSG_AP_RETRY_TIMEOUT", "MSG_AP_START_TIMEOUT",
                "MSG_AP_NOTIFY_TETHERED", "MSG_AP_ALLOW_CLIENT_RECONNECT_TIMEOUT",
                "MSG_PEER_IP_FROM_ARP",};
        private final NetState idleState = new IdleState();
        private final NetState p2pRemoveGroupState = new P2pRemoveGroupState();
        private final NetState apStartingState = new ApStartingState();
        private final NetState apTetheredState = new ApTetheredState();
        private final NetState hotspotStoppingState = new HotspotStoppingState();
        private final NetState coreConnectingState = new CoreConnectingState();
        private final MotoDesktopCoreManager coreManager;
        private final WifiManager wifiManager;
        /**
         * Written on the core connection callback thread, before the matching message is posted.
         * CoreConnectingState.enter reads it directly to decide whether to restore now or wait.
         */
        private boolean coreConnected;
        /**
         * Last AP state seen: read from WifiManager in P2pRemoveGroupState.resetState, then
         * updated by softApCallback.
         */
        private int apState;
        private SoftApConfiguration apConfig;
        /**
         * The user's AP setup and whether their AP was on before tethering. Persisted on each
         * change, so restoreUserApConfiguration can still find it when this machine has not
         * restored it.
         */
        private UserSoftApConfiguration userConfig;
        private String apInterface;
        private String apHostIp;
        /**
         * Stops double registration and double removal, since registration can happen in
         * resetState and again on MSG_CORE_CONNECTED in ApTetheredState.
         */
        private boolean softApCallbackRegistered = false;
        private List<String> clientIps = new ArrayList<>();
        /**
         * WLAN interfaces present before the AP starts. updateApHostIp subtracts them to find the
         * interface the AP added.
         */
        private HashSet<String> nonApInterfaces = new HashSet<>();
        private final MotoDesktopCoreManager.OnCoreServiceConnectionListener coreListener =
                new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
                    @Override
                    public void onCoreServiceDisconnected() {
                        logInfo("onCoreServiceDisconnected");
                        coreConnected = false;
                        sendMessage(MSG_CORE_DISCONNECTED);
                    }

                    @Override
                    public void onCoreServiceConnected() {
                        logInfo("onCoreServiceConnected");
                        coreConnected = true;
                        sendMessage(MSG_CORE_CONNECTED);
                    }

                    @Override
                    public void onCoreBindingDied() {
                        logInfo("onCoreBindingDied");
                        coreConnected = false;
                        sendMessage(MSG_CORE_DISCONNECTED);
                    }
                };
        /**
         * Only changes of state are acted on. Moving to DISABLED or FAILED posts a message;
         * ENABLING, ENABLED and DISABLING are only recorded in apState.
         */
        private ISoftApCallback.SoftApCallbackStub softApCallback =
                new ISoftApCallback.SoftApCallbackStub() {
                    @Override
                    public void onStateChanged(int state, int failureReason) {
                        logInfo("onStateChanged state: " + getApStateName(
                                state) + " failureReason: " + failureReason);
                        if (apState != state) {
                            apState = state;
                            if (apState == WifiManager.WIFI_AP_STATE_DISABLED) {
                                sendMessage(MSG_AP_DISABLED);
                            } else if (apState == WifiManager.WIFI_AP_STATE_FAILED) {
                                sendMessage(MSG_AP_FAILED);
                            }
                        }
                    }

                    @Override
                    public void onConnectedClientsChanged(List<WifiClient> clients) {
                        logInfo("onConnectedClientsChanged");
                        // Client reports count only while the AP is enabled. A non-empty list
                        // posts MSG_AP_CLIENT_CONNECTED with the list, and an empty one posts
                        // MSG_AP_CLIENT_DISCONNECTED.
                        if (apState != WifiManager.WIFI_AP_STATE_ENABLED) {
                            // ignore!
                        } else {
                            if (clients.size() > 0) {
                                sendMessage(MSG_AP_CLIENT_CONNECTED, clients);
                            } else {
                                sendMessage(MSG_AP_CLIENT_DISCONNECTED);
                            }
                        }
                    }

                    @Override
                    public void onCapabilityChanged(SoftApCapability softApCapability) {
                        logInfo("onCapabilityChanged");
                    }

                    @Override
                    public void onBlockedClientConnecting(WifiClient client, int blockedReason) {
                        logInfo("onBlockedClientConnecting");
                    }

                    @Override
                    public void onInfoChanged(SoftApInfo softApInfo) {
                        logInfo("onInfoChanged");
                    }
                };

        /**
         * The core manager is the shared singleton. Its listener is only registered once a start
         * request reaches P2pRemoveGroupState.
         */
        public WifiTetheringStateMachine(Looper looper) {
            super("WifiTetheringSM", looper);
            this.wifiManager =
                    (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            this.coreManager = MotoDesktopCoreManager.getInstance(appContext);
            addState(idleState);
            addState(p2pRemoveGroupState);
            addState(apStartingState);
            addState(apTetheredState);
            addState(hotspotStoppingState);
            addState(coreConnectingState);
            setInitialState(idleState);
            start();
        }

        /**
         * Worked case: before the start nonApInterfaces is {wlan0}; after it the tethering
         * interfaces are {wlan0, wlan1}; removing leaves {wlan1}, which is then polled for an IP.
         * Each interface can block the worker thread up to about 1 s. When no interface yields an
         * IP, wlan1 is polled anyway and its result, possibly empty, is kept.
         */
        private void updateApHostIp() {
            if (wifiManager.isWifiApEnabled()) {
                HashSet<String> wlanInterfaces = NetUtils.getTetheringInterfaces();
                logDebug("wlan ap interfaces: " + Arrays.toString(wlanInterfaces.toArray()));

                // remove the interfaces that existed before the ap was started
                wlanInterfaces.removeAll(nonApInterfaces);

                // nothing new, fall back to the interfaces recorded before the ap was started
                if (wlanInterfaces.size() == 0) {
                    // The set is only iterated from here on, so sharing the field is harmless to
                    // nonApInterfaces.
                    wlanInterfaces = nonApInterfaces;
                }

                apInterface = "";
                apHostIp = "";
                Iterator<String> it = wlanInterfaces.iterator();
                while (it.hasNext()) {
                    String iface = it.next();
                    String ip = getApHostIp(iface);
                    if (!TextUtils.isEmpty(ip)) {
                        apInterface = iface;
                        apHostIp = ip;
                        logInfo("updateApHostIp got " + apInterface + " : " + apHostIp);
                        break;
                    }
                }
                if (TextUtils.isEmpty(apInterface)) {
                    apInterface = "wlan1";
                    apHostIp = getApHostIp(apInterface);
                    logWarn("no ap interface found, use " + apInterface + " : " + apHostIp);
                }
            } else {
                logError("failed to updateApHostIp due to wifi ap not enabled");
            }
        }

        // polls the interface address up to 20 times, 50 ms apart
        private String getApHostIp(String iface) {
            // Returns as soon as an IP appears. Worst case is 20 × 50 ms, about 1 s, on the
            // calling thread.
            String ip = null;
            for (int i = 0; i < 20; i++) {
                ip = NetUtils.getInterfaceIp(iface);
                if (!TextUtils.isEmpty(ip)) {
                    return ip;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            // Reached only when every poll came back empty, so the caller receives that empty or
            // null value.
            return ip;
        }

        /**
         * Always returns true. Start failures come back later as MSG_TETHER_FAILED from
         * HotspotStoppingState.
         */
        public boolean startHotspot(SoftApConfiguration config) {
            sendMessage(MSG_START_HOTSPOT, config);
            return true;
        }

        public void sendStopApMessage() {
            sendMessage(MSG_STOP_AP);
        }

        @Override
        protected String whatToString(int what) {
            if (what >= 0 && what < messageNames.length) {
                return messageNames[what];
            } else {
                return "" + what;
            }
        }

        /**
         * Used only to make AP states readable in logs.
         */
        private String getApStateName(int state) {
            String s = "";
            switch (state) {
                case WifiManager.WIFI_AP_STATE_FAILED:
                    s = "WIFI_AP_STATE_FAILED";
                    break;
                case WifiManager.WIFI_AP_STATE_ENABLED:
                    s = "WIFI_AP_STATE_ENABLED";
                    break;
                case WifiManager.WIFI_AP_STATE_ENABLING:
                    s = "WIFI_AP_STATE_ENABLING";
                    break;
                case WifiManager.WIFI_AP_STATE_DISABLED:
                    s = "WIFI_AP_STATE_DISABLED";
                    break;
                case WifiManager.WIFI_AP_STATE_DISABLING:
                    s = "WIFI_AP_STATE_DISABLING";
                    break;
                default:
                    s = "" + state;
            }
            return s;
        }

        /**
         * Waits for a start request. Other messages, including MSG_STOP_AP and
         * MSG_CORE_DISCONNECTED, return false and are logged as unhandled.
         */
        private class IdleState extends BaseWifiTetheringState {
            @Override
            public boolean processMessage(Message msg) {
                logMessage(msg);
                switch (msg.what) {
                    case MSG_START_HOTSPOT:
                        apConfig = (SoftApConfiguration) msg.obj;
                        transitionTo(p2pRemoveGroupState);
                        return true;
                    default:
                        return false;
                }
            }
        }

        /**
         * Starts the AP only when three conditions hold together: the core service is connected,
         * the AP is disabled or failed, and any P2P group is gone. Each event that may complete
         * one of them rechecks isReadyToTether, so they can arrive in any order.
         */
        private class P2pRemoveGroupState extends BaseWifiTetheringState {
            /**
             * Makes sure the user's setup is captured once per entry, before the AP is stopped or
             * reconfigured.
             */
            private boolean configStored = false;
            private boolean groupRemoveDone = false;

            @Override
            public void enter() {
                super.enter();
                resetState();
            }

            @Override
            public boolean processMessage(Message msg) {
                logMessage(msg);
                switch (msg.what) {
                    // A stop or any failure before the AP starts ends in HotspotStoppingState,
                    // which reports failure to TetheringStateMachine.
                    case MSG_STOP_AP:
                    case MSG_AP_FAILED:
                    case MSG_P2P_REMOVE_GROUP_FAILED:
                        transitionTo(hotspotStoppingState);
                        break;
                    // Arrives after the user's AP is stopped in the MSG_CORE_CONNECTED branch.
                    case MSG_AP_DISABLED:
                        if (isReadyToTether()) {
                            transitionTo(apStartingState);
                        }
                        break;
                    case MSG_P2P_GROUP_AVAILABLE:
                        // A null group means there is nothing to remove, so removeGroup marks the
                        // step done at once.
                        removeGroup((WifiP2pGroup) msg.obj);
                        if (isReadyToTether()) {
                            transitionTo(apStartingState);
                        }
                        break;
                    case MSG_P2P_REMOVE_GROUP_SUCCESS:
                        groupRemoveDone = true;
                        if (isReadyToTether()) {
                            transitionTo(apStartingState);
                        }
                        break;
                    // First action once connected: capture and persist the user's setup, before
                    // stopping their AP or applying the tethering setup.
                    case MSG_CORE_CONNECTED:
                        // save original user ap configuration
                        storeUserApConfiguration();

                        if (p2pSupported) {
                            coreManager.requestGroupInfo(groupInfoListener);
                        } else {
                            groupRemoveDone = true;
                        }

                        // When the AP is already disabled, no stop is issued and readiness can be
                        // reached in this same message.
                        if (!isApDisabled()) {
                            coreManager.stopSoftAp();
                        }

                        if (isReadyToTether()) {
                            transitionTo(apStartingState);
                        }
                        break;
                    default:
                        return super.processMessage(msg);
                }
                return true;
            }

            /**
             * Called on each entry. Registering coreListener is what later produces
             * MSG_CORE_CONNECTED. apState is read here so isApDisabled is right before any
             * callback arrives.
             */
            private void resetState() {
                configStored = false;
                groupRemoveDone = false;

                coreManager.registerConnectionListener(coreListener);

                // check hotspot status
                logInfo("STA AP concurrency support: " + staApConcurrencySupported);
                logInfo("p2p support: " + p2pSupported);
                apState = wifiManager.getWifiApState();
                logDebug("initial ap state: " + getApStateName(apState));
                registerSoftApCallback();
            }

            private boolean isReadyToTether() {
                // Example: a connected core with the AP FAILED and no P2P support passes, since
                // the MSG_CORE_CONNECTED branch sets groupRemoveDone for that case.
                return coreConnected && isApDisabled() && groupRemoveDone;
            }

            private boolean isApDisabled() {
                // FAILED counts as disabled, so a broken user AP does not block tethering.
                return apState == WifiManager.WIFI_AP_STATE_DISABLED
                        || apState == WifiManager.WIFI_AP_STATE_FAILED;
            }

            /**
             * The capture happens once per entry, but saving happens on every call, so the
             * preference always reflects the current userConfig.
             */
            private void storeUserApConfiguration() {
                if (!configStored && coreConnected) {
                    boolean apEnabled = wifiManager.isWifiApEnabled();
                    SoftApConfiguration config = coreManager.getSoftApConfiguration();
                    userConfig = new UserSoftApConfiguration(apEnabled, config);
                    configStored = true;
                    logDebug("storeUserApConfiguration: " + userConfig);
                }

                // save ap configuration
                saveUserApConfiguration();
            }

            /**
             * Routes removeGroup outcomes back into this machine as success or failure messages.
             */
            private RemoveGroupListener removeGroupListener =
                    new RemoveGroupListener("RemoveGroup", MSG_P2P_REMOVE_GROUP_SUCCESS,
                            MSG_P2P_REMOVE_GROUP_FAILED);
            /**
             * Called off the worker thread. The group is posted, so removeGroup runs on the worker
             * thread.
             */
            private final IGroupInfoListener.GroupInfoListenerStub groupInfoListener =
                    new IGroupInfoListener.GroupInfoListenerStub() {
                        @Override
                        public void onGroupInfoAvailable(WifiP2pGroup group) {
                            logInfo("onGroupInfoAvailable");
                            sendMessage(MSG_P2P_GROUP_AVAILABLE, group);
                        }
                    };

            private void removeGroup(WifiP2pGroup group) {
                if (group != null) {
                    coreManager.removeGroup(removeGroupListener);
                } else {
                    groupRemoveDone = true;
                }
            }

            /**
             * Turns the action callback into messages, with the failure reason in arg1. errorNames
             * maps the reason to a name for the log line.
             */
            private class RemoveGroupListener extends IActionListener.ActionListenerStub {
                private final String name;
                private final int successMsg;
                private final int failureMsg;
                public final String[] errorNames = new String[]{"ERROR", "P2P_UNSUPPORTED", "BUSY"};

                public RemoveGroupListener(String name, int successMsg, int failureMsg) {
                    this.name = name;
                    this.successMsg = successMsg;
                    this.failureMsg = failureMsg;
                }

                @Override
                public void onSuccess() {
                    logInfo(name + " onSuccess");
                    sendMessage(successMsg);
                }

                @Override
                public void onFailure(int reason) {
                    // Indexes errorNames with the reason, so a reason outside 0 to 2 would throw
                    // here.
                    logError(name + " onFailure: " + errorNames[reason]);
                    sendMessage(failureMsg, reason);
                }
            }
        }

        /**
         * Starts the AP with the tethering setup and waits up to 90 s for the first client. An AP
         * drop within about 1 s of entering gets one retry, after a one-second pause. A second
         * drop, or any drop after that window, goes to HotspotStoppingState.
         */
        private class ApStartingState extends BaseWifiTetheringState {
            /**
             * Trace: at entry retryPending is true and retryCount is 0. The first MSG_AP_DISABLED
             * raises retryCount to 1 and retries if the 1 s timer has not fired. A second drop
             * finds retryCount at 1, clears retryPending and gives up.
             */
            private final int maxRetries = 1;
            private final int retryDelayMs = 1000;
            private boolean retryPending = true;
            private int retryCount = 0;

            @Override
            public void enter() {
                super.enter();
                // Overall start deadline. exit() removes it, so it cannot fire in a later state.
                sendMessageDelayed(MSG_AP_START_TIMEOUT, 90000);
                retryPending = true;
                retryCount = 0;

                // record the wlan interfaces present before the ap is started
                nonApInterfaces = NetUtils.getWlanInterfaces();
                logDebug("non ap interfaces: " + Arrays.toString(nonApInterfaces.toArray()));

                // After a successful start request: tell TetheringStateMachine the hotspot is up,
                // open the retry window, and persist the tethering setup.
                // restoreUserApConfiguration later compares the current setup against it.
                if (startTetheredHotspot()) {
                    reportHotspotStarted();
                    sendMessageDelayed(MSG_AP_RETRY_TIMEOUT, retryDelayMs);
                    saveR4ApConfiguration();
                } else {
                    transitionTo(hotspotStoppingState);
                }
            }

            /**
             * Both timers are cleared on any exit, so a late timeout never reaches ApTetheredState
             * or the restore path.
             */
            @Override
            public void exit() {
                super.exit();
                removeMessages(MSG_AP_START_TIMEOUT);
                removeMessages(MSG_AP_RETRY_TIMEOUT);
            }

            @Override
            public boolean processMessage(Message msg) {
                logMessage(msg);
                switch (msg.what) {
                    // The client list in msg.obj is not used. ApTetheredState.enter starts its own
                    // IP detection.
                    case MSG_AP_CLIENT_CONNECTED:
                        // wait hotspot tethered
                        transitionTo(apTetheredState);
                        break;
                    // A user stop during start goes straight to the restore path without reporting
                    // failure. stopSoftAp removes the callback first, so this stop posts no
                    // MSG_AP_DISABLED.
                    case MSG_STOP_AP:
                        stopSoftAp();
                        transitionTo(coreConnectingState);
                        break;
                    case MSG_AP_FAILED:
                    case MSG_AP_START_TIMEOUT:
                        transitionTo(hotspotStoppingState);
                        break;
                    case MSG_AP_RETRY_TIMEOUT:
                        retryPending = false;
                        break;
                    case MSG_AP_DISABLED:
                        // userConfig was set in P2pRemoveGroupState and is not null here. Marking
                        // it disabled means the later restore leaves the AP off instead of turning
                        // the user's AP back on.
                        if (userConfig.enabled) {
                            // do not turn the ap on again when the user configuration is restored
                            userConfig = new UserSoftApConfiguration(false,
                                    userConfig.softApConfiguration);
                            saveUserApConfiguration();
                        }
                        if (retryCount < maxRetries) {
                            retryCount++;
                        } else {
                            retryPending = false;
                        }
                        if (retryPending) {
                            logInfo("retry " + retryCount);
                            // Blocks the worker thread for one second, and both machines with it,
                            // before the second start attempt.
                            TetheringManager.pause();
                            if (!startTetheredHotspot()) {
                                transitionTo(hotspotStoppingState);
                            }
                        } else {
                            transitionTo(hotspotStoppingState);
                        }
                        break;
                    default:
                        return super.processMessage(msg);
                }
                return true;
            }

            private void reportHotspotStarted() {
                usbTetheringSm.hotspotStartedMessage();
            }

            /**
             * If the AP is already enabled, only the setup is applied. Otherwise the setup is
             * applied and a tethered hotspot is started. Either call failing returns false.
             */
            private boolean startTetheredHotspot() {
                logInfo("startTetheredHotspot: " + apConfig);
                if (apState == WifiManager.WIFI_AP_STATE_ENABLED) {
                    if (!coreManager.setSoftApConfiguration(apConfig)) {
                        logError("setSoftApConfiguration failed while ap enabled");
                        return false;
                    }
                } else {
                    if (!coreManager.setSoftApConfiguration(apConfig)) {
                        logError("setSoftApConfiguration failed");
                        return false;
                    }
                    if (!coreManager.startTetheredHotspot(apConfig)) {
                        logError("startTetheredHotspot failed");
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * Finds the client's IP two ways at once: a server socket on the AP address and an ARP
         * polling thread. The first result stops both. Tethering is reported 5 s after an IP is
         * first recorded. Client disconnects during the first 5 s are ignored so a client can
         * reconnect.
         */
        private class ApTetheredState extends BaseWifiTetheringState {
            private final int timeout = 5000;
            private final int delay = 5000;
            private ServerSocket serverSocket;
            private boolean notified = false;
            private boolean ignoreDisconnect = true;
            private boolean detectingClients = true;
            /**
             * Signalled by the ARP thread when it exits. stopArpIpDetect waits on it, so detection
             * is fully stopped before new detection starts or the state exits.
             */
            private final SignalLatch arpLatch = new SignalLatch();
            private volatile boolean arpStopped = false;

            @Override
            public void enter() {
                super.enter();
                detectingClients = true;
                notified = false;
                ignoreDisconnect = true;
                arpStopped = false;
                // Signalled before the first cleanupDetection, when no ARP thread has been started
                // in this entry, so that first stop has a signal to wait on.
                arpLatch.signal();
                // Opens the 5 s window in which disconnects are ignored.
                sendMessageDelayed(MSG_AP_ALLOW_CLIENT_RECONNECT_TIMEOUT, delay);
                cleanupDetection();
                startTetheringCheck();
                // Without a host IP neither detector can run, so the AP is stopped and failure is
                // reported through HotspotStoppingState.
                if (TextUtils.isEmpty(apHostIp)) {
                    stopSoftAp();
                    transitionTo(hotspotStoppingState);
                }
            }

            /**
             * Clears the detection results and stops both detectors, so nothing from this session
             * posts into a later one.
             */
            @Override
            public void exit() {
                super.exit();
                apHostIp = null;
                clientIps.clear();
                detectingClients = false;
                cleanupDetection();
                removeMessages(MSG_AP_ALLOW_CLIENT_RECONNECT_TIMEOUT);
                removeMessages(MSG_AP_NOTIFY_TETHERED);
                removeMessages(MSG_PEER_IP_FROM_SOCKET);
                removeMessages(MSG_PEER_IP_FROM_ARP);
            }

            @Override
            public boolean processMessage(Message msg) {
                logMessage(msg);
                switch (msg.what) {
                    // The AP went down after a client connected. The user setup is marked
                    // disabled, TetheringStateMachine is told the link dropped, and the restore
                    // runs.
                    case MSG_AP_DISABLED:
                        // the ap went down, keep it disabled when the user configuration is restored
                        userConfig = new UserSoftApConfiguration(false,
                                userConfig.softApConfiguration);
                        saveUserApConfiguration();
                        sendTetherDisconnected();
                        transitionTo(coreConnectingState);
                        break;
                    // From now on a client disconnect ends the session instead of being ignored.
                    case MSG_AP_ALLOW_CLIENT_RECONNECT_TIMEOUT:
                        ignoreDisconnect = false;
                        break;
                    // These override the base handling. A core disconnect here drops the callback
                    // but stays in this state instead of moving to CoreConnectingState.
                    case MSG_CORE_CONNECTED:
                        registerSoftApCallback();
                        break;
                    case MSG_CORE_DISCONNECTED:
                        removeSoftApCallback();
                        break;
                    // A client (re)connected: detection restarts from scratch. tryPostTethered
                    // only schedules a report if IPs gathered earlier are still held.
                    case MSG_AP_CLIENT_CONNECTED:
                        detectingClients = true;
                        cleanupDetection();
                        startTetheringCheck();
                        if (TextUtils.isEmpty(apHostIp)) {
                            stopSoftAp();
                            transitionTo(hotspotStoppingState);
                        } else {
                            tryPostTethered();
                        }
                        break;
                    // Inside the reconnect window, partial results are dropped and detection
                    // stops; a pending report is also cancelled. After the window, the session
                    // ends and TetheringStateMachine is told.
                    case MSG_AP_CLIENT_DISCONNECTED:
                        detectingClients = false;
                        if (ignoreDisconnect) {
                            logDebug("ignore MSG_AP_CLIENT_DISCONNECTED");
                            removeMessages(MSG_AP_NOTIFY_TETHERED);
                            clientIps.clear();
                            cleanupDetection();
                        } else {
                            stopSoftAp();
                            sendTetherDisconnected();
                            transitionTo(coreConnectingState);
                        }
                        break;
                    case MSG_AP_NOTIFY_TETHERED:
                        notifyTethered();
                        break;
                    case MSG_PEER_IP_FROM_ARP:
                    case MSG_PEER_IP_FROM_SOCKET:
                        // Whichever detector answers first wins: cleanupDetection stops both. New
                        // IPs are added only if no report has gone out and detection is active.
                        // Example: clientIps is empty and the ARP result holds one new IP, so
                        // added becomes true and a report is scheduled 5 s later.
                        List<String> ips = (List<String>) msg.obj;
                        cleanupDetection();
                        if (!notified && detectingClients) {
                            boolean added = false;
                            for (String ip : ips) {
                                if (!clientIps.contains(ip)) {
                                    added = clientIps.add(ip);
                                }
                            }
                            if (added) {
                                tryPostTethered();
                            }
                        }
                        break;
                    case MSG_STOP_AP:
                        stopSoftAp();
                        sendTetherDisconnected();
                        transitionTo(coreConnectingState);
                        break;
                    default:
                        return super.processMessage(msg);
                }
                return true;
            }

            /**
             * Closing the socket also ends an accept still blocked on it in the listener thread.
             */
            private void closeServerSocket() {
                if (serverSocket != null) {
                    try {
                        logDebug("close socket");
                        serverSocket.close();
                    } catch (Exception e) {
                        logError("socket close failed", e);
                    }
                    serverSocket = null;
                }
            }

            /**
             * Binds port 19527 on the AP host IP with a backlog of 1, then waits on a separate
             * thread up to 90 s for a peer and posts its IP. A bind failure is swallowed, which
             * leaves only ARP detection.
             */
            private void startSocketListener() {
                try {
                    InetAddress inetAddr = InetAddress.getByName(apHostIp);
                    // The local copy keeps the thread on this socket even after the field is reset
                    // by closeServerSocket.
                    final ServerSocket socket = serverSocket = new ServerSocket(19527, 1, inetAddr);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String ip =
                                    NetUtils.acceptClientIp(socket, 90000);
                            logInfo("get ip: " + ip + " from socket");
                            if (!TextUtils.isEmpty(ip)) {
                                List<String> ips = new ArrayList<>();
                                ips.add(ip);
                                sendMessage(MSG_PEER_IP_FROM_SOCKET, ips);
                            }
                        }
                    }).start();
                } catch (IOException e) {
                    // ignore
                }
            }

            /**
             * Ends the session in TetheringStateMachine through MSG_TETHER_DISCONNECTED.
             */
            private void sendTetherDisconnected() {
                usbTetheringSm.tetherDisconnectedMessage();
            }

            /**
             * Reports at most once per entry, and only with a host IP and at least one client IP.
             * It also ends the reconnect window, so any later disconnect ends the session.
             */
            private void notifyTethered() {
                logInfo("notifyTethered hostIp: " + apHostIp + " clientIps: " + Arrays.toString(
                        clientIps.toArray(new String[clientIps.size()])));
                if (!notified && !TextUtils.isEmpty(apHostIp) && clientIps.size() > 0) {
                    notified = true;
                    ignoreDisconnect = false;
                    removeMessages(MSG_AP_NOTIFY_TETHERED);
                    TetheringInfo info = new TetheringInfo(TETHERING_TYPE_HOTSPOT, apHostIp,
                            clientIps);
                    usbTetheringSm.onHotspotTethered(info);
                }
            }

            /**
             * Schedules the report instead of sending it, giving 5 s for further IPs. Extra
             * scheduled reports are harmless because notifyTethered checks notified and removes
             * the rest.
             */
            private void tryPostTethered() {
                logInfo(
                        "tryPostTethered hostIp: " + apHostIp + " clientIps: " + Arrays.toString(
                                clientIps.toArray(new String[clientIps.size()])));
                if (!TextUtils.isEmpty(apHostIp) && clientIps.size() > 0) {
                    sendMessageDelayed(MSG_AP_NOTIFY_TETHERED, delay);
                }
            }

            /**
             * The host IP must be known first: the socket binds to it and the ARP poll uses the
             * interface found alongside it.
             */
            private void startTetheringCheck() {
                updateApHostIp();
                if (TextUtils.isEmpty(apHostIp)) {
                    logError("failed to get ap host ip");
                } else {
                    startSocketListener();
                    // start arp ip detection
                    startArpIpDetect();
                }
            }

            /**
             * The latch is reset before the thread starts, so a later stop waits for this thread.
             * The thread polls NetUtils.getIpsByMac until it gets a non-empty list or arpStopped
             * is set, and posts the first list it finds.
             */
            private void startArpIpDetect() {
                arpStopped = false;
                arpLatch.reset();
                final String iface = apInterface;
                logInfo("startArpIpDetect on " + iface);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<String> ips = null;
                        // arpStopped is volatile so the worker thread's stop request is seen by
                        // this polling loop.
                        while (!arpStopped) {
                            ips = NetUtils.getIpsByMac(iface);
                            if (ips != null && ips.size() > 0) {
                                sendMessage(MSG_PEER_IP_FROM_ARP, ips);
                                break;
                            }
                        }
                        // Reached on both exits, a found list or a stop, so stopArpIpDetect always
                        // gets its signal.
                        arpLatch.signal();

                        if (ips != null) {
                            logInfo("arp ip detect exit on " + iface + " with ips: " + Arrays.toString(
                                    ips.toArray(new String[ips.size()])));
                        } else {
                            logInfo("arp ip detect exit on " + iface);
                        }
                    }
                }).start();
            }

            /**
             * Runs on the worker thread and blocks it until the ARP thread has left its loop.
             */
            private void stopArpIpDetect() {
                logInfo("stopArpIpDetect");
                arpStopped = true;

                // wait arp ip detect exit
                arpLatch.await();
            }

            /**
             * Called before each new detection and on exit, so at most one socket and one ARP
             * thread are live per state entry.
             */
            private void cleanupDetection() {
                closeServerSocket();
                stopArpIpDetect();
            }
        }

        /**
         * Any start failure lands here. TetheringStateMachine is told first, then the user's AP
         * setup is restored.
         */
        private class HotspotStoppingState extends BaseWifiTetheringState {
            @Override
            public void enter() {
                super.enter();
                reportTetherFailed();
                transitionTo(coreConnectingState);
            }

            private void reportTetherFailed() {
                usbTetheringSm.tetherFailedMessage();
            }
        }

        /**
         * The restore needs the core service. If it is connected now, the restore runs in enter;
         * otherwise the state waits for MSG_CORE_CONNECTED and ignores further disconnects.
         */
        private class CoreConnectingState extends BaseWifiTetheringState {
            @Override
            public void enter() {
                super.enter();
                if (coreConnected) {
                    onCoreConnected();
                } else {
                    logWarn("wait core connected");
                }
            }

            /**
             * Order: restore the user's setup, drop the saved tethering setup, reset fields, then
             * go idle. With both preference entries now cleared, a later restoreConfigurations
             * finds nothing to undo.
             */
            private void onCoreConnected() {
                // restore the user's soft ap configuration
                restoreUserConfiguration();

                clearR4ApConfiguration();

                // clear status
                cleanup();

                transitionTo(idleState);
            }

            /**
             * The core listener is unregistered here and registered again on the next
             * P2pRemoveGroupState entry. Every per-session field is reset so the next start begins
             * clean.
             */
            private void cleanup() {
                coreManager.unregisterConnectionListener(coreListener);
                removeSoftApCallback();

                coreConnected = false;
                apHostIp = null;
                clientIps.clear();
                nonApInterfaces.clear();
                apInterface = null;
                apConfig = null;
                userConfig = null;
                apState = 0;
            }

            /**
             * Puts the user's setup back. If their AP was off before, or was marked off after an
             * AP drop, a running AP is stopped. Saving the now-null userConfig clears the
             * preference.
             */
            private void restoreUserConfiguration() {
                if (userConfig != null) {
                    logInfo("restoreUserConfiguration: " + userConfig);
                    coreManager.setSoftApConfiguration(userConfig.softApConfiguration);

                    // if ap originally disabled, to disable it
                    if (!userConfig.enabled) {
                        if (wifiManager.getWifiApState() != WifiManager.WIFI_AP_STATE_DISABLED) {
                            logInfo("restore to ap disabled state");
                            coreManager.stopSoftAp();
                        }
                    }
                }
                userConfig = null;

                // save ap configuration
                saveUserApConfiguration();
            }

            @Override
            public boolean processMessage(Message msg) {
                logMessage(msg);
                switch (msg.what) {
                    case MSG_CORE_CONNECTED:
                        onCoreConnected();
                        break;
                    case MSG_CORE_DISCONNECTED:
                        break;
                    default:
                        return false;
                }
                return true;
            }
        }

        /**
         * Default for states that call super.processMessage: losing the core service jumps to
         * CoreConnectingState, which restores once the service returns. Other messages return
         * false and are logged as unhandled.
         */
        private class BaseWifiTetheringState extends NetState {
            @Override
            public void enter() {
                AppLog.info("TetheringManager", getName() + " enter");
                super.enter();
            }

            private String name(int what) {
                return messageNames != null && messageNames.length > 0 && what >= 0
                        && what < messageNames.length ? messageNames[what] : "" + what;
            }

            @Override
            public String getName() {
                return "[ WifiTetheringSM -> " + super.getName() + " ]";
            }

            protected void logMessage(Message msg) {
                AppLog.info("TetheringManager", getName() + " " + name(msg.what));
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CORE_DISCONNECTED:
                        transitionTo(coreConnectingState);
                        return true;
                    default:
                        return false;
                }
            }
        }

        /**
         * Idempotent through softApCallbackRegistered. Called from stopSoftAp, from cleanup and on
         * core disconnect.
         */
        private void removeSoftApCallback() {
            if (softApCallbackRegistered) {
                coreManager.unregisterSoftApCallback();
                softApCallbackRegistered = false;
            }
        }

        private void registerSoftApCallback() {
            if (!softApCallbackRegistered) {
                coreManager.registerSoftApCallback(softApCallback);
                softApCallbackRegistered = true;
            }
        }

        /**
         * The callback is removed before the stop, so the deliberate stop posts no MSG_AP_DISABLED
         * and no retry or disconnect handling runs for it.
         */
        private void stopSoftAp() {
            logInfo("stopSoftAp");
            removeSoftApCallback();
            coreManager.stopSoftAp();
        }

        /**
         * This saved tethering setup is what restoreUserApConfiguration compares against the live
         * one to decide whether to restore.
         */
        private void saveR4ApConfiguration() {
            PrefsHelper.putParcelable(appContext, "r4_ap_configuration", apConfig);
        }

        /**
         * userConfig may be null, as after a restore. That stores null and so clears the entry.
         */
        private void saveUserApConfiguration() {
            PrefsHelper.putParcelable(appContext, "user_ap_configuration", userConfig);
        }
    }
}
