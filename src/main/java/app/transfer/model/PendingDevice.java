/*
 * Serializable wrapper that stores a single BleDevice passed to its constructor.
 */
package app.transfer.model;

import com.motorola.cn.shareunion.findble.data.BleDevice;

import java.io.Serializable;

public class PendingDevice implements Serializable {
    private BleDevice device;

    public PendingDevice(BleDevice device) {
        this.device = device;
    }
}
