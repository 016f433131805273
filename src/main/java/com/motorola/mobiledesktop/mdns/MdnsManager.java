/*
 * A process-wide singleton that joins a server manager, started on the Wi-Fi address, with the
 * client-side mDNS discovery in MdnsDiscoveryManager. start/stop and startDiscovery/stopDiscovery
 * are independent pairs, each with its own flag, and each wires this object in or out as a
 * listener. Found and lost devices and incoming text or binary messages are fanned out to
 * listeners registered here. sendMessage first tries an existing server connection to the host,
 * then an existing client connection, and otherwise connects to the discovered device and sends
 * once it opens.
 */
package com.motorola.mobiledesktop.mdns;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.motorola.mobiledesktop.manager.RdpNetworkManager;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class MdnsManager implements MdnsDiscoveryManager.MdnsDiscoveryListener, WsGattMsgListener {

    public interface WsGattSendListener {
        void onSuccess(String host);

        void onFailure(String host, int errorCode, String message);
    }

    public interface MdnsListener {
        void onServiceFound(NsdReadyForDevice device);

        void onServiceLost(NsdReadyForDevice device);
    }

    private final String logTag = "MdnsManager";
    private final Context appContext;

    private final WsGattServerManager wsServerManager;
    private final MdnsDiscoveryManager mdnsDiscoveryManager;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile MdnsManager instance;
    private final List<WsGattMsgListener> wsMessageListeners = new ArrayList<>();
    private final List<MdnsListener> mdnsListeners = new ArrayList<>();
    /**
     * Each start/stop pair checks its own flag, so repeated calls do nothing and the two sides run
     * independently.
     */
    private boolean started = false;
    private boolean discoveryStarted = false;

    private MdnsManager(Context context) {
        appContext = context.getApplicationContext();
        wsServerManager = new WsGattServerManager(context);
        mdnsDiscoveryManager = new MdnsDiscoveryManager(context);
    }

    /**
     * new Handler() binds to the looper of the thread that first calls getInstance, so that thread
     * must have one; name changes are delivered there.
     */
    private final ContentObserver settingsObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onDeviceNameChanged();
        }
    };

    private void registerSettingsObserver() {
        appContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor(Settings.Global.DEVICE_NAME),
                false, settingsObserver);
    }

    private void onDeviceNameChanged() {
        // Ignored unless the server side is running; otherwise each device-name change restarts
        // the server.
        if (!started) {
            return;
        }
        // restart websocket
        wsServerManager.restartServer();
    }

    private void unregisterSettingsObserver() {
        appContext.getContentResolver().unregisterContentObserver(settingsObserver);
    }


    public List<NsdReadyForDevice> getDevices() {
        return new ArrayList<>(mdnsDiscoveryManager.getDevices());
    }

    public void start() {
        if (started) {
            return;
        }
        RdpNetworkManager networkManager = RdpNetworkManager.getInstance(appContext);
        // Starts only when Wi-Fi is connected, isWifiOpen is false and a non-empty Wi-Fi IP
        // exists. Otherwise it returns with started still false, so a later call can try again.
        if (!networkManager.isWifiConnected() || networkManager.isWifiOpen()) {
            return;
        }
        String wifiIp = networkManager.getWifiIp();
        if (TextUtils.isEmpty(wifiIp)) {
            return;
        }
        AppLog.debug(logTag, "start");
        started = true;
        wsServerManager.startServer(wifiIp);
        wsServerManager.addListener(this);
        registerSettingsObserver();
    }

    public void startDiscovery() {
        if (discoveryStarted) {
            return;
        }
        AppLog.debug(logTag, "startDiscovery");
        discoveryStarted = true;
        mdnsDiscoveryManager.discoverServices();
        mdnsDiscoveryManager.addListener(this);
        mdnsDiscoveryManager.addMessageListener(this);
    }

    public void stop() {
        if (!started) {
            return;
        }
        AppLog.debug(logTag, "stop");
        started = false;
        wsServerManager.stopServer();
        wsServerManager.removeListener(this);
        unregisterSettingsObserver();
    }

    public void stopDiscovery() {
        if (!discoveryStarted) {
            return;
        }
        AppLog.debug(logTag, "stopDiscovery");
        discoveryStarted = false;
        mdnsDiscoveryManager.stopServiceDiscovery();
        mdnsDiscoveryManager.removeListener(this);
        // Passing null detaches this object as the client-side message listener.
        mdnsDiscoveryManager.addMessageListener(null);
    }

    @Override
    public void onMessage(String host, String message) {
        synchronized (wsMessageListeners) {
            for (WsGattMsgListener wsMessageListener : wsMessageListeners) {
                wsMessageListener.onMessage(host, message);
            }
        }
    }

    @Override
    public void onServiceFound(NsdReadyForDevice device) {
        synchronized (mdnsListeners) {
            for (MdnsListener mdnsListener : mdnsListeners) {
                mdnsListener.onServiceFound(device);
            }
        }
    }

    @Override
    public void onServiceLost(NsdReadyForDevice device) {
        synchronized (mdnsListeners) {
            for (MdnsListener mdnsListener : mdnsListeners) {
                mdnsListener.onServiceLost(device);
            }
        }
    }

    private void sendMessage(String host, String message, byte[] bytes, WsGattSendListener sendListener) {
        // Route 1: the host is connected to the local server, and a failed send is reported with
        // code 401.
        if (wsServerManager.isConnected(host)) {
            boolean sendOk = wsServerManager.sendMessage(host, message, bytes);
            if (sendListener != null) {
                if (sendOk) {
                    sendListener.onSuccess(host);
                } else {
                    sendListener.onFailure(host, 401, "websocket server send msg failure");
                }
            }
            return;
        }
        NsdReadyForDevice device = mdnsDiscoveryManager.findDeviceByHostAddress(host);
        // Route 2: an existing client connection to the host is reused.
        if (mdnsDiscoveryManager.isConnected(host)) {
            sendToDevice(host, message, bytes, sendListener);
            return;
        }
        // Route 3 needs a discovered device with this host address; without one the failure is
        // reported with code 97.
        if (device == null) {
            AppLog.debug(logTag, "NsdReadyForDevice is null");
            if (sendListener != null) {
                sendListener.onFailure(host, 97, "send failed");
            }
            return;
        }

        // Data is sent only after onOpen; a connection failure passes the client's own code and
        // message to the caller.
        mdnsDiscoveryManager.connectDevice(device, new WsGattClientManager.WsGattClientListener() {
            @Override
            public void onFailure(String host, int errorCode, String message) {
                if (sendListener != null) {
                    sendListener.onFailure(host, errorCode, message);
                }
            }

            @Override
            public void onOpen(String host) {
                sendToDevice(host, message, bytes, sendListener);
            }
        });
    }

    /**
     * The unlocked read is the fast path, and the second check inside the lock keeps two racing
     * threads from building two instances. Only the first caller's context is ever used.
     */
    public static MdnsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MdnsManager.class) {
                if (instance == null) {
                    instance = new MdnsManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onMessage(String host, byte[] message) {
        synchronized (wsMessageListeners) {
            for (WsGattMsgListener wsMessageListener : wsMessageListeners) {
                wsMessageListener.onMessage(host, message);
            }
        }
    }

    public void restartWebSocket() {
        onDeviceNameChanged();
    }

    public void sendBytes(String host, byte[] message, WsGattSendListener listener) {
        sendMessage(host, null, message, listener);
    }

    /**
     * Always closes the server connection to the host; the client side is disconnected entirely,
     * but only if its connection is to this host.
     */
    public void closeWebSocket(String host) {
        AppLog.debug(logTag, "closeWs:" + host);
        wsServerManager.closeWs(host);
        if (mdnsDiscoveryManager.isConnected(host)) {
            mdnsDiscoveryManager.disconnectAll();
        }
    }

    private void sendToDevice(String host, String message, byte[] bytes, WsGattSendListener listener) {
        boolean sendResult;
        // Null or empty text selects the binary path, which sendBytes always uses. Otherwise only
        // the text is sent and bytes are ignored.
        if (TextUtils.isEmpty(message)) {
            sendResult = mdnsDiscoveryManager.sendBinaryToAll(bytes);
        } else {
            sendResult = mdnsDiscoveryManager.sendTextToDevice(message);
        }
        if (listener == null) {
            return;
        }
        if (sendResult) {
            listener.onSuccess(host);
        } else {
            listener.onFailure(host, 97, "send failed");
        }
    }

    public void addListener(MdnsListener listener) {
        synchronized (mdnsListeners) {
            // Duplicates are rejected here, whereas addMessageListener adds the same listener
            // again.
            if (!mdnsListeners.contains(listener)) {
                mdnsListeners.add(listener);
            }
        }
    }

    public void addMessageListener(WsGattMsgListener wsGattMsgListener) {
        synchronized (wsMessageListeners) {
            wsMessageListeners.add(wsGattMsgListener);
        }
    }

    public void removeListener(MdnsListener listener) {
        synchronized (mdnsListeners) {
            mdnsListeners.remove(listener);
        }
    }
}
