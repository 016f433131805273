/*
 * Receives one HTTP response whose body is an archive stream of several shared files, unpacks each
 * entry into a temporary MotoShareFile, and reports start, progress, finish or error through
 * IShareProcessCallback. Coordination with the caller goes through the listener: its task status
 * cache, compared against RuntimeSettings.pauseLock and cacheLock, decides whether reading may
 * start or go on. Its cancel flag doubles as a monitor that is set and notified when the task
 * stops, and its finish flag is set on completion. setListener must be called before a response
 * arrives, because onResponse uses the listener directly on most paths.
 */
package com.motorola.cn.shareunion.motowebsocket;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.webkit.MimeTypeMap;

import app.runtime.RuntimeSettings;
import fileunion.util.DeviceInfo;
import fileunion.util.FileUnionLog;
import io.netty.handler.codec.http.HttpHeaderNames;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ClientFileDownloadCallback implements Callback {
    private final static String TAG = "ClientFileDownloadCallback";
    private ShareFiles shareFiles;
    private ConnectService connectService;
    private IShareProcessCallback shareProcessCallback;
    /**
     * Maps a task id to one slot per file index holding the last transferred count reported for
     * that index; the array is created in onResponse, so startFile and reportProgress only work
     * after that put.
     */
    private HashMap<String, long[]> fileProgress = new HashMap<>();
    private OnClientFileDownloadCallbackListener listener;


    public ClientFileDownloadCallback(ShareFiles shareFiles,
                                      ConnectService connectService,
                                      IShareProcessCallback shareProcessCallback) {
        this.shareFiles = shareFiles;
        this.connectService = connectService;
        this.shareProcessCallback = shareProcessCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        FileUnionLog.error(TAG, "onFailure call=" + call, e);
        // A call that produced no response is reported to the listener as a failure with the
        // cancel flag argument true; without a listener nothing is reported.
        if (listener != null) {
            listener.receiveFailure(shareFiles.taskId, true, "user interrupt");
        }
    }

    /**
     * This method is called when receiving response from webservice.
     * Response is only one, in which body is file content.
     * However body contains several files packed into one archive stream, whose type is recognized by header.
     * So we need Archive stream to parse it.
     */
    @Override
    public void onResponse(Call call, Response response) {
        FileUnionLog.debug(TAG, "onResponse call=" + call + ", response=" + response);
        ArchiveStream.ArchiveType archiveType;
        try {
            // A non-2xx response is reported the same way as onFailure, and the outer finally
            // still closes the response.
            if (!response.isSuccessful()) {
                if (listener != null) {
                    listener.receiveFailure(shareFiles.taskId, true, "user interrupt");
                }
                return;
            }
            // The archive format comes from the Content-Type header, and the ArchiveReader then
            // yields the packed entries in stream order.
            archiveType = ArchiveStream.typeFromMime(response.header(HttpHeaderNames.CONTENT_TYPE.toString()));
            InputStream bodyStream = response.body().byteStream();
            ArchiveReader in = new ArchiveReader(bodyStream, archiveType);
            // Holding the status cache lock makes the pause check and the switch to cacheLock one
            // step for any thread locking the same map. A task already paused sets the cancel flag
            // once, wakes waiters and returns without reading the body.
            synchronized(listener.getTaskStatusCache()) {
                if (listener.getTaskStatusCache().get(shareFiles.taskId) == RuntimeSettings.pauseLock) {
                    FileUnionLog.debug(TAG, "cancelFlag");
                    synchronized (listener.getCancelFlag()) {
                        if (!listener.getCancelFlag().get()) {
                            listener.getCancelFlag().set(true);
                            listener.getCancelFlag().notifyAll();
                        }
                    }
                    return;
                } else {
                    if (listener != null) {
                        listener.updateTaskStatusCache(shareFiles.taskId, RuntimeSettings.cacheLock);
                    }
                }
            }
            // The first failure's reason code, as DeviceInfo reads it: 2 failed, 3 not enough
            // space. 0 means none was recorded.
            AtomicInteger errorCode = new AtomicInteger();
            // A fresh zeroed array per response, valid for indexes 0 to fileCount - 1.
            fileProgress.put(shareFiles.taskId, new long[shareFiles.fileCount]);
            int index = 0;
            long totalReaded = 0L;
            try {
                while (true) {
                    ArchiveEntryWrapper entry = in.nextEntry();
                    if (entry == null) {
                        break;
                    }
                    // Entries beyond the expected count end the loop, so they are never written.
                    if (index >= shareFiles.fileCount) {
                        FileUnionLog.error(TAG, "files count " + shareFiles.fileCount);
                        break;
                    }
                    String fileName = entry.getName();
                    // Only the last path segment is kept, so "a/b/photo.JPG" becomes "photo.JPG",
                    // and the extension taken from it is lowercased before the MIME lookup.
                    int filePos = fileName.lastIndexOf(File.separator);
                    if (filePos >= 0) {
                        fileName = fileName.substring(filePos + 1);
                    }
                    String mimeTypeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(DeviceInfo.getFileExtension(fileName).toLowerCase());
                    // The stored name is built from task id and index, so task "t1" at index 2
                    // writes "t1_2._tmp", while the display name is kept in the listener's
                    // collection below.
                    MotoShareFile file = new MotoShareFile(connectService, fileName, shareFiles.taskId + "_" + index + "._" + "tmp", mimeTypeString);
                    FileUnionLog.debug(TAG, "download start index:" + index + " fileName:" + fileName + " mimeType:" + mimeTypeString);
                    if (listener != null) {
                        listener.getFilesNameCollect().put(file, fileName);
                    }
                    // This is the whole task's size, not the entry's, so progress is reported as
                    // cumulative bytes against the task total.
                    long totalSize = shareFiles.totalSize;
                    long oneReaded = 0L;
                    // Under the cancel monitor, a cancelled task stops before opening the file,
                    // and onShareStart is sent only for the first entry.
                    synchronized (listener.getCancelFlag()) {
                        if (listener.getCancelFlag().get()) {
                            return;
                        }
                        if (index == 0) {
                            startFile(shareFiles.taskId, index, totalSize);
                        }
                    }
                    try (OutputStream out = file.getFileOutputStream()) {
                        byte[] bytes = new byte[262144];//per 256k notify, so that could return to user a percentage
                        int readByte = 0;
                        while(true) {
                            try {
                                // Before every read the task must still be in cacheLock; any other
                                // status sets the cancel flag, wakes waiters and returns, with
                                // try-with-resources closing the output and the finally blocks
                                // closing the reader and response.
                                if (listener.getTaskStatusCache().get(shareFiles.taskId) == RuntimeSettings.cacheLock) {
                                    //do nothing, continue this task
                                } else {
                                    synchronized (listener.getCancelFlag()) {
                                        listener.getCancelFlag().set(true);
                                        listener.getCancelFlag().notifyAll();
                                        return;
                                    }
                                }
                                readByte = in.read(bytes);
                            } catch (IOException e) {
                                // A read failure while the task is paused counts as cancellation;
                                // otherwise failure code 2 is kept if no code exists yet, and the
                                // entry ends as if the stream had ended.
                                synchronized(listener.getTaskStatusCache()) {
                                    if (listener.getTaskStatusCache().get(shareFiles.taskId) == RuntimeSettings.pauseLock) {
                                        synchronized (listener.getCancelFlag()) {
                                            listener.getCancelFlag().set(true);
                                            listener.getCancelFlag().notifyAll();
                                        }
                                        return;
                                    }
                                }
                                if (errorCode.get() == 0) {
                                    errorCode.set(2);
                                }
                                FileUnionLog.error(TAG, "", e);
                                readByte = -1;
                            }
                            if (readByte < 0) {
                                break;
                            }
                            // A cancel set by another thread stops this entry before the chunk is
                            // written. Progress is reported with bytes counted before this chunk,
                            // so the first 262144-byte chunk reports 0 and the second reports
                            // 262144.
                            synchronized (listener.getCancelFlag()) {
                                if (listener.getCancelFlag().get()) {
                                    break;
                                }
                                reportProgress(shareFiles.taskId, index, totalReaded, totalSize);
                            }
                            out.write(bytes, 0, readByte);
                            oneReaded += readByte;
                            totalReaded += readByte;
                        }
                    } catch (IOException e) {
                        FileUnionLog.error(TAG, "", e);
                        if (errorCode.get() == 0) {
                            if (e.getCause() instanceof ErrnoException
                                    && ((ErrnoException) e.getCause()).errno == OsConstants.ENOSPC) {
                                errorCode.set(3);
                            } else {
                                errorCode.set(2);
                            }
                        }
                    }
                    // Bytes written must equal the entry's size. A short entry deletes its
                    // temporary file and ends the whole loop, leaving index at the missing file
                    // for the error report below.
                    synchronized (listener.getCancelFlag()) {
                        if (listener.getCancelFlag().get()) {
                            return;
                        }
                        long size = entry.getSize();
                        if (oneReaded != size) {
                            try {
                                // wait briefly, then check the entry size again
                                listener.getCancelFlag().wait(500L);
                            } catch (InterruptedException e) {
                            }
                            if (listener.getCancelFlag().get()) {
                                return;
                            }
                            size = entry.getSize();
                        }
                        if (oneReaded != size) {
                            FileUnionLog.warn(TAG, "download break index:" + index);
                            file.delete();
                            break;
                        }
                        FileUnionLog.debug(TAG, "download finish index:" + index);
                        // Finish is reported only once, for the last index; with fileCount 3 that
                        // is when index 2 completes.
                        if (index == shareFiles.fileCount - 1) {
                            shareProcessCallback.onShareFinish(shareFiles.taskId, index, shareFiles.totalSize);
                        }
                    }
                    index++;
                }
            } catch (IOException e) {
                FileUnionLog.error(TAG, "", e);
            } finally {
                try {
                    // The reader is closed on every exit from the loop, including the early
                    // returns on cancellation.
                    in.close();
                } catch (IOException e) {
                    FileUnionLog.error(TAG, "", e);
                }
            }
            // Fewer entries than fileCount means an error, but first wait up to 500 ms so a late
            // cancel takes precedence. The error carries the index of the first missing file, and
            // a file missing with no recorded failure counts as failed.
            // When not cancelled, the finish flag is set and waiters on the cancel flag are woken.
            synchronized (listener.getCancelFlag()) {
                if (!listener.getCancelFlag().get()) {
                    if (index < shareFiles.fileCount) {
                        try {
                            listener.getCancelFlag().wait(500L);
                        } catch (InterruptedException e) {
                            FileUnionLog.error(TAG, "", e);
                        }
                        if (listener.getCancelFlag().get()) {
                            return;
                        }
                        errorCode.compareAndSet(0, 2);
                        shareProcessCallback.onShareError(shareFiles.taskId, index, errorCode.get());
                        // Only the no-space code gives the listener a result reason; other codes
                        // leave it unchanged.
                        if (errorCode.get() == 3) {
                            listener.getResultReason().set("no enough space");
                        }
                    }
                    listener.getFinishFlag().set(true);
                    listener.getCancelFlag().notifyAll();

                }
            }
        } finally {
            // Closing the response here covers every return path above, including pause and
            // cancel.
            response.close();
        }
    }

    /**
     * Sends the start event and resets the slot for this index to 0; the array for shareId must
     * already exist.
     */
    private void startFile(String shareId, int index, long totalSize) {
        shareProcessCallback.onShareStart(shareId, index, totalSize);
        fileProgress.get(shareId)[index] = 0;
    }

    /**
     * Reports only when transferred is not below the last value stored for this index. Within one
     * response the count only grows, so with 262144 stored and 524288 passed the difference is
     * 262144, the new value is stored and the event is sent.
     */
    private void reportProgress(String shareId, int index, long transferred, long totalSize) {
        long progress = transferred - fileProgress.get(shareId)[index];
        if (progress >= 0) {
            fileProgress.get(shareId)[index] = transferred;
            shareProcessCallback.onShareProgress(shareId, index, transferred, totalSize);
        }
    }

    /**
     * Must be set before the call is enqueued, since the response path reads the listener's flags
     * and caches without null checks.
     */
    public void setListener(OnClientFileDownloadCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * State owned by the listener and shared with other threads: the cancel flag is also the
     * monitor used for wait and notifyAll, and the status cache is locked while checking for
     * pause.
     */
    public interface OnClientFileDownloadCallbackListener {
        AtomicBoolean getCancelFlag();

        AtomicBoolean getFinishFlag();

        void receiveFailure(String taskId, boolean cancelFlag, String reason);

        HashMap<MotoShareFile, String> getFilesNameCollect();//collection of files that received from client

        void updateTaskStatusCache(String taskId, Object status);

        HashMap<String, Object> getTaskStatusCache();

        AtomicReference<String> getResultReason();
    }
}
