/*
 * Extends the base device record with details from an mDNS resolve: the host address and port to
 * connect to, the service name used as its discovery key, and a fingerprint string. toString adds
 * only the service name to the base description.
 */
package com.motorola.mobiledesktop.mdns;

import com.motorola.bleservice.device.discovery.ReadyForDevice;

public class NsdReadyForDevice extends ReadyForDevice {
    private String fingerprint;
    private String hostAddress;
    /**
     * Set only for devices that discovery keeps. It matches the key under which the device is
     * stored and later removed.
     */
    private String serviceName;
    private int port;

    public void setPort(int port) {
        this.port = port;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getFingerprint() {
        return this.fingerprint;
    }

    public String getHostAddress() {
        return this.hostAddress;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public int getPort() {
        return this.port;
    }

    @Override
    public String toString() {
        return "NsdReadyForDevice{" +
                "nsdServiceName=" + serviceName +
                ", device:" + super.toString() +
                '}';
    }

}
