/*
 * Process-wide cache of progress beans keyed by their content string, published through a
 * MutableLiveData map. saveCache creates or updates the bean under that key and posts the map.
 * postValue only reaches getValue later on the main thread, so pendingMap lets calls made before
 * then share one map. removeFinishedDevices edits the published map in place, and hasCache reports
 * whether a non-empty map has been published.
 */
package devicecache;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.motorola.bleservice.device.discovery.ReadyForDevice;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;

import app.util.AppLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceCacheViewModel {

    private MutableLiveData<ConcurrentHashMap<String, DeviceBean>> cache = new MutableLiveData<>();

    /** The map created by saveCache before its first posted value reaches the main thread. */
    private ConcurrentHashMap<String, DeviceBean> pendingMap;

    /**
     * Builds a fresh bean around a new ReadyForDevice from every passed value, including empty
     * content or label, which the update path in saveCache skips.
     */
    private synchronized DeviceBean createDeviceBean(String content, int state,
                                                     long completedSize,
                                                     long totalSize,
                                                     String label,
                                                     boolean isReceiving) {
        ReadyForDevice readyForDevice = new ReadyForDevice();
        DeviceBean deviceBean = new DeviceBean(readyForDevice);
        deviceBean.setExtraInfo(content);
        deviceBean.setState(state);
        deviceBean.setCompletedSize(completedSize);
        deviceBean.setTotalSize(totalSize);
        deviceBean.setLabel(label);
        deviceBean.setReceiving(isReceiving);
        return deviceBean;
    }

    private DeviceCacheViewModel() {
    }

    /**
     * The JVM initializes InstanceHolder on the first getInstance call and runs its initializer
     * once, so the single instance is created lazily.
     */
    private static class InstanceHolder {
        private static final DeviceCacheViewModel INSTANCE = new DeviceCacheViewModel();
    }

    public static DeviceCacheViewModel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public MutableLiveData<ConcurrentHashMap<String, DeviceBean>> getCache() {
        return cache;
    }

    /** Removes the entries whose state is 6, 4 or 5. */
    public synchronized void removeFinishedDevices() {
        // Only the published value is scanned, so entries still only in pendingMap stay. Nothing
        // is posted, so observers are not notified of removals.
        ConcurrentHashMap<String, DeviceBean> cacheMap = this.cache.getValue();
        if (cacheMap == null || cacheMap.size() == 0) {
            return;
        }
        // Removing during the loop is allowed because ConcurrentHashMap iterators are weakly
        // consistent.
        for (Map.Entry<String, DeviceBean> item : cacheMap.entrySet()) {
            if (item.getValue().getState() == 6
                    || item.getValue().getState() == 4
                    || item.getValue().getState() == 5) {
                cacheMap.remove(item.getKey());
            }
        }

    }

    public synchronized void saveCache(String content, int state,
                                        long completedSize,
                                        long totalSize,
                                        String label,
                                        boolean isReceiving) {
        ConcurrentHashMap<String, DeviceBean> cacheMap = this.cache.getValue();
        // Falls back to pendingMap while no value has reached the main thread, e.g. two quick
        // calls before the first dispatch both write into the same map.
        if (cacheMap == null) {
            cacheMap = pendingMap;
        }
        AppLog.debug("Pc2PhoneSendFilesStateCacheViewModel", "saveCache() cacheMap: " + cacheMap);
        DeviceBean pcProgress;
        if (cacheMap == null) {
            cacheMap = new ConcurrentHashMap<>();
            pendingMap = cacheMap;
            pcProgress = createDeviceBean(content, state, completedSize, totalSize, label, isReceiving);
        } else {
            pcProgress = cacheMap.get(content);
            if (pcProgress == null) {
                pcProgress = createDeviceBean(content, state, completedSize, totalSize, label, isReceiving);
            } else {
                // Empty content or label keeps the stored value, while state, sizes and the
                // receiving flag are always overwritten.
                if (!TextUtils.isEmpty(content)){
                    pcProgress.setExtraInfo(content);
                }
                pcProgress.setState(state);
                pcProgress.setCompletedSize(completedSize);
                pcProgress.setTotalSize(totalSize);
                pcProgress.setReceiving(isReceiving);
                if (!TextUtils.isEmpty(label)) {
                    pcProgress.setLabel(label);
                }
            }
        }
        // content must not be null, since ConcurrentHashMap rejects null keys.
        cacheMap.put(content, pcProgress);
        cache.postValue(cacheMap);
    }

    public boolean hasCache(){
        return cache.getValue() != null && cache.getValue().size()!=0;
    }
}
