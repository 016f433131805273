/*
 * Holds the client side of one link: the peer's host name and port, the local IP, the OkHttp
 * client and WebSocket in use, a connected flag, and a single-thread executor.
 * initStartConnectOther fills in the address fields. cancelConnect tears down the socket and every
 * call on the client, but leaves the fields set.
 */
package com.motorola.cn.shareunion.motowebsocket;

import java.io.Serializable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;

public class WifiLongClientBean implements Serializable {

    private String             hostName;
    private String             localIp;
    private int                localPort;
    private ConnectService     connectService;
    private OkHttpClient       wsClientOkHttp;
    private WebSocket          clientSocket;

    /**
     * Has a single thread, so tasks submitted here run one at a time in the order they arrive.
     */
    private final Executor    surfaceCoverExecutor = Executors.newSingleThreadExecutor();

    private boolean curConnected;

    public WebSocket getClientSocket() {
        return clientSocket;
    }

    public void setClientSocket(WebSocket clientSocket) {
        this.clientSocket = clientSocket;
    }

    public OkHttpClient getWsClientOkHttp() {
        return wsClientOkHttp;
    }

    public void setWsClientOkHttp(OkHttpClient wsClientOkHttp) {
        this.wsClientOkHttp = wsClientOkHttp;
    }

    public Executor getSurfaceCoverExecutor() {
        return surfaceCoverExecutor;
    }

    public void setConnectService(ConnectService connectService) {
        this.connectService = connectService;
    }

    public ConnectService getConnectService() {
        return connectService;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getLocalIp() {
        return localIp;
    }

    public boolean isCurConnected() {
        return curConnected;
    }

    public void setCurConnected(boolean curConnected) {
        this.curConnected = curConnected;
    }

    /**
     * cancel() drops the WebSocket at once without a closing handshake. cancelAll() then cancels
     * every queued or running call on this client's dispatcher, not just the socket.
     */
    public void cancelConnect() {
        if (getClientSocket() != null) {
            getClientSocket().cancel();
        }
        if (getWsClientOkHttp() != null) {
            getWsClientOkHttp().dispatcher().cancelAll();
        }
    }

    /**
     * serverPort is stored in the localPort field, and connectName becomes the host name.
     */
    public void initStartConnectOther(String connectName, int serverPort, String localIpAddress) {
        setHostName(connectName);
        setLocalPort(serverPort);
        setLocalIp(localIpAddress);
    }
}
