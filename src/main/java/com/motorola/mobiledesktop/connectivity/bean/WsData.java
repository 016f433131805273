/*
 * Wraps one outgoing message: the target device id, a service id, an optional payload of type D,
 * and a message id taken from a class-wide counter when the object is built. Both public
 * constructors chain to the private one, so every instance gets the next id.
 */
package com.motorola.mobiledesktop.connectivity.bean;

import java.io.Serializable;

public class WsData<D> implements Serializable {

    private String deviceId;
    private int serviceId;
    private int msgId;
    private D data;
    private static int sId;

    private WsData() {
        // Takes the current counter value, then advances it modulo Integer.MAX_VALUE. After
        // Integer.MAX_VALUE - 1 the next id is 0, and because sId + 1 never exceeds
        // Integer.MAX_VALUE the sum cannot overflow.
        this.msgId = sId;
        sId = (sId + 1) % Integer.MAX_VALUE;
    }

    public WsData(String deviceId, int serviceId) {
        this();
        this.deviceId = deviceId;
        this.serviceId = serviceId;
    }

    public WsData(String deviceId, int serviceId, D data) {
        this();
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.data = data;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "WsData{" + "deviceId='" + deviceId + '\'' + ", serviceId=" + serviceId + ", msgId=" + msgId + ", data=" + data + '}';
    }
}
