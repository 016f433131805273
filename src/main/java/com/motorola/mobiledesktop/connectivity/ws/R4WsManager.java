/*
 * Keeps a map of WebSocket clients keyed by remote device id and routes outgoing messages,
 * connection results and incoming messages between those clients and a single listener. Every read
 * or write of the map runs as a task on one single-thread executor, which serializes access to the
 * unsynchronized HashMap. The same executor delivers all listener callbacks on that thread, in the
 * order they were posted. connect starts a new client whose callbacks post handle tasks, and a
 * successful connection replaces an earlier client for the same device. send looks up the client
 * and decides whether its socket may carry the message; when a found client's socket sends
 * nothing, send stops and forgets that client before reporting.
 */
package com.motorola.mobiledesktop.connectivity.ws;

import android.content.Context;
import android.text.TextUtils;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.service.ReadyForServiceMgr;

import app.util.AppLog;
import app.util.DeviceHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class R4WsManager {

    private final String TAG = "R4WsManager";

    private final Context context;
    private final RdpNetworkManager rdpNetworkManager;
    private final DeviceHelper deviceChecker;

    /**
     * The key is the device id reported when the socket became available. The map is only touched
     * from executor tasks.
     */
    private final Map<String, R4WsClient> clients = new HashMap<>();
    /**
     * Because there is a single thread, tasks take effect in the order they are posted; for
     * example, a close posted after a send runs after that send.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public R4WsManager(Context context) {
        this.context = context;
        rdpNetworkManager = RdpNetworkManager.getInstance(context);
        deviceChecker = DeviceHelper.getInstance();
    }

    /**
     * Runs asynchronously and reports through listener.onSend when a listener is set. ret is false
     * when no client with a live first socket was found, or when the socket was judged unsuitable
     * for this message.
     */
    public <D> void send(RemoteClient firstClient, WsData<D> wsData) {
        executor.execute(() -> {
            R4WsClient client = findClient(firstClient);

            boolean ret = false;

            if (client != null && client.getFirstWebSocket() != null) {

                R4WebSocket r4WebSocket = client.getFirstWebSocket();
                int limitService = r4WebSocket.getLimitService();
                AppLog.debug(TAG, "sendMessage limitService:" + limitService + ", wsData:" + wsData + ", client:" + firstClient);
                // With source "0" on a socket whose network type is not 1, the existing socket is
                // reused only if a client from the service manager on the same device has a
                // visible service in use. Otherwise nothing is sent and ret stays false.
                if (!TextUtils.isEmpty(firstClient.getSource()) && firstClient.getSource().equals(String.valueOf(0))
                        && r4WebSocket.getNetworkType() != 1) {
                    List<RemoteClient> usingClients = ReadyForServiceMgr.getInstance(context).getClients();
                    AppLog.debug(TAG, "usingClients:" + usingClients);
                    boolean replaceWs = false;
                    for (RemoteClient usingClient : usingClients) {

                        if (deviceChecker.isSameDevice(context, firstClient.getDeviceId(), usingClient.getDeviceId())
                                && usingClient.isVisibleServiceUsing()) {
                            replaceWs = true;
                            break;
                        }
                    }
                    if (replaceWs) {
                        ret = r4WebSocket.send(wsData);
                        AppLog.debug(TAG, "Service is using this network, cannot create new one, send ret:" + ret);
                    } else {
                        AppLog.debug(TAG, "Try to create higher priority network");
                    }
                } else if (limitService != 0 && limitService != wsData.getServiceId()) {
                    AppLog.debug(TAG, "It is a limit ws, create a new one.");
                } else {
                    ret = r4WebSocket.send(wsData);
                    AppLog.debug(TAG, "Find ws, send ret:" + ret);
                }

                // Any unsent message, including a deliberate refusal above, stops the client and
                // removes the entry under its device id, so a later lookup does not return it.
                if (!ret) {
                    client.stopConnection();
                    clients.remove(client.getDeviceId());
                }
            }
            if (listener != null) {
                listener.onSend(firstClient, wsData, ret);
            }
        });
    }

    /**
     * Resets the matching client instead of stopping it, and leaves its map entry in place.
     */
    public void closeWebSocketWithoutCallback(String fSDeviceId, String tag) {
        executor.execute(() -> {
            AppLog.debug(TAG, "closeWebSocketWithoutCb deviceId:" + fSDeviceId);
            R4WsClient client = findClientByDeviceId(fSDeviceId);
            if (client != null) {
                client.reset();
            }
        });
    }

    /**
     * Each call creates its own R4WsClient. Nothing is added to the map until that client reports
     * its socket available.
     */
    public void connect(RemoteClient remoteClient, boolean isSecureSource) {
        R4WsClient wsClient = new R4WsClient(this.context);
        wsClient.connect(remoteClient, new R4WsClient.WsClientListener() {
            @Override
            public void onWsAvailable(String deviceId, R4WebSocket r4WebSocket, String tag) {
                // The limit is set inside the callback, before handleWsAvailable posts the map
                // update, so no send task can see this socket unrestricted. A socket from an
                // insecure source opened for service 2 is reserved for service 2 only.
                if (!isSecureSource && remoteClient.getServiceId() == 2) {
                    AppLog.debug(TAG, "Ws created via insecure way, limit using service.");
                    r4WebSocket.setLimitService(remoteClient.getServiceId());
                }
                handleWsAvailable(deviceId, wsClient, r4WebSocket, tag);
            }

            @Override
            public void onWsFailure(String fSDeviceId, int errorCode) {
                handleWsFailure(fSDeviceId, wsClient, errorCode);
            }

            @Override
            public void onWsMessage(String deviceId, R4WebSocket r4WebSocket, String message) {
                handleWsMessage(deviceId, r4WebSocket, message);
            }
        });
    }

    /**
     * Stops the matching client's connection. The entry is not removed here.
     */
    public void closeWebSocket(String fSDeviceId, String tag) {
        executor.execute(() -> {
            AppLog.debug(TAG, "closeWebSocket deviceId:" + fSDeviceId);
            R4WsClient client = findClientByDeviceId(fSDeviceId);
            if (client != null) {
                client.stopConnection();
            }
        });
    }

    /**
     * Replaces a client already registered for the same device. The match uses isSameDevice, so
     * the old key may differ from fsDeviceId. The new socket is announced first and only then is
     * the old client reset, so the listener hears of the new socket before the old one is torn
     * down.
     */
    private void handleWsAvailable(String fsDeviceId, R4WsClient wsClient, R4WebSocket r4WebSocket, String tag) {
        executor.execute(() -> {
            R4WsClient oldClient = findClientByDeviceId(fsDeviceId);
            if (oldClient != null) {
                clients.remove(oldClient.getDeviceId());
            }
            clients.put(fsDeviceId, wsClient);
            AppLog.debug(TAG, "handleWsAvailable deviceId:" + fsDeviceId + ", oldWsClient:" + oldClient + ", newWsClient:" + wsClient + ", final keys:" + clients.keySet());

            if (listener != null) {
                listener.onAvailable(fsDeviceId, r4WebSocket, tag);
            }

            if (oldClient != null) {
                oldClient.reset();
            }
        });
    }

    private void handleWsMessage(String deviceId, R4WebSocket r4WebSocket, String message) {
        executor.execute(() -> {
            if (listener != null) {
                listener.onMessage(deviceId, message);
            }
        });
    }

    /**
     * Removes the entry under deviceId if it is still wsClient and reports an empty error message.
     */
    private void handleWsFailure(String deviceId, R4WsClient wsClient, int errorCode) {
        // The identity check keeps a late failure from an older client from removing a newer
        // client registered under the same id.
        executor.execute(() -> {
            if (clients.get(deviceId) == wsClient) {
                clients.remove(deviceId);
            }
            // errorCode is logged in binary form.
            AppLog.debug(TAG, "handleWsFailure deviceId:" + deviceId + ", errorCode:" + Integer.toBinaryString(errorCode) + ", remain keys:" + clients.keySet());

            if (listener != null) {
                listener.onFailure(deviceId, errorCode, "");
            }
        });
    }

    /**
     * Matches either by an equal, non-empty fs device id or by isSameDevice of the map key and the
     * request's device id; && binds tighter than ||. Entries whose first socket is null are
     * removed during the scan through the iterator, so the HashMap is not modified behind it.
     * Returns the first live match in HashMap iteration order, or null.
     */
    private R4WsClient findClient(RemoteClient firstClient) {
        Iterator<String> iterator = clients.keySet().iterator();
        while (iterator.hasNext()) {
            String fsDeviceId = iterator.next();
            R4WsClient client = clients.get(fsDeviceId);

            if (!TextUtils.isEmpty(firstClient.getFsDeviceId()) && firstClient.getFsDeviceId().equals(client.getFsDeviceId()) ||
                deviceChecker.isSameDevice(this.context, fsDeviceId, firstClient.getDeviceId())) {
                if (clients.get(fsDeviceId).getFirstWebSocket() != null) {
                    return clients.get(fsDeviceId);
                } else {
                    // The web socket of this client is gone, drop it from the map
                    iterator.remove();
                }
            }
        }

        return null;
    }

    /**
     * Uses the same purge as findClient but matches only by isSameDevice against the key.
     */
    private R4WsClient findClientByDeviceId(String fSDeviceId) {
        Iterator<String> iterator = clients.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (deviceChecker.isSameDevice(this.context, key, fSDeviceId)) {
                if (clients.get(key).getFirstWebSocket() != null) {
                    return clients.get(key);
                } else {
                    // Defensive code
                    iterator.remove();
                }
            }
        }
        return null;
    }


    // Listener ----------------------------------------------------------------------------------

    public R4WsListener listener;

    /**
     * Every callback is invoked on the executor thread, one at a time.
     */
    public interface R4WsListener {
        void onAvailable(String fsDeviceId, R4WebSocket r4WebSocket, String tag);
        void onFailure(String fsDeviceId, int errorCode, String errorMessage);
        void onMessage(String fsDeviceId, String message);
        <D> void onSend(RemoteClient firstClient, WsData<D> wsData, boolean ret);
    }

    /**
     * Each executor task reads the field when it runs, so a listener set later still receives
     * callbacks from tasks that have not yet run.
     */
    public void setListener(R4WsListener listener) {
        this.listener = listener;
    }
}
