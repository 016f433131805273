/*
 * Declares the clipboard callbacks of an RDP connection: a changed clipboard type or text, a
 * received file list, and the progress of pulling files (request started, per-file init, data
 * chunks with their offset, finish, failure and cancel). It also covers requests for file data and
 * for locking and unlocking clipboard data.
 */
package com.motorola.mobiledesktop.clipboard;

/**
 * Clipboard events of an RDP connection, called from the remote-desktop native library once the
 * listener is registered with RdpClipboardManager.registerRemoteClipboardListener.
 */
public interface IRemoteClipboardListener {

    void onClipboardTypeUpdated(int type);

    void onFileListUpdated(int clipDataId, String[] names, long[] sizes, int[] fileAttrs);

    void onFilePullingData(int requestId, int fileId, long offset, byte[] data);

    void onFilePullingFailed(int requestId, int fileId, int reason);

    void onFilePullingFinished(int requestId, int fileId);

    void onFilePullingInited(int requestId, String fileName, int fileId, long fileSize, int fileAttr);

    void onFilePullingRequestCanceled(int requestId);

    void onFilePullingRequestFailed(int requestId, int reason);

    void onFilePullingRequestFinished(int requestId);

    void onFilePullingRequestStarted(int requestId, int[] fds, String[] filePaths, long[] fileSizes);

    void onRequestFileData(int fd, int id, long offset, long size);

    void onRequestLockData(int requestId);

    void onRequestUnlockData(int requestId);

    void onTextUpdated(String text);
}
