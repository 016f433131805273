/*
 * Holds one hotspot message. The constructors set ver and cmd, and optionally errorCode. Getters
 * read the credentials, port, USB serials and error code, and setNetAvailable is the one setter.
 * The other fields have no setter, so they keep their defaults unless filled by other means.
 */
package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

import java.util.List;

/**
 * Hotspot / tethering message (service 13): the PC's hotspot credentials and WebSocket endpoint,
 * the serials of USB peers, an error code and the phone's network state.
 */
public class HotspotData extends BaseServiceData {
    private String ssid;
    private String pwd;
    private int authType;
    private String fp;
    private String token;
    private int wsPort;
    private List<String> usb;
    private int errorCode;
    private int netAvailable;

    public HotspotData(String ver, int cmd) {
        super(ver, cmd);
    }

    /**
     * Builds a message that carries an error code besides ver and cmd. Every other field stays at
     * its default.
     */
    public HotspotData(String ver, int cmd, int errorCode) {
        super(ver, cmd);
        this.errorCode = errorCode;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public int getAuthType() {
        return authType;
    }

    public String getFp() {
        return fp;
    }

    public String getToken() {
        return token;
    }

    public int getWsPort() {
        return wsPort;
    }

    /**
     * Returns the held list itself, not a copy, so changes by the caller show in this object. It
     * is null when never set.
     */
    public List<String> getUsb() {
        return usb;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * netAvailable is the one field the phone side can set after construction.
     */
    public void setNetAvailable(int netAvailable) {
        this.netAvailable = netAvailable;
    }

    @Override
    public String toString() {
        // Leaves out pwd, fp and token, so logging this object does not print them.
        return "HotspotData{" + super.toString() + ", ssid=" + ssid + ", authType=" + authType + ", wsPort=" + wsPort
                + ", usb=" + usb + ", errorCode=" + errorCode + ", netAvailable=" + netAvailable + '}';
    }
}
