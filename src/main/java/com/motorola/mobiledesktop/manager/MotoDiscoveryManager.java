/*
 * Keeps one process-wide list of nearby desktop peers by merging three feeds: BLE scan results
 * from a bound remote BLE service, mDNS services found over USB and Wi-Fi, and devices added
 * through QR codes. Feed callbacks post work to one single-thread executor. That work updates the
 * feed's own list and then, in most paths, calls combineLastDatasAndUpdateUI. That method merges
 * the lists into scanDeviceList, derives per-service quick-connect devices from last-connected
 * database records, and refreshes the main screen or the PC list depending on serviceType. The
 * class also forwards capability changes and GATT requests to the BLE service and stores feature
 * switches in shared preferences.
 */
package com.motorola.mobiledesktop.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;

import com.motorola.bleservice.IBleScanCallback;
import com.motorola.bleservice.IGattNotificationCallback;
import com.motorola.bleservice.IGattRequestCallback;
import com.motorola.bleservice.IMotoBleService;
import com.motorola.bleservice.device.discovery.BleDeviceScanResult;
import com.motorola.bleservice.device.discovery.ReadyForDevice;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;
import com.motorola.mobiledesktop.db.AppDatabase;
import com.motorola.mobiledesktop.db.ConnectedDeviceDao;
import com.motorola.mobiledesktop.db.WfdConnectedDeviceDao;
import com.motorola.mobiledesktop.desktop.MainViewCallback;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.desktop.pc.PcViewCallback;
import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchStatusHelper;
import com.motorola.mobiledesktop.mdns.MdnsManager;
import com.motorola.mobiledesktop.mdns.NsdReadyForDevice;
import com.motorola.mobiledesktop.mdns.UsbDiscoveryManager;
import com.motorola.mobiledesktop.service.FileExplorerServiceHelper;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.device.entity.ConnectedDevice;
import app.device.entity.RemoteDevice;
import app.device.entity.WfdConnectedDevice;

import app.ble.BleDeviceUtils;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.BleBroadcastHelper;
import app.util.DeviceFeatures;
import app.util.DeviceHelper;
import app.util.PrefsHelper;

import ble.BleConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Singleton that also listens to ReadyForCapabilityManager, so per-service toggles are forwarded
 * to the BLE service as capability bits through changeCapability.
 */
public class MotoDiscoveryManager implements ReadyForCapabilityManager.ReadyForCapabilityListener {
    private static final String TAG = "MotoDiscoveryManager";
    private static final String KEY_FILE_TRANSFER_SWITCH = "file_transfer_switch";
    private static final String KEY_FILE_UNION_TRANSFER_SWITCH = "file_union_transfer_switch";
    private static final String KEY_BLE_SERVICE_SWITCH = "ble_service_switch";
    private static final String KEY_BLE_SERVICE_START_POLICY = "ble_service_start_policy";
    private static final String KEY_BLUETOOTH_PAIRING_SWITCH = "bluetooth_pairing_switch";
    private static final String FILE_NAME_BLE = "sp_file_ble";
    private static final String FILE_NAME_QC = "qc_sp_data";
    /**
     * Used when no file transfer preference has been stored. It is computed once, when the class
     * loads, from DesktopUtils.isPrcDevice().
     */
    public static final boolean defaultFileTransferSwitch = DesktopUtils.isPrcDevice();

    private static MotoDiscoveryManager instance = null;

    /**
     * Single worker thread that receives all changes to bleDeviceList, dnsDeviceList and
     * qrcodeDeviceMap. Tasks run one at a time in submission order, so a listener event queued
     * after a reseed task always sees the reseeded list.
     */
    private ExecutorService executor;
    private Context context;
    private PrefsHelper bleSpPrefs = null;
    private PrefsHelper qcSpPrefs = null;

    /**
     * Binder proxy for the BLE service. It is null until onServiceConnected and again after a
     * disconnect, so every caller below checks it and does nothing when it is null.
     */
    private IMotoBleService bleService;
    public  boolean isBleServiceConnected() {
        return (bleService != null);
    }
    /**
     * Set after a successful remote start, so repeated startScanDevice(false) calls do not
     * register the scan twice. It is cleared by the delayed thread in stopScanDevice.
     */
    private boolean isScanStarted;
    /**
     * Last connected record per service id, loaded from the database by
     * loadConnectedAndTrustedDevicesToCache. A null entry means that service gets no quick-connect
     * device.
     */
    private ConnectedDevice rdpConnectedDevice;
    private ConnectedDevice webcamConnectedDevice;
    private ConnectedDevice proxyConnectedDevice;
    private ConnectedDevice appStreamConnectedDevice;
    private ConnectedDevice fileExplorerConnectedDevice;
    private RemoteClient remoteClient;
    /**
     * Rebuilt on each handleScanResultForMain call. Each is either the live scan entry for the
     * last connected device or a placeholder built from that device's stored id and name.
     */
    private DeviceBean rdpQuickConnectDevice;
    private DeviceBean webcamQuickConnectDevice;
    private DeviceBean proxyQuickConnectDevice;
    private DeviceBean appStreamQuickConnectDevice;
    private DeviceBean fileExplorerQuickConnectDevice;
    private MotoWifiDisplay wifiDisplay;
    private ReadyForCapabilityManager readyForCapabilityManager;
    /**
     * Merged, deduplicated and timestamp-sorted result that is published to listeners. It is
     * guarded by this object's monitor, and readers receive copies from getScanDeviceList.
     */
    private List<DeviceBean> scanDeviceList = new ArrayList<>();
    /**
     * Per-feed lists, each rebuilt on the executor. BLE beans carry source "1", USB mDNS beans "0"
     * and Wi-Fi mDNS beans "3", and merged entries join their tags with commas.
     */
    private List<DeviceBean> bleDeviceList = new ArrayList<>();
    private List<DeviceBean> dnsDeviceList = new ArrayList<>();
    /**
     * Keyed by the id passed to putQrcodeDevice. During the merge, a matching device gains the tag
     * "2".
     */
    private HashMap<String, DeviceBean> qrcodeDeviceMap = new HashMap<>();

    private DeviceHelper deviceIdMatcher;
    /**
     * The same instance is handed to the remote start and stop calls, so a stop refers to the
     * callback object that was registered.
     */
    private ScanCallback scanCallback = new ScanCallback();
    private PcViewCallback pcViewCallback = null;
    private MainViewCallback mainViewCallback = null;
    private MdnsManager mdnsManager;
    /**
     * -1 routes refreshes to the main quick-connect screen. Any other value, set through
     * setServiceType, routes them to the PC list callback.
     */
    private int serviceType = -1;
    private boolean pending = false;
    /**
     * Counts consecutive service disconnects. It is reset to zero on each successful connect.
     */
    private int bindRetryCount = 0;

    /**
     * Creates the instance lazily under the class lock on the first call, and later calls ignore
     * their context argument. Only the application context is kept, so the singleton holds no
     * Activity.
     */
    public static MotoDiscoveryManager getInstance(Context context) {
        synchronized (MotoDiscoveryManager.class) {
            if (instance == null) {
                synchronized (MotoDiscoveryManager.class) {
                    if (instance == null) {
                        instance = new MotoDiscoveryManager(context);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * The BLE bind is attempted here but only goes ahead if the required permissions are already
     * granted. Registering as a capability listener routes later service toggles to
     * changeCapability.
     */
    private MotoDiscoveryManager(Context context) {
        AppLog.debug(TAG, "MotoDiscoveryManager constructor");
        this.context = context.getApplicationContext();
        this.bleSpPrefs = new PrefsHelper(this.context, FILE_NAME_BLE);
        this.qcSpPrefs = new PrefsHelper(this.context, FILE_NAME_QC);
        this.readyForCapabilityManager = ReadyForCapabilityManager.getInstance(this.context);
        this.bindBleService();
        this.executor = Executors.newSingleThreadExecutor();
        this.readyForCapabilityManager.addListener(this);
        this.deviceIdMatcher = DeviceHelper.getInstance();
        this.mdnsManager = MdnsManager.getInstance(this.context);
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setPcViewCallback(PcViewCallback callback) {
        this.pcViewCallback = callback;
    }

    public void setMainViewCallback(MainViewCallback callback) {
        this.mainViewCallback = callback;
    }

    /**
     * Callbacks run on the caller's thread while bleListenerLock is held and the live list is
     * being iterated. A callback must therefore not add or remove listeners from inside this loop.
     */
    public void notifyBleServiceConnected() {
        synchronized (this.bleListenerLock) {
            Iterator iterator = this.bleServiceListeners.iterator();
            while (iterator.hasNext()) {
                OnBleServiceListener listener = (OnBleServiceListener) iterator.next();
                listener.onBleServiceConnected();
            }
        }
    }

    /**
     * Reached only after the rebind attempts in onServiceDisconnected are used up, not on every
     * dropped connection.
     */
    public void notifyBleServiceDisconnected() {
        synchronized (this.bleListenerLock) {
            Iterator iterator = this.bleServiceListeners.iterator();
            while (iterator.hasNext()) {
                OnBleServiceListener listener = (OnBleServiceListener) iterator.next();
                listener.onBleServiceDisconnected();
            }
        }
    }

    /**
     * Bind callbacks for the BLE service. Android delivers them on the main thread.
     */
    private ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.debug(TAG, "ble onServiceConnected");
            // Connecting starts a scan right away and marks it started. A startScanDevice(false)
            // issued while unbound is therefore completed here.
            bleService = IMotoBleService.Stub.asInterface(service);
            bindRetryCount = 0;
            try {
                bleService.startScanDevice(1, scanCallback);
                isScanStarted = true;
            } catch (RemoteException e) {
                AppLog.error(TAG, "onServiceConnected startScanDevice error", e);
            }
            // Listeners are told about the connection even when the scan call above failed.
            notifyBleServiceConnected();
            if (readyForCapabilityManager != null) {
                // changeCapability does nothing while unbound, so pushing the full current mask on
                // each connect carries over any toggles made in the meantime.
                setCapability(readyForCapabilityManager.getFullCapability());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.debug(TAG, "onServiceDisconnected");
            bleService = null;
            // The counter is post-incremented, so values 0 through 4 pass and give five rebind
            // attempts. On the sixth consecutive disconnect the value is 5: no rebind happens and
            // listeners receive onBleServiceDisconnected.
            if (bindRetryCount++ < 5) {
                bindBleService();
                return;
            }
            notifyBleServiceDisconnected();
        }
    };

    /**
     * Does nothing without the required permissions or when already bound. The bind result arrives
     * later through bleServiceConnection.
     */
    public void bindBleService() {
        boolean hasBlePermission = PermissionAndSwitchStatusHelper.hasRequiredPermissions(context);
        AppLog.debug(TAG, "bindBleService hasBlePermission:" + hasBlePermission + ", isBleServiceConnected:" + isBleServiceConnected());
        if (hasBlePermission && !isBleServiceConnected()) {
            Intent intent = new Intent();
            // Setting the package makes the intent explicit, which Android requires for
            // bindService.
            intent.setAction("com.motorola.action.BLE_SERVICE");
            intent.setPackage("com.motorola.mobiledesktop");
            this.context.bindService(intent, bleServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Guarded by bleListenerLock. Duplicate listeners are rejected when added.
     */
    private List<OnBleServiceListener> bleServiceListeners = new ArrayList<>();
    private final Object bleListenerLock = new Object();

    /**
     * If the service is already bound, the listener is told at once, so it never waits for a
     * connect that has already happened. Re-adding a registered listener still triggers that
     * immediate call.
     */
    public void addBleServiceListener(OnBleServiceListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this.bleListenerLock) {
            if (!this.bleServiceListeners.contains(listener)) {
                this.bleServiceListeners.add(listener);
            }
            if (isBleServiceConnected()) {
                listener.onBleServiceConnected();
            }
        }
    }

    public void removeBleServiceListener(OnBleServiceListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this.bleListenerLock) {
            this.bleServiceListeners.remove(listener);
        }
    }

    /**
     * The Bluetooth pairing switch is passed as the encryption flag, so with the switch off
     * requests go out without it. When unbound, the request is dropped and the callback is never
     * reached. A RemoteException is only printed.
     */
    public void sendBleRequest(String bleAddress, byte[] data, IGattRequestCallback callback) {
        AppLog.debug(TAG, "send - bleAddress:" + bleAddress);
        if (this.bleService != null) {
            try {
                boolean encryptionPasswordEnable = isBluetoothPairingSwitchOn();
                this.bleService.sendGattRequest(1, bleAddress, encryptionPasswordEnable, data, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when unbound, and a RemoteException is only printed.
     */
    public void disconnectGattService(String bleAddress) {
        if (this.bleService != null) {
            try {
                this.bleService.disconnectGattService(bleAddress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only takes effect while bound; an earlier call just logs an error. A later reconnect does
     * not re-register the callback in this class.
     */
    public void registerGattNotification(IGattNotificationCallback callback) {
        AppLog.debug(TAG, "registerGattNotificationCallback");
        if (this.bleService != null) {
            try {
                this.bleService.registerGattNotification(1, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            AppLog.error(TAG, "registerGattNotificationCallback fail");
        }
    }

    /**
     * The mDNS WebSocket is restarted even when the BLE service is unbound or the remote call
     * fails.
     */
    public void changeBleBroadcastDeviceId(byte[] deviceId) {
        AppLog.debug(TAG, "changeBleBroadcastDeviceId mMotoBleService:" + this.bleService);
        if (this.bleService != null) {
            try {
                this.bleService.changeDeviceId(deviceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        this.mdnsManager.restartWebSocket();
    }

    /**
     * Only service ids 1, 2, 3, 13, 15 and 20 map to a bit. Any other id leaves capability at -1
     * and nothing is sent. Each bit sent here is half the bit tested on remote devices for the
     * same service. For example, service 1 sends 1 while isRdpCapability tests 2, service 3 sends
     * 4 against 8, and service 20 sends 4096 against 0x2000 (8192).
     */
    public void changeCapability(int serviceType, boolean open) {
        AppLog.debug(TAG, "changeCapability serviceType:" + serviceType + ", enabled:" + open);
        int capability = -1;
        if (this.bleService != null) {
            // maps the service type to the capability bit advertised for it
            switch (serviceType) {
                case 1:
                    capability = 1;
                    break;
                case 3:
                    capability = 4;
                    break;
                case 13:
                    capability = 64;
                    break;
                case 15:
                    capability = 1024;
                    break;
                case 2:
                    capability = 16;
                    break;
                case 20:
                    capability = 4096;
                    break;
            }
            if (capability != -1) {
                try {
                    this.bleService.changeCapability(this.context.getPackageName(), capability, open);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Per-service toggle from ReadyForCapabilityManager. It is forwarded as a single bit with its
     * on/off flag.
     */
    @Override
    public void onChanged(int serviceType, boolean enabled) {
        changeCapability(serviceType, enabled);
    }

    @Override
    public void onChanged(int capability) {}

    /**
     * Runs on the executor, so it cannot interleave with updateBleDeviceList. Only the first BLE
     * bean that matches the remote device and still has an empty or placeholder name is
     * considered. The loop stops there even if the new name is empty, and the lists are recombined
     * only when a name was actually set.
     */
    public void updateBleDeviceName(RemoteDevice remoteDevice) {
        this.executor.submit(() -> {
            if (this.bleDeviceList == null || remoteDevice == null) {
                return;
            }
            boolean needUpdate = false;
            for (DeviceBean bean : this.bleDeviceList) {
                if (isNameUnset(bean) && isSameDevice(bean, remoteDevice)) {
                    if (!TextUtils.isEmpty(remoteDevice.deviceName)) {
                        needUpdate = true;
                        bean.setName(remoteDevice.deviceName);
                    }
                    break;
                }
            }
            AppLog.debug(TAG, "updateBleDeviceName needUpdate:" + needUpdate);
            if (needUpdate) {
                this.combineLastDatasAndUpdateUI();
            }
        });
    }

    /**
     * Keeps a non-empty name. Otherwise it copies the name of the first stored remote device with
     * a matching id. If the name is still empty, it builds a placeholder: the OS name for
     * getOsType(), or the unknown-name string, followed by "_" and the MAC address. For OS name N
     * and MAC M this gives "N_M", and without a MAC just "N".
     */
    private void fillDeviceName(DeviceBean bean, List<RemoteDevice> remoteDevices) {
        if (!TextUtils.isEmpty(bean.getName())) {
            return;
        }
        for (RemoteDevice remoteDevice : remoteDevices) {
            if (isSameDevice(bean, remoteDevice)) {
                bean.setName(remoteDevice.deviceName);
                break;
            }
        }
        if (TextUtils.isEmpty(bean.getName())) {
            String osName = BleConstants.OS_NAMES.get(bean.getOsType(), this.context.getString(R.string.unknown_file_name));
            StringBuilder sb = new StringBuilder(osName);
            if (!TextUtils.isEmpty(bean.getMacAddress())) {
                sb.append("_");
                sb.append(bean.getMacAddress());
            }
            bean.setName(sb.toString());
        }
    }

    /**
     * An empty name, or any name starting with the OS-name placeholder prefix, counts as unset.
     * This lets a placeholder from fillDeviceName be replaced by a real name later. A real name
     * that happens to begin with the same text is treated the same way.
     */
    private boolean isNameUnset(DeviceBean deviceBean) {
        String osName = BleConstants.OS_NAMES.get(deviceBean.getOsType(), this.context.getString(R.string.unknown_file_name));
        if (TextUtils.isEmpty(deviceBean.getName())) {
            return true;
        } else if (deviceBean.getName().startsWith(osName)) {
            return true;
        }
        return false;
    }

    /**
     * Compares through DeviceHelper rather than by string equality, matching the bean id against
     * the remote device's nonce id. A null on either side counts as different.
     */
    private boolean isSameDevice(DeviceBean deviceBean, RemoteDevice remoteDevice) {
        if (deviceBean == null || remoteDevice == null) {
            return false;
        }
        return this.deviceIdMatcher.isSameDevice(this.context, deviceBean.getId(), remoteDevice.nonceDeviceId);
    }

    /**
     * Binder stub that receives BLE scan results. scanLock guards scanResultList, which holds the
     * latest full result, and the executor builds beans from a snapshot of it.
     */
    private class ScanCallback extends IBleScanCallback.Stub {
        private final Object scanLock = new Object();
        private List<ReadyForDevice> scanResultList = new ArrayList<>();
        private long lastScanTime = 0;
        private int frequentScanCount = 0;

        @Override
        public void onScanningResult(int resultCode, BleDeviceScanResult result) {
            AppLog.debug(TAG, "onScanningResult result=" + result);
            synchronized (this.scanLock) {
                if (resultCode == 0 && result != null) {
                    long curTime = System.currentTimeMillis();
                    long intervalTime = curTime - lastScanTime;

                    List<ReadyForDevice> lastScanList = result.getReadyDevices();
                    // Cleared and refilled rather than merged. Each result is taken as the
                    // complete current set, so a device missing from it disappears on the next
                    // rebuild.
                    scanResultList.clear();
                    scanResultList.addAll(lastScanList);

                    // Updated on every result, including throttled ones. A steady stream spaced
                    // under 300 ms apart therefore stays throttled and is rebuilt about once per
                    // delayed post.
                    lastScanTime = curTime;
                    AppLog.debug(TAG, "onScanningResult resultCode:" + resultCode + ", mServiceType=" + serviceType +
                            ", intervalTime=" + intervalTime + ", scanResultList=" + scanResultList);
                    // Example with results at 0, 100 and 200 ms. The first rebuilds at once,
                    // because lastScanTime starts at 0 and the interval is huge. The second sets
                    // frequentScanCount to 1 and schedules one rebuild on the main looper for
                    // about 400 ms. The third only raises the count. The delayed rebuild then
                    // reads the list stored by the 200 ms result.
                    if (intervalTime > 300) {
                        frequentScanCount = 0;
                        updateBleDeviceList();
                    } else {
                        AppLog.warn(TAG, "onScanningResult is too frequent");
                        frequentScanCount++;
                        if (frequentScanCount == 1) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                AppLog.warn(TAG, "onScanningResult is too frequent postDelayed");
                                frequentScanCount = 0;
                                updateBleDeviceList();
                            }, 300);
                        }
                    }
                }
            }
        }

        /**
         * Rebuilds bleDeviceList from scratch on the executor. Names are filled from a copy of
         * DeviceHelper's remote devices, and the merged list is recomputed afterwards.
         */
        private void updateBleDeviceList() {
            executor.submit(() -> {
                AppLog.debug(TAG, "onScanningResult thread start");
                bleDeviceList.clear();
                List<RemoteDevice> remoteDevices = new ArrayList<>();
                remoteDevices.addAll(deviceIdMatcher.getRemoteDevices());
                List<ReadyForDevice> results;
                // Takes a snapshot under scanLock, so a binder callback replacing scanResultList
                // cannot disturb the loop below.
                synchronized (scanLock) {
                    results = new ArrayList<>(scanResultList);
                }
                for (ReadyForDevice device : results) {
                    // The id is replaced by the Base64 text of the raw id bytes before the bean is
                    // built, so every BLE bean id is Base64 text.
                    device.setId(BleBroadcastHelper.encodeBase64(device.getIdBytes()));
                    DeviceBean deviceBean = new DeviceBean(device, "1");
                    fillDeviceName(deviceBean, remoteDevices);
                    bleDeviceList.add(deviceBean);
                }
                combineLastDatasAndUpdateUI();
                AppLog.debug(TAG, "onScanningResult thread end");
            });
        }
    }

    /**
     * isReStart forces a new remote start even when a scan is marked as running. When unbound,
     * this only requests a bind, and scanning then starts in onServiceConnected. mDNS listeners
     * and discovery are started whatever the BLE state.
     */
    public void startScanDevice(boolean isReStart) {
        AppLog.info(TAG, "startScanDevice:" + this.bleService + ", isStartedScan=" +
                this.isScanStarted + ", forece=" + isReStart);
        if (this.bleService != null) {
            try {
                if (!this.isScanStarted || isReStart) {
                    this.bleService.startScanDevice(1, this.scanCallback);
                    this.isScanStarted = true;
                } else {
                    AppLog.debug(TAG, "startScanDevice is already started");
                }
            } catch (RemoteException e) {
                AppLog.error(TAG, "startScanDevice ble error", e);
            }
        } else {
            bindBleService();
        }
        addMdnsDiscoveryListeners();
        this.mdnsManager.startDiscovery();
    }

    /**
     * mDNS discovery stops at once, but stopping BLE is deferred. A new thread waits 6 seconds and
     * gives up if the app is back in the foreground, so returning within that time leaves the BLE
     * scan and its list untouched. Otherwise it clears bleDeviceList on the executor, recombines
     * and stops the remote scan.
     */
    public void stopScanDevice() {
        AppLog.info(TAG, "stopScanDevice isStartedScan=" + this.isScanStarted);
        if (this.bleService != null) {
            if (this.isScanStarted) {
                new Thread(() -> {
                    try {
                        Thread.sleep(6000);
                    } catch (InterruptedException e) {
                        AppLog.error(TAG, "stopScanDevice sleep error:", e);
                    }
                    // check whether it is in app
                    if (AppUtils.isAppInForeground(context)) {
                        // isScanStarted stays true on this path, so a later startScanDevice(false)
                        // does not start the scan again.
                        AppLog.info(TAG, "stopScanDevice, it`s in foreground, does not excute it");
                        return;
                    }
                    // clean device
                    this.executor.submit(() -> {
                        AppLog.debug(TAG, "stopScanDevice thread start");

                        this.bleDeviceList.clear();
                        AppLog.debug(TAG, "stopScanDevice mBleDeviceList.clear()");
                        this.combineLastDatasAndUpdateUI();
                        AppLog.debug(TAG, "stopScanDevice thread end");
                    });

                    try {
                        // The field is re-read into a local because the service may have
                        // disconnected during the 6-second wait.
                        IMotoBleService service = this.bleService;
                        if (service != null) {
                            service.stopScanDevice(this.scanCallback);
                        }
                        // Also cleared when the service went away during the wait. It stays set
                        // only after a RemoteException.
                        this.isScanStarted = false;
                    } catch (RemoteException e) {
                        AppLog.debug(TAG, "stopScanDevice error!", e);
                    }
                }).start();
            } else {
                AppLog.debug(TAG, "stopScanDevice is already stopped");
            }
        }
        removeMdnsDiscoveryListeners();
        this.mdnsManager.stopDiscovery();
    }

    /**
     * Seeds dnsDeviceList from both discovery managers' current results, so devices found before
     * this call are not missed. The seed task is submitted before the listeners are registered,
     * and listener events use the same executor, so they run after it. A Wi-Fi device whose id
     * matches a USB entry is folded into that entry, turning source "0" into "0,3". Unmatched
     * Wi-Fi devices are added with source "3".
     */
    private void addMdnsDiscoveryListeners() {
        AppLog.debug(TAG, "addMdnsDiscoveryListener");
        UsbDiscoveryManager usbDiscoveryManager = UsbDiscoveryManager.getInstance(context);
        this.executor.submit(() -> {
            AppLog.debug(TAG, "addMdnsDiscoveryListener get USB mdns devices thread start");
            // Cleared first, so a reseed never keeps entries from an earlier discovery session.
            dnsDeviceList.clear();
            List<NsdReadyForDevice> usbDevicesList = usbDiscoveryManager.getFoundServices();
            if (usbDevicesList != null && usbDevicesList.size() > 0) {
                for (NsdReadyForDevice nsdReadyForDevice : usbDevicesList) {
                    DeviceBean deviceBean = new DeviceBean(nsdReadyForDevice, "0");
                    dnsDeviceList.add(deviceBean);
                }
            }
            AppLog.debug(TAG, "addMdnsDiscoveryListener get USB mdns devices: " + dnsDeviceList);

            List<NsdReadyForDevice> wifiDevicesList = this.mdnsManager.getDevices();
            AppLog.debug(TAG, "addMdnsDiscoveryListener get Wifi mdns devices thread start:" + wifiDevicesList);
            if (wifiDevicesList != null && wifiDevicesList.size() > 0) {
                for (NsdReadyForDevice wifiDevice : wifiDevicesList) {
                    boolean isAdd = false;
                    for (DeviceBean usbDevice : dnsDeviceList) {
                        boolean isSameDevice = this.deviceIdMatcher.isSameDevice(context, wifiDevice.getId(), usbDevice.getId());
                        if (isSameDevice) {
                            AppLog.debug(TAG, "addMdnsDiscoveryListener found same device:" + usbDevice);
                            usbDevice.setSource(usbDevice.getSource() + ",3");
                            isAdd = true;
                            break;
                        }
                    }
                    if (!isAdd) {
                        DeviceBean deviceBean = new DeviceBean(wifiDevice, "3");
                        dnsDeviceList.add(deviceBean);
                    }
                }
            }
            AppLog.debug(TAG, "addMdnsDiscoveryListener get Wifi mdns devices: " + dnsDeviceList);

            combineLastDatasAndUpdateUI();
            AppLog.debug(TAG, "addMdnsDiscoveryListener get mdns devices thread end");
        });

        usbDiscoveryManager.addDiscoveryListener(usbDiscoveryListener);
        this.mdnsManager.addListener(mdnsListener);
    }

    /**
     * Clears dnsDeviceList on the executor but does not recombine. scanDeviceList keeps the mDNS
     * entries until another feed triggers the next merge.
     */
    private void removeMdnsDiscoveryListeners() {
        AppLog.debug(TAG, "removeMdnsDiscoveryListener");
        this.executor.submit(() -> {
            AppLog.debug(TAG, "removeMdnsDiscoveryListener thread start");
            dnsDeviceList.clear();
            AppLog.debug(TAG, "removeMdnsDiscoveryListener thread end");
        });

        UsbDiscoveryManager usbDiscoveryManager = UsbDiscoveryManager.getInstance(context);
        usbDiscoveryManager.removeDiscoveryListener(usbDiscoveryListener);
        this.mdnsManager.removeListener(mdnsListener);
    }

    /**
     * USB mDNS events. A found service is added with source "0" unless an existing entry, from USB
     * or Wi-Fi, already has a matching id. The lists are recombined either way.
     */
    private UsbDiscoveryManager.MotDiscoveryListener usbDiscoveryListener = new UsbDiscoveryManager.MotDiscoveryListener() {
        @Override
        public void onServiceFound(NsdReadyForDevice service) {
            AppLog.debug(TAG, "onServiceFound device:" + service);
            if (service != null) {
                MotoDiscoveryManager.this.executor.submit(() -> {
                    AppLog.debug(TAG, "onServiceFound thread start");
                    DeviceBean deviceBean = new DeviceBean(service);
                    deviceBean.setSource("0");
                    if (dnsDeviceList.size() > 0) {
                        boolean isSameDevice = false;
                        for (DeviceBean usbDevice : dnsDeviceList) {
                            if (null == usbDevice) {
                                continue;
                            }

                            isSameDevice = deviceIdMatcher.isSameDevice(context, usbDevice.getId(), deviceBean.getId());
                            if (isSameDevice) {
                                break;
                            }
                        }
                        if (!isSameDevice) {
                            dnsDeviceList.add(deviceBean);
                        }
                    } else {
                        dnsDeviceList.add(deviceBean);
                    }
                    combineLastDatasAndUpdateUI();
                    AppLog.debug(TAG, "onServiceFound thread end");
                });
            }
        }

        // Removes only the first entry with a matching id. Breaking right after the removal
        // matters: continuing a for-each over an ArrayList after removing from it can throw
        // ConcurrentModificationException. A null service removes nothing but still triggers a
        // recombine.
        @Override
        public void onServiceLost(NsdReadyForDevice service) {
            AppLog.debug(TAG, "onServiceLost device:" + service);
            MotoDiscoveryManager.this.executor.submit(() -> {
                for (DeviceBean usbDevice : dnsDeviceList) {
                    if (null == usbDevice || null == service) {
                        continue;
                    }

                    boolean isSameDevice = deviceIdMatcher.isSameDevice(context, usbDevice.getId(),  service.getId());
                    if (isSameDevice) {
                        dnsDeviceList.remove(usbDevice);
                        break;
                    }
                }
                combineLastDatasAndUpdateUI();
                AppLog.debug(TAG, "onServiceLost thread end");
            });
        }
    };

    private MdnsManager.MdnsListener mdnsListener = new MdnsManager.MdnsListener() {
        // The found service is only a trigger. The full device list is re-read from MdnsManager
        // and matched by IP address, not by id. A matching entry gains the tag "3" if it lacks it,
        // and an unmatched device is added with source "3".
        @Override
        public void onServiceFound(NsdReadyForDevice service) {
            AppLog.debug(TAG, "Wifi mDNS onServiceFound device:" + service);
            if (service != null) {
                MotoDiscoveryManager.this.executor.submit(() -> {
                    AppLog.verbose(TAG, "Wifi mDNS onServiceFound thread start");
                    List<NsdReadyForDevice> devices = mdnsManager.getDevices();
                    boolean needRefresh = true;
                    // needRefresh starts false only when entries already exist, so an event that
                    // changes nothing skips the recombine. With an empty list, every device is
                    // added and a recombine follows, even if MdnsManager returned none.
                    if (dnsDeviceList != null && dnsDeviceList.size() > 0) {
                        needRefresh = false;
                        for (NsdReadyForDevice device : devices) {
                            boolean isAdded = false;
                            for (DeviceBean dnsDevice : dnsDeviceList) {
                                if (dnsDevice.getIp().equals(device.getHostAddress())) {
                                    isAdded = true;
                                    String source = dnsDevice.getSource();
                                    if (TextUtils.isEmpty(source)) {
                                        dnsDevice.setSource("3");
                                        needRefresh = true;
                                    } else if (!source.contains("3")) {
                                        dnsDevice.setSource(source + ",3");
                                        needRefresh = true;
                                    }
                                    break;
                                }
                            }
                            if (!isAdded) {
                                DeviceBean bean = new DeviceBean(device);
                                bean.setSource("3");
                                dnsDeviceList.add(bean);
                                needRefresh = true;
                            }
                        }
                    } else {
                        for (NsdReadyForDevice device : devices) {
                            DeviceBean bean = new DeviceBean(device);
                            bean.setSource("3");
                            dnsDeviceList.add(bean);
                        }
                    }

                    if (needRefresh) {
                        combineLastDatasAndUpdateUI();
                    }
                    AppLog.verbose(TAG, "Wifi mDNS onServiceFound thread end");
                });
            }
        }

        // Matches by host address against the bean IP, unlike the USB listener, which matches by
        // id. Only the first match is removed, for the same iterator reason as in the USB
        // listener.
        @Override
        public void onServiceLost(NsdReadyForDevice service) {
            AppLog.debug(TAG, "Wifi mDNS onServiceLost device:" + service);
            MotoDiscoveryManager.this.executor.submit(() -> {
                for (DeviceBean device : dnsDeviceList) {
                    if (null == device || null == service) {
                        continue;
                    }

                    boolean isSameDevice = service.getHostAddress().equals(device.getIp());
                    if (isSameDevice) {
                        dnsDeviceList.remove(device);
                        break;
                    }
                }
                combineLastDatasAndUpdateUI();
                AppLog.debug(TAG, "onServiceLost thread end");
            });
        }
    };

    /**
     * Merges in four stages. First mDNS beans are merged with the non-file-ex BLE beans, then QR
     * code devices are added, then a name-based dedupe runs, and finally the file-ex BLE beans are
     * appended; those skip both merging and dedupe. The result is sorted, copied into
     * scanDeviceList and pushed to listeners, all under this object's monitor.
     */
    private synchronized void combineDeviceList() {
        List<DeviceBean> combineList;
        AppLog.debug(TAG, "combineDeviceList start");
        AppLog.debug(TAG, "combineDeviceList mBleDeviceList=" + bleDeviceList);
        AppLog.debug(TAG, "combineDeviceList mDnsDeviceList=" + dnsDeviceList);

        combineList = new ArrayList<>();
        combineList.clear();

        // Single-feed shortcuts: with only mDNS entries they are used as they are, and with only
        // BLE entries the non-file-ex ones are used. With both lists empty nothing is added here.
        if (null != dnsDeviceList && dnsDeviceList.size() > 0 && null != bleDeviceList && bleDeviceList.size() == 0) {
            AppLog.debug(TAG, "combineDeviceList from mDnsDeviceList");
            combineList.addAll(dnsDeviceList);
        }

        if (null != bleDeviceList && bleDeviceList.size() > 0 && null != dnsDeviceList && dnsDeviceList.size() == 0) {
            AppLog.debug(TAG, "combineDeviceList from mBleDeviceList");
            combineList.addAll(bleDeviceList.stream().filter(deviceBean -> !deviceBean.isFileEx()).collect(Collectors.toList()));
        }

        List<DeviceBean> notFileExtAllianceList = new ArrayList<>();
        List<DeviceBean> fileExtAllianceList = new ArrayList<>();
        if (null != bleDeviceList && bleDeviceList.size() > 0) {
            fileExtAllianceList = bleDeviceList.stream().filter(deviceBean -> deviceBean.isFileEx()).collect(Collectors.toList());
            notFileExtAllianceList = bleDeviceList.stream().filter(deviceBean -> !deviceBean.isFileEx()).collect(Collectors.toList());
        }

        long tCombineDeviceStartTime = System.currentTimeMillis();
        // final combine
        if (null != dnsDeviceList && dnsDeviceList.size() > 0 &&
                null != bleDeviceList && bleDeviceList.size() > 0) {
            AppLog.debug(TAG, "combineDeviceList from mDnsDeviceList and mBleDeviceList");
            AppLog.debug(TAG, "combineDeviceList from mDnsDeviceList size=" + dnsDeviceList.size());
            AppLog.debug(TAG, "combineDeviceList from notFileExtAllianceList size=" + notFileExtAllianceList.size());
            // Pairs every mDNS bean with every non-file-ex BLE bean. On a match, the BLE bean
            // takes the mDNS source plus ",1" (so "0,3" becomes "0,3,1") and the mDNS IP, and it
            // takes the mDNS name if its own is a placeholder. A non-matching pair stores each
            // bean under its own id if that key is new. If every BLE bean is file-ex, the inner
            // loop never runs and no mDNS bean enters the list at this stage.
            HashMap<String, DeviceBean> tempHashMap = new HashMap<>();

            for (DeviceBean dnsDevice : dnsDeviceList) {
                for (DeviceBean bleDevice : notFileExtAllianceList) {
                    boolean isSameDevice = this.deviceIdMatcher.isSameDevice(context, bleDevice.getId(), dnsDevice.getId());
                    if (isSameDevice) {
                        AppLog.debug(TAG, "combineDeviceList, there are mdns and ble channel for deviceId=" + bleDevice);
                        String source = dnsDevice.getSource() + ",1";
                        bleDevice.setSource(source);
                        bleDevice.setIp(dnsDevice.getIp());
                        tempHashMap.put(bleDevice.getId(), bleDevice);

                        if (isNameUnset(bleDevice) && !TextUtils.isEmpty(dnsDevice.getName())) {
                            AppLog.debug(TAG, "set to mdns name");
                            bleDevice.setName(dnsDevice.getName());
                        }
                    } else {
                        if (!tempHashMap.containsKey(dnsDevice.getId())) {
                            tempHashMap.put(dnsDevice.getId(), dnsDevice);
                        }
                        if (!tempHashMap.containsKey(bleDevice.getId())) {
                            tempHashMap.put(bleDevice.getId(), bleDevice);
                        }
                    }
                }
            }

            // Map keys are ids compared as plain strings, so only exact id duplicates collapse
            // here. Entries that share a name are handled by removeDuplicates below.
            for (String key : tempHashMap.keySet()) {
                combineList.add(tempHashMap.get(key));
            }
        }
        AppLog.debug(TAG, "combineDeviceList mdns/ble takes " + (System.currentTimeMillis() - tCombineDeviceStartTime));
        AppLog.debug(TAG, "combineDeviceList mdns/ble deviceList=" + combineList);

        // Each QR id is compared with every merged device. A match adds the tag "2" to that
        // device's source once and stores the device under the QR id. Otherwise the QR bean is
        // stored if its id is new, and the device is kept under its own id. When nothing was
        // merged yet, the QR beans alone form the result, and the map then replaces combineList.
        if (null != qrcodeDeviceMap && qrcodeDeviceMap.size() > 0) {
            AppLog.debug(TAG, "combineDeviceList from mQrcodeDeviceMap");
            HashMap<String, DeviceBean> tempQrcodeMap = new HashMap<>();
            for (String deviceId : qrcodeDeviceMap.keySet()) {
                if (combineList.size() > 0) {
                    for (DeviceBean device : combineList) {
                        boolean isSameDevice = this.deviceIdMatcher.isSameDevice(context, device.getId(), deviceId);
                        if (isSameDevice) {
                            AppLog.debug(TAG, "combineDeviceList, there are mdns/ble/qrcode channel for deviceId=" + deviceId);
                            String source = device.getSource();
                            if (!source.contains("2")) {
                                source = source + ",2";
                                device.setSource(source);
                            }
                            tempQrcodeMap.put(deviceId, device);
                        } else {
                            if (!tempQrcodeMap.containsKey(deviceId)) {
                                tempQrcodeMap.put(deviceId, qrcodeDeviceMap.get(deviceId));
                            }
                            tempQrcodeMap.put(device.getId(), device);
                        }
                    }
                } else {
                    tempQrcodeMap.put(deviceId, qrcodeDeviceMap.get(deviceId));
                }
            }

            if (tempQrcodeMap.size() > 0) {
                combineList.clear();
                for (String key : tempQrcodeMap.keySet()) {
                    combineList.add(tempQrcodeMap.get(key));
                }
            }
        }
        AppLog.debug(TAG, "combineDeviceList mdns/ble/qrcode deviceList=" + combineList);

        // Dedupe runs before the file-ex beans are appended, so those are never dropped for
        // sharing a name with another entry.
        removeDuplicates(combineList);
        combineList.addAll(fileExtAllianceList);
        // Sorts by ascending timestamp, oldest first. ArrayList sorting is stable, so entries with
        // equal timestamps keep the map's iteration order.
        combineList.sort(Comparator.comparing(ReadyForDevice::getTimestamp));
        AppLog.debug(TAG, "combineDeviceList end deviceList=" + combineList);
        // The list is refilled in place, so its reference never changes. Readers copy it under the
        // same monitor.
        this.scanDeviceList.clear();
        this.scanDeviceList.addAll(combineList);
        notifyDeviceListChanged();
    }

    /**
     * Copies the devices and listeners under the monitor and hands each listener the copy, so a
     * listener may add or remove listeners without disturbing this loop. When called from
     * combineDeviceList the caller still holds the monitor, so callbacks run with it held, on the
     * executor thread for feed-driven updates.
     */
    private void notifyDeviceListChanged() {
        List<DeviceBean> devices = new ArrayList<>();
        List<DeviceListListener> listeners;
        synchronized (this) {
            devices.addAll(this.scanDeviceList);
            listeners = new ArrayList<>(this.deviceListListeners);
        }
        for (DeviceListListener listener : listeners) {
            listener.onDeviceListChanged(devices);
        }
    }

    /**
     * Names are compared case-insensitively through toUpperCase. For each name the entry with the
     * largest timestamp stays, and on a tie the one seen first stays. For example, "Office-PC" at
     * 10 and "OFFICE-PC" at 20 keep only the second. An exception, such as one from a null name,
     * ends the scan, and only duplicates found before it are removed.
     */
    private void removeDuplicates(List<DeviceBean> list) {
        List<DeviceBean> sameNameDeviceList = new ArrayList<>();
        HashMap<String, DeviceBean> uniqueMap = new HashMap<>();
        if (list.size() > 0) {
            try {
                for (DeviceBean device : list) {
                    String deviceName = device.getName().toUpperCase();
                    if (!uniqueMap.containsKey(deviceName)) {
                        uniqueMap.put(deviceName, device);
                    } else {
                        DeviceBean sameNameDevice = uniqueMap.get(deviceName);
                        if (null != sameNameDevice) {
                            if (device.getTimestamp() > sameNameDevice.getTimestamp()) {
                                uniqueMap.put(deviceName, device);
                                sameNameDeviceList.add(sameNameDevice);
                            } else {
                                sameNameDeviceList.add(device);
                            }
                        } else {
                            AppLog.debug(TAG, "removeDuplicates sameNameDevice is null! ");
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.error(TAG, "removeDuplicates exception:", e);
            }
        }

        // removeAll uses DeviceBean.equals to find the entries to drop.
        list.removeAll(sameNameDeviceList);
        AppLog.debug(TAG, "removeDuplicates end list=" + list);
    }

    /**
     * Listeners live in a HashSet guarded by this object's monitor, so adding the same listener
     * twice keeps a single copy.
     */
    public synchronized void addDeviceListListener(DeviceListListener listener) {
        this.deviceListListeners.add(listener);
    }

    public synchronized void removeDeviceListListener(DeviceListListener listener) {
        this.deviceListListeners.remove(listener);
    }

    public interface QuickDeviceScanListener {
        void onBack();
    }

    public interface DeviceListListener {
        void onDeviceListChanged(List<DeviceBean> deviceList);
    }

    private final Set<DeviceListListener> deviceListListeners =
            new HashSet<>();

    /**
     * Passes a fresh copy from getScanDeviceList, so the callback can keep or change that list
     * without affecting scanDeviceList.
     */
    public synchronized void updatePcListUI() {
        if (this.pcViewCallback != null) {
            this.pcViewCallback.onListRefresh(getScanDeviceList());
        }
        AppLog.debug(TAG, "updatePcListUI");
    }

    /**
     * Only signals the refresh and passes no data.
     */
    public synchronized void updateMainQuickConnectUI() {
        if (this.mainViewCallback != null) {
            this.mainViewCallback.onQuickConnectListRefresh();
        }
        AppLog.debug(TAG, "updateMainQuickConnectUI");
    }

    /**
     * Feed updates end here: merge, rebuild the quick-connect devices from the new list, then
     * refresh the one screen chosen by serviceType. The quick-connect step runs in both branches,
     * so its getters stay current even while the PC list is showing.
     */
    public synchronized void combineLastDatasAndUpdateUI() {
        AppLog.debug(TAG, "combineLastDatasAndUpdateUI mServiceType=" + serviceType);
        combineDeviceList();
        handleScanResultForMain(this.scanDeviceList);
        if (serviceType == -1) {
            updateMainQuickConnectUI();
        } else {
            List<DeviceBean> tempLast = new ArrayList<>();
            tempLast.addAll(scanDeviceList);
            updatePcListUI();
        }
    }

    /**
     * RDP, webcam, proxy and file explorer are handled the same way when they have a last
     * connected record. The first scanned bean with a matching id and that service's capability
     * bit becomes the quick-connect device. Otherwise a placeholder with the stored id and name
     * and source "5" is used, even though the device is not in the scan. All five fields are reset
     * first, so a service without a record ends up null.
     */
    private synchronized void handleScanResultForMain(List<DeviceBean> readyForDevices) {
        AppLog.debug(TAG, "handleScanResultForMain list=" + readyForDevices);
        AppLog.debug(TAG, "handleScanResultForMain mRdpConnectedDevice=" + rdpConnectedDevice);
        AppLog.debug(TAG, "handleScanResultForMain mWebcamConnectedDevice=" + webcamConnectedDevice);
        AppLog.debug(TAG, "handleScanResultForMain mProxyConnectedDevice=" + proxyConnectedDevice);
        AppLog.debug(TAG, "handleScanResultForMain mAppStreamConnectedDevice=" + appStreamConnectedDevice);
        AppLog.debug(TAG, "handleScanResultForMain mFileExploreconnectedDevice=" + fileExplorerConnectedDevice);

        if (null != readyForDevices) {
            this.rdpQuickConnectDevice = null;
            this.webcamQuickConnectDevice = null;
            this.proxyQuickConnectDevice = null;
            this.appStreamQuickConnectDevice = null;
            this.fileExplorerQuickConnectDevice = null;
            DeviceHelper deviceUtil = DeviceHelper.getInstance();
            if (this.rdpConnectedDevice != null) {
                Iterator iterator = readyForDevices.iterator();
                while (iterator.hasNext()) {
                    DeviceBean readyForDevice = (DeviceBean) iterator.next();
                    int capability = readyForDevice.getCapabilities();
                    boolean isSameDevice = deviceUtil.isSameDevice(context, this.rdpConnectedDevice.deviceId, readyForDevice.getId());
                    if (isSameDevice && this.isRdpCapability(capability)) {
                        this.rdpQuickConnectDevice = readyForDevice;
                        break;
                    }
                }

                if (this.rdpQuickConnectDevice == null) {
                    ReadyForDevice device = new ReadyForDevice();
                    this.rdpQuickConnectDevice = new DeviceBean(device);
                    this.rdpQuickConnectDevice.setId(this.rdpConnectedDevice.deviceId);
                    this.rdpQuickConnectDevice.setName(this.rdpConnectedDevice.deviceName);
                    this.rdpQuickConnectDevice.setSource("5");
                }
            }

            if (this.webcamConnectedDevice != null) {
                Iterator<DeviceBean> iterator = readyForDevices.iterator();
                while (iterator.hasNext()) {
                    DeviceBean readyForDevice = iterator.next();
                    int capability = readyForDevice.getCapabilities();
                    boolean isSameId = deviceUtil.isSameDevice(context, this.webcamConnectedDevice.deviceId, readyForDevice.getId());
                    if (isSameId && this.isWebcamCapability(capability)) {
                        this.webcamQuickConnectDevice = readyForDevice;
                        break;
                    }
                }

                if (this.webcamQuickConnectDevice == null) {
                    ReadyForDevice device = new ReadyForDevice();
                    this.webcamQuickConnectDevice = new DeviceBean(device);
                    this.webcamQuickConnectDevice.setId(this.webcamConnectedDevice.deviceId);
                    this.webcamQuickConnectDevice.setName(this.webcamConnectedDevice.deviceName);
                    this.webcamQuickConnectDevice.setSource("5");
                }
            }

            if (this.proxyConnectedDevice != null) {
                Iterator iterator = readyForDevices.iterator();
                while (iterator.hasNext()) {
                    DeviceBean readyForDevice = (DeviceBean) iterator.next();
                    int capability = readyForDevice.getCapabilities();
                    boolean isSameId = deviceUtil.isSameDevice(context, this.proxyConnectedDevice.deviceId, readyForDevice.getId());
                    if (isSameId && this.isProxyCapability(capability)) {
                        this.proxyQuickConnectDevice = readyForDevice;
                        break;
                    }
                }

                if (this.proxyQuickConnectDevice == null) {
                    ReadyForDevice device = new ReadyForDevice();
                    this.proxyQuickConnectDevice = new DeviceBean(device);
                    this.proxyQuickConnectDevice.setId(this.proxyConnectedDevice.deviceId);
                    this.proxyQuickConnectDevice.setName(this.proxyConnectedDevice.deviceName);
                    this.proxyQuickConnectDevice.setSource("5");
                }
            }

            if (this.fileExplorerConnectedDevice != null) {
                Iterator iterator = readyForDevices.iterator();
                while (iterator.hasNext()) {
                    DeviceBean readyForDevice = (DeviceBean) iterator.next();
                    int capability = readyForDevice.getCapabilities();
                    boolean isSameId = deviceUtil.isSameDevice(context, this.fileExplorerConnectedDevice.deviceId, readyForDevice.getId());
                    if (isSameId && this.isFileExplorerCapability(capability)) {
                        this.fileExplorerQuickConnectDevice = readyForDevice;
                        break;
                    }
                }

                if (this.fileExplorerQuickConnectDevice == null) {
                    ReadyForDevice device = new ReadyForDevice();
                    this.fileExplorerQuickConnectDevice = new DeviceBean(device);
                    this.fileExplorerQuickConnectDevice.setId(this.fileExplorerConnectedDevice.deviceId);
                    this.fileExplorerQuickConnectDevice.setName(this.fileExplorerConnectedDevice.deviceName);
                    this.fileExplorerQuickConnectDevice.setSource("5");
                }
            }

            // App streaming has its own rule. The "last_connected_app" preference, stored as
            // "package:activity", must split into exactly two parts, and that package must have a
            // non-empty app label. Then a connected client with a matching id gives source "2",
            // and otherwise source "5" is used. For example, "p:a" yields package p, while "p" or
            // "p:a:b" leaves the package null.
            if (this.appStreamConnectedDevice != null) {
                List<RemoteClient> allClients = R4ConnectivityManager.getInstance(this.context).getConnectedClientList();
                PrefsHelper spConfig = new PrefsHelper(context, "sp_as");

                String lastConnectPkgAndActivity = spConfig.getString("last_connected_app", "");
                String connectPackageName = null;
                if(!TextUtils.isEmpty(lastConnectPkgAndActivity)) {
                    String[] appStrArr = lastConnectPkgAndActivity.split(":");
                    if(appStrArr.length == 2) {
                        connectPackageName = appStrArr[0];
                    }
                }
                if(!TextUtils.isEmpty(AppUtils.getAppLabel(context, connectPackageName))) {
                    if (allClients != null &&  allClients.size() > 0) {
                        Iterator iterator = allClients.iterator();
                        while (iterator.hasNext()) {
                            RemoteClient client = (RemoteClient) iterator.next();
                            boolean isSameId = deviceUtil.isSameDevice(context, client.getDeviceId(), this.appStreamConnectedDevice.deviceId);
                            if (isSameId) {
                                ReadyForDevice device = new ReadyForDevice();
                                this.appStreamQuickConnectDevice = new DeviceBean(device);
                                this.appStreamQuickConnectDevice.setId(this.appStreamConnectedDevice.deviceId);
                                this.appStreamQuickConnectDevice.setName(this.appStreamConnectedDevice.deviceName);
                                this.appStreamQuickConnectDevice.setSource("2");
                                break;
                            }

                        }
                    }
                    if (this.appStreamQuickConnectDevice == null) {
                        ReadyForDevice device = new ReadyForDevice();
                        this.appStreamQuickConnectDevice = new DeviceBean(device);
                        this.appStreamQuickConnectDevice.setId(this.appStreamConnectedDevice.deviceId);
                        this.appStreamQuickConnectDevice.setName(this.appStreamConnectedDevice.deviceName);
                        this.appStreamQuickConnectDevice.setSource("5");
                    }
                }
            }
            AppLog.debug(TAG, "handleScanResultForMain mRdpQuickConnectDevice=" + rdpQuickConnectDevice);
            AppLog.debug(TAG, "handleScanResultForMain mWebcamQuickConnectDevice=" + webcamQuickConnectDevice);
            AppLog.debug(TAG, "handleScanResultForMain mProxyQuickConnectDevice=" + proxyQuickConnectDevice);
            AppLog.debug(TAG, "handleScanResultForMain mFileExplorerQuickConnectDevice=" + fileExplorerQuickConnectDevice);
        } else {
            AppLog.debug(TAG, "handleScanResultForMain getReadyForDevices return null");
        }
    }

    /**
     * Returns a new list on each call, empty rather than null when nothing was found. The list is
     * the caller's own, but its beans are shared with the cache.
     */
    public List<DeviceBean> getScanDeviceList() {
        List<DeviceBean> newList = new ArrayList<>();
        synchronized (this) {
            List<DeviceBean> oldList = this.scanDeviceList;
            if (null != oldList && oldList.size() != 0) {
                newList.addAll(this.scanDeviceList);
            }
        }

        return newList;
    }

    /**
     * Filters a snapshot by the capability bit for the given service id. Ids other than 1, 2, 3,
     * 13, 15 and 20 yield an empty list. A device with several bits set appears in the list of
     * each matching service.
     */
    public List<DeviceBean> getDeviceListByServiceId(int serviceId) {
        List<DeviceBean> scanList = new ArrayList<>(getScanDeviceList());

        AppLog.debug(TAG, "getDeviceListByServiceId start: serviceId:" + serviceId + " scanList " + scanList);
        List<DeviceBean> pcList = new ArrayList<>();
        Iterator iterator = scanList.iterator();

        while (iterator.hasNext()) {
            DeviceBean readyForDevice = (DeviceBean) iterator.next();
            if (null != readyForDevice) {
                int capability = readyForDevice.getCapabilities();
                if (serviceId == 1 && isRdpCapability(capability)) {
                    pcList.add(readyForDevice);
                } else if (serviceId == 3 && isWebcamCapability(capability)) {
                    pcList.add(readyForDevice);
                } else if (serviceId == 2 && isHotspotCapability(capability)) {
                    pcList.add(readyForDevice);
                } else if (serviceId == 13 && isProxyCapability(capability)) {
                    pcList.add(readyForDevice);
                } else if (serviceId == 15 && isAppStreamCapability(capability)) {
                    pcList.add(readyForDevice);
                } else if (serviceId == 20 && isFileExplorerCapability(capability)) {
                    pcList.add(readyForDevice);
                }
            } else {
                AppLog.error(TAG, "getDeviceListByServiceId device is null!");
            }
        }

        AppLog.debug(TAG, "getDeviceListByServiceId end pcList: " + pcList);
        return pcList;
    }

    /**
     * Bit tests on a remote device's capability mask. changeCapability describes how each tested
     * bit relates to the bit this device sends for the same service.
     */
    private boolean isRdpCapability(int capability) {
        return (capability & 2) != 0;
    }

    private boolean isHotspotCapability(int capability) {
        return (capability & 0x20) != 0;
    }

    private boolean isWebcamCapability(int capability) {
        return (capability & 8) != 0;
    }

    private boolean isProxyCapability(int capability) {
        return (capability & 0x80) != 0;
    }

    private boolean isAppStreamCapability(int capability) {
        return (capability & 0x800) != 0;
    }

    private boolean isFileExplorerCapability(int capability) {
        return (capability & 0x2000) != 0;
    }

    public RemoteClient getRemoteClient() {
        return remoteClient;
    }

    public DeviceBean getRdpQuickConnectDevice() {
        return rdpQuickConnectDevice;
    }

    /**
     * These client getters read live state from the service helpers, not from this class's cache.
     */
    public RemoteClient getRdpRemoteClient() {
        return RdpServiceHelper.getInstance(context).currentClient();
    }

    public RemoteClient getHotspotRemoteClient() {
        return HotspotServiceHelper.getInstance(context).getFirstClient();
    }

    public DeviceBean getWebcamQuickConnectDevice() {
        return webcamQuickConnectDevice;
    }

    public RemoteClient getWebcamRemoteClient() {
        return WebcamServiceHelper.getInstance(context).currentClient();
    }

    public DeviceBean getProxyQuickConnectDevice() {
        return proxyQuickConnectDevice;
    }

    public DeviceBean getAppStreamQuickConnectDevice() {
        return appStreamQuickConnectDevice;
    }

    public DeviceBean getFileExplorerQuickConnectDevice() {
        return fileExplorerQuickConnectDevice;
    }

    public RemoteClient getFileExplorerRemoteClient() {
        return FileExplorerServiceHelper.getInstance(context).currentClient();
    }

    /**
     * Sends a whole mask for this package, whereas changeCapability sends one bit. It is skipped
     * when unbound, and a RemoteException is only logged.
     */
    public void setCapability(int capability) {
        AppLog.debug(TAG, "setCapability capability:" + Integer.toBinaryString(capability));
        try {
            if (this.bleService != null) {
                this.bleService.setCapability(this.context.getPackageName(), capability);
            }
        } catch (RemoteException e) {
            AppLog.warn(TAG, "setCapability:" + e.getMessage());
        }
    }

    /**
     * Reads the last connected record for service ids 1, 3, 13, 15 and 20, and the last Wi-Fi
     * display, from the database on the caller's thread. The Wi-Fi display is cached with
     * isAvailable false, and without a record the field stays null. On the main screen only, the
     * quick-connect devices are then rebuilt from the current scan list and the screen is
     * refreshed.
     */
    public synchronized void loadConnectedAndTrustedDevicesToCache() {
        this.rdpQuickConnectDevice = null;
        this.webcamQuickConnectDevice = null;
        this.proxyQuickConnectDevice = null;
        this.wifiDisplay = null;
        this.fileExplorerConnectedDevice = null;
        AppDatabase db = AppDatabase.getInstance(this.context);
        ConnectedDeviceDao connectedDeviceDao = db.connectedDeviceDao();
        this.rdpConnectedDevice = connectedDeviceDao.getLastConnectedDeviceIdByServiceId(1);
        this.webcamConnectedDevice = connectedDeviceDao.getLastConnectedDeviceIdByServiceId(3);
        this.proxyConnectedDevice = connectedDeviceDao.getLastConnectedDeviceIdByServiceId(13);
        this.appStreamConnectedDevice = connectedDeviceDao.getLastConnectedDeviceIdByServiceId(15);
        this.fileExplorerConnectedDevice = connectedDeviceDao.getLastConnectedDeviceIdByServiceId(20);
        AppLog.debug(TAG, "loadConnectedAndTrustedDeivcesToCache mRdpConnectedDevice =" + this.rdpConnectedDevice);
        AppLog.debug(TAG, "loadConnectedAndTrustedDeivcesToCache mWebcamConnectedDevice =" + this.webcamConnectedDevice);
        AppLog.debug(TAG, "loadConnectedAndTrustedDeivcesToCache mProxyConnectedDevice =" + this.proxyConnectedDevice);
        AppLog.debug(TAG, "loadConnectedAndTrustedDeivcesToCache mAppStreamConnectedDevice =" + this.appStreamConnectedDevice);
        AppLog.debug(TAG, "loadConnectedAndTrustedDeivcesToCache mFileExploreconnectedDevice =" + this.fileExplorerConnectedDevice);
        WfdConnectedDeviceDao wfdConnectedDeviceDao = db.wfdConnectedDeviceDao();
        WfdConnectedDevice wfdConnectedDeviceFromDb = wfdConnectedDeviceDao.getLastConnectedDevice();
        AppLog.debug(TAG, "loadConnectedAndTrustedDeivcesToCache wfdConnectedDeviceFromDb =" + wfdConnectedDeviceFromDb);
        if (wfdConnectedDeviceFromDb != null) {
            MotoWifiDisplay wifiDisplay = new MotoWifiDisplay();
            wifiDisplay.deviceAddress = wfdConnectedDeviceFromDb.deviceAddr;
            wifiDisplay.deviceName = wfdConnectedDeviceFromDb.deviceName;
            wifiDisplay.isAvailable = false;
            this.wifiDisplay = wifiDisplay;
        } else {
            AppLog.debug(TAG, "loadConnectedAndTrustedDeivcesToCache wfdConnectedDeviceFromDb is not in db!");
        }
        if (serviceType == -1) {
            handleScanResultForMain(scanDeviceList);
            updateMainQuickConnectUI();
        }
    }

    /**
     * Runs on a new thread, so the database work stays off the caller's thread. The connecting
     * Wi-Fi display record gets status 1 and the current time. The cache is reloaded even when no
     * connecting record exists.
     */
    public void markConnectingDeviceConnected() {
        new Thread(() -> {
            AppDatabase db = AppDatabase.getInstance(context);
            WfdConnectedDeviceDao wfdConnectedDeviceDao = db.wfdConnectedDeviceDao();
            WfdConnectedDevice wfdConnectedDevice = wfdConnectedDeviceDao.getConnectingdDevice();
            if (wfdConnectedDevice != null) {
                wfdConnectedDevice.status = 1;
                wfdConnectedDevice.time = System.currentTimeMillis();
                wfdConnectedDeviceDao.update(wfdConnectedDevice);
            } else {
                AppLog.debug(TAG, "onConnectStateChanged: not connecting, this method should not be invoked!!!");
            }
            loadConnectedAndTrustedDevicesToCache();
        }).start();
    }

    /**
     * Writes a connected-device row for the client, with its serial number resolved through
     * DeviceHelper, then reloads the cache. Insert or update is chosen by looking up the serial
     * number together with the serviceType argument, while the row itself stores
     * client.getServiceId(). Database errors are logged and the cache is still reloaded. A null
     * client does nothing.
     */
    public void saveConnectedDeviceId(int serviceType, RemoteClient client) {
        if (client == null) {
            AppLog.debug(TAG, "saveConnectedDeviceId client is null!");
            return;
        }

        AppLog.debug(TAG, "saveConnectedDeviceId serviceType=" + serviceType + ", deviceId=" + client.getDeviceId());

        AppDatabase db = AppDatabase.getInstance(this.context);
        ConnectedDeviceDao deviceDao = db.connectedDeviceDao();

        ConnectedDevice connectedDevice = new ConnectedDevice();
        connectedDevice.deviceId = client.getDeviceId();
        connectedDevice.deviceName = client.getDeviceName();
        connectedDevice.serviceId = client.getServiceId();
        connectedDevice.time = System.currentTimeMillis();
        String sn = this.deviceIdMatcher.getSnByDeviceId(context, client.getDeviceId());
        connectedDevice.sn = sn;

        try {
            ConnectedDevice deviceBySn = deviceDao.findBySnAndServiceId(connectedDevice.sn, serviceType);
            AppLog.debug(TAG, "saveConnectedDeviceId findBySn sn=" + sn);
            if (deviceBySn == null) {
                deviceDao.insert(connectedDevice);
                AppLog.debug(TAG, "saveConnectedDeviceId insert:" + connectedDevice);
            } else {
                deviceDao.update(connectedDevice);
                AppLog.debug(TAG, "saveConnectedDeviceId update:" + connectedDevice);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "saveConnectedDeviceId deviceDao.insert error!", e);
        }

        loadConnectedAndTrustedDevicesToCache();
    }

    /**
     * Recombines only when an entry was actually removed, so an unknown id has no effect. It runs
     * on the executor like the other feeds.
     */
    public void removeQrcodeDevice(String deviceId) {
        MotoDiscoveryManager.this.executor.submit(() -> {
            DeviceBean lastDevice = MotoDiscoveryManager.this.qrcodeDeviceMap.remove(deviceId);
            if (null != lastDevice) {
                AppLog.debug(TAG, "removeQrcodeDevice - deviceId:" + deviceId);
                combineLastDatasAndUpdateUI();
            }
        });
    }

    /**
     * A second put for the same id replaces the earlier bean, and the merged list is rebuilt every
     * time.
     */
    public void putQrcodeDevice(String deviceId, DeviceBean deviceBean) {
        AppLog.debug(TAG, "putQrcodeDevice - deviceId:" + deviceId);
        MotoDiscoveryManager.this.executor.submit(() -> {
            MotoDiscoveryManager.this.qrcodeDeviceMap.put(deviceId, deviceBean);
            combineLastDatasAndUpdateUI();
        });
    }

    /**
     * Returns false when the device is not connected, when the service is unbound and when the
     * remote call fails.
     */
    public boolean isBleConnected(String deviceId) {
        AppLog.debug(TAG, "isBleConnected mMotoBleService:" + this.bleService);
        if (this.bleService != null) {
            try {
                return this.bleService.isGattConnected(deviceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Switches stored in the "sp_file_ble" preferences. Until a key is written, file transfer
     * follows defaultFileTransferSwitch and the other switches default to on.
     */
    public boolean isFileTransferSwitchOn() {
        return this.bleSpPrefs.getBoolean(KEY_FILE_TRANSFER_SWITCH, defaultFileTransferSwitch);
    }

    public boolean isBleServiceSwitchOn() {
        return this.bleSpPrefs.getBoolean(KEY_BLE_SERVICE_SWITCH, true);
    }

    /**
     * Both branches default to policy 2 when no value is stored.
     */
    public int getBleServiceStartPolicy() {
        if (DeviceFeatures.isSupported()) {
            return this.bleSpPrefs.getInt(KEY_BLE_SERVICE_START_POLICY, 2);
        } else {
            return this.bleSpPrefs.getInt(KEY_BLE_SERVICE_START_POLICY, 2);
        }
    }

    public boolean isFileUnionTransferSwitchOn() {
        return this.bleSpPrefs.getBoolean(KEY_FILE_UNION_TRANSFER_SWITCH, true);
    }

    public boolean isBluetoothPairingSwitchOn() {
        return this.bleSpPrefs.getBoolean(KEY_BLUETOOTH_PAIRING_SWITCH, true);
    }

    public void setFileTransferSwitch(boolean fileTransferSwitch) {
        this.bleSpPrefs.put(KEY_FILE_TRANSFER_SWITCH, Boolean.valueOf(fileTransferSwitch));
    }

    public void setFileUnionTransferSwitch(boolean fileUnionTransferSwitch) {
        this.bleSpPrefs.put(KEY_FILE_UNION_TRANSFER_SWITCH, Boolean.valueOf(fileUnionTransferSwitch));
    }

    public void setBleServiceSwitch(boolean bleServiceSwitch) {
        this.bleSpPrefs.put(KEY_BLE_SERVICE_SWITCH, Boolean.valueOf(bleServiceSwitch));
    }

    public void setBleServiceStartPolicy(int status) {
        this.bleSpPrefs.put(KEY_BLE_SERVICE_START_POLICY, Integer.valueOf(status));
    }

    public void setBluetoothPairingSwitch(boolean serviceSwitch) {
        this.bleSpPrefs.put(KEY_BLUETOOTH_PAIRING_SWITCH, Boolean.valueOf(serviceSwitch));
    }

    /**
     * Advertises only when the current user is in the foreground, the BLE service switch is on and
     * the start policy is 2 or 3. The policy and the current nonce device id bytes are passed to
     * the advertiser. Any other case leaves advertising untouched.
     */
    public void startBleBroadcasts() {
        int policy = getBleServiceStartPolicy();
        boolean bleSwitch = isBleServiceSwitchOn();
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        boolean isUserForeground = um.isUserForeground();
        AppLog.info(TAG, "startBleBroadcasts bleServiceStartPolicy=" + policy + ", bleServiceSwitch=" +
                bleSwitch + " isUserForeground:" + isUserForeground);
        if (isUserForeground && bleSwitch &&
                (policy == 3
                        || policy == 2)) {
            AppLog.debug(TAG, "startBleBroadcasts startReadyForAdvertise: " + policy);
            byte[] deviceIdBytes = BleBroadcastHelper.getCurrentNonceDeviceIdBytes(this.context);
            BleDeviceUtils.startAdvertiseWithId(this.context, policy, deviceIdBytes);
        }
    }

    /**
     * onBleServiceConnected can fire inside addBleServiceListener when the service is already
     * bound. onBleServiceDisconnected fires only after the rebind attempts are used up.
     */
    public interface OnBleServiceListener {
        void onBleServiceConnected();

        void onBleServiceDisconnected();
    }

}
