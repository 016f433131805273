/*
 * Keeps the connection details of one pending PC download fixed from construction, with the state
 * as its one mutable field, read and written after creation.
 */
package com.motorola.mobiledesktop.service.beans;

/**
 * A PC → phone download waiting for the user: state 0 waiting, 1 accepted, 2 refused.
 */
public class FileExPc2PhoneBeforeParamsData {
    private final String requestId;
    private final String deviceName;
    private final String ip;
    private final int port;
    private final String fingerprint;
    /**
     * Volatile, so a state written through setState on one thread is seen by getState on another
     * without locking.
     */
    private volatile int state;

    public FileExPc2PhoneBeforeParamsData(String requestId, String deviceName, String ip, int port, String fingerprint, int state) {
        this.requestId = requestId;
        this.deviceName = deviceName;
        this.ip = ip;
        this.port = port;
        this.fingerprint = fingerprint;
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
