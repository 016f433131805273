/*
 * Holds the latest scan-and-connect status as LiveData for observing UI code; updates may come
 * from any thread.
 */
package com.motorola.mobiledesktop;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.AppLog;

public class ScanConnectViewModel extends ViewModel {

    private MutableLiveData<Integer> status = new MutableLiveData<>();

    public LiveData<Integer> getStatus() {
        return status;
    }

    public void setScanConnectStatus(Integer newStatus) {
        AppLog.debug("ApplicationModel", "saveScanConnectStatus status=" + newStatus);
        // postValue hands the value to the main thread. If several values are posted before it
        // runs, observers see only the last one.
        status.postValue(newStatus);
    }
}
