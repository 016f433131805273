package app.transfer.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.device.compat.CLIManagerHelper;
import app.util.AppLog;

import com.google.gson.Gson;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;

import java.util.List;

/**
 * Holds the LiveData behind a PC presentation screen: setters post primary, secondary and hint
 * text, connection visibility flags and the device list, so callers on any thread can update them
 * while the screen observes the getters. Hint text and the service name pass through a gate that
 * drops them unless the app is showing on the CLI screen. currentState is a plain int, read and
 * written directly without notifying observers.
 */
public class PcActivityPresentationViewModel extends ViewModel {
    private MutableLiveData<String> primaryText = new MutableLiveData<>();
    private MutableLiveData<String> secondaryText = new MutableLiveData<>();
    private MutableLiveData<String> hintText = new MutableLiveData<>();
    private MutableLiveData<Integer> progressPercent = new MutableLiveData<>();
    private MutableLiveData<Boolean> connectedVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> unconnectedVisible = new MutableLiveData<>();

    private MutableLiveData<List<DeviceBean>> devices = new MutableLiveData<>();
    private int currentState;

    public void setPrimaryText(String text) {
        primaryText.postValue(text);
    }

    public void setSecondaryText(String text) {
        secondaryText.postValue(text);
    }

    public void setHintText(String text) {
        // When the check fails the value is dropped, so hintText keeps whatever it last held,
        // possibly nothing.
        if (CLIManagerHelper.isShowOnCliScreen(MobileDesktopApplication.getAppContext())) {
            hintText.postValue(text);
        }
    }

    /** The service title, shown as the hint like the display screen's title. */
    public void setServiceName(String name) {
        setHintText(name);
    }

    public MutableLiveData<String> getHintText() {
        return hintText;
    }

    public MutableLiveData<List<DeviceBean>> getDevices() {
        return devices;
    }

    public MutableLiveData<Boolean> isConnectedVisible() {
        return connectedVisible;
    }

    public MutableLiveData<Boolean> isUnconnectedVisible() {
        return unconnectedVisible;
    }

    /**
     * Only ever posts TRUE, and no method in this class posts false to either visibility flag.
     */
    public void updateUiToConnected() {
        AppLog.debug("PcActivityPresentationViewModel","updateUiToConnected");
        connectedVisible.postValue(Boolean.TRUE);
    }

    public void updateUiToUnConnected() {
        AppLog.debug("PcActivityPresentationViewModel","updateUiToUnConnected");
        unconnectedVisible.postValue(Boolean.TRUE);
    }

    public MutableLiveData<String> getPrimaryText() {
        return primaryText;
    }

    public MutableLiveData<String> getSecondaryText() {
        return secondaryText;
    }

    /**
     * Serializes the whole list with Gson on every call just for the log line, then posts the list
     * reference itself.
     */
    public void updateDataset(List<DeviceBean> deviceList) {
        AppLog.debug("PcActivityPresentationViewModel","updateDataset " + new Gson().toJson(deviceList));
        devices.postValue(deviceList);
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }
}
