/*
 * Tracks one BleGattClient per device address in two maps: a HashMap of clients being set up and
 * an LruCache created with capacity 7. createRecord puts each new client in the temporary map, and
 * callers then add it to the cache with addToLru or send it back with moveToTempMap. Every public
 * method except the constructor is synchronized on the controller, so both maps change under one
 * lock. containsRecord first prunes cached clients whose device is no longer connected over GATT,
 * cleaning them up, then compares addresses. closeAll and destroyAll empty both maps, calling
 * cleanUp or release on each client.
 */
package com.motorola.bleservice.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;

import ble.BleLog;

import util.LruCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleGattClientsController {
    private static final String TAG = "MultipleGattClientsController";
    private final BluetoothManager bluetoothManager;
    private BaseGattDevice.GattNotificationCallbackInterface callback;
    private Context context;
    private final LruCache<String, BleGattClient> lruRecords = new LruCache<>(7);
    /**
     * Keyed by the client's device address and not bounded in size.
     */
    private final HashMap<String, BleGattClient> tempRecords = new HashMap<>();

    public MultipleGattClientsController(Context context, BluetoothManager bluetoothManager, BaseGattDevice.GattNotificationCallbackInterface callback) {
        this.context = context;
        this.bluetoothManager = bluetoothManager;
        this.callback = callback;
    }

    /**
     * Returns null both for a null device and for an address already in the temporary map, so the
     * result alone does not tell the two apart. An entry in the LRU cache does not stop a new
     * client from being created.
     */
    public synchronized BleGattClient createRecord(BluetoothDevice device) {
        if (device == null) {
            BleLog.error(TAG, "BluetoothDevice is NULL.");
            return null;
        } else if (this.tempRecords.containsKey(device.getAddress())) {
            return null;
        } else {
            BleGattClient client = new BleGattClient(this.context, this.bluetoothManager, this.callback, device);
            this.tempRecords.put(client.getDeviceAddress(), client);
            return client;
        }
    }

    /**
     * Drops the client from the LRU cache. It is put into the temporary map only if that address
     * has no entry there, so an existing temporary entry is kept.
     */
    public synchronized void moveToTempMap(BleGattClient client) {
        if (client == null) {
            return;
        }
        if (this.lruRecords.containsKey(client.getDeviceAddress())) {
            BleLog.debug(TAG, "Remove record from LRU map: " + client.getDeviceAddress());
            this.lruRecords.remove(client.getDeviceAddress());
        }
        if (!this.tempRecords.containsKey(client.getDeviceAddress())) {
            BleLog.debug(TAG, "Move record to Temp map: " + client.getDeviceAddress());
            this.tempRecords.put(client.getDeviceAddress(), client);
        }
    }

    /**
     * An existing cached entry for the address wins. The client is not removed from the temporary
     * map.
     */
    public synchronized void addToLru(BleGattClient client) {
        if (client == null) {
            return;
        }
        if (!this.lruRecords.containsKey(client.getDeviceAddress())) {
            this.lruRecords.put(client.getDeviceAddress(), client);
        }
    }

    public synchronized void removeFromLru(BleGattClient client) {
        if (client == null) {
            return;
        }
        this.lruRecords.remove(client.getDeviceAddress());
    }

    public synchronized void removeFromTemp(BleGattClient client) {
        if (client == null) {
            return;
        }
        this.tempRecords.remove(client.getDeviceAddress());
    }

    /**
     * Cleans up cached clients first, then temporary ones, clearing each map after its loop.
     */
    public synchronized void closeAll() {
        for (Map.Entry<String, BleGattClient> entry : this.lruRecords.entrySet()) {
            entry.getValue().cleanUp();
        }
        this.lruRecords.clear();
        for (Map.Entry<String, BleGattClient> entry : this.tempRecords.entrySet()) {
            entry.getValue().cleanUp();
        }
        this.tempRecords.clear();
    }

    public synchronized boolean containsTempRecord(String address) {
        boolean contains;
        contains = false;
        if (!TextUtils.isEmpty(address) && this.tempRecords.containsKey(address)) {
            contains = true;
        }
        return contains;
    }

    public synchronized BleGattClient getLruRecord(String address) {
        if (address == null) {
            return null;
        }
        return this.lruRecords.get(address);
    }

    public synchronized BleGattClient getTempRecord(String address) {
        if (address == null) {
            return null;
        }
        return this.tempRecords.get(address);
    }

    /**
     * Loops over a sorted copy, so removing entries from the cache inside the loop is allowed. It
     * takes no lock of its own and is reached from the synchronized containsRecord through
     * getAddresses.
     */
    private void pruneRecords() {
        List<BleGattClient> records = getSortedRecords();
        for (int i = 0; records != null && i < records.size(); i++) {
            BleGattClient ble = records.get(i);
            if (!isDeviceConnected(ble.getDevice())) {
                ble.cleanUp();
                removeFromLru(ble);
            }
        }
    }

    /**
     * Same order as closeAll, but calls release instead of cleanUp on each client.
     */
    public synchronized void destroyAll() {
        for (Map.Entry<String, BleGattClient> entry : this.lruRecords.entrySet()) {
            entry.getValue().release();
        }
        this.lruRecords.clear();
        for (Map.Entry<String, BleGattClient> entry : this.tempRecords.entrySet()) {
            entry.getValue().release();
        }
        this.tempRecords.clear();
    }

    /**
     * Only cached clients are disconnected; a client held only in the temporary map is reported as
     * missing and false is returned.
     */
    public synchronized boolean disconnectDevice(String address) {
        BleGattClient client = getLruRecord(address);
        if (client != null) {
            client.disconnect(true);
            return true;
        }
        BleLog.warn(TAG, "Device doesn't exist: " + address);
        return false;
    }

    /**
     * Returns false for an empty address or no entry; otherwise it cleans the client up before
     * removing it.
     */
    public synchronized boolean removeTempRecord(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        BleGattClient client = this.tempRecords.get(address);
        if (client == null) {
            return false;
        }
        client.cleanUp();
        this.tempRecords.remove(address);
        return true;
    }

    /**
     * Matching ignores case, unlike the map lookups, which use the address exactly as given.
     * Because getAddresses prunes first, this check can clean up and remove disconnected cached
     * clients.
     */
    public synchronized boolean containsRecord(String address) {
        for (String record : getAddresses()) {
            if (record.equalsIgnoreCase(address)) {
                return true;
            }
        }
        return false;
    }

    private boolean isDeviceConnected(BluetoothDevice device) {
        if (getConnectionState(device) == 2) {
            return true;
        }
        return false;
    }

    private List<String> getAddresses() {
        pruneRecords();
        List<String> addresses = new ArrayList<>();
        for (BleGattClient record : getSortedRecords()) {
            if (record != null) {
                addresses.add(record.getDeviceAddress());
            }
        }
        return addresses;
    }

    private int getConnectionState(BluetoothDevice device) {
        if (device != null) {
            // 7: GATT profile
            return this.bluetoothManager.getConnectionState(device, 7);
        }
        // A null device reports 0, so it counts as not connected.
        return 0;
    }

    /**
     * Sorting by address, ignoring case, makes pruning and address listing visit clients in the
     * same order each time.
     */
    private synchronized List<BleGattClient> getSortedRecords() {
        ArrayList<BleGattClient> records = new ArrayList<>(this.lruRecords.values());
        Collections.sort(records, (first, second) -> first.getDeviceAddress().compareToIgnoreCase(second.getDeviceAddress()));
        return records;
    }
}
