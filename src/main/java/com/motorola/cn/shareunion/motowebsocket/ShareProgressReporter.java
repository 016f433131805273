/*
 * Forwards transfer events to the callback that ConnectService holds, looking it up on every call,
 * so events are dropped while no callback is set. Start and progress also update the task's array
 * in the shared progress map at the file id.
 */
package com.motorola.cn.shareunion.motowebsocket;

import java.util.HashMap;

public class ShareProgressReporter {

    private ConnectService service;

    public ShareProgressReporter(ConnectService connectService) {
        this.service = connectService;
    }

    public void notifyStart(String taskId, int fileId, long totalSize, HashMap<String, long[]> progress) {
        IShareProcessCallback callback = service.getShareProcessCallback();
        if (callback == null) {
            return;
        }
        long[] taskProgress = progress.get(taskId);
        if (taskProgress != null) {
            // fileId must be inside the task's array; the slot is reset to 0 before the start
            // callback.
            taskProgress[fileId] = 0;
        }
        callback.onShareStart(taskId, fileId, totalSize);
    }

    public void notifyProgress(String taskId, int fileId, long progressSize, long totalSize, HashMap<String, long[]> progress) {
        IShareProcessCallback callback = service.getShareProcessCallback();
        if (callback == null) {
            return;
        }
        long[] taskProgress = progress.get(taskId);
        // Only a count that has not gone backwards is stored and forwarded: if 500 is stored, 400
        // is skipped and 500 passes. A task with no array forwards nothing.
        if (taskProgress != null && (progressSize - taskProgress[fileId] >= 0)) {
            taskProgress[fileId] = progressSize;
            callback.onShareProgress(taskId, fileId, progressSize, totalSize);
        }
    }

    public void notifyFinish(String taskId, int fileId, long totalSize) {
        IShareProcessCallback callback = service.getShareProcessCallback();
        if (callback == null) {
            return;
        }
        callback.onShareFinish(taskId, fileId, totalSize);
    }

    public void notifyError(String taskId, int fileId, int code) {
        IShareProcessCallback callback = service.getShareProcessCallback();
        if (callback == null) {
            return;
        }
        callback.onShareError(taskId, fileId, code);
    }

    public void notifyCancelled(String taskId, boolean isMe, int reason) {
        IShareProcessCallback callback = service.getShareProcessCallback();
        if (callback == null) {
            return;
        }
        callback.onShareCancelled(taskId, isMe, reason);
    }
}
