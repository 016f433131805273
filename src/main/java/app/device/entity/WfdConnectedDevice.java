/*
 * Plain holder for a connected device's address, name, integer status and long time, printable
 * through toString.
 */
package app.device.entity;

public class WfdConnectedDevice {
    public String deviceAddr;
    public String deviceName;
    public int status;
    public long time;

    @Override
    public String toString() {
        return "WfdConnectedDevice{" +
            "deviceAddr='" + deviceAddr + '\'' +
            ", deviceName='" + deviceName + '\'' + ", status='" + status + '\'' +
            ", time=" + time + '}';
    }
}
