/*
 * Serializable wrapper holding one BleDevice, set by the constructor and returned unchanged by
 * getDevice.
 */
package app.transfer.model;

import com.motorola.cn.shareunion.findble.data.BleDevice;

import java.io.Serializable;

public class ConnectedDevice implements Serializable {
    private BleDevice device;

    public ConnectedDevice(BleDevice device) {
        this.device = device;
    }

    public BleDevice getDevice() {
        return device;
    }
}
