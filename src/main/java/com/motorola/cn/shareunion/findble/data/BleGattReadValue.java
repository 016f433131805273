package com.motorola.cn.shareunion.findble.data;

import java.io.Serializable;

/**
 * Value of the file-sharing GATT read: this device's name and "1" when busy, "0" when free.
 * Serialized with fastjson through the getters.
 */
public class BleGattReadValue implements Serializable {
    private String name;
    private String busy;

    public BleGattReadValue(String name, String busy) {
        this.name = name;
        this.busy = busy;
    }

    public String getName() {
        return name;
    }

    public String getBusy() {
        return busy;
    }
}
