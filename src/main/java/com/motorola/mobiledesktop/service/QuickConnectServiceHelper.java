/*
 * Tracks quick-connect attempts under service id 998 and feeds devices reached that way into the
 * discovery manager's QR-code device list. inviteConnect accepts one pending client at a time and
 * opens a WebSocket for it. handleWsAvailable clears the pending client when its device connects,
 * and adds the connected client as a QR-code device when its source contains "2" and no scanned
 * device already has its id. handleFailure clears the pending client and can remove the device
 * from that list, depending on a bit in the failure code.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.text.TextUtils;

import app.util.AppLog;
import app.util.DeviceHelper;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;

import java.util.List;

public class QuickConnectServiceHelper extends BaseServiceHelper {

    public static QuickConnectServiceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (QuickConnectServiceHelper.class) {
                if (instance == null) {
                    instance = new QuickConnectServiceHelper(context);
                }
            }
        }

        return instance;
    }

    private static volatile QuickConnectServiceHelper instance;
    /**
     * Volatile because it is set by inviteConnect and cleared from connectivity callbacks.
     */
    private volatile RemoteClient pendingClient;

    private QuickConnectServiceHelper(Context context) {
        super(context, 998);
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
        AppLog.debug("QuickConnectServiceHelper", "handleWsAvailable:" + client);

        if (client == null) {
            return;
        }

        // Only clears the pending marker. The QR-code handling below runs for every client,
        // pending or not.
        if (pendingClient != null && DeviceHelper.getInstance().isSameDevice(appContext, client.getDeviceId(), pendingClient.getDeviceId())) {
            pendingClient = null;
        }

        String source = client.getSource();
        MotoDiscoveryManager discoveryManager = MotoDiscoveryManager.getInstance(appContext);
        List<DeviceBean> nearDevices = discoveryManager.getScanDeviceList();
        // Substring test, so sources like "2" or "12" both qualify.
        if (!TextUtils.isEmpty(source) && source.contains(Integer.toString(2))) {
            // An empty scan list and a list without a matching id both lead to the same result:
            // the client is stored as a QR-code device with type "2".
            if (nearDevices.size() > 0) {
                boolean isInList = false;
                for (DeviceBean bean : nearDevices) {
                    if (DeviceHelper.getInstance().isSameDevice(appContext, client.getDeviceId(), bean.getId())) {
                        isInList = true;
                        break;
                    }
                }

                if (!isInList) {
                    DeviceBean device = new DeviceBean(client, "2");
                    discoveryManager.putQrcodeDevice(client.getDeviceId(), device);
                }
            } else {
                DeviceBean device = new DeviceBean(client, "2");
                discoveryManager.putQrcodeDevice(client.getDeviceId(), device);
            }
        }
    }

    @Override
    public void inviteConnect(RemoteClient client) {
        // A second invite is dropped while one is pending, until handleWsAvailable or
        // handleFailure clears it for that device.
        if (pendingClient != null) {
            return;
        }

        if (client == null) {
            return;
        }

        AppLog.debug("QuickConnectServiceHelper", "inviteConnect:" + client);
        pendingClient = client;
        pendingClient.setServiceId(serviceId);
        connectivityManager.connectWebSocket(pendingClient);
    }

    @Override
    public void handleFailure(RemoteClient client, int code, String reason) {
        AppLog.debug("QuickConnectServiceHelper", "handleFailure code:" + code + ", reason:" + reason + ", client:" + client);
        if (pendingClient != null && DeviceHelper.getInstance().isSameDevice(appContext, client.getDeviceId(), pendingClient.getDeviceId())) {
            pendingClient = null;
        }

        String source = "";
        if (client != null) {
            source = client.getSource();
        }

        // Only failure codes with bit 0x1000000 set remove the QR-code entry. For example,
        // 0x1000005 removes it and 0x5 keeps it.
        if ((code & 0x1000000) != 0) {
            MotoDiscoveryManager discoveryManager = MotoDiscoveryManager.getInstance(appContext);
            discoveryManager.removeQrcodeDevice(client.getDeviceId());
        }
    }

    @Override
    public void handleMessage(RemoteClient client, String text) {
    }
}
