/*
 * Exposes the fields of a received file transfer message through getters only. The one constructor
 * sets just ver and cmd and no setter exists, so every other field keeps its default (0, false or
 * null) unless filled by other means.
 */
package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

/**
 * File transfer message PC → phone (service 2), the counterpart of FileExSendData.
 */
public class FileExReceiveData extends BaseServiceData {
    private int serviceId;
    private int port;
    private String fingerprint;
    private String token;
    private String requestId;
    private boolean autoDownload;
    private String text;
    /**
     * Reads as 0 when never assigned, which callers cannot tell apart from a real code 0.
     */
    private int errorcode;

    public FileExReceiveData(String ver, int cmd) {
        super(ver, cmd);
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getPort() {
        return port;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getToken() {
        return token;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Returns false when the field was never assigned, the default of a boolean.
     */
    public boolean getAutoDownload() {
        return autoDownload;
    }

    public String getText() {
        return text;
    }

    public int getErrorcode() {
        return errorcode;
    }
}
