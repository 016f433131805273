/*
 * Runs the handshake, heartbeat and teardown protocol that lets one PC client use the phone's
 * cloud drive server. Incoming DriveData commands enter through onProtocolMsg and move
 * connectStatus through numbered states. setServerStatus arms or clears the handshake and
 * heartbeat timeouts and reports each change to the callback on the main thread. Once the
 * handshake reaches state 3, the drive server is started and its address, port and token are sent
 * to the PC, possibly deferred until resumePendingDriveStart. The synchronized entry points and
 * the timeout handler all lock the instance, and release drops the references so later protocol
 * messages are ignored.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.motorola.clouddrive.server.CloudDriveManager;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.beans.DriveData;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;
import app.util.CustomToast;
import app.util.NetUtils;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class PCDriveClient {
    private static final String TAG = "PCDriveClient";

    private final Context context;
    private CloudDriveManager cloudDriveManager;
    private R4ConnectivityManager connectivityManager;
    private RemoteClient remoteClient;
    private PCDriveClientCallBack callBack;

    /**
     * Set when the drive server was started but is not yet connected, so the connect data is sent
     * later by resumePendingDriveStart.
     */
    private boolean pendingDriveStart;

    private Handler mainHandler;

    /**
     * Milliseconds: 30 s without a heartbeat, or 60 s spent in a handshaking state, closes the
     * connection.
     */
    private static final int HEARTBEAT_TIMEOUT = 30 * 1000;//heartbeat
    private static final int HANDSHAKING_TIMEOUT = 60 * 1000;

    private static final int MSG_HANDSHAKING_TIMEOUT = 1;
    private static final int MSG_HEART_BEAT_TIMEOUT = 2;

    /**
     * Starts at 0. States 1 to 3 arm the handshake timer, setConnected moves to 5, and
     * closeConnection moves to 6.
     */
    private int connectStatus;//initial status
    private Set<String> handshakeTokens = new HashSet<>();


    /**
     * Runs on the main looper and locks the instance like the synchronized methods, so a timeout
     * cannot interleave with protocol handling. After release, remoteClient is null and late
     * messages are ignored; either timeout closes with a disconnect command to the PC.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            synchronized (PCDriveClient.this) {
            if (remoteClient == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HANDSHAKING_TIMEOUT:
                    AppLog.warn(TAG, "MSG_HANDSHAKING_TIMEOUT");
                    closeConnection(true);
                    break;
                case MSG_HEART_BEAT_TIMEOUT:
                    AppLog.warn(TAG, "MSG_HEART_BEAT_TIMEOUT");
                    closeConnection(true);
                    break;
                default:
                    break;
            }
            }
        }
    };

    public PCDriveClient(Context context, CloudDriveManager driveManager, R4ConnectivityManager connectivityManager, RemoteClient remoteClient, PCDriveClientCallBack callBack) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.connectStatus = 0;
        this.context = context;
        this.cloudDriveManager = driveManager;
        this.connectivityManager = connectivityManager;
        this.remoteClient = remoteClient;
        this.callBack = callBack;
    }

    private void setServerStatus(int status) {
        // Repeating the current status is a no-op, so timers are not restarted and the callback is
        // not notified twice.
        if (connectStatus == status) {
            return;
        }
        AppLog.info(TAG, "setCurrentServerStatus, old: " + connectStatus + "; new: " + status);
        connectStatus = status;

        // States 1 to 3 restart the 60 s handshake timer on each step; 5 swaps it for the 30 s
        // heartbeat timer; 4 and 6 cancel both.
        switch (status) {
            case 1:
            case 2:
            case 3:
                timeoutHandler.removeMessages(MSG_HANDSHAKING_TIMEOUT);
                timeoutHandler.sendEmptyMessageDelayed(MSG_HANDSHAKING_TIMEOUT, HANDSHAKING_TIMEOUT);
                break;
            case 5:
                timeoutHandler.removeMessages(MSG_HANDSHAKING_TIMEOUT);
                timeoutHandler.removeMessages(MSG_HEART_BEAT_TIMEOUT);
                timeoutHandler.sendEmptyMessageDelayed(MSG_HEART_BEAT_TIMEOUT, HEARTBEAT_TIMEOUT);
                break;
            case 4:
            case 6:
                timeoutHandler.removeMessages(MSG_HANDSHAKING_TIMEOUT);
                timeoutHandler.removeMessages(MSG_HEART_BEAT_TIMEOUT);
                break;
            default:
                break;
        }
        // Posted rather than called so the callback runs on the main thread; callBack is read only
        // when the Runnable runs.
        timeoutHandler.post(new Runnable() {
            public void run() {
                if (callBack != null) callBack.onPCDriveClientStatusChanged(status);
            }
        });
    }

    private void sendConnectData() {
        String address = cloudDriveManager.getAddress();
        int port = cloudDriveManager.getPort();
        AppLog.info(TAG, "sentRequestReplyConnectData: " + address + ":" + port);

        // Command 1 reply carrying the drive server's address, its port, its token as fp, and
        // status 0.
        DriveData<DriveData.ServerData> data = new DriveData<>("1", 1);
        DriveData.ServerData serverData = new DriveData.ServerData();
        serverData.setPort(port);
        serverData.setFp(cloudDriveManager.getToken());
        serverData.setUrl(address);
        serverData.seStatus(0);
        data.setData(serverData);
        connectivityManager.sendData(remoteClient, data);
    }

    private boolean startDriveServer() {
        // Requires the client's RDP websocket to list at least one phone IP and uses the first
        // one; an empty list throws IndexOutOfBoundsException.
        String address = remoteClient.getRdpWebSocket().getPhoneIpList().get(0);
        int port = NetUtils.getServicePort(NetUtils.ServiceType.DRIVE);
        AppLog.info(TAG, "startDriveServer: " + address + ":" + port);

        cloudDriveManager.start(address, port);
        // If the drive server is not connected yet, the reply waits until resumePendingDriveStart
        // sends it.
        if(cloudDriveManager.isConnected()){
            pendingDriveStart = false;
            sendConnectData();
        }else{ //wait for drive on connected
            pendingDriveStart = true;
        }
        return true;
    }

    public synchronized void onProtocolMsg(DriveData<DriveData.RemoteData> readyForData) {
        if (remoteClient == null) {
            AppLog.warn(TAG, "onProtocolMsgReceived after it was destroyed");
            return;
        }
        switch (readyForData.getCmd()) {
            // Each received heartbeat rearms the 30 s timer and is echoed back to the PC.
            case 3:
                timeoutHandler.removeMessages(MSG_HEART_BEAT_TIMEOUT);
                timeoutHandler.sendEmptyMessageDelayed(MSG_HEART_BEAT_TIMEOUT, HEARTBEAT_TIMEOUT);
                // Send Heartbeat
                sendCommand(3);
                break;
            case 2:
                // A missing payload counts as status -1, which answers with error code 0 and
                // closes without sending a disconnect command; other statuses are ignored.
                int status = -1;
                if(readyForData.getData() != null){
                    status = readyForData.getData().getStatus();
                }
                if (status == -1) {
                    sendErrorData(remoteClient, 0, readyForData.getCmd());
                    closeConnection(false);
                }
                break;
            case 1:
                // Command 1 starts the drive server only in state 3; in any other state, a
                // non-reply request gets error code 2.
                if (connectStatus == 3) {
                    startDriveServer();
                    break;
                }
                if (!readyForData.isReplyCmd()) {
                    sendErrorData(remoteClient, 2, 1);
                }
                break;
            case 0:
                handleHandshake(readyForData);
                break;
            default:
                break;
        }
    }

    public synchronized void setConnected(){
        // A closed client stays closed; otherwise this moves to state 5 and starts heartbeat
        // monitoring.
        if(connectStatus == 6){
            return;
        }
        setServerStatus(5);
    }

    public synchronized void disconnect(){
        closeConnection(true);
    }

    public synchronized void resumePendingDriveStart(){
        if(pendingDriveStart){
            pendingDriveStart = false;
            sendConnectData();
        }
    }

    public synchronized void clearHandshakeTokens(){
        handshakeTokens.clear();
    }

    public synchronized void requestConnect(){
        // Only the initial state may start a phone-side request: the state goes from 0 to 1, then
        // a request handshake is sent.
        if (connectStatus != 0) {
            AppLog.warn(TAG, "requestConnect with invalid status: " + connectStatus);
            return;
        }
        setServerStatus(1);
        sendHandshake(remoteClient, -1); // type: -1 = request
    }

    public synchronized void abort(){
        closeConnection(true);
    }
    public synchronized void requestOpenExplorer(){
        // Logs a warning when not in state 5 but sends command 4 regardless.
        if (connectStatus != 5) {
            AppLog.warn(TAG, "requestOpenExplorerInPc not connected yet: " + connectStatus);
        }
        sendCommand(4);
    }
    public synchronized void respondHandshake(){
        // Valid only after a PC handshake has moved the state to 2; the response is sent before
        // the state enters 3.
        if (connectStatus != 2) {
            AppLog.warn(TAG, "responseHandShake with invalid status: " + connectStatus);
            return;
        }
        sendHandshake(remoteClient, 0); // type: 0 = response
        setServerStatus(3);
    }

    private void showPcInUseToast(int status) {
        if (status == 6) {
            PCDriveClient.showToast(context, R.string.pc_already_in_use, mainHandler);
        }
    }

    public void updateRdpWebSocket(RemoteClient remoteClient) {
        // Adopts the other client's RDP websocket only when this one has none; an existing one is
        // kept.
        if (this.remoteClient.getRdpWebSocket() == null) {
            this.remoteClient.setRdpWebSocket(remoteClient.getRdpWebSocket());
        }
    }

    public synchronized void release() {
        // Nulling remoteClient makes onProtocolMsg and the timeout handler return early
        // afterwards. Removing all handler messages drops pending timeouts and queued status
        // callbacks.
        cloudDriveManager.stop();
        cloudDriveManager = null;
        connectivityManager = null;
        remoteClient = null;
        callBack = null;

        pendingDriveStart = false;
        connectStatus = 0;

        timeoutHandler.removeCallbacksAndMessages(null);
    }

    public synchronized boolean consumeHandshakeToken(String token){
        // One-time check: true only if sendHandshake issued the token and it has not yet been
        // consumed or cleared.
        return handshakeTokens.remove(token);
    }
    private void handleHandshake(DriveData<DriveData.RemoteData> readyForData){
        int status = readyForData.getRemoteDataStatus();
        // State 0: a PC request that is not a reply moves to state 2 to await respondHandshake.
        // State 1: a reply with status 0 moves to state 3 and starts the drive server; status -1
        // first sends error code 2; every status other than 0 closes, showing the in-use toast for
        // 6. In any other state the connection closes, and non-replies are answered with error
        // code 2.
        if (connectStatus == 0) {
            if (readyForData.isReplyCmd()) {
                AppLog.warn(TAG, "handleHandshakingCmd in initial status with wrong status"
                        + " DeviceId" + remoteClient.getDeviceId()
                        + ", status: " + readyForData.getRemoteDataStatus());
                return;
            }
            setServerStatus(2);
        } else if (connectStatus == 1) {
            switch (status) {
                case 0:
                    setServerStatus(3);
                    startDriveServer();
                    break;
                case -1:
                    sendErrorData(remoteClient, 2, 0);
                    // falls through
                default:
                    showPcInUseToast(status);
                    AppLog.info(TAG, "handleHandshakingCmd in PHONE_TRIGGER status with wrong status"
                            + " DeviceId:"+ remoteClient.getDeviceId()
                            + "; status:" + status);
                    closeConnection(true);
                    break;
            }
        } else {
            AppLog.info(TAG, "handleHandshakingCmd in " + connectStatus + "status with wrong status"
                    + " DeviceId:" + remoteClient.getDeviceId()
                    + "; status:" + status);
            if (!readyForData.isReplyCmd()) {
                sendErrorData(remoteClient, 2, 0);
            }
            closeConnection(true);
        }
    }
    public RemoteClient getRemoteClient(){
        return this.remoteClient;
    }
    // Token 生成函数
    private String generateToken(int length) {
        // 62 symbols are drawn with SecureRandom; sendHandshake asks for 8, giving 62^8 (about 2.2
        // × 10^14) possible tokens.
        String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(characters.length());
            sb.append(characters.charAt(number));
        }
        return sb.toString(); // 返回token
    }
    private void sendCommand(int cmd){
        DriveData<DriveData.RemoteData> data = new DriveData<>("1", cmd);
        connectivityManager.sendData(remoteClient, data);
    }
    public String getDeviceId(){
        if(remoteClient != null){
            return remoteClient.getDeviceId();
        }
        return null;
    }

    private void closeConnection(boolean disconnect) {
        if (disconnect) {
            // Command 2 tells the PC to disconnect; the close triggered by a PC status of -1
            // passes false and skips it.
            sendCommand(2);
        }

        // State 6 cancels both timers before the drive server is stopped; cloudDriveManager is
        // null after release, hence the check.
        setServerStatus(6);
        if(cloudDriveManager != null){
            cloudDriveManager.stop();
        }
    }

    private void sendErrorData(RemoteClient remoteClient, int errorCode, int cmd) {
        AppLog.info(TAG, "sendErrorData, "
                + " ,status: " + errorCode
                + " ,cmd: " + cmd);
        // Reuses the failing command's number with an error payload that carries the code.
        DriveData<DriveData.ErrorData> data = new DriveData<>("1", cmd, new DriveData.ErrorData(errorCode));
        connectivityManager.sendData(remoteClient, data);
    }

    // 握手数据
    private void sendHandshake(RemoteClient remoteClient, int type) {
        AppLog.info(TAG, "sendHandShakeData, connectStatus: " + connectStatus);
        if (remoteClient != null) {
            int platform = 1;
            int appVer = 1;
            int protocolVer = 1;
            String token = generateToken(8);
            // Each sent token is kept until consumeHandshakeToken or clearHandshakeTokens removes
            // it, so several may be valid at once.
            handshakeTokens.add(token);
            // Sent as command 0, with platform, app version and protocol version all set to 1.
            DriveData<DriveData.HandShakeData> data = new DriveData<>("1", 0, new DriveData.HandShakeData(platform, appVer, protocolVer, type, token));
            connectivityManager.sendData(remoteClient, data);
        }

    }

    public interface PCDriveClientCallBack {
        void onPCDriveClientStatusChanged(int status);
    }

    public static void showToast(Context context_, int msg, Handler handler) {
        // Shows the toast immediately on the main thread; from any other thread it is posted to
        // the given handler.
        if (Looper.getMainLooper().isCurrentThread()) {
            CustomToast.makeText(context_, msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(() -> CustomToast.makeText(context_, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
