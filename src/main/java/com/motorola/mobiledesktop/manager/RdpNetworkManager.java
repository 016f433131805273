/*
 * Tracks the phone's network links to a desktop peer over USB networking, a proxied USB channel
 * (RenneRix), Wi-Fi and Wi-Fi Direct, and paces round-trip-time and bandwidth probes. Each link
 * runs its own hierarchical state machine, and each reports gains through dispatchNetworkCallback
 * and losses through notifyNetworkLost. Those two feed per-report R4NetworkInfo objects to R4
 * listeners and keep one RdpNetworkInfo record per type, which updateNetwork merges into a single
 * list for the RdpNetworkCallback. One broadcast receiver and the core service connection listener
 * turn system events into state machine messages. Probe rounds run on a dedicated handler thread;
 * setCurrentPc picks the peer IP that getConnectionType matches and restarts both probe loops.
 */
package com.motorola.mobiledesktop.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.text.TextUtils;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.rennerix.UsbChannelStateListener;
import com.motorola.mobiledesktop.core.wifidirect.IActionListener;
import com.motorola.mobiledesktop.core.wifidirect.IConnectionInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.IDeviceInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.IDiscoveryStateListener;
import com.motorola.mobiledesktop.core.wifidirect.IGroupInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.IPeerListListener;
import com.motorola.mobiledesktop.core.wifidirect.IStateListener;
import com.motorola.mobiledesktop.mdns.MdnsManager;
import com.motorola.mobiledesktop.mdns.UsbDiscoveryManager;
import com.motorola.mobiledesktop.utils.IState;

import app.core.FeatureGate;
import app.runtime.ShareTransferManager;
import app.rennerix.ProxyServer;
import app.rennerix.UsbAccessoryChannel;
import app.rennerix.UsbChannelManager;
import app.util.AppLog;
import app.util.NetState;
import app.util.NetUtils;
import app.util.PrefsHelper;
import app.util.StateMachine;
import tethering.server.CoreHelper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton reached through getInstance; the private constructor builds all four state machines
 * and the probe handler, so a single instance owns every link and probe loop.
 */
public class RdpNetworkManager {
    private static final String TAG = "RdpNetworkManager";

    /**
     * What codes for RdpHandler. A MEASURE starts a round, a TIMEOUT fires one second after a
     * round if no response has cancelled it, and a RESULT carries the response values in arg1 and
     * arg2.
     */
    private static final int MSG_RTT_MEASURE = 1000;
    private static final int MSG_RTT_TIMEOUT = 1001;
    private static final int MSG_RTT_RESULT = 1002;
    private static final int MSG_BW_MEASURE = 1003;
    private static final int MSG_BW_TIMEOUT = 1004;
    private static final int MSG_BW_RESULT = 1005;

    private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    /**
     * Matches USB network interface names such as ncm0, rndis1 or usb0; used by both the DHCP
     * relay thread and USB IP detection to find the interface.
     */
    private static final String USB_IFACE_REGEX = "ncm\\d|rndis\\d|usb\\d";
    private static final String WIFI_DIRECT_IFACE = "p2p0";
    /**
     * Address and prefixes handed to the core service when USB local-only or tethered mode is
     * switched on; REMOVE_GATEWAYS_PORT is both the relay socket's bind port and the port passed
     * to setRemoveDhcpGateways.
     */
    private static final String TETHER_SERVER_IP = "192.168.201.161";
    private static final int REMOVE_GATEWAYS_PORT = 10067;
    private static final String TETHER_LOCAL_PREFIX = "192.168.201.161/24";
    private static final String TETHER_CLIENT_PREFIX = "192.168.201.162/24";
    /**
     * Bits tested against core flags: FLAG_READY_FOR_USB chooses the local-only path over the
     * tethered path, and FLAG_USB_TETHERING gates releaseUsbForDirect.
     */
    private static final long FLAG_USB_TETHERING = 0x20L;
    private static final long FLAG_READY_FOR_USB = 0x800L;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RdpNetworkManager sInstance;
    private final Context appContext;
    private final MotoDesktopCoreManager coreManager;
    private final UsbStateMachine usbSm;
    private final RenneRixStateMachine renneRixSm;
    private final WifiStateMachine wifiSm;
    private final WifiDirectStateMachine wifiDirectSm;
    /**
     * Mirrors the core service binding; the USB root state acts on USB connect and disconnect
     * messages only while this is true.
     */
    private boolean coreConnected;
    /**
     * Indexed by RdpNetworkInfo TYPE_ values, 0 to 4.
     */
    private final String[] networkTypeNames = {"NONE", "USB", "USB_PROXY", "WIFI", "WIFI_DIRECT"};

    /**
     * Inner (non-static) so getTypeName can index the outer networkTypeNames; type must stay
     * within 0 to 4. Fields are written by updateNetwork and by UsbDiscoveryState, which builds a
     * fresh instance for the tethering listener.
     */
    public class RdpNetworkInfo {
        static final int TYPE_NONE = 0;
        static final int TYPE_USB = 1;
        static final int TYPE_USB_PROXY = 2;
        static final int TYPE_WIFI = 3;
        static final int TYPE_WIFI_DIRECT = 4;

        private int type;
        private String iface;
        private String phoneIp;
        private List<String> clientIps;
        private boolean available;

        public String getTypeName() {
            return networkTypeNames[type];
        }

        @Override
        public String toString() {
            // Example: a USB record with phone IP P and clients A and B prints "[USB] phoneIp:P
            // clientIps:|A|B| available: true"; a null client list prints just "clientIps:|".
            String ip = "[" + getTypeName() + "] phoneIp:" + phoneIp + " clientIps:|";
            if (clientIps != null) {
                for (String clientIp : clientIps) {
                    ip = ip + clientIp + "|";
                }
            }
            ip = ip + " available: " + available;
            return ip;
        }

        public String getPhoneIp() {
            return phoneIp;
        }

        public String getIface() {
            return iface;
        }

        public List<String> getClientIps() {
            return clientIps;
        }
    }

    /**
     * Built anew for every report by notifyR4Network; phoneSerial is filled only for USB reports,
     * and loss reports carry a null iface and IP with an empty pcIpList.
     */
    public static class R4NetworkInfo {
        public int status;
        public int networkType;
        public String iface;
        public String pcName;
        public String phoneSerial;
        public String phoneIp;
        public List<String> pcIpList;
        public boolean available;

        @Override
        public String toString() {
            return "R4Network{status=" + status + ", networkType=" + networkType + ", iface='" + iface
                    + "', pcName='" + pcName + "', phoneSerial='" + phoneSerial + "', phoneIp='" + phoneIp
                    + "', pcIpList=" + pcIpList + ", available=" + available + "}";
        }
    }

    public interface R4NetworkListener {
        void onNetworkCallback(R4NetworkInfo network);
    }

    /**
     * Within this class only the list-only onAvailable is invoked, from updateNetwork.
     */
    public interface RdpNetworkCallback {
        void onAvailable(int type, List<RdpNetworkInfo> networks);
        void onAvailable(List<RdpNetworkInfo> networks);
    }

    /**
     * onAvailable is called from UsbDiscoveryState with a record that has a phone IP and at least
     * one client; onUnavailable is called on every USB loss report.
     */
    public interface UsbTetheringListener {
        void onAvailable(RdpNetworkInfo network);
        void onUnavailable();
    }

    public interface UsbStateListener {
        void onUsbStateChanged();
    }

    public interface WifiStateListener {
        void onWifiStateChanged();
    }

    public interface RenneRixStateListener {
        void onRenneRixStateChanged(boolean connected);
    }

    public interface RdpBwListener {
        void onBwReport(int bandWidth);
    }

    /**
     * rtt is the response's arg2, or, while a response is overdue, the milliseconds elapsed since
     * the request was sent.
     */
    public interface RdpRttListener {
        void onRttReport(long rtt);
    }

    /**
     * Bound to the HandlerThread started in the constructor, so all probe rounds, timeouts and
     * reports run on that one thread.
     */
    private Handler handler;
    private RdpNetworkCallback networkCallback;

    /**
     * Each listener list is guarded by synchronizing on the list itself, and notifications iterate
     * under that lock; a callback that adds or removes a listener of the same list during the
     * for-each loop breaks the iteration.
     */
    private final List<UsbStateListener> usbStateListeners = new ArrayList<>();
    private final List<RenneRixStateListener> renneRixStateListeners = new ArrayList<>();
    private final List<WifiStateListener> wifiStateListeners = new ArrayList<>();
    private final List<RdpRttListener> rttListeners = new ArrayList<>();
    /**
     * When true, a response still posts its result but schedules no further round; the same holds
     * for bwStopped.
     */
    private boolean rttStopped = false;
    private final List<RdpBwListener> bwListeners = new ArrayList<>();
    private boolean bwStopped = false;
    /**
     * Cached copy of the core flags, refreshed on each USB state intent unless the core returns
     * -1; the USB states test FLAG_READY_FOR_USB on this copy rather than asking the core again.
     */
    private long coreFlags = 2147483648L;
    private boolean usbConnected;
    private boolean wifiConnected;
    private boolean wifiDirectConnected;
    private boolean renneRixConnected;
    /**
     * One record per link type, created lazily by updateNetwork; release paths set a record to
     * null so the next report starts a fresh record and the merged callback waits for it again.
     */
    private RdpNetworkInfo usbNetwork;
    private RdpNetworkInfo renneRixNetwork;
    private RdpNetworkInfo wifiDirectNetwork;
    private RdpNetworkInfo wifiNetwork;
    /**
     * Guards usbTetheringListener so setting, clearing and notifying it never interleave.
     */
    private final Object tetheringLock = new Object();
    private CoreHelper tetherHelper;
    /**
     * Serializes USB IP detection threads: a second detection thread blocks here until the first
     * has finished.
     */
    private final Object detectLock = new Object();
    /**
     * Guarded by this manager's monitor through the synchronized add, remove and notify methods.
     */
    private List<R4NetworkListener> r4NetworkListeners = new ArrayList<>();
    /**
     * Forwards the core service binding state to both the Wi-Fi Direct and USB machines, which
     * react with MSG_CORE_CONNECTED or MSG_CORE_DISCONNECTED.
     */
    private MotoDesktopCoreManager.OnCoreServiceConnectionListener coreConnectionListener = new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
        @Override
        public void onCoreBindingDied() {
            AppLog.debug("RdpNetworkManager", "onCoreBindingDied");
        }

        @Override
        public void onCoreServiceConnected() {
            AppLog.debug("RdpNetworkManager", "onCoreServiceConnected");
            // tetherHelper is obtained here; the USB local-only path on aidlLevel30Supported
            // devices calls it, so the core must have connected before that path runs.
            tetherHelper = CoreHelper.getInstance(appContext);
            coreConnected = true;
            wifiDirectSm.notifyCoreState(true);
            usbSm.notifyCoreState(true);
            tetherHelper.setCoreConnected(true);
        }

        @Override
        public void onCoreServiceDisconnected() {
            AppLog.debug("RdpNetworkManager", "onCoreServiceDisconnected");
            coreConnected = false;
            wifiDirectSm.notifyCoreState(false);
            usbSm.notifyCoreState(false);
            tetherHelper.setCoreConnected(false);
        }
    };

    private UsbTetheringListener usbTetheringListener;
    /**
     * Set by setCurrentPc and cleared by releaseNetworks; getConnectionType looks for it in each
     * machine's client list.
     */
    private String peerIp;
    /**
     * Wall-clock start of the current RTT round; lastBwTime does the same for bandwidth. Responses
     * and timeouts measure elapsed time from these.
     */
    private long lastRttTime;
    private long lastBwTime;

    /**
     * One receiver serves both Wi-Fi and USB actions; it only reads state and posts messages, so
     * all real work runs on the state machine threads.
     */
    private final BroadcastReceiver usbReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        // A Wi-Fi change rechecks Wi-Fi Direct as well, because
                        // isWifiDirectAvailable requires Wi-Fi to be enabled.
                        wifiSm.checkWifiState();
                        wifiDirectSm.checkWifiDirectState();
                        break;
                    case ACTION_USB_STATE:
                        usbSm.handleUsbStateIntent(intent);
                        break;
                    case WifiManager.WIFI_AP_STATE_CHANGED_ACTION:
                        // Hotspot changes affect only Wi-Fi Direct, which counts as unavailable
                        // while the access point is enabled.
                        wifiDirectSm.checkWifiDirectState();
                        break;
                    default:
                        AppLog.warn(TAG, "receive action invalid: " + action);
                        break;
                }
            }
        }
    };

    /**
     * The machines are created before the core listener and receiver are registered, because both
     * forward events straight into them.
     */
    private RdpNetworkManager(Context context) {
        appContext = context.getApplicationContext();
        coreManager = MotoDesktopCoreManager.getInstance(context);
        usbSm = new UsbStateMachine();
        renneRixSm = new RenneRixStateMachine();
        wifiSm = new WifiStateMachine();
        wifiDirectSm = new WifiDirectStateMachine();
        // The current binding is read first and the listener added afterwards, so later changes
        // update coreConnected.
        coreConnected = coreManager.isCoreServiceConnected();
        coreManager.addCoreServiceConnectionListener(coreConnectionListener);
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(ACTION_USB_STATE);
        usbFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        usbFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        usbFilter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
        appContext.registerReceiver(usbReceiver, usbFilter);

        // Probes get their own thread so their one-second timers never wait behind state machine
        // work.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new RdpHandler(thread.getLooper());
        // nativeInit runs only when the application reports itself initialized.
        if (MobileDesktopApplication.isInitialized()) {
            nativeInit();
        }
    }

    /**
     * Double-checked locking; the context is used only by the call that creates the instance,
     * later calls ignore it.
     */
    public static RdpNetworkManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RdpNetworkManager.class) {
                if (sInstance == null) {
                    sInstance = new RdpNetworkManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The timestamp is taken before the native calls so response timing covers the whole round;
     * the native stop is sent before the start so every round begins from a stopped measurement.
     */
    private void measureBw() {
        lastBwTime = System.currentTimeMillis();
        scheduleBwTimeout();
        nativeSendRdpBwStop();
        nativeSendRdpBwStart();
    }

    /**
     * Stamps the round start, arms the one-second timeout, then sends the native RTT request.
     */
    private void measureRtt() {
        lastRttTime = System.currentTimeMillis();
        scheduleRttTimeout();
        nativeSendRttRequest();
    }

    /**
     * Interruption is swallowed, so the sleep may end early without notice.
     */
    private static void sleepOneSecond() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {}
    }

    /**
     * 50 ms polling step used by the interface and IP detection loops.
     */
    private void sleepShort() {
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void scheduleBwTimeout() {
        handler.sendEmptyMessageDelayed(MSG_BW_TIMEOUT, 1000L);
    }

    private void scheduleRttTimeout() {
        handler.sendEmptyMessageDelayed(MSG_RTT_TIMEOUT, 1000L);
    }

    private void notifyUsbStateChanged() {
        synchronized (usbStateListeners) {
            for (UsbStateListener listener : usbStateListeners) {
                listener.onUsbStateChanged();
            }
        }
    }

    private void notifyWifiStateChanged() {
        synchronized (wifiStateListeners) {
            for (WifiStateListener listener : wifiStateListeners) {
                listener.onWifiStateChanged();
            }
        }
    }

    /**
     * Cancels the timeout, posts the result, then paces the next round to start one second after
     * the previous one. Example: the round started at 1000 ms and the response came at 1300 ms, so
     * elapsed is 300 and the next MSG_BW_MEASURE is delayed 700 ms; at 2500 ms elapsed is 1500 and
     * the next round is posted at once.
     */
    private void onBWMeasureResponse(int arg1, int arg2) {
        long now = System.currentTimeMillis();
        cancelBwTimeout();
        handler.sendMessage(handler.obtainMessage(MSG_BW_RESULT, arg1, arg2));
        if (!bwStopped) {
            long elapsed = now - lastBwTime;
            if (elapsed > 1000L) {
                handler.sendEmptyMessage(MSG_BW_MEASURE);
            } else {
                handler.sendEmptyMessageDelayed(MSG_BW_MEASURE, 1000L - elapsed);
            }
        }
    }

    /**
     * Same pacing as the bandwidth response. Example: a request at 5000 ms answered at 5040 ms
     * queues the next MSG_RTT_MEASURE 960 ms later; no round is queued when rttStopped is set.
     */
    private void onRttMeasureResponse(int arg1, int arg2) {
        long now = System.currentTimeMillis();
        cancelRttTimeout();
        handler.sendMessage(handler.obtainMessage(MSG_RTT_RESULT, arg1, arg2));
        if (!rttStopped) {
            long elapsed = now - lastRttTime;
            if (elapsed > 1000L) {
                handler.sendEmptyMessage(MSG_RTT_MEASURE);
            } else {
                handler.sendEmptyMessageDelayed(MSG_RTT_MEASURE, 1000L - elapsed);
            }
        }
    }

    /**
     * Reads the listener under tetheringLock so a concurrent clearUsbTetheringListener cannot race
     * the call.
     */
    private void notifyUsbTetheringUnavailable() {
        synchronized (tetheringLock) {
            UsbTetheringListener listener = usbTetheringListener;
            if (listener != null) {
                listener.onUnavailable();
            }
        }
    }

    /**
     * Drops the pending timeout and any queued round; a response already in flight still reports
     * its result.
     */
    public void stopRttMeasure() {
        rttStopped = true;
        cancelRttTimeout();
        handler.removeMessages(MSG_RTT_MEASURE);
    }

    /**
     * Acts only when the core reports FLAG_READY_FOR_USB; releaseUsbLocalOnlyNetwork does the
     * same.
     */
    public void resetUsbNetwork() {
        usbSm.releaseUsbForUsb();
    }

    public void releaseUsbLocalOnlyNetwork() {
        usbSm.releaseUsbForUsb();
    }

    /**
     * Acts only when the core reports FLAG_USB_TETHERING; resetUsbDirect does the same.
     */
    public void releaseUsbTetheringNetwork() {
        AppLog.debug("RdpNetworkManager", "releaseUsbTetheringNetwork");
        usbSm.releaseUsbForDirect();
    }

    public void resetUsbDirect() {
        usbSm.releaseUsbForDirect();
    }

    /**
     * Drops the Wi-Fi client list and record; this path sends no loss report.
     */
    public void releaseWifiNetwork() {
        wifiSm.resetWifi();
    }

    /**
     * With no callback, updateNetwork keeps the records up to date but sends no merged list.
     */
    public void clearNetworkCallback() {
        networkCallback = null;
    }

    public void clearUsbTetheringListener() {
        synchronized (tetheringLock) {
            usbTetheringListener = null;
        }
    }

    public void requestUsbTetheringNetwork() {
        AppLog.debug("RdpNetworkManager", "requestUsbTetheringNetwork");
        usbSm.requestUsbMode(true);
    }

    /**
     * Clears the stop flag, removes any pending timeout and queued round, then posts one round at
     * once, so a restart never leaves two rounds running.
     */
    public void startBwMeasure() {
        bwStopped = false;
        cancelBwTimeout();
        handler.removeMessages(MSG_BW_MEASURE);
        handler.sendEmptyMessage(MSG_BW_MEASURE);
    }

    public void startRttMeasure() {
        rttStopped = false;
        cancelRttTimeout();
        handler.removeMessages(MSG_RTT_MEASURE);
        handler.sendEmptyMessage(MSG_RTT_MEASURE);
    }

    @Override
    public String toString() {
        return "RdpNetworkManager{mUsbConnected=" + usbConnected + ", mWifiConnected=" + wifiConnected
                + ", mRenneRixConnected=" + renneRixConnected + "}";
    }

    public boolean isRenneRixConnected() {
        return renneRixConnected;
    }

    public boolean hasUsbNetwork() {
        return usbNetwork != null;
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }

    public boolean isWifiDirectConnected() {
        return wifiDirectConnected;
    }

    /**
     * Unlike stopRttMeasure, this also tells the native side to stop the bandwidth measurement in
     * progress.
     */
    public void stopBwMeasure() {
        bwStopped = true;
        cancelBwTimeout();
        handler.removeMessages(MSG_BW_MEASURE);
        nativeSendRdpBwStop();
    }

    /**
     * Called from USB state handling, so it blocks that state machine's thread for one second.
     */
    static void waitOneSecond() {
        sleepOneSecond();
    }

    private void cancelBwTimeout() {
        handler.removeMessages(MSG_BW_TIMEOUT);
    }

    private void cancelRttTimeout() {
        handler.removeMessages(MSG_RTT_TIMEOUT);
    }

    /** Bandwidth of the current USB connection in Mbit/s, or -1 when unknown. */
    public long getMaxBandwidth() {
        UsbManager usbManager = appContext.getSystemService(UsbManager.class);
        return usbManager != null ? usbManager.getUsbBandwidthMbps() : -1L;
    }

    /**
     * Checks are ordered USB, proxy, Wi-Fi Direct, Wi-Fi. Example: a peer IP found in both the USB
     * and Wi-Fi client lists yields USB; a connected RenneRix channel yields USB_PROXY whatever
     * the peer IP is, unless USB already matched.
     */
    public int getConnectionType() {
        if (usbSm.clientIps != null && usbSm.clientIps.contains(peerIp)) {
            return RdpNetworkInfo.TYPE_USB;
        }
        if (renneRixConnected) {
            return RdpNetworkInfo.TYPE_USB_PROXY;
        }
        if (wifiDirectSm.clientIps != null && wifiDirectSm.clientIps.contains(peerIp)) {
            return RdpNetworkInfo.TYPE_WIFI_DIRECT;
        }
        if (wifiSm.clientIps != null && wifiSm.clientIps.contains(peerIp)) {
            return RdpNetworkInfo.TYPE_WIFI;
        }
        return RdpNetworkInfo.TYPE_NONE;
    }

    public TcpInfo getTcpInfo() {
        return nativeGetTcpInfo();
    }

    public long getCoreFlags() {
        return coreFlags;
    }

    /**
     * -1 while no proxy server exists, which is whenever RenneRix is not connected.
     */
    public int getRenneRixPort() {
        return renneRixSm.getProxyPort();
    }

    /**
     * null unless Wi-Fi was connected at the last checkWifiState.
     */
    public String getWifiIp() {
        return wifiSm.wifiIp;
    }

    public boolean isWifiOpen() {
        return wifiSm.openSecurity;
    }

    public boolean isCoreConnected() {
        return coreConnected;
    }

    public boolean isUsbConnected() {
        return usbConnected;
    }

    public void removeUsbStateListener(UsbStateListener listener) {
        synchronized (usbStateListeners) {
            usbStateListeners.remove(listener);
        }
    }

    public void removeRenneRixStateListener(RenneRixStateListener listener) {
        synchronized (renneRixStateListeners) {
            renneRixStateListeners.remove(listener);
        }
    }

    public void removeWifiStateListener(WifiStateListener listener) {
        synchronized (wifiStateListeners) {
            wifiStateListeners.remove(listener);
        }
    }

    /**
     * Removes every entry that is the same object as listener, not just the first equal one as the
     * other remove methods do.
     */
    public void removeRttListener(RdpRttListener listener) {
        synchronized (rttListeners) {
            Iterator<RdpRttListener> iterator = rttListeners.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == listener) {
                    iterator.remove();
                    AppLog.debug("RdpNetworkManager", "removeRttListener");
                }
            }
        }
    }

    public void addUsbStateListener(UsbStateListener listener) {
        synchronized (usbStateListeners) {
            usbStateListeners.add(listener);
        }
    }

    public void addRenneRixStateListener(RenneRixStateListener listener) {
        synchronized (renneRixStateListeners) {
            renneRixStateListeners.add(listener);
        }
    }

    /**
     * Same identity-based removal of every matching entry as removeRttListener.
     */
    public void removeBwListener(RdpBwListener listener) {
        synchronized (bwListeners) {
            Iterator<RdpBwListener> iterator = bwListeners.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == listener) {
                    iterator.remove();
                    AppLog.debug("RdpNetworkManager", "removeBwListener");
                }
            }
        }
    }

    public void addWifiStateListener(WifiStateListener listener) {
        synchronized (wifiStateListeners) {
            wifiStateListeners.add(listener);
        }
    }

    public void setUsbTetheringListener(UsbTetheringListener listener) {
        synchronized (tetheringLock) {
            usbTetheringListener = listener;
        }
    }

    /**
     * A USB or Wi-Fi Direct link whose client list lacks the new PC's IP is released first; a
     * machine with no client list is left alone. Both probe loops then restart against this peer.
     */
    public void setCurrentPc(String pcIp, String pcName) {
        if (usbSm.clientIps != null && !usbSm.clientIps.contains(pcIp)) {
            usbSm.releaseUsbForUsb();
        }
        if (wifiDirectSm.clientIps != null && !wifiDirectSm.clientIps.contains(pcIp)) {
            wifiDirectSm.releaseNetwork(pcName);
        }
        peerIp = pcIp;
        // Both round timestamps reset so a timeout or response arriving before the new rounds
        // measures from now.
        lastBwTime = lastRttTime = System.currentTimeMillis();
        startRttMeasure();
        startBwMeasure();
    }

    public void requestWifiNetwork(List<String> clientIps) {
        // Empty entries are dropped by requestWifi before the request is posted.
        wifiSm.requestWifi(clientIps);
    }

    public void releaseWifiDirectPeer(String pcName) {
        wifiDirectSm.releaseNetwork(pcName);
    }

    public synchronized void removeR4NetworkListener(R4NetworkListener listener) {
        r4NetworkListeners.remove(listener);
    }

    /**
     * The callback is cleared before the releases, so their loss reports do not reach it. With
     * peerIp null, getConnectionType returns NONE until setCurrentPc runs.
     */
    public void releaseNetworks(String pcName) {
        networkCallback = null;
        peerIp = null;
        // Each release has its own condition: USB needs the core's ready-for-USB flag, Wi-Fi
        // Direct needs pcName to match the current peer, and Wi-Fi is always reset.
        usbSm.releaseUsbForUsb();
        wifiSm.resetWifi();
        wifiDirectSm.releaseNetwork(pcName);
        // Queued RTT and bandwidth rounds and timeouts are dropped here, and both stop flags keep
        // further rounds from being scheduled.
        handler.removeMessages(MSG_BW_MEASURE);
        handler.removeMessages(MSG_BW_TIMEOUT);
        handler.removeMessages(MSG_RTT_MEASURE);
        handler.removeMessages(MSG_RTT_TIMEOUT);
        handler.removeMessages(MSG_RTT_RESULT);
        rttStopped = true;
        bwStopped = true;
    }

    private void notifyRenneRixStateChanged(boolean connected) {
        synchronized (renneRixStateListeners) {
            for (RenneRixStateListener listener : renneRixStateListeners) {
                listener.onRenneRixStateChanged(connected);
            }
        }
    }

    /**
     * R4 listeners are told first, then the per-type record is updated and the merged list
     * possibly sent; runs on the reporting state machine's thread.
     */
    private void dispatchNetworkCallback(int type, String pcName, String iface, String phoneIp,
            List<String> clientIps) {
        notifyR4Network(type, pcName, iface, phoneIp, clientIps, true);
        updateNetwork(type, iface, phoneIp, clientIps, true);
    }

    /**
     * Fresh empty lists on each call keep records from sharing one list; a USB loss also reaches
     * the tethering listener.
     */
    private void notifyNetworkLost(int type, String pcName) {
        notifyR4Network(type, pcName, null, null, new ArrayList<>(), false);
        updateNetwork(type, null, null, new ArrayList<>(), false);
        if (type == RdpNetworkInfo.TYPE_USB) {
            notifyUsbTetheringUnavailable();
        }
    }

    /**
     * Keeps one RdpNetworkInfo per type, created on the first report and then updated in place. Lost
     * reports store a null iface and IP, an empty list and available=false.
     */
    private synchronized void updateNetwork(int type, String iface, String phoneIp, List<String> clientIps,
            boolean available) {
        AppLog.debug("RdpNetworkManager", "RdpNetworkCallback - type: " + type + ", available:" + available);
        if (type == RdpNetworkInfo.TYPE_USB) {
            if (usbNetwork == null) {
                usbNetwork = new RdpNetworkInfo();
                usbNetwork.type = RdpNetworkInfo.TYPE_USB;
            }
            usbNetwork.iface = iface;
            usbNetwork.phoneIp = phoneIp;
            usbNetwork.clientIps = clientIps;
            usbNetwork.available = available;
        }
        if (type == RdpNetworkInfo.TYPE_USB_PROXY) {
            if (renneRixNetwork == null) {
                renneRixNetwork = new RdpNetworkInfo();
                renneRixNetwork.type = RdpNetworkInfo.TYPE_USB_PROXY;
            }
            renneRixNetwork.iface = iface;
            renneRixNetwork.phoneIp = phoneIp;
            renneRixNetwork.clientIps = clientIps;
            renneRixNetwork.available = available;
        }
        if (type == RdpNetworkInfo.TYPE_WIFI) {
            if (wifiNetwork == null) {
                wifiNetwork = new RdpNetworkInfo();
                wifiNetwork.type = RdpNetworkInfo.TYPE_WIFI;
            }
            wifiNetwork.iface = iface;
            wifiNetwork.phoneIp = phoneIp;
            wifiNetwork.clientIps = clientIps;
            wifiNetwork.available = available;
        }
        if (type == RdpNetworkInfo.TYPE_WIFI_DIRECT) {
            if (wifiDirectNetwork == null) {
                wifiDirectNetwork = new RdpNetworkInfo();
                wifiDirectNetwork.type = RdpNetworkInfo.TYPE_WIFI_DIRECT;
            }
            wifiDirectNetwork.iface = iface;
            wifiDirectNetwork.phoneIp = phoneIp;
            wifiDirectNetwork.clientIps = clientIps;
            wifiDirectNetwork.available = available;
        }
        AppLog.debug("RdpNetworkManager",
                "RdpNetworkCallback - usb: " + usbNetwork + ", wifi:" + wifiNetwork + ", wifi direct:"
                + wifiDirectNetwork + ", usb proxy:" + renneRixNetwork + ", cb:" + networkCallback);
        // The merged list goes out only once a USB record exists and is either available or joined
        // by a Wi-Fi Direct record, and a Wi-Fi record exists, available or not. Example: after
        // Wi-Fi connects but before any USB report, usbNetwork is null and nothing is sent; once
        // USB reports available, both records are in the list.
        if (usbNetwork != null && (usbNetwork.available || wifiDirectNetwork != null) && wifiNetwork != null
                && networkCallback != null) {
            List<RdpNetworkInfo> networks = new ArrayList<>();
            // IPs already reachable over USB or Wi-Fi Direct are removed from the Wi-Fi network
            List<String> directIps = new ArrayList<>();
            if (usbNetwork != null && usbNetwork.available) {
                networks.add(usbNetwork);
                directIps.addAll(usbNetwork.getClientIps());
                AppLog.debug("RdpNetworkManager", "NetworkCallback: " + usbNetwork);
            }
            if (wifiDirectNetwork != null && wifiDirectNetwork.available) {
                networks.add(wifiDirectNetwork);
                directIps.addAll(wifiDirectNetwork.getClientIps());
                AppLog.debug("RdpNetworkManager", "NetworkCallback: " + wifiDirectNetwork);
            }
            if (wifiNetwork != null && wifiNetwork.available) {
                // The entry gets its own copy of the list, so the Wi-Fi machine's clientIps keep
                // these entries. Example: USB clients [A] and Wi-Fi clients [A, B] leave Wi-Fi
                // with [B].
                wifiNetwork.clientIps = new ArrayList<>(wifiNetwork.clientIps);
                wifiNetwork.clientIps.removeAll(directIps);
                networks.add(wifiNetwork);
                AppLog.debug("RdpNetworkManager", "NetworkCallback: " + wifiNetwork);
            }
            if (renneRixNetwork != null && renneRixNetwork.available) {
                networks.add(renneRixNetwork);
                AppLog.debug("RdpNetworkManager", "NetworkCallback: " + renneRixNetwork);
            }
            // Runs with this manager's monitor held, so updateNetwork, notifyR4Network and R4
            // listener changes from other threads wait until the callback returns.
            networkCallback.onAvailable(networks);
        }
    }

    public void forwardRenneRixCommand(int command) {
        // Passes the command to the proxy's stopPort; nothing happens while no proxy server
        // exists.
        renneRixSm.forwardProxyCommand(command);
    }

    public void addRttListener(RdpRttListener listener) {
        AppLog.debug("RdpNetworkManager", "addRttListener");
        synchronized (rttListeners) {
            rttListeners.add(listener);
        }
    }

    public void addBwListener(RdpBwListener listener) {
        AppLog.debug("RdpNetworkManager", "addBwListener");
        synchronized (bwListeners) {
            bwListeners.add(listener);
        }
    }

    private void notifyRttReport(long rtt) {
        synchronized (rttListeners) {
            if (!rttListeners.isEmpty()) {
                for (RdpRttListener listener : rttListeners) {
                    listener.onRttReport(rtt);
                }
            }
        }
    }

    /**
     * Listeners receive only the second value carried by the result message.
     */
    private void notifyBwReport(int arg1, int bandWidth) {
        synchronized (bwListeners) {
            if (!bwListeners.isEmpty()) {
                for (RdpBwListener listener : bwListeners) {
                    listener.onBwReport(bandWidth);
                }
            }
        }
    }

    public void requestUsbLocalOnly(List<String> clientIps) {
        // Posts MSG_REQUEST_LOCAL_ONLY; the USB machine then detects the client IPs itself.
        usbSm.requestUsbMode(false);
    }

    public void requestWifiDirectNetwork(List<String> infos, boolean join, boolean notify) {
        // infos holds the peer name and, optionally, group name, passphrase and frequency; join
        // delays the request by 20 s.
        wifiDirectSm.requestNetwork(infos, join, notify);
    }

    /**
     * One object is built per report and only when at least one listener exists; the loop runs
     * under this manager's monitor.
     */
    private synchronized void notifyR4Network(int type, String pcName, String iface, String phoneIp,
            List<String> pcIpList, boolean available) {
        List<R4NetworkListener> listeners = r4NetworkListeners;
        if (listeners != null && listeners.size() > 0) {
            R4NetworkInfo network = new R4NetworkInfo();
            network.pcName = pcName;
            network.networkType = type;
            network.iface = iface;
            network.phoneIp = phoneIp;
            network.pcIpList = pcIpList;
            network.available = available;
            if (type == RdpNetworkInfo.TYPE_USB) {
                network.phoneSerial = MotoDesktopCoreManager.getInstance(appContext).getPhoneSerial();
            }
            // One R4NetworkInfo object is shared by all listeners.
            for (R4NetworkListener listener : r4NetworkListeners) {
                listener.onNetworkCallback(network);
            }
        }
    }

    public synchronized void addR4NetworkListener(R4NetworkListener listener) {
        r4NetworkListeners.add(listener);
    }

    private native TcpInfo nativeGetTcpInfo();

    private native void nativeInit();

    private native boolean nativeSendRdpBwStart();

    private native boolean nativeSendRdpBwStop();

    private native boolean nativeSendRttRequest();

    /**
     * Runs the probe cycle: MEASURE sends a request and arms a timeout, a response cancels the
     * timeout and posts RESULT plus the next MEASURE, and a TIMEOUT rearms itself until a response
     * arrives.
     */
    private class RdpHandler extends Handler {

        public RdpHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RTT_MEASURE:
                    measureRtt();
                    break;
                case MSG_RTT_TIMEOUT:
                    // While no response arrives, listeners get the growing wait each second.
                    // Example: a request at 0 ms reports about 1000 at the first timeout, then
                    // about 2000, and so on.
                    long interval = System.currentTimeMillis() - lastRttTime;
                    notifyRttReport(interval);
                    scheduleRttTimeout();
                    break;
                case MSG_RTT_RESULT:
                    notifyRttReport((long) msg.arg2);
                    break;
                case MSG_BW_MEASURE:
                    measureBw();
                    break;
                // Keeps a timeout pending but sends no report and starts no new round; only a
                // response restarts the bandwidth cycle.
                case MSG_BW_TIMEOUT:
                    scheduleBwTimeout();
                    break;
                case MSG_BW_RESULT:
                    notifyBwReport(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared logging for the four link machines; subclasses supply getMessageName, which indexes
     * their msgNames array by message code, so codes must match array order.
     */
    private class NetStateMachine extends StateMachine {

        protected NetStateMachine(String name) {
            super(name);
        }

        protected void logProcessMessage(Message msg, String desc) {
            if (desc != null) {
                log("process: " + getMessageName(msg.what) + ", " + desc);
            } else {
                log("process: " + getMessageName(msg.what));
            }
        }

        protected void logEnter() {
            log("enter.");
        }

        protected void logMessage(Message msg) {
            logProcessMessage(msg, null);
        }

        @Override
        protected void log(String msg) {
            // Each line is prefixed with the machine name and, once started, its current state,
            // for example "{ UsbNetSM -> UsbIdleState } enter.".
            IState state = getCurrentState();
            if (state == null) {
                AppLog.debug(TAG, "{ " + getName() + " } " + msg);
            } else {
                AppLog.debug(TAG, "{ " + getName()
                        + " -> " + state.getName() + " } " + msg);
            }
        }
    }

    /**
     * Wi-Fi link machine: WifiCheckState is the root, with disabled and enabled under it and
     * connected under enabled. A state message not handled by the current state rises to
     * WifiCheckState, which moves to the matching state. A request reports the Wi-Fi network as
     * available only while connected.
     */
    private class WifiStateMachine extends NetStateMachine {
        private static final int MSG_WIFI_DISABLED = 0;
        private static final int MSG_WIFI_ENABLED = 1;
        private static final int MSG_WIFI_CONNECTED = 2;
        private static final int MSG_REQUEST_WIFI = 3;

        /**
         * wifiIp and openSecurity are written by checkWifiState; clientIps is set by requestWifi
         * and cleared by resetWifi.
         */
        private String wifiIp;
        private List<String> clientIps;

        final String[] msgNames = {
                "MSG_WIFI_DISABLED",
                "MSG_WIFI_ENABLED",
                "MSG_WIFI_CONNECTED",
                "MSG_REQUEST_WIFI",
        };

        private boolean openSecurity = false;
        private final WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        private final NetState checkState = new WifiCheckState();
        private final NetState disabledState = new WifiDisabledState();
        private final NetState enabledState = new WifiEnabledState();
        private final NetState connectedState = new WifiConnectedState();

        /**
         * Called from the broadcast receiver and from WifiCheckState.enter; fields are updated
         * before the message is posted so handlers and getters read the new values.
         */
        public void checkWifiState() {
            boolean wifiEnabled = wifiManager.isWifiEnabled();
            if (wifiEnabled) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // An IP address of 0 counts as not connected even when connection info exists.
                boolean wifiConnected = wifiInfo != null && wifiInfo.getIpAddress() != 0;
                AppLog.debug(TAG, "WifiNetSM:" + wifiConnected);
                if (wifiConnected) {
                    wifiIp = NetUtils.intToIp(wifiInfo.getIpAddress());
                    // Any security type at or below SECURITY_TYPE_OPEN counts as open.
                    openSecurity = wifiInfo.getCurrentSecurityType() <= WifiInfo.SECURITY_TYPE_OPEN;
                    sendMessage(MSG_WIFI_CONNECTED);
                } else {
                    wifiIp = null;
                    openSecurity = false;
                    sendMessage(MSG_WIFI_ENABLED);
                }
            } else {
                wifiIp = null;
                openSecurity = false;
                sendMessage(MSG_WIFI_DISABLED);
            }
        }

        /**
         * With clientIps null, a later WifiConnectedState.enter skips the network report until
         * requestWifi runs again.
         */
        public void resetWifi() {
            clientIps = null;
            wifiNetwork = null;
        }

        /**
         * Check is root; enabled is connected's parent, so leaving connected for enabled exits
         * only connected.
         */
        private WifiStateMachine() {
            super("WifiNetSM");
            addState(checkState);
            addState(disabledState, checkState);
            addState(enabledState, checkState);
            addState(connectedState, enabledState);
            setInitialState(checkState);
            start();
        }

        /**
         * Example: ["A", "", "B"] stores ["A", "B"]; null entries are also skipped, since
         * TextUtils.isEmpty treats null as empty.
         */
        public void requestWifi(List<String> clientIps) {
            AppLog.debug("RdpNetworkManager", "requestNetwork machine:" + getName() + ", clientIps:" + clientIps);
            wifiNetwork = null;
            this.clientIps = new ArrayList<>();
            for (String clientIp : clientIps) {
                if (!TextUtils.isEmpty(clientIp)) {
                    this.clientIps.add(clientIp);
                }
            }
            sendMessage(MSG_REQUEST_WIFI);
        }

        @Override
        protected String getMessageName(int msg) {
            return msgNames[msg];
        }

        private class WifiConnectedState extends NetState {

            @Override
            public void enter() {
                logEnter();
                // The flag is set before listeners are told so isWifiConnected already reads true
                // inside their callbacks.
                wifiConnected = true;
                notifyWifiStateChanged();
                // Reports only once requestWifi has stored a client list.
                if (clientIps != null) {
                    dispatchNetworkCallback(RdpNetworkInfo.TYPE_WIFI, null,
                            "wlan0", wifiIp, clientIps);
                }
            }

            @Override
            public void exit() {
                // Every exit from connected reports Wi-Fi lost and stops mDNS, whether it moves to
                // enabled or disabled.
                wifiConnected = false;
                notifyWifiStateChanged();
                notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI, null);
                MdnsManager.getInstance(appContext).stop();
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    // MSG_WIFI_ENABLED moves to the parent enabled state and falls into the break;
                    // a repeated MSG_WIFI_CONNECTED is absorbed. MSG_WIFI_DISABLED is not handled
                    // here and rises to WifiCheckState.
                    case MSG_WIFI_ENABLED:
                        transitionTo(enabledState);
                    case MSG_WIFI_CONNECTED:
                        break;
                    case MSG_REQUEST_WIFI:
                        // A repeated request while connected reports the same stored IP and client
                        // list again.
                        dispatchNetworkCallback(RdpNetworkInfo.TYPE_WIFI,
                                null, "wlan0", wifiIp, clientIps);
                        break;
                    default: return false;
                }
                logMessage(msg);
                return true;
            }
        }

        private class WifiDisabledState extends NetState {

            @Override
            public void enter() {
                logEnter();
                // Entering disabled always reports Wi-Fi lost, even if it was never available.
                notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI, null);
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    // A request while disabled reports lost and falls into the shared break.
                    case MSG_REQUEST_WIFI:
                        notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI, null);
                    case MSG_WIFI_DISABLED:
                        break;
                    default: return false;
                }
                logMessage(msg);
                return true;
            }
        }

        private class WifiEnabledState extends NetState {

            @Override
            public void enter() {
                logEnter();
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WIFI_ENABLED:
                        break;
                    // Wi-Fi is on but has no IP, so a request is answered with a loss report.
                    case MSG_REQUEST_WIFI:
                        notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI, null);
                        break;
                    default: return false;
                }
                logMessage(msg);
                return true;
            }
        }

        private class WifiCheckState extends NetState {

            @Override
            public void enter() {
                logEnter();
                // Posts the state message that WifiCheckState.processMessage then turns into a
                // transition.
                checkWifiState();
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WIFI_DISABLED:
                        transitionTo(disabledState);
                        break;
                    case MSG_WIFI_ENABLED:
                        transitionTo(enabledState);
                        break;
                    case MSG_WIFI_CONNECTED:
                        transitionTo(connectedState);
                        break;
                    // A request that reaches the root rechecks Wi-Fi and posts itself again behind
                    // the new state message, so it is handled once the machine has moved to the
                    // matching state.
                    case MSG_REQUEST_WIFI:
                        checkWifiState();
                        sendMessage(MSG_REQUEST_WIFI);
                        break;
                    default: return false;
                }
                logMessage(msg);
                return true;
            }
        }
    }

    /**
     * USB link machine. Root decides on USB connect whether to start local-only mode
     * (tetherWaitState, ready-for-USB) or tethering (tetheredState); each then detects the USB
     * interface and client IPs on a thread and posts MSG_USB_LOCAL_ONLY or MSG_USB_TETHERED, which
     * move to localOnlyState or discoveryState where the network is reported. Timeouts and
     * disconnects report loss and undo the mode.
     */
    private class UsbStateMachine extends NetStateMachine {

        static final int MSG_USB_DISCONNECTED = 0;
        static final int MSG_USB_CONNECTED = 1;
        static final int MSG_USB_LOCAL_ONLY = 2;
        static final int MSG_USB_TETHERED = 3;
        static final int MSG_RELEASE_NETWORK = 4;
        static final int MSG_DETECT_IP_TIMEOUT = 5;
        static final int MSG_REQUEST_LOCAL_ONLY = 6;
        static final int MSG_REQUEST_TETHERED = 7;
        static final int MSG_CORE_CONNECTED = 8;
        static final int MSG_CORE_DISCONNECTED = 9;

        /**
         * Filled by the detection thread and cleared when localOnlyState or discoveryState exits.
         */
        private String ifaceName;
        private String usbIp;
        private List<String> clientIps;
        /**
         * Relay socket of the DHCP gateway thread; closing it is how stopRemoveDhcpGateways ends
         * that thread.
         */
        private DatagramSocket tetherSocket;
        final String[] msgNames = {
                "MSG_USB_DISCONNECTED",
                "MSG_USB_CONNECTED",
                "MSG_USB_LOCAL_ONLY",
                "MSG_USB_TETHERED",
                "MSG_RELEASE_NETWORK",
                "MSG_DETECT_IP_TIMEOUT",
                "MSG_REQUEST_LOCAL_ONLY",
                "MSG_REQUEST_TETHERED",
                "MSG_CORE_CONNECTED",
                "MSG_CORE_DISCONNECTED",
        };

        /**
         * Persisted flag marking that this code turned the USB mode on; it decides whether
         * startUsbTethered asks the core for tethering, whether detection reports at once, and
         * whether MSG_CORE_CONNECTED tears leftover tethering down.
         */
        private final String tetheredByUsKey = "tethered_by_us";
        /**
         * A request that arrived in the root state before USB connected; 0 means none.
         */
        private int pendingMessage = 0;
        /**
         * detecting gates the detection thread's wait loops; detectSeq lets clearDetecting cancel
         * a thread that has not started detecting yet; dhcpRunning gates the DHCP relay thread.
         */
        private boolean detecting = false;
        private boolean dhcpRunning = false;
        private volatile int detectSeq = 0;

        private final NetState rootState = new UsbRootState();
        private final NetState defaultState = new UsbDefaultState();
        private final NetState idleState = new UsbIdleState();
        private final NetState tetherWaitState = new UsbWaitState();
        private final NetState localOnlyState = new UsbLocalOnlyState();
        private final NetState tetheredState = new UsbTetheringState();
        private final NetState discoveryState = new UsbDiscoveryState();

        /**
         * Indentation mirrors the tree: default and idle under root, tetherWait and tethered under
         * idle, localOnly under tetherWait, discovery under tethered.
         */
        private UsbStateMachine() {
            super("UsbNetSM");
            addState(rootState);
                addState(defaultState, rootState);
                addState(idleState, rootState);
                    addState(tetherWaitState, idleState);
                        addState(localOnlyState, tetherWaitState);
                    addState(tetheredState, idleState);
                        addState(discoveryState, tetheredState);
            setInitialState(rootState);
            start();
        }

        /**
         * Starts the DHCP relay thread once; a call while it runs is ignored.
         */
        private void startRemoveDhcpGateways() {
            if (dhcpRunning) {
                return;
            }
            dhcpRunning = true;
            log("startRemoveDhcpGateways");
            new Thread() {
                @Override
                public void run() {
                    String iface = NetUtils.getMatchingInterfaceName(USB_IFACE_REGEX);
                    // Polls every 50 ms until the USB interface, then its IP, appear;
                    // stopRemoveDhcpGateways ends the wait by clearing dhcpRunning.
                    while (TextUtils.isEmpty(iface) && dhcpRunning) {
                        sleepShort();
                        iface = NetUtils.getMatchingInterfaceName(USB_IFACE_REGEX);
                    }
                    String usbIp = NetUtils.getInterfaceIp(iface);
                    while (TextUtils.isEmpty(usbIp) && dhcpRunning) {
                        sleepShort();
                        usbIp = NetUtils.getInterfaceIp(iface);
                    }
                    if (!dhcpRunning) {
                        return;
                    }
                    // Binds to the USB IP on REMOVE_GATEWAYS_PORT; if binding fails the thread
                    // ends and dhcpRunning is cleared so a later call can retry.
                    try {
                        tetherSocket = new DatagramSocket(
                                new InetSocketAddress(usbIp, REMOVE_GATEWAYS_PORT));
                    } catch (SocketException e) {
                        AppLog.error(TAG, "startRemoveDhcpGateways error:"
                                + e.getMessage());
                        dhcpRunning = false;
                        return;
                    }
                    log("RemoveDhcpGateways thread start. usbIp:" + usbIp);
                    byte buf[] = new byte[1500];
                    DatagramPacket dp = new DatagramPacket(buf, 1500);
                    // Each packet received is passed through NetUtils.removeGateways and the
                    // result is sent; the 1500-byte buffer limits packet size.
                    while (!tetherSocket.isClosed()) {
                        try {
                            tetherSocket.receive(dp);
                            DatagramPacket newDp = NetUtils.removeGateways(dp);
                            tetherSocket.send(newDp);
                        } catch (UnknownHostException e) {
                            AppLog.warn(TAG, "drop dhcp packet :" + e.getMessage());
                        } catch (IOException ex) {
                            AppLog.warn(TAG, "RemoveDhcpGateways thread stop:" + ex.getMessage());
                            tetherSocket.close();
                            break;
                        }
                    }
                    dhcpRunning = false;
                }
            }.start();
        }

        /**
         * Turns on USB local-only mode and then detects IPs, reporting through MSG_USB_LOCAL_ONLY.
         */
        private void startUsbLocalOnly() {
            // Outside the system user nothing is set up; an immediate timeout makes UsbWaitState
            // report the loss and undo local-only mode.
            if (!UserHandle.getUserHandleForUid(android.os.Process.myUid()).isSystem()) {
                AppLog.debug(TAG, "Ignore startUsbLocalOnly not in system user");
                removeMessages(MSG_DETECT_IP_TIMEOUT);
                sendMessage(MSG_DETECT_IP_TIMEOUT);
                return;
            }
            // The flag is written before the mode is requested so detection and later core
            // reconnects see it.
            PrefsHelper.putDefaultBoolean(appContext, tetheredByUsKey, Boolean.TRUE);
            if (MotoDesktopCoreFeature.aidlLevel30Supported) {
                ShareTransferManager stm = ShareTransferManager.getInstance(appContext);
                // When canGoClose() is false, local-only mode is not requested and the timeout
                // fires at once; detection below still starts.
                if (stm.canGoClose()) {
                    tetherHelper.setUsbLocalOnly(true);
                } else {
                    AppLog.debug("RdpNetworkManager", "The current device is GO and is in the sending file state");
                    removeMessages(MSG_DETECT_IP_TIMEOUT);
                    sendMessage(MSG_DETECT_IP_TIMEOUT);
                }
            } else {
                // Without aidlLevel30Supported, the DHCP relay thread starts before the core is
                // asked to route DHCP to it and to enable local-only mode.
                startRemoveDhcpGateways();
                coreManager.setRemoveDhcpGateways(true, TETHER_SERVER_IP, REMOVE_GATEWAYS_PORT);
                coreManager.setUsbLocalOnly(true, TETHER_LOCAL_PREFIX, TETHER_CLIENT_PREFIX, null);
            }
            detectUsbIps(MSG_USB_LOCAL_ONLY);
        }

        private void startUsbTethered() {
            // The core is asked for tethering only when the flag marks it as requested here; the
            // one-second wait, on the state machine thread, precedes detection.
            boolean usbTetherFlag = PrefsHelper.getDefaultBoolean(appContext, tetheredByUsKey, false);
            if (usbTetherFlag) {
                coreManager.setUsbTethered(true, true, TETHER_LOCAL_PREFIX, TETHER_CLIENT_PREFIX, null);
                RdpNetworkManager.waitOneSecond();
            }
            detectUsbIps(MSG_USB_TETHERED);
        }

        /**
         * Raising detectSeq stops a detection thread still waiting on detectLock from turning
         * detection on; clearing detecting ends the polling loops of one already running.
         */
        private void clearDetecting() {
            detectSeq++;
            if (detecting) {
                detecting = false;
            }
        }

        /**
         * With the socket open, closing it ends the relay loop and its thread clears dhcpRunning;
         * otherwise the flag is cleared here, which ends the thread's wait loops.
         */
        private void stopRemoveDhcpGateways() {
            if (dhcpRunning) {
                log("stopRemoveDhcpGateways");
                if (tetherSocket != null && !tetherSocket.isClosed()) {
                    tetherSocket.close();
                } else {
                    dhcpRunning = false;
                }
            }
        }

        /**
         * Outside the system user this returns before clearing detection or the flag.
         */
        private void stopUsbLocalOnly() {
            if (!UserHandle.getUserHandleForUid(android.os.Process.myUid()).isSystem()) {
                AppLog.debug(TAG, "Ignore stopUsbLocalOnly not in system user");
                return;
            }
            if (MotoDesktopCoreFeature.aidlLevel30Supported) {
                tetherHelper.setUsbLocalOnly(false);
            } else {
                coreManager.setUsbLocalOnly(false, null, null, null);
                coreManager.setRemoveDhcpGateways(false, TETHER_SERVER_IP, REMOVE_GATEWAYS_PORT);
                stopRemoveDhcpGateways();
            }
            clearDetecting();
            PrefsHelper.putDefaultBoolean(appContext, tetheredByUsKey, Boolean.FALSE);
        }

        private void stopUsbTethered() {
            coreManager.setUsbTethered(false, false, null, null, null);
            PrefsHelper.putDefaultBoolean(appContext, tetheredByUsKey, Boolean.FALSE);
            clearDetecting();
        }

        /**
         * Reads the live core flags, not the cached coreFlags; the record is dropped before the
         * release is posted.
         */
        public void releaseUsbForUsb() {
            long flags = coreManager.getCoreFlags();
            boolean readyForUsb = (flags & FLAG_READY_FOR_USB) != 0L;
            if (readyForUsb) {
                usbNetwork = null;
                sendMessage(MSG_RELEASE_NETWORK);
            }
        }

        public void releaseUsbForDirect() {
            long flags = coreManager.getCoreFlags();
            boolean tethered = (flags & FLAG_USB_TETHERING) != 0L;
            if (tethered) {
                usbNetwork = null;
                sendMessage(MSG_RELEASE_NETWORK);
            }
        }

        /**
         * One detection at a time: a call while detecting is ignored. The sequence number is
         * captured here so a clearDetecting before the thread starts leaves detection off.
         */
        private void detectUsbIps(final int msg) {
            if (detecting) {
                return;
            }
            log("detectIps Msg:" + msgNames[msg]);
            final int seq = detectSeq;
            new Thread() {
                @Override
                public void run() {
                    synchronized (detectLock) {
                        // A clear since the request leaves detection off.
                        detecting = seq == detectSeq;
                        String iface = NetUtils.getMatchingInterfaceName(USB_IFACE_REGEX);
                        while (TextUtils.isEmpty(iface) && detecting) {
                            sleepShort();
                            iface = NetUtils.getMatchingInterfaceName(USB_IFACE_REGEX);
                        }
                        log("startDetectIps iface:" + iface);
                        String ip = NetUtils.getInterfaceIp(iface);
                        // The client list is read once before the IP wait and polled afterwards
                        // only while null; an empty list ends the loop.
                        List<String> clientIps = NetUtils.getIpsByMac(iface);
                        while (TextUtils.isEmpty(ip) && detecting) {
                            sleepShort();
                            ip = NetUtils.getInterfaceIp(iface);
                        }
                        log("startDetectIps usbIp:" + ip);
                        while (clientIps == null && detecting) {
                            sleepShort();
                            clientIps = NetUtils.getIpsByMac(iface);
                        }
                        log("detectIps usbIp:" + ip + " clientIps:" + clientIps + ", mDetecting:" + detecting);
                        // The first client IP is cached as device id even when detection was
                        // cancelled.
                        if (clientIps != null && clientIps.size() > 0) {
                            DesktopUtils.setCachedDeviceId(clientIps.get(0));
                        }
                        if (detecting) {
                            ifaceName = iface;
                            usbIp = ip;
                            UsbStateMachine.this.clientIps = clientIps;
                            // A phone IP outside the local network ranges with the flag set posts
                            // the result at once; otherwise it is delayed 2 s. Example: on a
                            // local-network IP, MSG_USB_LOCAL_ONLY arrives 2000 ms later.
                            if (!DesktopUtils.isLocalNetworkIp(ip)
                                    && PrefsHelper.getDefaultBoolean(appContext, tetheredByUsKey, false)) {
                                sendMessage(msg);
                            } else {
                                sendMessageDelayed(msg, 2000L);
                            }
                        }
                        // Cleared after each run so a later detectUsbIps can start a new thread.
                        detecting = false;
                    }
                }
            }.start();
        }

        /**
         * true posts MSG_REQUEST_TETHERED, false MSG_REQUEST_LOCAL_ONLY; the current state decides
         * what each request does.
         */
        public void requestUsbMode(boolean tethered) {
            if (tethered) {
                sendMessage(MSG_REQUEST_TETHERED);
            } else {
                sendMessage(MSG_REQUEST_LOCAL_ONLY);
            }
        }

        public void notifyCoreState(boolean available) {
            if (available)  {
                sendMessage(MSG_CORE_CONNECTED);
            } else {
                sendMessage(MSG_CORE_DISCONNECTED);
            }
        }

        @Override
        protected String getMessageName(int msg) {
            return msgNames[msg];
        }

        /**
         * Reads the USB state extras, refreshes the cached core flags, posts a connect or
         * disconnect message, updates usbConnected and tells USB state listeners.
         */
        public void handleUsbStateIntent(Intent intent) {
            boolean connected = intent.getBooleanExtra("connected", false);
            boolean configured = intent.getBooleanExtra("configured", false);
            boolean rndis = intent.getBooleanExtra("rndis", false);
            boolean ncm = intent.getBooleanExtra("ncm", false);
            long flags = coreManager.getCoreFlags();
            // -1 is treated as no reading, leaving the previous cached flags in place.
            if (flags != -1L) {
                coreFlags = flags;
            }
            boolean readyForUsb = (coreFlags & FLAG_READY_FOR_USB) != 0L;
            log("ACTION_USB_STATE"
                    + " connected:" + connected
                    + " configured:" + configured
                    + " rndis:" + rndis
                    + " ncm:" + ncm
                    + " readyForUsb:" + readyForUsb);
            if (connected) {
                // arg1 is 1 when NCM, RNDIS or ready-for-USB holds, arg2 is 1 when configured.
                // Example: connected and configured with neither NCM nor RNDIS and no ready flag
                // posts arg1 0, arg2 1.
                sendMessage(MSG_USB_CONNECTED, ncm || rndis || readyForUsb ? 1 : 0, configured ? 1 : 0);
                usbConnected = true;
            } else {
                sendMessage(MSG_USB_DISCONNECTED);
                usbConnected = false;
            }
            notifyUsbStateChanged();
        }

        /**
         * Reached from the root on MSG_USB_TETHERED; reports the tethered USB network and runs USB
         * service discovery while active.
         */
        class UsbDiscoveryState extends NetState  {

            /**
             * Builds a separate record rather than reusing usbNetwork; a record without a phone IP
             * or without clients is logged and not sent.
             */
            private void notifyUsbAvailable() {
                synchronized (tetheringLock) {
                    if (usbTetheringListener != null) {
                        RdpNetworkInfo usbNetwork = new RdpNetworkInfo();
                        usbNetwork.type = RdpNetworkInfo.TYPE_USB;
                        usbNetwork.iface = ifaceName;
                        usbNetwork.phoneIp = usbIp;
                        usbNetwork.clientIps = clientIps;
                        usbNetwork.available = true;
                        if (!TextUtils.isEmpty(usbNetwork.phoneIp) &&
                                usbNetwork.clientIps != null && usbNetwork.clientIps.size() > 0) {
                            usbTetheringListener.onAvailable(usbNetwork);
                        } else {
                            AppLog.error(TAG, "invalid usb network to notify: " + usbNetwork);
                        }
                    }
                }
            }

            @Override
            public void enter() {
                logEnter();
                // Detection has finished, so the pending detection timeout is cancelled.
                removeMessages(MSG_DETECT_IP_TIMEOUT);
                notifyUsbAvailable();
                UsbDiscoveryManager usbDiscoveryManager = UsbDiscoveryManager.getInstance(appContext);
                usbDiscoveryManager.discoverServices();
            }

            @Override
            public void exit() {
                // Clearing the detected values means a later report cannot reuse them after the
                // link is gone.
                usbIp = null;
                clientIps = null;
                UsbDiscoveryManager usbDiscoveryManager = UsbDiscoveryManager.getInstance(appContext);
                usbDiscoveryManager.stopServiceDiscovery();
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    // Repeated detection results and stale timeouts are absorbed here.
                    case MSG_USB_TETHERED:
                    case MSG_DETECT_IP_TIMEOUT:
                        break;
                    // Reports loss and returns false so UsbTetheringState also stops tethering.
                    case MSG_RELEASE_NETWORK:
                        notifyNetworkLost(RdpNetworkInfo.TYPE_USB, null);
                        return false;
                    // A tethering request first tells the tethering listener, then falls through
                    // to report the network to the other listeners.
                    case MSG_REQUEST_TETHERED:
                        notifyUsbAvailable();
                    case MSG_REQUEST_LOCAL_ONLY:
                        dispatchNetworkCallback(RdpNetworkInfo.TYPE_USB, null,
                                ifaceName, usbIp, clientIps);
                        break;
                    default:
                        return false;
                }
                logMessage(msg);
                return true;
            }
        }

        /**
         * Tethered mode: enter arms a 95 s detection timeout and starts tethering; disconnects,
         * timeouts and releases undo it.
         */
        class UsbTetheringState extends NetState {
            @Override
            public void enter() {
                logEnter();
                removeMessages(MSG_DETECT_IP_TIMEOUT);
                sendMessageDelayed(MSG_DETECT_IP_TIMEOUT, 95000L);
                startUsbTethered();
            }

            @Override
            public void exit() {
                // Stops the detection thread so it cannot post a stale result after leaving.
                clearDetecting();
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_USB_DISCONNECTED:
                        notifyNetworkLost(RdpNetworkInfo.TYPE_USB, null);
                        stopUsbTethered();
                        transitionTo(defaultState);
                        break;
                    case MSG_USB_CONNECTED:
                        int arg1 = msg.arg1;
                        int arg2 = msg.arg2;
                        // While discoveryState is active, a connect message without NCM, RNDIS or
                        // ready flag reports the network lost; with neither flag set, arg1 0 and
                        // arg2 0, the machine falls back to idle.
                        if (getCurrentState() == discoveryState && arg1 == 0) {
                            notifyNetworkLost(RdpNetworkInfo.TYPE_USB, null);
                        }
                        if (arg1 == 0 && arg2 == 0) {
                            transitionTo(idleState);
                        }
                        break;
                    // Stops tethering but stays in this state.
                    case MSG_RELEASE_NETWORK:
                        stopUsbTethered();
                        break;
                    // No IPs within 95 s: reports loss and stops tethering without changing state.
                    case MSG_DETECT_IP_TIMEOUT:
                        notifyNetworkLost(RdpNetworkInfo.TYPE_USB, null);
                        stopUsbTethered();
                        break;
                    case MSG_REQUEST_LOCAL_ONLY:
                    case MSG_REQUEST_TETHERED:
                        break;
                    default:
                        return false;
                }
                logMessage(msg);
                return true;
            }
        }

        /**
         * Reached from the root on MSG_USB_LOCAL_ONLY; reports the local-only USB network as soon
         * as it is entered.
         */
        class UsbLocalOnlyState extends NetState {
            @Override
            public void enter() {
                logEnter();
                removeMessages(MSG_DETECT_IP_TIMEOUT);
                dispatchNetworkCallback(RdpNetworkInfo.TYPE_USB, null,
                        ifaceName, usbIp, clientIps);
                UsbDiscoveryManager usbDiscoveryManager = UsbDiscoveryManager.getInstance(appContext);
                usbDiscoveryManager.discoverServices();
            }

            @Override
            public void exit() {
                usbIp = null;
                clientIps = null;
                UsbDiscoveryManager usbDiscoveryManager = UsbDiscoveryManager.getInstance(appContext);
                usbDiscoveryManager.stopServiceDiscovery();
            }

            @Override
            public boolean processMessage(Message msg) {
                // Repeated detection results and stale timeouts are absorbed; other messages rise
                // to UsbWaitState.
                switch (msg.what) {
                    case MSG_USB_LOCAL_ONLY:
                    case MSG_DETECT_IP_TIMEOUT:
                        break;
                    case MSG_REQUEST_LOCAL_ONLY:
                        dispatchNetworkCallback(RdpNetworkInfo.TYPE_USB, null,
                                ifaceName, usbIp, clientIps);
                        break;
                    default:
                        return false;
                }
                logMessage(msg);
                return true;
            }
        }

        /**
         * Local-only setup phase: enter arms a 20 s detection timeout and starts local-only mode;
         * it can hand over to tethering.
         */
        class UsbWaitState extends NetState {
            @Override
            public void enter() {
                logEnter();
                removeMessages(MSG_DETECT_IP_TIMEOUT);
                sendMessageDelayed(MSG_DETECT_IP_TIMEOUT, 20000L);
                startUsbLocalOnly();
            }

            @Override
            public void exit() {
                clearDetecting();
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_USB_DISCONNECTED:
                        notifyNetworkLost(RdpNetworkInfo.TYPE_USB, null);
                        stopUsbLocalOnly();
                        transitionTo(defaultState);
                        break;
                    case MSG_USB_CONNECTED:
                        int arg1 = msg.arg1;
                        int arg2 = msg.arg2;
                        // With neither flag set the link is lost; with both set but the cached
                        // core flags lacking ready-for-USB, the flag is cleared and tethering
                        // takes over without asking the core for it.
                        if (arg1 == 0 && arg2 == 0) {
                            notifyNetworkLost(RdpNetworkInfo.TYPE_USB, null);
                            transitionTo(idleState);
                        } else if (arg1 == 1 && arg2 == 1 && (coreFlags & FLAG_READY_FOR_USB) == 0L) {
                            // USB network function is up but the core is not ready for USB
                            PrefsHelper.putDefaultBoolean(appContext, tetheredByUsKey, Boolean.FALSE);
                            transitionTo(tetheredState);
                        }
                        break;
                    case MSG_RELEASE_NETWORK:
                        // Stops local-only mode and stays here.
                        stopUsbLocalOnly();
                        break;
                    case MSG_DETECT_IP_TIMEOUT:
                        notifyNetworkLost(RdpNetworkInfo.TYPE_USB, null);
                        stopUsbLocalOnly();
                        break;
                    case MSG_REQUEST_LOCAL_ONLY:
                        break;
                    case MSG_REQUEST_TETHERED:
                        // Switching modes stops local-only, waits one second on this thread, marks
                        // the mode as requested and enters tethering, which then asks the core for
                        // it.
                        stopUsbLocalOnly();
                        RdpNetworkManager.waitOneSecond();
                        PrefsHelper.putDefaultBoolean(appContext, tetheredByUsKey, Boolean.TRUE);
                        transitionTo(tetheredState);
                        break;
                    default:
                        return false;
                }
                logMessage(msg);
                return true;
            }
        }

        /**
         * USB is connected but no mode is active; a connect with arg1 1 or an explicit request
         * picks a mode.
         */
        class UsbIdleState extends NetState {
            @Override
            public void enter() {
                logEnter();
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_USB_CONNECTED:
                        // Like the root, the cached ready-for-USB flag picks local-only over
                        // tethering.
                        if (msg.arg1 == 1)  {
                            boolean readyForUsb = (coreFlags & FLAG_READY_FOR_USB) != 0L;
                            if (readyForUsb) {
                                transitionTo(tetherWaitState);
                            } else {
                                transitionTo(tetheredState);
                            }
                        }
                        break;
                    case MSG_REQUEST_LOCAL_ONLY:
                        PrefsHelper.putDefaultBoolean(appContext, tetheredByUsKey, Boolean.TRUE);
                        transitionTo(tetherWaitState);
                        break;
                    case MSG_REQUEST_TETHERED:
                        PrefsHelper.putDefaultBoolean(appContext, tetheredByUsKey, Boolean.TRUE);
                        transitionTo(tetheredState);
                        break;
                    default:
                        return false;
                }
                logMessage(msg);
                return true;
            }
        }

        /**
         * USB is disconnected; repeated disconnects are absorbed.
         */
        class UsbDefaultState extends NetState {
            @Override
            public void enter() {
                logEnter();
            }

            @Override
            public boolean processMessage(Message msg) {
                if (msg.what == MSG_USB_DISCONNECTED) {
                    logMessage(msg);
                    return true;
                } else if (msg.what == MSG_REQUEST_LOCAL_ONLY
                        || msg.what == MSG_REQUEST_TETHERED) {
                    // A request is answered with a loss report, then returns false so the root
                    // also records it as pending, or reports again when FeatureGate is enabled.
                    notifyNetworkLost(RdpNetworkInfo.TYPE_USB, null);
                }
                return false;
            }
        }

        /**
         * Top of the USB tree; enter reads the sticky USB broadcast so the current USB state is
         * handled at start.
         */
        class UsbRootState extends NetState {
            @Override
            public void enter() {
                logEnter();
                IntentFilter usbFilter = new IntentFilter();
                usbFilter.addAction(ACTION_USB_STATE);
                Intent stateIntent = appContext.registerReceiver(null, usbFilter);
                handleUsbStateIntent(stateIntent);
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_USB_DISCONNECTED:
                        // Connect and disconnect are acted on only while the core is bound;
                        // otherwise the machine stays where it is.
                        if (coreConnected) {
                            if (pendingMessage != 0) {
                                pendingMessage = 0;
                                notifyNetworkLost(RdpNetworkInfo.TYPE_USB, null);
                            }
                            transitionTo(defaultState);
                        }
                        break;
                    case MSG_USB_CONNECTED:
                        if (coreConnected) {
                            // The USB function or ready flag picks the mode; without them a
                            // pending request picks it, and with neither the machine waits in
                            // idle.
                            if (msg.arg1 == 1) {
                                if ((coreFlags & FLAG_READY_FOR_USB) != 0L) {
                                    transitionTo(tetherWaitState);
                                } else {
                                    transitionTo(tetheredState);
                                }
                            } else if (pendingMessage == MSG_REQUEST_LOCAL_ONLY) {
                                PrefsHelper.putDefaultBoolean(appContext, tetheredByUsKey, Boolean.TRUE);
                                transitionTo(tetherWaitState);
                            } else if (pendingMessage == MSG_REQUEST_TETHERED) {
                                PrefsHelper.putDefaultBoolean(appContext, tetheredByUsKey, Boolean.TRUE);
                                transitionTo(tetheredState);
                            } else {
                                transitionTo(idleState);
                            }
                            // Any pending request is consumed by this connect.
                            pendingMessage = 0;
                        }
                        break;
                    // Detection results rise here from the setup states and move to the state that
                    // reports the network.
                    case MSG_USB_LOCAL_ONLY:
                        transitionTo(localOnlyState);
                        break;
                    case MSG_USB_TETHERED:
                        transitionTo(discoveryState);
                        break;
                    // With FeatureGate enabled, requests are refused with a loss report; otherwise
                    // they wait as pending for the next USB connect.
                    case MSG_REQUEST_LOCAL_ONLY:
                        if (FeatureGate.isEnabled()) {
                            notifyNetworkLost(RdpNetworkInfo.TYPE_USB, null);
                            break;
                        }
                        pendingMessage = MSG_REQUEST_LOCAL_ONLY;
                        break;
                    case MSG_REQUEST_TETHERED:
                        if (FeatureGate.isEnabled()) {
                            notifyNetworkLost(RdpNetworkInfo.TYPE_USB, null);
                            break;
                        }
                        pendingMessage = MSG_REQUEST_TETHERED;
                        break;
                    // If the flag says the mode was requested here and the core reports tethering,
                    // USB functions and tethering are turned off and the flag cleared; then falls
                    // through.
                    case MSG_CORE_CONNECTED:
                        if (PrefsHelper.getDefaultBoolean(appContext, tetheredByUsKey, false)
                                && coreManager.isTethering()) {
                            coreManager.setUsbFunctions(0L);
                            coreManager.stopTethering();
                            coreManager.setTetheringEnabled(false);
                            PrefsHelper.putDefaultBoolean(appContext, tetheredByUsKey, Boolean.FALSE);
                        }
                    // Both core events send the machine back to rootState, leaving any child
                    // state.
                    case MSG_CORE_DISCONNECTED:
                        transitionTo(rootState);
                        break;
                    default:
                        return false;
                }
                logMessage(msg);
                return true;
            }
        }
    }

    /**
     * Tracks the proxied USB channel: connected is a child of disconnected, and channel state
     * callbacks toggle between them. Connecting creates the proxy server and reports a loopback
     * network; disconnecting stops it and reports the loss.
     */
    private class RenneRixStateMachine extends NetStateMachine {
        static final int MSG_USB_PROXY_CONNECTED = 0;
        static final int MSG_USB_PROXY_DISCONNECTED = 1;

        private ProxyServer proxyHelper;
        final String[] msgNames = {
                "MSG_USB_PROXY_CONNECTED",
                "MSG_USB_PROXY_DISCONNECTED",
        };
        /**
         * Registered with the channel manager in the constructor; callbacks only post messages, so
         * state work runs on this machine's thread.
         */
        UsbChannelStateListener channelListener = new UsbChannelStateListener() {
            @Override
            public void onUsbChannelStateChange(boolean connected) {
                if (connected) {
                    sendMessage(MSG_USB_PROXY_CONNECTED);
                } else {
                    sendMessage(MSG_USB_PROXY_DISCONNECTED);
                }
            }
        };
        private final NetState disconnectedState;
        private final NetState connectedState;
        private UsbAccessoryChannel proxyManager = UsbAccessoryChannel.getInstance(appContext);
        private UsbChannelManager proxyChannel = UsbChannelManager.getInstance();

        /**
         * The channel listener is added before start(), so early callbacks post messages that wait
         * until the machine runs.
         */
        protected RenneRixStateMachine() {
            super("RenneRixNetSM");
            disconnectedState = new RenneRixDisconnectedState();
            connectedState = new RenneRixConnectedState();
            proxyChannel.addStateListener(channelListener);
            addState(disconnectedState);
            addState(connectedState, disconnectedState);
            setInitialState(disconnectedState);
            start();
        }

        public void forwardProxyCommand(int command) {
            if (proxyHelper != null) {
                proxyHelper.stopPort(command);
            }
        }

        public int getProxyPort() {
            if (proxyHelper != null) {
                return proxyHelper.getPort();
            }
            return -1;
        }

        @Override
        protected String getMessageName(int msg) {
            return msgNames[msg];
        }

        private class RenneRixConnectedState extends NetState {

            @Override
            public void enter() {
                logEnter();
                renneRixConnected = true;
                proxyHelper = new ProxyServer(appContext);
                notifyRenneRixStateChanged(true);
                // The proxy network uses the loopback address for both the phone IP and the single
                // client IP, with no interface name.
                ArrayList<String> connectIps = new ArrayList<>();
                connectIps.add("127.0.0.1");
                dispatchNetworkCallback(RdpNetworkInfo.TYPE_USB_PROXY, null,
                        null, "127.0.0.1", connectIps);
            }

            @Override
            public void exit() {
                // The flag is cleared and the proxy stopped before listeners are told, so
                // callbacks read the disconnected state.
                renneRixConnected = false;
                if (proxyHelper != null) {
                    proxyHelper.stop();
                    proxyHelper = null;
                }
                notifyRenneRixStateChanged(false);
                notifyNetworkLost(RdpNetworkInfo.TYPE_USB_PROXY, null);
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    // Only a disconnect is handled here; moving to the parent exits this state and
                    // runs its cleanup.
                    case MSG_USB_PROXY_DISCONNECTED:
                        break;
                    default: return false;
                }
                transitionTo(disconnectedState);
                logMessage(msg);
                return true;
            }
        }

        private class RenneRixDisconnectedState extends NetState {

            @Override
            public void enter() {
                logEnter();
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_USB_PROXY_CONNECTED:
                        break;
                    default: return false;
                }
                transitionTo(connectedState);
                logMessage(msg);
                return true;
            }
        }
    }

    /**
     * Wi-Fi Direct link machine. A request in idle stores the peer name and optional group details
     * and moves to device; device looks at the current group and goes to connected, connecting or
     * discovery. Discovery finds the peer, connecting joins it or its named group, and connected
     * reads connection info and reports the network. Failures report loss and fall back to idle
     * or, when the core or P2P goes away, to disabled.
     */
    private class WifiDirectStateMachine extends NetStateMachine {

        private static final int MSG_CORE_CONNECTED = 0;
        private static final int MSG_CORE_DISCONNECTED = 1;
        private static final int MSG_WIFI_DIRECT_DISABLED = 2;
        private static final int MSG_WIFI_DIRECT_ENABLED = 3;
        private static final int MSG_WIFI_DIRECT_DEVICE_AVAILABLE = 4;
        private static final int MSG_WIFI_DIRECT_DISCOVERY_STATE = 5;
        private static final int MSG_WIFI_DIRECT_DISCOVER_SUCCESS = 6;
        private static final int MSG_WIFI_DIRECT_DISCOVER_FAILURE = 7;
        private static final int MSG_WIFI_DIRECT_STOP_DISCOVER_SUCCESS = 8;
        private static final int MSG_WIFI_DIRECT_STOP_DISCOVER_FAILURE = 9;
        private static final int MSG_WIFI_DIRECT_PEERS_AVAILABLE = 10;
        private static final int MSG_WIFI_DIRECT_CONNECT_SUCCESS = 11;
        private static final int MSG_WIFI_DIRECT_CONNECT_FAILURE = 12;
        private static final int MSG_WIFI_DIRECT_CANCEL_CONNECT_SUCCESS = 13;
        private static final int MSG_WIFI_DIRECT_CANCEL_CONNECT_FAILURE = 14;
        private static final int MSG_WIFI_DIRECT_DISCONNECT_SUCCESS = 15;
        private static final int MSG_WIFI_DIRECT_DISCONNECT_FAILURE = 16;
        private static final int MSG_WIFI_DIRECT_CONNECTION_AVAILABLE = 17;
        private static final int MSG_RELEASE_NETWORK = 18;
        private static final int MSG_DETECT_IP_TIMEOUT = 19;
        private static final int MSG_REQUEST_WIFI_DIRECT = 20;
        private static final int MSG_WIFI_DIRECT_DELETE_GROUP_SUCCESS = 21;
        private static final int MSG_WIFI_DIRECT_DELETE_GROUP_FAILURE = 22;
        private static final int MSG_WIFI_DIRECT_GROUP_AVAILABLE = 23;
        private static final int MSG_WIFI_DIRECT_REMOVE_GROUP_SUCCESS = 24;
        private static final int MSG_WIFI_DIRECT_REMOVE_GROUP_FAILURE = 25;
        private static final int MSG_WIFI_DIRECT_CONNECTED = 26;

        /**
         * Peer and group details come from the request and from discovery; releaseNetwork clears
         * them.
         */
        private String peerName;
        private String peerAddress;
        private String groupSsid;
        private String groupPassphrase;
        private int groupFrequency;
        private String phoneIp;
        private List<String> clientIps;

        final String[] msgNames = {
                "MSG_CORE_CONNECTED",
                "MSG_CORE_DISCONNECTED",
                "MSG_WIFI_DIRECT_DISABLED",
                "MSG_WIFI_DIRECT_ENABLED",
                "MSG_WIFI_DIRECT_DEVICE_AVAILABLE",
                "MSG_WIFI_DIRECT_DISCOVERY_STATE",
                "MSG_WIFI_DIRECT_DISCOVER_SUCCESS",
                "MSG_WIFI_DIRECT_DISCOVER_FAILURE",
                "MSG_WIFI_DIRECT_STOP_DISCOVER_SUCCESS",
                "MSG_WIFI_DIRECT_STOP_DISCOVER_FAILURE",
                "MSG_WIFI_DIRECT_PEERS_AVAILABLE",
                "MSG_WIFI_DIRECT_CONNECT_SUCCESS",
                "MSG_WIFI_DIRECT_CONNECT_FAILURE",
                "MSG_WIFI_DIRECT_CANCEL_CONNECT_SUCCESS",
                "MSG_WIFI_DIRECT_CANCEL_CONNECT_FAILURE",
                "MSG_WIFI_DIRECT_DISCONNECT_SUCCESS",
                "MSG_WIFI_DIRECT_DISCONNECT_FAILURE",
                "MSG_WIFI_DIRECT_CONNECTION_AVAILABLE",
                "MSG_RELEASE_NETWORK",
                "MSG_DETECT_IP_TIMEOUT",
                "MSG_REQUEST_WIFI_DIRECT",
                "MSG_WIFI_DIRECT_DELETE_GROUP_SUCCESS",
                "MSG_WIFI_DIRECT_DELETE_GROUP_FAILURE",
                "MSG_WIFI_DIRECT_GROUP_AVAILABLE",
                "MSG_WIFI_DIRECT_REMOVE_GROUP_SUCCESS",
                "MSG_WIFI_DIRECT_REMOVE_GROUP_FAILURE",
                "MSG_WIFI_DIRECT_CONNECTED",
        };
        /**
         * Indexed by WifiP2pDevice.status, so the order must follow the platform's status codes 0
         * to 4.
         */
        private final String[] peerStateNames = {"CONNECTED", "INVITED", "FAILED", "AVAILABLE", "UNAVAILABLE"};

        /**
         * A state of 1 is treated as P2P disabled, any other value as enabled.
         */
        private final IStateListener p2pStateListener = new IStateListener.Stub() {
            @Override
            public void onP2pStateAvailable(int state) {
                if (state == 1) {
                    WifiDirectStateMachine.this.sendMessage(MSG_WIFI_DIRECT_DISABLED);
                } else {
                    WifiDirectStateMachine.this.sendMessage(MSG_WIFI_DIRECT_ENABLED);
                }
            }
        };
        /**
         * Each P2P callback posts its payload as the message object, moving the work from the
         * binder thread to this machine's thread.
         */
        private final IDeviceInfoListener deviceInfoListener = new IDeviceInfoListener.Stub() {
            @Override
            public void onDeviceInfoAvailable(WifiP2pDevice device) {
                WifiDirectStateMachine.this.sendMessage(MSG_WIFI_DIRECT_DEVICE_AVAILABLE, device);
            }
        };
        private final IGroupInfoListener groupInfoListener = new IGroupInfoListener.Stub() {
            @Override
            public void onGroupInfoAvailable(WifiP2pGroup group) {
                WifiDirectStateMachine.this.sendMessage(MSG_WIFI_DIRECT_GROUP_AVAILABLE, group);
            }
        };
        private final IDiscoveryStateListener discoveryStateListener = new IDiscoveryStateListener.Stub() {
            @Override
            public void onDiscoveryStateAvailable(int state) {
                WifiDirectStateMachine.this.sendMessage(MSG_WIFI_DIRECT_DISCOVERY_STATE, state);
            }
        };
        private final IPeerListListener peerListListener = new IPeerListListener.Stub() {
            @Override
            public void onPeersAvailable(WifiP2pDeviceList list) {
                WifiDirectStateMachine.this.sendMessage(MSG_WIFI_DIRECT_PEERS_AVAILABLE, list);
            }
        };
        private final IConnectionInfoListener connectionInfoListener = new IConnectionInfoListener.Stub() {
            @Override
            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                WifiDirectStateMachine.this.sendMessage(MSG_WIFI_DIRECT_CONNECTION_AVAILABLE, info);
            }
        };
        /**
         * One listener per P2P action, turning its success or failure into the paired message.
         */
        private final P2pActionListener discoverListener =
                new P2pActionListener(MSG_WIFI_DIRECT_DISCOVER_SUCCESS, MSG_WIFI_DIRECT_DISCOVER_FAILURE);
        private final P2pActionListener stopDiscoverListener =
                new P2pActionListener(MSG_WIFI_DIRECT_STOP_DISCOVER_SUCCESS, MSG_WIFI_DIRECT_STOP_DISCOVER_FAILURE);
        private final P2pActionListener connectListener =
                new P2pActionListener(MSG_WIFI_DIRECT_CONNECT_SUCCESS, MSG_WIFI_DIRECT_CONNECT_FAILURE);
        private final P2pActionListener disconnectListener =
                new P2pActionListener(MSG_WIFI_DIRECT_DISCONNECT_SUCCESS, MSG_WIFI_DIRECT_DISCONNECT_FAILURE);
        private final P2pActionListener cancelConnectListener =
                new P2pActionListener(MSG_WIFI_DIRECT_CANCEL_CONNECT_SUCCESS, MSG_WIFI_DIRECT_CANCEL_CONNECT_FAILURE);
        private final P2pActionListener deleteGroupListener =
                new P2pActionListener(MSG_WIFI_DIRECT_DELETE_GROUP_SUCCESS, MSG_WIFI_DIRECT_DELETE_GROUP_FAILURE);
        private final P2pActionListener removeGroupListener =
                new P2pActionListener(MSG_WIFI_DIRECT_REMOVE_GROUP_SUCCESS, MSG_WIFI_DIRECT_REMOVE_GROUP_FAILURE);
        private boolean detecting = false;
        private WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        private final NetState rootState = new WifiDirectRootState();
        private final NetState disabledState = new WifiDirectDisabledState();
        private final NetState idleState = new WifiDirectIdleState();
        private final NetState deviceState = new WifiDirectDeviceState();
        private final NetState discoveryState = new WifiDirectDiscoveryState();
        private final NetState connectingState = new WifiDirectConnectingState();
        private final NetState connectedState = new WifiDirectConnectedState();

        /**
         * Every working state sits under idle, so messages they skip rise to idle and then root.
         */
        private WifiDirectStateMachine() {
            super("WifiDirectNetSM");
            addState(rootState);
            addState(disabledState, rootState);
            addState(idleState, rootState);
            addState(deviceState, idleState);
            addState(discoveryState, idleState);
            addState(connectingState, idleState);
            addState(connectedState, idleState);
            setInitialState(rootState);
            start();
        }

        /**
         * Ends the IP detection loop; detectIps has no sequence guard.
         */
        private void clearDetecting() {
            if (detecting) {
                detecting = false;
            }
        }

        public void checkWifiDirectState() {
            if (isWifiDirectAvailable()) {
                sendMessage(MSG_WIFI_DIRECT_ENABLED);
            } else {
                sendMessage(MSG_WIFI_DIRECT_DISABLED);
            }
        }

        /**
         * Needs aidlLevel14Supported, the hotspot not enabled and Wi-Fi enabled.
         */
        private boolean isWifiDirectAvailable() {
            log("FEATURE_WIFI_DIRECT:" + MotoDesktopCoreFeature.aidlLevel14Supported
                    + " hotspot:" + (wifiManager.getWifiApState()
                    == WifiManager.WIFI_AP_STATE_ENABLED)
                    + " isWifiEnabled:" + wifiManager.isWifiEnabled());
            return MotoDesktopCoreFeature.aidlLevel14Supported &&
                    wifiManager.getWifiApState() != WifiManager.WIFI_AP_STATE_ENABLED &&
                    wifiManager.isWifiEnabled();
        }

        /**
         * Polls the P2P interface's client list every 50 ms until non-null, then posts msg unless
         * detection was cleared meanwhile.
         */
        private void detectIps(final int msg) {
            if (detecting) {
                return;
            }
            log("detectIps Msg:" + msgNames[msg]);
            detecting = true;
            new Thread() {
                @Override
                public void run() {
                    List<String> clientIps = NetUtils.getIpsByMac(WIFI_DIRECT_IFACE);
                    log("startDetectIps clientIps");
                    while (clientIps == null && detecting) {
                        sleepShort();
                        clientIps = NetUtils.getIpsByMac(WIFI_DIRECT_IFACE);
                    }
                    log("detectIps clientIps:" + clientIps + ", mDetecting:" + detecting);
                    if (detecting) {
                        sendMessage(msg);
                    }
                    detecting = false;
                }
            }.start();
        }

        /**
         * Acts only when peerName matches the current peer, ignoring case; details are cleared
         * before the release message is handled, so its loss report carries a null name.
         */
        public void releaseNetwork(String peerName) {
            AppLog.debug("RdpNetworkManager", "releaseNetwork " + getName()
                    + ", peerName:" + peerName + ", mPeerName:" + this.peerName);
            if (!TextUtils.isEmpty(peerName) && peerName.equalsIgnoreCase(this.peerName)) {
                wifiDirectNetwork = null;
                this.peerName = null;
                peerAddress = null;
                groupSsid = null;
                groupPassphrase = null;
                groupFrequency = 0;
                sendMessage(MSG_RELEASE_NETWORK);
            }
        }

        /**
         * An empty or null list reports a loss at once on the caller's thread; notify goes in
         * arg1, and a join waits 20 s before the request is processed.
         */
        public void requestNetwork(List<String> infos, boolean join, boolean notify) {
            if (infos != null && infos.size() > 0) {
                AppLog.debug(TAG, "{ " + getName() + " }  requestNetwork infos:" + infos);
                if (join) {
                    sendMessageDelayed(MSG_REQUEST_WIFI_DIRECT, notify ? 1 : 0, 0, infos, 20000L);
                } else {
                    sendMessage(MSG_REQUEST_WIFI_DIRECT, notify ? 1 : 0, 0, infos);
                }
            } else {
                notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI_DIRECT, peerName);
            }
        }

        public void notifyCoreState(boolean available) {
            if (available) {
                sendMessage(MSG_CORE_CONNECTED);
            } else {
                sendMessage(MSG_CORE_DISCONNECTED);
            }
        }

        @Override
        protected String getMessageName(int msg) {
            return msgNames[msg];
        }

        /**
         * Failure messages carry the reason in arg1; reasons is indexed by that value, so only 0
         * to 2 are named.
         */
        private class P2pActionListener extends IActionListener.Stub {
            public final String[] reasons = {"ERROR", "P2P_UNSUPPORTED", "BUSY"};
            private final int successMsg;
            private final int failureMsg;

            public P2pActionListener(int successMsg, int failureMsg) {
                this.successMsg = successMsg;
                this.failureMsg = failureMsg;
            }

            @Override
            public void onFailure(int reason) {
                WifiDirectStateMachine.this.log(msgNames[failureMsg] + " reason:" + reasons[reason]);
                WifiDirectStateMachine.this.sendMessage(failureMsg, reason);
            }

            @Override
            public void onSuccess() {
                WifiDirectStateMachine.this.sendMessage(successMsg);
            }
        }

        /**
         * Entered once a group exists; enter requests connection info, whose answer fills the
         * phone and client IPs and reports the network.
         */
        private class WifiDirectConnectedState extends NetState {

            @Override
            public void enter() {
                logEnter();
                coreManager.requestConnectionInfo(connectionInfoListener);
            }

            @Override
            public void exit() {
                // Only the flag is cleared on exit; leaving through a release does not report the
                // loss here.
                wifiDirectConnected = false;
            }

            @Override
            public boolean processMessage(Message msg) {
                String desc;
                switch (msg.what) {
                    // A failed group removal gives up the link and returns to idle.
                    case MSG_WIFI_DIRECT_DISCONNECT_FAILURE:
                        transitionTo(idleState);
                        desc = null;
                        break;
                    case MSG_WIFI_DIRECT_CONNECTION_AVAILABLE: {
                        WifiP2pInfo p2pInfo = (WifiP2pInfo) msg.obj;
                        desc = p2pInfo.toString();
                        // As group owner the phone IP is the owner address and clients come from
                        // the P2P interface's client list; as client the phone IP is the
                        // interface's own and the only client is the group owner. Example: owner
                        // with one client A reports clients [A].
                        if (p2pInfo.groupFormed) {
                            clientIps = new ArrayList<>();
                            if (p2pInfo.isGroupOwner) {
                                phoneIp = p2pInfo.groupOwnerAddress.getHostAddress();
                                List<String> groupClients = NetUtils.getIpsByMac(WIFI_DIRECT_IFACE);
                                if (groupClients == null) {
                                    notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI_DIRECT, peerName);
                                    transitionTo(idleState);
                                    break;
                                }
                                clientIps.addAll(groupClients);
                            } else {
                                phoneIp = NetUtils.getInterfaceIp(WIFI_DIRECT_IFACE);
                                clientIps.add(p2pInfo.groupOwnerAddress.getHostAddress());
                            }
                            removeMessages(MSG_DETECT_IP_TIMEOUT);
                            wifiDirectConnected = true;
                            dispatchNetworkCallback(RdpNetworkInfo.TYPE_WIFI_DIRECT,
                                    peerName, WIFI_DIRECT_IFACE, phoneIp, clientIps);
                            break;
                        }
                        notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI_DIRECT, peerName);
                        transitionTo(idleState);
                        break;
                    }
                    // A release removes the group; the result is not handled in this state.
                    case MSG_RELEASE_NETWORK:
                        coreManager.removeGroup(disconnectListener);
                        desc = null;
                        break;
                    case MSG_DETECT_IP_TIMEOUT:
                        desc = null;
                        break;
                    // notify 0 or the same peer re-reports the current network; a different peer
                    // drops back to idle and re-posts the request there to start over.
                    case MSG_REQUEST_WIFI_DIRECT: {
                        int notify = msg.arg1;
                        logProcessMessage(msg, "Connect to new pc:" + notify);
                        if (notify == 0) {
                            dispatchNetworkCallback(RdpNetworkInfo.TYPE_WIFI_DIRECT, peerName,
                                    WIFI_DIRECT_IFACE, phoneIp, clientIps);
                            desc = null;
                            break;
                        }
                        String newName = (String) ((List) msg.obj).get(0);
                        if (newName.equals(peerName)) {
                            dispatchNetworkCallback(RdpNetworkInfo.TYPE_WIFI_DIRECT, peerName,
                                    WIFI_DIRECT_IFACE, phoneIp, clientIps);
                            desc = null;
                            break;
                        }
                        transitionTo(idleState);
                        sendMessage(MSG_REQUEST_WIFI_DIRECT, msg.obj);
                        desc = null;
                        break;
                    }
                    default:
                        return false;
                }
                logProcessMessage(msg, desc);
                return true;
            }
        }

        /**
         * Joins the peer: by device address when no group name is known, else by group name and
         * passphrase, adding the frequency when it is positive.
         */
        private class WifiDirectConnectingState extends NetState {
            private boolean connectPending = false;

            @Override
            public void enter() {
                logEnter();
                // The first group-not-formed report after connecting is expected and only clears
                // this flag.
                connectPending = true;
                if (TextUtils.isEmpty(groupSsid)) {
                    WifiP2pConfig config = new WifiP2pConfig();
                    config.deviceAddress = peerAddress;
                    coreManager.connect(config, connectListener);
                } else {
                    WifiP2pConfig.Builder builder = new WifiP2pConfig.Builder();
                    if (groupFrequency > 0) {
                        builder.setGroupOperatingFrequency(groupFrequency);
                    }
                    WifiP2pConfig config = builder
                            .setNetworkName(groupSsid)
                            .setPassphrase(groupPassphrase)
                            .build();
                    log("Connect to wifi group:" + groupSsid
                            + " freq:" + groupFrequency);
                    coreManager.connect(config, connectListener);
                }
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CORE_DISCONNECTED:
                    case MSG_WIFI_DIRECT_DISABLED:
                    case MSG_WIFI_DIRECT_CONNECT_FAILURE:
                    case MSG_DETECT_IP_TIMEOUT:
                    case MSG_WIFI_DIRECT_DELETE_GROUP_FAILURE:
                        notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI_DIRECT, peerName);
                    // Failures report loss, then fall into the release cleanup, which cancels the
                    // connect; core or P2P loss ends in disabled, others in idle.
                    case MSG_RELEASE_NETWORK:
                        removeMessages(MSG_DETECT_IP_TIMEOUT);
                        clearDetecting();
                        peerName = null;
                        peerAddress = null;
                        coreManager.cancelConnect(cancelConnectListener);
                        if (msg.what == MSG_CORE_DISCONNECTED || msg.what == MSG_WIFI_DIRECT_DISABLED) {
                            transitionTo(disabledState);
                        } else {
                            transitionTo(idleState);
                        }
                        break;
                    // A connect success only means the request was accepted; the state waits for
                    // connection info.
                    case MSG_WIFI_DIRECT_CONNECT_SUCCESS:
                    case MSG_REQUEST_WIFI_DIRECT:
                        break;
                    case MSG_WIFI_DIRECT_CONNECTED:
                        transitionTo(connectedState);
                        break;
                    case MSG_WIFI_DIRECT_DELETE_GROUP_SUCCESS:
                        transitionTo(deviceState);
                        break;
                    case MSG_WIFI_DIRECT_CONNECTION_AVAILABLE:
                        WifiP2pInfo p2pInfo = (WifiP2pInfo) msg.obj;
                        logProcessMessage(msg, "WifiP2pInfo:" + p2pInfo);
                        // As group owner, IPs are detected first and MSG_WIFI_DIRECT_CONNECTED
                        // moves on; as client the move is immediate.
                        if (p2pInfo.groupFormed) {
                            if (p2pInfo.isGroupOwner) {
                                detectIps(MSG_WIFI_DIRECT_CONNECTED);
                            } else {
                                transitionTo(connectedState);
                            }
                        } else if (connectPending) {
                            connectPending = false;
                        } else {
                            // A later not-formed report deletes the persistent group for this
                            // peer; success retries from device, failure reports loss.
                            coreManager.deletePersistentGroup(peerName, deleteGroupListener);
                        }
                        break;
                    default:
                        return false;
                }
                logMessage(msg);
                return true;
            }
        }

        /**
         * Finds the requested peer: enter asks for the discovery state, which either starts
         * discovery or asks for the current peer list.
         */
        private class WifiDirectDiscoveryState extends NetState {

            @Override
            public void enter() {
                logEnter();
                coreManager.requestDiscoveryState(discoveryStateListener);
            }

            @Override
            public boolean processMessage(Message msg) {
                String desc = null;
                switch (msg.what) {
                    case MSG_CORE_DISCONNECTED:
                    case MSG_WIFI_DIRECT_DISABLED:
                    case MSG_WIFI_DIRECT_DISCOVER_FAILURE:
                    case MSG_DETECT_IP_TIMEOUT:
                        notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI_DIRECT, peerName);
                    case MSG_RELEASE_NETWORK:
                        peerName = null;
                        peerAddress = null;
                        removeMessages(MSG_DETECT_IP_TIMEOUT);
                        coreManager.stopPeerDiscovery(stopDiscoverListener);
                        if (msg.what == MSG_CORE_DISCONNECTED || msg.what == MSG_WIFI_DIRECT_DISABLED) {
                            transitionTo(disabledState);
                        } else {
                            transitionTo(idleState);
                        }
                        break;
                    case MSG_WIFI_DIRECT_DISCOVERY_STATE:
                        // arg1 1 is treated as stopped, so discovery is started; otherwise the
                        // peer list is requested.
                        if (msg.arg1 == 1) {
                            coreManager.discoverPeers(discoverListener);
                            desc = "discovery state: STOPPED";
                        } else {
                            coreManager.requestPeers(peerListListener);
                            desc = "discovery state: STARTED";
                        }
                        break;
                    case MSG_REQUEST_WIFI_DIRECT:
                        break;
                    case MSG_WIFI_DIRECT_PEERS_AVAILABLE:
                        WifiP2pDeviceList peerList = (WifiP2pDeviceList) msg.obj;
                        WifiP2pDevice found = null;
                        // The first peer whose name matches ignoring case and whose status is
                        // AVAILABLE is taken; with none, the state keeps waiting.
                        for (WifiP2pDevice peer : peerList.getDeviceList()) {
                            if (peer.deviceName.equalsIgnoreCase(peerName)
                                    && peer.status == WifiP2pDevice.AVAILABLE) {
                                found = peer;
                                break;
                            }
                        }
                        if (found != null) {
                            StringBuilder text = new StringBuilder();
                            text.append("Peers size: ").append(peerList.getDeviceList().size());
                            text.append(" Found: ").append(found.deviceName);
                            text.append(" State: ").append(peerStateNames[found.status]);
                            text.append(" mac: ").append(found.deviceAddress);
                            text.append(" isGroupOwner: ").append(found.isGroupOwner());
                            text.append(" displayPin: ").append(found.wpsDisplaySupported());
                            text.append(" providePin: ").append(found.wpsKeypadSupported());
                            text.append(" Pbc: ").append(found.wpsPbcSupported());
                            desc = text.toString();
                            peerAddress = found.deviceAddress;
                            peerName = found.deviceName;
                            transitionTo(connectingState);
                        } else {
                            desc = "peers size: " + peerList.getDeviceList().size();
                        }
                        break;
                    default:
                        return false;
                }
                logProcessMessage(msg, desc);
                return true;
            }
        }

        /**
         * Inspects the current device and group: enter asks for the P2P state, an enabled answer
         * asks for device info, and device info asks for group info.
         */
        private class WifiDirectDeviceState extends NetState {

            @Override
            public void enter() {
                logEnter();
                coreManager.requestP2pState(p2pStateListener);
            }

            @Override
            public boolean processMessage(Message msg) {
                String desc = null;
                switch (msg.what) {
                    case MSG_CORE_DISCONNECTED:
                    case MSG_WIFI_DIRECT_DISABLED:
                    case MSG_DETECT_IP_TIMEOUT:
                    case MSG_WIFI_DIRECT_REMOVE_GROUP_FAILURE:
                        notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI_DIRECT, peerName);
                    case MSG_RELEASE_NETWORK:
                        peerName = null;
                        peerAddress = null;
                        removeMessages(MSG_DETECT_IP_TIMEOUT);
                        if (msg.what == MSG_CORE_DISCONNECTED || msg.what == MSG_WIFI_DIRECT_DISABLED) {
                            transitionTo(disabledState);
                        } else {
                            transitionTo(idleState);
                        }
                        break;
                    // After a group is removed, device info is requested again to recheck from the
                    // start.
                    case MSG_WIFI_DIRECT_ENABLED:
                    case MSG_WIFI_DIRECT_REMOVE_GROUP_SUCCESS:
                        coreManager.requestDeviceInfo(deviceInfoListener);
                        break;
                    case MSG_WIFI_DIRECT_CONNECTION_AVAILABLE:
                    case MSG_REQUEST_WIFI_DIRECT:
                        break;
                    // A null device is treated as missing permission, so the link is given up.
                    case MSG_WIFI_DIRECT_DEVICE_AVAILABLE:
                        WifiP2pDevice device = (WifiP2pDevice) msg.obj;
                        logProcessMessage(msg, "device:" + device);
                        if (device != null) {
                            desc = "device state: " + peerStateNames[device.status];
                            coreManager.requestGroupInfo(groupInfoListener);
                        } else {
                            notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI_DIRECT, peerName);
                            transitionTo(idleState);
                            desc = "device no permission";
                        }
                        break;
                    case MSG_WIFI_DIRECT_GROUP_AVAILABLE:
                        WifiP2pGroup group = (WifiP2pGroup) msg.obj;
                        desc = "group:" + group;
                        if (group != null) {
                            // A group whose name equals the requested group name counts as
                            // connected without checking members.
                            if (group.getNetworkName().equals(groupSsid)) {
                                transitionTo(connectedState);
                                break;
                            }
                            // Members include the owner; as group owner the matched client's
                            // address is kept as the peer address. A group without the peer is
                            // removed.
                            List<WifiP2pDevice> clients = new ArrayList<>();
                            clients.addAll(group.getClientList());
                            clients.add(group.getOwner());
                            boolean found = false;
                            for (WifiP2pDevice client : clients) {
                                if (client.deviceName.equalsIgnoreCase(peerName)) {
                                    if (group.isGroupOwner()) {
                                        peerAddress = client.deviceAddress;
                                    }
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                transitionTo(connectedState);
                            } else {
                                coreManager.removeGroup(removeGroupListener);
                            }
                        } else {
                            // With no group, a known group name goes straight to connecting, else
                            // to discovery to find the peer.
                            if (!TextUtils.isEmpty(groupSsid)) {
                                transitionTo(connectingState);
                            } else {
                                transitionTo(discoveryState);
                            }
                        }
                        break;
                    default: return false;
                }
                logProcessMessage(msg, desc);
                return true;
            }
        }

        /**
         * Ready for a request; MSG_WIFI_DIRECT_ENABLED is absorbed so it does not rise to root.
         */
        private class WifiDirectIdleState extends NetState {

            @Override
            public void enter() {
                logEnter();
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WIFI_DIRECT_ENABLED:
                        break;
                    case MSG_REQUEST_WIFI_DIRECT:
                        // Example: four entries set peerName, groupSsid, groupPassphrase and, when
                        // the fourth is numeric, groupFrequency; one entry sets only peerName. An
                        // empty name reports loss; otherwise a 20 s timeout is armed before the
                        // device check.
                        List<String> infos = (List<String>) msg.obj;
                        peerName = infos.get(0);
                        if (infos.size() > 2) {
                            groupSsid = infos.get(1);
                            groupPassphrase = infos.get(2);
                            if (infos.size() > 3 && DesktopUtils.isNumeric(infos.get(3))) {
                                groupFrequency = Integer.parseInt(infos.get(3));
                            }
                        }
                        if (!TextUtils.isEmpty(peerName)) {
                            removeMessages(MSG_DETECT_IP_TIMEOUT);
                            sendMessageDelayed(MSG_DETECT_IP_TIMEOUT, 20000L);
                            transitionTo(deviceState);
                        } else {
                            notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI_DIRECT, peerName);
                        }
                        break;
                    default: return false;
                }
                logMessage(msg);
                return true;
            }
        }

        /**
         * Absorbs repeated disabled messages; MSG_WIFI_DIRECT_ENABLED rises to root, which moves
         * to idle.
         */
        private class WifiDirectDisabledState extends NetState {

            @Override
            public void enter() {
                logEnter();
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WIFI_DIRECT_DISABLED:
                        break;
                    default: return false;
                }
                logMessage(msg);
                return true;
            }
        }

        /**
         * Registers the P2P listeners when supported, then posts the current availability so root
         * moves to idle or disabled.
         */
        private class WifiDirectRootState extends NetState {

            @Override
            public void enter() {
                logEnter();
                if (MotoDesktopCoreFeature.aidlLevel14Supported) {
                    coreManager.registerP2pListeners(p2pStateListener,
                            deviceInfoListener, discoveryStateListener,
                            peerListListener, connectionInfoListener, null, null);
                }
                if (isWifiDirectAvailable()) {
                    sendMessage(MSG_WIFI_DIRECT_ENABLED);
                } else {
                    sendMessage(MSG_WIFI_DIRECT_DISABLED);
                }
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    // Drops any delayed join request still queued, then reports loss.
                    case MSG_RELEASE_NETWORK:
                        removeMessages(MSG_REQUEST_WIFI_DIRECT);
                        notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI_DIRECT, peerName);
                        break;
                    // A request reaching the root, as from disabled, is refused with a loss
                    // report.
                    case MSG_REQUEST_WIFI_DIRECT:
                        notifyNetworkLost(RdpNetworkInfo.TYPE_WIFI_DIRECT, peerName);
                        break;
                    // A core reconnect sends the machine back to rootState, leaving any child
                    // state.
                    case MSG_CORE_CONNECTED:
                        transitionTo(rootState);
                        break;
                    case MSG_CORE_DISCONNECTED:
                    case MSG_WIFI_DIRECT_DISABLED:
                        transitionTo(disabledState);
                        break;
                    case MSG_WIFI_DIRECT_ENABLED:
                        transitionTo(idleState);
                        break;
                    default: return false;
                }
                logMessage(msg);
                return true;
            }
        }
    }
}
