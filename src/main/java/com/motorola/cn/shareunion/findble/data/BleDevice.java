package com.motorola.cn.shareunion.findble.data;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

/**
 * A BLE peer of the file-sharing flow: the Bluetooth device and its connect state ("0" after a
 * failed connect).
 */
public class BleDevice {
    private final BluetoothDevice device;
    private String curState;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    @SuppressLint("MissingPermission")
    public String getDeviceName() {
        return device == null ? null : device.getName();
    }

    public void setCurState(String curState) {
        this.curState = curState;
    }

    @Override
    public String toString() {
        return "BleDevice{mac=" + getMac() + ", curState=" + curState + "}";
    }
}
