/*
 * Saves files pulled from the connected PC into a target folder and reports progress through
 * notifications. onStartCommand asks RdpClipboardManager to pull into the folder named in the
 * intent, with this service as the listener. Its callbacks keep a five-slot counter array per
 * request in pullParams, media-scan each finished file and drive DesktopNotificationManager. A
 * cancel broadcast carrying a notification id stops one request, and onDestroy cancels every
 * request still recorded.
 */
package com.motorola.mobiledesktop.files;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.motorola.mobiledesktop.clipboard.RdpClipboardManager;

import app.rdp.DesktopNotificationManager;
import app.util.AppLog;
import app.util.FileHelper;
import app.util.MediaScanHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SaveService extends Service implements RdpClipboardManager.IFilePullingListener {
    private RdpClipboardManager clipboardManager;
    private MediaScanHelper fileScanner;
    private DesktopNotificationManager progressNotifier;
    // Per request: {done file count, total file count, done size, total size, last notify time}
    private HashMap<Integer, long[]> pullParams;

    private final int stateIdle = 0;
    private final int stateStarted = 1;
    private final int stateFailed = 2;
    private final int stateFinished = 3;
    private final int stateCanceled = 4;

    /**
     * Minimum gap in milliseconds between in-file progress notifications.
     */
    private final int progressIntervalMs = 500;
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.motorola.mobiledesktop.action_save_cancel".equals(intent.getAction())) {
                int notificationId = intent.getIntExtra("save_notification_id", 0);
                // Notification ids are request ids plus 103, so id 110 maps to request 7; a
                // missing extra gives 0 - 103 = -103.
                int requestId = notificationId - 103;
                AppLog.debug("SaveService", "receive ACTION_SAVE_CANCEL" + " - notificationId:" + notificationId + ", requestId:" + requestId);
                cancelSave(requestId);
            }
        }
    };

    public void cancelSave(int requestId) {
        AppLog.debug("SaveService", "cancelSave:" + requestId);
        // Only -1 is skipped; any other id cancels both the pull and its notification.
        if (requestId != -1) {
            clipboardManager.cancelPullRequest(requestId);
            progressNotifier.cancelSaveNotification(requestId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug("SaveService", "onCreate");
        clipboardManager = RdpClipboardManager.createInstance(this.getApplicationContext());
        fileScanner = new MediaScanHelper(this.getApplicationContext());
        progressNotifier = DesktopNotificationManager.getInstance(this.getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.motorola.mobiledesktop.action_save_cancel");
        // Only broadcasts from senders holding the named permission are delivered, and the null
        // handler makes onReceive run on the main thread.
        registerReceiver(cancelReceiver, filter, "com.motorola.mobiledesktop.permission.INTERNAL",null);
        pullParams = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("SaveService", "onDestroy" + " - pullSize:" + pullParams.size());
        if (pullParams.size() > 0) {
            // Every request still in the map is canceled, which covers requests that never
            // reported finished.
            for (Integer key : pullParams.keySet()) {
                cancelSave(key.intValue());
            }
        }
        unregisterReceiver(cancelReceiver);
    }

    @Override
    public void onFilePulled(int requestId, int fileIndex, File file, long fileSize) {
        // Each pulled file is passed to the media scanner, even when its request is not tracked.
        fileScanner.scanFile(file.getAbsolutePath());
        long[] pullData = pullParams.get(requestId);
        if (pullData != null) {
            String fileName = file.getName();
            // Example: with pullData {0, 4, 0, 1000, t} and a 250-byte file, this becomes {1, 4,
            // 250, 1000, t} and computePercent returns 25.
            pullData[0] += 1;
            pullData[2] += fileSize;
            // Finished-file updates are posted without the 500 ms throttle.
            int progress = computePercent(pullData[2], pullData);
            AppLog.debug("SaveService", "onFilePulled" + " - requestId:" + requestId + ", total process:" + progress + ", total doneSize:" +
                    pullData[2] + ", file name:" + fileName);
            progressNotifier.updateSaveProgress(requestId, fileName, pullData[0],
                    pullData[1], progress);
        }
    }

    @Override
    public void onFilePullingFailed(int requestId, int fileIndex, File file, int failureCode) {
        AppLog.debug("SaveService", "onFilePullingFailed - error:" + failureCode);
        long[] pullData = pullParams.get(requestId);
        // add one file's info when failed
        if (pullData != null && pullData.length == 5) {
            pullData[0] += 1;
        }
    }

    @Override
    public void onFilePullingProgress(int requestId, int fileIndex, File file, long doneSize, int currentProcess) {
        long[] pullData = pullParams.get(requestId);
        if (pullData != null) {
            String fileName = file.getName();
            // Bytes of finished files plus the bytes received so far of the current file;
            // pullData[2] itself only grows in onFilePulled.
            long done = pullData[2] + doneSize;
            int progress = computePercent(done, pullData);
            AppLog.debug("SaveService", "onFilePullingProgress" + " - requestId:" + requestId + ", current process:" + currentProcess +
                    ", total process:" + progress + ", total doneSize:" + done + ", file name:" + fileName);
            long currentTime = System.currentTimeMillis();
            // pullData[4] starts at 0, so the first progress event always notifies; later ones
            // notify only once 500 ms have passed since the last.
            if (currentTime - pullData[4] >= progressIntervalMs) {
                pullData[4] = currentTime;
                progressNotifier.updateSaveProgress(requestId, fileName, pullData[0],
                        pullData[1], progress);
            }
        }
    }

    @Override
    public void onFilePullingRequestCanceled(int requestId) {
        progressNotifier.cancelSaveNotification(requestId);
    }

    @Override
    public void onFilePullingRequestFailed(int requestId, int failureCode) {
        AppLog.debug("SaveService", "onFilePullingRequestFailed - requestId:" + requestId + ", mPullParams size:" + pullParams.size()
                + ", error:" + failureCode);
        // Replaces the request's progress with a failure notification.
        progressNotifier.showSaveFailure(requestId, failureCode);
    }

    @Override
    public void onFilePullingRequestFinished(int requestId) {
        // Removing the entry stops further progress updates for this request and keeps onDestroy
        // from canceling it.
        pullParams.remove(Integer.valueOf(requestId));
        AppLog.debug("SaveService", "onFilePullingRequestFinished - requestId:" + requestId + ", mPullParams size:" + pullParams.size());
        progressNotifier.cancelSaveNotification(requestId);
    }

    @Override
    public void onFilePullingRequestProgress(int requestId, int totalProcess) {
        AppLog.debug("SaveService", "onFilePullingRequestProgress requestId: " + requestId + ", " + totalProcess);

    }

    @Override
    public void onFilePullingRequestStarted(int requestId, List<RdpClipboardManager.RemoteFileInfo> remoteFiles) {
        progressNotifier.showSaveNotification(requestId);
        // Totals are fixed when the request starts: the number of remote files and the sum of
        // their reported sizes.
        long totalPullFileNum = remoteFiles.size();
        long totalPullFileSize = 0;
        for (RdpClipboardManager.RemoteFileInfo remoteFile : remoteFiles) {
            totalPullFileSize += remoteFile.size;
        }
        long[] pullData = {0L, totalPullFileNum, 0L, totalPullFileSize, 0L};
        // A repeated request id replaces its earlier counters.
        pullParams.put(requestId, pullData);
        AppLog.debug("SaveService", "onFilePullingRequestStarted" + " - requestId:" + requestId +
                ", donePullFileNum:0" +
                ", totalPullFileNum:" + totalPullFileNum +
                ", donePullFileSize:0" +
                ", totalPullFileSize:" + totalPullFileSize +
                ", mPullParams size:" + pullParams.size());
        // Posts an initial update of 0 of N files at 0 percent, with no file name.
        progressNotifier.updateSaveProgress(requestId, null, 0L,
                totalPullFileNum, 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug("SaveService", "onStartCommand" + " - intent is null:" + (intent == null));
        // A null intent stops the service; an intent without a target folder does nothing and
        // leaves the service running.
        if (intent != null) {
            String savePath = intent.getStringExtra("target_folder");
            AppLog.debug("SaveService", "onStartCommand:" + savePath);
            if (!TextUtils.isEmpty(savePath)) {
                // Pull events arrive later through this service's IFilePullingListener callbacks.
                clipboardManager.pullFilesFromPc(FileHelper.toFile(savePath), this);
            }
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Example: 250 of 1000 bytes gives 25000.0 / 1000 = 25; 10 of 40 bytes gives 1000 / 40 =
     * 25. With a total of 0 bytes, 3 of 4 files gives 75.
     */
    public int computePercent(long doneSize, long[] pullData) {
        long done = doneSize;
        // pullData[3] is the total byte count recorded when the request started.
        long count = pullData[3];
        // When the total size is 0, progress is based on the file count.
        if (count == 0) {
            done = pullData[0];
            count = pullData[1];
        }
        // For totals of at least 100 done * 100 is taken as a double, so it cannot overflow on
        // large sizes.
        return (int) (count >= 100L ? done * 100.0d / count
                : (done * 100L) / count);
    }
}
