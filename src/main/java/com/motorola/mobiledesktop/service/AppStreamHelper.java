/*
 * Runs the app-streaming side of a service helper: it sends setup, state-change, merge, focus,
 * move-to-top and rotation messages to a remote peer through the connectivity manager, reacts to
 * the peer's commands in handleMessage, and hands display and session work to AppStreamManager. An
 * invite made here (inviteConnect) records a pkg/userId key. When the peer's start command comes
 * back with source 1 and that key, it counts as phone-initiated and is accepted at once through
 * connectDirectly; otherwise the request goes to the callback or to confirmConnectionFromPc. The
 * accepted peer is kept in remoteClient, and most send methods address that client and update the
 * inherited connectStatus. Once sendSetParameters has run, a 32-second watchdog tears all streams
 * down if the peer's heartbeat stops arriving.
 */
package com.motorola.mobiledesktop.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.apis.cb.AppStreamCallback;
import com.motorola.mobiledesktop.appstream.AppInfo;
import com.motorola.mobiledesktop.appstream.AppStreamInfo;
import com.motorola.mobiledesktop.appstream.AppStreamManager;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.desktop.pc.AppStreamOpenedBean;
import com.motorola.mobiledesktop.service.beans.AppStreamData;
import com.motorola.mobiledesktop.service.beans.AppStreamData.AppMergeData;
import com.motorola.mobiledesktop.service.beans.AppStreamData.AppResizeData;
import com.motorola.mobiledesktop.service.beans.AppStreamData.AppTopData;
import com.motorola.mobiledesktop.service.beans.AppStreamData.ReceiveMoveMonitorData;
import com.motorola.mobiledesktop.service.beans.AppStreamData.ReceivePeerStartData;
import com.motorola.mobiledesktop.service.beans.AppStreamData.SendSetParametersData;
import com.motorola.mobiledesktop.service.beans.AppStreamData.SendStateChangeData;
import com.motorola.mobiledesktop.service.beans.AppStreamData.SessionIdData;
import com.motorola.mobiledesktop.service.beans.AppStreamData.SetupData;
import com.motorola.mobiledesktop.srtp.Session;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.CustomToast;
import app.util.DeviceHelper;
import app.util.PrefsHelper;
import app.util.SettingsUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Reads and writes connectStatus, serviceId, serviceConfig and appContext directly; they are not
 * declared here, so they come from BaseServiceHelper.
 */
public class AppStreamHelper extends BaseServiceHelper {
    private static final String TAG = "AppStreamHelper";
    /**
     * Set by every cancel and stop-request path. The peer-start and stream-success branches of
     * handleMessage return early while connectStatus holds this value. Only reset,
     * sendTaskRemoveStateChange, the watchdog, cmd 7 and later status writes move it away again.
     */
    private static final int CONNECT_STATUS_CANCELED = 7;

    /**
     * Lazily created singleton, built on the first getInstance call.
     */
    private static AppStreamHelper instance;

    private AppStreamCallback callback;
    /**
     * Set to true when a move or resize command restarts a session, and cleared on every new peer
     * start. sendConnectedStateChange reads it to decide on the one-time resize toast.
     */
    private boolean resizing;
    /**
     * elapsedRealtime in milliseconds of the last heartbeat (cmd 9). The watchdog in
     * sendSetParameters compares against it. Until the first heartbeat it stays 0, so the interval
     * then equals the whole uptime.
     */
    private long lastHeartbeatTime;
    private R4ConnectivityManager.ConnectivityListener activityConnectivityListener;
    private StopListener stopListener;
    /**
     * The peer accepted by the last peer start, or null. It is volatile because inviteConnect's
     * worker thread and the watchdog thread read it too.
     */
    private volatile RemoteClient remoteClient;
    private PrefsHelper preferences;
    /**
     * Instance id from the last accepted peer start; 0 means none yet. A different non-zero id on
     * a later start destroys all existing streams first.
     */
    private long instanceId;
    /**
     * Created by the first sendSetParameters call. The watchdog shuts it down and sets it to null,
     * so the next sendSetParameters call creates a fresh one.
     */
    private ScheduledExecutorService heartbeatExecutor;
    private PackageManager packageManager;
    /**
     * True after a peer start found no free codec/display resources while streams were already
     * open. It makes the next startAppOnDisplay put the new app onto the last display even when
     * fewer than 5 displays exist.
     */
    private boolean codecLack = false;
    /**
     * Keys built by inviteKey for apps invited from this side. It is synchronized because
     * inviteConnect's thread adds keys while handleMessage removes them.
     */
    private final Set<String> invitedApps = Collections.synchronizedSet(new HashSet<>());

    /**
     * Transport used for every outgoing message in this class.
     */
    protected R4ConnectivityManager connectivityManager3 = R4ConnectivityManager.getInstance(appContext);

    private AppStreamManager streamManager;

    /**
     * Private; instances come only from getInstance.
     */
    private AppStreamHelper(Context context) {
        // 15 is this helper's service id; the same value is stamped on every client before sending
        // and checked in handleFailure.
        super(context, 15);
        streamManager = AppStreamManager.getInstance(appContext);
        packageManager = appContext.getPackageManager();
        // The "sp_as" preferences file holds the one-time toast flags written in
        // sendConnectedStateChange.
        preferences = new PrefsHelper(context, "sp_as");
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static synchronized AppStreamHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppStreamHelper.class) {
                if (instance == null) {
                    instance = new AppStreamHelper(context);
                }
            }

        }
        return instance;
    }

    /**
     * Returns true when the app was placed on an existing display, so no new stream is needed, and
     * false when the caller must open a new one. An app already streamed is re-launched on its
     * display. A new app is added to the highest display id when 5 or more displays are open or
     * codecLack is set. Example: displays 2 to 6 open, new app → added to display 6, launched
     * there, then merge and focus messages are sent.
     */
    private boolean startAppOnDisplay(RemoteClient remoteClient, String pkgName, int userId) {
        AppStreamManager appStreamManager = getStreamManager();
        List<AppStreamInfo> appStreamInfoList = appStreamManager.getAppStreamInfoList();
        HashMap<Integer, AppStreamInfo> appStreamInfoMap = appStreamManager.getAppStreamInfos();
        AppLog.debug(TAG, "startAppOnLastDisplay pkg=" + pkgName + ", userId=" + userId);
        for (AppStreamInfo appStreamInfo : appStreamInfoList) {
            boolean isAlreadyOpened = false;
            if (appStreamInfo != null) {
                for (AppInfo info : appStreamInfo.pkgList) {
                    // With aidlLevel56 the user id must match as well. Otherwise the package alone
                    // decides, so the same package under another user counts as already open.
                    if (MotoDesktopCoreFeature.aidlLevel56Supported) {
                        if (info.pkg.equals(pkgName) && info.userId == userId) {
                            isAlreadyOpened = true;
                        }
                    } else {
                        if (info.pkg.equals(pkgName)) {
                            isAlreadyOpened = true;
                        }
                    }
                    if (isAlreadyOpened) {
                        appStreamInfo.packageName = pkgName;
                        AppLog.debug(TAG, "startAppOnLastDisplay sendPendingIntent " + appStreamManager.getPendingIntent());
                        // With no stored pending intent the app is launched on its display afresh;
                        // otherwise the stored intent is sent to that display.
                        if (appStreamManager.getPendingIntent() == null) {
                            appStreamManager.startAppAfterDisplayAdded(appStreamInfo.displayId, userId);
                        } else {
                            appStreamManager.sendPendingIntent(appStreamInfo.displayId);
                        }
                        // The merge message is sent only when the display already holds more than
                        // one app.
                        if (appStreamInfo.pkgList.size() > 1) {
                            sendAppMerge(remoteClient, pkgName, appStreamInfo.displayId, userId);
                        }
                        AppLog.debug(TAG, "startAppOnLastDisplay This app has already started pkg=" + pkgName);
                        sendMoveToTop(appStreamInfo.displayId);
                        // Cleared on both return-true paths, so a codec shortage affects only one
                        // placement.
                        codecLack = false;
                        return true;
                    }
                }
            }
        }

        int displayCount = appStreamManager.getAppStreamCount();
        AppLog.debug(TAG, "startAppOnLastDisplay This app is a new app, pkg=" + pkgName + ", getOpenDisplayCount=" + displayCount);
        // Example: 3 open displays and codecLack false → false, and the caller opens a new stream.
        // 3 displays with codecLack true, or 5 displays → merge onto the last display.
        if (displayCount < 5 && !codecLack) {
            return false;
        }
        codecLack = false;
        AppLog.debug(TAG, "startAppOnLastDisplay=" + pkgName);
        // Picks the highest display id. The map must not be empty here, because Collections.max
        // throws on an empty collection.
        int lastDisplayId = Collections.max(appStreamInfoMap.keySet());
        AppStreamInfo lastAppStreamInfo = appStreamInfoMap.get(lastDisplayId);
        if (lastAppStreamInfo != null) {
            AppInfo appInfo = new AppInfo();
            appInfo.pkg = pkgName;
            appInfo.userId = userId;
            // Adding to the display's pkgList makes a later call for the same pkg/user take the
            // already-opened branch above.
            lastAppStreamInfo.pkgList.add(appInfo);
            lastAppStreamInfo.packageName = pkgName;
            appStreamManager.startAppAfterDisplayAdded(lastDisplayId, userId);
            sendAppMerge(remoteClient, pkgName, lastDisplayId, userId);
            sendFocusChanged(lastDisplayId, pkgName, userId);
        } else {
            AppLog.error(TAG, "startAppOnLastDisplay appStreamInfo is null!");
        }
        return true;
    }

    /**
     * Clears status and the codec flag and posts a null client for this service id. Unlike
     * resetClient, it leaves the remoteClient field untouched.
     */
    private synchronized void reset() {
        AppLog.debug(TAG, "reset");
        connectStatus = 0;
        codecLack = false;
        serviceConfig.postClient(this.serviceId, null);
    }

    /**
     * Work runs on a new thread because it loads package info and renders and encodes the icon.
     * The app is either reused on an existing display (status 4, connect notified and onStarted
     * fired for the current client), or a setup message (cmd 2) is sent and the status becomes 1.
     */
    public void inviteConnect(final RemoteClient remoteClient, final String pkg, final int userId) {
        new Thread(() -> {
            remoteClient.setServiceId(15);
            AppLog.debug(TAG, "inviteConnect:" + remoteClient + ", pkg=" + pkg + ", userId=" + userId);
            // When ensureNotPaired returns true, nothing is sent and no state changes.
            if (ensureNotPaired(remoteClient)) {
                AppLog.debug(TAG, "open camera");
                return;
            }
            if (startAppOnDisplay(remoteClient, pkg, userId)) {
                connectStatus = 4;
                // Notifies with the stored current client, not the client passed in.
                notifyConnectAsync(AppStreamHelper.this.remoteClient);
                if (callback != null && AppStreamHelper.this.remoteClient != null) {
                    callback.onStarted(AppStreamHelper.this.remoteClient.getFsDeviceId(), pkg);
                }
                return;
            }

            connectStatus = 1;
            AppStreamData appStreamData = new AppStreamData<>("1", 2);
            PackageInfo packageInfo = MotoDesktopCoreManager.getInstance(appContext).getPackageInfoAsUser(pkg, 0, userId);

            SetupData setupData;
            // When the package lookup fails, the setup carries only the device id, package and
            // user, with no name or icon.
            if (packageInfo == null) {
                setupData = new SetupData(DesktopUtils.getNonceDeviceId(appContext), pkg, 1, userId);
            } else {
                byte[] iconByteArray = encodeAppIcon(packageInfo, userId);
                // PNG bytes become Base64 on one line (NO_WRAP); a failed encoding sends a null
                // icon.
                String iconBase64 = iconByteArray == null ? null : Base64.encodeToString(iconByteArray, Base64.NO_WRAP);
                String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                setupData = new SetupData(DesktopUtils.getNonceDeviceId(appContext), pkg, appName, iconBase64, 1, userId);
            }

            AppLog.debug(TAG, "inviteConnect: setupData=" + setupData);
            appStreamData.setData(setupData);
            // The key is recorded before sending, so a peer start that answers quickly with source
            // 1 can already find it.
            invitedApps.add(inviteKey(pkg, userId));
            connectivityManager3.sendData(remoteClient, appStreamData);
        }).start();
    }

    private static String inviteKey(String pkg, int userId) {
        // Example: package "com.example.app" and user 10 give "com.example.app/10".
        return pkg + "/" + userId;
    }

    public AppStreamManager getStreamManager() {
        return streamManager;
    }

    public ArrayList<AppStreamOpenedBean> getStreamInfos() {
        return streamManager.getOpenedApps();
    }

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Drops the current peer and posts a null client for the service id; connectStatus is left as
     * is.
     */
    public synchronized void resetClient() {
        AppLog.debug(TAG, "resetClient");
        remoteClient = null;
        serviceConfig.postClient(this.serviceId, null);
    }

    public void clearSessions() {
        streamManager.stopAllOpenedApps();
    }

    /**
     * Renders the launcher icon for the given user and returns it as PNG bytes; PNG ignores the
     * quality argument. Any exception, including a null bitmap, yields null. The stream is closed
     * in finally on both paths.
     */
    private byte[] encodeAppIcon(PackageInfo packageInfo, int userId) {
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            String pkgName = packageInfo.packageName;
            Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
            int iconTargetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            Bitmap bitmap = AppUtils.getLauncherAppBitmap(appContext, pkgName, icon, iconTargetSdkVersion, UserHandle.of(userId));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void handleUnPair(RemoteClient remoteClient) {
        super.handleUnPair(remoteClient);
        AppLog.debug(TAG, "handleUnPair client=" + remoteClient);
        // Streams are destroyed only when the unpaired device has the same real device id as the
        // current peer; the remoteClient field itself stays set.
        if (this.remoteClient != null && this.remoteClient.getRealDeviceId().equals(remoteClient.getRealDeviceId())) {
            streamManager.destroy();
        }
    }

    /**
     * Mutates the caller's object to state 0, then sends it as cmd 8. Status becomes 0, not
     * CONNECT_STATUS_CANCELED, so a later stream-success message is not ignored.
     */
    public void sendTaskRemoveStateChange(final SendStateChangeData sendStateChangeData) {
        AppLog.debug(TAG, "sendTaskRemoveStateChange sendStateChangeData:" + sendStateChangeData);
        connectStatus = 0;
        RemoteClient client = currentClient();
        if (client != null) {
            AppLog.debug(TAG, "sendTaskRemoveStateChange CMD_SEND_STATE_CHANGE");
            sendStateChangeData.setState(0);
            client.setServiceId(15);
            AppStreamData<SendStateChangeData> cancelData = new AppStreamData<>("1", 8);
            cancelData.setData(sendStateChangeData);
            connectivityManager3.sendData(client, cancelData);

            notifyStop(client);

            if (callback != null) {
                callback.onStopped(client.getFsDeviceId(), sendStateChangeData.getPkg());
            }
        } else {
            AppLog.error(TAG, "sendTaskRemoveStateChange remoteClient is null!");
        }
    }

    @Override
    public RemoteClient currentClient() {
        // Null until a peer start is accepted in handleMessage, and again after resetClient.
        return remoteClient;
    }

    /**
     * Does nothing for this service.
     */
    @Override
    public void stopHostService(String text) {
    }

    /**
     * Does nothing; the overload taking a package and user id holds the invite logic.
     */
    @Override
    public void inviteConnect(RemoteClient remoteClient) {
    }

    /**
     * The intent is stored first, so startAppOnDisplay can send it to an existing display. The
     * package and user to invite come from the intent's creator. A null intent or null
     * IntentSender ends the call with nothing invited.
     */
    public void handlePendingIntent(RemoteClient remoteClient, PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            streamManager.setPendingIntent(pendingIntent);
            IntentSender intentSender = pendingIntent.getIntentSender();
            if (intentSender != null) {
                String creatorPackage = intentSender.getCreatorPackage();
                int creatorUserId = intentSender.getCreatorUserHandle().getIdentifier();
                inviteConnect(remoteClient, creatorPackage, creatorUserId);
            }
        }
    }

    /**
     * Sends cmd 12 with package, display and user to the given client rather than the current one.
     */
    private void sendAppMerge(final RemoteClient remoteClient, final String pkg, final int lastDisplayId, final int userId) {
        AppLog.debug(TAG, "sendAppMerge lastDisplayId=" + lastDisplayId + ", pkg=" + pkg + ", userId=" + userId);
        AppStreamData<AppMergeData> appMergeData = new AppStreamData<>("1", 12);
        AppStreamData.AppMergeData mergeData = new AppStreamData.AppMergeData();
        mergeData.setPkg(pkg);
        mergeData.setDisplayId(lastDisplayId);
        mergeData.setUserId(userId);
        appMergeData.setData(mergeData);
        connectivityManager3.sendData(remoteClient, appMergeData);
    }

    /**
     * Sends cmd 13 to the current peer. Icon and name are filled only when package info is found;
     * package, display and user are always set. One system package gets a localized string
     * resource instead of its label.
     */
    public void sendFocusChanged(int displayId, final String pkg, final int userId) {
        AppLog.debug(TAG, "sendFocusChanged displayId=" + displayId + ", pkg=" + pkg + ", userId=" + userId);
        RemoteClient remoteClient = currentClient();
        if (remoteClient != null) {
            AppStreamData<AppStreamData.AppTopData> focusChangedData = new AppStreamData<>("1", 13);
            AppStreamData.AppTopData appTopData = new AppStreamData.AppTopData();
            PackageInfo packageInfo = MotoDesktopCoreManager.getInstance(appContext).getPackageInfoAsUser(pkg, 0, userId);
            if (packageInfo != null) {
                byte[] iconByteArray = encodeAppIcon(packageInfo, userId);
                String iconBase64 = iconByteArray == null ? null : Base64.encodeToString(iconByteArray, Base64.NO_WRAP);
                appTopData.setIcon(iconBase64);
                if ("com.motorola.systemui.desk".equals(pkg)) {
                    appTopData.setAppName(appContext.getString(R.string.as_recent_ui_name));
                } else {
                    String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    appTopData.setAppName(appName);
                }
            }
            appTopData.setPkg(pkg);
            appTopData.setDisplayId(displayId);
            appTopData.setUserId(userId);
            focusChangedData.setData(appTopData);

            connectivityManager3.sendData(remoteClient, focusChangedData);
        } else {
            AppLog.error(TAG, "sendFocusChanged remoteClient is null!");
        }
    }

    /**
     * Marks the status canceled and sends cmd 8 with state 0, reason 3860 and a localized message
     * for the package and user.
     */
    public void sendAppNotExist(String packageName, int userId) {
        connectStatus = CONNECT_STATUS_CANCELED;
        RemoteClient remoteClient = currentClient();
        if (remoteClient != null) {
            AppLog.debug(TAG, "sendAppNotExist CMD_SEND_STATE_CHANGE" + packageName + ", userId=" + userId);
            SendStateChangeData sendStateChangeData = new SendStateChangeData();
            sendStateChangeData.setReason(3860);
            sendStateChangeData.setState(0);
            sendStateChangeData.setPkg(packageName);
            sendStateChangeData.setMsg(appContext.getString(R.string.as_app_not_exist_error));
            sendStateChangeData.setUserId(userId);
            AppLog.debug(TAG, "sendAppNotExist sendStateChangeData=" + sendStateChangeData);
            remoteClient.setServiceId(15);
            AppStreamData<SendStateChangeData> stopData = new AppStreamData<>("1", 8);
            stopData.setData(sendStateChangeData);
            connectivityManager3.sendData(remoteClient, stopData);
        } else {
            AppLog.error(TAG, "sendAppNotExist remoteClient is null!");
        }
    }

    @Override
    public void handleWsAvailable(RemoteClient remoteClient) {
        AppLog.debug(TAG, "handleWsAvailable:" + remoteClient);
        List<RemoteClient> clients = streamManager.getConnectedClients();
        // The device count is only raised here. Dropping it to 0 happens in handleFailure.
        if (clients != null && clients.size() > 0) {
            SettingsUtils.setDevicesCount(appContext, clients.size());
        }
        if (activityConnectivityListener != null) {
            activityConnectivityListener.onWSAvailable(remoteClient);
        }
    }

    @Override
    public void handleFailure(RemoteClient remoteClient, int failureCode, String failureMsg) {
        AppLog.debug(TAG, "handleFailure - code:" + failureCode + ", reason:" + failureMsg + "\n, client:" + remoteClient + ", status:" + getStatusName() + "\n, mRemoteClient:" + this.remoteClient);
        // Only clients stamped with this helper's service id 15 trigger notifyFailure and reset;
        // the listener below is informed for any client, including null.
        if (remoteClient != null && 15 == remoteClient.getServiceId()) {
            notifyFailure(remoteClient, failureCode, failureMsg);
            reset();
        }
        List<RemoteClient> clients = streamManager.getConnectedClients();
        // A null or empty client list writes 0.
        if (clients == null || clients.size() == 0) {
            SettingsUtils.setDevicesCount(appContext, 0);
        }
        if (activityConnectivityListener != null) {
            activityConnectivityListener.onFailure(remoteClient, failureCode, failureMsg);
        }
    }

    @Override
    public void connectDirectly(RemoteClient remoteClient) {
        super.connectDirectly(remoteClient);
        AppLog.debug(TAG, "acceptConnect client:" + remoteClient);
        if (remoteClient != null) {
            // The cast expects the ReceivePeerStartData that handleMessage attaches with setData
            // before calling this.
            ReceivePeerStartData receivePeerStartData = (ReceivePeerStartData) remoteClient.getData();

            if (receivePeerStartData != null) {
                String pkg = receivePeerStartData.getPkg();
                int userId = receivePeerStartData.getUserId();
                if (startAppOnDisplay(remoteClient, pkg, userId)) {
                    connectStatus = 4;
                } else {
                    // -1 takes the place of a display id, as in the canCreateStreamDisplay check
                    // for a new start. The stored client is passed, which handleMessage has
                    // already set to this same client.
                    streamManager.startSRTP(AppStreamHelper.this.remoteClient, receivePeerStartData, -1, userId);
                }
            }
        }
    }

    @Override
    public void denyConnect(RemoteClient remoteClient, boolean isUser) {
        super.denyConnect(remoteClient, isUser);
        AppLog.debug(TAG, "denyConnect client=" + remoteClient + ", userAction:" + isUser);
        // No null check: this requires the peer-start data to be attached already, as
        // handleMessage does before asking for confirmation.
        ReceivePeerStartData receivePeerStartData = (ReceivePeerStartData) remoteClient.getData();
        cancelForUser(receivePeerStartData.getPkg(), receivePeerStartData.getUserId());
    }

    /**
     * Sends cmd 3 to the current peer, then starts the heartbeat watchdog once. Every 32 s, after
     * a first 32 s delay, it releases displays of sessions that are neither streaming nor
     * restarting and checks the heartbeat age. The client and setParametersData used in teardown
     * are the ones captured by the first call that created the executor.
     */
    public void sendSetParameters(final SendSetParametersData setParametersData) {
        AppLog.debug(TAG, "sendSetParameters: " + setParametersData);
        RemoteClient remoteClient = currentClient();
        if (remoteClient != null) {
            AppLog.debug(TAG, "sendSetParameters CMD_SEND_SET_PARAMETERS");
            remoteClient.setServiceId(15);
            AppStreamData<SendSetParametersData> parametersMessage = new AppStreamData<>("1", 3);
            parametersMessage.setData(setParametersData);
            connectivityManager3.sendData(remoteClient, parametersMessage);

            if (heartbeatExecutor == null) {
                heartbeatExecutor = Executors.newSingleThreadScheduledExecutor();
                heartbeatExecutor.scheduleAtFixedRate(() -> {
                    List<Session> sessionList = streamManager.getSessionList();
                    for (Session session : sessionList) {
                        // Sessions flagged for restart by a move or resize are not streaming for a
                        // while and must not lose their display.
                        if (!session.isStreaming() && !session.isRestart()) {
                            AppLog.error(TAG, "heartbeat time check releaseDisplay:" + session + ", sessionId=" + session.getVideoSessionId());
                            streamManager.releaseDisplay(session.getVideoSessionId());
                        }
                    }

                    // Integer seconds: last heartbeat at 100000 ms, check at 140000 ms → 40 > 32,
                    // so teardown. Check at 132900 ms → 32, not above 32, so streams are kept.
                    long mIntervalTime = (SystemClock.elapsedRealtime() - lastHeartbeatTime) / 1000;
                    AppLog.debug(TAG, "heartbeat time check mIntervalTime:" + mIntervalTime);
                    if (mIntervalTime > 32) {
                        connectStatus = 0;
                        streamManager.destroy();
                        // Shutting down from inside its own task ends future runs after this one.
                        // Clearing the field lets a later sendSetParameters start a new watchdog.
                        heartbeatExecutor.shutdown();
                        heartbeatExecutor = null;
                        notifyStop(remoteClient);
                        if (callback != null) {
                            callback.onStopped(remoteClient.getFsDeviceId(), setParametersData.getPkg());
                        }
                    }

                }, 32, 32, TimeUnit.SECONDS);
            }
        } else {
            AppLog.error(TAG, "sendSetParameters remoteClient is null!");
        }
    }

    /**
     * Sets status 4 and sends cmd 8 with state 1 plus display, session, package and user. It then
     * may show a one-time toast, notifies the connection and fires onStarted.
     */
    public void sendConnectedStateChange(final int displayId, final long sessionId, final String packageName, final int userId) {
        AppLog.debug(TAG, "sendConnectedStateChange displayId:" + displayId + ", sessionId:" + sessionId + ", packageName:" + packageName + ", userId:" + userId);
        connectStatus = 4;
        RemoteClient remoteClient = currentClient();
        if (remoteClient != null) {
            AppLog.debug(TAG, "sendConnectedStateChange CMD_SEND_STATE_CHANGE");
            SendStateChangeData sendStateChangeData = new SendStateChangeData();
            sendStateChangeData.setState(1);
            sendStateChangeData.setDisplayId(displayId);
            sendStateChangeData.setSessionId(sessionId);
            sendStateChangeData.setPkg(packageName);
            sendStateChangeData.setUserId(userId);

            remoteClient.setServiceId(15);

            AppStreamData<SendStateChangeData> sendState = new AppStreamData<>("1", 8);
            sendState.setData(sendStateChangeData);
            connectivityManager3.sendData(remoteClient, sendState);

            int state = sendStateChangeData.getState();
            if (1 == state) {
                boolean isFirstToast = preferences.getBoolean3("sp_key_start_toast", false);
                boolean isFirstResizeToast = preferences.getBoolean3("sp_key_resizing_toast", false);
                AppLog.debug(TAG, "sendConnectedStateChange startToast=" + isFirstToast + ", resizingToast=" + isFirstResizeToast + ", mIsResizing=" + resizing);

                // Reads as !start || (resizing && !resize). Example: start flag already true,
                // resizing true, resize flag false → toast shown and the resize flag stored. The
                // same state again later → nothing shown.
                if (!isFirstToast || resizing && !isFirstResizeToast) {
                    // The toast is posted to the main looper, because Toast needs a looper thread.
                    // The display-specific context makes it appear on the streamed display.
                    Handler handler = new Handler(Looper.getMainLooper());
                    Display display = ((DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(displayId);
                    Context displayContext = appContext.createDisplayContext(display);

                    handler.post(() -> CustomToast.makeText(displayContext, R.string.as_resizing_tip, Toast.LENGTH_LONG).show());
                    if (!isFirstToast) {
                        preferences.putBoolean("sp_key_start_toast", true);
                    }
                    if (resizing && !isFirstResizeToast) {
                        preferences.putBoolean("sp_key_resizing_toast", true);
                    }
                }
                notifyConnectAsync(remoteClient);
                if (callback != null) {
                    callback.onStarted(remoteClient.getFsDeviceId(), packageName);
                }
            }
        } else {
            AppLog.error(TAG, "sendConnectedStateChange remoteClient is null!");
        }
    }

    @Override
    public void handleMessage(RemoteClient clientBase, String remoteMsg) {
        AppLog.debug(TAG, "handleRemoteMsg mConnectStatus:" + connectStatus + ", jsonStr:" + remoteMsg + ", client:" + clientBase);
        // The payload is read first only to get the command number; each branch re-parses the same
        // string into its own data type.
        WsData wsData = new Gson().fromJson(remoteMsg, new TypeToken<WsData<com.motorola.mobiledesktop.service.beans.AppStreamData>>() {
        }.getType());
        AppStreamData appStreamData = (AppStreamData) wsData.getData();
        if (appStreamData == null) {
            return;
        }

        switch (appStreamData.getCmd()) {
            // Peer start (CMD_RECEIVE_PEER_START). The checks run in order: capability, device
            // already in use, instance change, codec resources, cancel. Only then is the client
            // adopted and the request accepted or passed on.
            case 1:
                resizing = false;
                connectStatus = 2;
                ReceivePeerStartData receivePeerStartData = AppStreamData.getAppStreamDataFromWsDataStr(remoteMsg, ReceivePeerStartData.class);
                if (receivePeerStartData == null) {
                    AppLog.error(TAG, "CMD_RECEIVE_PEER_START receivePeerStartData is null");
                    return;
                }
                String pkgName = receivePeerStartData.getPkg();
                int userId = receivePeerStartData.getUserId();
                // The && short-circuit removes the invite key only when the source is 1. Removing
                // consumes it, so a repeated start for the same app counts as not phone-initiated.
                boolean fromPhone = receivePeerStartData.getSource() == 1
                        && invitedApps.remove(inviteKey(pkgName, userId));
                ReadyForCapabilityManager capabilityManager = ReadyForCapabilityManager.getInstance(this.appContext);
                // Without capability 15 the request is canceled back to the sender.
                if (!capabilityManager.getCapability(15)) {
                    AppLog.error(TAG, "CMD_RECEIVE_PEER_START app stream host capability is false");
                    cancelForClient(clientBase, pkgName, userId);
                    return;
                }
                int openDisplayCount = streamManager.getAppStreamCount();
                AppLog.debug(TAG, "CMD_RECEIVE_PEER_START openDisplayCount=" + openDisplayCount);
                AppLog.debug(TAG, "CMD_RECEIVE_PEER_START mRemoteClient=" + this.remoteClient);
                // A start not from an invite is rejected with the in-use reason when another real
                // device is the current peer and has open displays; the current device's name goes
                // into the reply.
                if (!fromPhone) {
                    if (this.remoteClient != null && ! DeviceHelper.getInstance().isSameRealDevice(appContext, this.remoteClient.getRealDeviceId(), clientBase.getRealDeviceId())) {
                        if (openDisplayCount > 0) {
                            sendPhoneStopByInUse(clientBase, pkgName, userId, this.remoteClient);
                            return;
                        }
                    }
                }
                AppLog.debug(TAG, "CMD_RECEIVE_PEER_START mInstanceId=" + instanceId);
                // Example: stored 0 → nothing destroyed. Stored 7, incoming 9 → all streams
                // destroyed. Stored 7, incoming 7 → streams kept.
                if (instanceId != 0 && this.instanceId != receivePeerStartData.getInstanceId()) {
                    streamManager.destroy();
                }
                this.instanceId = receivePeerStartData.getInstanceId();
                receivePeerStartData.getPort();
                codecLack = false;
                // With other streams open, processing continues and codecLack makes
                // startAppOnDisplay merge onto the last display. With none open, the start fails:
                // a dialog for phone-initiated starts, or cmd 8 with reason 3859 to the peer. Stop
                // is notified and reset also clears codecLack.
                if (!streamManager.canCreateStreamDisplay(receivePeerStartData, -1)) {
                    int numOpened = AppStreamManager.getInstance(appContext).getAppStreamCount();
                    AppLog.warn(TAG, "enter codec lack" + receivePeerStartData + " numOpened: " + numOpened);
                    codecLack = true;
                    if (numOpened == 0) {
                        if (fromPhone) {
                            AppLog.debug(TAG, "trigger from phone failed cause codec lack");
                            String message = String.format(appContext.getResources()
                                            .getString(R.string.ready_for_codec_lack),
                                    appContext.getResources().getString(R.string.main_service_app_streaming));
                            DesktopUtils.showDialogActivity(message);
                        } else {
                            AppLog.debug(TAG, "trigger from PC failed cause codec lack");
                            SendStateChangeData sendStateChangeData = new SendStateChangeData();
                            sendStateChangeData.setState(0);
                            sendStateChangeData.setPkg(pkgName);
                            sendStateChangeData.setReason(3859);
                            sendStateChangeData.setUserId(userId);

                            clientBase.setServiceId(15);

                            AppStreamData<SendStateChangeData> sendState = new AppStreamData<>("1", 8);
                            sendState.setData(sendStateChangeData);

                            connectivityManager3.sendData(clientBase, sendState);
                        }
                        notifyStop(clientBase);
                        if (callback != null) {
                            callback.onStopped(clientBase.getFsDeviceId(), pkgName);
                        }
                        reset();
                        return;
                    }
                }
                // connectStatus was set to 2 above, so this return happens only if a cancel
                // changed it while this branch ran.
                if (connectStatus == CONNECT_STATUS_CANCELED) {
                    AppLog.warn(TAG, "mConnectStatus is CONNECT_STATUS_CANCELED, return");
                    return;
                }
                // The start data is attached so connectDirectly and denyConnect can read it, and
                // this client becomes the current peer.
                clientBase.setData(receivePeerStartData);
                remoteClient = clientBase;
                serviceConfig.postClient(this.serviceId, remoteClient);
                // Phone-initiated starts are accepted without asking. A client with used source 6
                // and a non-empty fs device id is passed to callback.onRequest. Any other client
                // goes to confirmConnectionFromPc.
                if (fromPhone) {
                    connectDirectly(clientBase);
                } else {
                    if (clientBase.getUsedSource() == 6 && !TextUtils.isEmpty(clientBase.getFsDeviceId())) {
                        serviceConfig.postClient(this.serviceId, remoteClient);
                        if (callback != null) {
                            callback.onRequest(remoteClient.getFsDeviceId(), pkgName, userId);
                        }
                    } else {
                        confirmConnectionFromPc(clientBase);
                    }
                }
                break;
            // Stream success (CMD_RECEIVE_PEER_STREAM_SUCCESS). With resize == 1 the session's
            // virtual display gets the stored width and height, with a flag for whether the
            // websocket is on Wi-Fi; any other value starts the app for that session.
            case 4:
                if (connectStatus == CONNECT_STATUS_CANCELED) {
                    AppLog.warn(TAG, "mConnectStatus is CONNECT_STATUS_CANCELED, return");
                    return;
                }
                AppLog.debug(TAG, "CMD_RECEIVE_PEER_STREAM_SUCCESS");
                SessionIdData sessionIdData = AppStreamData.getAppStreamDataFromWsDataStr(remoteMsg, SessionIdData.class);
                int resize = sessionIdData.getResize();
                if (resize == 1) {
                    boolean resizeOnWifi = clientBase.getRdpWebSocket().getNetworkType() == ConnectivityManager.TYPE_WIFI;
                    AppStreamManager.StreamDisplayInfo streamDisplayInfo = streamManager.getStreamDisplayInfos().get(sessionIdData.getSessionId());
                    if (streamDisplayInfo != null) {
                        Integer displayId = streamManager.getSessionDisplayIds().get(sessionIdData.getSessionId());
                        streamManager.resizeVirtualDisplay(displayId, streamDisplayInfo.width, streamDisplayInfo.height, resizeOnWifi);
                    } else {
                        AppLog.error(TAG, "handlerRemoteMsg CMD_RECEIVE_PEER_STREAM_SUCCESS streamDisplayInfoTemp is NULL!");
                    }
                } else {
                    streamManager.startApp(sessionIdData.getSessionId(), appContext);
                }
                break;
            // Heartbeat (CMD_RECEIVE_HEARTBEAT): the time is always recorded for the watchdog, but
            // cmd 10 is sent back only when at least one session exists.
            case 9:
                lastHeartbeatTime = SystemClock.elapsedRealtime();
                List<Session> sessions = streamManager.getSessionList();
                int sessionCount = sessions.size();
                AppLog.debug(TAG, "CMD_RECEIVE_HEARTBEAT sessionCount=" + sessionCount);
                if (clientBase != null && sessionCount > 0) {
                    clientBase.setServiceId(15);
                    AppStreamData<SendStateChangeData> sendState = new AppStreamData<>("1", 10);
                    connectivityManager3.sendData(clientBase, sendState);
                }
                break;
            // Move to another monitor, handled only with aidlLevel48. When the display is known
            // and resources allow, the session is flagged for restart, given the move data and
            // released; the restart flag keeps the watchdog from releasing its display.
            case 15:
                boolean canCreate;
                if (MotoDesktopCoreFeature.aidlLevel48Supported) {
                    ReceiveMoveMonitorData moveMonitorData = AppStreamData.getAppStreamDataFromWsDataStr(remoteMsg, ReceiveMoveMonitorData.class);
                    AppStreamInfo appStreamInfo = streamManager.getAppStreamInfos().get(moveMonitorData.getDisplayId());
                    if (appStreamInfo != null) {
                        canCreate = streamManager.canCreateStreamDisplay(moveMonitorData, moveMonitorData.getDisplayId());
                        if (canCreate) {
                            Session session = streamManager.getSessions().get(appStreamInfo.sessionId);
                            if (session != null) {
                                session.setRestart(true);
                                session.setUserData(moveMonitorData);
                                session.release();
                                resizing = true;
                            } else {
                                AppLog.error(TAG, "CMD_RECEIVE_MOVE_TO_ANOTHER_MONITOR session is null");
                            }
                        } else {
                            AppLog.error(TAG, "failed to alloc display resource");
                        }
                    } else {
                        AppLog.warn(TAG, "CMD_RECEIVE_MOVE_TO_ANOTHER_MONITOR appStreamInfo is null!");
                    }
                }
                break;
            // Resize: the same restart procedure as cmd 15, with the additional requirement that
            // the application is initialized.
            case 17:
                if (MotoDesktopCoreFeature.aidlLevel48Supported) {
                    if (MobileDesktopApplication.isInitialized()) {
                        AppResizeData resizeData = AppStreamData.getAppStreamDataFromWsDataStr(remoteMsg, AppResizeData.class);
                        AppStreamInfo appStreamInfo = streamManager.getAppStreamInfos().get(resizeData.getDisplayId());
                        if (appStreamInfo != null) {
                            canCreate = streamManager.canCreateStreamDisplay(resizeData, resizeData.getDisplayId());
                            if (canCreate) {
                                Session session = streamManager.getSessions().get(appStreamInfo.sessionId);
                                if (session != null) {
                                    session.setRestart(true);
                                    session.setUserData(resizeData);
                                    session.release();
                                    resizing = true;
                                } else {
                                    AppLog.error(TAG, "CMD_RECEIVE_RESIZE session is null");
                                }
                            } else {
                                AppLog.error(TAG, "failed to alloc display resource");
                            }
                        } else {
                            AppLog.warn(TAG, "CMD_RECEIVE_RESIZE appStreamInfo is null!");
                        }
                    }
                }
                break;
            // Session stopped by the peer: status 0. The app set is read before the session is
            // released and then used for the per-app onStopped calls. clientBase must be non-null
            // when a callback is set.
            case 7:
                connectStatus = 0;
                SessionIdData stoppedSessionData = AppStreamData.getAppStreamDataFromWsDataStr(remoteMsg, SessionIdData.class);
                HashSet<AppInfo> stoppedApps = streamManager.getAppInfosForSession(stoppedSessionData.getSessionId());
                streamManager.releaseSession(stoppedSessionData.getSessionId());

                if (stopListener != null) {
                    stopListener.onStop();
                }
                if (callback != null) {
                    for (AppInfo appInfo : stoppedApps) {
                        callback.onStopped(clientBase.getFsDeviceId(), appInfo.pkg);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends cmd 16 with display id and rotation to the current peer.
     */
    public void sendRotationChange(final int displayId, final int rotation) {
        final RemoteClient client = currentClient();
        if (client != null) {
            AppStreamData<AppStreamData.AppRotationData> rotationData = new AppStreamData<>("1", 16);
            rotationData.setData(new AppStreamData.AppRotationData(displayId, rotation));
            connectivityManager3.sendData(client, rotationData);
        } else {
            AppLog.error(TAG, "sendRotationChange remoteClient is null!");
        }
    }

    /**
     * Marks the status canceled and sends cmd 8 with state 0 and the session id. The session is
     * not released here; onStopped fires for each app the manager still lists for it.
     */
    public void stopSession(long sessionId) {
        AppLog.debug(TAG, "stopSession:" + sessionId);
        connectStatus = CONNECT_STATUS_CANCELED;

        RemoteClient remoteClient = currentClient();
        if (remoteClient != null) {
            AppLog.debug(TAG, "stop CMD_SEND_STATE_CHANGE");
            SendStateChangeData sendStateChangeData = new SendStateChangeData();
            sendStateChangeData.setState(0);
            sendStateChangeData.setSessionId(sessionId);

            remoteClient.setServiceId(15);

            AppStreamData<SendStateChangeData> sendState = new AppStreamData<>("1", 8);
            sendState.setData(sendStateChangeData);
            connectivityManager3.sendData(remoteClient, sendState);

            notifyStop(remoteClient);
            if (callback != null) {
                for (AppInfo appInfo : streamManager.getAppInfosForSession(sessionId)) {
                    callback.onStopped(remoteClient.getFsDeviceId(), appInfo.pkg);
                }
            }
        } else {
            AppLog.error(TAG, "stop remoteClient is null!");
        }
    }

    /**
     * Stops the app locally without sending any message; onStopped fires only when both callback
     * and peer are set.
     */
    public void releaseDisplay(String pkg, int displayId, int userId) {
        streamManager.stopOpenedApp(pkg, displayId, userId);
        if (callback != null && remoteClient != null) {
            callback.onStopped(remoteClient.getFsDeviceId(), pkg);
        }
    }

    /**
     * Sends cmd 14 carrying only the display id.
     */
    public void sendMoveToTop(final int displayId) {
        AppLog.debug(TAG, "sendMoveToTop displayId=" + displayId);
        RemoteClient remoteClient = currentClient();
        if (remoteClient != null) {
            AppStreamData<AppTopData> moveToTopData = new AppStreamData<>("1", 14);
            AppStreamData.AppTopData appTopData = new AppStreamData.AppTopData();
            appTopData.setDisplayId(displayId);
            moveToTopData.setData(appTopData);

            connectivityManager3.sendData(remoteClient, moveToTopData);
        } else {
            AppLog.error(TAG, "sendMoveToTop remoteClient is null!");
        }
    }

    /**
     * Like cancelForUser but with the display id and without the failure callback.
     */
    public void cancelOnDisplay(final String pkg, final int displayId, final int userId) {
        AppLog.debug(TAG, "cancel:" + pkg + ", userId=" + userId + ", displayId=" + displayId);
        connectStatus = CONNECT_STATUS_CANCELED;

        RemoteClient remoteClient = currentClient();
        if (remoteClient != null) {
            AppLog.debug(TAG, "cancel CMD_SEND_STATE_CHANGE");
            SendStateChangeData sendStateChangeData = new SendStateChangeData();
            sendStateChangeData.setState(0);
            sendStateChangeData.setPkg(pkg);
            sendStateChangeData.setUserId(userId);
            sendStateChangeData.setDisplayId(displayId);

            remoteClient.setServiceId(15);

            AppStreamData<SendStateChangeData> sendState = new AppStreamData<>("1", 8);
            sendState.setData(sendStateChangeData);
            connectivityManager3.sendData(remoteClient, sendState);

            notifyStop(remoteClient);
        } else {
            AppLog.error(TAG, "cancel remoteClient is null!");
        }
    }

    /**
     * Mutates the caller's object to state 0. The status becomes canceled even when nothing is
     * sent because the client or data is null.
     */
    public void cancelWithData(SendStateChangeData sendStateChangeData) {
        AppLog.debug(TAG, "cancel:" + sendStateChangeData);
        connectStatus = CONNECT_STATUS_CANCELED;

        RemoteClient remoteClient = currentClient();
        if (remoteClient != null && sendStateChangeData != null) {
            AppLog.debug(TAG, "cancel CMD_SEND_STATE_CHANGE");
            sendStateChangeData.setState(0);
            remoteClient.setServiceId(15);

            AppStreamData<SendStateChangeData> sendState = new AppStreamData<>("1", 8);
            sendState.setData(sendStateChangeData);
            connectivityManager3.sendData(remoteClient, sendState);

            notifyStop(remoteClient);
        } else {
            AppLog.error(TAG, "cancel remoteClient or sendStateChangeData is null!");
        }
    }

    /**
     * Sends state 0 for the package and user to the current peer, then reports onFailure with code
     * 1.
     */
    public void cancelForUser(final String pkg, final int userId) {
        AppLog.debug(TAG, "cancel:" + pkg + ", userId=" + userId);
        connectStatus = CONNECT_STATUS_CANCELED;

        RemoteClient remoteClient = currentClient();
        if (remoteClient != null) {
            AppLog.debug(TAG, "cancel CMD_SEND_STATE_CHANGE");
            SendStateChangeData sendStateChangeData = new SendStateChangeData();
            sendStateChangeData.setState(0);
            sendStateChangeData.setPkg(pkg);
            sendStateChangeData.setUserId(userId);

            remoteClient.setServiceId(15);

            AppStreamData<SendStateChangeData> sendState = new AppStreamData<>("1", 8);
            sendState.setData(sendStateChangeData);
            connectivityManager3.sendData(remoteClient, sendState);

            notifyStop(remoteClient);
            if (callback != null) {
                callback.onFailure(remoteClient.getFsDeviceId(), pkg, 1);
            }
        } else {
            AppLog.error(TAG, "cancel remoteClient is null!");
        }
    }

    /**
     * Takes the client explicitly, so it can answer a peer that has not become the current client
     * yet, as the capability check in handleMessage does. No callback fires.
     */
    public void cancelForClient(final RemoteClient remoteClient, final String pkg, final int userId) {
        AppLog.debug(TAG, "cancel:" + pkg + ", userId=" + userId);
        connectStatus = CONNECT_STATUS_CANCELED;

        if (remoteClient != null) {
            AppLog.debug(TAG, "cancel CMD_SEND_STATE_CHANGE");
            SendStateChangeData sendStateChangeData = new SendStateChangeData();
            sendStateChangeData.setState(0);
            sendStateChangeData.setPkg(pkg);
            sendStateChangeData.setUserId(userId);

            remoteClient.setServiceId(15);

            AppStreamData<SendStateChangeData> sendState = new AppStreamData<>("1", 8);
            sendState.setData(sendStateChangeData);
            connectivityManager3.sendData(remoteClient, sendState);

            notifyStop(remoteClient);
        } else {
            AppLog.error(TAG, "cancel remoteClient is null!");
        }
    }

    public void setConnectivityListener(R4ConnectivityManager.ConnectivityListener connectivityListener) {
        // Holds a single listener; a later call replaces it.
        this.activityConnectivityListener = connectivityListener;
    }

    /**
     * Sends cmd 8 with reason 3858 and the busy peer's device name to the requesting client;
     * remoteClient stays unchanged.
     */
    private void sendPhoneStopByInUse(RemoteClient remoteClient, final String pkg, final int userId, RemoteClient lastConnectClient) {
        connectStatus = CONNECT_STATUS_CANCELED;
        AppLog.debug(TAG, "sendPhoneStopByInUse CMD_SEND_STATE_CHANGE" + pkg + ", userId=" + userId);
        SendStateChangeData sendStateChangeData = new SendStateChangeData();
        sendStateChangeData.setReason(3858);
        sendStateChangeData.setState(0);
        sendStateChangeData.setPkg(pkg);
        sendStateChangeData.setDeviceName(lastConnectClient.getDeviceName());
        sendStateChangeData.setUserId(userId);

        remoteClient.setServiceId(15);
        AppStreamData<SendStateChangeData> sendState = new AppStreamData<>("1", 8);
        sendState.setData(sendStateChangeData);

        connectivityManager3.sendData(remoteClient, sendState);
    }

    public void setStopListener(StopListener stopListener) {
        // Holds a single listener, called on cmd 7; a later call replaces it.
        this.stopListener = stopListener;
    }

    public void setCallback(AppStreamCallback callback) {
        // Holds a single callback; clearCallback sets it to null.
        this.callback = callback;
    }

    /**
     * Abstract only so callers subclass it; onStop does nothing unless overridden.
     */
    public static abstract class StopListener {
        public void onStop() {}
    }

}
