/*
 * Relays notification events between the phone and connected PC clients on one single-thread
 * executor. The constructor subscribes to ReadyForServiceMgr state changes. When the first client
 * for service id 9 connects, startHostService registers the transfer callback, and when the last
 * one leaves, stopHostService unregisters it. Phone events reaching that callback are sent to
 * every tracked client, while handleMessage parses incoming PC messages and either forwards them
 * to the transfer client or removes a package from notification sharing. The client list is read
 * and written only inside ntfExecutor tasks, so those tasks run one at a time.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.manager.InstantSharingManager;
import com.motorola.mobiledesktop.notification.PcNotificationBridge;
import com.motorola.mobiledesktop.notification.TransferClient;
import com.motorola.mobiledesktop.service.beans.NtfData;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NtfServiceHelper extends BaseServiceHelper {

    private static final String TAG = "NtfServiceHelper";

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile NtfServiceHelper instance;

    private TransferClient transferClient;
    /**
     * Clients currently connected for service id 9; touched only on ntfExecutor, which keeps
     * access serial without locks.
     */
    private List<RemoteClient> remoteClients;
    private ExecutorService ntfExecutor;
    private ReadyForServiceMgr readyForServiceMgr;

    private NtfServiceHelper(Context context) {
        // 5 is the service id this helper sends with and the only one handleMessage accepts.
        super(context, 5);
        transferClient = PcNotificationBridge.getInstance(appContext);
        remoteClients = new ArrayList<>();
        ntfExecutor = Executors.newSingleThreadExecutor();
        readyForServiceMgr = ReadyForServiceMgr.getInstance(appContext);
        readyForServiceMgr.addStateListener(serviceStateListener);
    }

    @Override
    public void startHostService(RemoteClient remoteClient) {
        AppLog.info(TAG, "startHostService");
        transferClient.registerCallback(transferCallback);
    }


    @Override
    public void stopHostService(String text) {
        AppLog.info(TAG, "stopHostService");
        transferClient.unregisterCallback(transferCallback);
    }

    @Override
    public RemoteClient currentClient() {
        return null;
    }

    @Override
    public void handleWsAvailable(RemoteClient remoteClient) {
    }

    /**
     * Lazily creates the shared helper; the context passed on later calls is ignored once the
     * instance exists.
     */
    public static NtfServiceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NtfServiceHelper.class) {
                if (instance == null) {
                    instance = new NtfServiceHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Queues the send on ntfExecutor so iteration never overlaps list changes made by the state
     * listener; each client is stamped with this helper's service id before the data goes out.
     */
    private <T> void sendToClients(T data) {
        ntfExecutor.execute(() -> {
            for (RemoteClient remoteClient : remoteClients) {
                remoteClient.setServiceId(serviceId);
                connectivityManager.sendData(remoteClient, data);
            }
        });
    }

    private TransferClient.TransferCallback transferCallback = new TransferClient.TransferCallback() {
        @Override
        public <T> boolean onEventFromPhone(T data) {
            sendToClients(data);
            return false;
        }
    };

    private ReadyForServiceMgr.R4ServiceStateListener serviceStateListener = new ReadyForServiceMgr.R4ServiceStateListener() {
        @Override
        public void onR4ServiceStateChanged(String action, int serviceId, boolean isConnected, RemoteClient remoteClient) {
            ntfExecutor.execute(() -> {
                // Other service ids are ignored. A connect adds the client once, starting the host
                // service only for the first; a disconnect removes it and stops the host service
                // once the list is empty.
                if (serviceId == 9) {
                    AppLog.info(TAG, "onR4ServiceStateChanged connected=" + isConnected + ", client=" + remoteClient);
                    if (isConnected) {
                        if (remoteClients.isEmpty()) {
                            startHostService(remoteClient);
                            remoteClients.add(remoteClient);
                        } else if (!remoteClients.contains(remoteClient)) {
                            AppLog.info(TAG, "onR4ServiceStateChanged add into list");
                            remoteClients.add(remoteClient);
                        }
                    } else {
                        AppLog.info(TAG, "onR4ServiceStateChanged:" + remoteClient);
                        remoteClients.remove(remoteClient);
                        if (remoteClients.isEmpty()) {
                            stopHostService("");//stop host service
                        }
                    }
                }
            });
        }
    };


    @Override
    public void inviteConnect(RemoteClient remoteClient) {
    }

    @Override
    public void handleFailure(RemoteClient remoteClient, int errorCode, String data) {
    }


    @Override
    public void handleMessage(RemoteClient remoteClient, String msg) {
        ntfExecutor.execute(() -> {
            WsData<NtfData> remoteWsData;
            try {
                // The anonymous TypeToken keeps the generic WsData<NtfData> type so Gson builds
                // NtfData objects rather than maps; malformed JSON is logged and the message
                // dropped.
                remoteWsData = new Gson().fromJson(msg, new TypeToken<WsData<NtfData>>() {
                }.getType());
            } catch (JsonParseException e) {
                AppLog.info(TAG, "handleRemoteMsg parse failed:" + e);
                return;
            }
            AppLog.info(TAG, "handleRemoteMsg jsonStr:" + msg);
            // Messages without a payload or addressed to another service id are dropped.
            if (remoteWsData == null || remoteWsData.getData() == null)
                return;
            if (remoteWsData.getServiceId() != 5)
                return;

            switch (remoteWsData.getData().cmd) {
                case 0: {
                    // Command 0: the payload is serialized back to JSON and passed with its sender
                    // to the transfer client.
                    String dataStr = new Gson().toJson(remoteWsData.getData());
                    AppLog.info(TAG, "handleRemoteMsg CMD_TRANSFER dataStr:" + dataStr);
                    transferClient.handleEventFromPc(remoteClient, dataStr);
                    break;
                }

                case 1: {
                    // Command 1: the named package is removed from the notification packages; any
                    // other command is ignored.
                    String pkg = remoteWsData.getData().pkg;
                    AppLog.info(TAG, "handleRemoteMsg CMD_BLOCK_PKG pkg:" + pkg);
                    InstantSharingManager.getInstance(appContext).removeNotificationPkg(appContext, pkg);
                    break;
                }

                default:
                    break;
            }
        });
    }
}
