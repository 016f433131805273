/*
 * Gives one shared entry point over a BLE advertiser, an optional extended advertiser and a device
 * discovery. Each lifecycle call (register, onBluetoothOn, onBluetoothOff, release) is passed on
 * to all three in the same order. The extended advertiser exists only when
 * BleDeviceUtils.isMobileDesktopSupported() was true at construction, so every use of it is
 * null-checked. Scan calls and cached results go to discovery, and capability and ID updates go to
 * the advertisers.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.motorola.bleservice.IBleScanCallback;
import com.motorola.bleservice.device.advertise.FileExAdvertise;
import com.motorola.bleservice.device.advertise.ReadyForAdvertiseService;
import com.motorola.bleservice.device.discovery.BleDeviceDiscovery;
import com.motorola.bleservice.device.discovery.ReadyForDevice;

import java.util.ArrayList;

public class BleManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile app.ble.BleManager instance = null;
    private ReadyForAdvertiseService advertiser;
    private FileExAdvertise extendedAdvertiser;
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BleDeviceDiscovery discovery;
    /**
     * The context and BluetoothManager are kept for the singleton's whole lifetime.
     */
    private BleManager(Context context, BluetoothManager bluetoothManager) {
        this.context = context;
        advertiser = new ReadyForAdvertiseService(context, bluetoothManager);
        if (BleDeviceUtils.isMobileDesktopSupported()) {
            extendedAdvertiser = new FileExAdvertise(context, bluetoothManager);
        }

        this.discovery = new BleDeviceDiscovery(context);

        bluetoothAdapter = bluetoothManager.getAdapter();

    }
    /**
     * Only the first call's arguments are used. Later calls return the existing instance and
     * ignore what they pass.
     */
    public static app.ble.BleManager getInstance(Context context, BluetoothManager bluetoothManager) {
        if (instance == null) {
            synchronized (app.ble.BleManager.class) {
                if (instance == null) {
                    instance = new app.ble.BleManager(context, bluetoothManager);
                }
            }
        }
        return instance;
    }

    /**
     * Off and on mirror each other across the same three components. The extended advertiser
     * decides for itself whether stopping or starting is allowed.
     */
    public void onBluetoothOff() {
        advertiser.onBluetoothOff();

        if (extendedAdvertiser != null) {
            extendedAdvertiser.stopAdvertiseIfAllowed();
        }

        discovery.onBluetoothOff();
    }
    public void onBluetoothOn(){
        advertiser.onBluetoothOn();

        if (extendedAdvertiser != null) {
            extendedAdvertiser.startAdvertiseIfAllowed();
        }

        discovery.onBluetoothOn();
    }
    /**
     * Registers receivers for all components. release is the matching teardown.
     */
    public void register(){
        advertiser.registerHelper();

        if (extendedAdvertiser != null) {
            extendedAdvertiser.registerReceivers();
        }

        discovery.registerLocationReceiver();
    }

    public void release(){
        advertiser.release();

        if (extendedAdvertiser != null) {
            extendedAdvertiser.release();
        }

        discovery.stop();
    }
    public boolean startAdvertise(){
        return advertiser.startAdvertise();
    }

    public boolean stopAdvertise(){
        return advertiser.stopAdvertise();
    }

    /**
     * The main advertiser always takes the given strategy. The extended one takes strategy 4
     * instead whenever file union transfer is switched off in preferences.
     */
    public void setAdvertiseData(int strategy, byte[] deviceId) {
        advertiser.changeStrategy(strategy, deviceId);
        if (extendedAdvertiser != null) {
            if (BleDeviceUtils.isFileUnionTransferEnabled(context)) {
                extendedAdvertiser.changeStrategy(strategy, deviceId);
            } else {
                extendedAdvertiser.changeStrategy(4, deviceId);
            }
        }

    }

    public void startScan(int freq, IBleScanCallback callback) {
        discovery.startScan(freq, callback);
    }

    public void stopScan(IBleScanCallback callback) {
        discovery.stopScan(callback);
    }

    public void setDeviceInfo(String name, int type, boolean secure) {
        advertiser.updateCapabilityAsync(name, type, secure);
    }

    public void setDeviceInfo(String name, int type) {
        advertiser.setCapabilityAsync(name, type);
    }

    public int getDeviceState(String mac) {
        return advertiser.queryCapability(mac);
    }


    /**
     * Sends the same bytes to both advertisers. The main one updates asynchronously.
     */
    public void setAdvertiseExtra(byte[] extra) {
        advertiser.updateDeviceIdAsync(extra);
        if (extendedAdvertiser != null) {
            extendedAdvertiser.changeDeviceId(extra);
        }
    }
    /**
     * Returns whatever list the discovery's scan cache provides, so the caller sees the devices
     * found so far.
     */
    public ArrayList<ReadyForDevice> getReadyDevices() {
        return discovery.getScanResultCache().getDeviceList();
    }
}
