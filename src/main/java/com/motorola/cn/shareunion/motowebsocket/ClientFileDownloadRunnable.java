/*
 * Waits as the completion step of one received share task: it blocks until the listener's cancel
 * or finish flag is set. On cancel it discards the files already written. Otherwise it sends the
 * peer a result message, reports the received paths to the callback and, on older Android
 * versions, asks the media scanner to index them. All shared state comes from the listener: the
 * two AtomicBoolean flags, the map of received files to names and the failure reason. The
 * receiving side has to fill the map and the reason before it sets the finish flag, because they
 * are read only after the wait ends.
 */
package com.motorola.cn.shareunion.motowebsocket;

import android.media.MediaScannerConnection;
import android.os.Build;
import android.telephony.mbms.FileInfo;

import fileunion.util.FileUnionLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Waits on the cancel flag's monitor until another thread sets the cancel or finish flag and
 * notifies it, then either deletes the received files or reports the result to the peer and
 * publishes the files.
 */
public class ClientFileDownloadRunnable implements Runnable {
    private static final String TAG = "ClientFileDownloadRunnable";

    private OnClientFileDownloadRunnableListener listener;

    private ShareFiles shareFiles;

    private IShareProcessCallback callback;

    private ConnectService service;

    public ClientFileDownloadRunnable(ShareFiles shareFiles, IShareProcessCallback callback,
            ConnectService service) {
        this.shareFiles = shareFiles;
        this.callback = callback;
        this.service = service;
    }

    public void setListener(OnClientFileDownloadRunnableListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Without a listener there are no flags to wait on, so the task ends at once and reports
        // nothing.
        if (listener == null) {
            return;
        }
        // The cancel flag is also the lock, so whoever ends the transfer must set the cancel or
        // finish flag and call notify on this same object. The flags are read before each wait,
        // so a notify sent before this thread got here is not lost.
        synchronized (listener.getCancelFlag()) {
            try {
                while (!listener.getCancelFlag().get() && !listener.getFinishFlag().get()) {
                    listener.getCancelFlag().wait();
                }
            } catch (InterruptedException e) {
                FileUnionLog.error(TAG, "", e);
                // On interrupt the interrupt status is restored, and nothing is deleted, sent or
                // reported.
                Thread.currentThread().interrupt();
                return;
            }
            // Cancel wins when both flags are set: files already written are removed and only
            // receiveCancel is called, with no message to the peer.
            if (listener.getCancelFlag().get()) {
                HashMap<MotoShareFile, String> tempFileNameCollect = listener
                        .getFilesNameCollect();
                for (MotoShareFile shareFile : tempFileNameCollect.keySet()) {
                    // exists() is false for entries whose file was never created, so those are
                    // skipped.
                    if (shareFile.exists()) {
                        if (!shareFile.delete()) {
                            FileUnionLog.debug(TAG, "exits shareFile delete fail =" + shareFile);
                        }
                    }
                }
                listener.receiveCancel();
                return;
            }
            JSONObject jsonReason = new JSONObject();
            //通知对方接收结果，type为2时附带失败原因
            try {
                jsonReason.put("taskId", shareFiles.taskId);
                HashMap<MotoShareFile, String> tempFileNameCollect = listener.getFilesNameCollect();
                // Success is judged by count alone. For example, fileCount 3 with 3 map entries
                // gives type 1, while 2 entries gives type 2 plus the stored reason string.
                if (shareFiles.fileCount == tempFileNameCollect.size()) {
                    jsonReason.put("type", 1);
                } else {
                    jsonReason.put("type", 2);
                    jsonReason.put("reason", listener.getResultReason().get());
                }

                if (listener != null) {
                    listener.sendToOtherMsg(jsonReason);
                }
            } catch (JSONException e) {
                FileUnionLog.error(TAG, "", e);
            }

            ArrayList<FileInfo> infoList = new ArrayList<>();
            ArrayList<String> filePathList = new ArrayList<>();
            HashMap<MotoShareFile, String> tempFileNameCollect = listener.getFilesNameCollect();
            // An entry is dropped only when its file exists and renameTo returns false. Since
            // MotoShareFile.renameTo always returns true, every entry reaches both lists.
            for (Map.Entry<MotoShareFile, String> entry : tempFileNameCollect.entrySet()) {
                MotoShareFile shareFile = entry.getKey();
                String renameFileName = entry.getValue();
                if (shareFile.exists()) {
                    if (!shareFile.renameTo(renameFileName)) {
                        FileUnionLog.debug(TAG, "exits shareFile rename fail =" + shareFile + ", "
                                + "renameFileName=" + renameFileName);
                        continue;
                    }
                }
                infoList.add(shareFile.getFileInfo());
                filePathList.add(shareFile.getFileRealPath());
            }
            FileInfo[] infoArray = infoList.toArray(new FileInfo[infoList.size()]);

            // isAllSuccess matches the type sent to the peer.
            callback.onShareCompleted(
                    shareFiles.taskId, filePathList,
                    shareFiles.fileCount == tempFileNameCollect.size()
            );
            // SDK_INT 29 is Android 10. On 29 and below, the paths are handed to the media scanner
            // with no MIME types and no completion callback.
            if (Build.VERSION.SDK_INT <= 29) {
                String[] fileArray = filePathList.toArray(new String[filePathList.size()]);
                MediaScannerConnection.scanFile(service, fileArray, null, null);
            }
        }
    }

    public interface OnClientFileDownloadRunnableListener {
        AtomicBoolean getCancelFlag();

        AtomicBoolean getFinishFlag();

        HashMap<MotoShareFile, String> getFilesNameCollect();

        AtomicReference<String> getResultReason();

        void receiveCancel();

        void sendToOtherMsg(JSONObject json);
    }

}
