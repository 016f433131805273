/*
 * Sends phone files to a remote desktop client by drag and drop, in two phases.
 * sendFilesFromRemote remembers the client, announces the drag under service id 7 and queues the
 * URIs. When handleMessage later gets command 22, it takes the oldest queued list and
 * prepareFileEx hands the resolved paths to the native Api transfer; command 21 discards that list
 * instead. When the transfer reports ready, sendPcStartDownload tells the client under service id
 * 2 where and how to download, and each transfer event is relayed to one optional
 * RemoteSendFilesCallback.
 */
package com.motorola.mobiledesktop.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import api.Api;
import api.SendFilesCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.service.beans.DragData;
import com.motorola.mobiledesktop.service.beans.DropData;
import com.motorola.mobiledesktop.service.beans.FileExSendData;

import app.util.AppLog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DragDropFilesManager {
    private static final String TAG = "DragDropFilesManager";

    /**
     * Only the DATA column is queried; getFilePath reads the file path of the first matching row
     * from it.
     */
    private static final String[] projection = {MediaStore.Images.Media.DATA};

    private static volatile DragDropFilesManager sInstance;

    private final Context context;
    private final R4ConnectivityManager connectivityManager;
    /**
     * FIFO of dragged URI lists: one list is added per accepted sendFilesFromRemote call and one
     * is removed per drop (22) or cancel (21) reply, so each reply pairs with the oldest
     * outstanding drag.
     */
    private final Queue<List<Uri>> pendingDrops = new ConcurrentLinkedQueue<>();

    private RemoteSendFilesCallback sendFilesCallback;
    /**
     * Client from the latest sendFilesFromRemote call, overwritten even with null; sendDragFiles,
     * getRemoteUser and sendPcStartDownload all use it.
     */
    private RemoteClient remoteClient;

    private DragDropFilesManager(Context context) {
        this.context = context.getApplicationContext();
        this.connectivityManager = R4ConnectivityManager.getInstance(context);
    }

    /**
     * Uses the RDP helper's current client, not the one remembered here; with no client, dragging
     * is reported unsupported. The level comes from ServiceIdMapper.lookup(1, real device id), so
     * a level of 1 gives false and 3 gives true.
     */
    public boolean isRfaSupportDrag() {
        boolean support = false;
        RemoteClient client = RdpServiceHelper.getInstance(context).currentClient();
        if (client == null) {
            return false;
        }

        int level = ServiceIdMapper.getInstance().lookup(1, client.getRealDeviceId());

        AppLog.debug(TAG, "isRfaSupportDrag:" + level);
        // dragging needs level 2 or higher on the remote device
        if (level >= 2) {
            support = true;
        }

        return support;
    }

    /**
     * Notifies the callback, then drops the oldest queued list so a later drop cannot send the
     * cancelled files; with an empty queue the poll just returns null.
     */
    public void cancelPullFiles() {
        AppLog.debug(TAG, "rfaCancelPullFiles");

        if (sendFilesCallback != null) {
            sendFilesCallback.onCancelDrag();
        }

        pendingDrops.poll();
    }

    public static DragDropFilesManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DragDropFilesManager.class) {
                if (sInstance == null) {
                    sInstance = new DragDropFilesManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * A file URI gives its path directly; any other URI is queried through the content resolver
     * and the first row's DATA value is returned. The result is null for a null URI, no cursor or
     * no rows, and for any exception, which is logged; getColumnIndexOrThrow throws, for example,
     * when the provider lacks the column. Try-with-resources closes the cursor on every exit.
     */
    private String getFilePath(final Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (final Cursor cursor = context.getContentResolver()
                .query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
            return path;
        } catch (Exception e) {
            AppLog.warn(TAG, "appendFileNamePath", e);
        }

        return null;
    }

    /**
     * The anonymous TypeToken keeps the generic type WsData<DropData> for Gson. Command 22 carries
     * the target path for the pending files, and commands other than 22 and 21 are ignored.
     */
    public void handleMessage(RemoteClient remoteClient, String jsonStr) {
        AppLog.debug(TAG, "handlerRemoteMsg");
        WsData<DropData> wsData = new Gson().fromJson(jsonStr,
                new TypeToken<WsData<DropData>>() {
                }.getType());
        DropData remoteData = wsData.getData();
        switch (remoteData.getCmd()) {
            case 22:
                dropFiles(remoteData.getPath());
                break;
            case 21:
                cancelPullFiles();
                break;
            default:
                break;
        }
    }

    /**
     * Skipped when no client is remembered. The service id is set on the shared client object
     * before sending and stays 7 until sendPcStartDownload sets it to 2.
     */
    public void sendDragFiles(List<String> fileNames) {
        AppLog.debug(TAG, "sendDragFiles");
        if (remoteClient != null) {
            DragData data = new DragData("1.0.0",
                    2, fileNames);
            remoteClient.setServiceId(7);
            connectivityManager.sendData(remoteClient, data);
        }
    }

    private String getRemoteUser() {
        if (remoteClient != null) {
            return remoteClient.getUser();
        } else {
            return "";
        }

    }

    /**
     * Nothing is sent and onDrop is not called when no drag is queued or the queued list is empty.
     * Otherwise onDrop fires right after prepareFileEx returns.
     */
    private void dropFiles(String path) {
        AppLog.debug(TAG, "dropFiles:" + path);
        List<Uri> uris = pendingDrops.poll();
        if (uris != null && uris.size() > 0) {
            prepareFileEx(uris, path);
            if (sendFilesCallback != null) {
                sendFilesCallback.onDrop();
            }
        }
    }

    /**
     * Uses the values from the transfer's onReady: the long port is narrowed to int, auto-download
     * and specified path are switched on, and filePath is the target path from command 22.
     */
    private void sendPcStartDownload(String fingerprint, long port, String filePath, String token) {
        AppLog.debug(TAG, "sendPcStartDownload");
        FileExSendData data = new FileExSendData("1.0.0",
                2, (int) port);

        data.setFingerprint(fingerprint);
        data.setAutoDownload(true);
        data.setSpecifiedPath(true);
        data.setFilePath(filePath);
        data.setToken(token);

        remoteClient.setServiceId(2);
        connectivityManager.sendData(remoteClient, data);
    }

    public void setSendFilesCallback(RemoteSendFilesCallback sendFilesCallback) {
        AppLog.debug(TAG, "setSendRemoteFilesCallback");
        this.sendFilesCallback = sendFilesCallback;
    }

    /**
     * The client field is replaced before the checks, so even a rejected call changes it. Names
     * are collected only for a single URI: one URI resolving to /sdcard/Download/a.pdf announces
     * [a.pdf], while three URIs announce an empty list, yet all three are still queued.
     */
    public void sendFilesFromRemote(List<Uri> uris, RemoteClient remoteClient) {
        AppLog.debug(TAG, "sendFilesFromRemote");
        this.remoteClient = remoteClient;

        if (uris == null || uris.isEmpty() || this.remoteClient == null) {
            return;
        }

        List<String> fileNames = new ArrayList<>();
        if (uris.size() == 1) {
            for (Uri uri : uris) {
                String fileName = getFileName(uri);
                if (!TextUtils.isEmpty(fileName)) {
                    fileNames.add(fileName);
                }
            }
        }

        sendDragFiles(fileNames);
        pendingDrops.add(uris);
    }

    /**
     * Returns the last path element, so /storage/emulated/0/DCIM/x.jpg gives x.jpg; null when no
     * path resolves.
     */
    private String getFileName(Uri uri) {
        String path = getFilePath(uri);
        return TextUtils.isEmpty(path) ? null : Paths.get(path).getFileName().toString();
    }

    /**
     * URIs without a resolvable path are skipped, so two URIs with one unresolved give a
     * one-element JSON array. The callbacks below read sendFilesCallback as each event arrives, so
     * a callback that is set or cleared later is honoured.
     */
    public void prepareFileEx(List<Uri> uriList, final String filePath) {
        AppLog.debug(TAG, "prepareFileEx");
        List<String> filePathList = new ArrayList<>();
        for (Uri uri : uriList) {
            String path = getFilePath(uri);
            if (!TextUtils.isEmpty(path)) {
                filePathList.add(path);
            }
        }

        String json = new Gson().toJson(filePathList);
        Api.fileTransfer_SendFilesJsonAsync(json, context.getCacheDir().toString(), DesktopUtils.getDeviceId(context), getRemoteUser(), new SendFilesCallback() {
            @Override
            public void onComplete(String requestId, int type,
                                   long totalSize) {
                AppLog.debug(TAG, "prepareFileEx onComplete requestId:" + requestId
                        + ", type:" + type + ", totalSize:" + totalSize);
                if (sendFilesCallback != null) {
                    sendFilesCallback.onComplete(requestId, type, totalSize);
                }

            }

            @Override
            public void onFailure(String requestId, int type, int code,
                                  String reason) {
                AppLog.debug(TAG, "prepareFileEx onFailure requestId:" + requestId
                        + ", type:" + type + ", code:" + code + ", reason:" + reason);
                if (sendFilesCallback != null) {
                    sendFilesCallback.onFailure(requestId, type, code, reason);
                }

            }

            @Override
            public void onProgress(String requestId, int type, long totalSize,
                                   long completedSize) {
                AppLog.debug(TAG, "prepareFileEx onProgress requestId:" + requestId
                        + ", type:" + type + ", totalSize:" + totalSize + ", completedSize:" + completedSize);

                if (sendFilesCallback != null) {
                    sendFilesCallback.onProgress(requestId, type, totalSize, completedSize);
                }

            }

            @Override
            public void onReady(String requestId, String fingerprint,
                                String token, long port) {
                AppLog.debug(TAG, "prepareFileEx onReady requestId:" + requestId
                        + ", port:" + port + ", fingerprint:" + fingerprint);
                // The client is told to download before onReady is relayed.
                sendPcStartDownload(fingerprint, port, filePath, token);
                if (sendFilesCallback != null) {
                    sendFilesCallback.onReady(requestId, fingerprint, token, port);
                }

            }

            @Override
            public boolean onRequest(String requestId, int type,
                                     String message) {
                AppLog.debug(TAG, "prepareFileEx onRequest " + message);
                if (sendFilesCallback != null) {
                    sendFilesCallback.onRequest(requestId, type, message);
                }

                // The request is always accepted; the relayed callback's own answer is ignored.
                return true;
            }

            @Override
            public void onStart(String requestId, int type,
                                long totalSize) {
                AppLog.debug(TAG, "prepareFileEx onStart requestId:" + requestId
                        + ", type:" + type + ", totalSize:" + totalSize);
                if (sendFilesCallback != null) {
                    sendFilesCallback.onStart(requestId, type, totalSize);
                }

            }
        }, 1L, "");
    }

    /**
     * Adds two drag events to the transfer callback: onDrop after a drop starts a transfer, and
     * onCancelDrag on command 21.
     */
    public interface RemoteSendFilesCallback extends SendFilesCallback{
        void onDrop();
        void onCancelDrag();
    }
}
