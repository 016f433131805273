/*
 * Runs one shared BLE scan for many binder clients and reports cached results to each of them.
 * startScan checks permissions, registers the client by its callback binder with a death link, and
 * starts the scan only when none is running. Clients that join later get the current cache at
 * once. Scan callbacks add results to ScanResultCache and notify all clients when the cache
 * accepts a result, while main-looper messages handle failure, a 45 s quiet period and a 2 min
 * timeout. Removing the last client stops the scan and clears the cache and pending messages;
 * clients whose callbacks throw are removed after each notify pass.
 */
package com.motorola.bleservice.device.discovery;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.motorola.bleservice.IBleScanCallback;

import app.ble.BleDeviceUtils;
import ble.BleConstants;
import ble.BleLog;
import ble.ByteUtils;
import scan.ScanResultCache;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BleDeviceDiscovery {

    private Context context;


    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;

    /**
     * Always includes SCAN_FILTER_5246. SCAN_FILTER_3331 is added only when mobile desktop is
     * supported, and the list does not change after construction.
     */
    private List<ScanFilter> scanFilters = new ArrayList<>();

    /**
     * True from the moment a client asks to scan, even while Bluetooth is off and no scan is
     * actually running. onBluetoothOn relies on that to start the deferred scan.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    private ScanSettings scanSettings;

    private ScanResultCache scanResultCache;
    private Handler handler;

    private LocationManager locationManager;
    private LocationReceiver locationReceiver;

    /**
     * Guarded by synchronizing on this list. It holds one record per callback binder, matched by
     * identity.
     */
    private final ArrayList<ClientRecord> clients = new ArrayList<>();
    /**
     * Binders whose callbacks threw during a notify pass. removeDeadClients drops them only after
     * the loop, because removing from clients inside a for-each would throw
     * ConcurrentModificationException.
     */
    private final ArrayList<IBinder> deadBinders = new ArrayList<>();


    public BleDeviceDiscovery(Context context) {
        this.context = context;

        scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        scanFilters.add(BleConstants.SCAN_FILTER_5246);

        if (BleDeviceUtils.isMobileDesktopSupported()) {
            scanFilters.add(BleConstants.SCAN_FILTER_3331);
        }

        scanResultCache = new ScanResultCache();
        handler = new ScanHandler(Looper.getMainLooper());

        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        locationReceiver = new LocationReceiver();
    }


    private class ScanHandler extends Handler {

        public ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries a result in obj with the callback type in arg1. Message 2 is the
            // scan timeout, 4 a failed scan, and 7 a quiet period with no new result.
            switch (msg.what) {
                case 1:
                    handleScanResult(msg.arg1, (ScanResult)msg.obj);
                    break;
                case 2:
                    // Message 2 is sent as an empty message, so the record is null here. The
                    // timeout only logs and does not stop the scan.
                    handleScanTimeout((ClientRecord)msg.obj);
                    break;
                case 4:
                    handleScanFailed();
                    break;
                case 7:
                    handleScanNoDevice();
                    break;
                default:
                    BleLog.error("BleDeviceDiscovery",
                            "received an unkown message : " + msg.what);
                    break;
            }
        }
    }

    /**
     * Keeps scanning true so that onBluetoothOn restarts the scan. It still clears the cache and
     * sends result 0 to every client, so type 1 and type 4 clients receive empty lists.
     */
    public void onBluetoothOff() {
        if (scanning.get()) {
            BleLog.warn("BleDeviceDiscovery", "bt is off and need to rescan later");
            handleScanNoDevice();
        }
    }

    /**
     * Restarts only a scan that at least one client still wants, with a fresh cache and a new 2
     * min timeout.
     */
    public void onBluetoothOn() {
        BleLog.debug("BleDeviceDiscovery", "BT is on status:" + scanning.get() + " client:" + clients.size());
        if (scanning.get() && clients.size() > 0) {
            if (!bluetoothAdapter.isEnabled()) {
                BleLog.error("BleDeviceDiscovery", "onBluetoothOn BT is still off error!!!");
                return;
            }

            if (bluetoothLeScanner == null) {
                // Fetched lazily because getBluetoothLeScanner can return null while Bluetooth is
                // off.
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            }

            if (bluetoothLeScanner != null) {
                scanResultCache.clear();
                bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 120000L);
                BleLog.warn("BleDeviceDiscovery", "rescan device");
            }
        }
    }

    /**
     * Linked to each client's binder, so a dead client process is removed. If it was the last
     * client, the scan stops.
     */
    private class BinderDeathRecipient implements IBinder.DeathRecipient {
        private final IBinder binder;
        BinderDeathRecipient(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public void binderDied() {
            BleLog.debug("BleDeviceDiscovery", "binderDied: " + binder);
            removeClient(binder);
        }
    }

    /**
     * Per-client state keyed by binder identity. callerUid and callerPid come from Binder when the
     * record is created, so they identify the remote caller only if findOrAddClient runs inside a
     * binder call.
     */
    private static class ClientRecord {
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{");
            sb.append("binder=").append(binder);
            sb.append("callback=").append(callback);
            sb.append("scanType=").append(scanType);
            sb.append(" callerPid=").append(callerPid);
            sb.append("callerUid=").append(callerUid);
            sb.append("}");
            return sb.toString();
        }

        IBinder binder;
        int scanType;
        IBleScanCallback callback;
        BinderDeathRecipient deathRecipient;
        int callerPid;
        int callerUid;
    }


    /**
     * A second call is ignored by the registered flag in LocationReceiver.
     */
    public void registerLocationReceiver() {

        if (locationReceiver != null && context != null) {
            locationReceiver.registerReceiver(context);
        }
    }

    /**
     * Marks every client dead and removes each one, which unlinks its death recipient. Through
     * removeClient, the scan stops once the list is empty.
     */
    public void stop() {
        locationReceiver.unregisterReceiver(context);
        flushRemovedClients();
    }

    private void flushRemovedClients() {
        synchronized (clients) {
            for (ClientRecord client : clients) {
                deadBinders.add(client.binder);
            }
            removeDeadClients();
        }
    }

    /**
     * Called with the clients lock held. It sets scanning before checking Bluetooth, so with
     * Bluetooth off it returns true and the scan waits for onBluetoothOn. When a scan is already
     * running, it only pushes the cache to this client; it can then return false if the
     * dead-client pass emptied the list.
     */
    private boolean startScanning(ClientRecord client) {
        if (!scanning.get()) {
            BleLog.debug("BleDeviceDiscovery", "start Scanning");
            scanning.set(true);

            if (!bluetoothAdapter.isEnabled()) {
                BleLog.warn("BleDeviceDiscovery", "start Scanning pending as BT is off");
                return scanning.get();
            }

            if (bluetoothLeScanner == null) {
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            }

            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
                handler.removeMessages(2);
                // Any older timeout is dropped, so a single 2 min timer runs per scan start.
                handler.sendEmptyMessageDelayed(2, 120000L);
            }
        } else {
            BleLog.debug("BleDeviceDiscovery", "already scanning post directly...");
            notifyClient(0, client);
            removeDeadClients();
        }
        return scanning.get();
    }

    /**
     * Result 5 goes to every client with a null payload. onScanFailed has already cleared
     * scanning, so the next startScan starts a new scan while the clients stay registered.
     */
    private void handleScanFailed() {
        BleLog.debug("BleDeviceDiscovery", "handleScanFailed");
        notifyClients(5);
    }

    /**
     * Reached after 45 s with no new result, or when Bluetooth turns off. Clearing the cache first
     * means type 1 and type 4 clients receive empty lists while scanning stays true.
     */
    private  void handleScanNoDevice() {
        BleLog.debug("BleDeviceDiscovery", "handleScanNoDevice");
        scanResultCache.clear();
        notifyClients(0);
    }


    /**
     * Must run with clients locked. removeClient takes the same monitor again, which works because
     * Java monitors are reentrant.
     */
    private void removeDeadClients() {
        int N;
        if ((N = deadBinders.size()) > 0) {
            if (N > 0) {
                for (IBinder binder : deadBinders) {
                    BleLog.debug("BleDeviceDiscovery", "handleTobeRemoveRecord: binder:" + binder);
                    removeClient(binder);
                }
                deadBinders.clear();
            }
        }
    }

    /**
     * Returns false if the Bluetooth permission is missing or linking to the callback binder
     * fails. A repeat call from the same binder reuses its record and only replaces scanType and
     * callback.
     */
    public boolean startScan(int scanType, IBleScanCallback callback) {
        // deal with permissions
        if (!checkPermissions(callback)) return false;

        synchronized (clients) {
            ClientRecord client = findOrAddClient(callback.asBinder());
            if (client == null) return false;
            client.scanType = scanType;
            client.callback = callback;
            return startScanning(client);
        }
    }

    /**
     * Only the Bluetooth permission check can reject; Bluetooth off and location off are only
     * logged. On rejection the client gets result 3 with no payload, and if that callback throws,
     * false is returned as well.
     */
    private boolean checkPermissions(IBleScanCallback callback) {
        try {
            if (!bluetoothAdapter.isEnabled()) {
                BleLog.debug("BleDeviceDiscovery", "bluetooth is off");
            }
            if (!locationManager.isLocationEnabled()) {
                BleLog.debug("BleDeviceDiscovery", "use location is off");
            }

            if (!ByteUtils.hasBluetoothPermissions(context)) {
                BleLog.debug("BleDeviceDiscovery", "ble permission was denied");
                callback.onScanningResult(3, null);
                return false;
            }

            // a missing location permission is only logged
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_DENIED) {
                BleLog.debug("BleDeviceDiscovery", "location permission was denied");
            }
        } catch (RemoteException re) {
            return false;
        }
        return true;
    }

    /**
     * Removes the caller's record whether or not a scan is running, and an unknown binder is
     * ignored. If this was the last record, removeClient stops the scan. The return value tells
     * whether scanning continues.
     */
    public boolean stopScan(IBleScanCallback callback) {
        if (!scanning.get()) {
            removeClient(callback.asBinder());
            BleLog.debug("BleDeviceDiscovery", "already stop scanning...");
        } else {
            BleLog.debug("BleDeviceDiscovery", "stopScanDevice remove client");
            removeClient(callback.asBinder());
            if (scanning.get() && clients.size() > 0) {
                BleLog.debug("BleDeviceDiscovery", "stopScanDevice:still have client ...");
            }
        }
        return scanning.get();
    }

    /**
     * Holds the lock across the loop so records are not added or removed mid-iteration. Failed
     * clients are queued in deadBinders and removed after the loop.
     */
    private void notifyClients(int result) {
        synchronized (clients) {
            for (ClientRecord client : clients) {
                notifyClient(result, client);
            }
            removeDeadClients();
        }
    }

    /**
     * Matches by binder identity and removes at most one record. unlinkToDeath can throw
     * NoSuchElementException when the recipient is not linked; that is logged and the record is
     * removed anyway. cleanupScan runs whenever the list ends up empty, even if no record matched.
     */
    private void removeClient(IBinder binder) {
        synchronized (clients) {
            int N = clients.size();
            for (int i = 0; i < N; ++i) {
                ClientRecord r = clients.get(i);
                if (r.binder == binder) {
                    BleLog.debug("BleDeviceDiscovery",
                            "remove binder:" + binder);
                    if (r.deathRecipient != null) {
                        try {
                            binder.unlinkToDeath(r.deathRecipient, 0);
                        } catch (java.util.NoSuchElementException e) {
                            BleLog.debug("BleDeviceDiscovery",
                                    "UnlinkToDeath NoSuchElementException sending to"
                                            + " r=" + r
                                            + " e=" + e);
                        }
                    }
                    clients.remove(i);
                    break;
                }
            }
            if (clients.size() == 0) {
                BleLog.debug("BleDeviceDiscovery", "removeClientRecord cleanup");
                cleanupScan();
            }
        }
    }

    /**
     * A nonzero result reaches the client with a null payload. For result 0, type 1 gets a copy of
     * the cached ReadyForDevice list and type 4 a copy of the UwbDevice list, with the other slots
     * null. Any other scan type gets no callback, and a RemoteException marks the binder for
     * removal.
     */
    private void notifyClient(int result, ClientRecord client) {
        synchronized (clients) {
            try {
                if (result != 0) {
                    client.callback.onScanningResult(result, null);
                } else {
                    // only scan types 1 and 4 receive a device list
                    if (client.scanType == 1) {
                        List<ReadyForDevice> readyForDevices = new ArrayList<>();
                        readyForDevices.addAll(scanResultCache.getReadyForDevices());
                        client.callback.onScanningResult(result,
                                new BleDeviceScanResult(readyForDevices, null, null));
                    } else if (client.scanType == 4) {
                        List<UwbDevice> uwbDevices = new ArrayList<>();
                        uwbDevices.addAll(scanResultCache.getUwbDevices());
                        client.callback.onScanningResult(result,
                                new BleDeviceScanResult(null, null, uwbDevices));
                    }
                }
            } catch (RemoteException e) {
                BleLog.error("BleDeviceDiscovery", "handleScanResult RemoteException");
                deadBinders.add(client.binder);
            }
        }
    }

    public ScanResultCache getScanResultCache() {
        return scanResultCache;
    }

    /**
     * Clears scanning on both Bluetooth paths, but calls stopScan only when Bluetooth is enabled,
     * logging any exception. Removing all handler messages cancels pending timeout, quiet-period
     * and failure messages.
     */
    private void cleanupScan() {

        if (scanning.get()) {

            if (!bluetoothAdapter.isEnabled()) {
                scanning.set(false);
            } else {
                if (bluetoothLeScanner == null) {
                    bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                BleLog.debug("BleDeviceDiscovery", "cleanup stop Scanning");
                scanning.set(false);
                if (bluetoothLeScanner != null) {
                    try {
                        bluetoothLeScanner.stopScan(scanCallback);
                    } catch (Exception e) {
                        BleLog.error("BleDeviceDiscovery", "stopScan error:" + e.toString());
                    }
                }
            }
        }

        scanResultCache.clear();
        handler.removeCallbacksAndMessages(null);
        scanning.set(false);
    }

    /**
     * Returns the existing record when the binder is already registered. Otherwise it creates a
     * record and links a death recipient; if the binder is already dead, linkToDeath throws and
     * null is returned without adding the record.
     */
    private ClientRecord findOrAddClient(IBinder binder) {

        synchronized (clients) {
            ClientRecord r;
            int N = clients.size();
            for (int i = 0; i < N; i++) {
                r = clients.get(i);
                if (binder == r.binder) {
                    BleLog.debug("BleDeviceDiscovery", "Already existed:" + r);
                    return r;
                }
            }

            r = new ClientRecord();
            r.binder = binder;
            r.deathRecipient = new BinderDeathRecipient(binder);
            r.callerUid = Binder.getCallingUid();
            r.callerPid = Binder.getCallingPid();
            try {
                binder.linkToDeath(r.deathRecipient, 0);
            } catch (RemoteException e) {
                BleLog.error("BleDeviceDiscovery",
                        "LinkToDeath remote exception sending to"
                                + " r=" + r
                                + " e=" + e);
                return null;
            }

            clients.add(r);
            BleLog.debug("BleDeviceDiscovery", "add a new record:" + r);
            return r;
        }
    }

    /**
     * Logs the raw scan record as hex. Clients are notified only when ScanResultCache reports that
     * the result was added, and the cache decides what counts as new.
     */
    private void handleScanResult(int callbackType, ScanResult result) {
        if (result.getScanRecord() != null ) {
            BleLog.debug("BleDeviceDiscovery", "handleScanResult rawData:" + ByteUtils.toHexString(result.getScanRecord().getBytes(), ""));
        } else {
            BleLog.debug("BleDeviceDiscovery", "handleScanResult rawData null");
        }

        if (scanResultCache.addScanResult(result) == false) {
            return;
        }


        notifyClients(0);
    }

    private void handleScanTimeout(ClientRecord record) {
        BleLog.debug("BleDeviceDiscovery", "handleScanTimeOut 2 min later, no device found");
    }


    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        // Clears scanning and the timeout before posting message 4, so the next startScan can
        // begin a fresh scan.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            handler.removeMessages(2);
            scanning.set(false);
            BleLog.error("BleDeviceDiscovery", "Scan fail. Error code: "
                    + new Integer(errorCode).toString());
            handler.obtainMessage(4).sendToTarget();
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            super.onScanResult(callbackType, result);
            if (!scanning.get()) {
                BleLog.warn("BleDeviceDiscovery", "ble scan has stopped ignore the pending result");
                return;
            }
            handler.removeMessages(2);
            handleScanResult(callbackType, result);
            if (handler.hasMessages(7)) {
                handler.removeMessages(7);
            }
            handler.sendMessageDelayed(handler.obtainMessage(7), 45000L);
        }
    };

    /**
     * The registered flag makes repeated register or unregister calls no-ops instead of
     * registering twice or unregistering a receiver that is not registered. Location mode changes
     * are only logged and the scan keeps running.
     */
    public class LocationReceiver extends BroadcastReceiver {

        AtomicBoolean registered = new AtomicBoolean(false);

        public void registerReceiver(Context context) {
            if (registered.get()) {
                BleLog.debug("BleDeviceDiscovery", "already register ");
                return;
            }
            registered.set(true);
            context.registerReceiver(this, new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
        }

        public void unregisterReceiver(Context context) {
            if (!registered.get()) {
                BleLog.debug("BleDeviceDiscovery", "alread unregister");
                return;
            }
            registered.set(false);
            context.unregisterReceiver(this);
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                if (!locationManager.isLocationEnabled() && scanning.get()) {
                    BleLog.warn("BleDeviceDiscovery", "location is off");
                }
            }
        }
    };
}
