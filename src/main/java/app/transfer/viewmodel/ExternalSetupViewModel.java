/*
 * Connects to a PC found through USB discovery, or reports why it cannot. The constructor reads
 * the connect type. For type 0 it checks settings, registers service and USB-state listeners, then
 * either posts an error or starts discovery; other types only post a page name. Discovery either
 * uses an already-found device or waits up to 60 seconds for the discovery listener. Device-found
 * and timeout events go through a main-looper Handler, so they are handled on one thread in order.
 * Results are posted as connect-state codes, a device name and a connected flag. onCleared
 * unregisters the listeners and the pending discovery timeout.
 */
package app.transfer.viewmodel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.db.AppDatabase;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.mdns.NsdReadyForDevice;
import com.motorola.mobiledesktop.mdns.UsbDiscoveryManager;
import com.motorola.mobiledesktop.service.IServiceStatusListener;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.device.entity.ConnectedDevice;
import app.runtime.ShareTransferManager;
import app.util.AppLog;
import app.util.NetUtils;
import app.util.SettingsUtils;

import java.util.List;

public class ExternalSetupViewModel extends ViewModel {
    /**
     * Message codes for the handler. Discovery timeout and device found both end discovery, and
     * connect timeout is sent when USB drops.
     */
    private final int MSG_DISCOVERY_TIMEOUT = 1;
    private final int MSG_DEVICE_FOUND = 2;
    private final int MSG_CONNECT_TIMEOUT = 3;

    /**
     * 1 is posted when discovery begins, 2 with an errorStringId naming the text, and 3 on
     * discovery timeout or a failure from an unpaired device.
     */
    private MutableLiveData<Integer> connectStateLiveData = new MutableLiveData<>();
    private MutableLiveData<String> connectedDeviceName = new MutableLiveData<>();
    private MutableLiveData<Boolean> connectedLiveData = new MutableLiveData<>();
    /**
     * Always set before 2 is posted, so an observer of state 2 reads the matching string.
     */
    private int errorStringId;
    /**
     * Assigned only on the type-0 path, after the settings check has passed.
     */
    private UsbDiscoveryManager usbDiscovery;
    private MutableLiveData<String> pageLiveData = new MutableLiveData<>();

    /**
     * Bound to the main looper, so each case runs on the main thread whichever thread sent the
     * message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DISCOVERY_TIMEOUT:
                    AppLog.info("ExternalSetupViewModel", "discovery pc timeout.");
                    // Removing the listener stops a late onOpen from connecting after the timeout
                    // has been reported.
                    usbDiscovery.removeWsGattListener(usbListener);
                    connectStateLiveData.postValue(3);
                    break;
                case MSG_DEVICE_FOUND:
                    NsdReadyForDevice device = (NsdReadyForDevice) msg.obj;
                    startConnect(device);
                    connectedDeviceName.postValue(device.getName());
                    usbDiscovery.removeWsGattListener(usbListener);
                    // Cancelling the discovery timeout keeps a later MSG_DISCOVERY_TIMEOUT from
                    // posting 3 after a device was found.
                    handler.removeMessages(MSG_DISCOVERY_TIMEOUT);
                    break;
                case MSG_CONNECT_TIMEOUT:
                    usbDiscovery.removeWsGattListener(usbListener);
                    handler.removeMessages(MSG_DISCOVERY_TIMEOUT);
                    // Cancels any pending connect, then posts connected true, the same signal a
                    // successful connect produces.
                    RdpServiceHelper.getInstance(MobileDesktopApplication.getAppContext())
                            .cancelConnect(null);
                    connectedLiveData.postValue(true);
                    break;
                default:
                    break;
            }
        }
    };

    private UsbDiscoveryManager.MotWsGattListener usbListener = new UsbDiscoveryManager.MotWsGattListener() {
        @Override
        public void onOpen(NsdReadyForDevice device) {
            // Hands the device to the handler rather than connecting from the listener's own
            // thread.
            Message msg = handler.obtainMessage(MSG_DEVICE_FOUND);
            msg.obj = device;
            handler.sendMessage(msg);
        }

        @Override
        public void onFailure(int errorCode, String error) {
        }

        @Override
        public void onMessage(String text) {
        }
    };

    private final IServiceStatusListener serviceListener = new IServiceStatusListener() {
        @Override
        public void onConnect(RemoteClient remoteClient) {
            AppLog.debug("ExternalSetupViewModel", "serviceStatusListener onConnect " + remoteClient);
            connectedLiveData.postValue(true);
        }

        @Override
        public void onStart(RemoteClient remoteClient) {
            AppLog.debug("ExternalSetupViewModel", "serviceStatusListener onStart");
        }

        @Override
        public void onFailure(RemoteClient remoteClient, int errorCode, String errorMessage) {
            AppLog.debug("ExternalSetupViewModel", "serviceStatusListener onFailure");
            // The connected-device table is read on a new thread, off the caller's thread; the
            // pairing check below starts without waiting for it.
            new Thread(() -> {
                AppDatabase database = AppDatabase.getInstance(MobileDesktopApplication.getAppContext());
                List<ConnectedDevice> all = database.connectedDeviceDao().getConnectedDevices();
                boolean isPairedDevice = false;
                for (ConnectedDevice device : all) {
                    // Entries with an empty deviceId never match. Example: a failing client whose
                    // id is stored gives error state 2, and an unknown id gives 3.
                    if (!TextUtils.isEmpty(device.deviceId) && device.deviceId.equals(remoteClient.getDeviceId())) {
                        isPairedDevice = true;
                    }
                }
                if (isPairedDevice) {
                    showConnectFailed();
                } else {
                    connectStateLiveData.postValue(3);
                }
            }).start();
            CheckinManager.getInstance(MobileDesktopApplication.getAppContext())
                    .verifyPairing(remoteClient.getDeviceId());
        }

        @Override
        public void onStop(RemoteClient remoteClient) {
            AppLog.debug("ExternalSetupViewModel", "serviceStatusListener onStop");
        }
    };

    private final RdpNetworkManager.UsbStateListener usbStateListener = () -> {
        // Every USB state change is checked, and only a disconnected state sends
        // MSG_CONNECT_TIMEOUT.
        boolean isUsbConnected = RdpNetworkManager.getInstance(MobileDesktopApplication.getAppContext()).isUsbConnected();
        if (!isUsbConnected) {
            handler.sendEmptyMessage(MSG_CONNECT_TIMEOUT);
        }
    };

    private boolean shouldUseUsb() {
        // USB is used only when all three hold: the aidl level 36 feature, core support for USB
        // connection, and no USB network already present.
        return MotoDesktopCoreFeature.aidlLevel36Supported
                && MotoDesktopCoreManager.getInstance(MobileDesktopApplication.getAppContext()).isUsbConnectionSupported()
                && !RdpNetworkManager.getInstance(MobileDesktopApplication.getAppContext()).hasUsbNetwork();
    }

    public ExternalSetupViewModel() {
        AppLog.debug("ExternalSetupViewModel", "ExternalSetupViewModel() init");
        int type = ConnectStateManager.getInstance(MobileDesktopApplication.getAppContext()).getConnectType();
        if (type == 0) {
            // When RDP is not ready, the page switches to MainActivity and no listeners are
            // registered.
            if (!SettingsUtils.isReadyForRdp(MobileDesktopApplication.getAppContext())) {
                pageLiveData.postValue("MainActivity");
                return;
            }
            RdpServiceHelper.getInstance(MobileDesktopApplication.getAppContext()).addServiceStatusListener(serviceListener);
            RdpNetworkManager.getInstance(MobileDesktopApplication.getAppContext()).addUsbStateListener(usbStateListener);

            usbDiscovery = UsbDiscoveryManager.getInstance(MobileDesktopApplication.getAppContext());
            if (shouldUseUsb()) {
                // On the USB path an initialised group connects, hotspot-on reports the hotspot
                // error, and anything else reports connect failed.
                if (ShareTransferManager.getInstance(MobileDesktopApplication.getAppContext()).isGroupInited()) {
                    checkAndConnect();
                } else if (NetUtils.isWifiApEnabled(MobileDesktopApplication.getAppContext())) {
                    showHotspotEnabled();
                } else {
                    showConnectFailed();
                    // showConnectFailed has already posted 2, so this posts the same state a
                    // second time.
                    connectStateLiveData.postValue(2);
                }
            } else {
                // Without USB, an enabled hotspot blocks connecting, and otherwise connecting
                // proceeds.
                if (NetUtils.isWifiApEnabled(MobileDesktopApplication.getAppContext())) {
                    showHotspotEnabled();
                } else {
                    checkAndConnect();
                }
            }
        } else if (type == 1) {
            pageLiveData.postValue("PcActivity");
        } else if (type == 2 || type == 3) {
            pageLiveData.postValue("DisplayActivity");
        }
    }

    private void checkAndConnect() {
        // When canGoClose is false, the file-transfer-in-use error is shown instead of connecting.
        if (!ShareTransferManager.getInstance(MobileDesktopApplication.getAppContext()).canGoClose()) {
            showFileTransferInUse();
        } else {
            connectStateLiveData.postValue(1);
            startDiscovery();
        }
    }

    private void startDiscovery() {
        List<NsdReadyForDevice> list = usbDiscovery.getFoundServices();
        // Uses the first already-found device straight away; otherwise it listens and arms the
        // 60-second timeout.
        if (list.size() > 0) {
            startConnect(list.get(0));
        } else {
            usbDiscovery.addWsGattListener(usbListener);
            handler.sendEmptyMessageDelayed(MSG_DISCOVERY_TIMEOUT, getDiscoveryTimeout());
        }
    }

    private void startConnect(NsdReadyForDevice device) {
        AppLog.info("ExternalSetupViewModel", "startConnect");
        RemoteClient remoteClient = new RemoteClient();
        remoteClient.setDeviceId(device.getId());
        remoteClient.setDeviceName(device.getName());
        // Source "0" and service id 1, the id ConnectionConfirmViewModel labels as
        // main_service_mobile_desktop.
        remoteClient.setSource(String.valueOf(0));
        remoteClient.setServiceId(1);
        RdpServiceHelper.getInstance(MobileDesktopApplication.getAppContext()).startInviteConnect(remoteClient, false);
    }

    private int getDiscoveryTimeout() {
        return 60000;
    }

    private void showConnectFailed() {
        errorStringId = R.string.external_connect_failed;
        connectStateLiveData.postValue(2);
    }

    private void showFileTransferInUse() {
        errorStringId = R.string.external_connect_failed_cn_file_transfer_used;
        connectStateLiveData.postValue(2);
    }

    private void showHotspotEnabled() {
        errorStringId = R.string.external_connect_failed_hotspot_enabled;
        connectStateLiveData.postValue(2);
    }

    @Override
    protected void onCleared() {
        AppLog.debug("ExternalSetupViewModel", "onCleared()");
        RdpServiceHelper.getInstance(MobileDesktopApplication.getAppContext()).removeServiceStatusListener(serviceListener);
        RdpNetworkManager.getInstance(MobileDesktopApplication.getAppContext()).removeUsbStateListener(usbStateListener);

        handler.removeMessages(MSG_DISCOVERY_TIMEOUT);
        // getInstance is used instead of the field, which stays null when the type-0 path never
        // assigned it.
        UsbDiscoveryManager.getInstance(MobileDesktopApplication.getAppContext()).removeWsGattListener(usbListener);
    }

    public MutableLiveData<Integer> getConnectState() {
        return connectStateLiveData;
    }

    public MutableLiveData<String> getConnectedDeviceName() {
        return connectedDeviceName;
    }

    public int getErrorStringId() {
        return errorStringId;
    }

    public MutableLiveData<String> getPage() {
        return pageLiveData;
    }

    public MutableLiveData<Boolean> getConnectedLiveData() {
        return connectedLiveData;
    }
}
