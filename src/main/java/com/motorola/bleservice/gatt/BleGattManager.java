/*
 * Process-wide entry point that routes GATT requests, disconnects and notification registrations
 * between a local GATT server and a controller of outgoing GATT client connections. initialize
 * creates the server, the client controller and one notification dispatcher shared by both.
 * sendGattRequest validates its input, then prefers an existing client connection, then a remote
 * already connected to the local server, and otherwise opens a new client connection or queues the
 * request on one being set up. Bluetooth on, off and release calls are forwarded to the server
 * and, where relevant, the client controller.
 */
package com.motorola.bleservice.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.RemoteException;

import com.motorola.bleservice.IGattNotificationCallback;
import com.motorola.bleservice.IGattRequestCallback;
import com.motorola.bleservice.device.discovery.ReadyForDevice;

import app.ble.BleManager;
import ble.BleLog;
import ble.ByteUtils;

import java.util.List;
import java.util.stream.Collectors;

public class BleGattManager {
    private static final String TAG = "MotoBleGattManager";
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile BleGattManager instance;
    private BluetoothAdapter bluetoothAdapter;
    private MultipleGattClientsController clientManager;
    private GattServerDevice serverDevice;
    private GattNotificationDispatcher notificationDispatcher;
    private BleManager bleHelper;

    public static BleGattManager getInstance() {
        if (instance == null) {
            synchronized (BleGattManager.class) {
                if (instance == null) {
                    instance = new BleGattManager();
                }
            }
        }
        return instance;
    }

    public MultipleGattClientsController getClientManager() {
        return this.clientManager;
    }

    public void startGattServer() {
        this.serverDevice.startGattServer();
    }

    /**
     * Closes the server and destroys the client connections; onBluetoothOn only restarts the
     * server, so client records come back only when later requests create them.
     */
    public void onBluetoothOff() {
        BleLog.debug(TAG, "onBluetoothOff");
        this.serverDevice.releaseGattServerResources();
        this.clientManager.destroyAll();
    }

    public void onBluetoothOn() {
        BleLog.debug(TAG, "onBluetoothOn");
        this.serverDevice.onBluetoothOn();
    }

    public void releaseResources() {
        BleLog.debug(TAG, "Release all gatt resources.");
        this.serverDevice.releaseResources();
        this.clientManager.closeAll();
    }

    public void unregisterGattNotification(int type, IGattNotificationCallback cb) {
        this.notificationDispatcher.unregisterGattNotification(type, cb);
    }

    /**
     * A remote counts as connected if either the server or the client controller holds a record
     * for it; temporary client records are not consulted.
     */
    public boolean isGattConnected(String address) {
        boolean ret = this.serverDevice.hasClientRecord(address) || this.clientManager.containsRecord(address);
        BleLog.debug(TAG, "isGattConnected: " + address + " ret = " + ret);
        return ret;
    }

    /**
     * Takes the version of the first ready device whose address matches case-insensitively, so
     * "aa:bb:cc:dd:ee:ff" matches a device stored as "AA:BB:CC:DD:EE:FF". An invalid address or no
     * match yields 1.
     */
    private int findBleAdVersion(String address) {
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            List<ReadyForDevice> list = this.bleHelper.getReadyDevices().stream()
                    .filter(device -> address.equalsIgnoreCase(device.getMacAddress()))
                    .collect(Collectors.toList());
            if (!(list == null || list.isEmpty())) {
                int version = list.get(0).getVersion();
                BleLog.debug(TAG, "Device " + address + " ble ad version: " + version);
                return version;
            }
        }
        BleLog.debug(TAG, "Unable to find ble version, use default ad version:" + 1);
        return 1;
    }

    /**
     * Must run before any other instance method, since each of them dereferences a field set here.
     * Handing the same dispatcher to both sides lets notifications from either side reach the same
     * registered callbacks.
     */
    public void initialize(Context context, BluetoothManager bluetoothManager) {
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.notificationDispatcher = new GattNotificationDispatcher(context);
        this.bleHelper = BleManager.getInstance(context, bluetoothManager);
        this.serverDevice = new GattServerDevice(context, bluetoothManager, this.notificationDispatcher);
        this.clientManager = new MultipleGattClientsController(context, bluetoothManager, this.notificationDispatcher);
    }

    public void registerGattNotification(int type, IGattNotificationCallback cb) {
        this.notificationDispatcher.registerGattNotification(type, cb);
    }

    /**
     * A remote known to the server is let go only when the client controller also tracks it. In
     * that case the server record is dropped without cancelling the server link, and the client
     * side is handled below. For example, an address with a server record and a temporary client
     * record loses both records and returns removeTempRecord's result. An address with only a
     * server record returns false and stays recorded.
     */
    public boolean disconnectGattClient(String address) {
        if (this.serverDevice.hasClientRecord(address)) {
            if (this.clientManager.containsRecord(address) || this.clientManager.containsTempRecord(address)) {
                this.serverDevice.removeClientRecord(address);
            } else {
                BleLog.debug(TAG, "Ignore disconnect gatt client " + address);
                return false;
            }
        }
        if (this.clientManager.containsRecord(address)) {
            return this.clientManager.disconnectDevice(address);
        }
        if (this.clientManager.containsTempRecord(address)) {
            return this.clientManager.removeTempRecord(address);
        }
        BleLog.warn(TAG, "Invalid device address: " + address);
        return false;
    }

    /**
     * Checks run in order. A null callback throws rather than being reported, Bluetooth off
     * reports 35, and an invalid address or a bad payload reports 37; only after that is the
     * request routed.
     */
    public void sendGattRequest(int type, String address, boolean autoPair, byte[] data, IGattRequestCallback cb) {
        BleLog.debug(TAG, "Send gatt request type = " + type + "; address = " + address + "; pair = " + autoPair + "; data = " + ByteUtils.toHexString(data, " "));
        if (cb == null) {
            BleLog.error(TAG, "GattRequestCallback is NULL.");
            throw new IllegalArgumentException("GattRequestCallback can not be NULL!");
        } else if (this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()) {
            BleLog.error(TAG, "Bluetooth is turned off.");
            notifyRequestResult(cb, 35);
        } else if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            BleLog.error(TAG, "The device mac address is invalid.");
            notifyRequestResult(cb, 37);
        } else if (data == null || data.length > 513) {
            BleLog.error(TAG, "The data size exceed maximum gatt mtu size:516");
            notifyRequestResult(cb, 37);
        } else {
            // Client-side connections take precedence: a remote that has both kinds of record gets
            // the request over the client link.
            if (this.clientManager.containsRecord(address)) {
                BleLog.debug(TAG, "Send request client >>> server");
                // The client record is the one getLruRecord returns; a null result reports 37.
                BleGattClient lruClient = this.clientManager.getLruRecord(address);
                if (lruClient != null) {
                    lruClient.sendGattRequest(type, address, data, cb);
                } else {
                    notifyRequestResult(cb, 37);
                }
            } else if (this.serverDevice.hasClientRecord(address)) {
                BleLog.debug(TAG, "Send request server >>> client");
                this.serverDevice.sendGattRequest(type, address, data, cb);
            } else {
                // With no connection on either side, a new client record connects and carries this
                // request, the pair flag and the looked-up advertisement version.
                BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
                BleGattClient client = this.clientManager.createRecord(device);
                if (client != null) {
                    BleLog.debug(TAG, "Device is not connected, try to connect to: " + address);
                    client.connectWithRequest(type, address, autoPair, findBleAdVersion(address), data, cb);
                    return;
                }
                // When createRecord yields null, the request joins the temporary record for the
                // address; without one it fails with 37.
                BleGattClient pendingClient = this.clientManager.getTempRecord(address);
                if (device == null || pendingClient == null) {
                    BleLog.error(TAG, "Failed to add gatt request to connecting device.");
                    notifyRequestResult(cb, 37);
                    return;
                }
                BleLog.debug(TAG, "Device is connecting, add gatt request in queue.");
                pendingClient.sendGattRequest(type, address, data, cb);
            }
        }
    }

    /**
     * A RemoteException from the remote callback is only logged, so a failed report never reaches
     * the caller.
     */
    private void notifyRequestResult(IGattRequestCallback cb, int result) {
        if (cb != null) {
            try {
                cb.onGattRequestResult(result);
            } catch (RemoteException e) {
                BleLog.error(TAG, e.toString());
            }
        }
    }
}
