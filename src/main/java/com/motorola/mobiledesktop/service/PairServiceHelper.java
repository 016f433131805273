/*
 * Runs the pairing handshake for service id 19: inviteConnect starts or reuses a WebSocket to a
 * device and remembers it as pendingClient. When the socket becomes available, handleWsAvailable
 * either closes it, if cancelConnect was called in the meantime, or queues an asynchronous connect
 * notification that also schedules the keep-pairing screen. handleFailure reports failures only
 * for the pending device on service 19. Both outcomes clear pendingClient, so one pairing attempt
 * is tracked at a time.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;

import app.util.AppLog;
import app.util.DeviceHelper;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

public class PairServiceHelper extends BaseServiceHelper {

    /**
     * A synchronized static method that also double-checks inside a class lock, so at most one
     * instance is created.
     */
    public static synchronized PairServiceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PairServiceHelper.class) {
                if (instance == null) {
                    instance = new PairServiceHelper(context);
                }
            }
        }
        return instance;
    }

    private static PairServiceHelper instance;
    /**
     * The device of the invite in progress, or null when none is in progress. Events for any other
     * device are ignored.
     */
    private RemoteClient pendingClient;
    /**
     * Set by cancelConnect and read when the socket for the pending device becomes available.
     * inviteConnect and handleFailure reset it.
     */
    private boolean cancelRequested = false;

    private PairServiceHelper(Context context) {
        super(context, 19);
    }

    @Override
    public RemoteClient currentClient() {
        return null;
    }

    @Override
    public void stopHostService(String text) {

    }

    @Override
    public void handleWsAvailable(RemoteClient client) {
        AppLog.debug("PairServiceHelper", "handleWsAvailable isCancel:" + cancelRequested + ", client:" + client);
        if (pendingClient == null) {
            return;
        }

        // Matched with DeviceHelper.isSameDevice instead of plain id equality.
        if (!DeviceHelper.getInstance().isSameDevice(appContext, pendingClient.getDeviceId(), client.getDeviceId())) {
            return;
        }
        // A cancel closes the socket with reason "Canceled" and notifies no listener.
        if (cancelRequested) {
            cancelRequested = false;
            connectivityManager.closeWebSocket(client.getDeviceId(), "Canceled");
        } else {
            notifyConnectAsync(client);
        }
        pendingClient = null;
    }

    @Override
    public void inviteConnect(RemoteClient remoteClient) {
        if (remoteClient == null) {
            return;
        }

        AppLog.debug("PairServiceHelper", "inviteConnect client:" + remoteClient);
        // If a socket to this device is already open, the invite reuses it and never calls
        // connectWebSocket again.
        RemoteClient client = connectivityManager.findConnectedRemoteClient(remoteClient.getDeviceId());
        cancelRequested = false;
        if (client != null) {
            AppLog.debug("PairServiceHelper", "Client is already connected");
            pendingClient = client;
            pendingClient.setServiceId(serviceId);
            pendingClient.setSource(String.valueOf(2));
            // There is no socket event to wait for in this case, so the available-socket path is
            // run directly on a new thread.
            new Thread(() -> {
                handleWsAvailable(pendingClient);
            }).start();
        } else {
            pendingClient = remoteClient;
            remoteClient.setServiceId(serviceId);
            connectivityManager.connectWebSocket(pendingClient);
        }
    }

    @Override
    public void handleFailure(RemoteClient client, int code, String reason) {
        AppLog.error("PairServiceHelper", "handleFailure - code:" + code + ", reason:" + reason + "\n, client:" + client);
        if (pendingClient == null) {
            return;
        }
        if (!DeviceHelper.getInstance().isSameDevice(appContext, pendingClient.getDeviceId(), client.getDeviceId())) {
            return;
        }
        // Failures for the pending device that come from another service are ignored and leave the
        // invite pending.
        if (19 != client.getServiceId()) {
            return;
        }

        notifyFailure(client, code, reason);
        cancelRequested = false;
        pendingClient = null;
    }

    @Override
    public void handleMessage(RemoteClient client, String text) {
        AppLog.debug("PairServiceHelper", "handleRemoteMsg:" + text);
    }

    @Override
    public void cancelConnect(String reason) {
        super.cancelConnect(reason);
        AppLog.debug("PairServiceHelper", "cancelConnect");
        // Only sets the flag. The connection is closed later, when handleWsAvailable sees the
        // pending device.
        cancelRequested = true;
    }
}
