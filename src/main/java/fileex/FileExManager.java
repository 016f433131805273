/*
 * Connects over BLE to a peer device, finds its share service and writes the characteristicJson
 * text into the peer's write characteristic, reporting the outcome through a GattCallbackBase. One
 * process-wide instance keeps open connections keyed by MAC in gatts, and a main-thread handler
 * runs timeouts and delayed retries. init must supply an Application before connect, and
 * characteristicJson must be set before services are discovered, or the connection fails. Retries
 * happen only when a link drops before it ever connected; a link that drops after connecting is
 * reported as a device event instead.
 */
package fileex;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.motorola.cn.shareunion.findble.data.BleDevice;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.bluetooth.gatt.BleUuids;
import ble.error.BleException;
import fileunion.util.FileUnionLog;
import gatt.GattCallbackBase;

/**
 * GATT client of device-to-device sharing: connects to a peer's share service and writes this
 * device's Wi-Fi Direct group data (characteristicJson) into the peer's write characteristic.
 */
public class FileExManager {
    private static final String TAG = "FileExManager";
    private static final FileExManager INSTANCE = new FileExManager();

    /**
     * This text is sent to peers as UTF-8 and is read at service discovery, so a value set after
     * that point is not used for that connection.
     */
    public String characteristicJson;

    /**
     * The map is concurrent because GATT callbacks arrive off the main thread while connect and
     * fail also change it.
     */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application application;
    private boolean logEnabled;
    /**
     * Counts retries after the first attempt, so 0 means a single attempt.
     */
    private int reconnectCount;
    private long reconnectInterval;
    private long connectTimeout = 10000L;
    private long operateTimeout = 5000L;

    public static FileExManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public FileExManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    public FileExManager setReconnectCount(int count, long intervalMillis) {
        reconnectCount = count;
        reconnectInterval = intervalMillis;
        return this;
    }

    public FileExManager setConnectTimeout(long timeoutMillis) {
        connectTimeout = timeoutMillis;
        return this;
    }

    public FileExManager setOperateTimeout(int timeoutMillis) {
        operateTimeout = timeoutMillis;
        return this;
    }

    public void connect(BleDevice device, GattCallbackBase callback) {
        connect(device, callback, reconnectCount);
    }

    /**
     * retriesLeft counts down on each rescheduled attempt; for example, a count of 2 allows three
     * attempts, each started reconnectInterval after the previous one dropped.
     */
    private void connect(BleDevice device, GattCallbackBase callback, int retriesLeft) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (application == null || adapter == null || !adapter.isEnabled()) {
            callback.onDeviceResult(device, new BleException(-1, "bluetooth not ready"));
            return;
        }
        log("connect " + device.getMac());
        // Each attempt has one timeout runnable: it first bounds the connection plus service
        // discovery, is then reposted for the write, and is cancelled on disconnect or on the
        // write result.
        final Runnable timeout = () -> fail(device, callback, "connect timeout");
        // autoConnect false makes a direct connection attempt over the LE transport.
        BluetoothGatt gatt = adapter.getRemoteDevice(device.getMac()).connectGatt(application, false,
                new BluetoothGattCallback() {
                    private boolean connected;

                    @Override
                    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            connected = true;
                            gatt.discoverServices();
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            handler.removeCallbacks(timeout);
                            gatt.close();
                            gatts.remove(device.getMac());
                            // connected tells a dropped live link apart from an attempt that never
                            // connected, and only the second case retries.
                            if (connected) {
                                callback.onDeviceEvent(false, device, gatt, status);
                            } else if (retriesLeft > 0) {
                                handler.postDelayed(() -> connect(device, callback, retriesLeft - 1), reconnectInterval);
                            } else {
                                callback.onDeviceResult(device, new BleException(status, "connect failed"));
                            }
                        }
                    }

                    @Override
                    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                        BluetoothGattService service = gatt.getService(UUID.fromString(BleUuids.SERVICE_UUID));
                        BluetoothGattCharacteristic characteristic = service == null ? null
                                : service.getCharacteristic(UUID.fromString(BleUuids.WRITE_CHARACTERISTIC_UUID));
                        // A failed discovery, a missing service or characteristic, or no json all
                        // end the connection through fail.
                        if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null || characteristicJson == null) {
                            handler.removeCallbacks(timeout);
                            fail(device, callback, "no share service");
                            return;
                        }
                        handler.removeCallbacks(timeout);
                        handler.postDelayed(timeout, operateTimeout);
                        characteristic.setValue(characteristicJson.getBytes(StandardCharsets.UTF_8));
                        gatt.writeCharacteristic(characteristic);
                    }

                    @Override
                    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                        handler.removeCallbacks(timeout);
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            callback.onDeviceReady(device, gatt, status);
                        } else {
                            fail(device, callback, "write failed: " + status);
                        }
                    }
                }, BluetoothDevice.TRANSPORT_LE);
        if (gatt != null) {
            gatts.put(device.getMac(), gatt);
        }
        // The timeout is armed after the gatt is stored, so fail can find and close it.
        handler.postDelayed(timeout, connectTimeout);
    }

    /**
     * Closes and forgets the device's gatt if one is still stored, then reports the reason with
     * code -1.
     */
    private void fail(BleDevice device, GattCallbackBase callback, String reason) {
        log(reason + " " + device.getMac());
        BluetoothGatt gatt = gatts.remove(device.getMac());
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        callback.onDeviceResult(device, new BleException(-1, reason));
    }

    public void disconnectAllDevice() {
        for (BluetoothGatt gatt : gatts.values()) {
            gatt.disconnect();
            gatt.close();
        }
        gatts.clear();
    }

    /**
     * Cancels pending timeouts and retries before closing all links; after this, connect reports
     * bluetooth not ready until init is called again.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        disconnectAllDevice();
        application = null;
    }

    private void log(String msg) {
        if (logEnabled) {
            FileUnionLog.debug(TAG, msg);
        }
    }
}
