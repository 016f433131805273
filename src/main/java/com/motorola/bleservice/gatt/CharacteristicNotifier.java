/*
 * Sends queued values to one device by storing each on a GATT server characteristic and signalling
 * the device, acting as the sendValue step that RequestQueue runs on its executor thread.
 */
package com.motorola.bleservice.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;

import ble.BleLog;

public class CharacteristicNotifier extends RequestQueue {

    BluetoothGattServer gattServer;
    BluetoothGattCharacteristic characteristic;
    BluetoothDevice device;
    String address;
    int type;

    @Override
    protected void sendValue(int type, byte[] value) {
        boolean result = false;
        // Only request type 1 sends anything; any other type logs an error and fails the request.
        if (type == 1) {
            if (characteristic.setValue(value)) {
                // Passing true asks for a confirmed indication rather than an unconfirmed
                // notification.
                result = gattServer.notifyCharacteristicChanged(
                        device,
                        characteristic, true);
                BleLog.debug("MotoBleClientRecord", "notifyCharacteristicChanged result: " + result);
            } else {
                BleLog.error("MotoBleClientRecord", "The requested data could not be stored locally.");
            }
        } else {
            BleLog.error("MotoBleClientRecord", "Unsupported type = " + type);
        }

        // A failed store or send finishes the request with status 37, which also fails and drops
        // every pending request; a successful send leaves the request running.
        if (!result) {
            finishRequest("MotoBleClientRecord", 37);
        }
    }
}
