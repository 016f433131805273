/*
 * Hosts a GATT server with one primary service holding two writable characteristics. Writes to the
 * data characteristic are forwarded to the notification callback as type 1, and writes to the pair
 * characteristic start bonding. Any remote that writes gets a per-address record bound to the
 * server and the data characteristic. Requests queued on that record are finished by the status in
 * onNotificationSent or by a disconnect. Server creation runs on a single-thread executor under
 * serverLock, and closeGattServer shuts that executor down. A bond-state receiver is registered
 * while pairing and removed after notifications or on close. Starting also launches the
 * share-union service, either at once or when the core service connects.
 */
package com.motorola.bleservice.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;

import com.motorola.bleservice.IGattRequestCallback;
import com.motorola.cn.shareunion.ShareMainService;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;

import app.ble.BleDeviceUtils;
import ble.BleConstants;
import ble.BleLog;
import ble.ByteUtils;
import util.GattRequest;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GattServerDevice extends BaseGattDevice {
    private static final String TAG = "MotoBleGattServer";
    /**
     * Single-thread executor for server creation. startGattServer creates it lazily, and
     * closeGattServer shuts it down and nulls it, so each restart gets a fresh one.
     */
    private ExecutorService executor;
    /**
     * Per-remote records keyed by address string. Every access locks the map itself, because GATT
     * callbacks and outside callers both reach it.
     */
    private final HashMap<String, CharacteristicNotifier> clientRecords = new HashMap<>();
    private BluetoothGattServer gattServer;

    /**
     * Both characteristic fields are set by buildGattService. Until then they are null, the equals
     * checks in the write callback fail, and every write goes to the unsupported branch.
     */
    private BluetoothGattCharacteristic pairCharacteristic;
    private BluetoothGattCharacteristic readyForCharacteristic;

    /**
     * Guarded by serverLock. Once it is true, later start tasks skip creation; closeGattServer
     * resets it.
     */
    private boolean serviceAdded = false;
    private boolean pairingReceiverRegistered = false;
    /**
     * Set when a start finds the core service not ready. Cleared once the listener starts the
     * share-union service, or when the server closes.
     */
    private boolean coreServiceWaiting = false;
    /**
     * Never reset, so the core connection listener is registered at most once for this instance.
     */
    private boolean coreListenerRegistered = false;
    private final Object serverLock = new Object();

    private final BluetoothGattServerCallback serverCallback = new BluetoothGattServerCallback() {
        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // Writes to the data characteristic are acknowledged with status 0 first. An unknown
            // sender then gets a type 1 record, so later requests to it can be queued, and the
            // bytes go to the notification callback as type 1.
            if (characteristic.equals(GattServerDevice.this.readyForCharacteristic)) {
                String address = device.getAddress();
                BleLog.debug(TAG, address + " client->server [ReadyFor] write data = " + ByteUtils.toHexString(value, " "));
                GattServerDevice.this.gattServer.sendResponse(device, requestId, 0, offset, null);
                if (!GattServerDevice.this.hasClientRecord(address)) {
                    GattServerDevice.this.addClientRecord(address, device, 1);
                }
                GattServerDevice.this.dispatchCallback(1, address, value);
            } else if (characteristic.equals(GattServerDevice.this.pairCharacteristic)) {
                GattServerDevice.this.gattServer.sendResponse(device, requestId, 0, offset, null);
                GattServerDevice.this.handlePairRequest(device);
            } else {
                BleLog.warn(TAG, "Unsupported write characteristic, ignore it.");
                // Writes to any other characteristic are answered with status 3 and otherwise
                // ignored.
                GattServerDevice.this.gattServer.sendResponse(device, requestId, 3, offset, null);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            String address = device.getAddress();
            BleLog.debug(GattServerDevice.TAG, "onConnectionStateChange: device name = " + device.getName() + "; address = " + address + "; status = " + status + "; newState = " + newState);
            // Only newState 0 is acted on. A known client's pending request is finished with 37
            // before its record is removed, so that request's callback still gets a result;
            // unknown addresses are only logged.
            if (newState == 0) {
                RequestQueue clientRecord = GattServerDevice.this.findClientRecord(address);
                if (clientRecord != null) {
                    BleLog.debug(GattServerDevice.TAG, "Delete client: " + address);
                    clientRecord.finishRequest(GattServerDevice.TAG, 37);
                    GattServerDevice.this.removeClientRecord(address);
                    return;
                }
                BleLog.debug(GattServerDevice.TAG, "Ignore unknown address: " + address);
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            BleLog.debug(GattServerDevice.TAG, "onDescriptorWriteRequest value: " + ByteUtils.toHexString(value, " ") + " responseNeeded: " + responseNeeded);
            // The written value is stored on the descriptor and, when a response is needed, echoed
            // back with status 0.
            descriptor.setValue(value);
            if (responseNeeded) {
                GattServerDevice.this.gattServer.sendResponse(device, requestId, 0, offset, value);
            }
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            BleLog.debug(GattServerDevice.TAG, "onMtuChanged: address = " + device.getAddress() + " mtu = " + mtu);
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            String address = device.getAddress();
            BleLog.info(GattServerDevice.TAG, "onNotificationSent: " + address + " status = " + status);
            RequestQueue clientRecord = GattServerDevice.this.findClientRecord(address);
            // The status of the sent notification finishes the current request. The pairing
            // receiver is also unregistered after a notification to a known client, unless a
            // known client is still bonding.
            if (clientRecord != null) {
                clientRecord.finishRequest(GattServerDevice.TAG, status);
                if (!GattServerDevice.this.isAnyClientBonding()) {
                    GattServerDevice.this.unregisterPairingStateReceiver();
                }
            }
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            BleLog.debug(GattServerDevice.TAG, "onServiceAdded: " + service.getUuid().toString() + ", status = " + status);
        }
    };
    /**
     * Registered by handlePairRequest and unregistered after a notification when no client is
     * bonding, or when the server closes.
     */
    private final BroadcastReceiver pairingStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String address = null;
            String action = intent.getAction();
            BleLog.debug(GattServerDevice.TAG, "GattServer pairing state onReceive: " + action);
            if (TextUtils.equals("android.bluetooth.device.action.BOND_STATE_CHANGED", action)) {
                BluetoothDevice remoteDev = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (remoteDev != null) {
                    address = remoteDev.getAddress();
                }
                int state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
                BleLog.debug(GattServerDevice.TAG, "Device " + address + " bond state: " + state);
                // A missing device extra leaves address null, which matches no record. For a known
                // client, BOND_BONDED notifies 0, and BOND_NONE notifies 39 and then schedules a
                // disconnect 200 ms later through the inherited postDelayed. BOND_BONDING and
                // other states send nothing.
                if (GattServerDevice.this.findClientRecord(address) != null) {
                    if (state == BluetoothDevice.BOND_BONDED) {
                        GattServerDevice.this.notifyPairingStatus(remoteDev, BluetoothDevice.BOND_BONDED);
                    } else if (state == BluetoothDevice.BOND_NONE) {
                        GattServerDevice.this.notifyPairingStatus(remoteDev, BluetoothDevice.BOND_NONE);
                        final String finalAddress = address;
                        GattServerDevice.this.postDelayed(() -> GattServerDevice.this.disconnectGattClient(finalAddress), 200);
                    }
                } else {
                    BleLog.error(GattServerDevice.TAG, "Ignore unknown device bond state: " + address);
                }
            } else if (TextUtils.equals("android.bluetooth.device.action.PAIRING_REQUEST", action)) {
                BluetoothDevice remoteDev = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (remoteDev != null) {
                    address = remoteDev.getAddress();
                }
                BleLog.debug(GattServerDevice.TAG, "Bond request device: " + address);
            }
        }
    };

    public GattServerDevice(Context context, BluetoothManager manager, GattNotificationCallbackInterface callback) {
        super(context, manager, callback);
        // The inherited handler is bound to the main looper.
        this.handler = new Handler(Looper.getMainLooper());
    }


    /**
     * Scans each record's device under the map lock and stops at the first one whose bond state is
     * BOND_BONDING; with no records the result is false.
     */
    private boolean isAnyClientBonding() {
        synchronized (this.clientRecords) {
            for (CharacteristicNotifier client : this.clientRecords.values()) {
                if (client.device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The listener starts the share-union service only while a start is still waiting, then clears
     * the flag. Disconnect and binding-death events are ignored and leave coreListenerRegistered
     * set.
     */
    private void bindCoreService() {
        if (this.coreListenerRegistered) {
            return;
        }
        this.coreListenerRegistered = true;
        MotoDesktopCoreManager.getInstance(this.context).registerConnectionListener(new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {

            @Override
            public void onCoreServiceConnected() {
                BleLog.debug(GattServerDevice.TAG, "MotoDesktopCoreService is ready.");
                if (GattServerDevice.this.coreServiceWaiting) {
                    GattServerDevice.this.startShareUnionService();
                    GattServerDevice.this.coreServiceWaiting = false;
                }
            }

            @Override
            public void onCoreServiceDisconnected() {
            }

            @Override
            public void onCoreBindingDied() {
            }
        });
    }

    /**
     * The flag keeps the receiver from being registered twice. The filter covers pairing requests
     * and bond state changes at system-high priority.
     */
    private void registerPairingStateReceiver() {
        if (!this.pairingReceiverRegistered) {
            BleLog.debug(TAG, "registerPairingStateReceiver");
            this.pairingReceiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            this.context.registerReceiver(this.pairingStateReceiver, filter);
            return;
        }
        BleLog.debug(TAG, "Has registered pairing receiver.");
    }

    /**
     * Both share-union helpers do nothing unless mobile desktop is supported; start and stop
     * differ only in the action extra passed through startService.
     */
    private void startShareUnionService() {
        if (BleDeviceUtils.isMobileDesktopSupported()) {
            Intent intent = new Intent(this.context, ShareMainService.class);
            intent.putExtra("com.motorola.cn.shareunion.action", "com.motorola.cn.shareunion.asblestart");
            this.context.startService(intent);
        }
    }

    private void stopShareUnionService() {
        if (BleDeviceUtils.isMobileDesktopSupported()) {
            Intent intent = new Intent(this.context, ShareMainService.class);
            intent.putExtra("com.motorola.cn.shareunion.action", "com.motorola.cn.shareunion.asblestop");
            this.context.startService(intent);
        }
    }

    private void unregisterPairingStateReceiver() {
        if (this.pairingReceiverRegistered) {
            BleLog.debug(TAG, "unregisterPairingStateReceiver");
            this.pairingReceiverRegistered = false;
            this.context.unregisterReceiver(this.pairingStateReceiver);
        }
    }

    public void onBluetoothOn() {
        startGattServer();
    }

    public void releaseResources() {
        closeGattServer();
    }

    /**
     * Builds a new primary service and reassigns both characteristic fields to its
     * characteristics. Each characteristic carries a client configuration descriptor preset to the
     * enable-indication value. Failures to add a descriptor or a characteristic are only logged,
     * and the service is returned either way.
     */
    private BluetoothGattService buildGattService() {
        BluetoothGattService service = new BluetoothGattService(BleConstants.READY_FOR_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        this.readyForCharacteristic = new BluetoothGattCharacteristic(BleConstants.READY_FOR_CHARACTERISTIC_UUID, 40, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(BleConstants.CLIENT_CONFIG_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        BleLog.debug(TAG, "ReadyFor descriptor added " + (this.readyForCharacteristic.addDescriptor(descriptor) ? "success." : "failed."));
        BleLog.debug(TAG, "ReadyFor characteristic added " + (service.addCharacteristic(this.readyForCharacteristic) ? "success." : "failed."));
        this.pairCharacteristic = new BluetoothGattCharacteristic(BleConstants.PAIR_CHARACTERISTIC_UUID, 40, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattDescriptor pairDescriptor = new BluetoothGattDescriptor(BleConstants.CLIENT_CONFIG_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE);
        pairDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        BleLog.debug(TAG, "ReadyFor pair descriptor added " + (this.pairCharacteristic.addDescriptor(pairDescriptor) ? "success." : "failed."));
        boolean success = service.addCharacteristic(this.pairCharacteristic);
        Object[] args = new Object[1];
        args[0] = success ? "success." : "failed.";
        BleLog.debug(TAG, String.format("ReadyFor pair characteristic added %s", args));
        return service;
    }

    private CharacteristicNotifier findClientRecord(String address) {
        CharacteristicNotifier characteristicNotifier;
        synchronized (this.clientRecords) {
            characteristicNotifier = this.clientRecords.get(address);
        }
        return characteristicNotifier;
    }

    public void startGattServer() {
        // For a background user the method returns before the executor is made, a task is
        // submitted or the share-union service is touched.
        if (!((UserManager) this.context.getSystemService("user")).isUserForeground()) {
            BleLog.warn(TAG, "Do not create the GATT server when the user in background.");
            return;
        }
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        // Creation runs off the calling thread, and serverLock keeps it from overlapping
        // closeGattServer.
        this.executor.submit(() -> {
            synchronized (this.serverLock) {
                // A task interrupted by closeGattServer() creates nothing.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (!this.serviceAdded) {
                    // A false result leaves serviceAdded unset, so the next startGattServer tries
                    // again.
                    this.serviceAdded = createGattService(1);
                    BleLog.debug(TAG, "init ReadyFor gatt service = " + this.serviceAdded);
                    return;
                }
                BleLog.debug(TAG, "ReadyFor gatt service has been created.");
            }
        });
        // The share-union service starts now if the core service is ready. Otherwise the
        // coreServiceWaiting flag is set and a single listener, registered once, starts it later.
        if (MotoDesktopCoreManager.getInstance(this.context).isCoreServiceReady()) {
            startShareUnionService();
            return;
        }
        BleLog.warn(TAG, "MotoDesktopCoreService is not ready, isWaiting: " + this.coreServiceWaiting);
        if (!this.coreServiceWaiting) {
            this.coreServiceWaiting = true;
            bindCoreService();
        }
    }

    public void releaseGattServerResources() {
        releaseResources();
    }

    /**
     * An absent preference counts as enabled.
     */
    private boolean isPairingSwitchOn() {
        return this.context.getSharedPreferences("sp_file_ble", Context.MODE_PRIVATE).getBoolean("bluetooth_pairing_switch", true);
    }

    /**
     * Opens the server once and reuses it while gattServer is non-null; only deviceType 1 builds a
     * service. Returns true only when addService is called and reports success. So a server that
     * already holds the service returns false, which leaves serviceAdded false and repeats this
     * lookup on the next start.
     */
    private boolean createGattService(int deviceType) {
        BleLog.debug(TAG, "Create gatt service for device type: " + deviceType);
        if (!this.bluetoothManager.getAdapter().isEnabled()) {
            BleLog.error(TAG, "Bluetooth is turned off.");
            return false;
        }
        boolean ret = false;
        if (this.gattServer == null) {
            this.gattServer = this.bluetoothManager.openGattServer(this.context, this.serverCallback);
        }
        if (this.gattServer != null) {
            if (deviceType == 1) {
                if (this.gattServer.getService(BleConstants.READY_FOR_SERVICE_UUID) == null) {
                    ret = this.gattServer.addService(buildGattService());
                    BleLog.debug(TAG, "Gatt server add ReadyFor gatt service: " + ret);
                } else {
                    BleLog.debug(TAG, "Gatt server already has ReadyFor gatt service: " + BleConstants.READY_FOR_SERVICE_UUID);
                }
            } else {
                BleLog.error(TAG, "Invalid device type: " + deviceType);
            }
        } else {
            BleLog.error(TAG, "Open gatt server failed.");
        }
        return ret;
    }

    public boolean hasClientRecord(String address) {
        boolean containsKey;
        synchronized (this.clientRecords) {
            containsKey = this.clientRecords.containsKey(address);
        }
        return containsKey;
    }

    /**
     * A request for an address without a record fails at once with 37 on the caller's thread.
     * Otherwise it joins that record's queue, and onNotificationSent or a disconnect later
     * finishes it.
     */
    public void sendGattRequest(int type, String address, byte[] data, IGattRequestCallback callback) {
        BleLog.debug(TAG, "sendGattRequest type = " + type + "; address = " + address + "; data = " + ByteUtils.toHexString(data, " "));
        RequestQueue request = findClientRecord(address);
        if (request == null) {
            try {
                BleLog.error(TAG, "Client device doesn't exist.");
                callback.onGattRequestResult(37);
            } catch (RemoteException e) {
                BleLog.error(TAG, e.toString());
            }
        } else {
            request.enqueue(TAG, new GattRequest(data, callback), true);
        }
    }

    /**
     * Only asks the server to drop the link; the record itself is removed later, when
     * onConnectionStateChange reports state 0.
     */
    public boolean disconnectGattClient(String address) {
        BleLog.debug(TAG, "disconnectGattClient: " + address);
        CharacteristicNotifier client = findClientRecord(address);
        if (client == null) {
            BleLog.warn(TAG, "Client " + address + " doesn't exist.");
            return false;
        } else if (this.gattServer == null) {
            BleLog.warn(TAG, "mBluetoothGattServer is null");
            return false;
        } else {
            this.gattServer.cancelConnection(client.device);
            return true;
        }
    }

    /**
     * Replaces any existing record for the address. The record binds the server and data
     * characteristic as they are at creation time; closeGattServer clears all records along with
     * the server.
     */
    private void addClientRecord(String address, BluetoothDevice device, int type) {
        synchronized (this.clientRecords) {
            CharacteristicNotifier client = new CharacteristicNotifier();
            client.type = type;
            client.address = address;
            client.device = device;
            client.gattServer = this.gattServer;
            client.characteristic = this.readyForCharacteristic;
            this.clientRecords.put(address, client);
            BleLog.debug(TAG, "addClientRecord: " + address + ", type = " + type);
        }
    }

    public void removeClientRecord(String address) {
        synchronized (this.clientRecords) {
            this.clientRecords.remove(address);
        }
    }

    /**
     * Pending creation is stopped first. Then, under serverLock, each client link is cancelled,
     * the services are cleared and the server is closed. Records, the pairing receiver and the
     * share-union service are handled last, even when no server was open.
     */
    private void closeGattServer() {
        BleLog.debug(TAG, "Close all ble gatt server.");
        // shutdownNow drops any pending service creation so it cannot reopen a server that is
        // being closed. A creation already running is waited for through serverLock.
        if (this.executor != null) {
            this.executor.shutdownNow();
            this.executor = null;
        }
        synchronized (this.serverLock) {
            if (this.gattServer != null) {
                synchronized (this.clientRecords) {
                    for (CharacteristicNotifier client : this.clientRecords.values()) {
                        this.gattServer.cancelConnection(client.device);
                    }
                }
                this.gattServer.clearServices();
                try {
                    // The exception is caught so that the fields below are still reset.
                    this.gattServer.close();
                } catch (Exception e) {
                    BleLog.error(TAG, e.toString());
                }
                // Resetting these lets a later startGattServer rebuild the server and the service
                // and wait for the core service again.
                this.coreServiceWaiting = false;
                this.gattServer = null;
                this.serviceAdded = false;
            } else {
                BleLog.warn(TAG, "closeGattServer: mBluetoothGattServer is null");
            }
        }
        synchronized (this.clientRecords) {
            this.clientRecords.clear();
        }
        unregisterPairingStateReceiver();
        stopShareUnionService();
    }

    /**
     * Maps the bond state to one status byte: BOND_NONE gives 39, BOND_BONDED gives 0, and any
     * other value gives 40. So the -1 from handlePairRequest sends 40, the 0x28 in its log. The
     * byte goes to the remote as an indication only if setValue accepts it; otherwise the log
     * records false.
     */
    private void notifyPairingStatus(BluetoothDevice device, int state) {
        byte[] value = new byte[1];
        if (state == BluetoothDevice.BOND_NONE) {
            value[0] = 39;
        } else if (state == BluetoothDevice.BOND_BONDED) {
            value[0] = 0;
        } else {
            value[0] = 40;
        }
        BleLog.debug(TAG, "Notify local pairing status " + state + ", result: " + (this.pairCharacteristic.setValue(value) ? this.gattServer.notifyCharacteristicChanged(device, this.pairCharacteristic, true) : false));
    }

    /**
     * A record is ensured first, so that onNotificationSent finds it when the resulting
     * notification completes. A disabled or unsupported feature answers 40 at once, and an already
     * bonded device answers 0 at once. Otherwise the bond receiver is registered and, for
     * BOND_NONE, bonding starts; a device already bonding just waits for the receiver.
     */
    private void handlePairRequest(BluetoothDevice device) {
        String address = device.getAddress();
        if (!hasClientRecord(address)) {
            addClientRecord(address, device, 1);
        }
        if (!BleConstants.isBleSupported() || !isPairingSwitchOn()) {
            BleLog.warn(TAG, "Ble pair feature is disabled or unsupported, return 0x28");
            notifyPairingStatus(device, -1);
            return;
        }
        int pairState = device.getBondState();
        BleLog.debug(TAG, "ReadyFor pair request: " + address + ", state: " + pairState);
        if (pairState != BluetoothDevice.BOND_BONDED) {
            registerPairingStateReceiver();
            if (pairState == BluetoothDevice.BOND_NONE) {
                BleLog.debug(TAG, "createBond " + address + " = " + device.createBond());
                return;
            }
            return;
        }
        notifyPairingStatus(device, BluetoothDevice.BOND_BONDED);
    }
}
