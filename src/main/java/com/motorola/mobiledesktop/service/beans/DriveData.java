package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

/**
 * PC drive message (service 20): cmd 0 handshake, 1 server info, 2 status, 3 heartbeat, with
 * an optional payload. A payload carrying a status marks the message as a reply.
 */
public class DriveData<D> extends BaseServiceData {
    private D data;

    public DriveData(String ver, int cmd) {
        super(ver, cmd);
    }

    public DriveData(String ver, int cmd, D data) {
        super(ver, cmd);
        this.data = data;
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public boolean isReplyCmd() {
        return data instanceof RemoteData && ((RemoteData) data).status != null;
    }

    /** The status of the payload; -1 when there is none. */
    public int getRemoteDataStatus() {
        return data instanceof RemoteData ? ((RemoteData) data).getStatus() : -1;
    }

    @Override
    public String toString() {
        return "DriveData{" + super.toString() + ", data=" + data + '}';
    }

    /** Payload received from the PC. */
    public static class RemoteData {
        private Integer status;

        public int getStatus() {
            return status == null ? -1 : status;
        }
    }

    public static class ErrorData {
        private int status;

        public ErrorData(int status) {
            this.status = status;
        }
    }

    public static class HandShakeData {
        private int platform;
        private int appVer;
        private int protocolVer;
        private int type;
        private String token;

        public HandShakeData(int platform, int appVer, int protocolVer, int type, String token) {
            this.platform = platform;
            this.appVer = appVer;
            this.protocolVer = protocolVer;
            this.type = type;
            this.token = token;
        }
    }

    /** Where the PC reaches the phone's drive server. */
    public static class ServerData {
        private int port;
        private String fp;
        private String url;
        private int status;

        public void setPort(int port) {
            this.port = port;
        }

        public void setFp(String fp) {
            this.fp = fp;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void seStatus(int status) {
            this.status = status;
        }
    }
}
