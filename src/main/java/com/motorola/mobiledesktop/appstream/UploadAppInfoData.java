/*
 * Data for sending an app list to a remote device. It extends BaseServiceData with the device and
 * service id and adds a port set at construction. It also carries two app lists, a limit, a
 * fingerprint, a token and an auto-download flag, all reached through plain getters and setters.
 */
package com.motorola.mobiledesktop.appstream;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

import java.util.ArrayList;

public class UploadAppInfoData extends BaseServiceData {

    private int appLimit;
    /**
     * apps and wpApps stay null until set. The setters store the caller's list itself, so later
     * changes to that list show here.
     */
    private ArrayList<AppInfo> apps;
    private boolean autoDownload;
    private String fingerprint;
    private long port;
    private String token;
    private ArrayList<AppInfo> wpApps;

    /**
     * port is the only field set here; the others keep Java defaults (0, false, null) until their
     * setters run.
     */
    public UploadAppInfoData(String fsDeviceId, int serviceId, long port) {
        super(fsDeviceId, serviceId);
        this.port = port;
    }

    public int getAppLimit() {
        return appLimit;
    }

    public ArrayList<AppInfo> getApps() {
        return apps;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public long getPort() {
        return port;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<AppInfo> getWpApps() {
        return wpApps;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAppLimit(int appLimit) {
        this.appLimit = appLimit;
    }

    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setPort(long port) {
        this.port = port;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setWpApps(ArrayList<AppInfo> webPwaApps) {
        this.wpApps = webPwaApps;
    }

    /**
     * Prints only the fields of this class, not those held by BaseServiceData.
     */
    @Override
    public String toString() {
        return "UploadAppInfoData{" +
                "port=" + port +
                ", autoDownload=" + autoDownload +
                ", fingerprint='" + fingerprint + '\'' +
                ", appLimit=" + appLimit +
                ", apps=" + apps +
                ", wpApps=" + wpApps +
                ", token=" + token +
                '}';
    }
}
