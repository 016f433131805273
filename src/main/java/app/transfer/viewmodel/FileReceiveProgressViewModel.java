/*
 * Turns a map of DeviceBean entries into LiveData for a progress screen: onDataChanged posts a
 * snapshot list and whether any device is in state 5, using postValue so it can run off the main
 * thread. Clearing the ViewModel removes finished devices from the shared DeviceCacheViewModel and
 * lets the foreground service manager show its service if needed.
 */
package app.transfer.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.AppLog;
import devicecache.DeviceCacheViewModel;
import transfer.FileTransferForegroundServiceManager;

import com.motorola.mobiledesktop.desktop.pc.DeviceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FileReceiveProgressViewModel extends ViewModel {
    private MutableLiveData<List<DeviceBean>> deviceList = new MutableLiveData<>();
    private MutableLiveData<Boolean> transferActive = new MutableLiveData<>();

    public FileReceiveProgressViewModel() {
        AppLog.debug("FileReceiveProgressViewModel", "FileReceiveProgressViewModel() init");
    }

    public MutableLiveData<List<DeviceBean>> getDeviceList() {
        return deviceList;
    }

    public MutableLiveData<Boolean> getTransferActive() {
        return transferActive;
    }

    @Override
    protected void onCleared() {
        AppLog.debug("FileReceiveProgressViewModel", "onCleared()");
        DeviceCacheViewModel.getInstance().removeFinishedDevices();
        FileTransferForegroundServiceManager.getInstance().showForegroundServiceIfNeeded();
    }

    /**
     * Example: entries in states 5 and 3 give a two-item list and true; a null or empty map gives
     * an empty list and false. List order follows the map's value iteration.
     */
    public void onDataChanged(ConcurrentHashMap<String, DeviceBean> deviceMap) {
        List<DeviceBean> deviceBeanList = new ArrayList<>();
        if (deviceMap != null) {
            deviceBeanList.addAll(deviceMap.values());
        }
        AppLog.debug("FileReceiveProgressViewModel", "onDataChange() dataList: " + deviceBeanList.toString());
        deviceList.postValue(deviceBeanList);
        boolean isTransferActive = false;
        for (DeviceBean deviceBean : deviceBeanList) {
            if (deviceBean.getState() == 5) {
                isTransferActive = true;
            }
        }
        transferActive.postValue(isTransferActive);
    }
}
