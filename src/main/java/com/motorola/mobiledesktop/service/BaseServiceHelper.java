/*
 * Base class for the per-service helpers: it tracks connection status, keeps a list of status
 * listeners, and forwards events from the shared connectivity manager to overridable hooks. The
 * constructor registers connectivityListener with R4ConnectivityManager under this helper's
 * serviceId. From then on, incoming messages, socket-available events, failures and unpair notices
 * arrive at handleMessage, handleWsAvailable, handleFailure and handleUnPair. Subclasses answer
 * those hooks by calling the notify methods, which fan out to listeners under the instance lock. A
 * successful connect can also schedule the keep-pairing screen on the main thread and record the
 * device with the discovery manager.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.device.entity.PairedDevice;
import app.remote.RemoteClientRepository;
import app.util.AppLog;
import app.util.DeviceFeatures;
import app.util.DeviceHelper;

import ble.AesGcmCipher;

import com.google.gson.Gson;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.scan.CameraActivity;
import com.motorola.mobiledesktop.service.beans.WebViewData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseServiceHelper {

    /**
     * Bound to the main looper, so the delayed keep-pairing work in showKeepPairingActivity runs
     * on the UI thread whichever thread called it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Indexed directly by connectStatus, so a status must stay within 0..7 or logStatus and
     * getStatusName throw ArrayIndexOutOfBoundsException.
     */
    public static final String[] connectStatusNames = new String[]{
            "CONNECT_STATUS_INITIAL",
            "CONNECT_STATUS_PHONE_TRIGGER",
            "CONNECT_STATUS_PC_TRIGGER",
            "CONNECT_STATUS_SERVER_START",
            "CONNECT_STATUS_CONNECTED",
            "CONNECT_STATUS_PAUSED",
            "CONNECT_STATUS_RESUMED",
            "CONNECT_STATUS_CANCELED"
    };

    protected final R4ConnectivityManager connectivityManager;
    protected final RemoteClientRepository serviceConfig;
    protected final ReadyForServiceMgr readyManager;
    /**
     * Always the application context, taken in the constructor, so activities started from here
     * need FLAG_ACTIVITY_NEW_TASK.
     */
    protected Context appContext;
    protected int serviceId;

    /**
     * Static, so one counter is shared by every helper subclass rather than kept per service.
     */
    private static int sequence = 0;

    /**
     * The first call returns 1, and the modulo wraps the counter back to 0. For example, from
     * MAX_VALUE - 1 the sum is MAX_VALUE, and MAX_VALUE % MAX_VALUE gives 0, so values stay in
     * 0..MAX_VALUE-1.
     */
    protected int nextSequence() {
        sequence = (sequence + 1) % Integer.MAX_VALUE;
        return sequence;
    }

    public void logStatus(String tag) {
        AppLog.debug(tag, "status:" + connectStatusNames[connectStatus]);
    }

    public String getStatusName() {
        return connectStatusNames[connectStatus];
    }

    public abstract void handleMessage(RemoteClient client, String text);

    public void launchCamera() {
        Intent scanIntent = new Intent(appContext, CameraActivity.class);
        scanIntent.putExtra("not_paired", true);
        scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        appContext.startActivity(scanIntent);
    }

    /**
     * Returns true and opens the camera scan screen only if the source string contains none of the
     * characters "0", "2" or "6" and the device id is not paired. These are substring tests, so a
     * source such as "12" counts as containing "2".
     */
    public boolean ensureNotPaired(RemoteClient client) {
        if (!client.getSource().contains(String.valueOf(0)) && !client.getSource().contains(String.valueOf(2))
                && !client.getSource().contains(String.valueOf(6)) && !DeviceHelper.getInstance().isPairedByDeviceId(appContext, client.getDeviceId())) {
            launchCamera();
            return true;
        }
        return false;
    }

    public abstract RemoteClient currentClient();

    public abstract void stopHostService(String deviceId);

    /**
     * Volatile so getConnectStatus on another thread sees the latest value without taking the
     * lock.
     */
    protected volatile int connectStatus = 0;

    /**
     * Every read and write of this list happens inside synchronized(this), which also orders
     * listener callbacks against add and remove.
     */
    protected List<IServiceStatusListener> statusListeners = new ArrayList<>();

    /**
     * A single thread, so connect notifications queued by notifyConnectAsync run one at a time in
     * the order they were submitted.
     */
    protected final ExecutorService executor = Executors.newSingleThreadExecutor();
    protected boolean active = true;

    /**
     * The default hooks below do nothing, and subclasses override the ones their service needs.
     */
    public void handleWsAvailable(RemoteClient client) {
    }

    public abstract void inviteConnect(RemoteClient client);

    public void handleFailure(RemoteClient client, int code, String reason) {
    }

    public void connectDirectly(RemoteClient client) {
    }

    public void startHostService(RemoteClient newClient) {

    }

    public void handleUnPair(RemoteClient client) {
    }

    public void denyConnect(RemoteClient client, boolean userAction) {
    }

    public void cancelConnect(String reason) {
    }

    public void notifyConnectAsync(RemoteClient client) {
        // Passes true, so the async path always goes on to showKeepPairingActivity after the
        // listeners run.
        executor.execute(() -> notifyConnect(client, true));
    }

    public void notifyStart(RemoteClient client) {
        synchronized (this) {
            AppLog.debug("BaseServiceHelper", "notifyStart:" + client);
            for (IServiceStatusListener observer : statusListeners) {
                observer.onStart(client);
            }
        }
    }

    public void notifyStop(RemoteClient client) {
        synchronized (this) {
            AppLog.debug("BaseServiceHelper", "notifyStop:" + client);
            for (IServiceStatusListener observer : statusListeners) {
                observer.onStop(client);
            }
        }
    }

    public void showKeepPairingActivity(RemoteClient client) {
        // Both values are read now, on the caller's thread, and captured by the runnable that runs
        // one second later.
        String realDeviceId = DeviceHelper.getInstance().getRealDeviceId(appContext, client.getDeviceId());
        boolean paired = DeviceHelper.getInstance().isPairedByDeviceId(appContext, client.getDeviceId());
        AppLog.debug("BaseServiceHelper", "showKeepPairingActivity paired:" + paired);
        // Skips the screen for a paired device unless the client is on service id 19, so pairing
        // requests always reach the code below.
        if (paired && client.getServiceId() != 19) {
            return;
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.debug("BaseServiceHelper", "showKeepPairingActivity prepare to launch, source:" + client.getUsedSource());
                // Creates a fresh key string for each call, so every scheduled run builds a new
                // PairedDevice.
                PairedDevice newPairedDevice = new PairedDevice(realDeviceId, AesGcmCipher.generateKeyString(), client.getDeviceName(), System.currentTimeMillis(), client.getDeviceId());
                int usedSource = client.getUsedSource();
                AppLog.debug("BaseServiceHelper", "showKeepPairingActivity newPairedDevice:" + newPairedDevice + ", usedSource:" + usedSource);
                // For used source 6, the new pairing is sent through the connectivity manager and
                // no screen is opened. Every other source opens the keep-pairing view on the
                // phone's current display.
                if (usedSource == 6) {
                    connectivityManager.sendSecretKey(newPairedDevice);
                } else {
                    Intent keepIntent = new Intent("com.motorola.mobiledesktop.action.OPEN_KEEP_PAIRING_VIEW");
                    keepIntent.putExtra("client", newPairedDevice);
                    keepIntent.putExtra("paired", paired);
                    // Example: used source 0 or 2 sets pair_default to true, and used source 5
                    // sets it to false.
                    keepIntent.putExtra("pair_default", (2 == usedSource) || (usedSource == 0));
                    keepIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    keepIntent.setPackage(appContext.getPackageName());
                    MotoDesktopCoreManager.getInstance(appContext).startActivityOnDisplay(keepIntent, DesktopUtils.getCurrentDisplayIdOnPhone());
                }
            }
        }, 1000);
    }

    public void addServiceStatusListener(IServiceStatusListener observer) {
        synchronized (this) {
            AppLog.debug("BaseServiceHelper", "addServiceStatusListener:" + observer);
            // Null and already-registered observers are ignored, so each listener is notified at
            // most once per event.
            if (observer == null || statusListeners.contains(observer)) {
                return;
            }
            statusListeners.add(observer);
        }
    }

    public void removeServiceStatusListener(IServiceStatusListener obs) {
        synchronized (this) {
            AppLog.debug("BaseServiceHelper","removeServiceStatusListener:" + obs);
            if (obs == null) {
                return;
            }
            statusListeners.remove(obs);
        }
    }

    /**
     * A field initializer, so it exists before the constructor body runs and can be registered
     * there. Each callback delegates to the overridable hook of the same event.
     */
    protected R4ConnectivityManager.ConnectivityListener connectivityListener = new R4ConnectivityManager.ConnectivityListener() {
        @Override
        public void onMessage(RemoteClient client, String text) {
            handleMessage(client, text);
        }

        @Override
        public void onWSAvailable(RemoteClient client) {
            handleWsAvailable(client);
        }

        @Override
        public void onFailure(RemoteClient client, int code, String reason) {
            handleFailure(client, code, reason);
        }

        @Override
        public void onNotifyUnPair(RemoteClient client) {
            handleUnPair(client);
        }
    };

    protected void confirmConnectionFromPc(RemoteClient client) {
        boolean alwaysAskConsent = false;
        boolean isDeviceLocked = false;
        // While the feature flag is enabled, both checks stay false and a PC request always
        // connects directly without asking.
        if (!DeviceFeatures.isFeatureEnabled()) {
            alwaysAskConsent = DesktopUtils.isAskEveryTime(appContext);
            isDeviceLocked = DesktopUtils.isDeviceLocked(appContext);
        }
        AppLog.debug("BaseServiceHelper", "confirmConnectionFromPc isScreenLocked:" + isDeviceLocked + ", askEveryTime:" + alwaysAskConsent + ", deviceId:" + client.getDeviceId() + ", serviceId:" + client.getServiceId() + ", client:" + client);

        if (!alwaysAskConsent && !isDeviceLocked) {
            connectDirectly(client);
        } else {
            // temporarily switch to service 8 to send the web view command
            int oldServiceId = client.getServiceId();
            // Policies are cleared and not restored, while the service id is switched to 8 only
            // for this one send and then put back.
            client.setPolicies(null);
            client.setServiceId(8);
            connectivityManager.sendData(client, new WebViewData(WebViewData.CMD_ERROR_CODE, 148));
            client.setServiceId(oldServiceId);

            // The confirm view receives the client as JSON in an intent extra instead of as an
            // object.
            RemoteClient clientClone = client.clone();
            if (clientClone.getRdpWebSocket() != null) {
                clientClone.getRdpWebSocket().setWebSocket(null); // drop the live socket before serializing the clone
            }
            String clientJson = new Gson().toJson(clientClone);
            Intent intent = new Intent("com.motorola.mobiledesktop.action.OPEN_CONNECTION_CONFIRM_VIEW");
            intent.putExtra("client", clientJson);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.setPackage(appContext.getPackageName());
            AppLog.debug("BaseServiceHelper", "confirmConnectionFromPc json:" + clientJson);

            MotoDesktopCoreManager.getInstance(appContext).startActivityOnDisplay(intent, DesktopUtils.getCurrentDisplayIdOnPhone());
        }
    }

    /**
     * Runs entirely under the instance lock: listeners first, then the optional keep-pairing
     * scheduling, then the discovery manager records the device under the client's service id.
     */
    public void notifyConnect(RemoteClient client, boolean showKeepPairingActivity) {
        synchronized (this) {
            AppLog.debug("BaseServiceHelper", "notifyConnect listener size:" + statusListeners.size() + ", remoteClient: " + client);
            for (IServiceStatusListener observer : statusListeners) {
                AppLog.debug("BaseServiceHelper", "notifyConnect listener:" + observer);
                observer.onConnect(client);
            }

            if (showKeepPairingActivity) {
                showKeepPairingActivity(client);
            }
            MotoDiscoveryManager.getInstance(appContext).saveConnectedDeviceId(client.getServiceId(), client);
        }
    }

    public void notifyFailure(RemoteClient remoteClient, int code, String reason) {
        synchronized (this) {
            AppLog.debug("BaseServiceHelper", "notifyFailure remoteClient:" + remoteClient + ", code:" + code + ", reason:" + reason);
            for (IServiceStatusListener observer : statusListeners) {
                observer.onFailure(remoteClient, code, reason);
            }
        }
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    /**
     * Listener registration uses this.serviceId, so a subclass's id decides which connectivity
     * events reach its hooks.
     */
    public BaseServiceHelper(Context context, int serviceId) {
        this.appContext = context.getApplicationContext();
        this.serviceId = serviceId;
        this.connectivityManager = R4ConnectivityManager.getInstance(this.appContext);
        connectivityManager.addListener(this.serviceId, connectivityListener);
        this.readyManager = ReadyForServiceMgr.getInstance(context);
        this.serviceConfig = RemoteClientRepository.getInstance();
    }
}
