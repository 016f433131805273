/*
 * Acts as a WebSocket client to a peer: connectOther opens the socket, incoming text goes to the
 * message formatter, and downloadFiles fetches a task's files with an HTTP GET on the same OkHttp
 * client. Per-task state lives in one shared cache, made of a status map and canceller and reason
 * maps that are drained when a cancel is reported. In the status map, null marks a requested task
 * and RuntimeSettings.pauseLock marks one that failed or was cancelled. resetCache clears the
 * cache and the message sequence on each connect and disconnect.
 */
package com.motorola.cn.shareunion.motowebsocket;

import io.netty.handler.codec.http.HttpHeaderNames;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;
import okhttp3.WebSocket;

import org.json.JSONObject;

import fileunion.util.DeviceInfo;
import fileunion.util.FileUnionLog;
import app.runtime.RuntimeSettings;

public class ShareClient {

    private final static String TAG = "g";
    private final WifiLongClientCache cache = new WifiLongClientCache();
    private WifiLongClientBean clientBean = new WifiLongClientBean();
    private final WsMessageFormatClient messageFormatter = new WsMessageFormatClient();
    private final ClientWebSocketListener socketListener = new ClientWebSocketListener();
    private final ClientSocketFactory socketFactory = new ClientSocketFactory();

    ShareClient(ConnectService connectService) {
        setupMessageFormatter();
        setupSocketFactory();
        setupSocketListener();
        clientBean.setConnectService(connectService);
        // The OkHttp client is built around socketFactory, which asks clientBean for the local IP
        // whenever it needs a hostname.
        setupOkHttp();
    }

    private void setupSocketListener() {
        socketListener.setListener(new ClientWebSocketListener.onConnectedListener() {
            @Override
            public void onReceiveClose() {
                // On close, each task still marked null is reported to the UI with reason code 2
                // and re-marked with pauseLock, so a later checkCancelled for it takes the
                // cancelled path. setValue changes the entry in place, so iterating stays valid.
                Iterator<Map.Entry<String, Object>> entries = cache.getTaskStatusCache().entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, Object> entry = entries.next();
                    if (entry.getValue() == null) {
                        ShareTaskManager.getInstance()
                                .postErrorStatus(entry.getKey(), 2);
                        entry.setValue(RuntimeSettings.pauseLock);
                    }
                }
            }

            @Override
            public void setConnected(boolean connected) {
                clientBean.setCurConnected(connected);
            }

            @Override
            public void onReceiveFailure() {
                // Runs the same sweep as onReceiveClose, this time when the socket fails.
                Iterator<Map.Entry<String, Object>> entries = cache.getTaskStatusCache().entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, Object> entry = entries.next();
                    if (entry.getValue() == null) {
                        ShareTaskManager.getInstance()
                                .postErrorStatus(entry.getKey(), 2);
                        entry.setValue(RuntimeSettings.pauseLock);
                    }
                }
            }

            @Override
            public void onReceiveMsg(String text) {
                messageFormatter.dispatch(text);
            }
        });
    }

    private void setupSocketFactory() {
        socketFactory.setListener(new ClientSocketFactory.OnClientSocketFactoryListener() {
            @Override
            public String getHostname() {
                return clientBean.getLocalIp();
            }
        });
    }

    private void setupOkHttp() {
        clientBean.setWsClientOkHttp(PipelineConfigurator
                .createHttpClientBuilder().socketFactory(socketFactory).build());
    }

    private void setupMessageFormatter() {
        messageFormatter.setListener(new WsMessageFormatClient.OnWsMessageFormatClientListener() {

            @Override
            public void otherCancel(String taskId, boolean otherCancel, String otherInfo) {
                reportFailure(taskId, otherCancel, otherInfo);
            }

            @Override
            public void onSendRequest(String taskId) {
                // A null value is the pending state that the close and failure sweeps look for.
                cache.getTaskStatusCache().put(taskId, null);
            }

            @Override
            public boolean sendMsg(String message) {
                return sendMessage(message);
            }
        });
    }

    public boolean isConnected() {
        return clientBean.isCurConnected();
    }

    private void resetCache() {
        cache.clearData();
        messageFormatter.resetSequence();
    }

    public void downloadFiles(final ShareFiles files, final IShareProcessCallback callback) {
        // Reports cancelled or confirmed to the callback before any download work starts.
        checkCancelled(files, callback);
        // The receiver thread and the HTTP callback share this one flag: the cancel and finish
        // flags, the result reason and the file name map.
        final ClientReceiveFlag flag = new ClientReceiveFlag(files);

        // Runs on its own thread, and sendToOtherMsg wraps its JSON in a "status" action sent over
        // the WebSocket.
        ClientFileDownloadRunnable fileReceiver = new ClientFileDownloadRunnable(files, callback, clientBean.getConnectService());
        fileReceiver.setListener(new ClientFileDownloadRunnable.OnClientFileDownloadRunnableListener() {
            @Override
            public void sendToOtherMsg(JSONObject json) {
                sendMessage(messageFormatter.createAction("status", json).toString());
            }

            @Override
            public AtomicReference<String> getResultReason() {
                return flag.getResultReason();
            }

            @Override
            public AtomicBoolean getCancelFlag() {
                return flag.getCancelFlag();
            }

            @Override
            public AtomicBoolean getFinishFlag() {
                return flag.getFinishFlag();
            }

            @Override
            public HashMap<MotoShareFile, String> getFilesNameCollect() {
                return flag.getFileNameCollect();
            }

            @Override
            public void receiveCancel() {
                synchronized (cache.getClientLock()) {
                    try {
                        // The canceller and reason entries are removed as they are read, so each
                        // is reported once, and a missing entry gives false and 0.
                        boolean otherCancel = cache.getTaskCancellerCache().containsKey(files.taskId)
                                ? cache.getTaskCancellerCache().remove(files.taskId) : false;
                        int otherInfo = cache.getTaskReasonCache().containsKey(files.taskId)
                                ? cache.getTaskReasonCache().remove(files.taskId) : 0;
                        callback.onShareCancelled(files.taskId, otherCancel, otherInfo);
                    } catch (Exception e) {
                        FileUnionLog.error(TAG, "", e);
                    }
                }
            }
        });

        // The thread is started before the request is enqueued, and from then on both sides share
        // the same flag.
        new Thread(fileReceiver).start();

        // Builds a GET for this task on the peer's host and port, with the TAR MIME type as its
        // content type.
        Request request = buildDownloadRequest(files);
        FileUnionLog.debug(TAG, "downloadRequest download url=" + request);

        ClientFileDownloadCallback fileDownloadCallback = new ClientFileDownloadCallback(files, clientBean.getConnectService(), callback);
        fileDownloadCallback.setListener(new ClientFileDownloadCallback.OnClientFileDownloadCallbackListener() {

            @Override
            public HashMap<String, Object> getTaskStatusCache() {
                return cache.getTaskStatusCache();
            }

            @Override
            public void updateTaskStatusCache(String taskId, Object status) {
                cache.getTaskStatusCache().put(taskId, status);
            }

            @Override
            public void receiveFailure(String taskId, boolean otherCancel, String otherInfo) {
                reportFailure(taskId, otherCancel, otherInfo);
            }

            @Override
            public AtomicReference<String> getResultReason() {
                return flag.getResultReason();
            }

            @Override
            public AtomicBoolean getCancelFlag() {
                return flag.getCancelFlag();
            }

            @Override
            public AtomicBoolean getFinishFlag() {
                return flag.getFinishFlag();
            }

            @Override
            public HashMap<MotoShareFile, String> getFilesNameCollect() {
                return flag.getFileNameCollect();
            }
        });
        // enqueue returns at once, and OkHttp calls fileDownloadCallback on its own dispatcher
        // thread.
        clientBean.getWsClientOkHttp().newCall(request).enqueue(fileDownloadCallback);
    }

    /**
     * The new socket replaces the stored one, and sendMessage always uses whichever socket is
     * current.
     */
    private void connectWebSocket(String hostname, int port) {
        clientBean.setClientSocket(clientBean.getWsClientOkHttp().newWebSocket(new Request
                .Builder().url(ShareUrls.websocketUrl(hostname, port)).build(), socketListener));
    }

    public void connectOther(String hostname, int port, String localIp) {
        // Resetting first keeps cache entries and message numbering from an earlier peer out of
        // the new session.
        resetCache();
        clientBean.initStartConnectOther(hostname, port, localIp);
        connectWebSocket(hostname, port);
    }

    private void checkCancelled(ShareFiles files, IShareProcessCallback callback) {
        // Status is compared by identity with pauseLock, the marker the sweeps set. The inner
        // client lock is the same one receiveCancel takes, so the two never drain the canceller
        // and reason maps at the same time.
        synchronized (cache.getTaskStatusCache()) {
            Object status = cache.getTaskStatusCache().get(files.taskId);
            if (status == RuntimeSettings.pauseLock) {
                FileUnionLog.debug(TAG, "has cancelled");
                synchronized (cache.getClientLock()) {
                    boolean otherCancel = cache.getTaskCancellerCache().containsKey(files.taskId)
                            ? cache.getTaskCancellerCache().remove(files.taskId) : false;
                    int otherInfo = cache.getTaskReasonCache().containsKey(files.taskId)
                            ? cache.getTaskReasonCache().remove(files.taskId) : 0;
                    callback.onShareCancelled(files.taskId, otherCancel, otherInfo);
                }
            } else {
                callback.onShareConfirmed(files.taskId, files.totalSize);
            }
        }
    }

    private Request buildDownloadRequest(ShareFiles files) {
        return new Request.Builder()
                .url(ShareUrls.downloadUrl(clientBean.getHostName(), clientBean.getLocalPort(),
                        files.taskId))
                .header(HttpHeaderNames.CONTENT_TYPE.toString(),
                        ArchiveStream.ArchiveType.TAR.toString())
                .get()
                .build();
    }

    /**
     * For a peer cancel, reasonCode is parsed from otherInfo by DeviceInfo.parseIntOrDefault with
     * 0 as the default. For a local cancel, reasonCode stays 0 and otherInfo is replaced with
     * DeviceInfo.reasonText for the code that checkReason returns.
     */
    public void reportFailure(String taskId, boolean otherCancel, String otherInfo) {
        int reasonCode = 0;
        if (otherCancel) {
            reasonCode = DeviceInfo.parseIntOrDefault(otherInfo, 0);
        }

        int result = cache.checkReason(taskId, otherCancel, reasonCode, otherInfo);
        // A result of -999 stops here, before the cache update and before any message is sent.
        if (result == -999) {
            return;
        }

        if (!otherCancel) {
            otherInfo = DeviceInfo.reasonText(result, otherInfo);
        }
        cache.updateCache(taskId, otherCancel, result);

        // Only a locally started cancel is sent to the peer, as a "status" action with code 3, and
        // a peer's own cancel is not echoed back.
        if (!otherCancel) {
            sendMessage(messageFormatter.createAction("status",
                    messageFormatter.buildStatusJson(taskId, otherInfo, 3)).toString());
        }
    }

    public void requestSurfaceCover(String taskId, ISurfaceCallback callback, String clientInfo, ShareFiles files) {
        FileUnionLog.debug(TAG, "to request SurfaceCover");

        // Passes whatever the cover cache holds for this task, and the finish listener stores the
        // fetched bytes back under the same id.
        ClientSurfaceCoverRunnable runnable = new ClientSurfaceCoverRunnable(taskId,
                clientBean.getHostName(), clientBean.getLocalPort(),
                callback, clientInfo,
                files, cache.getTaskSurfaceCoverCache().get(taskId),
                clientBean.getWsClientOkHttp());
        runnable.setListener(new ClientSurfaceCoverRunnable.OnSurfaceCoverListener() {
            @Override
            public void onGetSurfaceCoverFinish(String taskId, byte[] bytes) {
                cache.getTaskSurfaceCoverCache().put(taskId, bytes);
            }
        });
        clientBean.getSurfaceCoverExecutor().execute(runnable);
    }

    private boolean sendMessage(String message) {
        WebSocket webSocket = clientBean.getClientSocket();
        // With no socket the message is dropped and false is returned. OkHttp's send also returns
        // false when the socket is closing or its outgoing queue is full.
        if (webSocket != null) return webSocket.send(message);
        return false;
    }

    public void disconnect() {
        // Cancels the connection first and then clears the cache, the same reset that connectOther
        // does.
        clientBean.cancelConnect();
        resetCache();
    }
}
