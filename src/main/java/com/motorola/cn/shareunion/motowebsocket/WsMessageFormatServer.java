/*
 * Handles messages that the sending side receives over the WebSocket. A status action reports how
 * a task ended, and the peer's ack to version negotiation starts the transfer. Success and
 * cancellation go to the listener, and each status is acked back as a text frame.
 */
package com.motorola.cn.shareunion.motowebsocket;

import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import fileunion.util.FileUnionLog;

import org.json.JSONObject;

public class WsMessageFormatServer extends ShareMessageHandler {

    private static final String tag = WsMessageFormatServer.class.getSimpleName();

    private OnWebSocketHandlerServerListener listener;

    @Override
    public void onAction(int id, String action, JSONObject message) {
        FileUnionLog.debug(tag, "receiveAction(" + id + ", " + action + ", " + message + ")");

        if ("status".equalsIgnoreCase(action)) {
            final String taskId = message.optString("taskId");
            final int type = message.optInt("type");
            // Type 1 is success, while 2 and 3 both cancel with the peer's reason. Any other value
            // is only acked.
            switch (type) {
                case 1:
                    if (listener != null) {
                        listener.onSuccess(taskId);
                    }
                    break;
                case 2:
                case 3:
                    if (listener != null) {
                        listener.otherCancel(taskId, true, message.optString("reason"));
                    }
                    break;
            }
            if (listener != null) {
                listener.writeAndFlush(new TextWebSocketFrame(createAck(id, action).toString()));
            }
        }
    }

    @Override
    public void onAck(int id, String action, JSONObject message) {
        FileUnionLog.debug(tag, "receiveAck(" + id + ", " + action + ", " + message + ")");

        // A missing version reaches sendChunk as 0.
        if ("versionNegotiation".equalsIgnoreCase(action)) {
            int version = message.optInt("version");
            ShareTaskManager.getInstance().sendChunk(version);
        }
    }

    public void setListener(OnWebSocketHandlerServerListener listener) {
        this.listener = listener;
    }

    public interface OnWebSocketHandlerServerListener {
        void otherCancel(String taskId, boolean eraseLocalCache, String desc);
        void onSuccess(String taskId);
        void writeAndFlush(Object frame);
    }
}
