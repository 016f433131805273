/*
 * Tracks the progress of text sent to each device, one DeviceBean per device id, and publishes the
 * map through a LiveData on every save or removal. It mutates and reposts one ConcurrentHashMap
 * instance, and postedMap covers the interval before the first post is dispatched; getCache reads
 * only the dispatched value.
 */
package desktop.cache;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.motorola.bleservice.device.discovery.ReadyForDevice;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;

import app.util.AppLog;

import java.util.concurrent.ConcurrentHashMap;

public class SendTextStateCache {

    /**
     * Observers receive the same map instance on every post, already mutated.
     */
    private MutableLiveData<ConcurrentHashMap<String, DeviceBean>> cacheLiveData = new MutableLiveData<>();

    // Map handed to postValue, readable before the main thread dispatches it.
    private ConcurrentHashMap<String, DeviceBean> postedMap;

    public static SendTextStateCache getInstance() {
        return SendTextStateCache.SendTextHolder.instance;
    }

    private static class SendTextHolder {
        private static final SendTextStateCache instance = new SendTextStateCache();
    }

    public MutableLiveData<ConcurrentHashMap<String, DeviceBean>> getCacheLiveData() {
        return cacheLiveData;
    }

    private SendTextStateCache() {
    }

    /**
     * Exact-key lookup only. Returns null for an empty id, an unknown id, or while no post has
     * been dispatched.
     */
    public synchronized DeviceBean getCache(String deviceId) {
        DeviceBean deviceBean = null;
        AppLog.debug("Phone2PcSendTextStateCacheViewModel","getCache() deviceId: " + deviceId);
        if (TextUtils.isEmpty(deviceId)) return deviceBean;
        ConcurrentHashMap<String, DeviceBean> cacheMap = cacheLiveData.getValue();
        AppLog.debug("Phone2PcSendTextStateCacheViewModel","getCache() cacheMap: " + cacheMap);
        if (cacheMap != null) {
            deviceBean = cacheMap.get(deviceId);
        }
        return deviceBean;
    }

    /**
     * Returns at once for an empty id. Otherwise it updates the existing bean in place, keeping
     * its name when deviceName is empty, or creates one, then reposts the map. Example: saving 20
     * of 80 for a known id sets current size 20, total 80 and the given status.
     */
    public synchronized void saveCache(String deviceId, String deviceName
            , int status, long currTextLength, long allTextLength) {
        if (TextUtils.isEmpty(deviceId)) return;
        ConcurrentHashMap<String, DeviceBean> cacheMap = cacheLiveData.getValue();
        // Falls back to postedMap, so saves made before dispatch share one map instead of each
        // creating a new one.
        if (cacheMap == null) cacheMap = postedMap;

        AppLog.debug("Phone2PcSendTextStateCacheViewModel","saveCache() cacheMap: " + cacheMap);

        DeviceBean deviceBean;
        if (cacheMap == null) {  //first init cache
            cacheMap = new ConcurrentHashMap<>();
            postedMap = cacheMap;
            deviceBean = createBean(deviceId, deviceName, status, currTextLength, allTextLength);
        } else {  //update cache
            DeviceBean cacheDeviceBean = cacheMap.get(deviceId);
            if (cacheDeviceBean != null) {
                if (!TextUtils.isEmpty(deviceName)) {
                    cacheDeviceBean.setDeviceName(deviceName);
                }
                //update cache status
                cacheDeviceBean.setStatus(status);
                cacheDeviceBean.setCurrentSize(currTextLength);
                cacheDeviceBean.setTotalSize(allTextLength);
                deviceBean = cacheDeviceBean;
            } else {
                deviceBean = createBean(deviceId, deviceName, status, currTextLength, allTextLength);
            }
        }
        cacheMap.put(deviceId, deviceBean);
        cacheLiveData.postValue(cacheMap);
    }

    /**
     * Wraps a fresh ReadyForDevice; unlike the file cache, no file name is set.
     */
    private synchronized DeviceBean createBean(String deviceId, String deviceName, int status, long currTextLength, long allTextLength) {
        ReadyForDevice readyForDevice = new ReadyForDevice();
        DeviceBean deviceBean = new DeviceBean(readyForDevice);
        deviceBean.setDeviceId(deviceId);
        deviceBean.setDeviceName(deviceName);
        deviceBean.setStatus(status);
        deviceBean.setCurrentSize(currTextLength);
        deviceBean.setTotalSize(allTextLength);
        return deviceBean;
    }

    /**
     * Removes the id and reposts so observers see the change. If no map exists yet, null is
     * posted.
     */
    public synchronized void removeCache(String deviceId) {
        AppLog.debug("Phone2PcSendTextStateCacheViewModel","removeCache() deviceId: " + deviceId);
        if (TextUtils.isEmpty(deviceId)) return;
        ConcurrentHashMap<String, DeviceBean> cacheMap = cacheLiveData.getValue();
        if (cacheMap == null) cacheMap = postedMap;
        if (cacheMap != null) cacheMap.remove(deviceId);
        cacheLiveData.postValue(cacheMap);
    }

}
