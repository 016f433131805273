/*
 * Wraps an OkHttp WebSocket together with a network type, lists of phone and client IPs and one
 * client IP. sendMessage turns a WsData into JSON with Gson and sends it on the wrapped socket. A
 * String payload is treated as JSON that is already built and is spliced in raw instead of being
 * quoted. The constructor that takes IP lists but no socket leaves webSocket null, so setWebSocket
 * must be called before any send, or the private send throws NullPointerException. clone is
 * shallow, so copies share the lists and the socket.
 */
package com.motorola.mobiledesktop.connectivity.bean;

import com.google.gson.Gson;

import app.util.AppLog;

import java.io.Serializable;
import java.util.List;

import okhttp3.WebSocket;

public class RdpWebSocket implements Cloneable, Serializable {
    private String clientIp;
    private List<String> clientIpList;
    private int networkType;
    private List<String> phoneIpList;
    private WebSocket webSocket;

    public RdpWebSocket(int networkType, WebSocket webSocket) {
        this.networkType = networkType;
        this.webSocket = webSocket;
    }

    public String getClientIp() {
        return clientIp;
    }

    public List<String> getClientIpList() {
        return clientIpList;
    }

    public int getNetworkType() {
        return networkType;
    }

    public List<String> getPhoneIpList() {
        return phoneIpList;
    }

    public WebSocket getWebSocket() {
        return webSocket;
    }

    /**
     * Returns false without sending when the payload is null. For a String payload such as
     * {"a":1}, the data field is set to a placeholder, the message is serialized, and every quoted
     * placeholder is replaced with the raw string, so the JSON holds an object instead of an
     * escaped string. The placeholder is left in msg afterwards.
     */
    public boolean sendMessage(WsData msg) {
        boolean res = false;
        Object data = msg.getData();
        if (data != null) {
            String replaceString = null;
            if (data instanceof String) {
                msg.setData("replace_string");
                replaceString = (String) data;
            }
            Gson gson = new Gson();
            String json = gson.toJson(msg);
            if (replaceString != null) {
                json = json.replace("\"replace_string\"", replaceString);
            }
            res = sendMessage(json);
        }
        return res;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setClientIpList(List<String> clientIpList) {
        this.clientIpList = clientIpList;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setPhoneIpList(List<String> phoneIpList) {
        this.phoneIpList = phoneIpList;
    }

    public void setWebSocket(WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    @Override
    public String toString() {
        return "RdpWebSocket{" +
                "networkType=" + networkType +
                ", webSocket=" + webSocket +
                ", phoneIpList=" + phoneIpList +
                ", clientIpList=" + clientIpList +
                ", clientIp='" + clientIp + '\'' +
                '}';
    }

    @Override
    protected RdpWebSocket clone() {
        // super.clone copies field references only, so both copies use the same lists and
        // WebSocket.
        try {
            return (RdpWebSocket) super.clone();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public RdpWebSocket(int networkType, List<String> phoneIpList, List<String> clientIpList, String clientIp) {
        this.networkType = networkType;
        this.phoneIpList = phoneIpList;
        this.clientIpList = clientIpList;
        this.clientIp = clientIp;
    }

    public RdpWebSocket(List<String> phoneIpList, List<String> clientIpList, int networkType, WebSocket webSocket) {
        this.phoneIpList = phoneIpList;
        this.clientIpList = clientIpList;
        this.networkType = networkType;
        this.webSocket = webSocket;
    }

    /**
     * Returns the result that WebSocket.send reports for enqueuing the text frame.
     */
    private boolean sendMessage(String msg) {
        AppLog.debug("RdpWebSocket", "sendMessage:" + msg);
        boolean res = this.webSocket.send(msg);
        AppLog.debug("RdpWebSocket", "sendMessage ret:" + res);
        return res;
    }

    /**
     * The cast to T is erased, so the original throwable, checked or not, is thrown unchanged; the
     * RuntimeException return type lets callers write throw rethrow(th).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
