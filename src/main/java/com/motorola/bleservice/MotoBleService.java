/*
 * Connects Bluetooth adapter state changes and the binder interface to two managers. bleManager
 * handles advertising, scanning and capability state; gattManager handles the GATT server and
 * clients. onCreate obtains both managers and registers the state receiver, and the receiver
 * forwards STATE_ON and STATE_OFF to both. Every binder method is a one-line forward to one of
 * them. onStartCommand updates advertising data from intent extras, and onDestroy undoes onCreate
 * in order.
 */
package com.motorola.bleservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.motorola.bleservice.gatt.BleGattManager;

import app.ble.BleDeviceUtils;
import app.ble.BleManager;
import ble.BleLog;

/**
 * The app's own BLE service (action com.motorola.action.BLE_SERVICE). Bound by
 * MotoDiscoveryManager for scanning, capabilities and GATT; started by
 * BleDeviceUtils.startAdvertiseWithId with the advertising strategy and device id.
 * Advertising and scanning go through app.ble.BleManager, GATT through BleGattManager.
 */
public class MotoBleService extends Service {
    private static final String TAG = "MotoBleService";
    /**
     * Assigned in onCreate; the receiver and every binder method call through these two fields.
     */
    private BleManager bleManager;
    private BleGattManager gattManager;

    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as BluetoothAdapter.ERROR, and the turning-on and turning-off
            // states match neither branch; those cases are only logged.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            BleLog.debug(TAG, "bluetooth state: " + state);
            if (state == BluetoothAdapter.STATE_ON) {
                bleManager.onBluetoothOn();
                gattManager.onBluetoothOn();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                bleManager.onBluetoothOff();
                gattManager.onBluetoothOff();
            }
        }
    };

    /**
     * Calls from other processes arrive on binder threads, so these forwards can reach the
     * managers off the main thread while the receiver runs on it.
     */
    private final IMotoBleService.Stub binder = new IMotoBleService.Stub() {
        @Override
        public boolean startAdvertise() {
            return bleManager.startAdvertise();
        }

        @Override
        public boolean stopAdvertise() {
            return bleManager.stopAdvertise();
        }

        @Override
        public void startScanDevice(int mode, IBleScanCallback callback) {
            bleManager.startScan(mode, callback);
        }

        @Override
        public void stopScanDevice(IBleScanCallback callback) {
            bleManager.stopScan(callback);
        }

        // The two capability calls reach different setDeviceInfo overloads: one with an enable
        // flag, one without.
        @Override
        public void changeCapability(String key, int capability, boolean enable) {
            bleManager.setDeviceInfo(key, capability, enable);
        }

        @Override
        public void setCapability(String key, int capability) {
            bleManager.setDeviceInfo(key, capability);
        }

        @Override
        public int queryCapability(String key) {
            return bleManager.getDeviceState(key);
        }

        @Override
        public void changeDeviceId(byte[] deviceId) {
            bleManager.setAdvertiseExtra(deviceId);
        }

        @Override
        public void registerGattNotification(int type, IGattNotificationCallback callback) {
            gattManager.registerGattNotification(type, callback);
        }

        @Override
        public void unregisterGattNotification(int type, IGattNotificationCallback callback) {
            gattManager.unregisterGattNotification(type, callback);
        }

        @Override
        public boolean disconnectGattService(String address) {
            return gattManager.disconnectGattClient(address);
        }

        @Override
        public void sendGattRequest(int type, String address, boolean flag, byte[] payload, IGattRequestCallback callback) {
            gattManager.sendGattRequest(type, address, flag, payload, callback);
        }

        @Override
        public boolean isGattConnected(String address) {
            return gattManager.isGattConnected(address);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        BleLog.debug(TAG, "onCreate");
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bleManager = BleManager.getInstance(getApplicationContext(), bluetoothManager);
        gattManager = BleGattManager.getInstance();
        gattManager.initialize(getApplicationContext(), bluetoothManager);
        bleManager.register();
        // Registered only after both managers exist, because onReceive calls into both.
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // The GATT server starts here only if Bluetooth is already on; otherwise nothing starts
        // here, and a later STATE_ON broadcast calls gattManager.onBluetoothOn.
        if (adapter != null && adapter.isEnabled()) {
            gattManager.startGattServer();
        }
    }

    /**
     * Extras of BleDeviceUtils.startAdvertiseWithId: the strategy (4 stops advertising), the
     * 16-byte device id and the file-union switch, stored before the advertisers read it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without the strategy extra, including the null intent of a sticky restart, leave
        // advertising unchanged.
        if (intent != null && intent.hasExtra("readyfor_advertise_strategy")) {
            // The stored strategy is the fallback only when the extra exists but is not an int.
            int strategy = intent.getIntExtra("readyfor_advertise_strategy", BleDeviceUtils.getAdvertiseStrategy(this));
            // Null when the extra is absent; setAdvertiseData receives it as is.
            byte[] deviceId = intent.getByteArrayExtra("readyfor_device_id");
            if (intent.hasExtra(BleDeviceUtils.fileUnionTransferKey)) {
                // Defaults to true if the extra is present but not a boolean.
                BleDeviceUtils.setFileUnionTransferEnabled(this, intent.getBooleanExtra(BleDeviceUtils.fileUnionTransferKey, true));
            }
            BleLog.debug(TAG, "onStartCommand strategy:" + strategy);
            bleManager.setAdvertiseData(strategy, deviceId);
        }
        // START_STICKY has the system recreate the service after it is killed, calling
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client binds to the same binder object.
        return binder;
    }

    @Override
    public void onDestroy() {
        BleLog.debug(TAG, "onDestroy");
        // The receiver goes first, so no state broadcast calls into managers that are being
        // released.
        unregisterReceiver(bluetoothStateReceiver);
        bleManager.release();
        gattManager.releaseResources();
        super.onDestroy();
    }
}
