/*
 * Holds one LiveData list of feature items for a PC feature screen, filled by
 * updateConnectedDeviceView.
 */
package app.transfer.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.feature.FeatureStateItem;
import app.util.AppLog;

import java.util.List;

public class PcFeatureActivityModel extends ViewModel {
    private MutableLiveData<List<FeatureStateItem>> connectedDevices = new MutableLiveData<>();

    /**
     * Logs an empty string for a null list, then posts the list as given, null included.
     */
    public void updateConnectedDeviceView(List<FeatureStateItem> itemList) {
        AppLog.debug("PCFeatureActivityModel","updateConnectedDeviceView " + (itemList != null ? itemList.toString() : ""));
        connectedDevices.postValue(itemList);
    }

    public MutableLiveData<List<FeatureStateItem>> getConnectedDevices() {
        return connectedDevices;
    }
}
