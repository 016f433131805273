package app.device.entity;

/**
 * Row of connected_device: the last PC connected for a service. Fields start null or 0.
 */
public class ConnectedDevice {
    public String deviceId;
    public String deviceName;
    public String sn;
    public int serviceId;
    public long time;

    @Override
    public String toString() {
        return "ConnectedDevice{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", sn='" + sn + '\'' +
                ", serviceId=" + serviceId +
                ", time=" + time + '}';
    }
}
