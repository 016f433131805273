/*
 * Keeps one remote notification callback per integer type and hands data received from GATT peers
 * to it. Registering a type again replaces its callback, and unregistering removes it only when
 * the same callback instance is passed. A delivery that throws drops the dead callback. For type
 * 1, a missing or dead callback makes the data go out as a broadcast limited to this app's own
 * package instead.
 */
package com.motorola.bleservice.gatt;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.motorola.bleservice.IGattNotificationCallback;

import ble.BleLog;
import ble.ByteUtils;

import java.util.HashMap;

public class GattNotificationDispatcher implements BaseGattDevice.GattNotificationCallbackInterface {
    private final HashMap<Integer, IGattNotificationCallback> callbacks = new HashMap<>();
    private final Context context;

    public GattNotificationDispatcher(Context context) {
        this.context = context;
    }

    public void registerGattNotification(int type, IGattNotificationCallback callback) {
        BleLog.debug("MotoBleGattNotification", "registerGattNotification type = " + type);
        this.callbacks.put(new Integer(type), callback);
    }

    public void unregisterGattNotification(int type, IGattNotificationCallback callback) {
        BleLog.debug("MotoBleGattNotification", "unregisterGattNotification type = " + type);
        // The comparison is by identity, so a different callback object registered for the same
        // type is left in place.
        if (this.callbacks.containsKey(Integer.valueOf(type)) && this.callbacks.get(Integer.valueOf(type)) == callback) {
            BleLog.debug("MotoBleGattNotification", "remove callback.");
            this.callbacks.remove(Integer.valueOf(type));
        }
    }

    @Override
    public void onGattNotificationCallback(int type, String address, byte[] value) {
        // A successful delivery returns at once. When the remote end throws RemoteException, the
        // callback is removed and control falls through, so a type 1 notification is still
        // broadcast while other types are dropped.
        IGattNotificationCallback callback = this.callbacks.get(Integer.valueOf(type));
        if (callback != null) {
            try {
                BleLog.debug("MotoBleGattNotification", "onGattNotificationCallback: " + address + ", type = " + type + ", value = " + ByteUtils.toHexString(value, " "));
                callback.onGattNotificationResult(address, value);
                return;
            } catch (RemoteException e) {
                BleLog.error("MotoBleGattNotification", "Callback died, remove it: " + e);
                this.callbacks.remove(type);
            }
        }
        if (type == 1) {
            BleLog.warn("MotoBleGattNotification", "ReadyFor app doesn't register callback.");
            broadcastGattData(address, value);
        }
    }

    /**
     * The intent is limited to this app's package and carries the peer address and the raw bytes
     * as the "address" and "data" extras.
     */
    private void broadcastGattData(String address, byte[] data) {
        BleLog.debug("MotoBleGattNotification", "broadcastGattData: address = " + address + ", data = " + ByteUtils.toHexString(data, " "));
        Intent i = new Intent("com.motorola.bleservice.action.GATT_DATA_RECEIVED");
        i.setPackage(this.context.getPackageName());
        i.putExtra("address", address);
        i.putExtra("data", data);
        this.context.sendBroadcast(i);
    }
}
