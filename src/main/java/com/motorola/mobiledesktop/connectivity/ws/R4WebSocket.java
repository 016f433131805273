/*
 * Wraps one OkHttp WebSocket together with the network details it was opened over, and turns
 * WsData objects into JSON text frames with Gson. send, close and releaseWebSocket are
 * synchronized on the instance, so a send cannot interleave with the socket being dropped. Once
 * close or release has nulled the socket, every later send returns false. limitService is 0 by
 * default, is set from outside, and is read by the manager to decide whether this socket may carry
 * a given service.
 */
package com.motorola.mobiledesktop.connectivity.ws;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.motorola.mobiledesktop.connectivity.bean.WsData;

import app.util.AppLog;

import java.util.List;

import okhttp3.WebSocket;

public class R4WebSocket {

    private int networkType;
    private String phoneIp;
    private String connectedPcIp;
    private List<String> pcIpList;
    /**
     * 0 means unrestricted; a non-zero value is the one service id this socket is reserved for.
     */
    private int limitService = 0;

    /**
     * Set to null by close and releaseWebSocket; send checks it under the same lock.
     */
    private WebSocket webSocket;
    private int wsPort;
    public R4WebSocket(int networkType, String phoneIp, String connectedPcIp, List<String> pcIpList
            , WebSocket webSocket, int wsPort) {
        this.networkType = networkType;
        this.phoneIp = phoneIp;
        this.connectedPcIp = connectedPcIp;
        this.pcIpList = pcIpList;

        this.webSocket = webSocket;
        this.wsPort = wsPort;
    }

    /**
     * OkHttp's send only enqueues the frame, and false means it could not be enqueued, for
     * instance because the socket is closing or closed. Callers must already have checked
     * webSocket for null.
     */
    private boolean sendRaw(String msg) {
        boolean ret = webSocket.send(msg);
        AppLog.debug("R4WebSocket", "sendMessage ret:" + ret + ", msg:" + msg);
        return ret;
    }

    /**
     * Returns false without sending when the socket is already dropped or the payload is null; an
     * empty string payload counts as success and sends nothing.
     */
    public synchronized boolean send(WsData wsData) {
        if (webSocket == null || wsData.getData() == null) {
            return false;
        }

        Object data = wsData.getData();
        if (data instanceof String) {
            // The case is using to quick connect, the wsData's data may be empty string in which case we don't
            // need to send this wsData
            if (TextUtils.isEmpty(((String) data))) {
                AppLog.debug("R4WebSocket", "Empty data, It is from quick connect, not need to send");
                return true;
            }

            // A String payload is inserted into the JSON unquoted. The object is serialized with a
            // placeholder, then the placeholder's quoted form is replaced by the raw string, so a
            // payload of {"k":1} appears in the frame as the object {"k":1} rather than as an
            // escaped string. The WsData passed in keeps the placeholder as its data after this
            // call.
            String replaceString = "replace_string";
            wsData.setData(replaceString);
            String msgStr = new Gson().toJson(wsData);
            msgStr = msgStr.replace("\"" + replaceString + "\"", (String) data);
            return sendRaw(msgStr);
        }

        // Any other payload type is serialized by Gson as part of the whole object.
        return sendRaw(new Gson().toJson(wsData));
    }

    public int getNetworkType() {
        return networkType;
    }

    public List<String> getPcIpList() {
        return pcIpList;
    }

    public String getPhoneIp() {
        return phoneIp;
    }

    public int getWsPort() {
        return wsPort;
    }

    /**
     * Drops the reference without closing the underlying connection, so later sends return false.
     */
    public synchronized void releaseWebSocket() {
        if (webSocket != null) {
            webSocket = null;
        }
    }

    @Override
    public String toString() {
        return "R4WebSocket{" +
                "networkType=" + networkType +
                ", phoneIp='" + phoneIp + '\'' +
                ", connectedPcIp='" + connectedPcIp + '\'' +
                ", pcIpList=" + pcIpList +
                ", mLimitService=" + limitService +
                ", webSocket=" + webSocket +
                '}';
    }

    public int getLimitService() {
        return limitService;
    }

    /**
     * Closes with status 3123 and the given reason, then drops the reference; repeated calls do
     * nothing.
     */
    public synchronized void close(String reason) {
        if (webSocket != null) {
            webSocket.close(3123, reason);
            webSocket = null;
        }
    }

    public String getConnectedPcIp() {
        return connectedPcIp;
    }

    public void setLimitService(int limitService) {
        this.limitService = limitService;
    }

}
