/*
 * Runs a clipboard-sharing session with one remote device. Local clipboard changes, incoming
 * websocket payloads and public requests are all posted to a private worker thread and handled
 * there one at a time. Negotiation sets a protocol version, and most actions wait until that
 * version is non-zero. The field remoteClip holds the latest clip from either side, and
 * localClipReady records which side it came from. When a clip holds files, the peer can pull them:
 * this side hands the file list to the file-transfer API, or it downloads the peer's files into a
 * destination recorded for that clip.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.widget.Toast;

import api.Api;
import api.SendFilesCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.service.beans.ClipboardData;
import com.motorola.mobiledesktop.service.beans.ClipboardData.ClipboardDataClipboard;
import com.motorola.mobiledesktop.service.beans.ClipboardData.ClipboardDataClose;
import com.motorola.mobiledesktop.service.beans.ClipboardData.ClipboardDataConfirm;
import com.motorola.mobiledesktop.service.beans.ClipboardData.ClipboardDataNego;
import com.motorola.mobiledesktop.service.beans.ClipboardData.ClipboardDataPull;
import com.motorola.mobiledesktop.service.beans.ClipboardData.ClipboardDataPullCancel;
import com.motorola.mobiledesktop.service.beans.ClipboardData.ClipboardDataPullResponse;
import com.motorola.mobiledesktop.service.beans.FileExSendData;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;
import app.util.CustomToast;
import app.util.DeviceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class R4RemoteClipboard implements R4Clipboard.OnClipboardUpdateListener {
    private static final String TAG = "R4RemoteClipboard";

    private Context context;
    private RemoteClient remoteClient;
    private OnRemoteClipboardUpdateListener listener;
    private R4ConnectivityManager connectivityManager;

    private Handler workerHandler;
    private Handler mainHandler;

    /**
     * Guards localClipReady, remoteClip and the read-then-act checks on them, which run on the
     * worker thread and on callers of downloadFile.
     */
    private Object lock = new Object();
    /**
     * True when remoteClip holds this device's own clip (set by handleLocalClipUpdate) and false
     * when it holds the peer's clip (set by handleUpdateNotify); pulls in each direction check
     * this flag.
     */
    private boolean localClipReady = true;
    private ClipboardDataClipboard remoteClip = new ClipboardDataClipboard();
    /**
     * Zero means not negotiated; ensureNegotiated, isNegotiated, pullFileList and
     * handleLocalClipUpdate all test against it.
     */
    private int negotiatedVersion = 0;

    /**
     * Maps a peer clip id to the local folder its files should be downloaded into; requestFileList
     * fills it and downloadFile reads it.
     */
    private ConcurrentHashMap<Integer, String> clipDestinations = new ConcurrentHashMap<Integer, String>();

    /**
     * Runs every clipboard step on the worker looper, so handlers never run at the same time.
     * Codes 1 to 7 are protocol message ids taken from incoming payloads by routeWsData, and they
     * match the ids used by sendData. Codes 8 to 12 are internal: raw incoming data, initial
     * negotiation, a local clip change, a file-list request and a forced negotiation.
     */
    private class ClipHandler extends Handler {
        public ClipHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            AppLog.debug(TAG, "handle message: " + msg.what);
            switch (msg.what) {
                case 1:
                    handleNego((String)msg.obj);
                    break;
                case 2:
                    handleConfirm((String)msg.obj);
                    break;
                case 3:
                    handleUpdateNotify((String)msg.obj);
                    break;
                case 4:
                    handlePullRequest((String)msg.obj);
                    break;
                case 5:
                    handlePullResponse((String)msg.obj);
                    break;
                case 6:
                    handlePullCancel((String)msg.obj);
                    break;
                case 7:
                    handleCloseReceived((String)msg.obj);
                    break;
                case 8:
                    routeWsData((String)msg.obj);
                    break;
                case 9:
                    ensureNegotiated();
                    break;
                case 10:
                    handleLocalClipUpdate((ClipboardDataClipboard)msg.obj);
                    break;
                case 11:
                    requestFileList((String)msg.obj);
                    break;
                case 12:
                    requestNegotiation();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the clone gets service id 9, so outgoing sends are addressed to the clipboard service
     * while the caller's deviceInfo is left unchanged. The constructor registers for local
     * clipboard updates before the registration with the service manager. It then queues code 9,
     * which sends a negotiation request only if none has been confirmed yet.
     */
    public R4RemoteClipboard(Context context, RemoteClient deviceInfo) {
        this.context = context.getApplicationContext();
        remoteClient = deviceInfo.clone();
        remoteClient.setServiceId(9);

        connectivityManager = R4ConnectivityManager.getInstance(context);
        HandlerThread worker = new HandlerThread(TAG + ":" + remoteClient.getRealDeviceId());
        worker.start();
        workerHandler = new ClipHandler(worker.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        R4Clipboard.getInstance(context).registerListener(deviceInfo.getRealDeviceId(), this);

        AppLog.debug(TAG, "create remote clipboard: " + deviceInfo.getRealDeviceId());
        ReadyForServiceMgr.getInstance(this.context)
                .addService(deviceInfo, 9);

        workerHandler.sendEmptyMessage(9);
    }

    /**
     * The negotiation check runs on the caller's thread; requestFileList does the clip checks
     * later on the worker.
     */
    public void pullFileList(String destPath) {
        if (isNegotiated()) {
            workerHandler.sendMessage(workerHandler.obtainMessage(11, destPath));
        } else {
            AppLog.error(TAG, "not ready to pull file list");
        }
    }

    /**
     * Entry point for raw websocket text; parsing is deferred to the worker thread through code 8.
     */
    protected void dispatchIncoming(String data) {
        workerHandler.sendMessage(workerHandler.obtainMessage(8, data));
    }

    @Override
    public void onClipboardUpdated(ClipboardDataClipboard clipboard) {
        // Called by R4Clipboard with the local clip; the handoff keeps the clip state changes on
        // the worker thread.
        workerHandler.sendMessage(workerHandler.obtainMessage(10, clipboard));
    }

    private void handlePullResponse(String data) {
        ClipboardDataPullResponse response = ClipboardData.getClipboardDataFromWsDataStr(data,
                ClipboardDataPullResponse.class);
        if (response == null) {
            AppLog.error(TAG, "failed to get response data object from:" + data);
            return;
        }
    }

    /**
     * Reads the payload once as a generic WsData only to learn its msgId, then requeues the same
     * raw string under that id. Example: a payload with msgId 4 is handled next by
     * handlePullRequest, which parses it again into its own type.
     */
    private void routeWsData(String data) {
        WsData<ClipboardData> wsData = new Gson().fromJson(data, new TypeToken<WsData<ClipboardData>>() {
        }.getType());
        ClipboardData clipboardData = wsData.getData();
        if (clipboardData == null) {
            AppLog.error(TAG, "failed to get clip object from:" + data);
            return;
        }
        workerHandler.sendMessage(workerHandler.obtainMessage(clipboardData.getMsgId(), data));
    }

    /**
     * A peer notify replaces the current clip and flips it to the remote side. On a parse failure
     * the clip is reset to an empty one, so stale file data can no longer be pulled, and listeners
     * are not told.
     */
    private void handleUpdateNotify(String data) {
        ClipboardDataClipboard clipboard = ClipboardData.getClipboardDataFromWsDataStr(data,
                ClipboardDataClipboard.class);
        synchronized (lock) {
            localClipReady = false;
            if (clipboard == null) {
                AppLog.error(TAG, "failed to get notify data object from:" + data);
                remoteClip = new ClipboardDataClipboard();
                return;
            }
            AppLog.info(TAG, "handleUpdateNotifyReceived:" + data);
            remoteClip = clipboard;
        }
        // Runs outside the lock, so a listener callback can't block a downloadFile caller waiting
        // on it.
        notifyListener(clipboard);
    }

    private void notifyListener(ClipboardDataClipboard clipboard) {
        if (listener != null) {
            listener.onClipboardUpdated(remoteClient, clipboard);
        }
    }

    private boolean isNegotiated() {
        return negotiatedVersion != 0;
    }

    /**
     * Only a peer clip with at least one file can be pulled. The destination is stored under the
     * clip id before the pull (message 4) is sent, so downloadFile can find it once the peer is
     * ready to serve the files.
     */
    private void requestFileList(String destPath) {
        synchronized (lock) {
            if (!localClipReady && remoteClip.getFileCount() > 0) {
                clipDestinations.put(remoteClip.getClipId(), destPath);
                sendData(4, new ClipboardDataPull(remoteClip.getClipId()));
            } else {
                AppLog.error(TAG, "no file list to pull for clip: " + remoteClip.getClipId());
            }
        }
    }

    public RemoteClient getRemoteClient() {
        return remoteClient;
    }

    public void startNegotiation() {
        workerHandler.sendEmptyMessage(12);
    }

    /**
     * The version is capped at 1: a peer offering 3 gets 1, a peer offering 1 gets 1, and a peer
     * offering 0 leaves negotiatedVersion at 0, which still counts as not negotiated. The chosen
     * value is echoed back in a confirm (message 2).
     */
    private void handleNego(String data) {
        AppLog.debug(TAG, "handleNegoReceived:" + data);
        ClipboardDataNego negoData = ClipboardData.getClipboardDataFromWsDataStr(data,
                ClipboardDataNego.class);
        if (negoData == null) {
            AppLog.error(TAG, "failed to get nego data object from:" + data);
            return;
        }

        int neg = Math.min(negoData.getVersion(), 1);
        negotiatedVersion = neg;
        sendData(2, new ClipboardDataConfirm(neg));
    }

    private void handlePullCancel(String data) {
        ClipboardDataPullCancel cancel = ClipboardData.getClipboardDataFromWsDataStr(data,
                ClipboardDataPullCancel.class);
        if (cancel == null) {
            AppLog.error(TAG, "failed to get cancel data object from:" + data);
            return;
        }
    }

    /**
     * Serves a peer's request for this device's files. A payload that won't parse gets a response
     * with clip id 0 and reason 1. A request while the current clip is the peer's, or for a
     * different clip id, gets reason 2. An empty file list returns without any response.
     */
    private void handlePullRequest(String data) {
        ClipboardDataPull pullData = ClipboardData.getClipboardDataFromWsDataStr(data, ClipboardDataPull.class);
        if (pullData == null) {
            AppLog.error(TAG, "failed to get pull data object from:" + data);
            sendPullResponse(0, 0, 1);
            return;
        }

        synchronized (lock) {
            if (!localClipReady || pullData.getClipId() != remoteClip.getClipId()) {
                AppLog.error(TAG, "invalid clip pull " + pullData.getClipId() + ", " + remoteClip.getClipId() + ", "
                        + this.localClipReady);
                sendPullResponse(0, pullData.getClipId(), 2);
                return;
            }

            ClipboardDataClipboard.FileInfo[] fileInfos = remoteClip.getFileList();
            int count = fileInfos.length;
            if (count <= 0) {
                AppLog.error(TAG, "no file to send");
                return;
            }

            // Builds a JSON array of Gson-quoted paths; for the paths /a and /b the result is
            // ["/a","/b"].
            StringBuffer fileList = new StringBuffer();
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    fileList.append("[");
                }
                fileList.append(new Gson().toJson(fileInfos[i].getPath()));
                if (i == count - 1) {
                    fileList.append("]");
                } else {
                    fileList.append(",");
                }
            }

            remoteClip.clone();

            // The transfer service id falls back to DEFAULT_FILETX_SERVICE_ID when the real device
            // id can't be resolved; otherwise it is looked up for service 2.
            String realDevId = DeviceHelper.getInstance().getRealDeviceId(context, remoteClient.getDeviceId());
            int serviceId = DEFAULT_FILETX_SERVICE_ID;
            if (realDevId != null) {
                serviceId = ServiceIdMapper.getInstance().lookup(2, realDevId);
            }
            Api.fileTransfer_SendFilesJsonAsync(fileList.toString(), context.getCacheDir().toString(),
                    DesktopUtils.getDeviceId(context), remoteClient.getUser(), new SendFilesCallback() {
                        @Override
                        public boolean onRequest(String requestId, int type, String jsonData) {
                            return true;
                        }

                        @Override
                        public void onStart(String requestId, int type, long totalSize) {
                            AppLog.debug(TAG, "SendFilesJsonAsync onStart requestId:" + requestId + ", Type:" + type
                                    + ", totalSize:" + totalSize);
                        }

                        @Override
                        public void onProgress(String requestId, int type, long totalSize, long completedSize) {
                            AppLog.debug(TAG, "SendFilesJsonAsync onProgress requestId:" + requestId + ", Type:" + type
                                    + ", totalSize:" + totalSize + ", completedSize:" + completedSize);
                        }

                        @Override
                        public void onComplete(String requestId, int type, long totalSize) {
                            AppLog.debug(TAG, "SendFilesJsonAsync onComplete requestId:" + requestId + ", Type:" + type
                                    + ", totalSize:" + totalSize);
                            // Toasts need the main thread, and this callback is not assumed to run
                            // there.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showCopiedToast(context.getString(R.string.image_is_copied), fileInfos);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String requestId, int type, int errorCode, String message) {
                            AppLog.debug(TAG, "SendFilesJsonAsync onFailure requestId:" + requestId + ", Type:" + type
                                    + ", code:" + errorCode + ", reason:" + message);
                        }

                        @Override
                        public void onReady(String deviceId, String fingerprint, String token, long port) {
                            AppLog.debug(TAG, "SendFilesJsonAsync onReady deviceId:" + deviceId + ", port:"
                                    + port);

                            FileExSendData fileTxData = new FileExSendData("1.0.0",
                                    2, (int) port, 9);
                            fileTxData.setFingerprint(fingerprint);
                            fileTxData.setToken(token);

                            RemoteClient rc = remoteClient.clone();
                            rc.setServiceId(2);
                            connectivityManager.sendData(rc, fileTxData);
                        }
                    }, serviceId, "");
        }
    }

    private void handleConfirm(String data) {
        // The peer's confirm sets the version this side uses, which completes a negotiation
        // started by sendNegoRequest.
        ClipboardDataNego negoData = ClipboardData.getClipboardDataFromWsDataStr(data,
                ClipboardDataConfirm.class);
        if (negoData == null) {
            AppLog.error(TAG, "failed to get confirm data object from:" + data);
            return;
        }

        negotiatedVersion = negoData.getVersion();
        AppLog.info(TAG, "confirmed: " + negotiatedVersion);
    }

    public void setUpdateListener(OnRemoteClipboardUpdateListener listener) {
        this.listener = listener;
    }

    private void sendNegoRequest() {
        AppLog.info(TAG, "nego: 1");

        sendData(1, new ClipboardDataNego(1));
    }

    /**
     * Wraps the payload with its protocol message id, then sends it to the peer's clipboard
     * service through remoteClient.
     */
    private <T> void sendData(int msgId, T data) {
        ClipboardData<T> clipboardData = new ClipboardData<T>(msgId, data);
        connectivityManager.sendData(remoteClient, clipboardData);
    }

    /**
     * Downloads the current peer clip's files from the given server into the folder saved by
     * requestFileList. It does nothing if the clip is local, has no files or has no saved folder.
     * The download runs on its own thread, so the lock is not held during the transfer.
     */
    public void downloadFile(String ip, int port, String fingerprint, String token) {
        synchronized (lock) {
            if (!localClipReady && remoteClip.getFileCount() > 0) {
                String dest = clipDestinations.get(remoteClip.getClipId());

                if (!TextUtils.isEmpty(dest)) {
                    AppLog.debug(TAG, "download ip: " + ip + " port: " + port + " fingerprint: " + fingerprint + " to: "
                            + dest);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileExServiceHelper.getInstance(context).downloadFile("", ip, port, fingerprint, // fingerprint
                                    dest, 1, token);
                        }
                    }).start();
                }
            }
        }
    }

    private void sendCloseRequest() {
        AppLog.debug(TAG, "requestRemoteClipboardClose");
        sendData(7, new ClipboardDataClose(0, ""));
    }

    /**
     * Sends a negotiation only when no version is set; requestNegotiation sends one in every case.
     */
    private void ensureNegotiated() {
        if (negotiatedVersion == 0) {
            sendNegoRequest();
        }
    }

    /**
     * A close is sent only to peers that report clipboard version 2. Quitting the looper drops any
     * worker messages not yet handled. The service is then removed from the shared service
     * manager.
     */
    public void destroy() {
        AppLog.info(TAG, "destroy");
        if (isRemoteClipSupported()) {
            sendCloseRequest();
        }
        R4Clipboard.getInstance(context).unregisterListener(this);
        workerHandler.getLooper().quit();
        ReadyForServiceMgr.getInstance(context)
                .removeService(remoteClient, 9);
    }

    private boolean isRemoteClipSupported() {
        int version = ServiceIdMapper.getInstance().lookup(9,
                remoteClient.getRealDeviceId());
        AppLog.debug(TAG, "remote clip version: " + version);
        return version == 2;
    }

    private void sendPullResponse(int code, int clipId, int reason) {
        sendData(5, new ClipboardDataPullResponse(code, clipId, reason));
    }

    private void handleCloseReceived(String data) {
        ClipboardDataClose clipboardDataClose = ClipboardData.getClipboardDataFromWsDataStr(data,
                ClipboardDataClose.class);
        if (clipboardDataClose == null) {
            AppLog.error(TAG, "failed to get data object from:" + data);
            return;
        }
    }

    private void requestNegotiation() {
        sendNegoRequest();
    }

    /**
     * Local changes are ignored until negotiated. Otherwise a clone becomes the current clip and
     * is marked local before the notify (message 3) is sent, so a pull request that follows can
     * match its clip id.
     */
    private void handleLocalClipUpdate(ClipboardDataClipboard clip) {
        if (isNegotiated()) {
            synchronized (lock) {
                remoteClip = clip.clone();
                localClipReady = true;
            }
            sendData(3, clip);
        }
    }

    /**
     * Transfer service id used when the peer's real device id is unknown.
     */
    private static final int DEFAULT_FILETX_SERVICE_ID = 1;

    /**
     * Picks where to show the toast, in order. First it uses the display currently in use on the
     * desktop, if it resolves to a context. If not, it shows one toast on each distinct display
     * that R4Clipboard links to the copied paths. If none of those is known, it uses R4Clipboard's
     * target display, and it falls back to the application context when a display can't be found.
     */
    private void showCopiedToast(String info, ClipboardDataClipboard.FileInfo[] fileInfos) {
        DisplayManager dispMgr = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        int copierDisplayId = MotoDesktopCoreManager.getInstance(context).getCurrentDisplayId();
        if (copierDisplayId != -1) {
            Display display = dispMgr.getDisplay(copierDisplayId);
            if (display != null) {
                Context dispContext = context.createDisplayContext(display);
                if (dispContext != null) {
                    CustomToast.makeText(dispContext, info, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        List<Integer> targetDisplays = new ArrayList<Integer>();
        for (ClipboardDataClipboard.FileInfo file : fileInfos) {
            int targetId = R4Clipboard.getInstance(context).getDisplayIdForImage(file.getPath());
            if (targetId != -1 && !targetDisplays.contains(targetId)) {
                targetDisplays.add(targetId);
            }
        }

        if (targetDisplays.size() > 0) {
            for (Integer targetDisplayId : targetDisplays) {
                Context dispContext = context;
                Display display = dispMgr.getDisplay(targetDisplayId);
                if (display != null) {
                    dispContext = context.createDisplayContext(display);
                }
                CustomToast.makeText(dispContext, info, Toast.LENGTH_SHORT).show();
            }
        } else {
            Display display = dispMgr.getDisplay(R4Clipboard.getInstance(context).getTargetDisplay());
            Context dispContext = context;
            if (display != null) {
                dispContext = context.createDisplayContext(display);
            }
            CustomToast.makeText(dispContext, info, Toast.LENGTH_SHORT).show();
        }
    }
}
