/*
 * Handles HTTP and WebSocket requests that reach the server channel of a share link, and turns
 * each into a response or a cache update through the listener. A cover request returns the cover
 * bytes cached for a task. A download request opens a pipe and registers both ends with the
 * listener under the task key. It then streams the pipe's read end back as a chunked HTTP body. A
 * WebSocket request is passed on only when no socket is open yet and the path is "/websocket".
 * Replies built here go out through the listener set by setListener; the download body alone is
 * written straight to ctx.
 */
package com.motorola.cn.shareunion.motowebsocket;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import fileunion.util.FileUnionLog;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpChunkedInput;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.stream.ChunkedStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerChannelReadCallback {

    private static final String tag = ServerChannelReadCallback.class.getSimpleName();

    /**
     * Does the actual sending and owns the per-task caches; while it is null, every reply and
     * cache update built here is dropped.
     */
    private OnServerChannelReadCallbackListener listener;

    /**
     * Returns 400 unless the request is a GET, names a taskId present in mTaskFileCache, and has
     * bytes for that id in mTaskSurfaceCoverCache. For example, "?taskId=7" with a file entry for
     * "7" but no cover bytes still gets 400.
     */
    public void handleSurfaceCover(ChannelHandlerContext ctx, FullHttpRequest request, HashMap<String, ShareFiles> mTaskFileCache, HashMap<String, byte[]> mTaskSurfaceCoverCache) {
        FileUnionLog.debug(tag, "channelReadSurfaceCover httpRequest=" + request);

        boolean bad = false;
        boolean validKey = false;
        String taskKey = null;

        if (!HttpMethod.GET.equals(request.method())) {
            bad = true;
        }
        if (!bad) {
            // If taskId is repeated, only its first value is used; a missing or empty value marks
            // the request bad.
            Map<String, List<String>> parameters = new QueryStringDecoder(  request.uri()).parameters();
            taskKey = firstParameter(parameters, "taskId");
            if (TextUtils.isEmpty(taskKey) || mTaskFileCache.get(taskKey) == null) {
                bad = true;
            }
            if (!TextUtils.isEmpty(taskKey) && mTaskSurfaceCoverCache.get(taskKey) != null) {
                validKey = true;
            }
        }
        // validKey is tested on its own because the file check sets only bad, so a known task
        // without a cover still fails here.
        if (bad || !validKey) {
            if (listener != null) {
                listener.sendResponse(ctx, new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.BAD_REQUEST), HttpUtil.isKeepAlive(request));
            }
        } else {
            // copiedBuffer copies the array, so the cached entry stays independent of this
            // response's buffer.
            DefaultFullHttpResponse response = new DefaultFullHttpResponse(
                    HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.copiedBuffer(mTaskSurfaceCoverCache.get(taskKey)));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_OCTET_STREAM)
                    .set(HttpHeaderNames.CONTENT_LENGTH, mTaskSurfaceCoverCache.get(taskKey).length);
            if (listener != null) {
                listener.sendResponse(ctx, response, HttpUtil.isKeepAlive(request));
            }
       }
    }

    /**
     * With a task id, that task alone is cancelled and the peer is told to erase it; without one,
     * the whole client connection is reported as failed.
     */
    public void handleException(String taskId) {
        if (taskId != null) {
            cancelWithException(taskId);
        } else {
            onChannelException();
        }
    }

    /**
     * A non-GET request or a missing taskId leaves files null, which gives 404, the same as an
     * unknown task. The request's Content-Type picks the archive type, which is used both for the
     * response header and for the stream cache.
     */
    public void handleDownload(ChannelHandlerContext ctx, FullHttpRequest request, HashMap<String, ShareFiles> mTaskFileCache, ConnectService connectService) {
        FileUnionLog.debug(tag, "channelReadDownload request=" + request);

        boolean bad = false;
        String taskKey = null;
        if (!HttpMethod.GET.equals(request.method())) {
            bad = true;
        }

        if (!bad) {
            Map<String, List<String>> parameters = new QueryStringDecoder(request.uri()).parameters();
            taskKey = firstParameter(parameters, "taskId");
            if (TextUtils.isEmpty(taskKey)) {
                bad = true;
            }
        }

        final ArchiveStream.ArchiveType type = ArchiveStream.typeFromMime(request.headers().get(HttpHeaderNames.CONTENT_TYPE));
        ShareFiles files = bad ? null : mTaskFileCache.get(taskKey);
        boolean failed = false;
        if (files == null) {
            failed = true;
        } else {
            if (listener != null) {
                // One progress slot per file, all starting at zero; for example, a fileCount of 3
                // gives long[3].
                listener.updateProgressCache(taskKey, new long[files.fileCount]);
            }
            try {
                // createPipe returns the read end first and the write end second. Data written to
                // the write end, which is handed to the listener, comes out of the read end as the
                // HTTP body.
                ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();

                final BufferedInputStream input = new BufferedInputStream(new FileInputStream(pipe[0].getFileDescriptor()));
                OutputStream output = new BufferedOutputStream(new FileOutputStream(pipe[1].getFileDescriptor()));
                if (listener != null) {
                    // The channel and the two stream ends are stored under the task key, so later
                    // code can reach the transfer from either the channel or the task.
                    listener.updateContextTaskIdCache(ctx, taskKey);
                }
                if (listener != null) {
                    listener.updateTaskIdStreamCache(taskKey, input, output, type, files, pipe);
                }
                final IShareProcessCallback cb = connectService.getShareProcessCallback();
                if (null != cb) {
                    // The total size is reported before any body bytes are written.
                    cb.onShareConfirmed(taskKey, files.totalSize);
                }
                HttpResponse out = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
                // No Content-Length is set; with chunked encoding the body ends when the pipe's
                // read end reaches end of stream.
                out.headers().set(HttpHeaderNames.TRANSFER_ENCODING, HttpHeaderValues.CHUNKED);
                if (type == ArchiveStream.ArchiveType.TAR) {
                    out.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/x-tar");
                } else {
                    out.headers().set(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_OCTET_STREAM);
                }

                // The header is only queued here; the writeAndFlush below sends it together with
                // the first chunks.
                ctx.write(out);

                // Reads from the pipe in chunks of 262144 bytes (256 KiB).
                ctx.writeAndFlush(new HttpChunkedInput(new ChunkedStream(input, 262144)));
            } catch (IOException ie) {
                // Raised by createPipe or by opening the streams; the file entry is known, so the
                // reply is 500 rather than 404.
                failed = true;
            }
        }
        if (failed) {
            // An unknown task is reported as missing, a failed pipe as a server error
            if (files == null) {
                if (listener != null) {
                    listener.sendResponse(ctx, new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND), HttpUtil.isKeepAlive(request));
                }
            } else {
                if (listener != null) {
                    listener.sendResponse(ctx, new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.INTERNAL_SERVER_ERROR), HttpUtil.isKeepAlive(request));
                }
            }
        }
    }

    /**
     * Allows one WebSocket per server: a non-null mServerchannelHandlerContext means a socket is
     * already open, so the request is refused with 403 and the connection is not kept alive. The
     * URI must equal "/websocket" ignoring case, so a query string is also refused.
     */
    public void handleWebSocket(ChannelHandlerContext ctx, FullHttpRequest request, ChannelHandlerContext mServerchannelHandlerContext ) {
        FileUnionLog.debug(tag, "channelReadWebSocket request=" + request);
        if (mServerchannelHandlerContext != null) {
            if (listener != null) {
                listener.sendResponse(ctx, new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FORBIDDEN), false);
            }
            return;
        }
        if (!request.uri().equalsIgnoreCase("/websocket")) {
            if (listener != null) {
                listener.sendResponse(ctx, new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FORBIDDEN), false);
            }
            return;
        }
        if(listener != null) {
            listener.readWebsocket(request, ctx);
        }
    }

    public void onFrameMessage(TextWebSocketFrame frame, WsMessageFormatServer mWsHandler) {
        FileUnionLog.debug(tag, "onFrameMessage message=" + frame.text());

        mWsHandler.dispatch(frame.text());
    }

    public void onChannelException() {
        FileUnionLog.debug(tag, "onChannelException");

        ShareTaskManager.getInstance().onClientConnectResult(false);
    }

    /**
     * A null frame skips the closing handshake, but the client is still reported as disconnected.
     */
    public void onFrameClose(CloseWebSocketFrame frame, WebSocketServerHandshaker mHandshaker, ChannelHandlerContext ctx) {
        if (frame != null) {
            FileUnionLog.debug(tag, "onFrameClose frame=" + frame.reasonText());

            mHandshaker.close(ctx.channel(), frame);
        }
        ShareTaskManager.getInstance().onClientConnectResult(false);
    }

    /**
     * Cancels the task through the listener, asks for the remote copy to be erased, and passes no
     * reason text.
     */
    public void cancelWithException(String taskKey) {
        FileUnionLog.debug(tag, "cancelWithException(" + taskKey + ")");
        if (listener != null) {
            listener.cancelAndException(taskKey, true, null);
        }
    }

    /**
     * Starts the negotiation by sending a versionNegotiation action with the supported versions
     * and version 1. The peer's ack is handled by WsMessageFormatServer.onAck, which passes the
     * agreed version to sendChunk.
     */
    public void onCompleteOpen(WsMessageFormatServer wsHandler) {
        FileUnionLog.debug(tag, "onCompleteOpen");

        JSONObject jsonObject = new JSONObject();
        try {
            ShareMessageHandler.addVersions(jsonObject);
            jsonObject.put("version", 1);
            if(listener != null) {
                listener.sendSingleMsg(wsHandler.createAction("versionNegotiation", jsonObject).toString());
            }
        } catch (JSONException e) {
            // On a JSON failure nothing is sent, so no negotiation starts.
            FileUnionLog.error(tag, "", e);
        }
    }

    public void setListener(OnServerChannelReadCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null both when the key is absent and when its list is empty.
     */
    private static String firstParameter(Map<String, List<String>> parameters, String name) {
        List<String> values = parameters.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * Implemented by the owner of the server channel, which writes the replies and holds the
     * caches keyed by task id.
     */
    public interface OnServerChannelReadCallbackListener {
        void sendSingleMsg(String msg);
        void sendResponse(ChannelHandlerContext ctx, HttpResponse response, boolean keepAlive);
        void readWebsocket(FullHttpRequest request, ChannelHandlerContext ctx);
        void cancelAndException(String taskKey, boolean eraseRemote, String reason);
        void updateProgressCache(String key, long[] progress);
        void updateContextTaskIdCache(ChannelHandlerContext ctx, String taskKey);
        void updateTaskIdStreamCache(String key, InputStream input, OutputStream out, ArchiveStream.ArchiveType type, ShareFiles files, ParcelFileDescriptor[] pipe);
    }
}
