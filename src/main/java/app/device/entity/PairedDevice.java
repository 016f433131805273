package app.device.entity;

import java.io.Serializable;

/**
 * Row of paired_device: a PC this phone trusts, keyed by deviceId, with the shared secret key.
 * sn is not a constructor argument; it is set afterwards.
 */
public class PairedDevice implements Serializable {

    public String deviceId;
    public String secretKey;
    public String deviceName;
    public long time;
    public String nonceDeviceId;
    public String sn;

    public PairedDevice(String deviceId, String secretKey, String deviceName, long time, String nonceDeviceId) {
        this.deviceId = deviceId;
        this.secretKey = secretKey;
        this.deviceName = deviceName;
        this.time = time;
        this.nonceDeviceId = nonceDeviceId;
    }

    @Override
    public String toString() {
        return "PairedDevice{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", time=" + time +
                ", nonceDeviceId='" + nonceDeviceId + '\'' +
                ", sn='" + sn + '\'' +
                '}';
    }
}
