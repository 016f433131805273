/*
 * Coordinates phone-side file sharing in both directions through one lazily created singleton.
 * Outgoing shares start in inviteConnect: it checks Wi-Fi, location, hotspot and busy state,
 * builds a send mission from the stored share intent, and registers a SenderClient under a new
 * task id. It then posts a scan event and arms a 60-second timeout message. Main-thread EventBus
 * subscribers drive progress, completion, refusal and disconnect, removing finished tasks from
 * senderClients and writing numeric states to the send-state cache. Incoming missions arrive as
 * TransferRequest events, open a confirmation activity, and continue through downloadReceiveFiles
 * or cancelReceiveFiles, with their state written to the device cache.
 */
package app.runtime;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.motorola.cn.shareunion.ShareMainService;
import com.motorola.cn.shareunion.findble.data.BleDevice;
import com.motorola.cn.shareunion.motowebsocket.ShareFile;
import com.motorola.cn.shareunion.motowebsocket.ShareFiles;
import com.motorola.cn.shareunion.motowebsocket.ShareTaskManager;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.files.pc2phone.FileConnectionConfirmActivity;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.service.beans.FileExUnionRemote2PhoneParamsData;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.ble.BleDeviceUtils;
import app.rdp.DesktopNotificationManager;
import app.transfer.model.ConnectedDevice;
import app.transfer.model.EmptyBean;
import app.transfer.model.FlagHolder;
import app.transfer.model.LabeledValue;
import app.transfer.model.MarkerBean;
import app.transfer.model.PendingDevice;
import app.transfer.model.ScannedDevice;
import app.transfer.model.SentinelBean;
import app.transfer.model.TextLabel;
import app.transfer.model.TitleLabel;
import app.transfer.model.TransferInfo;
import app.transfer.model.TransferRequest;
import app.util.CustomToast;
import desktop.cache.SendFilesStateCache;
import devicecache.DeviceCacheViewModel;
import devicecache.DeviceTypes;
import fileunion.util.DeviceInfo;
import fileunion.util.FileUnionLog;
import fileunion.util.FileUtils;
import transfer.FileTransferForegroundServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareTransferManager {
    private static final String TAG = "b";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ShareTransferManager instance;
    private Context context;
    private Handler handler;
    /**
     * Send-side state sink: reportSendState and reportInvite write device id, task id, state code,
     * two times and request id here.
     */
    private SendFilesStateCache progressReporter;
    /**
     * Receive-side state sink keyed by task id; updateTransferState writes to it and hides the
     * foreground service on states 4, 5 and 6.
     */
    private DeviceCacheViewModel missionTracker;
    /**
     * The one incoming mission in progress; while non-null, inviteConnect refuses to start a send.
     * It is set to null on cancel, error or completion.
     */
    private ShareFiles receiveMission;
    /**
     * Task id to file name, filled only for single-file incoming missions; multi-file missions
     * remove their entry, so getReceiveFileName returns null for them.
     */
    private HashMap<String, String> receiveFileNames = new HashMap<>();
    /**
     * Parameters saved when a request arrives; cleared once download starts, on cancel, or on a
     * receive error.
     */
    private FileExUnionRemote2PhoneParamsData remoteParams;
    private boolean groupInited = false;
    /**
     * Outgoing tasks keyed by task id. canInvite rejects a new invite while any entry exists, so
     * inviteConnect adds at most one at a time.
     */
    private HashMap<String, SenderClient> senderClients = new HashMap<>();

    public WifiOffListener wifiOffListener;
    public LocationOffListener locationOffListener;

    /**
     * Source of the URIs and MIME type read by buildShareFiles; it must be set through
     * setShareIntent or startShareUnionServer before inviteConnect runs.
     */
    private Intent shareIntent;
    private boolean showProgressNotification = false;

    /**
     * When the feature is unsupported the fields stay null; most public methods test the same flag
     * and return before touching them.
     */
    private ShareTransferManager(Context context) {
        if (!BleDeviceUtils.isMobileDesktopSupported())
            return;
        this.context = context.getApplicationContext();
        // Bound to the main looper so timeout messages are handled on the same thread as the
        // MAIN-mode EventBus subscribers that also edit senderClients.
        this.handler = new TimeoutHandler(Looper.getMainLooper());
        this.progressReporter = SendFilesStateCache.getInstance();
        this.missionTracker = DeviceCacheViewModel.getInstance();
    }

    public void setShareIntent(Intent intent) {
        this.shareIntent = intent;
    }

    public void clearRemoteParams() {
        this.remoteParams = null;
    }

    /**
     * Returns 0 when unsupported, so canGoClose then treats an initialised group as closable.
     */
    public int getSenderCount() {
        if (!BleDeviceUtils.isMobileDesktopSupported())
            return 0;
        return senderClients.size();
    }

    public int getFileCount() {
        return receiveMission != null ? receiveMission.fileCount : 0;
    }

    /**
     * Set true by downloadReceiveFiles and false by cancelReceiveFiles and by the receiver's error
     * and completion branches.
     */
    private boolean receiving = false;

    public void disableProgressNotification() {
        if (!BleDeviceUtils.isMobileDesktopSupported())
            return;
        showProgressNotification = false;
    }

    public boolean isReceiving() {
        if (!BleDeviceUtils.isMobileDesktopSupported())
            return false;
        return receiving;
    }

    /**
     * Returns true when the group is not initialised. When it is initialised, any active sender
     * blocks closing; with no senders, an EmptyBean is posted before returning true.
     */
    public boolean canGoClose() {
        boolean canClose = true;
        if (this.groupInited) {
            if (getSenderCount() > 0) {
                canClose = false;
            } else {
                EventBus.getDefault().post(new EmptyBean());
            }
        }
        FileUnionLog.debug(TAG, "isGOCanBeClose : " + canClose);
        return canClose;
    }

    public boolean isGroupInited() {
        return this.groupInited;
    }

    /**
     * Last send state other than 1 passed to reportSendState; the refusal handler ignores refusals
     * when this is 5.
     */
    private int lastState = 0;

    /**
     * The isRegistered check matters because EventBus throws if the same subscriber is registered
     * twice.
     */
    public void registerEventBus() {
        if (!BleDeviceUtils.isMobileDesktopSupported())
            return;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void enableProgressNotification() {
        if (!BleDeviceUtils.isMobileDesktopSupported())
            return;
        showProgressNotification = true;
    }

    public void unregisterEventBus() {
        if (!BleDeviceUtils.isMobileDesktopSupported())
            return;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LabeledValue event) {
        String taskId = event.getLabel();
        FileUnionLog.debug(TAG, "SendFileProgressEvent taskId:" + taskId);
        if (this.receiveMission != null && this.receiveMission.taskId.equals(taskId)) {
            FileUnionLog.debug(TAG, "SendFileProgressEvent receive:" + this.receiveMission.taskId);
        }
        if (this.senderClients.containsKey(taskId)) {
            SenderClient item = this.senderClients.get(taskId);
            // Handler matches the message object by reference, so the SenderClient's own taskId
            // string, the same instance queued in inviteConnect, is passed rather than the event's
            // label.
            if (this.handler.hasMessages(1, item.taskId)) {
                FileUnionLog.debug(TAG, "SendFileProgressEvent removetimeout taskId:" + taskId);
                this.handler.removeMessages(1, item.taskId);
            }
            reportSendState(item.client, taskId, 2, 0L, 0L, null);
        }
    }

    /**
     * requestId is looked up as a senderClients key, that is, a task id; deviceId is only logged.
     * The cancel flag makes finishSenderTask record state 6 without a failure notification.
     */
    public void stopSendFiles(String requestId, String deviceId) {
        if (!BleDeviceUtils.isMobileDesktopSupported())
            return;
        FileUnionLog.warn(TAG, "stopSendFiles requestId:" + requestId + " deviceId:" + deviceId);
        if (!TextUtils.isEmpty(requestId) && this.senderClients.containsKey(requestId)) {
            EventBus.getDefault().post(new TextLabel(requestId));
            finishSenderTask(requestId, "user cancel", true);
        }
    }

    /**
     * Double-checked locking. The context matters only on the first call, and the constructor
     * keeps its application context, not the caller's.
     */
    public static ShareTransferManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareTransferManager.class) {
                if (instance == null)
                    instance = new ShareTransferManager(context);
            }
        }
        return instance;
    }

    /**
     * Posts the task id in a TitleLabel and records state 6, which also hides the foreground
     * service. Nulling receiveMission makes a later downloadReceiveFiles for this mission log it
     * as canceled.
     */
    public void cancelReceiveFiles() {
        if (!BleDeviceUtils.isMobileDesktopSupported())
            return;
        if (this.receiveMission == null) {
            FileUnionLog.error(TAG, " mReceiveMission is null");
            return;
        }
        String taskId = this.receiveMission.taskId;
        if (TextUtils.isEmpty(taskId)) {
            FileUnionLog.error(TAG, " cancelReceiveFiles taskId is null");
            return;
        }
        FileUnionLog.debug(TAG, " cancelReceiveFiles taskId:" + taskId);
        EventBus.getDefault().post(new TitleLabel(taskId));
        this.receiving = false;
        updateTransferState(taskId, 6, 0L, 0L);
        this.receiveMission = null;
        clearRemoteParams();
    }

    /**
     * Starts the share service with the find-BLE-start action and keeps the intent for
     * buildShareFiles. An existing receive mission is logged but does not stop the start.
     */
    public void startShareUnionServer(Intent intent) {
        if (!BleDeviceUtils.isMobileDesktopSupported()) {
            FileUnionLog.debug(TAG, "startShareUnionServer row return:");
            return;
        }
        if (this.receiveMission != null) {
            FileUnionLog.debug(TAG, "Current have receive mission, ignore startShareUnionServer.");
        }
        registerEventBus();
        Intent serverIntent = new Intent(this.context, ShareMainService.class);
        serverIntent.putExtra("com.motorola.cn.shareunion.action", "com.motorola.cn.shareunion.findblestart");
        this.context.startService(serverIntent);
        this.shareIntent = intent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TransferInfo event) {
        if (event.isEnabled())
            handleReceiverProgressEvent(event);
        else
            handleSenderProgressEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PendingDevice event) {
        FileUnionLog.debug(TAG, "FindBleConnectSuccessEvent:");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectedDevice event) {
        FileUnionLog.debug(TAG, "FindBleDisConnectEvent:");
        BleDevice bleDevice = event.getDevice();
        if (bleDevice == null)
            return;
        for (String key : this.senderClients.keySet()) {
            SenderClient item = this.senderClients.get(key);
            String bleAddress = item.client.getBleAddress();
            if (bleAddress.equals(bleDevice.getMac())) {
                FileUnionLog.error(TAG, "gatt connected error:" + item.client.getDeviceName());
                String taskId = item.taskId;
                if (this.handler.hasMessages(1, taskId)) {
                    FileUnionLog.warn(TAG, "FindBleDisConnectEvent remove timeout taskId:" + taskId);
                    this.handler.removeMessages(1, taskId);
                }
                cancelSenderTask(taskId, "gatt failed");
                // cancelSenderTask removes the entry from senderClients, so leaving the loop right
                // away keeps the keySet iterator from seeing a modified map.
                break;
            }
        }
    }


    /**
     * Handles message 1 queued by inviteConnect 60 seconds after an invite, unless a progress,
     * error or disconnect handler removed it first.
     */
    private class TimeoutHandler extends Handler {
        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Message 1 carries the task id of a send that was not answered in time
            if (message.what == 1) {
                String taskId = (String) message.obj;
                // The TextLabel is posted even when the task has already left senderClients; only
                // the cancel step needs the entry.
                EventBus.getDefault().post(new TextLabel(taskId));
                if (ShareTransferManager.this.senderClients.containsKey(taskId)) {
                    FileUnionLog.warn(TAG, "timeout taskId:" + taskId + " size:" + ShareTransferManager.this.senderClients.size());
                    ShareTransferManager.this.cancelSenderTask(taskId, "time out");
                }
            }
        }
    }

    /**
     * With the feature unsupported, the input list is returned unchanged. Otherwise the first loop
     * keeps one bean per id, replacing an earlier entry when a later duplicate is not file-ex.
     */
    public static List<DeviceBean> filterDevices(boolean checkSwitch, List<DeviceBean> deviceBeans) {
        if (!BleDeviceUtils.isMobileDesktopSupported())
            return deviceBeans;
        List<DeviceBean> result = new ArrayList<DeviceBean>();
        Map<String, DeviceBean> tempMap = new HashMap<String, DeviceBean>();
        DeviceBean deviceBean = null;
        for (DeviceBean item : deviceBeans) {
            if (tempMap.containsKey(item.getId())) {
                if (!item.isFileEx())
                    tempMap.put(item.getId(), item);
            } else {
                tempMap.put(item.getId(), item);
            }
        }
        // With the check off or the transfer switch off, every id that has any file-ex entry in
        // the input is dropped, even if a non-file-ex bean was kept for it.
        if (!checkSwitch ||
                !MotoDiscoveryManager.getInstance(MobileDesktopApplication.getAppContext()).isFileUnionTransferSwitchOn()) {
            for (DeviceBean item : deviceBeans) {
                if (tempMap.containsKey(item.getId()) && item.isFileEx()) {
                    FileUnionLog.debug(TAG, "remove phone device:" + item.getId());
                    tempMap.remove(item.getId());
                }
            }
        }
        // Walks the input again so the output keeps first-occurrence order; removing each id after
        // use stops duplicates. Example: [A fileEx, A plain, B fileEx] with the switch on gives [A
        // plain, B fileEx], and with it off gives an empty list.
        for (DeviceBean item : deviceBeans) {
            deviceBean = tempMap.get(item.getId());
            if (deviceBean != null) {
                result.add(deviceBean);
                tempMap.remove(item.getId());
            }
        }
        return result;
    }

    /**
     * Negative type means an error whose code is in getProgress; type 100 means completion; any
     * other type is progress carrying start and end times.
     */
    private void handleSenderProgressEvent(TransferInfo event) {
        String taskId = event.getName();
        if (this.senderClients.containsKey(taskId)) {
            if (event.getType() < 0) {
                if (this.senderClients.containsKey(taskId)) {
                    SenderClient sender = this.senderClients.get(taskId);
                    if (this.handler.hasMessages(1, sender.taskId)) {
                        FileUnionLog.debug(TAG, "DownloadFileProgressEvent == -1, removetimeout taskId:" + taskId);
                        this.handler.removeMessages(1, sender.taskId);
                    }
                }
                EventBus.getDefault().post(new TextLabel(event.getName()));
                String errorReason = DeviceInfo.getErrorReason(this.context, event.getProgress(), false);
                FileUnionLog.error(TAG, " handleSenderProgressEvent errorReason:" + errorReason + " code:" + event.getProgress());
                // Error codes 1 and 2 are recorded as a cancel (state 6, no failure notification);
                // any other code is recorded as failure (state 4) with a failure notification.
                finishSenderTask(taskId, errorReason, (event.getProgress() == 2) ||
                        (event.getProgress() == 1));
            } else if (event.getType() == 100) {
                FileUnionLog.debug(TAG, "send file complete");
                // The entry is removed before reporting state 5, so the invite check no longer
                // counts this task.
                SenderClient item = this.senderClients.remove(taskId);
                String fileName = "";
                // The notification shows a file name only when the send mission holds exactly one
                // file; otherwise it gets an empty string.
                if (ShareTaskManager.getInstance().getSendMission().fileCount == 1)
                    fileName = ShareTaskManager.getInstance().getSendMission().name;
                DesktopNotificationManager.getInstance(this.context).showRemoteFileTransferProgress(item.client.getDeviceName(), taskId, item.client.getDeviceId(), 100L, 100L, fileName);
                reportSendState(item.client, taskId, 5, 100L, 100L, null);
            } else {
                reportSendState(this.senderClients.get(taskId).client, taskId, 3, event.getStartTime(), event.getEndTime(), null);
                if (this.showProgressNotification) {
                    String fileName = "";
                    if (ShareTaskManager.getInstance().getSendMission().fileCount == 1)
                        fileName = ShareTaskManager.getInstance().getSendMission().name;
                    DesktopNotificationManager.getInstance(this.context).showRemoteFileTransferProgress(this.senderClients.get(taskId).client.getDeviceName(), taskId, this.senderClients.get(taskId).client.getDeviceId(), event.getEndTime(), event.getStartTime(), fileName);
                }
            }
        } else if (event.getType() < 0) {
            EventBus.getDefault().post(new TextLabel(event.getName()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TitleLabel event) {
        FileUnionLog.debug(TAG, "FindBleCleanUpEvent:" + event.getTitle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SentinelBean event) {
        FileUnionLog.warn(TAG, " WSrefuseEvent mSenderClients:" + this.senderClients.size());
        if (this.lastState == 5) {
            FileUnionLog.warn(TAG, "send complete, ignore WSrefuseEvent.");
            return;
        }
        Iterator<Map.Entry<String, SenderClient>> it = this.senderClients.entrySet().iterator();
        while (it.hasNext()) {
            disableProgressNotification();
            Map.Entry<String, SenderClient> entry = it.next();
            String taskId = entry.getKey();
            SenderClient item = entry.getValue();
            // Iterator.remove is used because the map is being walked; removing through the map
            // itself would fail the next call to next.
            it.remove();
            DesktopNotificationManager.getInstance(this.context).cancelPhone2RemotePhoneFileTransfer(taskId.hashCode());
            reportSendState(item.client, taskId, 4, 0L, 0L, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TransferRequest event) {
        this.receiveMission = JSON.parseObject(event.getFileName(), ShareFiles.class);
        Intent intent = new Intent("com.motorola.mobiledesktop.action_file_transfer_confirm_finish");
        this.context.sendBroadcast(intent, "com.motorola.mobiledesktop.permission.INTERNAL");
        FileUnionLog.debug(TAG, " ReceiveFileEvent:" + this.receiveMission.getSenderName() + " fileName:" + event.getPath() + " taskId:" + this.receiveMission.taskId);
        String taskId = this.receiveMission.taskId;
        if (this.receiveMission.fileCount == 1)
            this.receiveFileNames.put(taskId, this.receiveMission.name);
        else
            this.receiveFileNames.remove(taskId);
        Intent dialogIntent = new Intent(this.context, FileConnectionConfirmActivity.class);
        dialogIntent.putExtra("extra_device_name", event.getUrl());
        dialogIntent.putExtra("extra_share_union_mission", event.getFileName());
        dialogIntent.putExtra("extra_task_id", taskId);
        // 0x18000000 combines FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_MULTIPLE_TASK, needed to
        // start an activity from a non-activity context.
        dialogIntent.setFlags(0x18000000);
        dialogIntent.setPackage(this.context.getPackageName());
        MotoDesktopCoreManager.getInstance(this.context).startActivity(dialogIntent, DesktopUtils.getCurrentDisplayIdOnPhone());
        saveReceiveParams(event.getUrl(), event.getFileName(), taskId);
    }

    /**
     * Checks run in order: Wi-Fi, location, an existing sender, hotspot, then an active receive.
     * Wi-Fi or location off calls the matching listener if set, else returns silently; hotspot and
     * busy states show a toast.
     */
    public void inviteConnect(RemoteClient client, List<String> filePaths, String requestId) {
        if (!BleDeviceUtils.isMobileDesktopSupported()) {
            FileUnionLog.warn(TAG, "inviteConnect row return:");
            return;
        }
        FileUnionLog.debug(TAG, "inviteConnect client:" + client.getDeviceName() + " addr:" + client.getBleAddress() + " size:" + senderClients.size());
        if (!DeviceInfo.isWifiEnabled(this.context)) {
            FileUnionLog.debug(TAG, "WiFi is not enabled.");
            if (this.wifiOffListener != null) {
                this.wifiOffListener.onWifiOff();
                return;
            }
            FileUnionLog.debug(TAG, "WifiOffListener is null.");
            return;
        }
        if (!DeviceInfo.isLocationEnabled(this.context)) {
            FileUnionLog.debug(TAG, "Location is not enabled.");
            if (this.locationOffListener != null) {
                this.locationOffListener.onLocationOff();
                return;
            }
            FileUnionLog.debug(TAG, "LocationOffListener is null");
            return;
        }
        if (!canInvite(client))
            return;
        if (DeviceInfo.isHotspotEnabled(this.context)) {
            FileUnionLog.debug(TAG, "To send files, please turn off hotspot and send again.");
            CustomToast.makeText(this.context, this.context.getText(R.string.file_exunion_hotspot_enabled_tips), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.receiveMission != null) {
            FileUnionLog.debug(TAG, "Current receive mission is not null, ignore inviteConnect");
            CustomToast.makeText(this.context, this.context.getText(R.string.file_exunion_send_no_support_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        String taskId = buildShareFiles(client, filePaths);
        if (TextUtils.isEmpty(taskId)) {
            FileUnionLog.error(TAG, "taskId is null");
            // When no file could be built, state 4 is recorded with an empty task id so the caller
            // can match the failure by requestId.
            reportSendState(client, "", 4, 0L, 0L, requestId);
            return;
        }
        // Builds a device from the client's stored BLE address and posts it so the connection can
        // start; the timeout is armed only after the task exists.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(client.getBleAddress());
        BleDevice bleDevice = new BleDevice(device);
        EventBus.getDefault().post(new ScannedDevice(bleDevice));
        // Sends the task id as message object; removeMessages and hasMessages later match it by
        // reference.
        this.handler.sendMessageDelayed(this.handler.obtainMessage(1, taskId), 60000L);
        reportSendState(client, taskId, 1, 0L, 0L, requestId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MarkerBean event) {
        FileUnionLog.debug(TAG, "OpenLocationEvent");
        DesktopNotificationManager.getInstance(this.context).showOpenLocationNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagHolder event) {
        FileUnionLog.debug(TAG, "GroupInitFinishEvent:" + event.isEnabled());
        this.groupInited = event.isEnabled();
    }

    public String getReceiveFileName(String taskId) {
        return this.receiveFileNames.get(taskId);
    }

    /**
     * Parses the accepted mission JSON and starts receiving it only while receiveMission is still
     * set. Reports state 3 with times 0 and 1 and marks the manager as receiving.
     */
    public void downloadReceiveFiles(String mission) {
        if (!BleDeviceUtils.isMobileDesktopSupported())
            return;
        ShareFiles shareFiles = JSON.parseObject(mission, ShareFiles.class);
        if (shareFiles == null) {
            FileUnionLog.error(TAG, " downloadReceiveFiles mission is null");
        } else if (this.receiveMission == null) {
            FileUnionLog.error(TAG, " this mission " + shareFiles.toString() + " is canceled already");
        } else {
            ShareTaskManager.getInstance().receiveFiles(shareFiles);
            updateTransferState(this.receiveMission.taskId, 3, 0L, 1L);
            clearRemoteParams();
            setReceiving(true);
        }
    }

    /**
     * A second invite to a device already in senderClients is rejected with only a log line. Any
     * other invite while a send is active is rejected with a toast.
     */
    private boolean canInvite(RemoteClient client) {
        for (String key : this.senderClients.keySet()) {
            SenderClient item = this.senderClients.get(key);
            if (item.client.getDeviceId().equals(client.getDeviceId())) {
                FileUnionLog.warn(TAG, "inviteConnect already contain:" + client.getDeviceName());
                return false;
            }
        }
        if (this.senderClients.size() > 0) {
            CustomToast.makeText(this.context, this.context.getText(R.string.file_exunion_send_no_support_tips), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Links a task id to its target client so events carrying only the task id can report state
     * for the right device.
     */
    private class SenderClient {
        public String taskId;
        public RemoteClient client;
        public long progress;

        public SenderClient(String taskId, RemoteClient client, long progress) {
            this.taskId = taskId;
            this.client = client;
            this.progress = progress;
        }
    }

    private String buildShareFiles(RemoteClient client, List<String> filePaths) {
        String mimeType = "";
        Uri[] fileUris;
        boolean hasLocation = this.shareIntent.getBooleanExtra("RF_REMOVED_LOCATION", false);
        List<Uri> uriList = new ArrayList();
        if ("android.intent.action.SEND".equals(this.shareIntent.getAction())) {
            Uri item = (Uri) this.shareIntent.getParcelableExtra("android.intent.extra.STREAM");
            uriList.add(item);
            mimeType = this.context.getContentResolver().getType(item);
        } else if ("android.intent.action.SEND_MULTIPLE".equals(this.shareIntent.getAction())) {
            List<Uri> uris = this.shareIntent.getParcelableArrayListExtra("android.intent.extra.STREAM");
            if ((uris != null) && (uris.size() > 0)) {
                uriList.addAll(uris);
            }
            mimeType = this.shareIntent.getType();
        }
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }
        List<ShareFile> shareFiles = new ArrayList();
        fileUris = new Uri[uriList.size()];
        uriList.toArray(fileUris);
        // With the removed-location extra and given paths, files are built from those paths
        // instead of the URIs. fileUris still comes from the intent and is used for the image
        // thumbnail.
        if ((hasLocation) && (filePaths != null) && (filePaths.size() > 0)) {
            for (String item : filePaths) {
                File file = new File(item);
                String fileName = FileUtils.getFileName(item);
                shareFiles.add(new ShareFile(fileName, file.length(), FileUtils.getMimeType(file), item));
            }
        } else {
            for (int i = 0; i < fileUris.length; i++) {
                Uri item = fileUris[i];
                String path = FileUtils.getRealPathFromUri(this.context, item);
                if (TextUtils.isEmpty(path)) {
                    path = FileUtils.getFilePath(this.context, item);
                }
                String name = FileUtils.getDisplayName(this.context, item);
                long size = FileUtils.getFileSize(this.context, item);
                if ((TextUtils.isEmpty(name)) && (path != null) && (path.length() > 0)) {
                    name = FileUtils.getFileName(path);
                    FileUnionLog.debug(TAG, "initShareUnionFile from path name:" + name);
                }
                // A URI is skipped when it yields no name, even after falling back to the path's
                // file name, or when its size is zero or less.
                if ((TextUtils.isEmpty(name)) || (size <= 0L)) {
                    FileUnionLog.warn(TAG, "initShareUnionFile new ShareFile failed:" + (path == null ? null : path) + " name:" + (name == null ? null : name) + " size:" + size);
                } else {
                    ContentResolver resolver = this.context.getContentResolver();
                    ShareFile file = new ShareFile(name, size, resolver.getType(item), path);
                    FileUnionLog.debug(TAG, "initShareUnionFile new ShareFile:" + file);
                    shareFiles.add(file);
                }
            }
        }
        // The SenderClient is registered here, before the thumbnail work, so a thumbnail
        // IOException below still leaves the task registered and returns its id.
        if ((shareFiles.size() >= 1) && (shareFiles.get(0) != null)) {
            String taskId = DeviceInfo.generateTaskId();
            this.senderClients.put(taskId, new SenderClient(taskId, client, 0L));
            long totalSize = 0L;
            for (ShareFile item : shareFiles) {
                totalSize += item.size;
            }
            FileUnionLog.debug(TAG, "initShareUnionFile generate taskId:" + taskId + " mimeType:" + mimeType + " totalSize:" + totalSize);
            // One pixel size, converted from 120 dp, serves as both the thumbnail width and height
            // of the mission and the decode bounds for image previews.
            int size = DeviceInfo.dpToPx(this.context, 120.0F);
            ShareFiles missionShare = new ShareFiles(false, taskId, shareFiles.get(0).name, mimeType, shareFiles.size(), totalSize, size, size, fileUris, shareFiles);
            ShareTaskManager.getInstance().setSendMission(missionShare);
            try {
                if (mimeType != null) {
                    String[] mimeTypeArr = mimeType.split("/");
                    Bitmap bitmap = null;
                    byte[] bytes;
                    if (mimeTypeArr[0].equals("image")) {
                        // An image whose first URI cannot be decoded falls back to the generic
                        // file icon.
                        bitmap = FileUtils.decodeScaledBitmap(this.context, fileUris[0], size, size);
                        if (bitmap == null) {
                            bitmap = FileUtils.getBitmapFromDrawable(this.context, R.drawable.shareunion_files_one_file_normal_icon);
                        }
                        bytes = FileUtils.bitmapToPngBytes(bitmap);
                        ShareTaskManager.getInstance().setThumbnail(bytes);
                    } else if (mimeTypeArr[0].equals("video")) {
                        bitmap = FileUtils.getBitmapFromDrawable(this.context, R.drawable.shareunion_files_video_icon);
                        bytes = FileUtils.bitmapToPngBytes(bitmap);
                        ShareTaskManager.getInstance().setThumbnail(bytes);
                    } else {
                        bitmap = FileUtils.getBitmapFromDrawable(this.context, R.drawable.shareunion_files_one_file_normal_icon);
                        bytes = FileUtils.bitmapToPngBytes(bitmap);
                        ShareTaskManager.getInstance().setThumbnail(bytes);
                    }
                } else {
                    Bitmap bitmap = FileUtils.getBitmapFromDrawable(this.context, R.drawable.shareunion_files_one_file_normal_icon);
                    byte[] bytes = FileUtils.bitmapToPngBytes(bitmap);
                    ShareTaskManager.getInstance().setThumbnail(bytes);
                }
                FileUnionLog.debug(TAG, "the file is ready");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return taskId;
        } else {
            FileUnionLog.error(TAG, "initShareUnionFile error");
        }
        return "";
    }

    /**
     * Acts only when the event's task id matches the current receive mission, compared ignoring
     * case; events for other tasks are dropped.
     */
    private void handleReceiverProgressEvent(TransferInfo event) {
        if ((this.receiveMission != null) && (this.receiveMission.taskId.equalsIgnoreCase(event.getName()))) {
            if (event.getType() < 0) {
                String errorReason = DeviceInfo.getErrorReason(this.context, event.getProgress(), true);
                FileUnionLog.error(TAG, " handleReceiverProgressEvent errorReason:" + errorReason + " code:" + event.getProgress());
                clearRemoteParams();
                // Code 2 also broadcasts the confirm-finish action, in addition to the
                // cancel-mission broadcast below.
                if (event.getProgress() == 2) {
                    Intent finishIntent = new Intent("com.motorola.mobiledesktop.action_file_transfer_confirm_finish");
                    this.context.sendBroadcast(finishIntent, "com.motorola.mobiledesktop.permission.INTERNAL");
                }
                this.receiving = false;
                // Codes listed in DeviceTypes.TYPES are recorded as cancel (6); other error codes
                // are recorded as failure (4).
                updateTransferState(this.receiveMission.taskId, DeviceTypes.TYPES.contains(event.getProgress()) ? 6 : 4, 0L, 0L);
                this.receiveMission = null;
                Intent cancelIntent = new Intent("com.motorola.mobiledesktop.files.pc2phone.FileConnectionConfirmActivity.ACTION_CANCEL_MISSION");
                this.context.sendBroadcast(cancelIntent, "com.motorola.mobiledesktop.permission.INTERNAL");
            } else if (event.getType() == 100) {
                this.receiving = false;
                // Completion records 100 of 100 and clears the mission, which allows new outgoing
                // invites again.
                updateTransferState(this.receiveMission.taskId, 5, 100L, 100L);
                this.receiveMission = null;
            } else {
                updateTransferState(this.receiveMission.taskId, 3, event.getStartTime(), event.getEndTime());
            }
        }
    }

    /**
     * Stores the sender name, the mission JSON and the task id for the request now awaiting
     * confirmation.
     */
    private void saveReceiveParams(String deviceName, String filePak, String taskId) {
        this.remoteParams = new FileExUnionRemote2PhoneParamsData(deviceName, filePak, taskId);
    }

    public void setReceiving(boolean receiving) {
        if (!BleDeviceUtils.isMobileDesktopSupported())
            return;
        this.receiving = receiving;
    }

    /**
     * Removes the task, cancels its progress notification using the task id's hashCode as
     * notification id, and turns off progress notifications. A failure also shows a failure
     * notification; state 6 is recorded for a cancel and 4 otherwise.
     */
    private void finishSenderTask(String taskId, String notifyContent, boolean cancel) {
        this.disableProgressNotification();
        SenderClient senderClient = this.senderClients.remove(taskId);
        DesktopNotificationManager.getInstance(this.context).cancelPhone2RemotePhoneFileTransfer(taskId.hashCode());
        if (!cancel) {
            String fileName = "";
            if (ShareTaskManager.getInstance().getSendMission().fileCount == 1)
                fileName = ShareTaskManager.getInstance().getSendMission().name;
            DesktopNotificationManager.getInstance(this.context).showFileTransferFailure(taskId, senderClient.client.getDeviceName(), false, fileName);
        }
        reportSendState(senderClient.client, taskId, (cancel ? 6 : 4), 0L, 0L, null);
    }

    /**
     * Reports the task as a failure (state 4) with a failure notification, because it passes
     * cancel as false.
     */
    private void cancelSenderTask(String taskId, String notifyContent) {
        finishSenderTask(taskId, notifyContent, false);
    }

    public void setWifiOffListener(WifiOffListener listener) {
        this.wifiOffListener = listener;
    }

    public void setLocationOffListener(LocationOffListener listener) {
        this.locationOffListener = listener;
    }

    /**
     * State 1 leaves lastState unchanged, so an invite keeps the last reported outcome that the
     * refusal handler checks.
     */
    private void reportSendState(RemoteClient client, String taskId, int state, long startTime, long endTime, String requestId) {
        if (state != 1) {
            this.lastState = state;
        }
        this.progressReporter.saveCache(client.getDeviceId(), taskId, state, startTime, endTime, requestId);
    }

    /**
     * Abstract with a no-op default, so a subclass overrides onWifiOff to react; inviteConnect
     * calls it instead of sending when Wi-Fi is off.
     */
    public static abstract class WifiOffListener {
        public void onWifiOff() {
        }
    }

    public static abstract class LocationOffListener {
        public void onLocationOff() {
        }
    }

    /**
     * Records an invite (state 1) before any task id exists, keyed only by device id and request
     * id.
     */
    public void reportInvite(RemoteClient client, String requestId) {
        this.progressReporter.saveCache(client.getDeviceId(), "", 1, 0L, 0L, requestId);
    }

    /**
     * States 4, 5 and 6 are the failure, completion and cancel outcomes used above, so any of them
     * stops the foreground transfer service.
     */
    private void updateTransferState(String taskId, int state, long startTime, long endTime) {
        this.missionTracker.saveCache(taskId, state, startTime, endTime, null, true);
        if ((state == 5) || (state == 6) || (state == 4)) {
            FileTransferForegroundServiceManager.getInstance().hideForegroundService();
        }
    }


}
