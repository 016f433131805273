package scan;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.motorola.bleservice.device.discovery.ReadyForDevice;
import com.motorola.bleservice.device.discovery.UwbDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ble.BleDeviceUtils;
import ble.BleConstants;

/**
 * Devices seen by the BLE scan, one per Bluetooth address. ReadyFor advertisements (5246) and
 * file-union advertisements (3331) are parsed into ReadyForDevice. A device not seen again for
 * 45 s (the scan's no-device timeout) is dropped on the next result.
 */
public class ScanResultCache {
    private static final long EXPIRE_MS = 45000L;
    private final Map<String, ReadyForDevice> devices = new LinkedHashMap<>();
    private final List<UwbDevice> uwbDevices = new ArrayList<>();

    /**
     * Returns true when the device list changed: a new device, a changed one, or expired ones.
     */
    public synchronized boolean addScanResult(ScanResult result) {
        boolean changed = removeExpired();
        if (result == null || result.getScanRecord() == null || result.getDevice() == null) {
            return changed;
        }
        List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
        ReadyForDevice device = null;
        if (uuids != null && uuids.contains(BleConstants.SERVICE_UUID_5246)) {
            device = BleDeviceUtils.parseR4Device(result);
        } else if (uuids != null && uuids.contains(BleConstants.SERVICE_UUID_3331)) {
            device = BleDeviceUtils.parseFileExDevice(result);
        }
        if (device == null) {
            return changed;
        }
        device.setTimestamp(SystemClock.elapsedRealtime());
        ReadyForDevice old = devices.put(device.getMacAddress(), device);
        return changed || !device.equals(old);
    }

    private boolean removeExpired() {
        boolean removed = false;
        long now = SystemClock.elapsedRealtime();
        Iterator<ReadyForDevice> it = devices.values().iterator();
        while (it.hasNext()) {
            if (now - it.next().getTimestamp() > EXPIRE_MS) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public synchronized void clear() {
        devices.clear();
        uwbDevices.clear();
    }

    public synchronized List<ReadyForDevice> getReadyForDevices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized List<UwbDevice> getUwbDevices() {
        return new ArrayList<>(uwbDevices);
    }

    public synchronized ArrayList<ReadyForDevice> getDeviceList() {
        return new ArrayList<>(devices.values());
    }
}
