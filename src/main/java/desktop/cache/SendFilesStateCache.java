/*
 * Keeps one in-memory record per device id of a file transfer's progress and publishes the whole
 * map through a LiveData, so observers see each change. saveCache creates or updates a DeviceBean
 * and posts the same ConcurrentHashMap instance every time. The readers getCache,
 * getAllDeviceBeans and countActiveDevices go through getValue, so they see nothing until the
 * first post has been dispatched on the main thread. A save with status 4, 5 or 6 starts a
 * background thread that deletes files in the download directory, keeping only the paths named by
 * cached beans. Most methods lock on the singleton.
 */
package desktop.cache;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.motorola.bleservice.device.discovery.ReadyForDevice;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.manager.FileUnionDeviceIdHistoryHelper;

import app.util.AppLog;
import app.util.DeviceHelper;
import app.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SendFilesStateCache {

    /**
     * Holds the device-id-to-bean map. postValue delivers it to observers asynchronously, so
     * getValue stays null until the first post reaches the main thread.
     */
    private MutableLiveData<ConcurrentHashMap<String, DeviceBean>> cacheLiveData = new MutableLiveData<>();

    // The map created by the first save, reused until the first postValue is dispatched.
    private ConcurrentHashMap<String, DeviceBean> initCacheMap;

    /**
     * Lazy holder idiom: the instance is built on the first call, and class initialization makes
     * that thread-safe.
     */
    public static SendFilesStateCache getInstance() {
        return SendFilesHolder.instance;
    }

    private static class SendFilesHolder {
        private static final SendFilesStateCache instance = new SendFilesStateCache();
    }

    private SendFilesStateCache() {
    }

    /**
     * Copies the values into a new list, so callers can iterate or change it without touching the
     * map. Returns an empty list, never null, while no map has been dispatched.
     */
    public synchronized List<DeviceBean> getAllDeviceBeans() {
        AppLog.debug("Phone2PcSendFilesStateCacheViewModel", "getAllCacheDeviceBean");
        ConcurrentHashMap<String, DeviceBean> cacheMap = cacheLiveData.getValue();
        List<DeviceBean> list = null;
        if (cacheMap != null) {
            list = new ArrayList<>(cacheMap.values());
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * @return count of the cached devices with status 1, 2 or 3
     */
    public synchronized int countActiveDevices() {
        int count = 0;
        ConcurrentHashMap<String, DeviceBean> cacheMap = cacheLiveData.getValue();
        if (cacheMap != null && cacheMap.size() != 0) {
            for (Map.Entry<String, DeviceBean> entry : cacheMap.entrySet()) {
                // Example: cached statuses 1, 3 and 5 give a count of 2.
                if (entry.getValue().getStatus() == 2
                        || entry.getValue().getStatus() == 1
                        || entry.getValue().getStatus() == 3) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Each saveCache posts the same map instance, so an observer receives the mutated map rather
     * than a new one.
     */
    public MutableLiveData<ConcurrentHashMap<String, DeviceBean>> getCacheLiveData() {
        return cacheLiveData;
    }

    /**
     * Drops each entry whose status is not 1, 2 or 3 and posts nothing, so observers are not
     * notified of the removal. Removing during the entry-set loop is allowed because
     * ConcurrentHashMap iterators are weakly consistent and do not throw
     * ConcurrentModificationException.
     */
    public synchronized void removeInactiveDevices() {
        ConcurrentHashMap<String, DeviceBean> cacheMap = cacheLiveData.getValue();
        if (cacheMap != null && cacheMap.size() != 0) {
            for (Map.Entry<String, DeviceBean> entry : cacheMap.entrySet()) {
                if (entry.getValue().getStatus() != 2
                        && entry.getValue().getStatus() != 1
                        && entry.getValue().getStatus() != 3
                ) {
                    cacheMap.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * Returns at once for a null or empty id. Otherwise it updates the existing bean in place or
     * creates a new one, puts it under deviceId and posts the map. Example: saveCache("d1", "", 2,
     * 50, 100, null) on a cached bean keeps its old name and file name, and sets status 2 with 50
     * of 100.
     */
    public synchronized void saveCache(String deviceId, String deviceName
            , int status, long currSize, long allSize, String fileName) {
        if (TextUtils.isEmpty(deviceId)) return;
        ConcurrentHashMap<String, DeviceBean> cacheMap = cacheLiveData.getValue();
        // Falls back to the map made by an earlier save whose post is still pending, so saves made
        // before dispatch add to one map instead of each starting a fresh one.
        if (cacheMap == null) {
            cacheMap = initCacheMap;
        }

        DeviceBean deviceBean;
        // Status 1 registers the id with the union-id history helper. getCache later asks that
        // helper's getOriginalDeviceId to map a changed id back to the cached key.
        if (status == 1) {
            FileUnionDeviceIdHistoryHelper.getInstance().startTracking(deviceId);
        }
        if (cacheMap == null) {  //cache init
            cacheMap = new ConcurrentHashMap<>();
            initCacheMap = cacheMap;
            deviceBean = createBean(deviceId, deviceName, status, currSize, allSize, fileName);
        } else {  //update cache
            DeviceBean cacheDeviceBean = cacheMap.get(deviceId);
            if (cacheDeviceBean != null) {
                if (!TextUtils.isEmpty(deviceName)) {
                    cacheDeviceBean.setDeviceName(deviceName);
                }
                //update cache status
                cacheDeviceBean.setStatus(status);
                cacheDeviceBean.setCurrentSize(currSize);
                cacheDeviceBean.setTotalSize(allSize);
                if (!TextUtils.isEmpty(fileName)) {
                    cacheDeviceBean.setFileName(fileName);
                }
                deviceBean = cacheDeviceBean;
            } else {
                deviceBean = createBean(deviceId, deviceName, status, currSize, allSize, fileName);
            }
        }
        // Needed for newly created beans; for an updated bean it puts back the same object.
        cacheMap.put(deviceId, deviceBean);

        //send cache data to the observer
        cacheLiveData.postValue(cacheMap);

        AppLog.debug("Phone2PcSendFilesStateCacheViewModel","saveCache() cacheMap: " + cacheMap);

        //for the statuses 6, 4 and 5, remove the expired files
        if ( (status == 6) ||
                (status == 4) ||
                (status == 5)
        ) {
            // The cleanup thread calls the synchronized getCache, so it waits until this method
            // has returned and the lock is released.
            removeExpireFiles(deviceId);
        }
    }



    /**
     * Resolves in three steps: the exact key, then the first key that DeviceHelper treats as the
     * same device, then the original id recorded by the union-id history helper. Returns null for
     * an empty id, when nothing matches, or before the first post has been dispatched.
     */
    public synchronized DeviceBean getCache(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) return null;
        ConcurrentHashMap<String, DeviceBean> cacheMap = cacheLiveData.getValue();
        if (cacheMap != null) {
            DeviceBean cacheDeviceBean = cacheMap.get(deviceId);
            if (cacheDeviceBean != null) {
                return cacheDeviceBean;
            }
            // Linear scan over all cached ids; the first match in map iteration order wins.
            for (Map.Entry<String, DeviceBean> entry : cacheMap.entrySet()) {
                if (DeviceHelper.getInstance().isSameDevice(MobileDesktopApplication.getAppContext()
                        ,deviceId, entry.getKey())) {
                    AppLog.debug("Phone2PcSendFilesStateCacheViewModel"
                            ,"getCache() from normal, deviceId: " + deviceId
                                    + " originalDeviceId : " + entry.getKey());
                    return entry.getValue();
                }
            }
            //for union record files
            //first get the origin device Id
            String originalDeviceId = FileUnionDeviceIdHistoryHelper.getInstance().getOriginalDeviceId(deviceId);
            cacheDeviceBean = cacheMap.get(originalDeviceId);
            if (cacheDeviceBean != null) {
                AppLog.debug("Phone2PcSendFilesStateCacheViewModel"
                        ,"getCache() from union, deviceId: " + deviceId
                                + " originalDeviceId : " + originalDeviceId);
                return cacheDeviceBean;
            }
        }
        return null;
    }

    /**
     * Wraps a fresh ReadyForDevice; no file path is set here.
     */
    private synchronized DeviceBean createBean(String deviceId, String deviceName, int status, long currSize, long allSize, String fileName) {
        ReadyForDevice readyForDevice = new ReadyForDevice();
        DeviceBean deviceBean = new DeviceBean(readyForDevice);
        deviceBean.setDeviceId(deviceId);
        deviceBean.setDeviceName(deviceName);
        deviceBean.setStatus(status);
        deviceBean.setCurrentSize(currSize);
        deviceBean.setTotalSize(allSize);
        deviceBean.setFileName(fileName);
        return deviceBean;
    }

    /**
     * Starts a new thread on each call and returns at once; any exception inside is logged and
     * swallowed.
     */
    public void removeExpireFiles(String deviceId) {
        AppLog.info("Phone2PcSendFilesStateCacheViewModel","removeExpireFiles");
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // First deletes the file recorded for this device, resolved under the
                            // download directory.
                            DeviceBean cacheDeviceBean = getCache(deviceId);//get the cache bean
                            if (cacheDeviceBean != null) {
                                String filePath = cacheDeviceBean.getFilePath();
                                if (!TextUtils.isEmpty(filePath)) {
                                    boolean deleteResult = FileHelper.deleteFile(
                                            new File(FileHelper.getDownloadDir() + "/" + filePath));
                                    AppLog.debug("Phone2PcSendFilesStateCacheViewModel","removeExpireFiles deleteResult" + deleteResult);
                                }
                            }

                            //remove the folders out cache
                            File downloadPath   = new File(FileHelper.getDownloadDir());
                            // Returns early when the directory is empty or cannot be listed, since
                            // listFiles gives null in that case.
                            File[] allFiles = downloadPath.listFiles();
                            if (allFiles == null || allFiles.length == 0) {
                                AppLog.debug("Phone2PcSendFilesStateCacheViewModel","not any files in folder");
                                return;
                            }
                            AppLog.debug("Phone2PcSendFilesStateCacheViewModel","removeExpireFiles files.length(): " + allFiles.length);

                            // Builds the set of full paths still owned by cached beans. Example:
                            // with download dir D and beans whose paths are a.txt and b.txt, the
                            // set is {D/a.txt, D/b.txt}, so an entry c.txt in D is deleted below.
                            List<DeviceBean> cacheBeanList = getAllDeviceBeans();
                            Set<String> cacheFilesNameSet = new HashSet<>();
                            for (int i = 0; i < cacheBeanList.size(); i++) {
                                String filePath = cacheBeanList.get(i).getFilePath();
                                if (!TextUtils.isEmpty(filePath)) {
                                    cacheFilesNameSet.add(FileHelper.getDownloadDir() + "/" + filePath);
                                }
                            }

                            AppLog.debug("Phone2PcSendFilesStateCacheViewModel","cacheFilesNameSet "  +  cacheFilesNameSet);

                            //find out the files out the cache
                            for (int i = 0; i < allFiles.length; i++) {
                                String fileName = allFiles[i].getName();
                                // Compares top-level entry names only; any file or folder not in
                                // the set is deleted.
                                if (!cacheFilesNameSet.contains(FileHelper.getDownloadDir() + "/" + fileName)) {
                                    File childFile = allFiles[i];
                                    // Skips entries that disappeared between the listing and this
                                    // check.
                                    if (!childFile.exists()) {
                                        continue;
                                    }
                                    boolean deleteResult = FileHelper.deleteFile(childFile);
                                    AppLog.debug("Phone2PcSendFilesStateCacheViewModel","removeExpireFiles other folder name " + fileName + " delete result:" + deleteResult);
                                }
                            }
                        } catch (Exception e) {
                            AppLog.error("Phone2PcSendFilesStateCacheViewModel","removeExpireFiles Exception", e);
                        }
                    }
                }
        ).start();
    }

}
