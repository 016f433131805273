/*
 * Holds the state of a wireless display selection screen as LiveData. This covers the found
 * devices, status and error text, a connecting flag, a no-connect flag and an integer state. Every
 * setter posts its value, so it may be called from any thread and observers receive it later on
 * the main thread. serviceType is a plain int that is stored and read directly with no observers.
 */
package app.transfer.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.motorola.mobiledesktop.SingleLiveEvent;
import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;

import app.util.AppLog;

import java.util.List;

public class DisplayActivityPresentationViewModel extends ViewModel {
    private MutableLiveData<List<MotoWifiDisplay>> devicesLiveData = new MutableLiveData();
    private MutableLiveData<String> statusLiveData = new MutableLiveData();
    private MutableLiveData<String> errorLiveData = new MutableLiveData();
    private MutableLiveData<Integer> countLiveData = new MutableLiveData();
    private MutableLiveData<Boolean> connectingLiveData = new MutableLiveData();
    private MutableLiveData<Boolean> noConnectLiveData = new MutableLiveData();
    /**
     * Declared as a SingleLiveEvent rather than a plain MutableLiveData.
     */
    private MutableLiveData<Integer> stateLiveData = new SingleLiveEvent<>();
    private int serviceType;

    public DisplayActivityPresentationViewModel() {
    }

    public void setDevices(List<MotoWifiDisplay> devices) {
        this.devicesLiveData.postValue(devices);
    }

    public MutableLiveData<String> getStatusText() {
        return statusLiveData;
    }

    public int getStateValue() {
        // Returns 1 while no state has been delivered. Because setState posts, a read right after
        // setState may still return the previous state.
        return stateLiveData.getValue() == null ? 1 : stateLiveData.getValue();
    }

    public MutableLiveData<Integer> getStateLiveData() {
        return stateLiveData;
    }

    public MutableLiveData<String> getErrorText() {
        return errorLiveData;
    }

    public int getServiceType() {
        return serviceType;
    }

    public MutableLiveData<Boolean> getConnectingLiveData() {
        return connectingLiveData;
    }

    public MutableLiveData<Boolean> getNoConnectLiveData() {
        return noConnectLiveData;
    }

    public void updateUIToConnect() {
        AppLog.debug("DisplayActivityPresentationViewModel", "updateUIToConnect");
        // Only ever posts true; no method here posts false to this flag.
        this.connectingLiveData.postValue(true);
    }

    public MutableLiveData<List<MotoWifiDisplay>> getDevicesLiveData() {
        return devicesLiveData;
    }

    public void setErrorText(String errorText) {
        errorLiveData.postValue(errorText);
    }

    public void setStatusText(String statusText) {
        statusLiveData.postValue(statusText);
    }

    public void setServiceType(int serviceType) {
        AppLog.debug("DisplayActivityPresentationViewModel", "setServiceType " + serviceType);
        this.serviceType = serviceType;
    }

    public void updateUIToNoConnect(boolean findDevice) {
        AppLog.debug("DisplayActivityPresentationViewModel", "updateUIToNoConnect");
        // findDevice is posted as given, so observers receive false as well as true.
        noConnectLiveData.postValue(findDevice);
    }

    public void setState(int state) {
        stateLiveData.postValue(state);
    }
}
