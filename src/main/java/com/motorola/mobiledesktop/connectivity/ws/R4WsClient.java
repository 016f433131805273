/*
 * Sets up and keeps one verified secure WebSocket to a paired PC for a remote client, trying USB,
 * USB proxy, Wi-Fi and Wi-Fi Direct at once and keeping the best one. connect() stores the
 * client's policies and requests each allowed network. Network callbacks then open sockets for
 * each PC address. The socket in the lowest-keyed slot of wsMap gets a token message, and the
 * other sockets are closed. All state changes run on one single-thread executor, moving status
 * from creating to verifying to connected or failed. A timer bounds the creating and verifying
 * phases, and results reach the caller through WsClientListener.
 */
package com.motorola.mobiledesktop.connectivity.ws;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.connectivity.bean.Device;
import com.motorola.mobiledesktop.connectivity.bean.R4Data;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager.R4NetworkInfo;
import com.motorola.mobiledesktop.manager.TetheringManager;
import com.motorola.mobiledesktop.manager.TetheringManager.TetheringInfo;
import com.motorola.mobiledesktop.service.AppStreamHelper;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.ServiceIdMapper;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;
import com.motorola.mobiledesktop.utils.TimeoutCalculator;

import app.ble.BleDeviceUtils;

import app.core.FeatureGate;

import app.runtime.ShareTransferManager;

import app.util.AppLog;
import app.util.BleBroadcastHelper;
import app.util.DeviceHelper;
import app.util.NetUtils;
import app.util.ServiceUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class R4WsClient {
    private static final String TAG = "R4WsClient";

    // WS status
    private int status;
    private final int statusCreating = 0;
    private final int statusVerifying = 1;
    private final int statusConnected = 2;
    private final int statusFailed = 3;

    // Executor
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // R4Network
    private final RdpNetworkManager.R4NetworkListener networkListener =
            r4Network -> onR4NetworkChanged(r4Network);

    // USB state
    private final RdpNetworkManager.UsbStateListener usbStateListener =
            () -> onUsbStateChanged();

    // USB proxy state
    private final RdpNetworkManager.RenneRixStateListener renneRixStateListener =
            connected -> handleRenneRixStateChanged(connected);

    // Timeout Listener
    private final TimeoutCalculator timeoutCalculator;
    private final TimeoutCalculator.TimeoutListener timeoutListener;

    // Network
    private final RdpNetworkManager networkManager;

    private final Context context;

    // WebSocket info
    private String deviceId;

    private String deviceName;
    private String pcSerial;
    /**
     * For Wi-Fi Direct this holds the PC IP from the policy; onR4NetworkChanged treats a non-empty
     * value as "Wi-Fi Direct was requested" and clears it after one callback.
     */
    private String pcName; // use IP instead of name for special case
    /**
     * Sent as the message id and as the device id inside the token request built by verifyToken.
     */
    private String noncePhoneId;
    /**
     * Wi-Fi PC addresses from the policy, held until the Wi-Fi callback arrives; there they
     * replace the callback's own list, so only the requested PCs are dialled.
     */
    private List<String> pcIpList;

    // R4 Policies
    private List<Map<String, List<String>>> ipPolicy;
    private int wsPort;
    private String token;
    private int type;
    /**
     * Lower-case hex form of the decoded server certificate hash from the client;
     * checkServerTrusted compares the PC's leaf certificate hash against it.
     */
    private String fingerprint;

    // WebSocket listener
    private WsClientListener listener;

    // WebSocket map
    // key: networkType, value: webSocket
    private SparseArray<R4WebSocket> wsMap;

    /**
     * Extra connection attempts allowed for USB and Wi-Fi Direct; with 6, a PC IP is dialled up to
     * 7 times before its network is given up.
     */
    private final int maxRetryCount = 6;
    /**
     * Bits are only ever ORed in, so each failure path adds its own mark, and the combined value
     * is reported through onWsFailure.
     */
    private int failureFlags = 0;
    /**
     * Cleared once a non-USB connection is verified while USB is already attached, and set again
     * on USB detach. A USB switch is therefore tried only after a fresh USB attach.
     */
    private boolean usbRetryAllowed = true;

    //FS
    private String fsDeviceId;
    private String realDeviceId;

    //OkHttp client
    private OkHttpClient plainClient;
    private OkHttpClient proxyClient;

    public R4WsClient(Context context) {
        this.wsMap = new SparseArray<>();
        this.timeoutCalculator = new TimeoutCalculator();
        this.context = context;
        // The timer fires on its own thread; onWsTimeout moves the handling onto the executor.
        timeoutListener = () -> {
            AppLog.debug(TAG, "timeout");
            onWsTimeout();
        };
        networkManager = RdpNetworkManager.getInstance(context);
    }

    /**
     * Returns at once; all work runs on the executor. If no network ends up requested, the failure
     * is reported right away instead of waiting for the timer.
     */
    public void connect(RemoteClient remoteClient, WsClientListener listener){
        executor.execute(() -> {
            AppLog.info(TAG, "createWebSocket client:" + remoteClient);
            deviceId = remoteClient.getDeviceId();
            deviceName = remoteClient.getDeviceName();
            fsDeviceId = remoteClient.getFsDeviceId();
            this.listener = listener;
            // wait core init done if need
            if(FeatureGate.isEnabled()){
                requestR4Network(remoteClient);
            } else {
                int counter = 10;
                while (counter-- > 0) {
                    if (networkManager.isCoreConnected()) {
                        AppLog.debug(TAG, "Core is ready");
                        requestR4Network(remoteClient);
                        break;
                    } else {
                        AppLog.debug(TAG, "Core is not ready, wait 200ms");
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // check websocket
            AppLog.info(TAG, "createWebSocket mWsMap:" + wsMap);
            // requestR4Network puts a null placeholder for each network it actually requested, so
            // an empty map means nothing could be attempted.
            if (wsMap.size() <= 0) {
                failureFlags |= 0x100000;
                notifyWsFailure();
            }
        });
    }

    /**
     * Walks the policy entries in order and, for each transport key, requests the matching network
     * if the phone can use it. Each request puts a null slot in wsMap. USB and Wi-Fi Direct finish
     * later through onR4NetworkChanged, while hotspot-backed Wi-Fi and usb proxy open sockets
     * directly. Returning early on missing policies or port leaves wsMap empty, which connect()
     * treats as failure.
     */
    private void requestR4Network(RemoteClient remoteClient){
        List<Map<String, List<String>>> newIpPolicy = filterEmptyPolicies(remoteClient.getPolicies());
        AppLog.info(TAG, "requestR4Network ipPolicy:" + newIpPolicy);
        noncePhoneId = remoteClient.getNoncePhoneId();

        if (newIpPolicy == null || newIpPolicy.size() <= 0) {
            return;
        }

        if (remoteClient.getWsPort() <= 0) {
            return;
        }

        // set once the USB network has been requested
        boolean enableParallel = false;
        // State is reset to creating before any request goes out, so callbacks fired by the
        // requests below are accepted.
        status = statusCreating;
        ipPolicy = newIpPolicy;
        wsPort = remoteClient.getWsPort();
        token = remoteClient.getToken();
        type = remoteClient.getType();
        // The policy fingerprint comes Base64-encoded; it is stored as lower-case hex to match the
        // format checkServerTrusted builds from the PC certificate.
        fingerprint = DesktopUtils.toHexString(BleBroadcastHelper.decodeBase64(remoteClient.getFp())).toLowerCase();
        networkManager.addR4NetworkListener(networkListener);
        //timeout 50s
        startTimer(50000);

        for (int i = 0; i < newIpPolicy.size(); i++) {
            Map<String, List<String>> ipMap = ipPolicy.get(i);
            Set<String> keys = ipMap.keySet();
            for (String key : keys) {
                if ("usb".equals(key)) {
                    boolean isUsbConnected = networkManager.isUsbConnected();
                    AppLog.info(TAG, "requestR4Network usb - usbConnected:" + isUsbConnected + ", mPcSerial:" + pcSerial);
                    if (isUsbConnected) {
                        boolean isRequestNcm = false;
                        long usbFun = MotoDesktopCoreManager.getInstance(context).getUsbFunctions();
                        AppLog.info(TAG, "requestR4Network usbFun:" + usbFun);
                        // USB networking is only requested when the current USB function value is
                        // one of these three; with any other value the usb key is skipped.
                        if (usbFun == 0L || usbFun == 32L || usbFun == 2048L) {
                            String ownSerial = MotoDesktopCoreManager.getInstance(context).getSerialNumber();
                            boolean isStatusError = false;
                            // Each entry is either a PC IP or a serial. An IP matches if it is
                            // among the addresses seen behind the phone's ncm/rndis/usb interface.
                            // A serial matches if it equals this phone's own serial.
                            for (String item : Objects.requireNonNull(ipMap.get(key))) {
                                AppLog.info(TAG, "requestR4Network ownSerial:" + ownSerial + ", pcSerial:" + item);
                                if (NetUtils.isIpFormat(item)) {
                                    String regex = "ncm\\d|rndis\\d|usb\\d";
                                    String ncmIfaceName = NetUtils.getMatchingInterfaceName(regex);
                                    String ncmPhoneIp = NetUtils.getInterfaceIp(ncmIfaceName);
                                    List<String> pcIpList = NetUtils.getIpsByMac(ncmIfaceName);
                                    AppLog.info(TAG, "requestR4Network iface:" + ncmIfaceName + ", phoneUsbIp:" + ncmPhoneIp + ", pcUsbIps:" + pcIpList);
                                    // No phone IP on the USB interface means USB networking is not
                                    // up, so this entry cannot match.
                                    if (TextUtils.isEmpty(ncmPhoneIp)) {
                                        AppLog.debug(TAG, "requestR4Network ncm is disabled");
                                        continue;
                                    }else{
                                        if(pcIpList != null && pcIpList.size() > 0){
                                            AppLog.debug(TAG, "requestR4Network ncm is available");
                                            if (pcIpList.contains(item)) {
                                                isRequestNcm = true;
                                                break;
                                            }else{
                                                continue;
                                            }
                                        }else{
                                            AppLog.debug(TAG, "requestR4Network ncm enabled but cannot get pc IP");
                                            isStatusError = true;
                                            break;
                                        }
                                    }
                                } else {
                                    if (ownSerial.equals(item)) {
                                        isRequestNcm = true;
                                        break;
                                    }
                                }
                            }
                            // In the inconsistent state the USB link is reset and the request is
                            // still made, rather than skipping USB.
                            if (isStatusError) {
                                AppLog.debug(TAG, "requestR4Network ncm status error, force to start for trying");
                                networkManager.resetUsbDirect();
                                // force to start for trying
                                isRequestNcm = true;
                            }
                            if (isRequestNcm) {
                                StringBuilder sb = new StringBuilder();
                                for (String item : Objects.requireNonNull(ipMap.get(key))) {
                                    sb.append(item).append(" ");
                                }
                                // A non-empty pcSerial tells onR4NetworkChanged that a USB request
                                // is pending; the space-joined text itself is only logged.
                                pcSerial = sb.toString();
                                AppLog.info(TAG, "requestR4Network - request usb network:" + pcSerial);
                                wsMap.put(1, null);
                                networkManager.requestUsbLocalOnly(ipMap.get(key));
                                // Lets a later single-address Wi-Fi Direct request run in
                                // parallel, but only if USB was requested earlier in the same
                                // policy walk.
                                enableParallel = true;
                            }
                        }
                    }
                } else if ("wfd".equals(key)) {
                    int connectType = ConnectStateManager.getInstance(context).getConnectType();
                    RemoteClient mdsClient = HotspotServiceHelper.getInstance(context).currentClient();
                    boolean isGOCAnBeClose = ShareTransferManager.getInstance(context).canGoClose();
                    AppLog.info(TAG, "requestR4Network - wifi direct - connectType:" + connectType
                            + ", MDS is using:" + (mdsClient != null) + ", isGOCAnBeClose:" + isGOCAnBeClose);

                    // Wi-Fi Direct is only tried when the connect type is not 3, the group owner
                    // can be closed, and no hotspot client is active.
                    if (connectType != 3 && isGOCAnBeClose && (mdsClient == null)) {
                        String ip = Objects.requireNonNull(ipMap.get(key)).get(0);
                        if (!TextUtils.isEmpty(ip)) {
                            AppLog.info(TAG, "requestR4Network - Wifi direct:" + ip);
                            // Parallel mode only applies when the Wi-Fi Direct entry lists exactly
                            // one address and USB was already requested.
                            boolean isEnable = (ipMap.get(key).size() == 1) && enableParallel;
                            pcName = ip;
                            // releaseWifiDirectPeer is later called with deviceName, so it must
                            // hold the peer IP used here.
                            deviceName = ip; // update "deviceName" to the IP which used for connection
                            wsMap.put(4, null);
                            networkManager.requestWifiDirectNetwork(ipMap.get(key), isEnable,
                                    isVisibleServiceIdle());
                        }
                    }
                } else if ("wifi".equals(key)) {
                    boolean isWifiConnected = networkManager.isWifiConnected();
                    AppLog.info(TAG, "requestR4Network - wifiConnected:" + isWifiConnected);
                    if (isWifiConnected) {
                        // Storing the list marks Wi-Fi as requested for onR4NetworkChanged, which
                        // later dials these addresses instead of the callback's.
                        pcIpList = ipMap.get(key);
                        wsMap.put(3, null);
                        networkManager.requestWifiNetwork(ipMap.get(key));
                    } else {
                        RemoteClient mdsClient = HotspotServiceHelper.getInstance(context).currentClient();
                        // Without Wi-Fi, the phone's own hotspot can still serve this client if
                        // the hotspot service's current client is the same device.
                        if (mdsClient != null && DeviceHelper.getInstance().isSameDevice(context,
                                mdsClient.getDeviceId(), deviceId)) {
                            TetheringInfo tetheringInfo =
                                    TetheringManager.getInstance(context).getTetheringNetwork();
                            if (tetheringInfo != null) { // Check if it's connected by WiFi hotspot
                                AppLog.info(TAG, "requestR4Network - MHS connected to this client");
                                wsMap.put(3, null);
                                R4NetworkInfo info = new R4NetworkInfo();
                                info.networkType = 3;
                                info.phoneIp = tetheringInfo.phoneIp;
                                info.pcIpList = tetheringInfo.clientIps;
                                info.available = true;
                                // Hotspot networking is already up, so the socket is opened
                                // directly with the tethering addresses instead of waiting for a
                                // network callback.
                                handleNetworkAvailable(info);
                            }

                        }
                    }
                } else if ("usb_proxy".equals(key)) {
                    AppLog.info(TAG, "requestR4Network - usb proxy, isRenneRixConnected = " +
                            networkManager.isRenneRixConnected());
                    if (networkManager.isRenneRixConnected()) {
                        wsMap.put(2, null);
                        R4NetworkInfo info = new R4NetworkInfo();
                        info.networkType = 2;
                        info.phoneIp = "127.0.0.1";
                        List<String> pcIpList = new ArrayList<>();
                        pcIpList.add("127.0.0.1");
                        info.pcIpList = pcIpList;
                        info.available = true;
                        handleNetworkAvailable(info);
                    }
                }
            }
        }
    }

    /**
     * Removes null or empty maps from the list in place and returns the same list, or null when
     * given null. Indices are removed from last to first so earlier indices stay valid. For
     * example, [A, {}, null, B] gives removeIndex [1, 2]; removing 2 then 1 leaves [A, B].
     * intValue() forces the index overload of remove.
     */
    private List<Map<String, List<String>>> filterEmptyPolicies(List<Map<String, List<String>>> items){
        if(items != null && items.size() > 0){
            List<Integer> removeIndex = new ArrayList<>();
            for(int i = 0; i < items.size(); i++){
                if(items.get(i) == null || items.get(i).size() == 0){
                    removeIndex.add(i);
                }
            }
            for(int j = removeIndex.size() - 1; j >= 0; j--){
                items.remove(removeIndex.get(j).intValue());
            }
        }
        return items;
    }
    /**
     * The listener is cleared first, so closing the socket reports nothing back to the caller.
     */
    public void reset() {
        listener = null;
        stopConnection();
    }

    /**
     * Runs only while creating. For each type it checks that this client actually requested the
     * network (via pcSerial, pcName or pcIpList), opens sockets or drops the slot, and clears the
     * marker. A repeated callback for the same type is then ignored. Usb proxy has no marker and
     * is always handled.
     */
    private void onR4NetworkChanged(R4NetworkInfo r4Network) {
        executor.execute(() -> {
            AppLog.debug(TAG, "handleR4Network mStatus:" + status
                    + ", r4Network:" + r4Network
                    + ", mPcSerial:" + pcSerial
                    + ", mPcName:" + pcName
                    + ", mPcIpList:" + pcIpList);

            if (status == statusCreating) {
                // Request PC serial with R4 message, USB callback will be triggered
                // if PC accept the NCM request
                if (r4Network.networkType == 1) {
                    if (!TextUtils.isEmpty(pcSerial)) {
                        if (r4Network.available) {
                            handleNetworkAvailable(r4Network);
                        } else {
                            handleNetworkUnavailable(r4Network);
                        }
                        // clear PC serial
                        pcSerial = null;
                    }
                } else if (r4Network.networkType == 4) {
                    // check if PC Hotspot name is same with one that RDP responded
                    if (!TextUtils.isEmpty(pcName)) {
                        if (r4Network.available) {
                            // Accepts the Wi-Fi Direct network if the peer name matches the stored
                            // value or its first PC IP equals it, since pcName may hold an IP.
                            if (r4Network.pcName.equalsIgnoreCase(pcName)
                                    || (r4Network.pcIpList.size() > 0 &&  r4Network.pcIpList.get(0).equals(pcName))) {
                                handleNetworkAvailable(r4Network);
                            } else {
                                failureFlags |= 0x400;
                                wsMap.delete(4);
                            }
                        } else {
                            handleNetworkUnavailable(r4Network);
                        }
                        // clear PC name
                        pcName = null;
                    }
                } else if (r4Network.networkType == 3) {
                    if (pcIpList != null && pcIpList.size() > 0) {
                        if (r4Network.available) {
                            // connect the requested pc ips
                            r4Network.pcIpList = pcIpList;
                            handleNetworkAvailable(r4Network);
                        } else {
                            handleNetworkUnavailable(r4Network);
                        }
                        // clear pc ip list
                        pcIpList = null;
                    }
                } else if (r4Network.networkType == 2) {
                    if (r4Network.available) {
                        handleNetworkAvailable(r4Network);
                    } else {
                        handleNetworkUnavailable(r4Network);
                    }
                }
                AppLog.info(TAG, "handleR4Network mWsMap:" + wsMap);
                // An empty map here means every requested network was dropped. If the lowest slot
                // already holds a socket, verification can begin at once without waiting for
                // slower or lower-priority networks.
                if (wsMap.size() <= 0) {
                    cancelTimer();
                    notifyWsFailure();
                }else{
                    if(wsMap.valueAt(0) != null){
                        closeLowPriorityWebSockets();
                    }
                }
            }
        });
    }

    /**
     * After a non-USB connection is verified, a fresh USB attach closes that socket when no
     * service that uses the connection is busy, so the link can be rebuilt over USB. Any USB
     * detach makes the switch possible again.
     */
    private void onUsbStateChanged() {
        executor.execute(() -> {
            boolean isUsbConnected = networkManager.isUsbConnected();
            int size = wsMap.size();
            AppLog.debug(TAG, "handleUsbStateChanged usbConnected:" + isUsbConnected
                    + ", mapSize:" + size);

            if (!isUsbConnected) {
                // Reset to init capability when USB disconnect
                usbRetryAllowed = true;
            }
            //try to switch to usb network if the ws is not using usb
            if (isUsbConnected && usbRetryAllowed && size > 0 && isVisibleServiceIdle()) {
                // force to re-create ws
                R4WebSocket webSocket = wsMap.valueAt(0);
                // Nothing is done when the current connection already uses USB or the slot has no
                // socket yet.
                if (webSocket != null && webSocket.getNetworkType() != 1) {
                    AppLog.debug(TAG, "handleUsbStateChanged close ws for retry on USB");
                    closeWebSocket(webSocket.getNetworkType(), webSocket);
                }
            }
        });

    }

    /**
     * Same idea as onUsbStateChanged but for the USB proxy: a proxy coming up closes a socket on
     * any other transport when services are idle. No retry flag limits this.
     */
    private void handleRenneRixStateChanged(boolean renneRixConnected) {
        executor.execute(() -> {
            int size = wsMap.size();
            AppLog.debug(TAG, "handleRenneRixStateChanged renneRixConnected:" + renneRixConnected
                    + ", mapSize:" + size);
            if (renneRixConnected && size > 0 && isVisibleServiceIdle()) {
                // force to re-create ws
                R4WebSocket webSocket = wsMap.valueAt(0);
                if (webSocket != null && webSocket.getNetworkType() != 2) {
                    AppLog.debug(TAG, "handleRenneRixStateChanged close ws for retry on USB proxy");
                    closeWebSocket(webSocket.getNetworkType(), webSocket);
                }
            }
        });
    }

    /**
     * In the creating phase, every slot still without a socket is dropped and marked in
     * failureFlags, keyed by network type. Slots that already have a socket are kept, and the
     * lowest one goes on to verification. In the verifying phase, the token reply took too long,
     * so the socket is closed and the attempt fails.
     */
    private void onWsTimeout() {
        executor.execute(() -> {
            AppLog.debug(TAG, "handleWsTimeout mStatus:" + status);
            if (status == statusCreating) {
                // Iterates from the end because delete() shifts later indices; going backwards
                // keeps the unvisited indices valid.
                for (int i = wsMap.size() - 1; i >= 0; i--) {
                    if (wsMap.valueAt(i) == null) {
                        int key = wsMap.keyAt(i);
                        if (key == 1) {
                            failureFlags |= 0x20000;
                        } else if (key == 4) {
                            failureFlags |= 0x200;
                        } else if (key == 3) {
                            failureFlags |= 0x2000;
                        }
                        wsMap.delete(key);
                    }
                }
                AppLog.debug(TAG, "handleWsTimeout mWsMap:" + wsMap);
                if (wsMap.size() <= 0) {
                    notifyWsFailure();
                } else {
                    if (wsMap.valueAt(0) != null) {
                        closeLowPriorityWebSockets();
                    }
                }
            } else if (status == statusVerifying) {
                // close ws
                R4WebSocket webSocket = wsMap.valueAt(0);
                if (webSocket != null) {
                    AppLog.debug(TAG, "token verify timeout, close ws");
                    closeWebSocket(webSocket.getNetworkType(), webSocket);
                }
                handleVerifyingFailure();
            }
        });
    }

    /**
     * Starts token verification on valueAt(0), then closes and removes every other entry,
     * including null placeholders. This releases their networks and leaves only the chosen slot in
     * wsMap. The loop stops before index 0, so the chosen socket is never closed here.
     */
    private void closeLowPriorityWebSockets() {
        AppLog.debug(TAG, "handleFirstWsSuccess");
        verifyToken();
        // clear other ws
        if (wsMap.size() > 1) {
            for (int i = wsMap.size() - 1; i > 0; i--) {
                int key = wsMap.keyAt(i);
                AppLog.debug(TAG, "Close low priority ws of networkType:" + key);
                closeWebSocket(key, wsMap.valueAt(i));
                wsMap.delete(key);
            }
        }
    }

    /**
     * Called from both onClosing and onClosed and sent to the handler for the current phase.
     * Events arriving after failure are ignored.
     */
    private void onWsClosed(R4NetworkInfo r4Network, String pcIp) {
        executor.execute(() -> {
            AppLog.debug(TAG, "handleWsClose mStatus:" + status);
            if (status == statusCreating) {
                handleCreatingWsFailure(r4Network, pcIp);
            } else if (status == statusVerifying) {
                onVerifyingWsFailure(r4Network, pcIp);
            } else if (status == statusConnected) {
                handleAvailableWsClosed(r4Network, pcIp);
            }
        });
    }

    /**
     * Prepares the OkHttp client for this network type and then dials every PC IP in the network's
     * list. The same trust manager, which pins the PC certificate by fingerprint, is used for both
     * the proxy and the plain client. The 5 s connect timeout bounds each handshake attempt.
     */
    private void handleNetworkAvailable(R4NetworkInfo r4Network) {
        AppLog.debug(TAG, "handleNetworkAvailable r4Network:" + r4Network);
        boolean needSetProxy = (r4Network.networkType == 2) &&
                networkManager.getRenneRixPort() > 0;
        int connectTimeout = 5; // timeout 5s for handshake in connecting state
        X509TrustManager tm = buildTrustManager();
        HostnameVerifier hostnameVerifier = (s, sslSession) -> true;

        if (needSetProxy) {
            AppLog.debug(TAG, "set proxy");

            // The value from getRenneRixPort() is used as the SOCKS port. needSetProxy has
            // already required it to be positive. A new proxy client is built on every call,
            // unlike plainClient.
            Proxy httpProxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(networkManager.getRenneRixPort()));
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            proxyClient = builder.sslSocketFactory(
                            NetUtils.createSslSocketFactory(tm),
                            tm)
                    .hostnameVerifier(hostnameVerifier)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .pingInterval(30, TimeUnit.SECONDS)
                    .proxy(httpProxy)
                    .build();
        } else {
            // init client if need
            if (plainClient == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                plainClient = builder.sslSocketFactory(
                                NetUtils.createSslSocketFactory(tm),
                                tm)
                        .hostnameVerifier(hostnameVerifier)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                        .pingInterval(30, TimeUnit.SECONDS)
                        .proxy(Proxy.NO_PROXY)
                        .build();
            }
        }

        // create web socket one by one
        for (String pcIp : r4Network.pcIpList) {
            // All IPs are dialled without waiting for one another; handleWsSuccess keeps the first
            // socket to open for each network type and closes any later ones.
            createWebSocket(r4Network, pcIp, maxRetryCount);
        }
    }

    /**
     * Drops the slot for a requested network that did not come up and marks the type in
     * failureFlags. Only Wi-Fi Direct also releases its peer here.
     */
    private void handleNetworkUnavailable(R4NetworkInfo r4Network) {
        AppLog.debug(TAG, "handleNetworkUnavailable r4Network:" + r4Network);
        if (r4Network.networkType == 1) {
            failureFlags |= 0x10000;
            wsMap.delete(1);
        } else if (r4Network.networkType == 4) {
            failureFlags |= 0x100;
            wsMap.delete(4);
            networkManager.releaseWifiDirectPeer(deviceName);
        } else if (r4Network.networkType == 3) {
            failureFlags |= 0x1000;
            wsMap.delete(3);
        }
    }

    private void createWebSocket(R4NetworkInfo r4Network, String pcIp, int retryCount) {
        String url = String.format(Locale.ENGLISH, "wss://%s:%d/readyfor", pcIp, wsPort);
        AppLog.debug(TAG, "createWebSocket - wsUrl:" + url);

        Request request = new Request.Builder().url(url).build();

        OkHttpClient client;
        if (r4Network.networkType == 2) {
            client = proxyClient;
        } else {
            client = plainClient;
        }
        client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                AppLog.info(TAG, "onOpen response:" + response);
                // check phone ip is null or not before using
                if (TextUtils.isEmpty(r4Network.phoneIp) && !TextUtils.isEmpty(r4Network.iface)) {
                    AppLog.debug(TAG, "onOpen, phone ip is null, get from iface again");
                    r4Network.phoneIp = NetUtils.getInterfaceIp(r4Network.iface);
                }
                R4WebSocket r4WebSocket = new R4WebSocket(r4Network.networkType,
                        r4Network.phoneIp, pcIp, r4Network.pcIpList, webSocket, wsPort);
                handleWsSuccess(r4WebSocket);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                AppLog.warn(TAG, "onClosed pcIp:" + pcIp + ", code:" + code
                        + ", reason:" + reason);
                onWsClosed(r4Network, pcIp);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                AppLog.warn(TAG, "onFailure pcIp:" + pcIp + ", response:" + response, t);
                handleWsFailure(r4Network, pcIp, retryCount);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                AppLog.warn(TAG, "onClosing pcIp:" + pcIp + ", code:" + code
                        + ", reason:" + reason);
                onWsClosed(r4Network, pcIp);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                AppLog.debug(TAG, "onMessage text:" + text);
                handleWsMessage(text);
            }
        });
    }

    /**
     * Ends a failed verification or connection: releases the socket held in the first slot, clears
     * every slot and reports failure with the verification mark added to failureFlags.
     */
    private void handleVerifyingFailure() {
        AppLog.debug(TAG, "handleVerifyingFailure");
        failureFlags |= 0x800000;
        // To make verifying ws release socket
        R4WebSocket socket = wsMap.valueAt(0);
        socket.releaseWebSocket();
        wsMap.clear();
        notifyWsFailure();
    }

    /**
     * While creating, a socket is kept only if its network slot still exists and is still empty.
     * Otherwise it is a duplicate from another PC IP or a slot already dropped, and it is closed.
     * Outside the creating phase every newly opened socket is closed, since a connection has
     * already been chosen.
     */
    private void handleWsSuccess(R4WebSocket r4WebSocket) {
        executor.execute(() -> {
            AppLog.debug(TAG, "handleWsSuccess mStatus:" + status +
                    ", networkType:" + r4WebSocket.getNetworkType());
            if (status == statusCreating) {
                // check ws exists or not
                int wsIndex = wsMap.indexOfKey(r4WebSocket.getNetworkType());
                if (wsIndex < 0 || wsMap.valueAt(wsIndex) != null) {
                    AppLog.debug(TAG, "handleWsSuccess - ws already created");
                    r4WebSocket.close("Close due to ws already exist for network type:" +
                            r4WebSocket.getNetworkType());
                } else {
                    AppLog.debug(TAG, "handleWsSuccess - set ws");
                    wsMap.put(r4WebSocket.getNetworkType(), r4WebSocket);
                    // Only a socket in the lowest slot starts verification; a socket for a higher
                    // type waits until the lower-type slots are filled or dropped.
                    if (wsMap.valueAt(0) != null) {
                        closeLowPriorityWebSockets();
                    }
                }
            } else {
                closeWebSocket(r4WebSocket.getNetworkType(), r4WebSocket);
            }
        });
    }

    /**
     * Handles a creating-phase socket that failed for good or closed. USB and Wi-Fi Direct lose
     * their slot at once. Wi-Fi only loses its slot after every PC IP has failed; for example,
     * list [a, b] loses a and is kept, then loses b and the slot and network are released.
     * Afterwards it either reports failure or continues with whatever now sits in the lowest slot.
     */
    private void handleCreatingWsFailure(R4NetworkInfo r4Network, String pcIp) {
        if (r4Network.networkType == 1) {
            failureFlags |= 0x20000;
            wsMap.delete(1);
            networkManager.resetUsbDirect();
        } else if (r4Network.networkType == 4) {
            failureFlags |= 0x200;
            wsMap.delete(4);
            networkManager.releaseWifiDirectPeer(deviceName);
        } else if (r4Network.networkType == 3) {
            AppLog.debug(TAG, "handleCreatingWsFailure pcIpList:" +
                    r4Network.pcIpList + ", removeIp:" + pcIp);
            r4Network.pcIpList.remove(pcIp);
            if (r4Network.pcIpList.size() <= 0) {
                failureFlags |= 0x2000;
                wsMap.delete(3);
                networkManager.releaseWifiNetwork();
            }
        }

        AppLog.debug(TAG, "handleCreatingWsFailure mWsMap:" + wsMap);
        if (wsMap.size() <= 0) {
            // notify no ws
            notifyWsFailure();
        } else {
            // verify token first
            if (wsMap.valueAt(0) != null) {
                closeLowPriorityWebSockets();
            }
        }
    }

    /**
     * Moves to verifying: stops the creating timer and stops listening for network changes, so
     * wsMap no longer gains entries. It then sends the token request on the first socket and gives
     * the PC 5 s to answer. The reply arrives in handleWsMessage and is checked by
     * handleWsVerified.
     */
    private void verifyToken() {
        AppLog.debug(TAG, "verifyingToken");
        cancelTimer();
        networkManager.removeR4NetworkListener(networkListener);
        status = statusVerifying;
        // get the first ws and send websocket
        R4WebSocket webSocket = wsMap.valueAt(0);

        // generate versions
        Map<String,Integer> hashMapVersions = ServiceIdMapper.getInstance().getMapping();
        String realPhoneIp = webSocket.getPhoneIp();
        String phoneIp = null;

        String localIp = NetUtils.getWlan1Ip();
        AppLog.debug(TAG, "verifyingToken - wifiHotspotIp:" + localIp);
        // A non-null wlan1 address means the hotspot is on, and the phone IP field in the request
        // is left null.
        if (localIp != null) { // WiFi hotspot is on, pass null to verifyingToken's phoneIp
            phoneIp = null;
        } else {
            phoneIp = realPhoneIp;
        }

        WsData wsData = new WsData(noncePhoneId, 0,
                new R4Data(1,
                        0,
                        token,
                        DeviceHelper.getInstance().isPairedByDeviceId(context, deviceId) ? 1 : 0,
                        phoneIp,
                        new Device(noncePhoneId, DesktopUtils.getDeviceId(context),
                                DesktopUtils.getDeviceName(context), BleDeviceUtils.getBleVersion(),
                                Build.SKU, ReadyForCapabilityManager.getInstance(context).getFullCapability(),
                                MotoDesktopCoreManager.getInstance(context).getSerialNumber()),
                        hashMapVersions));
        webSocket.send(wsData);

        // after 5s, verify token failed
        startTimer(5000);
    }


    /**
     * Status becomes connected before the reply is checked. A failed check immediately ends in
     * handleVerifyingFailure, which sets the failed state. The reply is parsed once untyped to
     * read serviceId, then again with the R4Data type token. It passes only when serviceId is 0,
     * cmd is 0 and the token is "OK". On success the PC's real device id and its service versions
     * are stored in ServiceIdMapper.
     */
    private void handleWsVerified(String data) {
        AppLog.debug(TAG, "handleWsVerified data:" + data);
        cancelTimer();
        status = statusConnected;
        WsData wsData = new Gson().fromJson(data, WsData.class);
        if (wsData.getServiceId() == 0) {
            wsData = new Gson().fromJson(data, new TypeToken<WsData<R4Data>>() {
            }.getType());
            R4Data r4Data = (R4Data) wsData.getData();
            if (r4Data.getCmd() == 0
                    // token is "OK" to pass
                    && "OK".equals(r4Data.getToken())) {
                //save real device id
                realDeviceId = r4Data.getDevice().getRealDeviceId();
                ServiceIdMapper.getInstance().putNestedMapping(realDeviceId, r4Data.getServiceVersions());
                notifyWsAvailable(data);
                return;
            }
        }
        R4WebSocket webSocket = wsMap.valueAt(0);
        closeWebSocket(webSocket.getNetworkType(), webSocket);
        handleVerifyingFailure();
    }

    /**
     * Reports the verified socket. For transports other than USB and USB proxy it also starts
     * listening for USB and proxy changes so the connection can later switch. If USB is already
     * attached at this point, usbRetryAllowed is cleared so that attachment does not trigger a
     * switch.
     */
    private void notifyWsAvailable(String data) {
        AppLog.debug(TAG, "notifyWsAvailable:" + data);
        if (listener != null) {
            int type = wsMap.valueAt(0).getNetworkType();
            if (type != 1 &&
                    type != 2) {
                boolean usbConnected = networkManager.isUsbConnected();
                AppLog.info(TAG, "requestR4Network usbConnected:" + usbConnected);
                if (usbConnected) {
                    usbRetryAllowed = false;
                }
                networkManager.addUsbStateListener(usbStateListener);
                networkManager.addRenneRixStateListener(renneRixStateListener);
            }
            listener.onWsAvailable(deviceId, wsMap.valueAt(0), data);
        }
    }

    /**
     * While creating, USB and Wi-Fi Direct redial the same IP until retryCount reaches 0; for
     * example, starting at 6, the failure seen with 0 goes to handleCreatingWsFailure. Other types
     * give up on the first failure. In later phases a failure is handled like a close.
     */
    private void handleWsFailure(R4NetworkInfo r4Network, String pcIp, int retryCount) {
        executor.execute(() -> {
            AppLog.debug(TAG, "handleWsFailure mStatus:" + status
                    + ", r4Network:" + r4Network);

            if (status == statusCreating) {
                AppLog.debug(TAG, "handleWsFailure remain try cnt:" + retryCount);
                if ((r4Network.networkType == 1
                        || r4Network.networkType == 4)
                        && retryCount > 0) {
                    createWebSocket(r4Network, pcIp, retryCount - 1);
                } else {
                    handleCreatingWsFailure(r4Network, pcIp);
                }
            } else if (status == statusVerifying) {
                onVerifyingWsFailure(r4Network, pcIp);
            } else if (status == statusConnected) {
                handleAvailableWsClosed(r4Network, pcIp);
            }
        });
    }

    /**
     * Acts only when the failed socket is the one being verified, matched by type and PC IP.
     * Failures from closed lower-priority or duplicate sockets are ignored.
     */
    private void onVerifyingWsFailure(R4NetworkInfo r4Network, String pcIp) {
        if (wsMap.size() > 0 && r4Network.networkType == wsMap.valueAt(0).getNetworkType() &&
                pcIp.equals(wsMap.valueAt(0).getConnectedPcIp())) {
            AppLog.debug(TAG, "handleVerifyingFailure r4Network:" + r4Network + ", pcIp:" + pcIp);
            handleVerifyingFailure();
            releaseNetworkType(r4Network.networkType);
        }
    }

    /**
     * Acts only for the chosen connected socket, matched by type and PC IP. Its loss clears wsMap,
     * reports failure with a dedicated bit and releases the network.
     */
    private void handleAvailableWsClosed(R4NetworkInfo r4Network, String pcIp) {
        if (wsMap.size() > 0 && r4Network.networkType == wsMap.valueAt(0).getNetworkType() &&
                pcIp.equals(wsMap.valueAt(0).getConnectedPcIp())) {
            AppLog.debug(TAG, "handleAvailableWsClosed r4Network:" + r4Network + ", pcIp:" + pcIp);
            failureFlags |= 0x1000000;
            // To make working ws release socket and clear the map
            R4WebSocket socket = wsMap.valueAt(0);
            socket.releaseWebSocket();
            wsMap.clear();
            notifyWsFailure();
            releaseNetworkType(r4Network.networkType);
        }
    }

    /**
     * Messages before verification starts, or after failure, are dropped. During verifying the
     * first message is treated as the token reply, and after that messages are passed to the
     * listener.
     */
    private void handleWsMessage(String data) {
        executor.execute(() -> {
            AppLog.debug(TAG, "handleWsMessage mStatus:" + status);
            if (status == statusVerifying) {
                handleWsVerified(data);
            } else if (status == statusConnected) {
                notifyWsMessage(data);
            }
        });
    }

    /**
     * Closes and releases only the first-slot socket; if the first slot is still a null
     * placeholder, nothing is closed here.
     */
    public void stopConnection() {
        networkManager.removeR4NetworkListener(networkListener);
        if (wsMap.size() > 0) {
            R4WebSocket webSocket = wsMap.valueAt(0);
            if (webSocket != null) {
                closeWebSocket(webSocket.getNetworkType(), webSocket);
            }
        }
    }

    /**
     * A null socket is allowed, since placeholders are closed this way too; the network for the
     * type is released either way.
     */
    private void closeWebSocket(int networkType, R4WebSocket webSocket) {
        if (webSocket != null) {
            webSocket.close("No used");
        }
        releaseNetworkType(networkType);
    }

    /**
     * Undoes the request made for each type; type 2 (usb proxy) has nothing to release here.
     */
    private void releaseNetworkType(int networkType) {
        if (networkType == 1) {
            networkManager.resetUsbDirect();
        } else if (networkType == 4) {
            networkManager.releaseWifiDirectPeer(deviceName);
        } else if (networkType == 3) {
            networkManager.releaseWifiNetwork();
        }
    }

    /**
     * Returns true only when none of the RDP, webcam, hotspot or app-stream services is busy and
     * no file transfer is running. A service counts as not busy if it has no client, or if its
     * status is not 4 and its client is this same device. A client belonging to another device
     * therefore always counts as busy.
     */
    private boolean isVisibleServiceIdle() {
        RemoteClient rdpClient = RdpServiceHelper.getInstance(context).currentClient();
        RemoteClient camClient = WebcamServiceHelper.getInstance(context).currentClient();
        RemoteClient mdsClient = HotspotServiceHelper.getInstance(context).currentClient();
        RemoteClient asClient = AppStreamHelper.getInstance(context).currentClient();
        DeviceHelper deviceHelper = DeviceHelper.getInstance();
        boolean rdpNotUsing = (rdpClient == null) || (RdpServiceHelper.getInstance(context).getConnectStatus() != 4 &&
                deviceHelper.isSameDevice(context, deviceId, rdpClient.getDeviceId()));
        boolean camNotUsing = (camClient == null) || (WebcamServiceHelper.getInstance(context).getConnectStatus() != 4 &&
                deviceHelper.isSameDevice(context, deviceId, camClient.getDeviceId()));
        boolean mdsNotUsing = (mdsClient == null) || (HotspotServiceHelper.getInstance(context).getConnectStatus() != 4 &&
                deviceHelper.isSameDevice(context, deviceId, mdsClient.getDeviceId()));
        boolean asNotUsing = (asClient == null) || (AppStreamHelper.getInstance(context).getConnectStatus() != 4 &&
                deviceHelper.isSameDevice(context, deviceId, asClient.getDeviceId()));
        boolean isFilesTransferring = ServiceUtils.isFilesTransferring(context);
        AppLog.debug(TAG, "isVisibleServiceNotUsing rdpNotUsing:" + rdpNotUsing
                + ", camNotUsing:" + camNotUsing + ", mdsNotUsing:" + mdsNotUsing
                + ", asNotUsing:" + asNotUsing + ", isFilesTransferring:" + isFilesTransferring);
        return rdpNotUsing && camNotUsing && mdsNotUsing && asNotUsing && !isFilesTransferring;
    }

    private void notifyWsMessage(String msg) {
        AppLog.debug(TAG, "notifyWsMessage:" + msg);
        if (listener != null) {
            listener.onWsMessage(deviceId, wsMap.valueAt(0), msg);
        }
    }

    /**
     * Moves to failed and reports failureFlags at most once per listener, because the listener is
     * cleared after the call. It also removes all three listeners, so no later network or USB
     * event reopens work for this attempt.
     */
    private void notifyWsFailure() {
        AppLog.debug(TAG, "notifyWsFailure");
        cancelTimer();
        status = statusFailed;
        if (listener != null) {
            listener.onWsFailure(deviceId, failureFlags);
            listener = null;
        }
        networkManager.removeUsbStateListener(usbStateListener);
        networkManager.removeR4NetworkListener(networkListener);
        networkManager.removeRenneRixStateListener(renneRixStateListener);
    }

    /**
     * Restarts the shared timer; the creating phase uses 50000 ms and verification uses 5000 ms.
     */
    private void startTimer(int timeout) {
        AppLog.debug(TAG, "startTimer:" + timeout);
        timeoutCalculator.start(timeout, timeoutListener);
    }

    private void cancelTimer() {
        AppLog.debug(TAG, "cancelTimer");
        timeoutCalculator.cancel();
    }

    /**
     * onWsAvailable and onWsMessage hand over the chosen socket, and onWsFailure passes the
     * accumulated failure bits; all are called on the executor thread.
     */
    public interface WsClientListener {

        void onWsAvailable(String deviceId, R4WebSocket r4WebSocket, String data);

        void onWsFailure(String deviceId, int flags);

        void onWsMessage(String deviceId, R4WebSocket r4WebSocket, String data);
    }

    /**
     * Rejects every client-certificate check. The PC's server certificate is accepted only when
     * the SHA-256 of its leaf certificate, in lower-case hex, equals the fingerprint taken from
     * the remote client's policy. Hashing or encoding errors are also reported as a certificate
     * failure.
     */
    private X509TrustManager buildTrustManager() {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // no need handle client authority
                AppLog.debug(TAG, "checkClientTrusted: no need handle, so exception");
                throw new CertificateException("R4CertException");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    // use SHA-256 algorithm
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    // Only chain[0], the PC's own certificate, is hashed; the rest of the chain is
                    // not consulted.
                    byte[] digest = md.digest(chain[0].getEncoded());
                    String fingerPrint = DesktopUtils.toHexString(digest).toLowerCase();
                    AppLog.debug(TAG, "checkServerTrusted, fingerPrint:" + fingerPrint);
                    if (TextUtils.isEmpty(fingerPrint)
                            || !fingerPrint.equalsIgnoreCase(fingerprint)) {
                        AppLog.debug(TAG, "checkServerTrusted: failed");
                        throw new CertificateException("R4CertException");
                    } else {
                        AppLog.debug(TAG, "checkServerTrusted: pass");
                    }
                } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
                    AppLog.debug(TAG, "checkServerTrusted: Exception");
                    throw new CertificateException("R4CertException");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFsDeviceId() {
        return fsDeviceId;
    }

    /**
     * Returns null when wsMap is empty, and can also return null while the first slot is still a
     * placeholder awaiting its socket.
     */
    public R4WebSocket getFirstWebSocket(){
        if(wsMap.size() > 0){
            return wsMap.valueAt(0);
        }
        return null;
    }
}
