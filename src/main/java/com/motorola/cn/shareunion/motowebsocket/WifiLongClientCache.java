/*
 * Keeps per-task state for a link, keyed by task id: final status markers, cover bytes, cancel
 * flags and reason codes. checkReason finalizes a task once and works out which reason code to
 * report. updateCache records a cancellation. The status map is guarded by its own monitor, the
 * cancel and reason maps by clientLock, and the cover map by neither.
 */
package com.motorola.cn.shareunion.motowebsocket;

import app.runtime.RuntimeSettings;
import fileunion.util.FileUnionLog;

import java.io.Serializable;
import java.util.HashMap;

public class WifiLongClientCache implements Serializable {

    private static final String           TAG              = WifiLongClientCache.class.getSimpleName();
    private final Object                  clientLock       = new Object();
    private final HashMap<String, Object> taskStatusCache  = new HashMap<>();
    private final HashMap<String, byte[]> taskSurfaceCoverCache  = new HashMap<>();
    private final HashMap<String, Integer> taskReasonCache = new HashMap<>();

    private final HashMap<String, Boolean> taskCancellerCache = new HashMap<>();

    /**
     * Works out the code on the first call for an entry. A task with a status but no reason gives
     * 1. An unknown task without a reason gives 3 for "no enough space" (any case) and 2
     * otherwise. An unknown task with a reason posts an error status and keeps reasonExt. For
     * example, an unknown "a" with reason "No Enough Space" returns 3, and a second call returns
     * -999.
     */
    public int checkReason(String entry, boolean reasonNotNull, int reasonExt, String reasonStr) {
        synchronized (getTaskStatusCache()) {
            // -999 means the task was already finalized and nothing more is reported
            if (getTaskStatusCache().get(entry) == RuntimeSettings.pauseLock) {
                FileUnionLog.debug(TAG, "task already finished or cancelled");
                return -999;
            }
            if (getTaskStatusCache().get(entry) != null) {
                if (!reasonNotNull)
                    reasonExt = 1;
            } else if (!reasonNotNull) {
                if ("no enough space".equalsIgnoreCase(reasonStr)) {
                    reasonExt = 3;
                } else {
                    reasonExt = 2;
                }
            } else {
                ShareTaskManager.getInstance().postErrorStatus(entry, reasonExt);
            }
            getTaskStatusCache().put(entry, RuntimeSettings.pauseLock);
        }
        return reasonExt;
    }

    public void clearData() {
        synchronized (getTaskStatusCache()) {
            getTaskStatusCache().clear();
        }
        // The cover cache is cleared outside the status lock.
        getTaskSurfaceCoverCache().clear();
    }

    public Object getClientLock() {
        return clientLock;
    }

    public HashMap<String, Boolean> getTaskCancellerCache() {
        return taskCancellerCache;
    }

    public HashMap<String, Integer> getTaskReasonCache() {
        return taskReasonCache;
    }

    public HashMap<String, Object> getTaskStatusCache() {
        return taskStatusCache;
    }

    public HashMap<String, byte[]> getTaskSurfaceCoverCache() {
        return taskSurfaceCoverCache;
    }

    public void updateCache(String taskId, boolean isCancel, int reasonExt) {
        synchronized (getClientLock()) {
            getTaskCancellerCache().put(taskId, isCancel);
            getTaskReasonCache().put(taskId, reasonExt);
        }
    }
}
