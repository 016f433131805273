/*
 * Runs the phone side of one remote-desktop session at a time through the integer connectStatus: 0
 * idle, 1 invite sent from the phone, 2 PC request waiting for local confirmation, 3 host server
 * being set up, and 4 connected. PC messages enter through handleMessage, which either checks a
 * connect request and moves to 2, or completes a phone invite by calling startHostService;
 * startHostService registers connectStateListener and starts, reuses or restarts the RDP server.
 * The listener's callbacks move the session to 4 on connect and send the server parameters once it
 * listens, or return it to 0 on disconnect, timeout or exception. remoteClient, connectStatus and
 * the single-entry pendingSessions map are shared by every path, and each teardown clears them
 * before ending in resetState. While connected, display, quality and display-mode changes go to
 * the PC as service 1 messages, and rotation, foreground and IME notices go as service 7 messages.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.RdpInputManager;
import com.motorola.mobiledesktop.RdpServerManager;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.RemoteControllerService;
import com.motorola.mobiledesktop.ScreenManager;
import com.motorola.mobiledesktop.connectivity.bean.RdpWebSocket;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.core.bean.MotoDisplayMode;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.service.beans.DisplayData;
import com.motorola.mobiledesktop.service.beans.RdpClientData;
import com.motorola.mobiledesktop.service.beans.RdpData;
import com.motorola.mobiledesktop.service.beans.RdpDisplayData;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.core.FeatureGate;
import app.core.ScreenProjectionManager;
import app.device.compat.MotorolaSettingsHelper;
import app.rdp.MultiUserManager;
import app.util.AppLog;
import app.util.DeviceHelper;
import app.util.NetUtils;
import app.util.CustomToast;
import app.util.ServiceUtils;
import app.util.SettingsUtils;
import rdp.audio.CodecCapabilityManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RdpServceHelper handles all the case for rdp
 */
public class RdpServiceHelper extends BaseServiceHelper {
    private static final String TAG = "RdpServiceHelper";
    /**
     * Lazily created singleton. It is volatile so the double-checked locking in getInstance
     * publishes a fully built object to other threads.
     */
    private static volatile RdpServiceHelper instance;
    private final ConnectStateManager connectStateManager;
    private final R4DisplayService r4DisplayService;
    private final RdpConnectionQualityMonitor connectionQualityMonitor;
    /**
     * Client of the current session, or null when idle. It is set when a request or invite is
     * taken up and cleared by resetState. It is volatile because listener callbacks, executor
     * tasks and new threads all read and write it.
     */
    private volatile RemoteClient remoteClient;
    /**
     * Device id of the client for which startHostService last started the server from scratch. A
     * later request from the same device can then reuse or restart the running server instead of
     * being refused.
     */
    private String lastSetupDeviceId;
    /**
     * Holds at most one entry, because setPendingSession clears the map before it puts. The entry
     * maps a device id to 1 while the host service is being set up and to 2 once connected.
     * handleFailure acts only while the value is 1.
     */
    private ConcurrentHashMap<String, Integer> pendingSessions = new ConcurrentHashMap<>();
    /**
     * Private, so instances come only from getInstance. Collaborators are fetched once from
     * appContext, which the base class holds.
     */
    private RdpServiceHelper(Context context) {
        super(context, 1);
        connectStateManager = ConnectStateManager.getInstance(appContext);
        r4DisplayService = R4DisplayService.getInstance(appContext);
        connectionQualityMonitor = new RdpConnectionQualityMonitor(appContext);
    }
    
    /**
     * Registered only by startHostService and removed in resetState. Each callback first checks
     * connectStatus, so events that arrive after a teardown are ignored.
     */
    private final ConnectStateManager.ConnectStateListener connectStateListener = new ConnectStateManager.ConnectStateListener() {
        @Override
        public void onConnectStateChanged(int type, String packageName, String remoteAddr) {
            AppLog.debug(TAG,
                    "onConnectStateChanged:" + type + ", status:" + getStatusName());
            // Only states 3 and 4 react. For example, a late event after handleFailure has set
            // status 0 returns here.
            if (connectStatus != 3 && connectStatus != 4) {
                return;
            }
            // Type 1 is treated as an established connection. Any other type takes the disconnect
            // branch.
            if (type == 1) {
                // The display and quality listeners are added only on reaching status 4, so
                // display and quality updates start flowing to the PC only after the connection is
                // up.
                r4DisplayService.addListener(r4DisplayListener);
                connectionQualityMonitor.startMonitoring(qualityListener);
                connectStatus = 4;
                // Moving the pending entry from 1 to 2 stops handleFailure from tearing down a
                // connection that is already up.
                setPendingSession(remoteClient.getDeviceId(), 2);
                notifyConnectAsync(remoteClient);
                readyManager.addService(remoteClient, 1);
                // The display-mode observer is registered once per connection and unregistered by
                // resetState.
                registerDisplayModeObserver();
            } else {
                // Reverses the connect branch: it removes the service, both listeners and the
                // pending entry, then notifies stop and resets.
                if (remoteClient != null) {
                    readyManager.removeService(remoteClient, 1);
                    r4DisplayService.removeListener(r4DisplayListener);
                    connectionQualityMonitor.stopMonitoring();
                    connectStatus = 0;
                    pendingSessions.clear();
                    notifyStop(remoteClient);
                    resetState();
                } else {
                    AppLog.debug(TAG,
                            "onConnectStateChanged TYPE_NO_CONNECT remoteClient is null");
                }
            }
        }

        @Override
        public synchronized void onRdpConnectTimeout() {
            AppLog.debug(TAG, "onRdpConnectTimeout status:" + getStatusName());
            if (connectStatus != 3) {
                return;
            }
            connectStatus = 0;
            pendingSessions.clear();

            // No service, listener or monitor cleanup happens here, because those are added only
            // on the move to status 4.
            notifyFailure(remoteClient, 536870912,
                    "RDP Connect timeout");
            resetState();
        }

        @Override
        public synchronized void onRdpExceptionDisconnected(String reason) {
            AppLog.debug(TAG,
                    "onRdpExceptionDisconnected status:" + getStatusName());
            // Handles both a failing setup (3) and a live session (4), and runs the full cleanup
            // in either state.
            if (connectStatus != 3 && connectStatus != 4) {
                return;
            }
            readyManager.removeService(remoteClient, 1);
            r4DisplayService.removeListener(r4DisplayListener);
            connectionQualityMonitor.stopMonitoring();
            connectStatus = 0;
            pendingSessions.clear();
            
            notifyFailure(remoteClient, 805306368,
                    "RDP Exception disconnect");
            resetState();
        }

        @Override
        public void onRdpServerListening() {
            AppLog.debug(TAG, "onRdpServerListening status:" + getStatusName());
            // Acts only during setup and only with a current client. The parameters are sent once,
            // before the status moves to 4.
            if (connectStatus != 3 || remoteClient == null) {
                return;
            }
            RemoteClient client = remoteClient.clone();
            client.setServiceId(1);
            // Sends the PC the server details as an RdpData message with version "1.0.0" and the
            // values 2, 3389 and 0. The server key is attached as fp.
            RdpData rdpData = new RdpData(
                    "1.0.0",
                    2,
                    3389,
                    0);
            rdpData.setFp(RdpServerManager.privateKey);
            connectivityManager.send(client, rdpData);
            // Also asks ScreenManager to apply the display mode for the view the client asked for.
            ScreenManager.getInstance(appContext).onDisplayModeRequest(client.getType(),
                    client.getView());
        }
    };
    
    /**
     * Receives the monitor data that arrives with cmd 10 while connected. It stays null until
     * setMonitorContextListener is called.
     */
    private OnClientMonitorContextChangeListener monitorContextListener;
    /**
     * Last level reported by qualityListener. It starts at 0 and resetState does not clear it, so
     * it keeps its last value until the next quality change.
     */
    private int connectionQuality;
    /**
     * Last display info received for type 1. resetState does not clear it either.
     */
    private DisplayData.DisplayInfo displayInfo;

    /**
     * Only type 1 displays are forwarded. Adding and changing a display both cache its info and
     * push it to the PC, while removing one does nothing.
     */
    private R4DisplayService.R4DisplayListener r4DisplayListener = new R4DisplayService.R4DisplayListener() {
        @Override
        public void onR4DisplayAdded(int type, DisplayData.DisplayInfo displayInfo) {
            if (type != 1) {
                return;
            }
            AppLog.debug(TAG, "onR4DisplayAdded type:" + type + ", displayInfo:" + displayInfo);
            RdpServiceHelper.this.displayInfo = displayInfo;
            sendDisplayInfo();
        }
        
        @Override
        public void onR4DisplayRemoved(int type) {
        }

        @Override
        public void onR4DisplayChanged(int type, DisplayData.DisplayInfo displayInfo) {
            if (type != 1) {
                return;
            }
            AppLog.debug(TAG, "onR4DisplayChanged type:" + type + ", displayInfo:" + displayInfo);
            RdpServiceHelper.this.displayInfo = displayInfo;
            sendDisplayInfo();
        }
    };
    
    /**
     * Sends cmd 56 with the cached width, height and quality level. It does nothing until both a
     * client and a display are known; for example, a quality change before any display event sends
     * nothing.
     */
    private void sendDisplayInfo() {
        if (remoteClient != null && displayInfo != null) {
            MotoDisplayMode resolution = displayInfo.resolution;
            RdpDisplayData rdpData = new RdpDisplayData(
                    "1.0.0", 56,
                    resolution.width, resolution.height, connectionQuality);
            // Sets service id 1 directly on the shared remoteClient instead of on a clone.
            remoteClient.setServiceId(1);
            connectivityManager.send(remoteClient, rdpData);
        }
    }
    
    /**
     * Each new level is stored and then resent together with the current resolution, so the PC
     * gets both values in one message.
     */
    private RdpConnectionQualityMonitor.OnConnectionQualityListener qualityListener = new RdpConnectionQualityMonitor.OnConnectionQualityListener() {
        @Override
        public void onQualityChange(int level) {
            AppLog.debug(TAG, "onQualityChange level:" + level);
            RdpServiceHelper.this.connectionQuality = level;
            sendDisplayInfo();
        }
    };

    /**
     * Clears before putting so the map never holds more than one session. For example, setting (B,
     * 2) after (A, 1) leaves only B mapped to 2.
     */
    private void setPendingSession(String deviceId, int status) {
        pendingSessions.clear();
        pendingSessions.put(deviceId, status);
    }

    /**
     * Common teardown used by cmd 5 before connection, cmd 11 error 275, unpairing and
     * cancelConnect. It resets status and the pending entry, reports a stop for the current
     * client, broadcasts a server stop, and finishes with resetState.
     */
    private void abortSession() {
        connectStatus = 0;
        pendingSessions.clear();
        if (remoteClient != null) {
            remoteClient.setServiceId(1);
            notifyStop(remoteClient);
        }
        RemoteControllerService.sendStopServerBroadcast(appContext, false);
        resetState();
    }

    /**
     * Double-checked locking. The unlocked check avoids taking the lock after creation, and the
     * second check inside the lock stops two threads from both creating an instance. Only the
     * first caller's context is used.
     */
    public static RdpServiceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RdpServiceHelper.class) {
                if (instance == null) {
                    instance = new RdpServiceHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Tells a client whose socket has just become available which display modes this device
     * supports (cmd 31). It sends through a clone with service id 1 and clears that clone's
     * sending queue first.
     */
    private void sendCmdSyncSupportView(RemoteClient client) {
        AppLog.info(TAG, "setCmdSyncSupportView");
        RemoteClient c = client.clone();
        c.getSendingQueue().clear();
        c.setServiceId(1);
        RdpData data = new RdpData(
                "1.0.0",
                31,
                ScreenManager.getInstance(appContext).getSupportDisplayMode(c.getType())
                );
        connectivityManager.send(c, data);
    }

    @Override
    public synchronized void handleMessage(RemoteClient client, String jsonMsg) {
        AppLog.debug(TAG, "handleRemoteMsg jsonStr:" + jsonMsg + ", client:" + client);
        // Parses the whole message as WsData<RdpData>. Messages for any service id other than 1
        // return without effect.
        WsData<RdpData> wsData = new Gson().fromJson(jsonMsg,
                new TypeToken<WsData<RdpData>>() {
                }.getType());
        if (wsData.getServiceId() != 1) {
            return;
        }
        RdpData rdpData = wsData.getData();
        AppLog.debug(TAG, "handlerRemoteMsg status:" + getStatusName());
        // Dispatches on the PC's command number. Commands not listed match no case and do nothing.
        switch(rdpData.getCmd()) {
            // Cmd 5 ends the session. At status 4 the RDP client is only disconnected at the
            // server here; in states 1 to 3 the session is aborted at once, and at status 0
            // nothing happens.
            case 5:
                if (connectStatus != 0) {
                    if (connectStatus == 4) {
                        RdpServerManager.disconnectClient();
                    } else {
                        abortSession();
                    }
                }
                break;
            // Cmd 1 is a connect request. When idle it is checked in order against the owner
            // account, the RDP setting, capability and wifi display, and codec capacity; each
            // failure is answered with cmd 11 and its own error code. When not idle, it is refused
            // for a different device or continues the session for the same one.
            case 1:
                if (connectStatus == 0) {
                    // A reply value of 1 marks the request as already cancelled, so nothing is
                    // sent back and the status stays 0.
                    if (rdpData.getReply() == 1) {
                        AppLog.debug(TAG,
                                "It is canceled, return");
                        return;
                    }
                    boolean isInOwnerAccount = MultiUserManager.isInOwnerAccount(appContext);
                    AppLog.debug(TAG,
                            "handleRemoteMsg isInOwnerAccount:" + isInOwnerAccount);
                    if (!isInOwnerAccount) {
                        AppLog.debug(TAG,
                                "send the error cmd to phone to "
                                        + "tell the user not support for multi user");
                        client.setServiceId(1);
                        RdpData sendData = new RdpData(
                                "1.0.0",
                                11,
                                0,
                                1537);
                        connectivityManager.send(client, sendData);
                        return;
                    }
                    if (!SettingsUtils.isReadyForRdp(appContext)) {
                        AppLog.debug(TAG,
                                "send the error cmd to phone to "
                                        + "tell the user the rdp admin disabled this function");
                        client.setServiceId(1);
                        RdpData sendData = new RdpData(
                                "1.0.0",
                                11,
                                0,
                                306);
                        connectivityManager.send(client, sendData);
                        return;
                    }
                    boolean rdpCapabilityEnabled = ReadyForCapabilityManager.getInstance(appContext)
                            .getCapability(1);
                    boolean isWifiDisplayConnecting = MotoDesktopCoreManager.getInstance(appContext)
                            .isWifiDisplayConnecting();
                    AppLog.debug(TAG,
                            "handleRemoteMsg rdpCapabilityEnabled=" + rdpCapabilityEnabled
                                    + ", isWifiDisplayConnecting=" + isWifiDisplayConnecting
                    );
                    // A disabled capability and an ongoing wifi display connection both produce
                    // the same error code, 305.
                    if (!rdpCapabilityEnabled || isWifiDisplayConnecting) {
                        AppLog.debug(TAG,
                                "send the error cmd to phone to tell the user "
                                        + "the rdp capability has been disabled");
                        client.setServiceId(1);
                        RdpData sendData = new RdpData(
                                "1.0.0",
                                11,
                                0,
                                305);
                        connectivityManager.send(client, sendData);
                        return;
                    }
                    if (!CodecCapabilityManager.assessRdpCapability()) {
                        AppLog.warn(TAG, "Codec scarce capacity, deny connection.");
                        client.setServiceId(1);
                        RdpData sendData = new RdpData(
                                "1.0.0",
                                11, 0,
                                296);
                        connectivityManager.send(client, sendData);
                        return;
                    }
                    // Takes the credentials and view from the PC's message and assigns a fresh
                    // session id before the client becomes the current session and is stored in
                    // RdpConnectionStore under this helper's serviceId.
                    client.setUser(rdpData.getUser());
                    client.setPass(rdpData.getPass());
                    client.setView(rdpData.getView());
                    client.setSessionId(nextSequence());
                    // Status 2 means the request waits for local confirmation. denyConnect acts only
                    // in this state.
                    connectStatus = 2;
                    remoteClient = client;
                    RdpConnectionStore.putClient(serviceId, remoteClient);
                    confirmConnectionFromPc(client);
                } else if (remoteClient != null
                        && !DeviceHelper.getInstance()
                            .isSameDevice(appContext, remoteClient.getDeviceId(),
                                    client.getDeviceId())) {
                    // While any session is active, a request from a device other than the current
                    // session's is refused with error 293, and the current session is left
                    // untouched.
                    AppLog.debug(TAG,
                            "RDP is using, send ERROR_SERVICE_RDP_INUSE");
                    client.setServiceId(1);
                    RdpData sendData = new RdpData(
                            "1.0.0",
                            11, 0,
                            293);
                    connectivityManager.send(client, sendData);
                } else {
                    // Same device while not idle. At status 1 the PC is answering the phone's
                    // invite, so the host service starts with its credentials. At status 2 the
                    // repeated request replaces the stored client and confirmation is asked again.
                    // At 3 or 4 the request is ignored.
                    AppLog.debug(TAG, "Same device as trigger");
                    if (connectStatus == 1) {
                        client.setUser(rdpData.getUser());
                        client.setPass(rdpData.getPass());
                        startHostService(client);
                    } else if (connectStatus == 2) {
                        AppLog.debug(TAG, "PC dup trigger");
                        client.setUser(rdpData.getUser());
                        client.setPass(rdpData.getPass());
                        client.setView(rdpData.getView());
                        client.setSessionId(nextSequence());
                        remoteClient = client;
                        RdpConnectionStore.putClient(serviceId, remoteClient);
                        confirmConnectionFromPc(client);
                    }
                }
                break;
            case 32:
                // Client rotation is forwarded whatever the connectStatus is.
                RdpInputManager.getInstance(appContext).onClientRotated(rdpData.getRotation());
                break;
            case 21:
            // Cmds 21 and 22 are handed to the drag-and-drop manager together with the raw JSON
            // rather than the parsed RdpData.
            case 22:
                DragDropFilesManager.getInstance(appContext).handleMessage(client, jsonMsg);
                break;
            case 10:
                // Monitor data is forwarded only while connected and only when the message carries
                // it.
                if (connectStatus == 4 && rdpData.getMonitor() != null) {
                    notifyMonitorContext(rdpData.getMonitor());
                }
                break;
            case 30:
                if (connectStatus == 4) {
                    // A view change from the PC applies only while connected, and uses the type of
                    // the current session's client rather than of the sender.
                    ScreenManager.getInstance(appContext).onDisplayModeRequest(remoteClient.getType(), rdpData.getView());
                }
                break;
                
            case 20:
                // When connected and the core feature flag is set, lockscreen state 1 locks the
                // default type 1 display unless that display's mode is already 1. Without the
                // flag, only a log line is written.
                if (connectStatus == 4) {
                    if (com.motorola.mobiledesktop.MotoDesktopCoreFeature.aidlLevel32Supported) {
                        if (1 == rdpData.getLockscreenState()) {
                            int defaultDisplayId = R4DisplayService.getInstance(appContext).getDisplayId(1);
                            if (R4DisplayService.getDisplayMode(appContext, defaultDisplayId) != 1) {
                                MotoDesktopCoreManager.getInstance(appContext).lockDisplay(defaultDisplayId);
                            }
                        }
                    } else {
                        AppLog.debug(TAG, "ReadyFor Core Does not support FEATURE_LOCK_DEVICE");
                    }
                }
                break;
                
            case 11:
                // Error 275 from the PC aborts any active session and shows a toast. Toasts need a
                // thread with a looper, so the toast is posted to the main looper.
                if (connectStatus != 0 && rdpData.getErrorCode() == 275) {
                    AppLog.debug(TAG, "RemoteClient rdp is in use, cancel connect");
                    abortSession();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        CustomToast.makeText(appContext, R.string.pc_already_in_use, 0)
                                .show();
                    });
                }
                break;
        }
    }

    /**
     * Last step of every teardown. It does not clear pendingSessions, so each caller in this class
     * clears the map before calling it. The listener is removed on a separate new thread, so
     * removal can finish after this method returns.
     */
    private synchronized void resetState() {
        AppLog.debug(TAG, "reset");
        connectStatus = 0;
        remoteClient = null;
        // Clearing the stored entry keeps RdpConnectionStore in step with the nulled remoteClient.
        RdpConnectionStore.putClient(serviceId, null);
        new Thread(new Runnable() {
            public void run() {
                connectStateManager.removeConnectStateListener(connectStateListener);
            }
        }).start();
        unregisterDisplayModeObserver();
    }

    /**
     * Sends the phone's rotation as a service 7 message through a clone of the current client with
     * its queue cleared. Without a session it logs and returns.
     */
    public void sendRotationChange(int rotation) {
        RemoteClient currClient = currentClient();
        if (currClient == null) {
            AppLog.error(TAG, "sendRotationChange remoteClient is null!");
            return;
        }
        RemoteClient client = currClient.clone();
        client.getSendingQueue().clear();
        client.setServiceId(7);
        RdpClientData.DisplayRotationData rotationData = new RdpClientData.DisplayRotationData(rotation);
        connectivityManager.send(client, rotationData);
    }

    /**
     * Runs its checks on a new thread: owner account, an idle status, pairing and codec capacity.
     * Only after all of them pass does it mark status 1, record pending entry 1, report start and
     * send cmd 0 with the target display mode to the PC.
     */
    public void startInviteConnect(final RemoteClient controllerClient, boolean needShow) {
        new Thread(() -> {
            boolean isInOwnerAccount = MultiUserManager.isInOwnerAccount(appContext);
            AppLog.info(TAG, "isSystem:" + isInOwnerAccount);
            if (!isInOwnerAccount) {
                // Not being in the owner account is reported as a failure to the caller's client,
                // and the state stays unchanged.
                notifyFailure(controllerClient,
                        1073741824,
                        "Not support for multi user");
                return;
            }

            if (connectStatus != 0) {
                AppLog.debug(TAG, "rdp is in use");
                notifyFailure(controllerClient,
                        268435456,
                        appContext.getString(R.string.pc_already_in_use));
                return;
            }

            // When ensureNotPaired returns true, the invite stops here and leaves status and
            // session unchanged.
            if (ensureNotPaired(controllerClient)) {
                AppLog.debug(TAG, "open camera");
                return;
            }

            // A codec shortage here shows a dialog on the phone, whereas the PC-triggered path
            // replies with error 296.
            if (!CodecCapabilityManager.assessRdpCapability()) {
                AppLog.warn(TAG, "Codec scarce capacity, cannot use rdp.");
                DesktopUtils.showDialogActivity(String.format(
                        appContext.getResources().getString(
                                R.string.ready_for_codec_lack),
                        appContext.getResources().getString(
                                R.string.main_service_mobile_desktop)));
                return;
            }
            AppLog.debug(TAG, "inviteConnect shouldOpenCamera: " + needShow);
            // The needShow argument is stored in the inherited active flag before the invite is
            // sent.
            active = needShow;
            // Status 1 marks a phone-initiated invite. The PC's later cmd-1 request completes it
            // through startHostService.
            connectStatus = 1;
            setPendingSession(controllerClient.getDeviceId(), 1);
            remoteClient = controllerClient;
            notifyStart(remoteClient);
            controllerClient.setServiceId(1);
            RdpData data = new RdpData(
                    "1.0.0",
                    0,
                    ScreenManager.getInstance(appContext).getTargetDisplayMode(controllerClient.getType()));
            connectivityManager.send(controllerClient, data);
        }).start();
    }

    @Override
    public void inviteConnect(RemoteClient controllerClient) {
        AppLog.debug(TAG, "inviteConnect status:" + getStatusName() + ", client:" + controllerClient);
        startInviteConnect(controllerClient, true);
    }

    /**
     * Skipped when the settings helper is unavailable. unregisterDisplayModeObserver makes the
     * same check, so the two calls stay paired.
     */
    private void registerDisplayModeObserver() {
        if (!MotorolaSettingsHelper.available) {
            return;
        }
        appContext.getContentResolver().registerContentObserver(
                MotorolaSettingsHelper.getGlobalUriFor("extra_display_mode"),
                true, displayModeObserver);
    }

    private void unregisterDisplayModeObserver() {
        if (!MotorolaSettingsHelper.available) {
            return;
        }
        appContext.getContentResolver().unregisterContentObserver(displayModeObserver);
    }

    /**
     * Created with a null Handler, so onChange runs on a binder thread. It reacts only to
     * extra_display_mode while connected, and then sends cmd 30 with the new target display mode.
     */
    private ContentObserver displayModeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (!"extra_display_mode".equals(uri.getLastPathSegment())) {
                return;
            }
            if (connectStatus != 4) {
                return;
            }
            AppLog.info(TAG, "display mode changed");
            RemoteClient client = remoteClient.clone();
            client.getSendingQueue().clear();
            client.setServiceId(1);
            RdpData data = new RdpData(
                    "1.0.0",
                    30,
                    ScreenManager.getInstance(appContext).getTargetDisplayMode(client.getType()));
            connectivityManager.send(client, data);
        }
    };

    /**
     * Returns the live map itself, so callers see every change made here.
     */
    public ConcurrentHashMap<String, Integer> getPendingSessions() {
        return pendingSessions;
    }

    /**
     * Returns the status of the single entry, or 0 when there is none. For example, after
     * setPendingSession(id, 2) it yields 2, and after any clear it yields 0.
     */
    public int getPendingSessionStatus() {
        Iterator<Map.Entry<String, Integer>> iterator = getPendingSessions().entrySet().iterator();
        return iterator.hasNext() ? iterator.next().getValue() : 0;
    }

    @Override
    public synchronized void startHostService(RemoteClient client) {
        executor.execute(() -> {
            AppLog.debug(TAG, "startHostService - mLastSetupDeviceId:" + lastSetupDeviceId + ", client=" + client);

            // True when the last fresh server setup was for this same device, which lets a running
            // server be reused or restarted for it.
            boolean isSameClient = false;
            if (lastSetupDeviceId != null && client != null
                    && DeviceHelper.getInstance().isSameDevice(appContext, lastSetupDeviceId, client.getDeviceId())) {
                AppLog.debug(TAG, "startHostService - isSameClient:true");
                isSameClient = true;
            }

            remoteClient = client;
            connectStatus = 3;
            setPendingSession(client.getDeviceId(), 1);
            connectStateManager.addConnectStateListener(connectStateListener);
            notifyStart(client);
            int status = DesktopUtils.getServerSwitchStatus(appContext);
            boolean isServerOn = ServiceUtils.isRemoteControllerRunning(appContext);
            AppLog.debug(TAG, "startHostService - rdp server status:" + status + ", running:"
                    + isServerOn + ", remoteClient:" + remoteClient);

            RdpWebSocket rdpWebSocket = client.getRdpWebSocket();
            List<String> phoneIpList = null;
            List<String> pcIpList = null;
            int networkType = -1;
            // Without an RdpWebSocket the IP lists stay null and networkType stays -1. A null
            // phone list then blocks the wlan merge and the restart listen below.
            if (rdpWebSocket != null) {
                phoneIpList = rdpWebSocket.getPhoneIpList();
                pcIpList = rdpWebSocket.getClientIpList();
                networkType = rdpWebSocket.getNetworkType();
            } else {
                AppLog.error(TAG, "rdpWebSocket is null");
            }
            // Appends the local wlan addresses the PC did not list. For example, phone list [a]
            // with wlan {a, b} becomes [a, b].
            HashSet<String> wlanIpList = NetUtils.getWlanIps();
            if (phoneIpList != null && wlanIpList.size() > 0) {
                wlanIpList.removeAll(phoneIpList);
                if (wlanIpList.size() > 0) {
                    AppLog.debug(TAG, "extra wlan ips:" + Arrays.toString(wlanIpList.toArray()));
                    phoneIpList.addAll(wlanIpList);
                }
            }
            // A stopped server, or a switch status other than 1, starts a fresh server and
            // remembers this device. Otherwise the running server is reused or restarted, but only
            // for the same device or the same client IP.
            if (!isServerOn || status != 1) {
                lastSetupDeviceId = remoteClient.getDeviceId();
                RemoteControllerService.startServer(appContext, phoneIpList, pcIpList,
                        client.getAuthLevel(),
                        client.getUser(), client.getPass());
            } else {
                boolean isSameClientIp = RemoteControllerService.isSameClient(
                    client.getUser(), client.getPass(), pcIpList);
                AppLog.debug(TAG, "isSameClientIp:" + isSameClientIp);
                if (isSameClient || isSameClientIp) {
                    boolean isAlreadyListen = RemoteControllerService.isAlreadyListenOn(
                            client.getUser(), client.getPass(), pcIpList, phoneIpList);
                    AppLog.debug(TAG,
                            "isAlreadyListening:" + isAlreadyListen + ", networkType:"
                                    + networkType);
                    // Reuse without restart needs the addresses to be already listening and a
                    // network type other than 4. Listening is then reported straight to
                    // onRdpServerListening, which sends the parameters.
                    if (networkType != 4 && isAlreadyListen) {
                        AppLog.debug(TAG, "Not wd network and ip is already listening");
                        connectStateListener.onRdpServerListening();
                    } else {
                        AppLog.debug(TAG,
                                "Ip is not listening Or wd network, "
                                + "but is same client, restart rdp server");
                        // Restart path: stop the server, write the new auth config for the PC
                        // addresses, then start listening on the phone addresses on a new thread.
                        RdpServerManager.stopServer(appContext);
                        RemoteControllerService.setAuthConfig(appContext, pcIpList, 0,
                                    client.getUser(), client.getPass());

                        final List<String> listenIpList = phoneIpList;
                        new Thread(new Runnable() {
                            public void run() {
                                if (listenIpList != null) {
                                    RdpServerManager.startServer(appContext,
                                            listenIpList.toArray(new String[0]));
                                }
                            }
                        }).start();
                    }
                } else {
                    // The running server belongs to a different client, so the request is dropped
                    // and a stop is reported. A placeholder client with service id 1 is made only
                    // when remoteClient is null.
                    connectStatus = 0;
                    pendingSessions.clear();
                    if (remoteClient == null) {
                        remoteClient = new RemoteClient();
                        remoteClient.setServiceId(1);
                    }
                    notifyStop(remoteClient);
                    RemoteControllerService.sendStopServerBroadcast(appContext, false);
                    resetState();
                }
            }
        });
    }

    @Override
    public void handleFailure(RemoteClient client, int errorCode, String reason) {
        AppLog.debug(TAG, "handleFailure - code:" + errorCode + ", reason:" + reason +
                ", status:" + getStatusName() + "\n" +
                ", client:" + client + "\n" +
                ", remoteClient:" + remoteClient);

        int pendingStatus = getPendingSessionStatus();
        if (pendingStatus != 1) {
            return;
        }
        if (client == null
                || 1 != client.getServiceId()) {
            return;
        }
        if (remoteClient == null
                || !DeviceHelper.getInstance()
                        .isSameDevice(appContext, client.getDeviceId(), remoteClient.getDeviceId())) {
            return;
        }
        connectStatus = 0;
        pendingSessions.clear();
        AppLog.debug(TAG, "handleFailure status:" + pendingStatus);
        notifyFailure(client, errorCode, reason);
        RemoteControllerService.sendStopServerBroadcast(appContext, false);
        resetState();
    }

    @Override
    public RemoteClient currentClient() {
        // Same value as getSession.
        return remoteClient;
    }

    public RemoteClient getSession() {
        return remoteClient;
    }

    @Override
    public void denyConnect(final RemoteClient connectingClient, final boolean userAction) {
        AppLog.debug(TAG, "denyConnect status:" + getStatusName() + ", userAction:" + userAction
                + ", client:" + connectingClient);
        if (connectStatus != 2 || connectingClient == null || remoteClient == null) {
            return;
        }
        String targetDeviceId = connectingClient.getRealDeviceId();
        String currentDeviceId = remoteClient.getRealDeviceId();
        String targetUser = connectingClient.getUser();
        String currentUser = remoteClient.getUser();
        String targetPass = connectingClient.getPass();
        String currentPass = remoteClient.getPass();
        int targetView = connectingClient.getView();
        int currentView = remoteClient.getView();

        if (!targetDeviceId.equals(currentDeviceId)
                || !targetUser.equals(currentUser)
                || !targetPass.equals(currentPass)
                || targetView != currentView) {
            return;
        }

        AppLog.debug(TAG, "send error cmd to pc that phone deny connection request");
        connectingClient.setServiceId(1);
        RdpData data = new RdpData(
                "1.0.0",
                11,
                0,
                userAction ? 145 : 147);
        connectivityManager.send(connectingClient, data);

        connectStatus = 0;
        pendingSessions.clear();
        RemoteControllerService.sendStopServerBroadcast(appContext, false);
        resetState();
    }

    @Override
    public void connectDirectly(RemoteClient client) {
        super.connectDirectly(client);
        AppLog.debug(TAG, "acceptConnect:" + client);
        if (FeatureGate.isEnabled()) {
            if (MobileDesktopApplication.getInstance().isInForeground()) {
                ScreenProjectionManager.getInstance(appContext).requestProjection(MobileDesktopApplication.getInstance().getCurrentActivity(), client, false);
            } else {
                AppLog.warn(TAG, "acceptConnect not in foreground");
                denyConnect(client, false);
            }
        } else {
            startHostService(client);
        }
    }

    @Override
    public void handleUnPair(RemoteClient client) {
        if (client == null || remoteClient == null) {
            return;
        }
        if (!DeviceHelper.getInstance()
                .isSameDevice(appContext, remoteClient.getDeviceId(), client.getDeviceId())) {
            return;
        }
        AppLog.debug(TAG, "onNotifyUnpair status:" + getStatusName());
        if (connectStatus == 4) {
            stopHostService(client.getDeviceId());
        } else {
            abortSession();
        }
    }

    @Override
    public synchronized void stopHostService(String deviceId) {
        AppLog.debug(TAG, "stopHostService status:" + getStatusName());
        if (connectStatus != 4) {
            return;
        }
        RdpServerManager.disconnectClient();
    }

    /**
     * Sends cmd 4 to the current client through a clone with service id 1 and a cleared sending
     * queue. It does nothing when there is no session.
     */
    private void sendCancelSignal() {
        if (remoteClient == null) {
            return;
        }
        RemoteClient client = remoteClient.clone();
        client.setServiceId(1);
        client.getSendingQueue().clear();
        RdpData data = new RdpData("1.0.0", 4);
        connectivityManager.send(client, data);
    }

    @Override
    public void cancelConnect(String deviceId) {
        AppLog.debug(TAG, "cancelConnect status:" + getStatusName());
        super.cancelConnect(deviceId);
        // Must come before abortSession, whose resetState clears remoteClient and would turn the
        // cancel signal into a no-op.
        sendCancelSignal();
        abortSession();
    }

    /**
     * Callback that receives the monitor data sent with cmd 10 while connected.
     */
    public interface OnClientMonitorContextChangeListener {
        void OnClientMonitorContextChanged(RdpData.MonitorData monitorData);
    }

    /**
     * Keeps a single listener; a later call replaces it.
     */
    public void setMonitorContextListener(OnClientMonitorContextChangeListener listener) {
        monitorContextListener = listener;
    }

    private void notifyMonitorContext(RdpData.MonitorData monitorData) {
        if (monitorContextListener != null) {
            monitorContextListener.OnClientMonitorContextChanged(monitorData);
        }
    }

    @Override
    public void handleWsAvailable(RemoteClient client) {
        sendCmdSyncSupportView(client);
    }

    /**
     * Asks the client to show itself in the foreground with a service 7 message. Without a session
     * it logs and returns.
     */
    public void requestClientShowForeground() {
        RemoteClient currClient = currentClient();
        if (currClient == null) {
            AppLog.error(TAG, "requestClientShowForeground remoteClient is null!");
            return;
        }
        RemoteClient client = currClient.clone();
        client.getSendingQueue().clear();
        client.setServiceId(7);
        RdpClientData.ShowForegroundData data = new RdpClientData.ShowForegroundData();
        connectivityManager.send(client, data);
    }

    /**
     * Tells the client whether the IME sits on the display currently shown. For example,
     * imeDisplay 2 with current display 2 sends true. It is skipped when there is no session or
     * the current display id is negative.
     */
    public void notifyImeFocusStateChanged(int imeDisplay) {
        RemoteClient currClient = currentClient();
        int currentDisplayId = ScreenManager.getInstance(appContext).getCurrentDisplayId();
        if (currClient == null || currentDisplayId < 0) {
            AppLog.debug(TAG, "notifyImeFocusStateChanged remoteClient is null!");
            return;
        }
        RemoteClient client = currClient.clone();
        client.getSendingQueue().clear();
        client.setServiceId(7);
        RdpClientData.ImeFocusEvent data = new RdpClientData.ImeFocusEvent(currentDisplayId == imeDisplay);
        connectivityManager.send(client, data);
    }
}
