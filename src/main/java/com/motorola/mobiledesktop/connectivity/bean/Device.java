/*
 * Mutable record for a peer device: its ids, name, os and sku codes, capability value, serial, key
 * and type. Each constructor sets type to 1 and fills a different subset of the other fields;
 * anything left out stays null or 0. toString lists every field, the key included.
 */
package com.motorola.mobiledesktop.connectivity.bean;

public class Device {
    private int cap;
    private String deviceId;
    private String deviceName;
    private String key;
    private int os;
    private String realDeviceId;
    private String sku;
    private String sn;
    private int type;

    /**
     * Sets everything except key, which stays null until setKey.
     */
    public Device(String deviceId, String realDeviceId, String deviceName, int os, String sku, int cap, String sn) {
        this.type = 1;
        this.deviceId = deviceId;
        this.realDeviceId = realDeviceId;
        this.deviceName = deviceName;
        this.os = os;
        this.sku = sku;
        this.cap = cap;
        this.sn = sn;
    }

    public int getCap() {
        return this.cap;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getKey() {
        return this.key;
    }

    public int getOs() {
        return this.os;
    }

    public String getRealDeviceId() {
        return this.realDeviceId;
    }

    public String getSku() {
        return this.sku;
    }

    public String getSn() {
        return this.sn;
    }

    public int getType() {
        return this.type;
    }

    public void setCap(int cap) {
        this.cap = cap;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setRealDeviceId(String realDeviceId) {
        this.realDeviceId = realDeviceId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String toString() {
        return "Device{deviceId='" + this.deviceId + "', realDeviceId='" + this.realDeviceId + "', sn='" + this.sn + "', deviceName='" + this.deviceName + "', type=" + this.type + ", os=" + this.os + ", sku='" + this.sku + "', cap=" + this.cap + ", key='" + this.key + "'}";
    }

    /**
     * The only constructor that sets the key together with the other fields.
     */
    public Device(String deviceId, String realDeviceId, String deviceName, int os, String sku, int cap, String sn, String key) {
        this.type = 1;
        this.deviceId = deviceId;
        this.realDeviceId = realDeviceId;
        this.deviceName = deviceName;
        this.os = os;
        this.sku = sku;
        this.cap = cap;
        this.key = key;
        this.sn = sn;
    }

    /**
     * Only the two ids are set; name, sku, sn and key stay null, and os and cap stay 0.
     */
    public Device(String deviceId, String realDeviceId) {
        this.type = 1;
        this.deviceId = deviceId;
        this.realDeviceId = realDeviceId;
    }
}
