/*
 * Turns a list of content Uris into file paths on a background thread, then reports the list on
 * the main thread through a TransferStateListener. A Uri whose path cannot be resolved is copied
 * to the cache under this model's session id. So is a Uri whose path lies in app storage while
 * copying is on.
 */
package com.motorola.mobiledesktop.files;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.motorola.mobiledesktop.MobileDesktopApplication;

import app.util.AppLog;
import app.util.FileHelper;

import java.util.ArrayList;
import java.util.List;

import fileunion.util.FileUtils;

public class FilesSendPrepareModel {

    private List<Uri> uris;
    private List<String> pathList = null;
    private TransferStateListener listener;
    private String uniqueId;
    private boolean copyFiles = true;
    // Time stamp taken when the model is created.
    private String sessionId;

    public FilesSendPrepareModel(List<Uri> uris, boolean copyFiles) {
        this.uris = uris;
        this.copyFiles = copyFiles;
        this.sessionId = String.valueOf(System.currentTimeMillis());
        uniqueId = FileHelper.createUniqueId();
    }

    public void setListener(TransferStateListener listener) {
        this.listener = listener;
    }

    public List<String> getPathList() {
        return pathList;
    }

    public void preparePaths() {
        if (uris != null && uris.size() > 0) {
            // Resolution and copying touch storage, so they run off the caller's thread; each call
            // to preparePaths starts a new thread.
            new Thread(() -> {
                ArrayList<String> filePaths = new ArrayList<>();

                for (Uri uri : uris) {
                    String realPath = FileUtils.getRealPathFromUri(MobileDesktopApplication.getAppContext(), uri);
                    if (TextUtils.isEmpty(realPath)) {
                        realPath = FileUtils.getFilePath(MobileDesktopApplication.getAppContext(), uri);
                    }

                    // Copies when no path was found at all, or when the path is in app storage and
                    // copyFiles is true.
                    if (TextUtils.isEmpty(realPath) || (!TextUtils.isEmpty(realPath) && FileHelper.isInAppStorage(realPath) && copyFiles)) {
                        realPath = FileHelper.copyFileToCache(uri, sessionId, copyFiles);
                    }

                    filePaths.add(realPath);
                }

                // Set from the worker thread before the callback is posted; getPathList returns
                // null until then.
                pathList = filePaths;
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The listener is read here on the main thread, so setListener must have been
                    // called by the time this runs.
                    listener.getPathSuccess(filePaths);
                });
            }).start();
        } else {
            // With no Uris nothing is posted and the listener is never called.
            AppLog.info("FilesSendPrepareModel", "Uri is empty");
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public interface TransferStateListener {
        void getPathSuccess(List<String> filePathList);
    }
}
