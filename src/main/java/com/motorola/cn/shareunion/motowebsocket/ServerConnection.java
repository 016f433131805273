/*
 * Runs the server side of a share session over Netty. The constructor wires the listeners of the
 * message formatter and the read callback, then lets serverBean open host and port and call back
 * to install the pipeline and record the channel. Inbound messages go through dispatchMessage,
 * which handles WebSocket upgrades, /download and /thumbnail requests, text frames and close
 * frames, and answers anything else with 404. Share offers go out as "sendRequest" text frames on
 * the current WebSocket context. Task state lives in cache maps keyed by task id, and serverBean
 * holds the current channel, context and handshaker.
 */
package com.motorola.cn.shareunion.motowebsocket;

import android.os.ParcelFileDescriptor;

import app.runtime.RuntimeSettings;
import fileunion.util.DeviceInfo;
import fileunion.util.FileUnionLog;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.util.concurrent.GenericFutureListener;
import io.netty.util.internal.logging.InternalLoggerFactory;
import io.netty.util.internal.logging.JdkLoggerFactory;

import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class ServerConnection {
    private static final String logTag = "h";
    private ConnectLongServerBean serverBean = new ConnectLongServerBean();
    private final ConnectLongServerCache cache = new ConnectLongServerCache();
    private final WsMessageFormatServer messageFormatter = new WsMessageFormatServer();
    private final ServerChannelReadCallback channelReadCallback = new ServerChannelReadCallback();

    private ShareProgressReporter progressReporter = null;

    /**
     * The bean listener is set before initBaseWifi(host, port) is called, so the initFuture and
     * initGroup callbacks are in place when the bean uses them.
     */
    ServerConnection(ConnectService service, String host, int port) throws java.io.IOException {
        registerMessageListeners();
        registerReadCallbacks();
        serverBean.setConnectService(service);
        initTaskController();
        serverBean.setListener(new ConnectLongServerBean.OnLongServerBeanListener() {
            @Override
            public void initFuture(ChannelFuture future) {
                onChannelConnected(future);
            }

            @Override
            public void initGroup(SocketChannel socketChannel) {
                initChannelHandlers(socketChannel);
            }
        });
        serverBean.initBaseWifi(host, port);
    }

    /**
     * The reporter is built from serverBean's ConnectService, so the constructor must call
     * setConnectService before this method.
     */
    private void initTaskController() {
        progressReporter = new ShareProgressReporter(serverBean.getConnectService());
        serverBean.initStartData();
    }

    private void registerReadCallbacks() {
        ServerChannelReadCallback.OnServerChannelReadCallbackListener callbackListener = new ServerChannelReadCallback.OnServerChannelReadCallbackListener() {
            @Override
            public void cancelAndException(String taskId, boolean isException, String errReason) {
                finishTask(taskId, isException, errReason);
            }

            @Override
            public void readWebsocket(FullHttpRequest request, ChannelHandlerContext ctx) {
                // The request URI serves as the WebSocket URL, with no subprotocols and extensions
                // allowed. newHandshaker returns null for an unsupported protocol version, which
                // gets the version-unsupported reply.
                WebSocketServerHandshakerFactory wsFactory = new WebSocketServerHandshakerFactory(request.uri(), null, true);
                serverBean.setCurWebsocketServerHandshaker(wsFactory.newHandshaker(request));
                if (serverBean.getCurWebsocketServerHandshaker() == null)
                    WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                else {
                    // The context is stored before the handshake, so sendTextFrame and
                    // writeAndFlush target this connection, and onCompleteOpen runs once the
                    // handshake future completes.
                    serverBean.setCurChannelHandlerContext(ctx);
                    serverBean.getCurWebsocketServerHandshaker().handshake(ctx.channel(), request)
                            .addListener(new GenericFutureListener<ChannelFuture>() {
                                @Override
                                public void operationComplete(ChannelFuture future) {
                                    channelReadCallback.onCompleteOpen(messageFormatter);
                                }
                            });
                }
            }

            @Override
            public void sendResponse(ChannelHandlerContext ctx, HttpResponse response, boolean close) {
                sendHttpResponse(ctx, response, close);
            }

            @Override
            public void sendSingleMsg(String msgStr) {
                sendTextFrame(msgStr);
            }

            @Override
            public void updateContextTaskIdCache(ChannelHandlerContext ctx, String taskId) {
                cache.getContextTaskCache().put(ctx, taskId);
            }

            @Override
            public void updateProgressCache(String taskId, long[] sizes) {
                cache.getProgressCache().put(taskId, sizes);
            }

            @Override
            public void updateTaskIdStreamCache(String taskId, InputStream ins, OutputStream os, ArchiveStream.ArchiveType type, ShareFiles shareFiles, ParcelFileDescriptor[] fds) {
                // The lock matches the one in onSuccess, because the download runnable gets this
                // same map and runs on the executor thread.
                synchronized( cache.getTaskStreamCache()) {
                    cache.getTaskStreamCache().put(taskId, ins);
                }
                // The runnable shares the live progress and stream maps and the current WebSocket
                // context rather than getting per-task copies.
                ServerFileDownloadRunnable downloadTask = new ServerFileDownloadRunnable(os, type, shareFiles,
                        progressReporter, taskId, cache.getProgressCache(), cache.getTaskStreamCache(),
                        serverBean.getCurChannelHandlerContext(), messageFormatter, fds);
                serverBean.getReceiveDownloadExecutor().execute(downloadTask);
            }
        };
        channelReadCallback.setListener(callbackListener);
    }

    private void registerMessageListeners() {
        WsMessageFormatServer.OnWebSocketHandlerServerListener listener = new WsMessageFormatServer.OnWebSocketHandlerServerListener() {
            @Override
            public void onSuccess(String taskId) {
                // The result is null when the task id is unknown or already removed, and then
                // onShareCompleted is skipped, so a repeated success for one task reports once.
                ShareFiles result = cache.getShareFilesCache().remove(taskId);
                boolean isEmpty = result == null;
                // Replace the task's stream with the shared empty marker stream
                synchronized (cache.getTaskStreamCache()) {
                    cache.getTaskStreamCache().put(taskId, RuntimeSettings.emptyStream);
                }
                cache.getSurfaceCache().remove(taskId);
                cache.getProgressCache().remove(taskId);
                if (!isEmpty)
                    serverBean.getConnectService().getShareCallback().onShareCompleted(taskId, null, false);
            }

            @Override
            public void otherCancel(String taskId, boolean isException, String errReason) {
                finishTask(taskId, isException, errReason);
            }

            @Override
            public void writeAndFlush(Object object) {
                serverBean.getCurChannelHandlerContext().writeAndFlush(object);
            }
        };
        messageFormatter.setListener(listener);
    }

    /**
     * The Upgrade header is matched case-insensitively. Other requests are routed by URI prefix,
     * so for example "/download?x" goes to handleDownload.
     */
    private void dispatchHttpRequest(ChannelHandlerContext ctx, Object msg) {
        FullHttpRequest request = (FullHttpRequest) msg;
        String upgrade = request.headers().get("Upgrade");
        // WebSocket handshake
        if ("websocket".equalsIgnoreCase(upgrade)) {
            channelReadCallback.handleWebSocket(ctx, request, serverBean.getCurChannelHandlerContext());
            return;
        }
        String uri = request.uri();
        if (uri.startsWith("/download")) {
            channelReadCallback.handleDownload(ctx, request, cache.getShareFilesCache(), serverBean.getConnectService());
        } else if (uri.startsWith("/thumbnail")) {
            channelReadCallback.handleSurfaceCover(ctx, request, cache.getShareFilesCache(), cache.getSurfaceCache());
        } else {
            sendHttpResponse(ctx, new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND), false);
        }
    }

    private void onChannelConnected(ChannelFuture future) {
        serverBean.setCurChannel(future.channel());
        // Once the channel closes, the bean is cleared and the context is set to null, which makes
        // sendTextFrame a no-op.
        serverBean.getCurChannel().closeFuture().addListener(new GenericFutureListener<ChannelFuture>() {
            @Override
            public void operationComplete(ChannelFuture future) {
                serverBean.clear();
                serverBean.setCurChannelHandlerContext(null);
            }
        });
    }

    private void initChannelHandlers(SocketChannel socketChannel) {
        PipelineConfigurator.configurePipeline(socketChannel)
                .addLast(
                        (ChannelHandler) (new SimpleChannelInboundHandler<Object>() {

                    // If the main WebSocket context goes inactive, the whole connection is treated
                    // as failed. Any other context is a per-task HTTP connection, whose task id
                    // comes from contextTaskCache, or null if none was recorded.
                    public void channelInactive(ChannelHandlerContext ctx) {

                        if (ctx == serverBean.getCurChannelHandlerContext())
                            channelReadCallback.onChannelException();
                        else
                            channelReadCallback.handleException(cache.getContextTaskCache().get(ctx));
                    }

                    protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
                        dispatchMessage(ctx, msg);
                    }
                }));
    }

    private void dispatchMessage(ChannelHandlerContext ctx, Object msg) {
        if (msg instanceof FullHttpRequest) {
            dispatchHttpRequest(ctx, msg);
        } else if (msg instanceof TextWebSocketFrame) {
            channelReadCallback.onFrameMessage((TextWebSocketFrame) msg, messageFormatter);
        } else if (msg instanceof CloseWebSocketFrame) {
            channelReadCallback.onFrameClose((CloseWebSocketFrame) msg, serverBean.getCurWebsocketServerHandshaker(), serverBean.getCurChannelHandlerContext());
        } else {
            FileUnionLog.error(logTag, "refuse message: " + msg);
            sendHttpResponse(ctx, new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND), false);
        }
    }


    /**
     * When maxCount is 1 and any task is already cached, the new task is cancelled with code 2 and
     * never sent. With maxCount 3, or with an empty cache, it always proceeds.
     */
    void startSendFile(ShareFiles shareFiles, byte[] thumbnail, int maxCount) {
        FileUnionLog.debug(logTag, "toStartSendFile(" + shareFiles + ")");
        if (maxCount == 1 && cache.getShareFilesCache().size() >= 1) {
            serverBean.getConnectService().getShareCallback().onShareCancelled(shareFiles.taskId, Boolean.FALSE, 2);
        } else {
            cache.getShareFilesCache().put(shareFiles.taskId, shareFiles);
            // buildTaskJson is told whether a thumbnail exists, and the bytes are cached under the
            // task id for later /thumbnail requests.
            JSONObject json = messageFormatter.buildTaskJson(shareFiles, thumbnail != null);
            if (thumbnail != null)
                cache.getSurfaceCache().put(shareFiles.taskId, thumbnail);
            String jsonStr = messageFormatter.createAction("sendRequest", json).toString();
            sendTextFrame(jsonStr);
        }
    }

    /**
     * finishTask is always called with isException false here, so a timeout takes the status-frame
     * path. The flag only chooses an errReason of "timeout" or null.
     */
    void handleTimeout(String taskId, boolean isException) {
        String errReason = null;
        if (isException)
            errReason = "timeout";
        finishTask(taskId, false, errReason);
    }

    /**
     * Unknown task ids return at once. Otherwise the reason code stays -1 unless isException, when
     * it comes from errReason. Without an exception the peer gets a "status" frame with state 3.
     * With one, the cancellation is reported locally through progressReporter.
     */
    public void finishTask(String taskId, boolean isException, String errReason) {
        ShareFiles shareFiles = cache.getShareFilesCache().get(taskId);
        if (shareFiles == null) {
            return;
        }
        int errReasionCode = -1;
        if (isException)
            errReasionCode = DeviceInfo.getReasonCode(errReason);
        // disTask runs before chectReason, so the reason is worked out after the task's cache
        // entries are handled.
        cache.disTask(taskId);
        int resonCode = cache.chectReason(shareFiles, isException, errReasionCode, errReason);
        if (!isException) {
            String content = DeviceInfo.getReasonContent(resonCode, errReason);
            sendTextFrame(messageFormatter.createAction("status", messageFormatter.buildStatusJson(taskId, content, 3)).toString());
        } else
            progressReporter.notifyCancelled(taskId, true, resonCode);
    }

    /**
     * Cached data is cleared before the close. The close then fires the closeFuture listener from
     * onChannelConnected, which resets serverBean.
     */
    void closeConnection() {
        cache.clearData();
        serverBean.getCurChannel().close();
    }


    /**
     * When isKeepAlive is false, the channel is closed after the write completes, so the response
     * is flushed first.
     */
    private void sendHttpResponse(ChannelHandlerContext ctx, HttpResponse res, boolean isKeepAlive) {
        ChannelFuture f = ctx.writeAndFlush(res);
        if (!isKeepAlive) {
            f.addListener(ChannelFutureListener.CLOSE);
        }
    }

    /**
     * Frames are dropped without error while there is no WebSocket context, that is before a
     * handshake or after the channel closes.
     */
    private void sendTextFrame(String str) {
        if (serverBean.getCurChannelHandlerContext() != null)
            serverBean.getCurChannelHandlerContext().writeAndFlush(new TextWebSocketFrame(str));
    }

    static {
        // This runs at class load, before any channel is created, so Netty's internal logging goes
        // through java.util.logging.
        InternalLoggerFactory.setDefaultFactory(JdkLoggerFactory.INSTANCE);
    }
}
