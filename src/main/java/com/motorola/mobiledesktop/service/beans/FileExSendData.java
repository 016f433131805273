package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

/**
 * File transfer message phone → PC (service 2): where the PC downloads from (port, fingerprint,
 * token, path), a text with its request id, an acknowledged request or an error code.
 */
public class FileExSendData extends BaseServiceData {
    private int port;
    private int serviceId;
    private int errorcode;
    private String requestId;
    private String text;
    private String fingerprint;
    private String token;
    private boolean autoDownload;
    private boolean specifiedPath;
    private String filePath;

    public FileExSendData(String ver, int cmd, int port) {
        super(ver, cmd);
        this.port = port;
    }

    /** Acknowledges the request with this id. */
    public FileExSendData(String ver, int cmd, String requestId) {
        super(ver, cmd);
        this.requestId = requestId;
    }

    /** Refuses a request with an error code. */
    public FileExSendData(String ver, int cmd, int errorcode, String requestId) {
        super(ver, cmd);
        this.errorcode = errorcode;
        this.requestId = requestId;
    }

    /** Offers a download on port for the given service id. */
    public FileExSendData(String ver, int cmd, int port, int serviceId) {
        super(ver, cmd);
        this.port = port;
        this.serviceId = serviceId;
    }

    public FileExSendData(String ver, int cmd, String text, String requestId) {
        super(ver, cmd);
        this.text = text;
        this.requestId = requestId;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setSpecifiedPath(boolean specifiedPath) {
        this.specifiedPath = specifiedPath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "FileExSendData{" + super.toString() + ", port=" + port + ", serviceId=" + serviceId + ", errorcode=" + errorcode
                + ", requestId=" + requestId + ", autoDownload=" + autoDownload + ", filePath=" + filePath + '}';
    }
}
