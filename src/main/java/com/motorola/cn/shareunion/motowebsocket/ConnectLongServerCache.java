/*
 * Per-task caches for the server side. All are keyed by task id except contextTaskCache, which
 * maps a connection's handler context to its task. Only taskStreamCache is locked here, on its own
 * monitor. Once a task's outcome is settled, that map also stores a sentinel stream for the task.
 */
package com.motorola.cn.shareunion.motowebsocket;

import android.text.TextUtils;

import fileunion.util.FileUnionLog;

import app.runtime.RuntimeSettings;

import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;

public class ConnectLongServerCache implements Serializable {

    private static final String TAG = "ConnectLongServerCache";
    private final HashMap<ChannelHandlerContext, String> contextTaskCache = new HashMap<>();
    private final HashMap<String, ShareFiles> shareFilesCache = new HashMap<>();
    private final HashMap<String, byte[]> surfaceCache = new HashMap<>();
    private final HashMap<String, long[]> progressCache = new HashMap<>();

    private final HashMap<String, InputStream> taskStreamCache = new HashMap<>();

    public int chectReason(ShareFiles shareFiles, boolean isComplete, int reason,
            String subReason) {
        // Settles a task's final reason once. When the task is not complete: a stream that is
        // still open is closed and the reason becomes 1; with no stream, subReason "timeout" gives
        // 0 and anything else gives 2. A complete task keeps the passed reason. The entry is then
        // replaced by RuntimeSettings.emptyStream, compared by identity, so a second call returns
        // the passed reason unchanged. Example: an incomplete task with an open stream returns 1,
        // and repeating the call logs "has over" and returns the caller's reason.
        synchronized (getTaskStreamCache()) {
            InputStream stream = getTaskStreamCache().get(shareFiles.taskId);
            if (stream == RuntimeSettings.emptyStream) {
                FileUnionLog.debug(TAG, "has over");
                return reason;
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    FileUnionLog.error(TAG, "", e);
                }

                if (!isComplete) {
                    reason = 1;
                }
            } else if (!isComplete) {
                if (TextUtils.equals(subReason, "timeout")) {
                    reason = 0;
                } else {
                    reason = 2;
                }
            }
            getTaskStreamCache().put(shareFiles.taskId, RuntimeSettings.emptyStream);
        }
        return reason;
    }

    public void clearData() {
        // Only the stream map is cleared under its lock. Clearing also drops the sentinels, so
        // chectReason treats those task ids as new again.
        synchronized (getTaskStreamCache()) {
            getTaskStreamCache().clear();
        }
        getShareFilesCache().clear();
        getContextTaskCache().clear();
        getSurfaceCache().clear();
        getProgressCache().clear();
    }

    public void disTask(String taskId) {
        // Leaves taskStreamCache and contextTaskCache untouched, so a settled task's sentinel
        // stays in place.
        getShareFilesCache().remove(taskId);
        getSurfaceCache().remove(taskId);
        getProgressCache().remove(taskId);
    }

    public HashMap<ChannelHandlerContext, String> getContextTaskCache() {
        return contextTaskCache;
    }

    public HashMap<String, long[]> getProgressCache() {
        return progressCache;
    }

    public HashMap<String, ShareFiles> getShareFilesCache() {
        return shareFilesCache;
    }

    public HashMap<String, byte[]> getSurfaceCache() {
        return surfaceCache;
    }

    public HashMap<String, InputStream> getTaskStreamCache() {
        return taskStreamCache;
    }
}
