/*
 * Coordinates the share connections and the UI as one process-wide instance, starting roles
 * through ShareConnectionManager and turning transfer callbacks into EventBus events. Progress,
 * finish, error and cancel events post a TransferInfo, whose second argument says whether no
 * server is running here. progressCache holds the last posted percent for each task to throttle
 * progress events, and it is cleared when a task ends. sendChunk reads both the mission and the
 * thumbnail, so setSendMission and setThumbnail must come first.
 */
package com.motorola.cn.shareunion.motowebsocket;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import fileunion.util.FileUnionLog;
import app.transfer.model.ItemGroup;
import app.transfer.model.LabeledValue;
import app.transfer.model.SentinelBean;
import app.transfer.model.TransferInfo;
import app.transfer.model.TransferRequest;

public class ShareTaskManager implements ISurfaceCallback, IShareProcessCallback {
    private static final String TAG = "b";
    private ShareConnectionManager connectionManager;

    private ShareFiles currentFiles;

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ShareTaskManager instance;

    private byte[] surfaceCover;

    /**
     * Counts the remaining automatic server restarts: startServer sets it to 10, and resetRetry
     * drops it to 0 once a server starts.
     */
    private int retryCount = 10;
    private HashMap<String, Float> progressCache = new HashMap<>();

    private ShareTaskManager() {
        connectionManager = new ShareConnectionManager(new ConnectService());
    }

    /**
     * Events posted while acting as client or idle carry true.
     */
    private boolean isServerIdle() {
        return connectionManager == null || connectionManager.getServer() == null;
    }

    public void resetRetry() {
        retryCount = 0;
    }

    public static ShareTaskManager getInstance() {
        if (instance == null) {
            synchronized (ShareTaskManager.class) {
                if (instance == null) {
                    instance = new ShareTaskManager();
                }
            }
        }
        return instance;
    }

    public void startServer(String ip, int port) {
        if (connectionManager != null) {
            retryCount = 10;
            connectionManager.startServer(ip, port);
        }
    }

    public void notifyFilesReceived(ShareFiles files) {
        FileUnionLog.debug(TAG, "shareFileReceive notify UI ");

        // Copies the task into a TransferRequest field by field, and the fileName field carries
        // the whole ShareFiles as fastjson JSON.
        TransferRequest transferRequest = new TransferRequest();
        transferRequest.setLevel(files.fileCount);
        transferRequest.setTitle(files.mimeType);
        transferRequest.setUrl(files.senderName);
        transferRequest.setPath(files.name);
        transferRequest.setFileName(JSON.toJSONString(files));
        EventBus.getDefault().post(transferRequest);
    }

    public byte[] getSurfaceCover() {
        return surfaceCover;
    }

    public boolean isClientConnected() {
        return connectionManager.isClientConnected();
    }

    public boolean hasPendingProgress() {
        return progressCache.size() > 0;
    }

    public boolean isServerRunning() {
        return connectionManager.getServer() != null;
    }

    @Override
    public void onShareCancelled(String taskId, Boolean isMeCancelled, Integer errorCode) {
        FileUnionLog.debug(TAG, "send/receive refuse");
        progressCache.remove(taskId);
        // Progress -1 marks a cancelled or refused task. A non-null errorCode replaces it.
        TransferInfo transferInfo = new TransferInfo(-1, isServerIdle(), taskId);
        if (errorCode != null) {
            transferInfo.setProgress(errorCode);
        }
        transferInfo.setFinished(isMeCancelled);
        EventBus.getDefault().post(transferInfo);
    }

    @Override
    public void onShareCompleted(String taskId, ArrayList<String> uris, boolean finished) {
        FileUnionLog.debug(TAG, "send/receive make sure completed");
        progressCache.remove(taskId);
        EventBus.getDefault().post(new ItemGroup(taskId, finished, uris));
    }

    @Override
    public void onShareConfirmed(String taskId, long taskSize) {
        FileUnionLog.debug(TAG, "send/receive make sure");
    }

    @Override
    public void onShareError(String taskId, int fileIndex, int errorCode) {
        FileUnionLog.debug(TAG, "send/receive error!");
        TransferInfo info = new TransferInfo(-1, isServerIdle(), taskId);
        progressCache.remove(taskId);
        info.setProgress(errorCode);
        EventBus.getDefault().post(info);
    }

    @Override
    public void onShareFinish(String taskId, int fileIndex, long totalBytes) {
        FileUnionLog.debug(TAG, "send/receive finish");

        progressCache.remove(taskId);
        TransferInfo transferInfo = new TransferInfo(100, isServerIdle(), taskId);
        EventBus.getDefault().post(transferInfo);
    }

    @Override
    public void onShareProgress(String taskId, int fileIndex, long transferred, long totalBytes) {
        // For transferred 300 of totalBytes 1000 this gives 30.0.
        float percent = (float) transferred / totalBytes * 100.0f;
        // Only post progress once it has grown by at least 2 percent
        if (percent != 0.0f && progressCache.containsKey(taskId) && (percent - progressCache.get(taskId)) < 2.0f) {
            return;
        }

        FileUnionLog.debug(TAG, "sending/receiving pressent:" + percent);
        // The posted value becomes the new baseline. With 30.0 stored, 31.5 is skipped and 32.0 is
        // posted, while 0 percent or a task with no entry always passes.
        progressCache.put(taskId, percent);
        // The cast truncates, so 99.9 posts as 99, and the total and transferred counts go into
        // the end-time and start-time fields.
        TransferInfo transferInfo = new TransferInfo((int) percent, isServerIdle(), taskId);
        transferInfo.setEndTime(totalBytes);
        transferInfo.setStartTime(transferred);
        EventBus.getDefault().post(transferInfo);
    }

    @Override
    public void onShareStart(String taskId, int fileIndex, long totalBytes) {
        FileUnionLog.debug(TAG, "send/receive to start");

        // Seeding the baseline at 0 holds back a first progress report under 2 percent.
        progressCache.put(taskId, 0.0f);
        EventBus.getDefault().post(new LabeledValue(0, taskId));
    }

    @Override
    public void onSurfaceCover(byte[] cover, String surfaceId, ShareFiles files) {
        // The cover bytes are not kept, and the files are announced the same way as on the path
        // without a cover.
        FileUnionLog.debug(TAG, "onSurfaceCover - " + surfaceId);
        notifyFilesReceived(files);
    }

    /**
     * Runs on the manager's executor thread, so the one-second sleep stalls that executor. Each
     * failure while retryCount is above 0 uses one retry, so after startServer there are at most
     * 10 more attempts, and after a success a later failure is not retried.
     */
    public void onServerStarted(boolean success, String hostname, int port) {
        FileUnionLog.debug(TAG, "ws server start ok - " + success + ",clientServerManager=" + connectionManager);
        if (!success && connectionManager != null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (retryCount > 0) {
                retryCount --;
                connectionManager.startServer(hostname, port);
            }
        }
    }

    public void setSendMission(ShareFiles files) {
        currentFiles = files;
    }

    public void closeClientAndServer() {
        if (connectionManager != null) {
            connectionManager.stop();
        }
    }

    public ShareFiles getSendMission() {
        return currentFiles;
    }

    public void handleIncoming(String senderName, ShareFiles files, String surfaceId, boolean surface) {
        if (connectionManager != null) {
            files.setSenderName(senderName);
            // The UI hears later from onSurfaceCover, and if the client is not connected the
            // request is dropped and no notification follows.
            if (surface) {
                connectionManager.requestSurfaceCover(files.taskId, this, surfaceId, files);
            } else {
                notifyFilesReceived(files);
            }
        }
    }

    public void postErrorStatus(String taskId, int reasonCode) {
        // Always passes true as the idle flag and marks the event finished.
        TransferInfo transferInfo = new TransferInfo(-1, true, taskId);
        transferInfo.setProgress(reasonCode);
        transferInfo.setFinished(true);
        EventBus.getDefault().post(transferInfo);
    }

    public void onClientConnectResult(boolean connected) {
        // Only a failed connection reaches the UI, and success posts nothing.
        if (!connected) {
            EventBus.getDefault().post(new SentinelBean());
        }
    }

    public void cancelTask(String taskId) {
        if (connectionManager != null && taskId != null) {
            connectionManager.cancelTask(taskId);
            // Dropping the entry means the next progress for this id is posted without throttling.
            progressCache.remove(taskId);
        }
    }

    public void sendChunk(int key) {
        if (connectionManager != null) {
            // Passes the stored mission and thumbnail as they are, which is null for either one if
            // it was never set.
            connectionManager.sendFileChunk(getSendMission(), getSurfaceCover(), key);
        }
    }

    public void connectServer(String ip, int port, String localIp) {
        if (connectionManager != null) {
            connectionManager.startClient(ip, port, localIp);
        }
    }

    public void setThumbnail(byte[] surfaceCover) {
        this.surfaceCover = surfaceCover;
    }

    public void receiveFiles(ShareFiles files) {
        if (connectionManager != null) {
            connectionManager.sendFiles(files);
        }
    }
}
