/*
 * Keeps a display feature item and a WFD feature item and recomputes their enabled state in
 * refreshConnectionState, triggered by callbacks from the RDP service, connect-state and
 * capability listeners and by changes to any of five ready_for_* global settings. Each refresh
 * posts the WFD state as a FeatureStateEvent and the list of enabled items to connectedDevices.
 * The settings observer is active from construction until onCleared, while the three listeners run
 * only between startListening and stopListening.
 */
package app.transfer.viewmodel;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.device.compat.MotorolaSettingsHelper;
import app.feature.FeatureStateItem;
import app.feature.event.FeatureStateEvent;
import app.rdp.MultiUserManager;
import app.util.AppLog;
import app.util.SettingsUtils;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.SingleLiveEvent;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.service.IServiceStatusListener;
import com.motorola.mobiledesktop.service.RdpServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PcAndDisplayFeatureActivityViewModel extends ViewModel {

    /**
     * Read through getConnectType; receives a client's service id from onConnect and the value 1
     * when the connect type changes to 1.
     */
    private MutableLiveData<Integer> connectType = new SingleLiveEvent<>();
    /**
     * Read through getNavigateTarget, not getDisplayState; receives 10 when the connect type
     * changes to 2 or 3, plus any value given to setDisplayState.
     */
    private MutableLiveData<Integer> displayState = new SingleLiveEvent<>();
    private MutableLiveData<List<FeatureStateItem>> connectedDevices = new MutableLiveData<>();
    /**
     * Read through getDisplayState; setWfdEnabled posts the WFD item's event here with state 0, 1
     * or 2.
     */
    private MutableLiveData<FeatureStateEvent> wfdState = new MutableLiveData<>();
    /**
     * Every RDP service callback runs a full refresh; onConnect also publishes the client's
     * service id when the client is non-null.
     */
    private IServiceStatusListener serviceListener = new IServiceStatusListener() {
        @Override
        public void onStart(RemoteClient client) {
            AppLog.debug("PcAndDisplayFeatureActivityViewModel","serviceStatusListener onStart()");
            refreshConnectionState();
        }

        @Override
        public void onConnect(RemoteClient client) {
            AppLog.debug("PcAndDisplayFeatureActivityViewModel","serviceStatusListener onConnect(): " + client);
            if (client != null) {
                connectType.postValue(client.getServiceId());
            }
            refreshConnectionState();
        }

        @Override
        public void onStop(RemoteClient client) {
            AppLog.debug("PcAndDisplayFeatureActivityViewModel","serviceStatusListener onStop()");
            refreshConnectionState();
        }

        @Override
        public void onFailure(RemoteClient client, int code, String errInfo) {
            AppLog.debug("PcAndDisplayFeatureActivityViewModel","serviceStatusListener onFailure()");
            refreshConnectionState();
        }
    };
    private ConnectStateManager.ConnectStateListener connectStateListener = new ConnectStateManager.ConnectStateListener() {
        @Override
        public void onConnectStateChanged(int connectType, String ip, String deviceName) {
            AppLog.debug("PcAndDisplayFeatureActivityViewModel","onConnectStateChanged() connectType=" + connectType);
            refreshConnectionState();
            if (connectType == 1) {
                PcAndDisplayFeatureActivityViewModel.this.connectType.postValue(1);
            } else if (connectType == 3 || connectType == 2) {
                PcAndDisplayFeatureActivityViewModel.this.displayState.postValue(10);
            }
        }

        @Override
        public void onRdpServerListening() {
        }

        @Override
        public void onRdpConnectTimeout() {
            refreshConnectionState();
        }

        @Override
        public void onRdpExceptionDisconnected(String connectType) {
            refreshConnectionState();
        }
    };
    private final ReadyForCapabilityManager.ReadyForCapabilityListener capabilityListener = new ReadyForCapabilityManager.ReadyForCapabilityListener() {
        @Override
        public void onChanged(int type) {
            refreshConnectionState();
        }

        @Override
        public void onChanged(int type, boolean enable) {
        }
    };

    private ConnectStateManager connectStateManager;
    private ContentResolver contentResolver;
    /**
     * new Handler() binds to the Looper of the thread that constructs the ViewModel, so
     * construction needs a thread with a Looper and onChange runs on it.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshConnectionState();
            AppLog.debug("PcAndDisplayFeatureActivityViewModel", "ContentObserver changed()");
        }
    };
    // Feature items keyed by id: 99 is the display item, 10 the WFD item.
    private Map<Integer, FeatureStateItem> deviceMap = new HashMap<>();

    /**
     * Both items are put into the map before any observer is registered, since an observer may
     * fire right away and the refresh calls setEnable on them without a null check.
     */
    public PcAndDisplayFeatureActivityViewModel() {
        deviceMap.put(99, new FeatureStateItem(99));
        deviceMap.put(10, new FeatureStateItem(10));
        connectStateManager = ConnectStateManager.getInstance(MobileDesktopApplication.getAppContext());
        contentResolver = MobileDesktopApplication.getAppContext().getContentResolver();
        // Each observer watches only its exact setting URI, because notifyForDescendants is false.
        contentResolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_display"), false, contentObserver);
        contentResolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_webcam"), false, contentObserver);
        contentResolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_rdp"), false, contentObserver);
        contentResolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_proxy"), false, contentObserver);
        contentResolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_file_transfer"), false, contentObserver);
    }

    private void enableDisplayDevice() {
        getDeviceById(99).setEnable(true);
    }

    /**
     * Enables the display item unconditionally, then decides the WFD item. setWfdEnabled can run
     * three times per pass, each posting to wfdState; the item's final state comes from the last
     * call, and postValue may deliver only the latest pending event.
     */
    private void refreshConnectionState() {
        enableDisplayDevice();
        setWfdEnabled(true);
        int connectedType = connectStateManager.getConnectType();
        AppLog.debug("PcAndDisplayFeatureActivityViewModel","updateConnectedDeviceView()" + connectedType);
        int rdpStatus = RdpServiceHelper.getInstance(MobileDesktopApplication.getAppContext()).getPendingSessionStatus();
        AppLog.debug("PcAndDisplayFeatureActivityViewModel","updateConnectedDeviceView() rdpStatus=" + rdpStatus);

        // WFD is turned off while an RDP session is connected or connecting.
        if (MultiUserManager.isInOwnerAccount(MobileDesktopApplication.getAppContext()) && SettingsUtils.isReadyForRdp(MobileDesktopApplication.getAppContext())) {
            if (connectedType == 1) {
                AppLog.debug("PcAndDisplayFeatureActivityViewModel", "updateConnectedDeviceView() rdp connected");
                setWfdEnabled(false);
            } else if (1 == rdpStatus) {
                AppLog.debug("PcAndDisplayFeatureActivityViewModel", "updateConnectedDeviceView() rdp connecting");
                setWfdEnabled(false);
            } else {
                AppLog.debug("PcAndDisplayFeatureActivityViewModel", "updateConnectedDeviceView() rdp not connected");
                setWfdEnabled(true);
            }
        }
        // WFD is allowed when display is ready or connect type is 2 or 3, except while connect
        // type is 1 or an RDP session is connecting.
        if (!(SettingsUtils.isReadyForDisplay(MobileDesktopApplication.getAppContext()) || connectedType == 3 || connectedType == 2)) {
            setWfdEnabled(false);
        } else {
            setWfdEnabled(connectedType != 1 && !(1 == rdpStatus && MultiUserManager.isInOwnerAccount(MobileDesktopApplication.getAppContext()) && SettingsUtils.isReadyForRdp(MobileDesktopApplication.getAppContext())));
        }

        connectedDevices.postValue(collectDisplayDevices());
    }

    public MutableLiveData<Integer> getNavigateTarget() {
        return displayState;
    }

    public MutableLiveData<Integer> getConnectType() {
        return connectType;
    }

    /**
     * Removes the three listeners added by startListening; the settings observer stays until
     * onCleared.
     */
    public void stopListening() {
        RdpServiceHelper.getInstance(MobileDesktopApplication.getAppContext()).removeServiceStatusListener(serviceListener);
        connectStateManager.removeConnectStateListener(connectStateListener);
        ReadyForCapabilityManager.getInstance(MobileDesktopApplication.getAppContext()).removeListener(capabilityListener);
    }

    /**
     * Refreshes once after registering so the LiveData fields hold current values without waiting
     * for the first event.
     */
    public void startListening() {
        RdpServiceHelper.getInstance(MobileDesktopApplication.getAppContext()).addServiceStatusListener(serviceListener);
        connectStateManager.addConnectStateListener(connectStateListener);
        ReadyForCapabilityManager.getInstance(MobileDesktopApplication.getAppContext()).addListener(capabilityListener);
        refreshConnectionState();
    }

    @Override
    protected void onCleared() {
        // Unregisters only the settings observer; it does not call stopListening.
        super.onCleared();
        contentResolver.unregisterContentObserver(contentObserver);
    }

    /**
     * Returns null for any id other than 99 and 10, the only keys ever stored.
     */
    private FeatureStateItem getDeviceById(int id) {
        return deviceMap.get(id);
    }

    /**
     * Builds a new list with the display item first and the WFD item second, each only when its
     * isFeatureEnable is true; an empty list means neither is enabled.
     */
    private List<FeatureStateItem> collectDisplayDevices() {
        List<FeatureStateItem> featureList = new ArrayList<>();
        FeatureStateItem pc = deviceMap.get(99);
        if (pc != null && pc.isFeatureEnable()) {
            featureList.add(pc);
        }
        FeatureStateItem wfd = deviceMap.get(10);
        if (wfd != null && wfd.isFeatureEnable()) {
            featureList.add(wfd);
        }
        return featureList;
    }

    public void setDisplayState(int state) {
        displayState.postValue(state);
    }

    /**
     * When the display-ready setting is off and the connect type is neither 2 nor 3, the WFD item
     * is disabled and state 2 posted whatever enable says; otherwise the state is 0 for enabled
     * and 1 for disabled. Being public, it can be called from outside, but the next refresh
     * recomputes the item.
     */
    public void setWfdEnabled(boolean enable) {
        AppLog.debug("PcAndDisplayFeatureActivityViewModel","setEnableWfd " + enable);
        boolean isThinkShieldDisplayEnable = SettingsUtils.isReadyForDisplay(MobileDesktopApplication.getAppContext());
        AppLog.info("PcAndDisplayFeatureActivityViewModel","setEnableRdp isThinkShieldDisplayEnable:" + isThinkShieldDisplayEnable);
        FeatureStateItem wfd = getDeviceById(10);
        if (isThinkShieldDisplayEnable || connectStateManager.getConnectType() == 2 || connectStateManager.getConnectType() == 3) {
            wfdState.postValue(new FeatureStateEvent(10, enable ? 0 : 1));
            wfd.setEnable(enable);
        } else {
            wfdState.postValue(new FeatureStateEvent(10, 2));
            wfd.setEnable(false);
        }
    }

    public MutableLiveData<List<FeatureStateItem>> getConnectedDevices() {
        return connectedDevices;
    }

    public MutableLiveData<FeatureStateEvent> getDisplayState() {
        return wfdState;
    }
}
