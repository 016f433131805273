/*
 * Serializable holder for the freq, id, mac, port, psk and ssid values, with one getter and one
 * setter per field and no checks on what is stored.
 */
package com.motorola.cn.shareunion.findble.data;

import java.io.Serializable;

public class BleCharacteristicBean implements Serializable {
    /**
     * freq and port are ints, so they read as 0 until their setters are called.
     */
    private int freq;
    /**
     * The string fields start as null, so the getter of any field that was never set returns null.
     */
    private String id;
    private String mac;
    private int port;
    private String psk;
    private String ssid;

    public int getFreq() {
        return this.freq;
    }

    public String getId() {
        return this.id;
    }

    public String getMac() {
        return this.mac;
    }

    public int getPort() {
        return this.port;
    }

    public String getPsk() {
        return this.psk;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
