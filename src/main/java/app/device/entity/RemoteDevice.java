/*
 * Serializable holder for one row of the remote_device table, which RemoteDeviceRoomDao writes
 * field by field and reads back field by field.
 */
package app.device.entity;

import java.io.Serializable;

public class RemoteDevice implements Serializable {

    public String realDeviceId;
    public String sn;
    public String nonceDeviceId;
    public String deviceName;
    public String secretKey;
    public long time;
    public int paired;
    public int clipAutoShare;

    /**
     * Only the two identifying fields are set here; the others stay null or 0 until assigned.
     */
    public RemoteDevice(String realDeviceId, String sn) {
        this.realDeviceId = realDeviceId;
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "RemoteDevice{" +
                "realDeviceId='" + realDeviceId + '\'' +
                ", sn='" + sn + '\'' +
                ", nonceDeviceId='" + nonceDeviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", time=" + time +
                ", paired=" + paired +
                '}';
    }
}
