/*
 * Receives the progress of a share task: per-file start, progress, finish and error events by
 * fileIndex, task confirmation with its size, and the end of the task, either completion with its
 * paths or cancellation with an error code.
 */
package com.motorola.cn.shareunion.motowebsocket;

import java.util.ArrayList;

public interface IShareProcessCallback {
    void onShareStart(String taskId, int fileIndex, long totalBytes);

    void onShareProgress(String taskId, int fileIndex, long transferred, long totalBytes);

    void onShareFinish(String taskId, int fileIndex, long totalBytes);

    void onShareConfirmed(String taskId, long taskSize);

    void onShareCompleted(String taskId, ArrayList<String> paths, boolean isAllSuccess);

    void onShareCancelled(String taskId, Boolean isMeCancelled, Integer errorCode);

    void onShareError(String taskId, int fileIndex, int errorCode);
}
