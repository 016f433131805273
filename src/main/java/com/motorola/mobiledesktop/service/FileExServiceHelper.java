/*
 * Runs the file-exchange service (service id 2) over the peer websocket channel. handleMessage
 * parses each message and acts on its command: it starts a download from the peer, copies incoming
 * text to the clipboard, handles text acknowledgements, or reacts to peer error codes. Outgoing
 * sends go through inviteConnect, which hands the list from setShareFiles to the native Api and
 * writes each callback into sendFilesStateCache. Incoming downloads go through downloadFromRemote,
 * whose onRequest callback may block on its thread, polling pc2PhoneBeforeParams until
 * startDownload or stopDownload changes the confirmation state. Main-looper handlers enforce a 15
 * s wait for text acknowledgements and a 60 s limit on download inactivity.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import api.Api;
import api.FileTransferCallback;
import api.SendFilesCallback;

import desktop.cache.SendFilesStateCache;
import desktop.cache.SendTextStateCache;

import app.core.FeatureGate;

import app.rdp.DesktopNotificationManager;

import app.util.AppLog;
import app.util.DeviceHelper;
import app.util.FileHelper;
import app.util.SettingsUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.bleservice.device.discovery.ReadyForDevice;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.ConnErrorCodeHelper;
import com.motorola.mobiledesktop.connectivity.WSFailDialogActivity;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.files.pc2phone.FileConnectionConfirmActivity;
import com.motorola.mobiledesktop.files.pc2phone.Pc2PhoneFexListener;
import com.motorola.mobiledesktop.files.phone2pc.TextSendStatusCallback;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.service.beans.FileExPc2PhoneBeforeParamsData;
import com.motorola.mobiledesktop.service.beans.FileExReceiveData;
import com.motorola.mobiledesktop.service.beans.FileExSendData;
import com.motorola.mobiledesktop.service.dialog.FileTransferNotifyUnpairDialogActivity;

import devicecache.DeviceCacheViewModel;
import devicecache.DeviceTypes;

import settings.ConnectionInfo;

import transfer.FileTransferForegroundServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared singleton that passes 2 to the base constructor, the same service id that handleMessage
 * and handleFailure check before acting.
 */
public class FileExServiceHelper extends BaseServiceHelper {
    private static final String TAG = "FileExServiceHelper";
    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile FileExServiceHelper sInstance = null;
    /**
     * Keyed by the service id carried inside incoming data. At most one listener per id (see
     * registerPc2PhoneListener), and a present listener takes over download requests instead of
     * this class.
     */
    private ConcurrentHashMap<Integer, Pc2PhoneFexListener> pc2PhoneListeners = new ConcurrentHashMap<>();
    /**
     * Maps a request id to its file name, but only for requests with exactly one file. Both send
     * and download callbacks share it, and it supplies the label for notifications.
     */
    private HashMap<String, String> requestFileNames = new HashMap<>();
    // ConnectionInfo.getTitle() is fileName, ConnectionInfo.getDescription() is filePath
    private HashMap<String, List<ConnectionInfo>> requestFileInfos = new HashMap<>();
    // requestId -> requestId,deviceName,ip,port,fingerprint,state
    private Map<String, FileExPc2PhoneBeforeParamsData> pc2PhoneBeforeParams = new ConcurrentHashMap<>();
    /**
     * One timeout handler per download request id. It is created only after the user confirms a
     * channel-0 download and is removed when its timeout fires.
     */
    private Map<String, Handler> downloadTimeoutHandlers = new ConcurrentHashMap<>();
    private SendFilesStateCache sendFilesStateCache;
    private SendTextStateCache sendTextStateCache;
    private DeviceCacheViewModel deviceCacheViewModel;
    /**
     * Must be set through setShareFiles before inviteConnect, which iterates it without a null
     * check.
     */
    private List<String> shareFiles;
    /**
     * Gates send progress notifications and failed-send result notifications. onComplete posts its
     * final notification whether or not this is set.
     */
    private boolean progressEnabled = false;
    /**
     * Messages on this handler use the target device id's hashCode as their what value, which is
     * how sendText and removeSendTextTimeout find them.
     */
    private Handler sendTextTimeoutHandler;
    /**
     * A single slot: setting a new callback replaces the old one, so only the latest caller hears
     * text results.
     */
    private TextSendStatusCallback textSendStatusCallback;

    /**
     * Keeps the application context, so the singleton does not retain whichever context
     * getInstance first received.
     */
    private FileExServiceHelper(Context context) {
        super(context, 2);
        appContext = context.getApplicationContext();
        sendFilesStateCache = SendFilesStateCache.getInstance();
        sendTextStateCache = SendTextStateCache.getInstance();
        deviceCacheViewModel = DeviceCacheViewModel.getInstance();
        // Bound to the main looper, so text timeouts fire on the main thread whatever thread
        // sendText ran on.
        sendTextTimeoutHandler = new SendTextTimeoutHandler(Looper.getMainLooper());
    }

    /**
     * The context is used only by the first call that creates the instance; later calls ignore the
     * argument.
     */
    public static FileExServiceHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FileExServiceHelper.class) {
                if (sInstance == null) {
                    sInstance = new FileExServiceHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Parses the raw JSON into a WsData<FileExReceiveData> and drops the message unless its outer
     * service id is 2 and it carries data.
     */
    @Override
    public void handleMessage(RemoteClient remoteDeviceBean, String jsonStr) {

        WsData<FileExReceiveData> fileExReceiveData = new Gson().fromJson(jsonStr,
                new TypeToken<WsData<FileExReceiveData>>() {
                }.getType());

        AppLog.d(TAG, "handleRemoteMsg jsonStr:" + jsonStr + ", client:" + remoteDeviceBean);
        if (fileExReceiveData.getServiceId() != 2) {
            return;
        }

        FileExReceiveData data = fileExReceiveData.getData();
        if (data == null) {
            return;
        }
        // Only commands 1, 4, 5 and 6 act. Command 0 only logs, and unknown commands fall to
        // default.
        switch (data.getCmd()) {
            case 0:
                AppLog.d(TAG, "CMD_START_SERVICE");

                break;
            case 1:
                AppLog.d(TAG, "CMD_DOWNLOAD_FROM_PC");
                AppLog.d(TAG, "getFileTransferEnabled :" + SettingsUtils.isReadyForFileTransfer(appContext) + ", isPreloadFeatureEnable()" + DesktopUtils.isReadyForSupported(appContext));
                // If neither the support check nor the feature gate passes, the request is ignored
                // with no reply to the peer.
                if (!(DesktopUtils.isReadyForSupported(appContext) || FeatureGate.isEnabled())) {
                    break;
                }

                // When the file transfer setting is off, the peer gets a command-3 reply with code
                // 323 and no download starts.
                if (!SettingsUtils.isReadyForFileTransfer(appContext)) {
                    AppLog.d(TAG, "handlerRemoteMsg, ThinkSheld don't allow file transfer");
                    remoteDeviceBean.setServiceId(2);
                    FileExSendData sendData = new FileExSendData("1.0.0", 3,
                            323, null);
                    connectivityManager.send(remoteDeviceBean, sendData);
                    break;
                }

                // A registered listener for the data's service id receives the peer's real device
                // id, client IP, port, fingerprint and token, and nothing is downloaded here.
                if (hasPc2PhoneListener(data.getServiceId())) {
                    notifyPc2PhoneDownloadAvailable(data.getServiceId(), remoteDeviceBean.getRealDeviceId(),
                            remoteDeviceBean.getRdpWebSocket().getClientIp(),
                            data.getPort(), data.getFingerprint(), data.getToken());
                    break;
                }
                final int channel;
                final DeviceHelper deviceHelper = DeviceHelper.getInstance();
                // The comment below treats an empty secret key for the peer's real device id as
                // not paired, and that decides between auto-download, confirmed download and
                // refusal.
                String secretKey = deviceHelper.getSecretKeyByRealDeviceId(deviceHelper.getRealDeviceId(appContext, remoteDeviceBean.getDeviceId()));

                // Auto-download needs both the peer's flag and a key. Channel 2 is non-zero, so
                // onRequest accepts without showing the confirmation activity. Example:
                // autoDownload true with a key gives channel 2 and an immediate accept.
                if (data.getAutoDownload() && !TextUtils.isEmpty(secretKey)) {
                    channel = 2;
                    final String ip = remoteDeviceBean.getRdpWebSocket().getClientIp();
                    final String fingerprint = data.getFingerprint();
                    final String deviceName = remoteDeviceBean.getDeviceName();
                    final String token = data.getToken();
                    final int port = data.getPort();
                    // The values are copied into finals for the lambda, and the download starts on
                    // a fresh thread instead of the thread delivering this message.
                    new Thread(() -> getInstance(appContext.getApplicationContext()).downloadFile(deviceName, ip, port, fingerprint,
                            "sdcard/download", channel, token)).start();
                    break;
                } else {
                    //check paired or not, unless the file transfer switch is on
                    boolean disallow = TextUtils.isEmpty(secretKey) && !(DesktopUtils.isPrcDevice()
                            ? MotoDiscoveryManager.getInstance(appContext).isFileUnionTransferSwitchOn()
                            : MotoDiscoveryManager.getInstance(appContext).isFileTransferSwitchOn());
                    if (disallow) {
                        AppLog.d(TAG, "handlerRemoteMsg, not paired, can not send file from other devices!");
                        remoteDeviceBean.setServiceId(2);
                        // Code 312 here is the same code that case 6 reacts to when a peer returns
                        // it.
                        FileExSendData sendData = new FileExSendData("1.0.0", 3,
                                312, null);
                        connectivityManager.send(remoteDeviceBean, sendData);
                    } else {
                        // Channel 0 is the only channel for which onRequest shows the confirmation
                        // activity and waits.
                        channel = 0;
                        final String ip = remoteDeviceBean.getRdpWebSocket().getClientIp();
                        final String fingerprint = data.getFingerprint();
                        final String deviceName = remoteDeviceBean.getDeviceName();
                        final String token = data.getToken();
                        final int port = data.getPort();
                        new Thread(() -> getInstance(appContext.getApplicationContext()).downloadFile(deviceName, ip, port, fingerprint,
                                "sdcard/download", channel, token)).start();
                    }
                }
                break;
            case 4:
                // text from peer: copy it to the clipboard and acknowledge
                R4Clipboard.getInstance(appContext).copyToSystemClipboard(data.getText());
                // Acknowledges with command 5, echoing the sender's request id. On the sending
                // side, case 5 uses that id to cancel its 15 s timeout.
                FileExSendData sendData = new FileExSendData("1.0.0", 5,
                        data.getRequestId());
                connectivityManager.send(remoteDeviceBean, sendData);

                break;
            case 5:
                // peer acknowledged the sent text
                if (textSendStatusCallback != null) {
                    textSendStatusCallback.success(remoteDeviceBean.getDeviceName());
                }
                // removeSendTextTimeout parses this id as an int. sendText sets it from a
                // hashCode, so it is numeric.
                removeSendTextTimeout(data.getRequestId(), remoteDeviceBean);
                break;
            case 6:
                AppLog.d(TAG, "CMD_ERROR_FROM_PEER");
                // With code 312, shows the unpaired dialog and stops the send whose request id is
                // kept in the device's cached extra info. Other codes fall through and do nothing.
                if (data.getErrorcode() == 312) {
                    AppLog.d(TAG, "ERROR_UNPAIRED_FILE_TRANSFER_DISABLED");
                    Intent intent = new Intent(appContext, FileTransferNotifyUnpairDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);

                    DeviceBean deviceBean = sendFilesStateCache.getCache(remoteDeviceBean.getDeviceId());
                    if (deviceBean == null || TextUtils.isEmpty(deviceBean.getExtraInfo())) {
                        AppLog.i(TAG, "remoteDeviceBean : " + new Gson().toJson(deviceBean));
                    } else {
                        stopSendFiles(deviceBean.getExtraInfo(), remoteDeviceBean.getDeviceId());
                    }
                    break;
                }
                //fall through
            default:
                break;
        }
        // Checked after the switch, so a service id of 100 inside the data triggers the check-in
        // card whatever the command, unless an earlier return skipped it.
        if (data.getServiceId() == 100) {
            //checkin
            CheckinManager.getInstance(appContext).sendFilePhoneCard();
        }
    }

    @Override
    public void handleWsAvailable(RemoteClient remoteDeviceBean) {

    }

    @Override
    public RemoteClient currentClient() {
        return null;
    }

    @Override
    public void handleFailure(RemoteClient remoteDeviceBean, int errorCode, String reason) {
        AppLog.i(TAG, "handleFailure - code:" + errorCode + ", reason:" + reason + "\n, client:"
                + remoteDeviceBean);
        if (remoteDeviceBean != null
                && 2 == remoteDeviceBean.getServiceId()) {
            if (ConnErrorCodeHelper.isWsClosedError(errorCode)) {
                AppLog.i(TAG, "onFailure no handler SERVICE_TYPE_FILE_EX");
                return;
            }
            if (textSendStatusCallback != null) {
                textSendStatusCallback.fail(remoteDeviceBean.getDeviceName());
                // Rebuilds the text request id the same way sendText made it: the device id's
                // hashCode as a string.
                removeSendTextTimeout(String.valueOf(remoteDeviceBean.getDeviceId().hashCode()), remoteDeviceBean);
            }

            try {
                DeviceBean deviceBean = sendFilesStateCache.getCache(remoteDeviceBean.getDeviceId());
                // Only state 2, written by onReady, is handled here. Once onStart or onProgress
                // has overwritten it, the Api callbacks report the failure themselves.
                if (deviceBean == null || deviceBean.getState() != 2) {
                    return;
                }
                // show the failure dialog when the error has a message
                int msgId = ConnErrorCodeHelper.getWsFailMessageId(appContext, errorCode);
                // A message id of 0 means no dialog, but the cache is still moved to state 4
                // below.
                if (msgId != 0) {
                    Intent intent = new Intent(appContext, WSFailDialogActivity.class);
                    intent.putExtra("error_code", errorCode);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
                sendFileStatus(remoteDeviceBean, "", 4, 0, 0);
            } catch (Exception e) {
                AppLog.e(TAG, "sendFilesOnProgressChange Exception", e);
            }
        } else {
            AppLog.i(TAG, "onFailure no handler");
        }
    }

    @Override
    public void stopHostService(String text) {
        //do nothing
    }

    @Override
    public void inviteConnect(RemoteClient client) {
        // Builds a JSON array by hand, with each entry Gson-serialized as a JSON string. Example:
        // paths a.txt and b.png become ["a.txt","b.png"]. An empty list gives an empty string, not
        // [].
        AppLog.i(TAG, "inviteConnect client : " + client.toString());

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < shareFiles.size(); i++) {
            if (i == 0) {
                sb.append("[");
            }
            sb.append(new Gson().toJson(shareFiles.get(i)));
            if (i == shareFiles.size() - 1) {
                sb.append("]");
            } else {
                sb.append(",");
            }
        }

        AppLog.i(TAG, "inviteConnect shareFiles : " + sb.toString());

        String realDeviceId = DeviceHelper.getInstance().getRealDeviceId(appContext, client.getDeviceId());
        // The transfer version comes from the service id mapper for service 2 and the peer's real
        // device id, and falls back to 1 when the real id is unknown.
        int fileVersion = realDeviceId != null
                ? ServiceIdMapper.getInstance().lookup(
                2, realDeviceId)
                : 1;

        AppLog.i(TAG, "inviteConnect fileVersion : " + fileVersion + ", realDeviceId=" + realDeviceId);

        // Each callback writes one state into sendFilesStateCache, keyed by device id: 2 when
        // ready, 1 on start, 3 on progress, 5 on completion, and 4 or 6 on failure.
        Api.fileTransfer_SendFilesJsonAsync(
                sb.toString(),
                appContext.getCacheDir().toString(),
                DesktopUtils.getDeviceId(appContext),
                client.getUser(),
                new SendFilesCallback() {
                    @Override
                    public void onReady(String deviceId, String fingerprint, String token, long port) {
                        AppLog.d(TAG, "SendFilesJsonAsync onReady deviceId:" + deviceId + ", port:" + port + ", fingerprint:" + fingerprint);
                        // When the sender is ready, records state 2 and tells the peer with
                        // command 2 where to fetch: port (narrowed from long to int), fingerprint
                        // and token.
                        sendFileStatus(client, "", 2, 0, 0);

                        FileExSendData sendData = new FileExSendData("1.0.0", 2, (int) port);
                        sendData.setFingerprint(fingerprint);
                        sendData.setToken(token);
                        client.setServiceId(2);
                        connectivityManager.send(client, sendData);
                    }

                    @Override
                    public void onStart(String requestId, int type, long totalSize) {
                        AppLog.d(TAG, "SendFilesJsonAsync onStart requestId:" + requestId + ", Type:" + type + ", totalSize:" + totalSize);
                        sendFileStatus(client, requestId, 1, 0, totalSize);
                    }


                    @Override
                    public boolean onRequest(String requestId, int type, String requestInfo) {
                        AppLog.d(TAG, "SendFilesJsonAsync onRequest " + requestInfo);
                        try {
                            JSONObject jsonObject = new JSONObject(requestInfo);
                            String fileName = (String) jsonObject.get("fileName");
                            int fileCount = (int) jsonObject.get("fileCount");
                            AppLog.d(TAG, "fileTransfer_SendFilesJsonAsync onRequest fileName:" + fileName + " ,fileCount:" + fileCount);
                            if (fileCount == 1) {
                                requestFileNames.put(requestId, fileName);
                            } else {
                                requestFileNames.remove(requestId);
                            }
                        } catch (JSONException e) {
                            AppLog.d(TAG, "fileTransfer_SendFilesJsonAsync get requestInfo fail");
                        }
                        return true;
                    }

                    @Override
                    public void onProgress(String requestId, int type, long totalSize, long completedSize) {
                        AppLog.i(TAG, "SendFilesJsonAsync onProgress requestId:" + requestId + ", Type:" + type + ", totalSize:" + totalSize + ", completedSize:" + completedSize);

                        // Skips updates once the cache shows state 6, so a cancelled send is not
                        // pushed back to state 3 by late progress.
                        DeviceBean deviceBean = sendFilesStateCache.getCache(client.getDeviceId());
                        if (deviceBean != null && deviceBean.getState() == 6) {
                            AppLog.i(TAG, "SendFilesJsonAsync onProgress update fail because already canceled.");
                            return;
                        }

                        sendFileStatus(client, requestId, 3, completedSize, totalSize);
                        if (progressEnabled) {
                            DesktopNotificationManager.getInstance(appContext).updateSendProgress(client.getDeviceName(), requestId,
                                    client.getDeviceId(), totalSize,
                                    completedSize, requestFileNames.get(requestId));
                        }
                    }

                    @Override
                    public void onComplete(String requestId, int type, long totalSize) {
                        AppLog.d(TAG, "SendFilesJsonAsync onComplete requestId:" + requestId + ", Type:" + type + ", totalSize:" + totalSize);
                        // Reports completed size equal to total, so the notification shows the
                        // send as finished.
                        sendFileStatus(client, requestId, 5, totalSize, totalSize);
                        DesktopNotificationManager.getInstance(appContext).updateSendProgress(client.getDeviceName(), requestId,
                                client.getDeviceId(), totalSize,
                                totalSize, requestFileNames.get(requestId));
                    }

                    @Override
                    public void onFailure(String requestId, int type, int code, String reason) {
                        AppLog.d(TAG, "SendFilesJsonAsync onFailure requestId:" + requestId + ", Type:" + type + ", code:" + code + ", reason:" + reason);
                        // Codes 2, 3 and 501 map to state 6, others to 4. onSendStopped then
                        // overwrites the entry again, with an empty request id and its own
                        // DeviceTypes-based choice.
                        sendFileStatus(client, requestId, (code == 2 || code == 3 || code == 501) ? 6 : 4, 0, 0);
                        onSendStopped(requestId, type, code, reason, client);
                    }
                },
                fileVersion,
                ""
        );
    }

    /**
     * Shared end path for Api failures and for stopSendFiles, which passes code 501. The progress
     * notification is always cancelled, and a failure result is shown only for codes outside
     * DeviceTypes.TYPES while progress is enabled.
     */
    private void onSendStopped(String requestId, int type, int code, String reason, RemoteClient client) {
        sendFileStatus(client, "", DeviceTypes.TYPES.contains(code) ? 6 : 4, 0, 0);
        DesktopNotificationManager.getInstance(appContext).cancelNotification(requestId);

        if (!DeviceTypes.TYPES.contains(code) && progressEnabled) {
            DesktopNotificationManager.getInstance(appContext).showSendResult(requestId, client.getDeviceName(), false, requestFileNames.get(requestId));
        }
    }

    /**
     * Download state is stored in deviceCacheViewModel keyed by request id, unlike sends, which
     * are keyed by device id. States 4, 5 and 6 also schedule hiding of the foreground service.
     */
    private void updateFileTransferProgress(String id, int state, long completedSize, long totalSize) {
        deviceCacheViewModel.saveCache(id, state, completedSize, totalSize, null, false);
        if (state == 5 ||
                state == 6 ||
                state == 4) {
            FileTransferForegroundServiceManager.getInstance().scheduleHideForegroundService();
        }
    }

    /**
     * Returns null for multi-file requests and for unknown ids.
     */
    public String getRequestFileName(String requestId) {
        return requestFileNames.get(requestId);
    }

    /**
     * Writes state 1 with the file name into the send cache for this device, replacing any earlier
     * state.
     */
    public void notifyFileTransferState(RemoteClient remoteDeviceBean, String fileName) {
        sendFilesStateCache.saveCache(remoteDeviceBean.getDeviceId(), "", 1, 0, 0, fileName);
    }

    public void setShareFiles(List<String> shareFiles) {
        this.shareFiles = shareFiles;
    }

    /**
     * Affects only the send state cache; no Api stop call is made here.
     */
    public void cancelAllTransfers() {
        sendFilesStateCache.removeExpireFiles("");
    }

    public int getSendingCount() {
        return sendFilesStateCache.countActiveDevices();
    }

    /**
     * Stops the native send, then reports code 501 through onSendStopped using a stub client that
     * carries only the device id.
     */
    public void stopSendFiles(String requestId, String deviceId) {

        Api.fileTransfer_StopSendFiles(requestId);
        AppLog.d(TAG, "stopSendFiles: requestId: " + requestId + " ,deviceId " + deviceId);

        RemoteClient device = new RemoteClient();
        device.setDeviceId(deviceId);
        onSendStopped(requestId, 0, 501, "stop", device);
    }

    /**
     * Also called by DownloadTimeoutHandler. It reports code 3 through onDownloadFailed, which
     * marks the request stopped, and then clears any pending timeout.
     */
    public void stopDownloadFiles(String requestId) {

        Api.fileTransfer_StopDownloadEx(requestId);
        AppLog.d(TAG, "stopDownloadFiles: requestId: ");
        onDownloadFailed(requestId, 1, 3, "stop");
        removeReceiveFileTimeoutProtect(requestId);
    }

    /**
     * A non-null listener is added only if the id is free; otherwise the call returns false. A
     * null listener unregisters the id and always returns true. Example: registering twice for id
     * 5 returns true, then false.
     */
    public boolean registerPc2PhoneListener(int serviceId, Pc2PhoneFexListener listener) {
        if (listener != null && pc2PhoneListeners.containsKey(serviceId)) {
            return false;
        }
        if (listener != null) {
            pc2PhoneListeners.put(serviceId, listener);
        } else {
            pc2PhoneListeners.remove(serviceId);
        }
        return true;
    }

    private boolean hasPc2PhoneListener(int serviceId) {
        return pc2PhoneListeners.containsKey(serviceId);
    }

    /**
     * Called only after hasPc2PhoneListener succeeded, so the missing-listener branch is reached
     * only if the entry was removed in between.
     */
    private void notifyPc2PhoneDownloadAvailable(int serviceId, String realDeviceId, String ip, int port, String fingerprint, String token) {
        Pc2PhoneFexListener listener = pc2PhoneListeners.get(serviceId);
        if (listener != null) {
            listener.onDownloadFromPcAvailable(realDeviceId, ip, port, fingerprint, token);
        } else {
            AppLog.e(TAG, "failed to find listener for service " + serviceId);
        }
    }

    public void setTextSendStatusCallback(TextSendStatusCallback textSendStatusCallback) {
        AppLog.i(TAG, "addTextSendStatusListener:" + textSendStatusCallback);
        this.textSendStatusCallback = textSendStatusCallback;
    }

    public void removeTextSendStatusListener() {
        AppLog.i(TAG, "removeTextSendStatusListener");
        textSendStatusCallback = null;
    }

    /**
     * The request id is the device id's hashCode, so two texts to one device share one timeout key
     * and one acknowledgement cancels both. After 15 s without an acknowledgement, the handler
     * reports failure.
     */
    public void sendText(RemoteClient client, String text) {
        AppLog.d(TAG, "sendText");
        int requestId = client.getDeviceId().hashCode();
        FileExSendData fileExSendData = new FileExSendData("1.0.0", 4, text, requestId + "");
        connectivityManager.send(client, fileExSendData);
        AppLog.i(TAG, "sendText requestId " + requestId);
        // Must stay a DeviceBean, because SendTextTimeoutHandler casts message.obj back to
        // DeviceBean.
        ReadyForDevice deviceFromClient = new DeviceBean(new ReadyForDevice());
        deviceFromClient.setId(client.getDeviceId());
        deviceFromClient.setName(client.getDeviceName());
        Message message = new Message();
        message.what = requestId;
        message.obj = deviceFromClient;
        sendTextTimeoutHandler.sendMessageDelayed(message, 15 * 1000);

        sendTextStateCache.saveCache(client.getDeviceId(), "", 3, 0, 0);
    }

    /**
     * A non-empty request id must parse as an int. Without one, it falls back to the device id
     * hash, and an empty device id returns before the cache entry is removed.
     */
    private void removeSendTextTimeout(String requestId, RemoteClient remoteDeviceBean) {
        AppLog.i(TAG, "removeSendTextTimeOut requestId:" + requestId + " remoteClient:" + remoteDeviceBean);
        if (!TextUtils.isEmpty(requestId)) {
            AppLog.i(TAG, "removeSendTextTimeOut requestId: 1");
            sendTextTimeoutHandler.removeMessages(Integer.parseInt(requestId));
        } else {
            AppLog.i(TAG, "removeSendTextTimeOut requestId: 2");
            if (TextUtils.isEmpty(remoteDeviceBean.getDeviceId())) {
                return;
            }
            sendTextTimeoutHandler.removeMessages(remoteDeviceBean.getDeviceId().hashCode());
        }
        sendTextStateCache.removeCache(remoteDeviceBean.getDeviceId());
    }

    /**
     * One entry per device id, so each new state overwrites the previous one for that device.
     */
    private void sendFileStatus(RemoteClient remoteDeviceBean, String requestId, int state, long
            completedSize, long totalSize) {
        sendFilesStateCache.saveCache(remoteDeviceBean.getDeviceId(), requestId, state, completedSize,
                totalSize, null);
    }

    public void downloadFile(String deviceName, String ip, int port, String fingerprint, String downloadDir, int channelType, String token) {
        downloadFromRemote(deviceName, ip, port, fingerprint, downloadDir, channelType, token);
    }

    /**
     * Routes through a local socks5 proxy when the RenneRix port is positive; otherwise the proxy
     * address stays empty.
     */
    private void downloadFromRemote(String deviceName, String ip, int port, String fingerprint, String savePath, int channel, String token) {
        AppLog.i(TAG, "d clientIp " + ip + " port " + port + " fingerprint " + fingerprint + " channel " + channel);

        String proxyAddr = "";
        int proxyPort = RdpNetworkManager.getInstance(appContext).getRenneRixPort();
        if (proxyPort > 0) {
            AppLog.i(TAG, "downloadFromRemote: set proxy");
            proxyAddr = "socks5://127.0.0.1:" + proxyPort;
        }
        final FileTransferCallback callback = new FileTransferCallback() {
            @Override
            public boolean onRequest(String requestId, int type, String requestInfo) {
                AppLog.d(TAG, "DownloadEx onRequest requestId:" + requestId + " , requestInfo:" + requestInfo + " channel " + channel);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(requestInfo);
                    String fileName = (String) jsonObject.get("fileName");
                    int fileCount = (int) jsonObject.get("fileCount");
                    AppLog.d(TAG, "DownloadEx onRequest fileName:" + fileName + " ,fileCount:" + fileCount);
                    if (fileCount == 1) {
                        requestFileNames.put(requestId, fileName);
                    } else {
                        requestFileNames.remove(requestId);
                    }
                } catch (JSONException e) {
                    AppLog.i(TAG, e.toString());
                }
                try {
                    JSONArray files = jsonObject.getJSONArray("file");
                    int index = 0;
                    List<ConnectionInfo> listRemoteFiles = new ArrayList<ConnectionInfo>();
                    while (index < files.length()) {
                        JSONObject file = (JSONObject) files.opt(index);
                        String fileName = file.getString("name");
                        String filePath = "sdcard/download";
                        listRemoteFiles.add(new ConnectionInfo(fileName, filePath, -1));
                        index++;
                    }
                    requestFileInfos.put(requestId, listRemoteFiles);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLog.i(TAG, e.toString());
                }
                // Non-zero channels (auto-download uses 2) accept at once. No timeout handler is
                // registered for them, so the timeout set and remove calls find nothing and do
                // nothing.
                if (channel != 0) {
                    return true;
                }
                // Channel 0 opens the confirmation activity on the phone's current display, then
                // records the request in state 0 (waiting).
                Intent intent = new Intent(appContext, FileConnectionConfirmActivity.class);
                intent.putExtra("extra_device_name", deviceName);
                intent.putExtra("extra_request_id", requestId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.setPackage(appContext.getPackageName());
                MotoDesktopCoreManager.getInstance(appContext).startActivityOnDisplay(intent, DesktopUtils.getCurrentDisplayIdOnPhone());
                FileExPc2PhoneBeforeParamsData data = new FileExPc2PhoneBeforeParamsData(requestId, deviceName, ip, port, fingerprint, 0);
                pc2PhoneBeforeParams.put(requestId, data);
                try {
                    AppLog.d(TAG, "DownloadEx start waiting");
                    // Polls every 50 ms with no upper bound, blocking this callback's thread until
                    // startDownload moves the state to 1 or stopDownload moves it to 2.
                    while (isWaitingConfirm(requestId)) {
                        Thread.sleep(50);
                    }
                    AppLog.d(TAG, "DownloadEx waiting finish");
                    // Once accepted, creates the save directory if needed, attaches a timeout
                    // handler, arms the 60 s timer and stores state 3 with 0 of 1, so progress
                    // reads as started.
                    if (isDownloading(requestId)) {
                        File file = new File(savePath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        downloadTimeoutHandlers.put(requestId, new DownloadTimeoutHandler(Looper.getMainLooper()));
                        setReceiveFileTimeoutProtect(requestId);
                        updateFileTransferProgress(requestId, 3, 0, 1);
                        return true;
                    } else {
                        // On rejection, sends a confirm-finish broadcast restricted to holders of
                        // the internal permission, marks the request stopped and refuses the
                        // transfer by returning false.
                        Intent broadcast = new Intent("com.motorola.mobiledesktop.action_file_transfer_confirm_finish");
                        broadcast.putExtra("extra_request_file_transfer_request_id", requestId);
                        appContext.sendBroadcast(broadcast, "com.motorola.mobiledesktop.permission.INTERNAL");
                        stopDownload(requestId);
                        return false;
                    }
                } catch (InterruptedException e) {
                    AppLog.e(TAG, "onRequest exception", e);
                    return false;
                }
            }

            @Override
            public void onStart(String requestId, int type, long totalSize) {
                AppLog.d(TAG, "DownloadEx onStart requestId:" + requestId + ", Type:" + type + ", totalSize:" + totalSize);
            }

            @Override
            public void onProgress(String requestId, int type, long totalSize, long completedSize) {
                AppLog.i(TAG, "DownloadEx onProgress requestId:" + requestId + ", Type:" + type + ", totalSize:" + totalSize + ", completedSize:" + completedSize);
                // The timer is cleared and then re-armed only while the transfer is incomplete.
                // Progress with completed equal to total leaves no timer armed and leaves the
                // final state to onComplete.
                removeReceiveFileTimeoutProtect(requestId);
                if (completedSize != totalSize) {
                    // re-arm the timeout after each progress update; if no further progress
                    // arrives in time, the download is stopped

                    setReceiveFileTimeoutProtect(requestId);
                    updateFileTransferProgress(requestId, 3, completedSize, totalSize);
                }
            }

            @Override
            public void onFailure(String requestId, int type, int code, String reason) {
                AppLog.d(TAG, "DownloadEx onFailure requestId:" + requestId + ", Type:" + type + ", code:" + code + ", reason:" + reason);
                removeReceiveFileTimeoutProtect(requestId);
                onDownloadFailed(requestId, type, code, reason);
                // When a proxy was used, passes the download port to the RenneRix forwarding
                // command after failure, as onComplete does after success.
                if (proxyPort > 0) {
                    RdpNetworkManager.getInstance(appContext).forwardRenneRixCommand(port);
                }
            }

            @Override
            public void onComplete(String requestId, int type, long totalSize) {
                AppLog.d(TAG, "DownloadEx onComplete requestId:" + requestId + ", Type:" + type + ", totalSize:" + totalSize);

                // Media-scans each recorded file as path plus "/" plus name. Requests with no
                // recorded list skip the scan.
                List<ConnectionInfo> fileInfos = requestFileInfos.get(requestId);
                if (fileInfos != null) {
                    for (ConnectionInfo info : fileInfos) {
                        if (info != null && !TextUtils.isEmpty(info.getTitle())) {
                            FileHelper.scanFile(appContext, info.getDescription() + "/" + info.getTitle());
                        }
                    }
                }

                updateFileTransferProgress(requestId, 5, totalSize, totalSize);
                removeReceiveFileTimeoutProtect(requestId);
                if (proxyPort > 0) {
                    RdpNetworkManager.getInstance(appContext).forwardRenneRixCommand(port);
                }
            }
        };
        Api.fileTransfer_DownloadByProxy(savePath, ip, fingerprint, token, (long) port, callback, proxyAddr);
    }

    /**
     * Moves state from 0 to 1 only, so a confirmation arriving after stopDownload has set 2 has no
     * effect. Example: 2 stays 2, and onRequest then returns false.
     */
    public void startDownload(String key) {
        AppLog.d(TAG, "startDownload " + key);
        FileExPc2PhoneBeforeParamsData data = pc2PhoneBeforeParams.get(key);
        if (data != null && data.getState() == 0) {
            data.setState(1);
            pc2PhoneBeforeParams.put(key, data);
        }
    }

    /**
     * Sets state 2 from any state, including 1, so isDownloading turns false and a waiting
     * onRequest leaves its loop.
     */
    public void stopDownload(String key) {
        AppLog.d(TAG, "stopDownload " + key);
        FileExPc2PhoneBeforeParamsData data = pc2PhoneBeforeParams.get(key);
        if (data != null) {
            data.setState(2);
            pc2PhoneBeforeParams.put(key, data);
        }
    }

    public boolean isWaitingConfirm(String key) {
        FileExPc2PhoneBeforeParamsData data = pc2PhoneBeforeParams.get(key);
        return data != null && data.getState() == 0;
    }

    public boolean isDownloading(String key) {
        FileExPc2PhoneBeforeParamsData data = pc2PhoneBeforeParams.get(key);
        return data != null && data.getState() == 1;
    }

    public void enableProgressNotify() {
        progressEnabled = true;
    }

    public void disableProgressNotify() {
        progressEnabled = false;
    }

    /**
     * Codes in DeviceTypes.TYPES store state 6 and others state 4; either one also schedules
     * hiding of the foreground service.
     */
    private void onDownloadFailed(String requestId, int type, int code, String reason) {
        stopDownload(requestId);
        updateFileTransferProgress(requestId, DeviceTypes.TYPES.contains(code) ? 6 : 4, 0, 0);
    }

    /**
     * Removes messages with what 0, the default of Message.obtain(), which is what
     * setReceiveFileTimeoutProtect posts.
     */
    private void removeReceiveFileTimeoutProtect(String key) {
        AppLog.i(TAG, "removeReceiveFileTimeoutProtect()");
        Handler timeoutHandler = downloadTimeoutHandlers.get(key);
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(0);
        }
    }

    /**
     * Posts a 60000 ms timeout carrying the request id. If no handler exists for the id, the
     * message is never sent.
     */
    private void setReceiveFileTimeoutProtect(String key) {
        AppLog.i(TAG, "setReceiveFileTimeoutProtect()");
        Message message = Message.obtain();
        message.obj = key;
        Handler timeoutHandler = downloadTimeoutHandlers.get(key);
        if (timeoutHandler != null) {
            timeoutHandler.sendMessageDelayed(message, 60000L);
        }
    }

    /**
     * Fires when a download shows no progress for 60 s. It stops the download through
     * stopDownloadFiles, then drops the handler so later timeout calls for the id do nothing.
     */
    private class DownloadTimeoutHandler extends Handler {
        public DownloadTimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLog.d(TAG, "On downloading but progress not update, change state to not start");
            String key = (String) msg.obj;
            stopDownloadFiles(key);
            downloadTimeoutHandlers.remove(key);
        }
    }

    /**
     * Fires 15 s after sendText when no acknowledgement has cancelled the message. It reports
     * failure by device name and clears the text state for that device.
     */
    private class SendTextTimeoutHandler extends Handler {
        public SendTextTimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast relies on sendText always posting a DeviceBean as the message object.
            ReadyForDevice device = (DeviceBean) msg.obj;
            if (textSendStatusCallback != null) {
                textSendStatusCallback.fail(device.getName());
            }
            sendTextStateCache.removeCache(device.getId());
        }
    }

}
