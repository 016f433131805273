/*
 * Device record for lists and transfers, built from a discovered ReadyForDevice or from a
 * connected RemoteClient. It adds a source string, an IP, transfer progress, a label and extra
 * info to the base fields. toRemoteClient turns the record back into a RemoteClient for connection
 * calls. The alias getters and setters below map other member names onto the same fields.
 */
package com.motorola.mobiledesktop.desktop.pc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.motorola.bleservice.device.discovery.ReadyForDevice;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.mdns.NsdReadyForDevice;

public class DeviceBean extends ReadyForDevice {
    /**
     * Defaults to "-1" when no source is given; isBleDevice reads it as a comma-separated list.
     */
    private String source = "-1";
    private String ip;
    private int state;
    private long completedSize;
    private long totalSize;
    private String label;

    @Nullable
    private String extraInfo;
    /**
     * Name of the file being sent, relative to the download directory.
     */
    private String fileName;
    /**
     * Set for transfers received through device-to-device sharing.
     */
    private boolean shareUnion;

    /**
     * Copies all base fields and the timestamp and leaves source at "-1". The IP is filled only
     * when the device is an NsdReadyForDevice and stays null otherwise.
     */
    public DeviceBean(@NonNull ReadyForDevice device) {
        super(device.getId(), device.getIdBytes(), device.getName(), device.isSecure(),
                device.getCapabilities(), device.getType(), device.getOsType(),
                device.getMacAddress(), device.getVersion(), device.isFileEx(), device.getBrand());
        this.setTimestamp(device.getTimestamp());
        if (device instanceof NsdReadyForDevice) {
            this.ip = ((NsdReadyForDevice) device).getHostAddress();
        }
    }

    /**
     * Only the id and name come from the client, and the remaining base fields are fixed constants
     * with a null MAC address. The timestamp is set to the time of construction.
     */
    public DeviceBean(@NonNull RemoteClient remoteClient, String source) {
        super(remoteClient.getDeviceId(),
                remoteClient.getDeviceName(), false, 1023,
                (short) 0, (short) 0, null,
                0, false, 0);
        this.setTimestamp(System.currentTimeMillis());
        this.source = source;
        this.ip = remoteClient.getIp();
    }


    /**
     * Same as the single-argument constructor, except that the given source replaces "-1".
     */
    public DeviceBean(@NonNull ReadyForDevice device, String source) {
        super(device.getId(), device.getIdBytes(), device.getName(), device.isSecure(),
                device.getCapabilities(), device.getType(), device.getOsType(),
                device.getMacAddress(), device.getVersion(), device.isFileEx(), device.getBrand());
        this.setTimestamp(device.getTimestamp());
        this.source = source;
        if (device instanceof NsdReadyForDevice) {
            this.ip = ((NsdReadyForDevice) device).getHostAddress();
        }
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getState() {
        return state;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getSource() {
        return source;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @NonNull
    @Override
    public String toString() {
        return "DeviceBean{" +
                "source=" + source +
                ", mIp=" + ip +
                ", state=" + state +
                ", completedSize=" + completedSize +
                ", totalSize=" + totalSize +
                ", device:" + super.toString() +
                "}\n";
    }

    /**
     * Builds a new RemoteClient on each call, so changes to the result do not reach this bean;
     * getRemoteClient behaves the same way.
     */
    public RemoteClient toRemoteClient() {
        RemoteClient remoteClient = new RemoteClient();
        remoteClient.setDeviceId(this.getId());
        remoteClient.setDeviceName(this.getName());
        remoteClient.setBleAddress(this.getMacAddress());
        remoteClient.setSource(this.getSource());
        remoteClient.setIp(this.getIp());
        remoteClient.setOs(this.getOsType());
        remoteClient.setType(this.getType());
        remoteClient.setCap(this.getCapabilities());
        return remoteClient;
    }

    /*
     * The callers' names for the members above and for ReadyForDevice's id, name and type.
     */
    public String getDeviceId() {
        return getId();
    }

    public void setDeviceId(String deviceId) {
        setId(deviceId);
    }

    public String getDeviceName() {
        return getName();
    }

    public void setDeviceName(String deviceName) {
        setName(deviceName);
    }

    public short getDeviceType() {
        return getType();
    }

    /**
     * Status and state are the same field.
     */
    public int getStatus() {
        return getState();
    }

    public void setStatus(int status) {
        setState(status);
    }

    /**
     * The current size is stored in completedSize, so getCompletedSize returns it.
     */
    public void setCurrentSize(long currentSize) {
        setCompletedSize(currentSize);
    }

    public RemoteClient getRemoteClient() {
        return toRemoteClient();
    }

    /**
     * Returns the value stored by setFileName.
     */
    public String getFilePath() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Stores the flag that isShareUnion returns.
     */
    public void setReceiving(boolean receiving) {
        this.shareUnion = receiving;
    }

    public boolean isShareUnion() {
        return shareUnion;
    }

    /**
     * Seen over BLE: the comma-separated source codes include "1".
     */
    public boolean isBleDevice() {
        // The source is wrapped in commas so that only a whole "1" entry matches. For example,
        // "2,1" becomes ",2,1," and matches. "11" becomes ",11," and the default "-1" becomes
        // ",-1,", and neither matches.
        return source != null && ("," + source + ",").contains(",1,");
    }

    /**
     * Takes file transfers through the file-exchange service.
     */
    public boolean isUnionDevice() {
        return isFileEx();
    }
}
