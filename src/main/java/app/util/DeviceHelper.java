/*
 * Keeps in-memory copies of the remote-device and paired-device tables and answers lookups on
 * them, mapping the short-lived ids seen in broadcasts to a device's real id, serial number and
 * secret key. Writes go to the database through lazily created DAOs and then reload the matching
 * list, so each list is as fresh as the last write or explicit load. Broadcast-id results, misses
 * included, are kept in a short-lived cache. Both lists start null, so lookups return null or
 * false until loadRemoteDevices or loadPairedDevices has run.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.device.entity.PairedDevice;
import app.device.entity.RemoteDevice;
import com.motorola.mobiledesktop.db.AppDatabase;
import com.motorola.mobiledesktop.db.PairedDeviceDao;
import com.motorola.mobiledesktop.db.RemoteDeviceDao;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceHelper {

    private static final String TAG = "DeviceHelper";

    /**
     * Holder idiom: the instance is created on first access to InstanceHolder, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        public static DeviceHelper instance = new DeviceHelper();
    }

    public synchronized static DeviceHelper getInstance() {
        return InstanceHolder.instance;
    }

    private List<PairedDevice> pairedDevices;
    private List<RemoteDevice> remoteDevices;

    private AppDatabase database;

    private PairedDeviceDao pairedDeviceDao;
    private RemoteDeviceDao remoteDeviceDao;

    /**
     * Keyed by broadcast id; values are either matched devices or placeholders whose realDeviceId
     * is empty.
     */
    private Map<String, RemoteDevice> deviceCache = new ConcurrentHashMap<>();

    private long lastCleanTime = System.currentTimeMillis();

    private DeviceHelper() {
    }

    /**
     * Creates the database and the DAO on first use and reuses them afterwards; the context is
     * only read on that first call.
     */
    private RemoteDeviceDao getRemoteDeviceDao(Context context) {
        if (remoteDeviceDao == null) {
            if (database == null) {
                database = AppDatabase.getInstance(context);
            }
            remoteDeviceDao = database.remoteDeviceDao();
        }
        return remoteDeviceDao;
    }

    /**
     * Resolves a broadcast id to a known device. The cache is tried first; then each loaded device
     * is checked by rebuilding its broadcast bytes with the nonce taken from the incoming id.
     * Returns null for an empty id, an unknown id or a cached placeholder. Each call with a
     * non-empty id refreshes the entry's time and may trigger a cache sweep.
     */
    private synchronized RemoteDevice getRemoteDeviceByDeviceId(Context context, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        long now = System.currentTimeMillis();

        RemoteDevice device = deviceCache.get(deviceId);
        if (device == null && remoteDevices != null) {
            for (RemoteDevice remoteDevice : remoteDevices) {
                // The first 8 bytes of the id, combined with a known real id, must rebuild the whole id
                byte[] deviceIdBytes = BleBroadcastHelper.decodeBase64(deviceId);
                // Arrays.copyOfRange pads with zero bytes when the decoded id is shorter than 8
                // bytes.
                byte[] nonce = Arrays.copyOfRange(deviceIdBytes, 0, 8);

                byte[] realDeviceIdBytes = BleBroadcastHelper.decodeBase64(remoteDevice.realDeviceId);
                byte[] broadcastBytes = BleBroadcastHelper.buildBroadcastBytes(realDeviceIdBytes, nonce);
                if (Arrays.equals(deviceIdBytes, broadcastBytes)) {
                    device = remoteDevice;
                    deviceCache.put(deviceId, device);
                    AppLog.debug(TAG, "getRemoteDeviceByDeviceId loop and find deviceId:" + deviceId
                            + ", device:" + device + ", cache:" + deviceCache);
                    break;
                }
            }
        }

        if (device == null) {
            // Cache a placeholder without a real id so unknown ids are not scanned again right away
            device = new RemoteDevice("", "");
            device.nonceDeviceId = deviceId;
            deviceCache.put(deviceId, device);
            AppLog.debug(TAG, "getRemoteDeviceByDeviceId not found:" + deviceId + ", cache:" + deviceCache);
        }
        device.time = now;
        cleanExpiredDevices(now);

        if (TextUtils.isEmpty(device.realDeviceId)) {
            return null;
        }

        return device;
    }

    /**
     * Sweeps at most once per 100 ms and drops entries unused for more than 100 ms. For example,
     * an entry last touched at t=1000 is removed by a sweep at t=1150 but kept by one at t=1050.
     * ConcurrentHashMap allows removal during forEach.
     */
    private void cleanExpiredDevices(long now) {
        if (now - lastCleanTime > 100) {
            deviceCache.forEach((deviceId, device) -> {
                if (now - device.time > 100) {
                    deviceCache.remove(deviceId);
                }
            });
            lastCleanTime = now;
            AppLog.debug(TAG, "cleanExpireDevice cache:" + deviceCache);
        }
    }

    /**
     * Inserts when the database has no serial number for this real id, otherwise updates. The list
     * is then reloaded so broadcast lookups can match the device. Finally the device is cached
     * under its nonceDeviceId, which must not be null because ConcurrentHashMap rejects null keys.
     */
    public synchronized void insertOrUpdateRemoteDevice(Context context, RemoteDevice remoteDevice) {
        AppLog.debug(TAG, "insertOrUpdateRemoteDevice remoteDevice:" + remoteDevice);
        if (remoteDevice == null) {
            return;
        }

        RemoteDeviceDao remoteDeviceDao = getRemoteDeviceDao(context);

        String dbSn = remoteDeviceDao.getSn(remoteDevice.realDeviceId);
        AppLog.debug(TAG, "insertOrUpdateSn dbSn:" + dbSn);
        if (TextUtils.isEmpty(dbSn)) {
            remoteDeviceDao.insert(remoteDevice);
        } else {
            remoteDeviceDao.update(remoteDevice);
        }
        loadRemoteDevices(context);
        deviceCache.put(remoteDevice.nonceDeviceId, remoteDevice);
    }

    public List<RemoteDevice> getRemoteDevices() {
        return remoteDevices;
    }

    public void loadRemoteDevices(Context context) {
        RemoteDeviceDao remoteDeviceDao = getRemoteDeviceDao(context);

        remoteDevices = remoteDeviceDao.getDevices();

        AppLog.debug(TAG, "loadRemoteDevices:" + remoteDevices);
    }

    public String getSnByDeviceId(Context context, String deviceId) {
        String sn = null;
        if (!TextUtils.isEmpty(deviceId)) {
            RemoteDevice remoteDevice = getRemoteDeviceByDeviceId(context, deviceId);
            AppLog.debug(TAG, "getSnByDeviceId remoteDevice:" + remoteDevice + "nonceDeviceId:" + deviceId);
            if (remoteDevice != null) {
                sn = remoteDevice.sn;
            }
        }
        return sn;
    }

    public String getSnByRealDeviceId(Context context, String realDeviceId) {
        String sn = null;
        if (!TextUtils.isEmpty(realDeviceId)) {
            RemoteDevice remoteDevice = findRemoteDeviceByRealDeviceId(context, realDeviceId);
            if (remoteDevice != null) {
                sn = remoteDevice.sn;
            }
        }
        return sn;
    }

    /**
     * Equal ids match without a lookup. Otherwise both ids must resolve to known devices with the
     * same serial number, so two different broadcast ids from one device count as the same.
     */
    public boolean isSameDevice(Context context, String deviceId, String otherId) {
        AppLog.debug(TAG, "isSameDevice oldDeviceId:" + deviceId + ", newDeviceId:" + otherId);
        if (deviceId == null || otherId == null) {
            return false;
        } else if (deviceId.equals(otherId)) {
            return true;
        } else {
            RemoteDevice device1 = getRemoteDeviceByDeviceId(context, deviceId);
            RemoteDevice device2 = getRemoteDeviceByDeviceId(context, otherId);
            AppLog.debug(TAG, "isSameDevice oldRemoteDevice:" + device1 + ", newRemoteDevice:" + device2);
            if (device1 == null || device2 == null) {
                return false;
            }
            return device1.sn.equals(device2.sn);
        }
    }

    /**
     * Same rule as isSameDevice, but these are real ids, looked up directly in the loaded list
     * instead of through the broadcast match.
     */
    public boolean isSameRealDevice(Context context, String realDeviceId, String otherRealDeviceId) {
        AppLog.debug(TAG, "isSameDeviceByRealDeviceId oldRealDevice:" + realDeviceId
                + ", newRealDevice:" + otherRealDeviceId);
        if (realDeviceId == null || otherRealDeviceId == null) {
            return false;
        }
        if (realDeviceId.equals(otherRealDeviceId)) {
            return true;
        }
        RemoteDevice device1 = findRemoteDeviceByRealDeviceId(context, realDeviceId);
        RemoteDevice device2 = findRemoteDeviceByRealDeviceId(context, otherRealDeviceId);
        AppLog.debug(TAG, "isSameDeviceByRealDeviceId oldRemoteDevice:" + device1 + ", newRemoteDevice:" + device2);
        if (device1 == null || device2 == null) {
            return false;
        }
        return device1.sn.equals(device2.sn);
    }

    public String getRealDeviceId(Context context, String deviceId) {
        RemoteDevice remoteDevice = getRemoteDeviceByDeviceId(context, deviceId);
        String realDeviceId = null;
        if (remoteDevice != null) {
            realDeviceId = remoteDevice.realDeviceId;
        }

        return realDeviceId;
    }

    public String getRealDeviceIdByBytes(Context context, byte[] bytes) {
        return getRealDeviceId(context, BleBroadcastHelper.encodeBase64(bytes));
    }

    /**
     * Linear scan of the loaded list; returns the first device whose real id equals the argument,
     * or null if the list has not been loaded.
     */
    private synchronized RemoteDevice findRemoteDeviceByRealDeviceId(Context context, String realDeviceId) {
        if (TextUtils.isEmpty(realDeviceId)) {
            return null;
        }
        RemoteDevice remoteDevice = null;

        if (remoteDevices != null) {
            for (RemoteDevice device : remoteDevices) {
                if (realDeviceId.equals(device.realDeviceId)) {
                    remoteDevice = device;
                    break;
                }
            }
        }

        return remoteDevice;
    }

    public List<PairedDevice> getPairedDevices() {
        return pairedDevices;
    }

    private PairedDeviceDao getPairedDeviceDao(Context context) {
        if (pairedDeviceDao == null) {
            if (database == null) {
                database = AppDatabase.getInstance(context);
            }
            pairedDeviceDao = database.pairedDeviceDao();
        }
        return pairedDeviceDao;
    }

    public void loadPairedDevices(Context context) {
        PairedDeviceDao pairedDeviceDao = getPairedDeviceDao(context);
        pairedDevices = pairedDeviceDao.getPairedDevices();
    }

    /**
     * Paired means a non-empty secret key is loaded for the device's real id; an unresolved
     * broadcast id gives a null real id and so false.
     */
    public boolean isPairedByDeviceId(Context context, String deviceId) {
        AppLog.debug(TAG, "getPairedByDeviceId deviceId:" + deviceId);
        boolean paired = false;
        if (!TextUtils.isEmpty(deviceId)) {
            String realDeviceId = getRealDeviceId(context, deviceId);
            String key = getSecretKeyByRealDeviceId(realDeviceId);

            AppLog.debug(TAG, "getPairedByDeviceId realDeviceId:" + realDeviceId + ", hasKey:" + !TextUtils.isEmpty(key));
            paired = !TextUtils.isEmpty(key);
        }
        return paired;
    }

    public void insertOrUpdatePairedDevice(Context context, PairedDevice pairedDevice) {
        AppLog.debug(TAG, "insertOrUpdatePairedDevice pairedDevice:" + pairedDevice);
        // Both the real id and the key are required; a record missing either is dropped without a
        // write.
        if (TextUtils.isEmpty(pairedDevice.deviceId) || TextUtils.isEmpty(pairedDevice.secretKey)) {
            return;
        }

        PairedDeviceDao pairedDeviceDao = getPairedDeviceDao(context);

        String dbKey = pairedDeviceDao.getSecretKey(pairedDevice.deviceId);
        AppLog.debug(TAG, "insertOrUpdatePairedDevice hasDbKey:" + !TextUtils.isEmpty(dbKey));
        // There is no key under this id yet. If the remote table knows the device's serial number
        // and a paired row with that serial exists, that row is rewritten to the new id and key
        // instead of a second row being added for the same device. Otherwise a new row is
        // inserted, carrying the serial number when one is known.
        if (TextUtils.isEmpty(dbKey)) {
            String sn = getRemoteDeviceDao(context).getSn(pairedDevice.deviceId);
            AppLog.debug(TAG, "insertOrUpdatePairedDevice sn:" + sn);
            if (!TextUtils.isEmpty(sn)) {
                PairedDevice sameSnDevice = pairedDeviceDao.getPairedDeviceBySn(sn);
                AppLog.debug(TAG, "insertOrUpdatePairedDevice sameSnDevice:" + sameSnDevice);
                if (sameSnDevice != null) {
                    pairedDeviceDao.updateBySn(pairedDevice.deviceId, pairedDevice.secretKey, sn);
                } else {
                    pairedDevice.sn = sn;
                    pairedDeviceDao.insert(pairedDevice);
                }
            } else {
                pairedDeviceDao.insert(pairedDevice);
            }
        } else {
            pairedDeviceDao.update(pairedDevice);
        }

        // Reloading keeps getSecretKeyByRealDeviceId and isPairedByDeviceId in step with the
        // write.
        loadPairedDevices(context);
    }

    public void deletePairedDevice(Context context, String realDeviceId) {
        PairedDeviceDao pairedDeviceDao = getPairedDeviceDao(context);
        pairedDeviceDao.delete(realDeviceId);

        loadPairedDevices(context);

        // Runs on a new thread so the caller does not wait while the discovery manager reloads its
        // connected and trusted devices; it starts only after the paired list has been reloaded.
        new Thread(() -> MotoDiscoveryManager.getInstance(context).loadConnectedAndTrustedDevicesToCache()).start();
    }

    /**
     * Reads only the in-memory list, so it sees rows loaded by loadPairedDevices; the first row
     * whose deviceId equals the real id wins.
     */
    public String getSecretKeyByRealDeviceId(String realDeviceId) {
        String key = null;
        if (!TextUtils.isEmpty(realDeviceId) && pairedDevices != null) {
            for(PairedDevice pairedDevice : pairedDevices) {
                if (pairedDevice.deviceId.equals(realDeviceId)) {
                    key = pairedDevice.secretKey;
                    break;
                }
            }
        }
        return key;
    }

}
