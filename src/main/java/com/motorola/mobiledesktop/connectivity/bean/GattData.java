/*
 * Generic envelope for messages: version, device id, command, service id, error code, a payload of
 * type D, and an optional policies list. The overloaded constructors set different subsets of
 * these fields, and any int that is not set reads 0. toString prints every field, using the
 * payload's own toString.
 */
package com.motorola.mobiledesktop.connectivity.bean;

import java.util.List;
import java.util.Map;

public class GattData<D> {
    private int cmd;
    private D data;
    private int errorCode;
    private String deviceId;
    private int ver;
    private int serviceId;
    /**
     * Each entry maps a string to a list of strings. It is written only through setPolicies, has
     * no getter and is package-private, so other code in this package reads it directly.
     */
    List<Map<String, List<String>>> policies;

    public GattData(int ver, String deviceId, int cmd) {
        this.ver = ver;
        this.deviceId = deviceId;
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public D getData() {
        return data;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public GattData(int ver, String deviceId, int cmd, int serviceId) {
        this.ver = ver;
        this.deviceId = deviceId;
        this.cmd = cmd;
        this.serviceId = serviceId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getVer() {
        return ver;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setData(D data) {
        this.data = data;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setServiceId(int serviceId) {
       this.serviceId = serviceId;
    }

    public void setVer(int ver){
       this.ver = ver;
    }

    @Override
    public String toString() {
        return "GattData{" +
                "ver=" + ver +
                ", deviceId='" + deviceId + '\'' +
                ", cmd=" + cmd +
                ", serviceId=" + serviceId +
                ", errorCode=" + errorCode +
                ", data=" + data +
                ", policies=" + policies +
                '}';
    }

    public void setPolicies(List<Map<String, List<String>>> policies) {
        this.policies = policies;
    }

    /**
     * Sets the payload and leaves errorCode at 0.
     */
    public GattData(int ver, String deviceId, int cmd, int serviceId, D data){
        this.ver = ver;
        this.deviceId = deviceId;
        this.cmd = cmd;
        this.serviceId = serviceId;
        this.data = data;
    }

    /**
     * Sets errorCode and leaves the payload null.
     */
    public GattData(int ver, String deviceId, int cmd, int serviceId, int errorCode) {
        this.ver = ver;
        this.deviceId = deviceId;
        this.cmd = cmd;
        this.serviceId = serviceId;
        this.errorCode = errorCode;
    }
}
