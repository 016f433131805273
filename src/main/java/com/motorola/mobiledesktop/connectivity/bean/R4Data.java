/*
 * Message body for device exchange that carries a version, a command, a pairing flag as an int, a
 * token, an IP, a Device and a map of service versions. The app version code, the version name and
 * the SDK level are fixed when each instance is created and have no setters or getters, so they
 * reach the outside only through serialization. toString prints the first two of these but not
 * sdk.
 */
package com.motorola.mobiledesktop.connectivity.bean;

import android.os.Build;

import java.util.Map;

public class R4Data {
    private int cmd;
    private String ip;
    private int paired;
    private String token;
    private int ver;
    private Device device;
    private Map<String, Integer> serviceVersions;
    private int apkVerCode = 4000380;
    private String apkVerName = "04.0.0.038.0";

    /**
     * Read from Build.VERSION.SDK_INT when the object is constructed.
     */
    private int sdk = Build.VERSION.SDK_INT;

    /**
     * Full constructor; the app version fields and sdk still come from their initializers.
     */
    public R4Data(int ver, int cmd, String token, int paired, String ip, Device device, Map<String, Integer> serviceVersions) {
        this.ver = ver;
        this.cmd = cmd;
        this.token = token;
        this.paired = paired;
        this.ip = ip;
        this.device = device;
        this.serviceVersions = serviceVersions;
    }

    public int getCmd() {
        return cmd;
    }

    public Device getDevice() {

        return device;
    }

    public String getIp() {

        return ip;
    }

    public int getPaired() {
        return paired;
    }

    public Map<String, Integer> getServiceVersions() {
        return serviceVersions;
    }

    public String getToken() {

        return token;
    }

    public int getVer() {
        return ver;
    }

    public void setCmd(int cmd){
        this.cmd = cmd;
    }

    public void setDevice(Device device){
        this.device = device;
    }

    public void setIp(String ip){
        this.ip = ip;
    }

    public void setPaired(int paired){
        this.paired = paired;
    }

    public void setServiceVersions(Map<String, Integer> serviceVersions){
        this.serviceVersions = serviceVersions;
    }

    public void setToken(String token){
        this.token = token;
    }

    public void setVer(int ver){
        this.ver = ver;
    }

    /**
     * token, ip and serviceVersions stay null and paired stays 0.
     */
    public R4Data(int ver, int cmd, Device device) {
        this.ver = ver;
        this.cmd = cmd;
        this.device = device;
    }

    /**
     * Like the three-argument form but with paired set; token, ip and serviceVersions stay null.
     */
    public R4Data(int ver, int cmd, Device device, int paired) {
        this.ver = ver;
        this.cmd = cmd;
        this.device = device;
        this.paired = paired;
    }

    @Override
    public String toString() {
        return "R4Data{" +
                "ver=" + ver +
                ", cmd=" + cmd +
                ", token='" + token + '\'' +
                ", paired=" + paired +
                ", ip='" + ip + '\'' +
                ", device=" + device +
                ", serviceVersions=" + serviceVersions +
                ", apkVerCode=" + apkVerCode +
                ", apkVerName=" + apkVerName +
                '}';
    }
}
