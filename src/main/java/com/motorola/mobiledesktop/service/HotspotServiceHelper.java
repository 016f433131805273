/*
 * Manages a phone-side tethering session for one remote client at a time. A request comes in
 * locally through inviteConnect and triggerStart, or from the remote through handleMessage.
 * Tethering is then started over USB or Wi-Fi hotspot, and once TetheringManager reports the
 * tethered addresses, the session is registered with ReadyForServiceMgr and the remote is told
 * over connectivityManager. Progress lives in the inherited connectStatus: 0 goes to 1 on a local
 * invite or to 2 on a remote request, then 3 once tethering is requested and 4 once tethered, and
 * reset returns it to 0. Later transitions are driven by callbacks from TetheringManager and the
 * system ConnectivityManager. remoteClient, clientStates and clients hold the single active
 * session and are cleared together by reset, while validatedNetworks feeds the net-status messages
 * sent to the remote.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.bean.RdpWebSocket;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.manager.TetheringConfirmActivity;
import com.motorola.mobiledesktop.manager.TetheringManager;
import com.motorola.mobiledesktop.service.beans.HotspotData;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.rdp.MultiUserManager;
import app.util.AppLog;
import app.util.CustomToast;
import app.util.DeviceHelper;
import app.util.NetUtils;
import app.util.SettingsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HotspotServiceHelper extends BaseServiceHelper {
    private static final String TAG = "HotspotServiceHelper";

    private TetheringManager tetheringManager;
    private ReadyForServiceMgr readyForServiceMgr;

    private static HotspotServiceHelper instance;
    /**
     * Client of the one active session, or null when idle. It is set by triggerStart,
     * handleMessage and startHostWithData, and only reset clears it.
     */
    private volatile RemoteClient remoteClient;
    /**
     * Per-device state kept apart from connectStatus: 1 while tethering is starting, 2 once
     * tethered. It holds at most one entry because putClientState clears the map before putting.
     */
    private ConcurrentHashMap<String, Integer> clientStates = new ConcurrentHashMap<>();
    /**
     * Mirrors clientStates with the client object; putClient also keeps it to one entry.
     */
    private ConcurrentHashMap<String, RemoteClient> clients = new ConcurrentHashMap<>();
    /**
     * Set by cancelConnect. While set, a state-1 reply in handleMessage tears the session down
     * instead of starting tethering; reset clears it.
     */
    private volatile boolean cancelled = false;
    /**
     * Keys are Network.toString() of networks whose capabilities include validated internet. Any
     * entry means the net is reported as available.
     */
    private ConcurrentHashMap<String, Boolean> validatedNetworks = new ConcurrentHashMap();
    private final ConnectivityManager systemConnectivityManager;

    /**
     * Runs once, through getInstance. Both listeners are registered here, so tethering events and
     * internet-network changes reach this instance from construction on. The network request asks
     * only for networks with the internet capability.
     */
    private HotspotServiceHelper(Context context) {
        super(context, 13);
        tetheringManager = TetheringManager.getInstance(context);
        tetheringManager.setListener(tetheringListener);
        readyForServiceMgr = ReadyForServiceMgr.getInstance(context);
        systemConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
        requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        systemConnectivityManager.registerNetworkCallback(requestBuilder.build(), networkCallback);
    }

    /**
     * Forwards TetheringManager events. Every handler except onTetherStopped acts only while
     * connectStatus is 3, the state set right after tethering is requested.
     */
    private TetheringManager.TetheringListener tetheringListener = new TetheringManager.TetheringListener() {
        @Override
        public void onHotspotStarted() {
            AppLog.debug(TAG, "onHotspotStarted status:" + getStatusName());
            // Only for clients of type 2. A clone carries the cmd 7 message with source "1" and
            // service ID 996, so the session's own remoteClient fields stay unchanged.
            if (remoteClient != null && connectStatus == 3 &&
                    remoteClient.getType() == 2) {
                AppLog.debug(TAG, "onHotspotStarted send hotspot started msg to tablet");
                RemoteClient sendClient = remoteClient.clone();
                sendClient.setPolicies(null);
                sendClient.setSource(String.valueOf(1));
                sendClient.setServiceId(996);

                HotspotData hotspotData = new HotspotData("1.0.0", 7);
                connectivityManager.sendDataFull(sendClient, hotspotData, true, false);
            }
        }

        @Override
        public void onTetherFailed() {
            AppLog.debug(TAG, "onTetherFailed status:" + getStatusName());
            // Tells the remote with cmd 6 and code 1314, then handleTetheringFailed notifies
            // listeners and resets to state 0.
            if (connectStatus == 3) {
                if (remoteClient != null) {
                    remoteClient.setPolicies(null);
                    remoteClient.setServiceId(13);
                    HotspotData pcHotspotData = new HotspotData(
                            "1.0.0", 6, 1314);
                    connectivityManager.sendDataFull(remoteClient,
                            pcHotspotData, true, true);
                }
                handleTetheringFailed(1314, "tethering start failed");
            }
        }

        @Override
        public void onTetherStopped(int type) {
            AppLog.debug(TAG, "onTetherStopped type:" + type + ", status:" + getStatusName());
            // Runs in every state. handleTetheringStopped does nothing once remoteClient is null,
            // so the callback that follows stopTethering's own teardown has no effect.
            handleTetheringStopped();
        }

        @Override
        public void onTethered(TetheringManager.TetheringInfo tetheringNetwork) {
            AppLog.debug(TAG,
                    "onTethered tetheringNetwork:" + tetheringNetwork + ", status:" + getStatusName());
            // tetheringNetwork.clientIps must hold at least one address, because
            // handleTetheringEnabled reads its first element.
            if (connectStatus == 3) {
                handleTetheringEnabled(tetheringNetwork.type, tetheringNetwork.phoneIp, tetheringNetwork.clientIps);
            }
        }
    };

    /**
     * Tracks validated internet networks and, once tethered (state 4), pushes each change to the
     * remote as a net-status message.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            AppLog.debug(TAG, "onCapabilitiesChanged networkCapabilities=" + networkCapabilities + ", status:" + getStatusName());
            if (networkCapabilities != null
                    && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                AppLog.debug(TAG, "onCapabilitiesChanged isNetValidated true");
                // Example: Wi-Fi gains VALIDATED, its key is added and isNetValidatedState turns
                // true; if it later loses VALIDATED, the else branch removes the key.
                validatedNetworks.put(network.toString(), true);
            } else {
                AppLog.debug(TAG, "onCapabilitiesChanged isNetValidated false");
                validatedNetworks.remove(network.toString());
            }
            // Net status is pushed only once tethered; before that it is sent on request from
            // handleMessage.
            if (connectStatus == 4) {
                sendNetStatus(remoteClient, !isNetValidatedState());
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            AppLog.debug(TAG, "onLost network=" + network + ", status:" + getStatusName());
            // Rescans all networks first, adding at most one validated network, then removes the
            // lost network's key. The lost network therefore never stays in the set, even if the
            // scan re-added it.
            updateValidatedStatus();
            validatedNetworks.remove(network.toString());
            if (connectStatus == 4) {
                sendNetStatus(remoteClient, !isNetValidatedState());
            }
        }
    };

    /**
     * Synchronized with reset and the other state handlers. A clone is taken because reset below
     * nulls remoteClient, while notifyStop and removeService still need the session's client. With
     * no session the call does nothing.
     */
    private synchronized void handleTetheringStopped() {
        AppLog.debug(TAG, "handleTetheringStopped");
        if (remoteClient != null) {
            RemoteClient stateClient = remoteClient.clone();
            clientStates.clear();
            notifyStop(stateClient);

            readyForServiceMgr.removeService(stateClient,
                    13);
            reset();
        }
    }

    /**
     * Returns to idle: state 0, no cancellation, no clients, and the connection store entry for
     * serviceId set to null.
     */
    private synchronized void reset() {
        AppLog.debug(TAG, "reset");
        cancelled = false;
        connectStatus = 0;
        clientStates.clear();
        clients.clear();
        remoteClient = null;
        RdpConnectionStore.putClient(serviceId, null);
    }

    /**
     * Tears down local state at once rather than waiting for onTetherStopped. That later callback
     * then finds remoteClient null and does nothing unless a new session has begun.
     */
    private void stopTethering() {
        AppLog.debug(TAG, "stopTethering");
        tetheringManager.stopTethering();
        handleTetheringStopped();
    }

    /**
     * Stops at the first network with validated internet, so each scan adds only one key; keys of
     * other networks are left as they were.
     */
    private void updateValidatedStatus() {
        Network[] networks = systemConnectivityManager.getAllNetworks();
        for (Network nw : networks) {
            AppLog.debug(TAG, "updateValidatedStatus, network=" + nw);
            NetworkCapabilities nc = systemConnectivityManager.getNetworkCapabilities(nw);
            if (nc != null
                    && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                validatedNetworks.put(nw.toString(), true);
                AppLog.debug(TAG, "updateValidatedStatus isNetValidated true, nc=" + nc);
                break;
            }
        }
    }

    /**
     * Returns the only entry, since putClient keeps the map to one, or null when no session is
     * recorded.
     */
    public RemoteClient getFirstClient() {
        for (Map.Entry<String, RemoteClient> entry : clients.entrySet()) {
            return entry.getValue();
        }
        return null;

    }

    public ConcurrentHashMap<String, Integer> getClientStates() {
        return clientStates;
    }

    /**
     * Device ID whose state is 1, meaning tethering is being started for it. Returns null once
     * tethered (state 2) or when idle.
     */
    public String getTriggeringDeviceId() {
        for (Map.Entry<String, Integer> entry : getClientStates().entrySet()) {
            if (1 == entry.getValue()) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Checks only the current active network, unlike isNetValidatedState, which uses the
     * callback-maintained set. It gates new sessions in inviteConnect and handleMessage.
     */
    public boolean isNetValidated() {
        ConnectivityManager manager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities = manager
                .getNetworkCapabilities(manager.getActiveNetwork());
        AppLog.debug(TAG, "getNetValidatedStatus networkCapabilities=" + networkCapabilities);
        return networkCapabilities != null
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Value of the single clientStates entry, or 0 when empty. Example: after
     * handleTetheringEnabled it is 2, the value handleWsAvailable waits for.
     */
    public int getState() {
        for (Map.Entry<String, Integer> entry : getClientStates().entrySet()) {
            return entry.getValue();
        }
        return 0;
    }

    @Override
    public void startHostService(RemoteClient client) {
        super.startHostService(client);
        AppLog.debug(TAG, "startHostService client:" + client);
        // The client's data must be a non-null HotspotData; startHostWithData copies its fields
        // onto the client.
        startHostWithData(client, (HotspotData) client.getData());
    }

    /**
     * Chooses USB tethering only when the requester is the PC on this phone's USB link and USB is
     * connected. Otherwise it starts a Wi-Fi hotspot with the requested SSID, password and auth
     * type.
     */
    private void startTethering(RemoteClient client, HotspotData hotspotData) {
        boolean uiTrigger = client.getSource().contains(String.valueOf(0));
        AppLog.debug(TAG, "startTethering source contains mdns:" + uiTrigger);
        // an mDNS-triggered request counts as coming from the USB-connected PC
        boolean isUsbConnectedPc = uiTrigger;
        // For other sources, NetUtils.isUsbConnectedPc compares the first serial in the request's
        // usb list with this device's serial. An empty or missing list leaves the flag false, so a
        // hotspot is used.
        if (!uiTrigger) {
            String sourceSerial = null;
            if (hotspotData.getUsb() != null && hotspotData.getUsb().size() > 0) {
                sourceSerial = hotspotData.getUsb().get(0);
            }
            AppLog.debug(TAG, "startTethering sourceSerial:" + sourceSerial);
            if (!TextUtils.isEmpty(sourceSerial)) {
                MotoDesktopCoreManager inst = MotoDesktopCoreManager.getInstance(appContext);
                String androidSerial = inst.getSerialNumber();
                AppLog.debug(TAG, "startTethering ownSerial:" + androidSerial);
                isUsbConnectedPc = NetUtils.isUsbConnectedPc(sourceSerial, androidSerial);
            }
        }

        RdpNetworkManager netManager = RdpNetworkManager.getInstance(appContext);
        boolean isUsbConn = netManager.isUsbConnected();
        AppLog.debug(TAG, "startTethering isUsbConnectedToPc:" + isUsbConnectedPc + ", usbConnected:" + isUsbConn);
        // Example: source "0" with USB connected gives USB tethering; the same source without a
        // USB connection falls back to the hotspot.
        if (isUsbConnectedPc && isUsbConn) {
            tetheringManager.startUsbTethering();
        } else {
            tetheringManager.startHotspotTethering(hotspotData.getSsid(),
                    hotspotData.getPwd(), hotspotData.getAuthType());
        }
    }

    @Override
    public void handleUnPair(RemoteClient client) {
        // Acts only when the unpair concerns the current session's device. A tethered session
        // (state 4) is stopped; any other state is cancelled.
        if (client == null || remoteClient == null) {
            return;
        }
        DeviceHelper helper = DeviceHelper.getInstance();
        if (!helper.isSameDevice(appContext, remoteClient.getDeviceId(), client.getDeviceId())) {
            return;
        }

        AppLog.debug(TAG, "onNotifyUnpair status:" + getStatusName());
        if (connectStatus == 4) {
            stopHostService(client.getDeviceId());
        } else {
            cancelConnect(client.getDeviceId());
        }
    }

    @Override
    public void handleWsAvailable(RemoteClient client) {
        int status = getState();
        AppLog.debug(TAG, "handleWsAvailable status:" + status);
        // clientStates value 2 is set only in handleTetheringEnabled, so the keep-pairing screen
        // shows only for a tethered session.
        if (status == 2) {
            showKeepPairingActivity(client);
        }
    }

    @Override
    public void inviteConnect(RemoteClient client) {
        // Runs on a new thread. It checks, in order, a validated active network, the owner
        // account, the idle state, then pairing. The first failing check reports its code through
        // notifyFailure and ends the request.
        new Thread(() -> {
            AppLog.debug(TAG, "inviteConnect status" + getStatusName() + ", client:" + client);
            if (!isNetValidated()) {
                // The toast is posted to the main looper because this worker thread has no looper
                // of its own.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    CustomToast.makeText(appContext, R.string.proxy_net_unavailable, Toast.LENGTH_LONG).show();
                });
                notifyFailure(client, 1048576, appContext.getString(R.string.proxy_net_unavailable));
                return;
            }
            boolean isSystem = MultiUserManager.isInOwnerAccount(appContext);
            AppLog.info(TAG, "isSystem:" + isSystem);
            if (!isSystem) {
                String notSupportStr = "Not support for multi user";
                notifyFailure(client, 1073741824, notSupportStr);
                return;
            }
            if (connectStatus != 0) {
                notifyFailure(client, 268435456, appContext.getString(
                        R.string.pc_already_in_use));
                return;
            }

            // A true result ends the request here without starting a session.
            boolean notPaired = ensureNotPaired(client);
            if (notPaired) {
                AppLog.debug(TAG, "open camera");
                return;
            }

            // When TetheringManager reports active services, the user is asked through
            // TetheringConfirmActivity instead of starting at once.
            boolean isSessionActive = tetheringManager.hasActiveServices();
            AppLog.debug(TAG, "inviteConnect confirm msg: isSessionActive() " + isSessionActive);
            if (isSessionActive) {
                TetheringConfirmActivity.start(appContext, appContext.getString(R.string.tethering_confirm), client);
            } else {
                triggerStart(client);
            }
        }).start();
    }

    /**
     * Starts a locally invited session: it sets state 1, records the client in both single-entry
     * maps and notifies start. It then either starts tethering directly or sends cmd 0, so the
     * remote replies with its hotspot data, which handleMessage's cmd 1 branch passes to
     * startHostWithData.
     */
    public void triggerStart(RemoteClient client) {
        AppLog.debug(TAG, "triggerStart client:" + client);

        if (TextUtils.isEmpty(client.getNoncePhoneId())) {
            client.setNoncePhoneId(DesktopUtils.getNonceDeviceId(appContext));
        }
        remoteClient = client;
        connectStatus = 1;

        putClientState(remoteClient.getDeviceId(), 1);
        putClient(remoteClient.getDeviceId(), remoteClient);

        notifyStart(remoteClient);

        // The logs call source "2" the QR path, "0" mDNS and anything else BLE. Every branch
        // except QR with data already attached sends the same cmd 0 request.
        if (remoteClient.getSource().contains(String.valueOf(2))) {
            AppLog.debug(TAG, "inviteConnect use qrcode");
            // QR data already present skips the round trip: cmd 0 asks the remote to send the data
            // that handleMessage then receives.
            if (remoteClient.getData() != null) {
                startHostService(remoteClient);
            } else {
                remoteClient.setServiceId(13);
                HotspotData wifiHotspot = new HotspotData("1.0.0",
                        0);
                connectivityManager.sendDataFull(remoteClient,
                        wifiHotspot, true, false);
            }
        } else if
            (remoteClient.getSource().contains(String.valueOf(0))) {
            AppLog.debug(TAG, "inviteConnect use mdns");
            remoteClient.setServiceId(13);
            HotspotData wifiHotspot = new HotspotData("1.0.0",
                    0);
            connectivityManager.sendDataFull(remoteClient,
                    wifiHotspot, true, false);
        } else {
            AppLog.debug(TAG, "inviteConnect use ble");
            remoteClient.setServiceId(13);
            HotspotData wifiHotspot = new HotspotData("1.0.0",
                    0);
            connectivityManager.sendDataFull(remoteClient,
                    wifiHotspot, true, false);
        }
    }

    /**
     * True when the network callback has seen at least one validated internet network. Callers
     * invert the result before passing it to sendNetStatus.
     */
    private boolean isNetValidatedState() {
        if (validatedNetworks.size() > 0) {
            AppLog.debug(TAG, "isNetValidated isValidatedNetworks=" + validatedNetworks.toString());
            return true;
        }
        return false;
    }

    /**
     * Lazily creates the single instance under the class lock. The context is used only on the
     * first call and ignored afterwards.
     */
    public static HotspotServiceHelper getInstance(Context context) {
        synchronized (HotspotServiceHelper.class) {
            if (instance == null) {
                synchronized (HotspotServiceHelper.class) {
                    if (instance == null) {
                        instance = new HotspotServiceHelper(context);
                    }
                }
            }
            return instance;
        }
    }

    @Override
    public void handleFailure(RemoteClient client, int errorCode, String error) {
        AppLog.debug(TAG, "handleFailure - code:" + errorCode +
                ", reason:" + error + "\n, client:" + client + ", status:" + getStatusName() + "\n, mRemoteClient:" + remoteClient);
        if (client == null) {
            return;
        }

        if (13 != client.getServiceId() ||
                remoteClient == null) {
            return;
        }

        DeviceHelper helper = DeviceHelper.getInstance();
        if (helper.isSameDevice(appContext, client.getDeviceId(), remoteClient.getDeviceId())) {
            WsData wsData = client.getSendingData();
            if (wsData != null) {
                HotspotData data = (HotspotData) wsData.getData();
                AppLog.debug(TAG, "handleFailure send failed data:" + data);
                if (data != null && data.getCmd() == 0) {
                    if (connectStatus == 1 ||
                            connectStatus == 2) {
                        clientStates.clear();
                        notifyFailure(client, errorCode, error);
                        reset();
                    } else if (connectStatus == 3) {
                        tetheringManager.stopTethering();
                    }
                }
            }
        }
    }

    @Override
    public void stopHostService(String data) {
        // If a session exists, sends cmd 4 with code 1313 to the remote. It then blocks the
        // calling thread for 2000 ms before stopping tethering and tearing down local state.
        AppLog.debug(TAG, "stopHostService, mRemoteClient:" + remoteClient);
        if (remoteClient != null) {
            remoteClient.setPolicies(null);
            remoteClient.setServiceId(13);
            HotspotData wifiHotspot = new HotspotData(
                    "1.0.0",
                    4, 1313);
            connectivityManager.sendDataFull(remoteClient,
                    wifiHotspot, true, true);

        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        stopTethering();
    }

    @Override
    public void handleMessage(RemoteClient client, String hotspotDataStr) {
        AppLog.debug(TAG, "handleRemoteMsg jsonStr:" + hotspotDataStr + ", client:" + client);
        Gson gson = new Gson();
        WsData<HotspotData> hotspotWsData = gson.fromJson(hotspotDataStr,
                new TypeToken<WsData<HotspotData>>() {
                }.getType());
        HotspotData hotspotData = hotspotWsData.getData();

        client.setData(hotspotData);
        AppLog.debug(TAG, "handleRemoteMsg hotspotData:" + hotspotData + ", status:" + getStatusName());
        if (hotspotData == null) {
            return;
        }
        AppLog.debug(TAG, "hotspotData.getCmd():" + hotspotData.getCmd());
        switch (hotspotData.getCmd()) {
            case 6:
                // Only a session still in state 1, a local invite awaiting the remote's reply, is
                // torn down. Code 1312, the same code this class sends back when busy,
                // additionally shows a toast.
                if (connectStatus == 1) {
                    handleTetheringStopped();

                    if (hotspotData.getErrorCode() == 1312) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            CustomToast.makeText(appContext, R.string.pc_already_in_use, Toast.LENGTH_SHORT).show();
                        });
                    }
                }
                break;
            case 4:
                // Once tethering is requested or running, it must be stopped in TetheringManager;
                // in state 2 nothing has started yet, so only local state is cleared.
                if (connectStatus == 4 ||
                        connectStatus == 3) {
                    stopTethering();
                } else if (connectStatus == 2) {
                    handleTetheringStopped();
                }
                break;
            case 1:
                // A new request from the remote is rejected with code 1537 outside the owner
                // account, with 306 when SettingsUtils.isReadyForProxy is false, and with a
                // net-unavailable status when the active network is not validated. Otherwise it
                // moves to state 2 with a fresh session ID and calls confirmConnectionFromPc.
                if (connectStatus == 0) {
                    boolean isSystem = MultiUserManager.isInOwnerAccount(appContext);
                    AppLog.debug(TAG, "handleRemoteMsg isInOwnerAccount:" + isSystem);
                    if (!isSystem) {
                        AppLog.debug(TAG,
                                "send the error cmd to phone to tell the user not support for multi user");
                        client.setPolicies(null);
                        client.setServiceId(13);
                        HotspotData res = new HotspotData(
                                "1.0.0", 6,
                                1537);
                        connectivityManager.sendDataFull(client, res, true, true);
                        return;
                    }

                    if (!SettingsUtils.isReadyForProxy(appContext)) {
                        AppLog.debug(TAG,
                                "send the error cmd to phone to tell the user the hotspot admin disabled this function");
                        client.setPolicies(null);
                        client.setServiceId(13);
                        HotspotData res = new HotspotData(
                                "1.0.0", 6,
                                306);
                        connectivityManager.sendDataFull(client, res, true, true);
                        return;
                    }

                    if (!isNetValidated()) {
                        sendNetStatus(client, true);
                        return;
                    }

                    connectStatus = 2;
                    client.setSessionId(nextSequence());
                    remoteClient = client;
                    RdpConnectionStore.putClient(serviceId, remoteClient);
                    confirmConnectionFromPc(client);
                } else {
                    DeviceHelper helper = DeviceHelper.getInstance();
                    // A different device arriving while a session exists gets cmd 6 with code
                    // 1312, and the current session is left as it is.
                    if (remoteClient != null && !helper.isSameDevice(appContext, client.getDeviceId(), remoteClient.getDeviceId())) {
                        AppLog.debug(TAG, "already in use, notify busy");
                        client.setPolicies(null);
                        client.setServiceId(13);
                        HotspotData wifiHotspotInfo = new HotspotData(
                                "1.0.0",
                                6, 1312);
                        connectivityManager.sendDataFull(client,
                                wifiHotspotInfo, true, true);
                    } else {
                        // State 1 means this message answers the cmd 0 sent by triggerStart, so
                        // its data starts tethering unless cancelConnect ran in between.
                        if (connectStatus == 1) {
                            AppLog.debug(TAG, "handlerRemote cancel:" + cancelled);
                            if (cancelled) {
                                handleTetheringStopped();
                            } else {
                                startHostWithData(client, hotspotData);
                            }

                        } else if (connectStatus == 2) {
                            // State 2: a repeat request from the same PC gets a new session ID and
                            // is confirmed again.
                            AppLog.debug(TAG, "PC dup trigger");
                            client.setSessionId(nextSequence());
                            remoteClient = client;
                            RdpConnectionStore.putClient(serviceId, remoteClient);
                            confirmConnectionFromPc(client);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public RemoteClient currentClient() {
        return remoteClient;
    }

    /**
     * Clears the client's sending queue first, so pending messages are dropped ahead of this one.
     * isNetNoAvailable true sends netAvailable 0; false sends 1.
     */
    private void sendNetStatus(RemoteClient client, boolean isNetNoAvailable) {
        client.setServiceId(13);
        client.setPolicies(null);
        client.getSendingQueue().clear();
        HotspotData notify = new HotspotData(
                "1.0.0", 5);
        notify.setNetAvailable(isNetNoAvailable ? 0 : 1);
        connectivityManager.sendDataFull(client, notify, true, true);
    }

    /**
     * Copies fp, wsPort and token from the data onto the client and drops the data. It then starts
     * tethering and sets state 3 with clientStates value 1, the state that onTethered and
     * onTetherFailed require.
     */
    public void startHostWithData(RemoteClient client, HotspotData hotspotData) {
        AppLog.debug(TAG, "startHostService2 hotspotData:" + hotspotData + ", client:" + client);
        remoteClient = client;
        remoteClient.setPolicies(null);
        remoteClient.setData(null);
        remoteClient.setFp(hotspotData.getFp());
        remoteClient.setWsPort(hotspotData.getWsPort());
        remoteClient.setToken(hotspotData.getToken());

        // Any current RDP or webcam session is asked to stop through stopHostService before tethering
        // starts.
        if (RdpServiceHelper.getInstance(appContext).currentClient() != null) {
            RdpServiceHelper.getInstance(appContext).stopHostService((String) null);
        }
        if (WebcamServiceHelper.getInstance(appContext).currentClient() != null) {
            WebcamServiceHelper.getInstance(appContext).stopHostService((String) null);
        }

        if (TextUtils.isEmpty(remoteClient.getNoncePhoneId())) {
            remoteClient.setNoncePhoneId(DesktopUtils.getNonceDeviceId(appContext));
        }
        startTethering(remoteClient, hotspotData);

        connectStatus = 3;
        putClientState(remoteClient.getDeviceId(), 1);
        putClient(remoteClient.getDeviceId(), remoteClient);

        notifyStart(client);
    }

    /**
     * Called from onTethered in state 3. Moves to state 4 and clientStates 2 and attaches an
     * RdpWebSocket holding the phone IP and client IPs. It then reports the net as available,
     * registers a clone with usb or wifi policies, opens a websocket when wsPort is positive, and
     * sends cmd 2 to the remote.
     */
    private synchronized void handleTetheringEnabled(int networkType, String phoneIp, List<String> clientsIps) {
        AppLog.debug(TAG, "handleTetheringEnabled networkType:" + networkType +
                ", phoneIp:" + phoneIp + ", clientIps:" + clientsIps);
        connectStatus = 4;
        putClientState(remoteClient.getDeviceId(), 2);
        putClient(remoteClient.getDeviceId(), remoteClient);

        if (remoteClient.getNoncePhoneId() == null) {
            AppLog.debug(TAG,
                    "update noncePhoneId:" + DesktopUtils.getNonceDeviceId(appContext));
            remoteClient.setNoncePhoneId(DesktopUtils.getNonceDeviceId(appContext));
        }

        RdpWebSocket rdpWebSocket = new RdpWebSocket(networkType, null);
        List<String> phoneIps = new ArrayList<>();
        phoneIps.add(phoneIp);
        rdpWebSocket.setPhoneIpList(phoneIps);
        // The first client IP becomes the primary one, so clientsIps must not be empty.
        rdpWebSocket.setClientIp(clientsIps.get(0));
        rdpWebSocket.setClientIpList(clientsIps);
        remoteClient.setRdpWebSocket(rdpWebSocket);
        sendNetStatus(remoteClient, false);

        List<Map<String, List<String>>> policies = new ArrayList<>();
        Map<String, List<String>> policy = new HashMap<>();
        // Example: type 1 with client IPs [a] gives the policy {usb=[a]}; a type other than 1 or 2
        // adds an empty map.
        if (networkType == 1) {
            policy.put("usb", clientsIps);
        } else if (networkType == 2) {
            policy.put("wifi", clientsIps);
        }
        policies.add(policy);

        // Policies go only on clones, so remoteClient keeps none; this copy is what
        // ReadyForServiceMgr stores.
        RemoteClient storeRemoteClient = remoteClient.clone();
        storeRemoteClient.setPolicies(policies);

        readyForServiceMgr.addService(storeRemoteClient,
                13);

        if (storeRemoteClient.getWsPort() > 0) {
            connectivityManager.connectWebSocket(storeRemoteClient);
        }

        RemoteClient sendClient = remoteClient.clone();
        sendClient.setPolicies(null);
        sendClient.setServiceId(13);
        sendClient.getSendingQueue().clear();

        HotspotData hotspotInfo = new HotspotData(
                "1.0.0", 2);
        connectivityManager.sendDataFull(sendClient, hotspotInfo, true, true);
    }

    /**
     * The failure is reported with a clone because reset clears remoteClient. Without a session
     * nothing happens.
     */
    private synchronized void handleTetheringFailed(int errorCode, String error) {
        AppLog.debug(TAG, "handleTetheringFailed errorCode:" + errorCode + ", reason:" + error);
        if (remoteClient != null) {
            clientStates.clear();
            notifyFailure(remoteClient.clone(), errorCode, error);
            reset();
        }
    }

    @Override
    public void cancelConnect(String deviceId) {
        // Marks the session cancelled and, if one exists, sends cmd 6 with code 1314. It then
        // clears local state in states 1 and 2, or stops tethering in state 3 and leaves teardown
        // to onTetherStopped; in state 4 only the message is sent.
        super.cancelConnect(deviceId);

        AppLog.debug(TAG, "cancelConnect status:" + getStatusName());
        // Read by handleMessage in state 1. Cleared again by reset.
        cancelled = true;

        if (remoteClient != null) {
            remoteClient.setPolicies(null);
            remoteClient.setServiceId(13);
            HotspotData message = new HotspotData(
                    "1.0.0", 6, 1314);
            connectivityManager.sendDataFull(remoteClient,
                    message, true, true);
        }

        if (connectStatus == 2 || connectStatus == 1) {
            handleTetheringStopped();
        } else if (connectStatus == 3) {
            tetheringManager.stopTethering();
        }
    }

    @Override
    public void connectDirectly(RemoteClient client) {
        super.connectDirectly(client);
        AppLog.debug(TAG, "acceptConnect:" + client);
        startHostService(client);
    }

    @Override
    public void denyConnect(RemoteClient client, boolean isDenied) {
        AppLog.debug(TAG,
                "denyConnect status:" + getStatusName() + ", userAction:" + isDenied + ", client:" + client);
        if (connectStatus != 2) {
            return;
        }

        if (client == null || remoteClient == null) {
            return;
        }

        DeviceHelper helper = DeviceHelper.getInstance();
        if (!helper.isSameDevice(appContext, client.getDeviceId(), remoteClient.getDeviceId())) {
            return;
        }

        client.setPolicies(null);
        client.setServiceId(13);
        HotspotData wifiHotspotInfo = new HotspotData(
                "1.0.0", 6, isDenied ?
                145 : 147);
        connectivityManager.sendDataFull(client,
                wifiHotspotInfo, true, true);
        reset();
    }

    /**
     * Clearing before putting keeps clientStates to at most one entry, which getState and
     * getTriggeringDeviceId rely on.
     */
    private void putClientState(String key, int value) {
        clientStates.clear();
        clientStates.put(key, value);
    }

    /**
     * The same single-entry rule for clients, which getFirstClient relies on.
     */
    private void putClient(String key, RemoteClient client) {
        clients.clear();
        clients.put(key, client);
    }
}
