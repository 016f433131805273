/*
 * Extends the platform BluetoothGattCallback with abstract hooks that subclasses must supply: a
 * reset, plus device ready, result and event notifications keyed by BleDevice that carry the GATT
 * handle, a status or an exception.
 */
package gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.motorola.cn.shareunion.findble.data.BleDevice;

import ble.error.BleException;

public abstract class GattCallbackBase extends BluetoothGattCallback {
    public abstract void reset();

    public abstract void onDeviceReady(BleDevice device, BluetoothGatt gatt, int status);

    public abstract void onDeviceResult(BleDevice device, BleException exception);

    public abstract void onDeviceEvent(boolean sequence, BleDevice device, BluetoothGatt gatt, int status);
}
