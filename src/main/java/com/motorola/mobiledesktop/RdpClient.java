/*
 * Wraps a native handle for a remote client. The user name, password, client name and client IP
 * are each read from native code on first use and then kept in a field. The reconnect flag is
 * asked for again on every call.
 */
package com.motorola.mobiledesktop;

public class RdpClient {
    private String clientName;
    private String clientIp;
    private String userName;
    private String password;

    /**
     * Passed to every native call; it is set once in the constructor and never changed.
     */
    private long nativeHandle;

    public RdpClient(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public String getClientIp() {
        // A null result from native code is not kept, so the next call asks native code again.
        if (clientIp == null) {
            clientIp = nativeGetClientIp(nativeHandle);
        }
        return clientIp;
    }

    public String getClientName() {
        if (clientName == null) {
            clientName = nativeGetClientName(nativeHandle);
        }
        return clientName;
    }

    public String getPassword() {
        if (password == null) {
            password = nativeGetPassword(nativeHandle);
        }
        return password;
    }

    public String getUserName() {
        if (userName == null) {
            userName = nativeGetUserName(nativeHandle);
        }
        return userName;
    }

    /**
     * Not cached, so each call returns the current native value.
     */
    public boolean isReconnect() {
       return nativeIsReconnect(nativeHandle);
    }

    private native String nativeGetUserName(long nativeHandle);
    private native String nativeGetPassword(long nativeHandle);
    private native String nativeGetClientName(long nativeHandle);
    private native String nativeGetClientIp(long nativeHandle);
    private native boolean nativeIsReconnect(long nativeHandle);
}
