/*
 * Keeps one connection record per remote device and moves each one from a gatt request, through
 * websocket setup, to an open websocket, then routes traffic between that link and per-service
 * listeners. Outgoing data goes out over the websocket first. When a send fails and the network
 * check passes, the data is queued on a pending record and a gatt ip-policy request is sent. A
 * gatt reply that carries the websocket parameters starts the connect, and the queue is flushed
 * once handleWsAvailable runs. Callbacks from R4WsManager and ChannelManager, like the public
 * entry points, re-post their work to one background handler thread, so the clients list and
 * listener map are touched only there. Listener callbacks are then handed to a two-thread
 * executor, or to a separate ordered thread for service 16.
 */
package com.motorola.mobiledesktop.connectivity;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.connectivity.bean.Device;
import com.motorola.mobiledesktop.connectivity.bean.GattData;
import com.motorola.mobiledesktop.connectivity.bean.R4Data;
import com.motorola.mobiledesktop.connectivity.bean.RdpWebSocket;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.connectivity.channel.R4BaseChannel;
import com.motorola.mobiledesktop.connectivity.channel.ChannelManager;
import com.motorola.mobiledesktop.connectivity.ws.R4WebSocket;
import com.motorola.mobiledesktop.connectivity.ws.R4WsManager;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;

import app.ble.BleDeviceUtils;
import app.device.entity.PairedDevice;
import app.device.entity.RemoteDevice;
import app.util.AppLog;
import app.util.BleBroadcastHelper;
import app.util.DeviceHelper;
import app.util.NetUtils;
import app.util.PermissionUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide singleton. Instance state is plain, unsynchronized collections, which works only
 * because every method that reads or writes them runs its body inside a handler.post task.
 */
public class R4ConnectivityManager {

    private static final String TAG = "R4ConnectivityManager";

    private final Context context;
    private final R4WsManager wsManager;
    private final ChannelManager channel;
    private final DeviceHelper connectionHelper;
    /**
     * One record per remote device. The status values the code assigns are: 0 while waiting for a
     * gatt reply (with a 30 s timer), 1 while wsManager.connect is in flight, and 2 after
     * handleWsAvailable accepts the socket. Lookups take the first record that isSameDevice
     * matches.
     */
    private final List<R4Client> clients = new ArrayList<>();
    /**
     * Serial background thread that owns clients and listeners. Any new code touching either one
     * must post here.
     */
    private final Handler handler;
    /**
     * Separate single thread used only for service id 16 messages, so those arrive in order and
     * are not held up behind work on the shared executor.
     */
    private final Handler mouseHandler;
    /**
     * Runs most listener callbacks. Because it has two threads, callbacks posted one after another
     * may run at the same time or out of order.
     */
    private final ExecutorService executor;

    /**
     * Keyed by service id, holding at most one listener per id. A later addListener with the same
     * id replaces the earlier one.
     */
    private SparseArray<ConnectivityListener> listeners = new SparseArray<>();

    /**
     * Each websocket callback only forwards to a handle* method, and each of those re-posts to
     * handler, so the thread R4WsManager calls back on does not matter.
     */
    private R4WsManager.R4WsListener wsListener = new R4WsManager.R4WsListener() {
        @Override
        public void onAvailable(String deviceId, R4WebSocket r4WebSocket, String msg) {
            handleWsAvailable(deviceId, r4WebSocket, msg);
        }

        @Override
        public void onFailure(String deviceId, int errorCode, String reason) {
            handleWsFailure(deviceId, errorCode, reason);
        }

        @Override
        public void onMessage(String deviceId, String msg) {
            handleWsMessage(deviceId, msg);
        }

        @Override
        public <D> void onSend(RemoteClient remoteClient, WsData<D> wsData, boolean sendSuccess) {
            handleWsSendResult(remoteClient, wsData, sendSuccess);
        }
    };

    /**
     * Same re-posting pattern for gatt/channel events. handleReceivedGatt is public, so it can
     * also be driven directly.
     */
    private R4BaseChannel.ChannelListener channelListener = new R4BaseChannel.ChannelListener() {
        @Override
        public void onMessage(int channel, String data, String address, boolean isSecure) {
            handleReceivedGatt(channel, data, address, isSecure);
        }

        @Override
        public void onSendResult(RemoteClient remoteClient, String data, boolean sendSuccess, int errorCode, String reason) {
            handleSendGattResult(remoteClient, data, sendSuccess, errorCode, reason);
        }
    };

    /**
     * Private so instances come only from getInstance. The two HandlerThreads are started here and
     * never quit, so they live as long as the process.
     */
    private R4ConnectivityManager(Context context) {
        this.context = context;
        HandlerThread handlerThread = new HandlerThread("connectivity_execute", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        HandlerThread mouseHandlerThread = new HandlerThread("connectivity_mouse_notify", Process.THREAD_PRIORITY_BACKGROUND);
        mouseHandlerThread.start();
        mouseHandler = new Handler(mouseHandlerThread.getLooper());

        // Both R4WsManager and ChannelManager receive their listeners before construction
        // finishes, so their callbacks find the handlers already set up.
        executor = Executors.newFixedThreadPool(2);
        wsManager = new R4WsManager(context);
        wsManager.setListener(wsListener);
        channel = new ChannelManager(context);
        channel.setChannelListener(channelListener);
        connectionHelper = DeviceHelper.getInstance();

        // Watches the global device-name setting without descendants. onChange runs on handler,
        // and updateDeviceInfo then pushes the new name to every connected peer.
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(Settings.Global.DEVICE_NAME), false,
                new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        AppLog.debug(TAG, "device name changed");
                        updateDeviceInfo();
                    }
                });
    }

    /**
     * Callbacks arrive on executor threads, or on the mouse thread for service 16, never on the
     * caller's thread. The RemoteClient passed in is a fresh copy with the listener's service id
     * set.
     */
    public interface ConnectivityListener {
        void onWSAvailable(RemoteClient remoteClient);

        void onMessage(RemoteClient remoteClient, String msg);

        void onNotifyUnPair(RemoteClient remoteClient);

        void onFailure(RemoteClient remoteClient, int statusCode, String message);
    }

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile R4ConnectivityManager instance;

    /**
     * The context argument is used only by the first call. The application context is stored, so
     * the singleton does not keep the caller's context alive.
     */
    public static R4ConnectivityManager getInstance(Context context) {
        if (instance == null) {
            synchronized (R4ConnectivityManager.class) {
                if (instance == null) {
                    instance = new R4ConnectivityManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Send the data through gatt together with an ip policy request.
     *
     * @param remoteClient remote client info
     * @param data         data to send
     * @param <D>          data type
     */
    private <D> void queueWsData(RemoteClient remoteClient, WsData<D> data) {
        // Called only from handleWsSendResult, on the handler thread, which sendGattForIpPolicy
        // needs because it edits clients.
        sendGattForIpPolicy(remoteClient, data);
    }

    /**
     * Checks whether the network can reach the target device.
     *
     * @param deviceId target device id
     * @param <D>      data type of WsData
     * @return 0 if reachable, otherwise an error code
     */
    private <D> int getNetworkErrorCode(String deviceId, String channel) {
        // Returns 0 or one of three single-bit error values, which is why the result is logged in
        // binary. Trace: no USB, Wi-Fi off, hotspot on and the hotspot's current client is the
        // target gives 0. Wi-Fi on with a VPN gives 2097152. Wi-Fi enabled but not connected,
        // hotspot on and another client attached gives 4194304. USB or Wi-Fi connected with no VPN
        // gives 0.
        boolean usbConnected = RdpNetworkManager.getInstance(context).isUsbConnected();
        boolean wifiConnected = RdpNetworkManager.getInstance(context).isWifiConnected();
        boolean wifiEnabled = NetUtils.isWifiEnabled(context);
        boolean apEnabled = NetUtils.isWifiApEnabled(context);
        AppLog.debug(TAG, "networkAvailableTo - usbConnected:" + usbConnected + ", wifiConnected:" + wifiConnected
                + ", wifiEnabled:" + wifiEnabled + ", hotspotEnabled:" + apEnabled);
        // Default result. It is kept when nothing can carry traffic: no USB, Wi-Fi off and hotspot
        // off, or hotspot on but serving a different device.
        int errorCode = 1048576;
        // Without USB or Wi-Fi, the hotspot is the only possible path, and only when the target
        // itself is the hotspot's client.
        if (!usbConnected && !wifiEnabled) {
            if (!apEnabled) {
                AppLog.debug(TAG, "network unavailable");
            } else {
                RemoteClient localRemoteClient = HotspotServiceHelper.getInstance(context).currentClient();
                if (localRemoteClient != null && connectionHelper.isSameDevice(context, localRemoteClient.getDeviceId(), deviceId)) {
                    errorCode = 0;
                } else {
                    AppLog.debug(TAG, "network unavailable, MDS off or it is not connect to this device");
                }
            }
        } else if (NetUtils.isVpnEnabled(context)) {
            AppLog.debug(TAG, "networkAvailableTo - VPN");
            errorCode = 2097152;
        } else if (!wifiConnected && apEnabled) {
            RemoteClient localRemoteClient = HotspotServiceHelper.getInstance(context).currentClient();
            if (localRemoteClient != null && connectionHelper.isSameDevice(context, localRemoteClient.getDeviceId(), deviceId)) {
                errorCode = 0;
            } else {
                AppLog.debug(TAG, "networkAvailableTo - HOTSPOT");
                errorCode = 4194304;
            }
        } else {
            errorCode = 0;
        }

        AppLog.debug(TAG, "networkAvailable errorCode:" + Integer.toBinaryString(errorCode));

        return errorCode;
    }

    /**
     * Starts a websocket connect to a device that needs no gatt round trip. A new record starts at
     * status 1, so no timeout is scheduled. The returned error state reaches callers only through
     * listeners.
     */
    public void connectWebSocket(RemoteClient remoteClient) {
        handler.post(() -> {
            AppLog.debug(TAG, "setupWs:" + remoteClient);
            // The first matching record decides. One at status 1 is already connecting, so the
            // request is dropped with no connect call.
            for (R4Client r4Client : clients) {
                if (connectionHelper.isSameDevice(context, r4Client.deviceId, remoteClient.getDeviceId())) {
                    AppLog.debug(TAG, "setupWs find r4Client:" + r4Client);
                    // Idle or connected records are switched to connecting, and their pending gatt
                    // timer is cancelled so handleScheduleTimeout cannot fail their queue later.
                    if (r4Client.status == 0 || r4Client.status == 2) {
                        r4Client.cancelTimer();
                        r4Client.status = 1;
                        r4Client.allSource = remoteClient.getSource();
                        r4Client.appVer = remoteClient.getAppVer();
                        // usedSource is set only when the source is a single value; a list such as
                        // "1,3" leaves it unchanged. That single value must be a decimal integer
                        // for parseInt.
                        if (!TextUtils.isEmpty(remoteClient.getSource()) && !remoteClient.getSource().contains(",")) {
                            r4Client.usedSource = Integer.parseInt(remoteClient.getSource());
                        }
                        wsManager.connect(remoteClient, true);
                        return;
                    } else {
                        return;
                    }
                }
            }
            R4Client r4Client = new R4Client(1);
            r4Client.version = remoteClient.getVer();
            r4Client.deviceId = remoteClient.getDeviceId();
            // Writes the generated nonce id into the caller's RemoteClient, so the id passed to
            // wsManager.connect matches the phoneId stored below.
            if (TextUtils.isEmpty(remoteClient.getNoncePhoneId())) {
                AppLog.debug(TAG, "setupWs noncePhoneId is null");
                remoteClient.setNoncePhoneId(DesktopUtils.getNonceDeviceId(context));
            }
            r4Client.fsDeviceId = remoteClient.getFsDeviceId();
            r4Client.phoneId = remoteClient.getNoncePhoneId();
            r4Client.deviceName = remoteClient.getDeviceName();
            r4Client.allSource = remoteClient.getSource();
            r4Client.bleAddr = remoteClient.getBleAddress();
            r4Client.ip = remoteClient.getIp();
            r4Client.appVer = remoteClient.getAppVer();
            if (!TextUtils.isEmpty(remoteClient.getSource()) && !remoteClient.getSource().contains(",")) {
                r4Client.usedSource = Integer.parseInt(remoteClient.getSource());
            }
            // The record is added before connecting, so handleWsAvailable and handleWsFailure can
            // find it when the result arrives.
            clients.add(r4Client);
            wsManager.connect(remoteClient, true);

        });
    }

    /**
     * Send via ws, falling back to gatt if the other side has not established a connection
     *
     * @param remoteClient remote device information
     * @param data         data to send
     * @param <D>          data type
     */
    public <D> void sendData(RemoteClient remoteClient, D data) {
        // Plain websocket send with no gatt copy. Failure is reported later through
        // handleWsSendResult, not returned here.
        sendDataFull(remoteClient, data, false, false);
    }

    public <D> void send(RemoteClient remoteClient, D data) {
        sendData(remoteClient, data);
    }

    /**
     * Returns at once on null client or data. The websocket result comes back asynchronously. On
     * failure, handleWsSendResult either starts the gatt ip-policy path with this same WsData or
     * reports a network error to the service's listener.
     */
    public <D> void sendDataFull(RemoteClient remoteClient, D data, boolean forwardByChannel, boolean isCloseChannel) {
        AppLog.info(TAG, "sendData data:" + data + ", forwardByChannel:" + forwardByChannel + ", closeChannel:" + isCloseChannel + "\n, client:" + remoteClient);
        if (remoteClient == null || data == null) {
            return;
        }
        if (TextUtils.isEmpty(remoteClient.getNoncePhoneId())) {
            AppLog.debug(TAG, "sendData noncePhoneId is null");
            remoteClient.setNoncePhoneId(DesktopUtils.getNonceDeviceId(context));
        }
        // The envelope carries the phone's nonce id and the caller's service id. The service id is
        // what the receiving side uses to pick a listener.
        WsData<D> wsData = new WsData<>(remoteClient.getNoncePhoneId(), remoteClient.getServiceId(), data);
        // Forward data directly when ws is available, otherwise use gatt channel to open ws
        wsManager.send(remoteClient, wsData);
        if (forwardByChannel) {
            // When forwardByChannel is set, the gatt copy is sent whatever the websocket outcome,
            // using command 5. handleReceivedGatt treats that command as data to pass straight to
            // a service listener.
            sendGatt(remoteClient, data, 5, isCloseChannel);
        }
    }

    /**
     * create a gatt message and send it.
     *
     * @param remoteClient remote device info
     * @param data         data to send
     * @param gattCmd      gatt command
     * @param isCloseChannel close channel or not
     * @param <D>          data type, gatt data is internal data, inside WsData
     */
    private <D> void sendGatt(RemoteClient remoteClient, D data, int gattCmd, boolean isCloseChannel) {
        // Builds the gatt envelope with the nonce phone id, command and service id, wrapping the
        // raw payload rather than a WsData.
        GattData<D> gattData = new GattData<>(1, remoteClient.getNoncePhoneId(), gattCmd, remoteClient.getServiceId(), data);
        String json = new Gson().toJson(gattData);
        AppLog.info(TAG, "sendGatt data:" + data + "\n gattData:" + json);
        // Quiet send; isCloseChannel is passed on to ChannelManager along with the text.
        channel.sendTextQuiet(remoteClient, json, isCloseChannel);
    }

    /**
     * Stores the key on the first connected record for the device, then sends this phone's device
     * info with that key over service 0. When the peer's reply arrives with R4Data cmd 1,
     * handleWsMessage reads the stored key back to save the pairing, so this must run before that
     * reply.
     */
    public void sendSecretKey(PairedDevice pairedDevice) {
        handler.post(() -> {
            AppLog.debug(TAG, "sendSecretKey pairedDevice:" + pairedDevice);
            for (R4Client r4Client : clients) {
                if (r4Client.status == 2 && connectionHelper.isSameDevice(context, r4Client.deviceId, pairedDevice.nonceDeviceId)) {
                    r4Client.secretKey = pairedDevice.secretKey;
                    // Service id 0 is the one handleWsMessage handles internally as R4Data instead
                    // of forwarding to a listener.
                    WsData<R4Data> wsData = new WsData<>(r4Client.deviceId, 0, new R4Data(
                            1, 1, new Device(
                                    DesktopUtils.getDeviceId(context),
                                    DesktopUtils.getDeviceId(context),
                                    DesktopUtils.getDeviceName(context),
                                    BleDeviceUtils.getBleVersion(),
                                    Build.SKU,
                                    ReadyForCapabilityManager.getInstance(context).getFullCapability(),
                                    MotoDesktopCoreManager.getInstance(context).getSerialNumber(),
                                    r4Client.secretKey), 1
                    ));
                    wsManager.send(r4Client.toRemoteClient(), wsData);
                    break;
                }
            }
        });
    }

    /**
     * Registration is posted, so a callback dispatched before this task runs will not see the new
     * listener.
     */
    public void addListener(int serviceId, ConnectivityListener connectivityListener) {
        handler.post(() -> listeners.put(serviceId, connectivityListener));
    }

    public void removeListener(int serviceId, ConnectivityListener connectivityListener) {
        // Deletes whatever listener is stored under serviceId; the listener argument is not
        // compared.
        handler.post(() -> listeners.delete(serviceId));
    }

    public RemoteClient getConnectedClient(String deviceId) {
        return findConnectedRemoteClient(deviceId);
    }

    /**
     * Blocks the caller for up to one second while the lookup runs on handler. It must not be
     * called from the handler thread, where the posted task could not run until the wait ends.
     * Only connected records with mode 0 match. The result is a fresh copy, so changing it does
     * not affect stored state.
     */
    public RemoteClient findConnectedRemoteClient(String deviceId) {
        AtomicReference<RemoteClient> reference = new AtomicReference<>();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        handler.post(() -> {
            AppLog.debug(TAG, "findConnectedRemoteClient deviceId:" + deviceId);
            for (R4Client r4Client : clients) {
                if (r4Client.status == 2 && r4Client.mode == 0
                        && connectionHelper.isSameDevice(context, r4Client.deviceId, deviceId)) {
                    AppLog.debug(TAG, "findConnectedRemoteClient r4Client:" + r4Client);
                    reference.set(r4Client.toRemoteClient());
                    break;
                }
            }
            countDownLatch.countDown();
        });
        try {
            // The await result is not checked. After a timeout the reference has normally not been
            // set yet, so null is returned.
            countDownLatch.await(1, TimeUnit.SECONDS);
            return reference.get();
        } catch (Exception e) {
            AppLog.error(TAG, "findConnectedRemoteClient error", e);
        }
        return null;
    }

    /**
     * Same blocking lookup as findConnectedRemoteClient, but it compares realDeviceId, which is
     * filled in only by handleWsAvailable.
     */
    public RemoteClient findConnectedRemoteClientByRealId(String realDeviceId) {
        AtomicReference<RemoteClient> reference = new AtomicReference<>();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        handler.post(() -> {
            AppLog.debug(TAG, "findConnectedRemoteClientByRealId real deviceId:" + realDeviceId);
            for (R4Client r4Client : clients) {
                if (r4Client.status == 2 && r4Client.mode == 0
                        && connectionHelper.isSameRealDevice(context, r4Client.realDeviceId, realDeviceId)) {
                    AppLog.debug(TAG, "findConnectedRemoteClientByRealId r4Client:" + r4Client);
                    reference.set(r4Client.toRemoteClient());
                    break;
                }
            }
            countDownLatch.countDown();
        });
        try {
            countDownLatch.await(1, TimeUnit.SECONDS);
            return reference.get();
        } catch (Exception e) {
            AppLog.error(TAG, "findConnectedRemoteClientByRealId error", e);
        }
        return null;
    }

    /**
     * Snapshot of every connected record, of any mode, taken on handler with the same one-second
     * wait.
     */
    public List<RemoteClient> getConnectedClientList() {
        List<RemoteClient> remoteClientList = new ArrayList<>();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        handler.post(() -> {
            for (R4Client r4Client : clients) {
                if (r4Client.status == 2) {
                    AppLog.debug(TAG, "getConnectedClientList r4Client:" + r4Client);
                    remoteClientList.add(r4Client.toRemoteClient());
                }
            }
            countDownLatch.countDown();
        });
        try {
            // On timeout, a new empty list is returned instead of the one the handler task may
            // still be filling.
            if (!countDownLatch.await(1, TimeUnit.SECONDS)) {
                return new ArrayList<>();
            }
            return remoteClientList;
        } catch (Exception e) {
            AppLog.error(TAG, "findConnectedRemoteClient error", e);
        }
        return new ArrayList<>();

    }

    /**
     * Builds on the blocking list call, so it has the same one-second limit and thread rule. It
     * keeps each client whose advertised cap passes getClientCapability for moduleCap.
     */
    public List<RemoteClient> getConnectedClientsWithCap(int moduleCap) {
        List<RemoteClient> remoteClients = new ArrayList<>();
        List<RemoteClient> list = getConnectedClientList();
        ReadyForCapabilityManager manager = ReadyForCapabilityManager.getInstance(context);
        if (list != null && list.size() > 0) {
            for (RemoteClient remoteClient : list) {
                AppLog.debug(TAG, "getConnectedClientList remoteClient " + remoteClient);
                if (manager.getClientCapability(remoteClient.getCap(), moduleCap)) {
                    remoteClients.add(remoteClient);
                }
            }
        }
        return remoteClients;
    }

    /**
     * Matches a connected record by the client ip stored in its rdpWebSocket and returns the type
     * reported at websocket setup. When no record matches, reference stays null, unboxing it
     * throws a NullPointerException, the catch handles it, and the method returns 4.
     */
    public int getClientTypeByIp(String ip) {
        AtomicReference<Integer> reference = new AtomicReference<>();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        handler.post(() -> {
            AppLog.debug(TAG, "findConnectedRemoteClient ip:" + ip);
            for (R4Client r4Client : clients) {
                if (r4Client.status == 2 && r4Client.rdpWebSocket.getClientIp().equals(ip)) {
                    reference.set(r4Client.type);
                    break;
                }
            }
            countDownLatch.countDown();
        });
        try {
            countDownLatch.await(1, TimeUnit.SECONDS);
            return reference.get();
        } catch (Exception e) {
            AppLog.error(TAG, "findConnectedRemoteClient error", e);
        }
        return 4;
    }

    /**
     * Tries two routes to tell the peer about the unpairing. If the device is connected, it sends
     * R4Data cmd 2 over websocket, closes the socket and notifies every listener. Separately, if
     * the device is in the discovery scan list, it sends a raw gatt byte message to it.
     */
    public void sendDeleteSecretKey(PairedDevice pairedDevice) {
        handler.post(() -> {
            AppLog.debug(TAG, "sendDeleteSecretKey pairedDevice:" + pairedDevice);
            for (R4Client r4Client : clients) {
                if (r4Client.status == 2 && connectionHelper.isSameDevice(context, r4Client.deviceId, pairedDevice.nonceDeviceId)) {
                    Device device = new Device(DesktopUtils.getNonceDeviceId(context), DesktopUtils.getDeviceId(context));
                    R4Data r4Data = new R4Data(1, 2, device);
                    WsData<R4Data> wsData = new WsData<>(DesktopUtils.getNonceDeviceId(context), 0, r4Data);
                    RemoteClient remoteClient = r4Client.toRemoteClient();
                    wsManager.send(remoteClient, wsData);
                    AppLog.debug(TAG, "sendDeleteSecretKey unpaired close web socket");
                    // Closed right after the send is queued, so listeners learn of the unpair
                    // through notifyAllUnPair below rather than through a message from the peer.
                    wsManager.closeWebSocket(remoteClient.getDeviceId(), "Close ws due to unpaired");
                    notifyAllUnPair(r4Client);
                    break;
                }
            }
            // Runs whether or not a websocket record was found, so a device that is only seen by
            // scanning still gets the gatt notice.
            DeviceHelper deviceHelper = DeviceHelper.getInstance();
            List<DeviceBean> list = MotoDiscoveryManager.getInstance(context).getScanDeviceList();
            if (list != null) {
                for (DeviceBean deviceBean : list) {
                    String deviceId = deviceBean.getId();
                    if (TextUtils.isEmpty(deviceId)) {
                        continue;
                    }
                    if (deviceHelper.isSameDevice(context, deviceId, pairedDevice.nonceDeviceId)) {
                        AppLog.debug(TAG, "sendDeleteSecretKey via gatt");
                        // send delete gatt data
                        byte[] nonceDeviceIdBytes = BleBroadcastHelper.getCurrentNonceDeviceIdBytes(context);
                        // The payload is the current nonce id bytes followed by a single byte 3,
                        // so an id of n bytes gives an n+1 byte array.
                        ByteBuffer buffer = ByteBuffer.allocate(nonceDeviceIdBytes.length + 1);
                        buffer.put(nonceDeviceIdBytes);
                        buffer.put((byte) 3);
                        channel.sendBytes(deviceBean.toRemoteClient(), buffer.array());
                        break;
                    }
                }
            }
        });
    }

    /**
     * Fails the queued data when no gatt response arrived in time.
     *
     * @param timeoutClient timeout device bean
     */
    private void handleScheduleTimeout(R4Client timeoutClient) {
        // Runs on the Timer's own thread, so the real work is posted to handler. It acts only
        // while the record is still at status 0. Once connectWebSocket or handleReceivedGatt has
        // moved it to 1 or 2, the timeout is stale and ignored.
        handler.post(() -> {
            AppLog.debug(TAG, "handleScheduleTimeout timeoutClient:" + timeoutClient);
            if (timeoutClient.status != 0) {
                return;
            }
            // Each queued item is reported to the listener of its own service id with code 117.
            // The item is attached to the RemoteClient so the listener can see which data failed.
            WsData<R4Data> wsData = timeoutClient.dataQueue.poll();
            while (wsData != null) {
                RemoteClient remoteClient = timeoutClient.toRemoteClient();
                remoteClient.setServiceId(wsData.getServiceId());
                remoteClient.addToSendingQueue(wsData);
                notifyFailure(remoteClient, 117, "Receive gatt data timeout");
                wsData = timeoutClient.dataQueue.poll();
            }
            // Removing the record means the next send to this device creates a new pending record
            // and a new gatt request. cancelTimer also ends this record's Timer thread.
            clients.remove(timeoutClient);
            timeoutClient.cancelTimer();
            channel.disconnect(timeoutClient.toRemoteClient());
        });
    }

    /**
     * Closes the ws connection to the device
     *
     * @param deviceId device id
     * @param reason   reason of close
     */
    public void closeWebSocket(String deviceId, String reason) {
        // Not posted. The failure callback this may cause still reaches handleWsFailure on
        // handler.
        wsManager.closeWebSocket(deviceId, reason);
    }


    /**
     * Sends device info to every connected peer, not just one. Unlike sendSecretKey, the key comes
     * from stored pairing data looked up by realDeviceId, because the record's own secretKey may
     * never have been set.
     */
    private void updateDeviceInfo() {
        handler.post(() -> {
            for (R4Client r4Client : clients) {
                if (r4Client.status == 2) {
                    WsData<R4Data> wsData = new WsData<>(r4Client.deviceId, 0, new R4Data(
                            1, 1, new Device(
                                    DesktopUtils.getDeviceId(context),
                                    DesktopUtils.getDeviceId(context),
                                    DesktopUtils.getDeviceName(context),
                                    BleDeviceUtils.getBleVersion(),
                                    Build.SKU,
                                    ReadyForCapabilityManager.getInstance(context).getFullCapability(),
                                    MotoDesktopCoreManager.getInstance(context).getSerialNumber(),
                                    connectionHelper.getSecretKeyByRealDeviceId(r4Client.realDeviceId)), 1
                    ));
                    wsManager.send(r4Client.toRemoteClient(), wsData);
                }
            }
        });
    }

    /**
     * notify unpair message to all listeners.
     *
     * @param r4Client remote device info
     */
    private void notifyAllUnPair(R4Client r4Client) {
        AppLog.debug(TAG, "notifyAllUnPair r4Client:" + r4Client);
        for (int i = 0; i < listeners.size(); i++) {
            final int key = listeners.keyAt(i);
            final ConnectivityListener connectivityListener = listeners.valueAt(i);
            executor.execute(() -> {
                RemoteClient notifyMessageRemoteClient = r4Client.toRemoteClient();
                notifyMessageRemoteClient.setServiceId(key);
                if (connectivityListener != null) {
                    connectivityListener.onNotifyUnPair(notifyMessageRemoteClient);
                }
            });
        }
    }

    /**
     * Queues the data if a connection to the same device is pending, otherwise
     * registers the device and requests an ip policy over gatt.
     *
     * @param remoteClient target service
     * @param wsData       data to send
     * @param <D>          Data type
     */
    private <D> void sendGattForIpPolicy(RemoteClient remoteClient, WsData<D> wsData) {
        // Cases for an existing record of the same device: at status 2 it is dropped and a new
        // gatt request is made, since a failed websocket send means the open socket can no longer
        // be used. At status 0 with a different source, a new request with source "2" and policies
        // replaces it. In every other case, including status 1, the data is queued on it and
        // nothing is sent.
        Iterator<R4Client> iterator = clients.iterator();
        while (iterator.hasNext()) {
            R4Client iterClient = iterator.next();
            if (connectionHelper.isSameDevice(context, remoteClient.getDeviceId(), iterClient.deviceId)) {
                AppLog.debug(TAG, "sendGattForIpPolicy r4Client:" + iterClient);
                if (iterClient.status == 2) {
                    iterator.remove();
                    break;
                }
                else if (iterClient.status == 0) {
                    // a pending gatt request is replaced by a new request from the qr code
                    if (iterClient.allSource != null && !iterClient.allSource.equals(remoteClient.getSource()))
                        if (String.valueOf(2).equals(remoteClient.getSource()) &&
                                remoteClient.getPolicies() != null) {
                            AppLog.debug(TAG, "Last gatt is not responsed and new trigger from qr code");
                            iterClient.appVer = remoteClient.getAppVer();
                            iterClient.cancelTimer();
                            // The loop breaks right after removing, so the iterator is not
                            // advanced after the list has changed.
                            clients.remove(iterClient);
                            break;
                        }
                }
                AppLog.info(TAG, "sendGattForIpPolicy - Client is already connecting, add into data queue, WsData:" + wsData);
                iterClient.dataQueue.offer(wsData);
                return;
            }
        }

        // New pending record at status 0. The WsData that triggered the request is its first
        // queued item.
        R4Client r4Client = new R4Client(0);
        r4Client.version = remoteClient.getVer();
        r4Client.deviceId = remoteClient.getDeviceId();
        r4Client.fsDeviceId = remoteClient.getFsDeviceId();
        r4Client.phoneId = remoteClient.getNoncePhoneId();
        r4Client.deviceName = remoteClient.getDeviceName();
        r4Client.allSource = remoteClient.getSource();
        r4Client.bleAddr = remoteClient.getBleAddress();
        r4Client.ip = remoteClient.getIp();

        r4Client.dataQueue.offer(wsData);
        clients.add(r4Client);
        // 30000 ms. If no websocket setup starts within that time, handleScheduleTimeout fails
        // every queued item and drops the record.
        r4Client.scheduleTimeout(30000L);

        // send ip policies
        GattData<D> gattData = new GattData<D>(1, remoteClient.getNoncePhoneId(), 0, remoteClient.getServiceId());
        gattData.setPolicies(remoteClient.getPolicies());
        String json = new Gson().toJson(gattData);
        AppLog.info(TAG, "sendGattForIpPolicy WsData:" + wsData + "\n gattData:" + json);
        // Non-quiet send. A failure comes back through handleSendGattResult, which fails this
        // record's queue at once instead of waiting for the timer.
        channel.sendText(remoteClient, json);
    }

    /**
     * listen for the message from ble
     *
     * @param channel     connection channel
     * @param data        gatt data
     * @param address     peer address
     * @param isSecure    secure connection or not
     */
    public void handleReceivedGatt(int channel, String data, String address, boolean isSecure) {
        handler.post(() -> {
            AppLog.info(TAG, "handleReceivedGatt channel:" + channel + ", jsonStr:" + data
                    + ", addr:" + address + ", isSecure:" + isSecure);
            Gson gson = new Gson();
            RemoteClient remoteClient = gson.fromJson(data, RemoteClient.class);
            remoteClient.setSource(String.valueOf(channel));
            if (channel == 1) {
                remoteClient.setBleAddress(address);
            } else if (channel == 3) {
                remoteClient.setIp(address);
            } else if (channel == 6) {
                remoteClient.setVer(1);
                remoteClient.setFsDeviceId(address);
            }
            if (remoteClient.getCmd() == 5) {
                AppLog.info(TAG, "handleReceivedGatt forward to service directly");
                // Delivers the raw gatt JSON, not the payload inside it, to the listener of the
                // service id parsed from that JSON.
                notifyMessage(remoteClient, data);
            } else if (remoteClient.getCmd() == 0) {
                AppLog.info(TAG, "handleReceivedGatt request ip policy");
            } else if (remoteClient.getCmd() == 1) {
                AppLog.info(TAG, "handleReceivedGatt setup ws");
                // Command 1 is ignored unless it has at least one policy, a token, an fp and a
                // positive port, all of which the websocket connect needs.
                if (remoteClient.getPolicies() == null || remoteClient.getPolicies().size() <= 0
                        || TextUtils.isEmpty(remoteClient.getToken())
                        || TextUtils.isEmpty(remoteClient.getFp())
                        || remoteClient.getWsPort() <= 0) {
                    return;
                }
                AppLog.info(TAG, "handleReceivedGatt create ws and as client");
                // The first record found wins. Records are matched by device id, then for channel
                // 6 by fs device id, then by address or source, but only when neither side has a
                // real id or SN.
                R4Client existR4Client = null;
                for (R4Client r4Client : clients) {
                    boolean isSameId = connectionHelper.isSameDevice(context, r4Client.deviceId, remoteClient.getDeviceId());
                    AppLog.info(TAG, "handleReceivedGatt compare id ret:" + isSameId);
                    if (isSameId) {
                        existR4Client = r4Client;
                        break;
                    }
                    // A record that was known only by fs device id takes the real device id and
                    // name from this message, so later isSameDevice lookups find it.
                    if (channel == 6 && remoteClient.getFsDeviceId().equals(r4Client.fsDeviceId)) {
                        r4Client.deviceId = remoteClient.getDeviceId();
                        r4Client.deviceName = remoteClient.getDeviceName();
                        existR4Client = r4Client;
                        break;
                    }
                    String existRealId = connectionHelper.getRealDeviceId(context, r4Client.deviceId);
                    String comingRealId = connectionHelper.getRealDeviceId(context, remoteClient.getDeviceId());
                    String existSn = connectionHelper.getSnByDeviceId(context, r4Client.deviceId);
                    String comingSn = connectionHelper.getSnByDeviceId(context, remoteClient.getDeviceId());
                    // If any real id or SN is known for either side, identity is decided by the id
                    // checks above and the address fallback is skipped for this record.
                    if (!TextUtils.isEmpty(existRealId) || !TextUtils.isEmpty(comingRealId)
                            || !TextUtils.isEmpty(existSn) || !TextUtils.isEmpty(comingSn)) {
                        continue;
                    }
                    AppLog.info(TAG, "handleReceivedGatt realId and sn are empty., bleAddr:" + r4Client.bleAddr
                            + ", allSource:" + r4Client.allSource + ", ip:" + r4Client.ip);

                    // && binds tighter than ||, so there are three separate tests. Channel 0
                    // matches any record whose source list contains "0", for example "0,1", with
                    // no address compared.
                    if (channel == 1 && address.equals(r4Client.bleAddr)
                            || channel == 0 && r4Client.allSource.contains(String.valueOf(0))
                            || channel == 3 && address.equals(r4Client.ip)) {
                        existR4Client = r4Client;
                        break;
                    }
                }
                AppLog.debug(TAG, "handleReceivedGatt existR4Client:" + existR4Client);
                if (existR4Client != null) {
                    AppLog.debug(TAG, "handleReceivedGatt status:" + existR4Client.status
                            + ", port:" + existR4Client.port + ", coming port:" + remoteClient.getWsPort());
                    // Reconnects only when the record is idle or connected and the offered port
                    // differs from the one in use. A repeat offer of the current port, or any
                    // offer while status is 1, is ignored.
                    if ((existR4Client.status == 0 || existR4Client.status == 2)
                            && existR4Client.port != remoteClient.getWsPort()) {
                        existR4Client.cancelTimer();
                        existR4Client.status = 1;
                        existR4Client.usedSource = channel;
                        existR4Client.bleAddr = remoteClient.getBleAddress();
                        existR4Client.ip = remoteClient.getIp();
                        existR4Client.appVer = remoteClient.getAppVer();
                        // Reuses the record's phone id, so the peer sees the same nonce id as in
                        // the earlier exchange.
                        remoteClient.setNoncePhoneId(existR4Client.phoneId);
                        wsManager.connect(remoteClient, isSecure);
                    }
                } else {
                    // Unknown device: a new record goes straight to connecting with a freshly
                    // generated nonce id. It has no timer and an empty queue.
                    R4Client r4Client = new R4Client(1);
                    r4Client.version = remoteClient.getVer();
                    r4Client.deviceId = remoteClient.getDeviceId();
                    r4Client.fsDeviceId = remoteClient.getFsDeviceId();
                    r4Client.phoneId = DesktopUtils.getNonceDeviceId(context);
                    r4Client.deviceName = remoteClient.getDeviceName();
                    r4Client.bleAddr = remoteClient.getBleAddress();
                    r4Client.ip = remoteClient.getIp();
                    r4Client.allSource = String.valueOf(channel);
                    r4Client.usedSource = channel;
                    r4Client.appVer = remoteClient.getAppVer();
                    clients.add(r4Client);
                    remoteClient.setNoncePhoneId(r4Client.phoneId);
                    wsManager.connect(remoteClient, isSecure);
                }
            }
        });
    }

    /**
     * Only failures are handled. A matching record at status 0 has its timer cancelled, each
     * queued item failed with this status code and its own service id, and is then removed.
     * Records at status 1 or 2 are left alone. The channel is disconnected on any failure, even
     * when no record matches.
     */
    private void handleSendGattResult(RemoteClient remoteClient, String data, boolean sendSuccess, int statusCode, String reason) {
        handler.post(() -> {
            AppLog.info(TAG, "handleSendGattResult isSendSuccess:" + sendSuccess + ", errorCode:" + statusCode + ", data:" + data
                    + ", reason:" + reason + "\n, client:" + remoteClient);
            if (!sendSuccess) {
                Iterator<R4Client> iterator = clients.iterator();
                while (iterator.hasNext()) {
                    R4Client r4Client = iterator.next();
                    if (connectionHelper.isSameDevice(context, r4Client.deviceId, remoteClient.getDeviceId())) {
                        AppLog.info(TAG, "handleSendGattResult find R4Client:" + r4Client);
                        if (r4Client.status == 0) {
                            r4Client.cancelTimer();
                            WsData<R4Data> wsData = r4Client.dataQueue.poll();
                            while (wsData != null) {
                                RemoteClient notifyMessageRemoteClient = r4Client.toRemoteClient();
                                notifyMessageRemoteClient.setServiceId(wsData.getServiceId());
                                notifyMessageRemoteClient.addToSendingQueue(wsData);
                                notifyFailure(notifyMessageRemoteClient, statusCode, reason);
                                wsData = r4Client.dataQueue.poll();
                            }
                            // Example: statusCode 0x11 has bit 0x10 set, so the peer's real id is
                            // recorded and every listener also gets an unpair callback.
                            if ((statusCode & 0x10) != 0) {
                                r4Client.realDeviceId = remoteClient.getRealDeviceId();
                                notifyAllUnPair(r4Client);
                            }
                            iterator.remove();
                        }
                        break;
                    }
                }
                channel.disconnect(remoteClient);
            }
        });
    }

    /**
     * Failed websocket sends are checked against local connectivity. With a usable network the
     * data goes through the gatt ip-policy path and is resent when a socket becomes available.
     * Otherwise the data's service listener receives the network error code.
     */
    private <D> void handleWsSendResult(RemoteClient remoteClient, WsData<D> wsData, boolean sendSuccess) {
        handler.post(() -> {
            AppLog.debug(TAG, "handleWsSendResult sendRet:" + sendSuccess + ", wsData:" + wsData + ", client:" + remoteClient);
            if (!sendSuccess) {
                int errorCode = getNetworkErrorCode(remoteClient.getDeviceId(), "");
                if (errorCode == 0) {
                    queueWsData(remoteClient, wsData);
                } else if (wsData != null) {
                    remoteClient.setServiceId(wsData.getServiceId());
                    notifyFailure(remoteClient, errorCode, "");
                }
            }
        });
    }

    /**
     * Accepts messages only from a record at status 2. Otherwise the socket is closed without a
     * callback, so handleWsFailure does not run for it. Service 0 carries R4Data control commands:
     * 1 saves pairing data and 2 deletes it. Any other service id is passed on as the raw message.
     */
    private void handleWsMessage(String deviceId, String msg) {
        handler.post(() -> {
            R4Client existR4Client = null;
            AppLog.debug(TAG, "handleWsMessage deviceId:" + deviceId + ", mR4ClientList size:" + clients.size());
            for (R4Client r4Client : clients) {
                if (connectionHelper.isSameDevice(context, r4Client.deviceId, deviceId)) {
                    existR4Client = r4Client;
                    AppLog.debug(TAG, "handleWsMessage r4Client status:" + r4Client.status);
                    break;
                }
            }
            AppLog.debug(TAG, "handleWsMessage find r4Client:" + existR4Client);
            if (existR4Client == null || existR4Client.status != 2) {
                wsManager.closeWebSocketWithoutCallback(deviceId, "Status error, close.");
                return;
            }
            // Parsed once untyped just to read the service id, then parsed again with the R4Data
            // type only for service 0.
            WsData<?> wsData = new Gson().fromJson(msg, WsData.class);
            if (wsData.getServiceId() == 0) {
                WsData<R4Data> r4wsData = new Gson().fromJson(msg, new TypeToken<WsData<R4Data>>() {
                }.getType());
                R4Data r4Data = r4wsData.getData();
                AppLog.debug(TAG, "handleWsMessage r4WsData:" + r4wsData);
                if (r4Data.getCmd() == 1) {
                    AppLog.debug(TAG, "handleWsMessage EXCHANGE_KEY deviceId:" + deviceId);
                    // Uses the secret key that sendSecretKey stored on this record. If it was
                    // never set, the pairing is saved with a null key.
                    PairedDevice pairedDevice = new PairedDevice(
                            r4Data.getDevice().getDeviceId(),
                            existR4Client.secretKey,
                            existR4Client.deviceName,
                            System.currentTimeMillis(),
                            existR4Client.deviceId
                    );
                    pairedDevice.sn = r4Data.getDevice().getSn();
                    connectionHelper.insertOrUpdatePairedDevice(context, pairedDevice);
                    // refresh pair info
                    MotoDiscoveryManager.getInstance(context).loadConnectedAndTrustedDevicesToCache();
                    CheckinManager.getInstance(context).sendPairSucceed();
                } else if (r4Data.getCmd() == 2) {
                    AppLog.debug(TAG, "handleWsMessage DELETE_KEY");
                    String deleteDeviceId = r4Data.getDevice().getDeviceId();
                    // The delete is applied only when the id in the message matches this sender by
                    // real or nonce id, so one peer cannot delete another peer's pairing.
                    if (connectionHelper.isSameRealDevice(context, existR4Client.realDeviceId, deleteDeviceId)
                            || connectionHelper.isSameDevice(context, existR4Client.deviceId, deleteDeviceId)) {
                        connectionHelper.deletePairedDevice(context, deleteDeviceId);
                        notifyAllUnPair(existR4Client);
                    } else {
                        AppLog.debug(TAG, "handleWsMessage DELETE_KEY device id does not match sender, ignore");
                    }
                }
            } else {
                // The listener receives the whole JSON envelope, and the RemoteClient carries the
                // envelope's service id.
                RemoteClient remoteClient = existR4Client.toRemoteClient();
                remoteClient.setServiceId(wsData.getServiceId());
                notifyMessage(remoteClient, msg);
            }
        });
    }

    /**
     * Accepts a socket only for a record at status 1; anything else is closed without a callback.
     * It fills the record from the handshake, stores the remote device, sends queued data in FIFO
     * order, then notifies listeners. Gatt is disconnected last because traffic now goes over the
     * websocket.
     */
    private void handleWsAvailable(String deviceId, R4WebSocket r4WebSocket, String msg) {
        handler.post(() -> {
            AppLog.debug(TAG, "handleWsAvailable deviceId:" + deviceId + ", r4WebSocket:" + r4WebSocket + ", msg:" + msg);
            R4Client existR4Client = null;
            for (R4Client r4Client : clients) {
                if (connectionHelper.isSameDevice(context, r4Client.deviceId, deviceId)) {
                    existR4Client = r4Client;
                    break;
                }
            }
            AppLog.debug(TAG, "handleWsAvailable find r4Client:" + existR4Client);
            if (existR4Client == null || existR4Client.status != 1) {
                wsManager.closeWebSocketWithoutCallback(deviceId, "Status error, close.");
                return;
            }
            // Marked connected before the handshake fields are read, so the blocking lookups can
            // see it as soon as this task ends.
            existR4Client.status = 2;
            WsData<R4Data> r4wsData = new Gson().fromJson(msg, new TypeToken<WsData<R4Data>>() {
            }.getType());
            R4Data r4Data = r4wsData.getData();
            AppLog.debug(TAG, "handleWsAvailable r4WsData:" + r4wsData);
            existR4Client.realDeviceId = r4Data.getDevice().getRealDeviceId();
            existR4Client.deviceName = r4Data.getDevice().getDeviceName();
            existR4Client.sn = r4Data.getDevice().getSn();
            existR4Client.os = r4Data.getDevice().getOs();
            existR4Client.cap = r4Data.getDevice().getCap();
            existR4Client.type = r4Data.getDevice().getType();
            // mode is the socket's limited service. 0 means the record is open to every service,
            // and findConnectedRemoteClient and the branch below rely on that.
            existR4Client.mode = r4WebSocket.getLimitService();
            existR4Client.port = r4WebSocket.getWsPort();
            // Anonymous ArrayList subclass that holds the phone ip as its only element.
            existR4Client.rdpWebSocket = new RdpWebSocket(r4WebSocket.getNetworkType(), new ArrayList<String>() {{
                add(r4WebSocket.getPhoneIp());
            }}, r4WebSocket.getPcIpList(), r4WebSocket.getConnectedPcIp());

            // update realId to deviceId
            RemoteDevice remoteDevice = new RemoteDevice(existR4Client.realDeviceId, existR4Client.sn);
            remoteDevice.deviceName = existR4Client.deviceName; // include unpaired device, update device name

            remoteDevice.paired = r4Data.getPaired();
            remoteDevice.nonceDeviceId = deviceId;
            remoteDevice.time = System.currentTimeMillis();
            connectionHelper.insertOrUpdateRemoteDevice(context, remoteDevice);

            MotoDiscoveryManager.getInstance(context).updateBleDeviceName(remoteDevice);

            // A peer reporting paired 0 no longer holds the key, so the local pairing for its real
            // id is deleted.
            if (r4Data.getPaired() == 0) {
                connectionHelper.deletePairedDevice(context, existR4Client.realDeviceId);
            }

            RemoteClient remoteClient = existR4Client.toRemoteClient();

            // Data queued while the gatt request was pending is sent before any listener hears the
            // socket is up, so queued items go out ahead of new sends.
            WsData<R4Data> queueWsData = existR4Client.dataQueue.poll();
            while (queueWsData != null) {
                wsManager.send(remoteClient, queueWsData);
                queueWsData = existR4Client.dataQueue.poll();
            }
            // A socket open to all services notifies every listener. A limited socket notifies
            // only the listener for its one service.
            if (existR4Client.mode == 0) {
                notifyAllWsAvailable(existR4Client);
            } else {
                remoteClient.setServiceId(r4WebSocket.getLimitService());
                notifyWsAvailable(remoteClient);
            }
            channel.disconnect(remoteClient);
        });
    }


    /**
     * Only the first matching record is handled. If errorCode has bit 0x1000000, a connected
     * record is removed and listeners are told even when the record is kept. Without that bit,
     * only a connecting record is handled: it is removed, listeners are told, and a gatt command 2
     * with a reason value goes back to the peer.
     */
    private void handleWsFailure(String deviceId, int errorCode, String reason) {
        handler.post(() -> {
            AppLog.debug(TAG, "handleWsFailure deviceId:" + deviceId + ", mR4ClientList size:"
                    + clients.size() + ", errorCode:" + errorCode + ", reason:" + reason);
            for (R4Client r4Client : clients) {
                if (connectionHelper.isSameDevice(context, r4Client.deviceId, deviceId)) {
                    AppLog.debug(TAG, "handleWsFailure find r4Client:" + r4Client);
                    if ((0x1000000 & errorCode) != 0) {
                        if (r4Client.status == 2) {
                            clients.remove(r4Client);
                        }
                        notifyAllFailure(r4Client, errorCode, reason);
                    } else {
                        if (r4Client.status == 1) {
                            clients.remove(r4Client);
                            notifyAllFailure(r4Client, errorCode, reason);
                            // tell the other side why the setup failed
                            if ((errorCode & 0x100) == 0 && (errorCode & 0x200) == 0) {
                                GattData<?> gattData = new GattData<>(1, DesktopUtils.getNonceDeviceId(context),
                                        2, 0, 17);
                                AppLog.info(TAG, "send ws setup failure gatt data:" + gattData);
                                channel.sendTextQuiet(r4Client.toRemoteClient(), new Gson().toJson(gattData), true);
                            } else if (!DesktopUtils.isLocationEnabled(context) || !PermissionUtils.hasFineLocationPermission(context)) {
                                GattData<?> gattData = new GattData<>(1, DesktopUtils.getNonceDeviceId(context),
                                        2, 0, 70);
                                AppLog.info(TAG, "send location caused wd failure gatt data:" + gattData);
                                channel.sendTextQuiet(r4Client.toRemoteClient(), new Gson().toJson(gattData), true);

                            } else {
                                GattData<?> gattData = new GattData<>(1, DesktopUtils.getNonceDeviceId(context),
                                        2, 0, 69);
                                AppLog.info(TAG, "send wd failure gatt data:" + gattData);
                                channel.sendTextQuiet(r4Client.toRemoteClient(), new Gson().toJson(gattData), true);
                            }

                        }
                    }
                    // Stops after the first match, which also keeps the for-each from running on
                    // after the list was changed.
                    break;
                }
            }
        });
    }

    /**
     * send websocket message to listeners
     *
     * @param remoteClient remote device info service id is included
     * @param data         data to deliver
     */
    private void notifyMessage(RemoteClient remoteClient, String data) {
        // The listener is read now, on handler, and the call runs later on another thread. If no
        // listener is registered for the service, the message is dropped silently.
        ConnectivityListener listener = listeners.get(remoteClient.getServiceId());
        AppLog.debug(TAG, "notifyMessage serviceId:" + remoteClient.getServiceId()
                + ", msg:" + data + ", listener:" + listener);
        // Service 16 uses the single mouse thread, so its messages keep their order. All others
        // use the two-thread executor, where order is not kept.
        if (remoteClient.getServiceId() == 16) {
            mouseHandler.post(() -> {
                if (listener != null) {
                    listener.onMessage(remoteClient, data);
                }
            });
        } else {
            executor.execute(() -> {
                if (listener != null) {
                    listener.onMessage(remoteClient, data);
                }
            });
        }
    }

    /**
     * send ws/gatt failure to listeners
     *
     * @param remoteDeviceInfo remote client info
     * @param errorCode        error code
     * @param errMsg           reason of error
     */
    private void notifyFailure(RemoteClient remoteDeviceInfo, int errorCode, String errMsg) {
        // Sends the failure only to the listener of the RemoteClient's own service id; if none is
        // registered, nothing happens.
        AppLog.debug(TAG, "notifyFailure serviceId:" + remoteDeviceInfo.getServiceId()
                + ", errorCode:" + Integer.toBinaryString(errorCode)
                + ", reason:" + errMsg);
        ConnectivityListener connectivityListener = listeners.get(remoteDeviceInfo.getServiceId());
        executor.execute(() -> {
            if (connectivityListener != null) {
                connectivityListener.onFailure(remoteDeviceInfo, errorCode, errMsg);
            }
        });
    }

    /**
     * Used when a socket open to all services becomes available. Each listener gets its own copy
     * with its service id.
     */
    private void notifyAllWsAvailable(R4Client r4Client) {
        AppLog.debug(TAG, "notifyAllWsAvailable r4Client:" + r4Client);
        for (int i = 0; i < listeners.size(); i++) {
            final int key = listeners.keyAt(i);
            final ConnectivityListener connectivityListener = listeners.valueAt(i);
            executor.execute(() -> {
                RemoteClient notifyMessageRemoteClient = r4Client.toRemoteClient();
                notifyMessageRemoteClient.setServiceId(key);
                if (connectivityListener != null) {
                    connectivityListener.onWSAvailable(notifyMessageRemoteClient);
                }
            });
        }
    }

    /**
     * notify failure to all listeners.
     *
     * @param r4Client    remote device info
     * @param errorCode   error code
     * @param errorReason reason of error
     */
    private void notifyAllFailure(R4Client r4Client, int errorCode, String errorReason) {
        AppLog.debug(TAG, "notifyAllFailure r4Client:" + r4Client);
        for (int i = 0; i < listeners.size(); i++) {
            final int key = listeners.keyAt(i);
            final ConnectivityListener connectivityListener = listeners.valueAt(i);
            executor.execute(() -> {
                RemoteClient notifyMessageRemoteClient = r4Client.toRemoteClient();
                notifyMessageRemoteClient.setServiceId(key);
                if (connectivityListener != null) {
                    connectivityListener.onFailure(notifyMessageRemoteClient, errorCode, errorReason);
                }
            });
        }
    }

    /**
     * notify message of ws available.
     *
     * @param remoteClient remote device info
     */
    private void notifyWsAvailable(RemoteClient remoteClient) {
        AppLog.debug(TAG, "notifyWsAvailable serviceId:" + remoteClient.getServiceId());
        ConnectivityListener connectivityListener = listeners.get(remoteClient.getServiceId());
        executor.execute(() -> {
            if (connectivityListener != null) {
                connectivityListener.onWSAvailable(remoteClient);
            }
        });
    }

    /**
     * Connection state of a remote device.
     */
    private class R4Client {
        int version;
        int status;
        String phoneId;
        /**
         * allSource may list several channels separated by commas. usedSource is the single
         * channel currently in use, and it is the only one toRemoteClient reports.
         */
        String allSource;
        int usedSource;
        String deviceId;
        String realDeviceId;
        String fsDeviceId = "";
        String ip = "";
        String bleAddr = "";
        String sn;
        String deviceName;
        String secretKey;
        int os;
        int type;
        int cap;
        /**
         * Port of the open websocket. handleReceivedGatt compares it with newly offered ports to
         * decide whether to reconnect.
         */
        int port;
        String appVer;
        int mode;
        RdpWebSocket rdpWebSocket;
        /**
         * Raw-typed FIFO of data waiting for a socket. handleWsAvailable sends it all, and a gatt
         * failure or timeout fails it item by item.
         */
        final Queue<WsData> dataQueue = new LinkedList<>();
        Timer timer;
        /**
         * One task instance per record. Records are created with a new task, which matches
         * scheduleTimeout being called at most once per record in the shown code.
         */
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handleScheduleTimeout(R4Client.this);
            }
        };

        public R4Client(int status) {
            this.status = status;
        }

        /**
         * Each call creates a Timer, and so a Timer thread, which runs until cancelTimer is called
         * or the task has run.
         */
        public void scheduleTimeout(long timeout) {
            timer = new Timer();
            timer.schedule(timerTask, timeout);
        }

        /**
         * Builds a new RemoteClient on each call, so callers can set a service id or queue data on
         * it without affecting the record. The service id is left unset. rdpWebSocket is passed by
         * reference.
         */
        public RemoteClient toRemoteClient() {
            RemoteClient client = new RemoteClient();
            client.setVer(version);
            client.setDeviceId(deviceId);
            client.setRealDeviceId(realDeviceId);
            client.setFsDeviceId(fsDeviceId);
            client.setDeviceName(deviceName);
            client.setNoncePhoneId(phoneId);
            client.setSource(String.valueOf(usedSource));
            client.setUsedSource(usedSource);
            client.setBleAddress(bleAddr);
            client.setIp(ip);
            client.setSn(sn);
            client.setOs(os);
            client.setCap(cap);
            client.setType(type);
            client.setAppVer(appVer);
            client.setRdpWebSocket(rdpWebSocket);

            return client;
        }

        @Override
        public String toString() {
            // The secret key is printed as *** when set, so the many debug logs of records do not
            // write it out.
            return "R4Client{" +
                    "ver=" + version +
                    ", status='" + status + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", realDeviceId='" + realDeviceId + '\'' +
                    ", fsDeviceId='" + fsDeviceId + '\'' +
                    ", allSource='" + allSource + '\'' +
                    ", phoneId='" + phoneId + '\'' +
                    ", usedSource=" + usedSource +
                    ", port=" + port +
                    ", bleAddr='" + bleAddr + '\'' +
                    ", sn='" + sn + '\'' +
                    ", deviceName='" + deviceName + '\'' +
                    ", secretKey='" + (secretKey == null ? null : "***") + '\'' +
                    ", appVer='" + appVer + '\'' +
                    ", os=" + os +
                    ", type=" + type +
                    ", cap=" + cap +
                    ", mDataQueue=" + dataQueue +
                    '}';
        }

        /**
         * Does nothing when no timer was scheduled. Timer.cancel may be called again with no
         * further effect, and it also ends the Timer's background thread.
         */
        public void cancelTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }
    }
}
