/*
 * Maps OkHttp WebSocket events for the client connection onto the onConnectedListener callbacks
 * and ShareTaskManager. Text frames are forwarded. Binary frames and the closing handshake are
 * only logged. Open, close and failure update the connected state.
 */
package com.motorola.cn.shareunion.motowebsocket;

import fileunion.util.FileUnionLog;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class ClientWebSocketListener extends WebSocketListener {

    private static final String TAG = "ClientWebSocketListener";
    private onConnectedListener listener;

    public void setListener(onConnectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        FileUnionLog.debug(TAG, "onClosed code=" + code + ", reason=" + reason);
        // The order matters: the listener hears about the close while still marked connected, then
        // ShareTaskManager gets the connect result, and only then is the connection marked down.
        if (listener != null) {
            listener.onReceiveClose();
        }
        ShareTaskManager.getInstance().onClientConnectResult(true);
        if (listener != null) {
            listener.setConnected(false);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        FileUnionLog.debug(TAG, "onClosing code=" + code + ", reason=" + reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        FileUnionLog.debug(TAG, "onFailure response=" + response + ", " + t);
        // Failure follows the same three steps as onClosed, so either path leaves the listener
        // disconnected.
        if (listener != null) {
            listener.onReceiveFailure();
        }
        ShareTaskManager.getInstance().onClientConnectResult(true);
        if (listener != null) {
            listener.setConnected(false);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String msg) {
        FileUnionLog.debug(TAG, "onMessage text=" + msg);
        if (listener != null) {
            listener.onReceiveMsg(msg);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames are not passed on to the listener.
        FileUnionLog.debug(TAG, "onMessage bytes=" + bytes);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        FileUnionLog.debug(TAG, "onOpen");
        if (listener != null) {
            listener.setConnected(true);
        }
    }

    public interface onConnectedListener {
        void onReceiveClose();

        void onReceiveFailure();

        void onReceiveMsg(String msg);

        void setConnected(boolean connected);
    }

}
