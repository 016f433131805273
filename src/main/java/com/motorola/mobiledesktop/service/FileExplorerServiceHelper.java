/*
 * Runs the phone side of a PC drive session with one remote desktop client at a time, registered
 * as service 20. A PCDriveClient session is created either by inviteConnect or by a handshake
 * (command 0) arriving in handleMessage. Later messages from the same device go to that session,
 * while other devices get error replies. CloudDriveManager server events and token approvals are
 * routed to the session, and its status codes come back through mPCDriveClientCallBack, which
 * updates the connect status, notifies listeners and, on code 6, releases the session so a new one
 * can start.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.clouddrive.server.CloudDriveManager;
import com.motorola.clouddrive.server.DriveAuthenticationProvider;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.service.beans.DriveData;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;
import app.util.DeviceHelper;
import app.util.SettingsUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FileExplorerServiceHelper extends BaseServiceHelper {
    private static final String TAG = "FileExplorerServiceHelper";

    private static volatile FileExplorerServiceHelper instance;

    /**
     * The single active session, null when idle; it is set in inviteConnect and handleMessage and
     * cleared on status code 6 and in denyConnect.
     */
    private PCDriveClient mPCDriveClient = null;

    /**
     * Reused by getDeviceStatusMap, which clears it and stores at most one entry per call, so a
     * map returned earlier changes on the next call.
     */
    private ConcurrentHashMap<String, Integer> statusMap = new ConcurrentHashMap<>();

    private CloudDriveManager mCloudDriveManager;

    private Handler mainHandler;

    /**
     * Returns the value of the map's first entry, and the map holds at most one; the result is 0
     * with no session. For example, a session at connect status 4 gives {deviceId=2} and so
     * returns 2.
     */
    public int getStatus() {
        ConcurrentHashMap<String, Integer> deviceStatusMap = getDeviceStatusMap();
        if (deviceStatusMap == null) {
            AppLog.debug(TAG, "getStatus  " + 0);
            return 0;
        }
        int status = 0;
        Set<Map.Entry<String, Integer>> entrySet = deviceStatusMap.entrySet();
        Iterator<Map.Entry<String, Integer>> iterator = entrySet.iterator();
        if (iterator.hasNext()) {
            Map.Entry<String, Integer> next = iterator.next();
            status = next.getValue();
        }

        AppLog.debug(TAG, "getStatus  " + status);
        return status;
    }

    /**
     * authProvider and driveServiceListener are declared below, but instance field initializers
     * run before this constructor body, so both are set when handed to the CloudDriveManager.
     */
    private FileExplorerServiceHelper(Context context) {
        super(context, 20);
        mainHandler = new Handler(Looper.getMainLooper());
        mCloudDriveManager = new CloudDriveManager(appContext, authProvider);
        mCloudDriveManager.setListener(driveServiceListener);
    }
    /**
     * Delegates each approval to the current session's consumeHandshakeToken; with no session,
     * every request is rejected.
     */
    private DriveAuthenticationProvider authProvider = new DriveAuthenticationProvider() {
        /**
         * Callback method to check if a PC drive access request is valid.
         *
         * @param token handshake token
         * @return true if the request is valid, false if not to reject the request
         * @see DriveAuthenticationProvider#approve(String)
         */
        @Override
        public boolean approve(String token) {
            if (mPCDriveClient != null) {
                return mPCDriveClient.consumeHandshakeToken(token);
            }
            return false;
        }
    };

    /**
     * PC drive service listener
     *
     * @see CloudDriveManager.OnDriveServiceListener
     */
    private CloudDriveManager.OnDriveServiceListener driveServiceListener = new CloudDriveManager.OnDriveServiceListener() {

        /**
         * Callback method for client connected event.
         *
         */
        @Override
        public void onClientConnected() {
            // Each server event in this listener is passed to the current session and dropped when
            // there is none.
            if (mPCDriveClient != null) {
                mPCDriveClient.setConnected();
            }
        }

        /**
         * Callback method for client disconnected event.
         *
         */
        @Override
        public void onClientDisconnected() {
            if (mPCDriveClient != null) {
                mPCDriveClient.disconnect();
            }
        }

        /**
         * Callback method for server started event.
         *
         */
        @Override
        public void onServerStarted() {
            if (mPCDriveClient != null) {
                mPCDriveClient.resumePendingDriveStart();
            }
        }

        /**
         * Callback method for server stopped event.
         *
         */
        @Override
        public void onServerStopped() {
            if (mPCDriveClient != null) {
                mPCDriveClient.clearHandshakeTokens();
            }
        }
    };
    /**
     * Traced per code: 1 sets connect status 1; 2 sets 2, posts the client to serviceConfig and
     * confirms the PC connection; 3 and 4 only notify; 5 sets 4 and registers service 20 with
     * ReadyForServiceMgr; 6 sets 0, unregisters, notifies stop and releases the session. Other
     * codes do nothing, and each step that needs the remote client is skipped when there is none.
     */
    private PCDriveClient.PCDriveClientCallBack mPCDriveClientCallBack = new PCDriveClient.PCDriveClientCallBack() {
        @Override
        public void onPCDriveClientStatusChanged(int msgCode) {
            switch (msgCode) {
                case 1:
                    setConnectStatus(1);

                    if (mPCDriveClient != null && mPCDriveClient.getRemoteClient() != null) {
                        notifyStart(mPCDriveClient.getRemoteClient());
                    }
                    break;
                case 2:
                    setConnectStatus(2);
                    if (mPCDriveClient != null && mPCDriveClient.getRemoteClient() != null) {
                        notifyStart(mPCDriveClient.getRemoteClient());
                        serviceConfig.postClient(serviceId, mPCDriveClient.getRemoteClient());
                        confirmConnectionFromPc(mPCDriveClient.getRemoteClient());
                    }
                    break;
                case 3:
                    if (mPCDriveClient != null && mPCDriveClient.getRemoteClient() != null) {
                        notifyConnectAsync(mPCDriveClient.getRemoteClient());
                    }
                    break;
                case 4:
                    if (mPCDriveClient != null && mPCDriveClient.getRemoteClient() != null) {
                        notifyFailure(mPCDriveClient.getRemoteClient(), 4, "");
                    }
                    break;
                case 5:
                    setConnectStatus(4);

                    if (mPCDriveClient != null && mPCDriveClient.getRemoteClient() != null) {
                        RemoteClient readyClient = mPCDriveClient.getRemoteClient();
                        ReadyForServiceMgr.getInstance(appContext).addService(readyClient, 20);
                        // readyClient is captured first, so the notification on the new thread
                        // still has the client if a later code 6 clears mPCDriveClient.
                        new Thread(() -> notifyConnectAsync(readyClient)).start();
                    }
                    break;
                case 6:
                    setConnectStatus(0);

                    if (mPCDriveClient != null && mPCDriveClient.getRemoteClient() != null) {
                        ReadyForServiceMgr.getInstance(appContext).removeService(mPCDriveClient.getRemoteClient(), 20);
                        notifyStop(mPCDriveClient.getRemoteClient());
                    }
                    if (mPCDriveClient != null) {
                        mPCDriveClient.release();
                        // Clearing the field lets the next handshake or invite start a new
                        // session.
                        mPCDriveClient = null;
                    }
                    break;
                default:
                    break;
            }



        }

    };
    /**
     * Aborts the session only when the unpaired client is the session's device; a null client or
     * no session does nothing.
     */
    @Override
    public void handleUnPair(RemoteClient client) {
        if(client == null || mPCDriveClient == null){
            return;
        }
        if(!DeviceHelper.getInstance().isSameDevice(appContext, mPCDriveClient.getDeviceId(), client.getDeviceId())){
            return;
        }
        AppLog.debug(TAG, "onNotifyUnpair device:" + client.getDeviceId() );
        mPCDriveClient.abort();
    }

    /**
     * The all-files access check runs on the caller's thread, and if it fails only a toast is
     * shown. The rest runs on a new thread: it stops when ensureNotPaired returns true, and
     * otherwise creates and starts a session unless one already exists.
     */
    @Override
    public void inviteConnect(RemoteClient client) {

        AppLog.debug(TAG, "inviteConnect client " + client);
        if (!Environment.isExternalStorageManager()) {
            AppLog.warn(TAG, "inviteConnect without ExternalStorageManager");
            PCDriveClient.showToast(appContext, R.string.file_explorer_permission_require_content, mainHandler);
            return;
        }

        new Thread(()->  {
            if (ensureNotPaired(client)) {
                AppLog.debug(TAG, "open camera");
                return;
            }
            // Uses the same monitor as the synchronized handleMessage, so this path and an
            // incoming handshake cannot both create a session.
            synchronized (FileExplorerServiceHelper.this) {
                if (mPCDriveClient != null) {
                    AppLog.warn(TAG, "inviteConnect a connecting device is exist. DeviceId:" + client.getDeviceId());
                    return;
                }

                mPCDriveClient = new PCDriveClient(appContext, mCloudDriveManager, connectivityManager, client, mPCDriveClientCallBack);
                mPCDriveClient.requestConnect();
            }
        }).start();
    }

    /**
     * Status is derived from the connect status: 1 gives 1, 4 gives 2, and anything else,
     * including 2, gives 0. With no session or no remote client, the map is returned empty, never
     * null.
     */
    public ConcurrentHashMap<String, Integer> getDeviceStatusMap() {
        if (mPCDriveClient != null && mPCDriveClient.getRemoteClient() != null) {
            int status = 0;
            if (getConnectStatus() == 1) {
                status = 1;
            } else if (getConnectStatus() == 4) {
                status = 2;
            }
            statusMap.clear();
            statusMap.put(mPCDriveClient.getRemoteClient().getDeviceId(), status);
            return statusMap;
        } else {
            statusMap.clear();
            return statusMap;
        }
    }

    /**
     * Forwarded only when a session exists and belongs to the same device as remoteClient;
     * otherwise the request is logged and dropped.
     */
    public void requestOpenExplorerInPc(RemoteClient remoteClient) {
        if (mPCDriveClient == null) {
            return;
        }

        if(!DeviceHelper.getInstance().isSameDevice(appContext, mPCDriveClient.getDeviceId(), remoteClient.getDeviceId())){
            AppLog.warn(TAG, "requestOpenExplorerInPc NOT same device. CurDeviceId:" + mPCDriveClient.getDeviceId() + "; remoteDeviceId: " + remoteClient.getDeviceId() );
            return;
        }

        mPCDriveClient.requestOpenExplorer();
    }

    public static FileExplorerServiceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FileExplorerServiceHelper.class) {
                if (instance == null) {
                    instance = new FileExplorerServiceHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, sharing a lock with inviteConnect's session creation. A message without data
     * is dropped.
     */
    @Override
    public synchronized void handleMessage(RemoteClient client, String jsonMsg) {
        AppLog.debug(TAG, "handlerRemoteMsg DeviceId:" + client.getDeviceId() + "; jsonStr:" + jsonMsg);
        WsData<DriveData<DriveData.RemoteData>> wsData = new Gson().fromJson(jsonMsg,
                new TypeToken<WsData<DriveData<DriveData.RemoteData>>>() {
                }.getType());

        DriveData<DriveData.RemoteData> remoteData = wsData.getData();
        if (remoteData == null) {
            return;
        }

        // if interconnection was established

        if (mPCDriveClient != null && !DeviceHelper.getInstance().isSameDevice(appContext, mPCDriveClient.getDeviceId(), client.getDeviceId())) {
            AppLog.warn(TAG, "handlerRemoteMsg NOT same device. CurDeviceId:" + mPCDriveClient.getDeviceId()
                    + "; remoteDeviceId: " + client.getDeviceId()
                    + "; cmd:" + remoteData.getCmd());

            // While a session exists, any other device gets error status 6, echoing its command.
            sendErrorData(client,
                    6,
                    remoteData.getCmd());

            return;
        }

        // The sender is passed to updateRdpWebSocket before the message itself is handled.
        if (mPCDriveClient != null) {
            mPCDriveClient.updateRdpWebSocket(client);
            mPCDriveClient.onProtocolMsg(remoteData);
        } else {
            // if interconnection was not established, [re]start it only on Handshake message is received
            if (remoteData.getCmd() == 0) {
                // With no session, a reply to a handshake is only logged; no error is sent back.
                if (remoteData.isReplyCmd()) {
                    AppLog.warn(TAG, "handlerRemoteMsg in initial status with wrong status DeviceId:" + client.getDeviceId()
                            + "; status:" + remoteData.getRemoteDataStatus());

                    return;
                }


                // A handshake is refused with error status 7 when all-files access is missing, and
                // with 3 when file transfer is off in settings; no session is created in either
                // case.
                if (!Environment.isExternalStorageManager()) {
                    // Permission was not granted
                    AppLog.warn(TAG, "handlerRemoteMsg CMD_HANDSHAKING without ExternalStorageManager");

                    sendErrorData(client,
                            7,
                            remoteData.getCmd());

                    return;
                }


                if (!SettingsUtils.isReadyForFileTransfer(appContext)) {
                    AppLog.warn(TAG, "send the error cmd to phone to tell the user the FileExplorer admin disabled this function");
                    sendErrorData(client,
                            3,
                            remoteData.getCmd());
                    return;
                }



                // Only this path lets an incoming message create a session, and the handshake is
                // passed straight to it.
                mPCDriveClient = new PCDriveClient(appContext, mCloudDriveManager, connectivityManager, client, mPCDriveClientCallBack);
                mPCDriveClient.onProtocolMsg(remoteData);
            } else if (3 == remoteData.getCmd()) {
                AppLog.debug(TAG, "handlerRemoteMsg not match status ignore CMD_HEARTBEAT");
            } else {
                AppLog.warn(TAG, "handlerRemoteMsg not match status " + client.getDeviceId() + "; cmd:" + remoteData.getCmd());

                // Other commands without a session get error status 2, except replies, which get
                // nothing.
                if (!remoteData.isReplyCmd()) {
                    sendErrorData(client,
                            2,
                            remoteData.getCmd());
                }
            }
        }

    }

    @Override
    public void stopHostService(String text) {
    }

    @Override
    public RemoteClient currentClient() {
        return mPCDriveClient != null? mPCDriveClient.getRemoteClient() : null;
    }

    /**
     * Aborts only when deviceId matches the session's device.
     */
    public void disconnectDevice(String deviceId) {
        if (mPCDriveClient == null || !DeviceHelper.getInstance().isSameDevice(appContext, mPCDriveClient.getDeviceId(), deviceId)) {
            return;
        }
        mPCDriveClient.abort();
    }

    private void setConnectStatus(int connectStatus) {
        AppLog.debug(TAG, "setConnectStatus  " + connectStatus);
        this.connectStatus = connectStatus;
    }

    /**
     * Wraps status in an ErrorData under version "1" and the command being answered; for example,
     * command 5 with no session gives cmd 5, status 2.
     */
    private void sendErrorData(RemoteClient client, int status, int cmd) {
        AppLog.debug(TAG, "sendErrorData, "
                + " ,status: " + status
                + " ,cmd: " + cmd);

        DriveData<DriveData.ErrorData> errorData = new DriveData<>("1", cmd, new DriveData.ErrorData(status));
        connectivityManager.sendData(client, errorData);
    }

    /**
     * After the base class runs, a null or empty deviceId aborts any session, while a non-empty
     * one aborts only a matching session.
     */
    @Override
    public void cancelConnect(String deviceId) {
        super.cancelConnect(deviceId);
        if(TextUtils.isEmpty(deviceId)){
            if(mPCDriveClient != null){
                mPCDriveClient.abort();
            }
        } else {
            if(mPCDriveClient == null || !DeviceHelper.getInstance().isSameDevice(appContext, mPCDriveClient.getDeviceId(), deviceId)){
                return;
            }
            mPCDriveClient.abort();
        }
    }

    /**
     * After the base class runs, the current session, if there is one, is told to respond to the
     * handshake.
     */
    @Override
    public void connectDirectly(RemoteClient client) {
        super.connectDirectly(client);
        AppLog.debug(TAG, "acceptConnect client:" + client + "mPCDriveClient:" + mPCDriveClient);
        if (mPCDriveClient != null) {
            mPCDriveClient.respondHandshake();
        }
    }

    /**
     * Acts on the current session whichever client is passed: connect status goes to 0, error
     * status 4 (user action) or 5 is sent under command 0, and then the session is released and
     * cleared.
     */
    @Override
    public void denyConnect(RemoteClient client, boolean userAction) {
        super.denyConnect(client, userAction);
        AppLog.debug(TAG, "denyConnect userAction:" + userAction  + ", client:" + client + "mPCDriveClient:" + mPCDriveClient);
        if (mPCDriveClient != null) {
            setConnectStatus(0);
            int denyCode = userAction
                    ? 4
                    : 5;

            sendErrorData(mPCDriveClient.getRemoteClient(),
                    denyCode,
                    0);

            mPCDriveClient.release();
            mPCDriveClient = null;
        }
    }

}
