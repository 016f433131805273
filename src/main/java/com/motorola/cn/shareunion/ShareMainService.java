/*
 * Runs a started background service that coordinates file sharing over Wi-Fi Direct and Bluetooth
 * LE. It creates or joins a Wi-Fi P2P group, publishes the group's credentials through a GATT
 * server, and starts or cancels websocket transfers through ShareTaskManager. Requests arrive as
 * string actions in onStartCommand, as EventBus events handled on the main thread, as Wi-Fi state
 * broadcasts and as preference changes, and delayed work runs on a MessageHandler bound to its own
 * HandlerThread. A group change goes through closeWifip2p, then initWifiP2pServer, then
 * createWifiP2pGroup, which starts the websocket server on the group address. The synchronized
 * groupChanging flag, cleared at the latest by a one-minute timeout, blocks a second change while
 * one is running.
 */
package com.motorola.cn.shareunion;

import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.UserManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.motorola.cn.shareunion.findble.data.BleCharacteristicBean;
import com.motorola.cn.shareunion.findble.data.BleDevice;
import com.motorola.cn.shareunion.motowebsocket.ShareTaskManager;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.core.wifidirect.IActionListener;
import com.motorola.mobiledesktop.core.wifidirect.IConnectionInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.IDeviceInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.IDiscoveryStateListener;
import com.motorola.mobiledesktop.core.wifidirect.IGroupInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.INetworkInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.IPeerListListener;
import com.motorola.mobiledesktop.core.wifidirect.IStateListener;

import app.transfer.model.CharacteristicHolder;
import app.transfer.model.ConnectedDevice;
import app.transfer.model.EmptyBean;
import app.transfer.model.FlagHolder;
import app.transfer.model.ItemGroup;
import app.transfer.model.LabeledValue;
import app.transfer.model.PendingDevice;
import app.transfer.model.PlaceholderBean;
import app.transfer.model.ScannedDevice;
import app.transfer.model.SentinelBean;
import app.transfer.model.SignedPayload;
import app.transfer.model.TextLabel;
import app.transfer.model.TitleLabel;
import app.transfer.model.TransferInfo;

import app.ble.BleDeviceUtils;
import app.bluetooth.gatt.BleGattServerHelper;
import fileex.FileExManager;
import app.rdp.DesktopNotificationManager;
import app.runtime.ShareTransferManager;
import app.util.FileHelper;
import ble.error.BleException;
import fileunion.util.DeviceInfo;
import fileunion.util.FileUnionLog;
import gatt.GattCallbackBase;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareMainService extends Service {
    private static final String TAG = "ShareMainService";
    private BluetoothAdapter bluetoothAdapter;
    private MessageHandler handler;
    /**
     * Stays -1 until connectWifip2p succeeds, when it takes the port from the peer's
     * characteristic. networkInfoListener only connects a websocket client while it is not -1.
     */
    private int port = -1;
    /**
     * Holds the id from the characteristic of the last group joined successfully through
     * connectWifip2p.
     */
    private String taskId = "";
    /**
     * Written by connectionInfoListener, even with null. networkInfoListener reads it and clears
     * it on every network event it handles, so each websocket connect attempt needs fresh
     * connection info.
     */
    private WifiP2pInfo connectionInfo = null;
    /**
     * ssid and psk are read once in onCreate. They both configure the created group and go into
     * the characteristic, so peers that read the characteristic get exactly the credentials the
     * group was built with.
     */
    private String ssid = "";
    private String psk = "";
    /**
     * Set only by groupInfoListener. needRecreateGroup and the STOP_BLE branch read it, and it is
     * broadcast as a FlagHolder after each group update.
     */
    private boolean isGroupOwner = false;
    private Long lastEventTime;
    /**
     * Label of the most recent LabeledValue event. It serves as the task id when STOP_BLE or a
     * lost client cancels a transfer, and it is cleared after the group-owner cancellation.
     */
    private String pendingId = null;
    /**
     * Characteristic event held back while location is off. The openlocation action replays it,
     * and handlePendingWifiEvent clears it only once a connect is started.
     */
    private CharacteristicHolder pendingEvent = null;
    /**
     * Last SignedPayload received over EventBus. The show-receive notification action copies it
     * and replaces only the signature.
     */
    private SignedPayload shareTask;
    private BluetoothGattServer gattServer;
    private BluetoothLeAdvertiser bleAdvertiser;
    /**
     * True only after startGattService reports success. releaseBleResources clears it, and
     * tryStartBle returns early while it is set unless a restart is forced.
     */
    private boolean gattServerCreated = false;
    private BleGattServerHelper gattServerHelper;
    private SharedPreferences prefs = null;
    /**
     * P2P device address recorded by initWifiP2pServer and copied into the characteristic. It is
     * null until that step has run once.
     */
    private String deviceMac;
    private String deviceName;
    /**
     * Single-thread executor, created lazily by requestDeviceInfoForBle, that opens the GATT
     * server off the listener callback. releaseBleResources shuts it down and nulls it, so the
     * next request builds a new one.
     */
    private ExecutorService executor;
    /**
     * Built once and reused. onCreate registers it, and onDestroy unregisters and nulls it.
     */
    private BroadcastReceiver wifiStateReceiver;

    /**
     * Set by closeWifip2p for the length of a remove-and-create cycle. It is cleared by any
     * non-null group info, a failed creation, a hotspot refusal, a removal with no recreation,
     * Wi-Fi leaving the enabled state, or the one-minute CREATE_GROUP_FLAG timeout.
     */
    private boolean groupChanging = false;

    /**
     * Kept in a field because SharedPreferences does not hold a strong reference to its listeners.
     * It reacts only to the transfer switch key, and both outcomes are posted to the handler
     * thread rather than run by the caller.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            if (key.equals(BleDeviceUtils.fileUnionTransferKey)) {
                // A missing key counts as enabled. Enabling schedules a group rebuild 2000 ms
                // later, while disabling sends STOP_BLE at once.
                if (sharedPreferences.getBoolean(key, true)) {
                    FileUnionLog.debug(TAG, "getFileUnionTransferSwitch = true, isWifiP2pGO:" + isGroupOwner);
                    Message msg = handler.obtainMessage();
                    msg.what = RECREATE_GROUP;
                    handler.sendMessageDelayed(msg, 2000);
                } else {
                    FileUnionLog.debug(TAG, "getFileUnionTransferSwitch = false, isWifiP2pGO:" + isGroupOwner);
                    Message msg = handler.obtainMessage();
                    msg.what = STOP_BLE;
                    handler.sendMessage(msg);
                }
            }
        }
    };

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            FileUnionLog.debug(TAG, "onStart Failure errorCode=" + errorCode);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingInEffect) {
            if (settingInEffect != null) {
                FileUnionLog.debug(TAG, "onStart Success" + " TxPowerLv=" + settingInEffect.getTxPowerLevel() + " mode=" + settingInEffect.getMode() + " timeout=" + settingInEffect.getTimeout());
            } else {
                FileUnionLog.debug(TAG, "onStart Success, settingInEffect is null");
            }
        }
    };

    /**
     * Message codes understood by MessageHandler. Each is distinct, so removeMessages for one code
     * leaves the others queued.
     */
    private final static int FILE_EX_COMPLETED = 256;
    private final static int RECREATE_GROUP = 512;
    private final static int STOP_BLE = 768;
    private final static int CREATE_GROUP_FLAG = 1024;

    /**
     * The seven listeners from here to networkInfoListener are registered together by initWifip2p.
     * The state, device, discovery and peer listeners only log, or do nothing.
     */
    private final IStateListener p2pStateListener = new IStateListener.StateListenerStub() {
        @Override
        public void onP2pStateAvailable(int cstate) {
            FileUnionLog.debug(TAG, "Wi-Fi p2p is enabled 2 is ok : cur state is - " + cstate);
        }
    };

    private final IDeviceInfoListener deviceInfoListener = new IDeviceInfoListener.DeviceInfoListenerStub() {
        @Override
        public void onDeviceInfoAvailable(WifiP2pDevice device) {
            if (device != null) {
                FileUnionLog.debug(TAG, "onDeviceInfoAvailable:" + device.toString());
            } else {
                FileUnionLog.debug(TAG, "onDeviceInfoAvailable: null");
            }
            FileUnionLog.debug(TAG, "cur device wifi state changed");
        }
    };

    private final IDiscoveryStateListener discoveryStateListener = new  IDiscoveryStateListener.DiscoveryStateListenerStub() {
        @Override
        public void onDiscoveryStateAvailable(int discoveryState) {
            FileUnionLog.debug(TAG, "onDiscoveryStateAvailable:" + discoveryState);
        }
    };

    private final IPeerListListener peerListListener = new IPeerListListener.PeerListListenerStub() {
        @Override
        public void onPeersAvailable(WifiP2pDeviceList peers) {
        }
    };

    /**
     * Stores the info even when it is null or has no owner address. networkInfoListener checks
     * both before using it.
     */
    private final IConnectionInfoListener connectionInfoListener = new IConnectionInfoListener.ConnectionInfoListenerStub() {
        @Override
        public void onConnectionInfoAvailable(WifiP2pInfo info) {
            if (info == null || info.groupOwnerAddress == null) {
                FileUnionLog.debug(TAG, "onConnectionInfoAvailable: null");
            } else {
                FileUnionLog.debug(TAG, "onConnectionInfoAvailable:" + info.toString());
            }
            connectionInfo = info;
        }
    };

    /**
     * Any non-null group ends the pending group change. As owner, the BLE side is marked busy when
     * at least one client is attached. For example, two clients mark it busy and disconnect every
     * FileEx BLE device, while zero clients mark it free. With zero clients and a transfer still
     * in progress, the client is taken as gone: the pending task is cancelled with a forced
     * rebuild.
     */
    private final IGroupInfoListener groupInfoListener = new IGroupInfoListener.GroupInfoListenerStub() {
        @Override
        public void onGroupInfoAvailable(WifiP2pGroup group) {
            if (group != null) {
                setGroupChanging(false);
                FileUnionLog.debug(TAG, "onGroupInfoAvailable:" + group.toString());
                if (group.isGroupOwner()) {
                    isGroupOwner = true;
                    int clientSize = group.getClientList().size();
                    if (gattServerHelper != null) {
                        gattServerHelper.setBusyState(clientSize > 0);
                    }
                    if (clientSize == 0 && ShareTaskManager.getInstance().hasPendingProgress()) {
                        FileUnionLog.debug(TAG, "onGroupInfoAvailable: client is disconnected, send cancel.");
                        // Passing true forces closeWifip2p to remove and recreate the group,
                        // unless a group change is already running.
                        cancelShareTransfer(pendingId, true);
                        pendingId = null;
                    } else {
                        if (clientSize > 0) {
                            FileExManager.getInstance().disconnectAllDevice();
                        }
                    }
                } else {
                    // A client of another group is always reported busy, so this device is not
                    // offered for new connections.
                    isGroupOwner = false;
                    if (gattServerHelper != null) {
                        gattServerHelper.setBusyState(true);
                    }
                }
            } else {
                // With no group at all, the BLE side is free again, and any websocket client or
                // server left over from the old group is closed.
                isGroupOwner = false;
                if (gattServerHelper != null) {
                    gattServerHelper.setBusyState(false);
                }
                FileUnionLog.debug(TAG, "onGroupInfoAvailable: null");
                ShareTaskManager.getInstance().closeClientAndServer();
            }
            // Reached in every branch, so subscribers always get the owner flag that results from
            // this update.
            EventBus.getDefault().post(new FlagHolder(isGroupOwner));
        }
    };

    /**
     * Tries a websocket connect only when the network is connected, connection info with an owner
     * address is stored, this device is not the owner, and a port is known. It then connects to
     * the owner's address on the port taken from the peer's characteristic.
     */
    private final INetworkInfoListener networkInfoListener = new INetworkInfoListener.NetworkInfoListenerStub() {
        @Override
        public void onNetworkInfoAvailable(NetworkInfo networkInfo) {
            UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
            // Returns before connectionInfo is cleared, so a background user keeps the stored info
            // for a later event.
            if (!userManager.isUserForeground()) {
                FileUnionLog.debug(TAG, "Current user is not in Foreground, ignore this message.");
                return;
            }

            if (networkInfo != null) {
                FileUnionLog.debug(TAG, "onNetworkInfoAvailable:" + networkInfo.toString());
            } else {
                FileUnionLog.debug(TAG, "onNetworkInfoAvailable: null");
            }
            if (networkInfo != null && networkInfo.isConnected() && connectionInfo != null && connectionInfo.groupOwnerAddress != null) {
                if (!connectionInfo.isGroupOwner) {
                    if (getPort() != -1) {
                        FileUnionLog.debug(TAG, "client to connect websocket");
                        ShareTaskManager.getInstance().connectServer(connectionInfo.groupOwnerAddress.getHostAddress(), getPort(), null);
                    }
                }
            }
            connectionInfo = null;
        }
    };

    /**
     * Passes a null task id to stopReceiveTask. That closes the websocket client and server,
     * removes the group without building a new one, and destroys FileExManager.
     */
    private void resetBleState() {
        stopReceiveTask((String) null);
    }

    private String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Describes this device for peers. It contains the Android ID, the P2P MAC, the fixed port
     * 57138 that createWifiP2pGroup also starts the server on, frequency 0 (no fixed channel,
     * leaving the choice to the framework), and the stored SSID and passphrase.
     */
    private BleCharacteristicBean buildCharacteristicBean() {
        BleCharacteristicBean characteristicBean = new BleCharacteristicBean();
        characteristicBean.setId(getAndroidId());
        characteristicBean.setMac(deviceMac);
        characteristicBean.setPort(57138);
        characteristicBean.setFreq(0);
        characteristicBean.setSsid(ssid);
        characteristicBean.setPsk(psk);
        return characteristicBean;
    }

    private IntentFilter buildWifiStateFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        return filter;
    }

    private void registerPrefsListener() {
        // Preferences are looked up on the first call only and reused for unregistering.
        if (prefs == null) {
            prefs = getApplication().getSharedPreferences(BleDeviceUtils.preferenceName, Context.MODE_PRIVATE);
        }
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Runs only when no websocket client is connected and there are no senders; otherwise the
     * request is logged and ignored. It drops any queued FILE_EX_COMPLETED so a delayed completion
     * cannot tear down the new setup. Either removal outcome only re-registers the listeners and
     * creates no group, and groupChanging is left untouched.
     */
    private void removeGroupForReceive() {
        if (!ShareTaskManager.getInstance().isClientConnected() && ShareTransferManager.getInstance(getApplicationContext()).getSenderCount() <= 0) {
            FileUnionLog.debug(TAG, "RemoveGroup first.");
            handler.removeMessages(FILE_EX_COMPLETED);
            MotoDesktopCoreManager.getInstance(getApplicationContext()).removeGroup(new IActionListener.ActionListenerStub() {
                @Override
                public void onFailure(int reason) {
                    FileUnionLog.debug(TAG, "removeGroup failure, reason: " + reason);
                    initWifip2p(false);
                }

                @Override
                public void onSuccess() {
                    FileUnionLog.debug(TAG, "removeGroup success");
                    initWifip2p(false);
                }
            });
        } else {
            FileUnionLog.debug(TAG, "Last transmission was not completed! ignore new receive request.");
        }
    }

    private void unregisterPrefsListener() {
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered; the service is used only through startService intents and
        // EventBus.
        return null;
    }

    public int getPort() {
        return port;
    }

    public void registerWifiStateReceiver() {
        if (wifiStateReceiver == null) {
            // A missing state extra reads as 0, which is WIFI_STATE_DISABLING, and so takes the
            // else branch. Only WIFI_STATE_ENABLED restarts BLE. Every other state, including
            // ENABLING and UNKNOWN, ends any pending group change.
            wifiStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    switch (action) {
                        case WifiManager.WIFI_STATE_CHANGED_ACTION:
                            int mWifiState = intent.getIntExtra(
                                    WifiManager.EXTRA_WIFI_STATE,
                                    0);
                            FileUnionLog.debug(TAG, "mWifiState: " + mWifiState);

                            if (mWifiState == WifiManager.WIFI_STATE_ENABLED) {
                                // Forced, so an existing GATT server is not skipped.
                                // requestDeviceInfoForBle then updates its device name with the
                                // current P2P address.
                                tryStartBle(true);
                            } else {
                                setGroupChanging(false);
                            }
                            break;

                        default:
                            break;
                    }
                }
            };
        }
        // Registers on every call. onCreate is the only caller.
        registerReceiver(wifiStateReceiver, buildWifiStateFilter());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler must exist before the preference listener and EventBus are registered,
        // because their callbacks post to it straight away.
        final HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new MessageHandler(thread.getLooper());

        registerPrefsListener();
        EventBus.getDefault().register(this);
        ShareTransferManager.getInstance(this).registerEventBus();
        ssid = DeviceInfo.getWifiP2pSsid();
        psk = DeviceInfo.getWifiP2pPsk();
        FileUnionLog.debug(TAG, "onCreate, create Wifip2pSsid: " + ssid);
        registerWifiStateReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued RECREATE_GROUP, STOP_BLE and timeout messages are dropped first, so none runs
        // while the looper is quitting.
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quitSafely();
        // Closes the GATT server and shuts down the executor before EventBus, the receiver and the
        // preference listener are detached.
        releaseBleResources();
        EventBus.getDefault().unregister(this);
        ShareTransferManager.getInstance(this).unregisterEventBus();
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
        unregisterPrefsListener();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlaceholderBean message) {
        // Receive request: removes the current group, but only while no transfer is active.
        removeGroupForReceive();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which this check
        // ignores. Action values that match no case are also ignored.
        if (intent != null && intent.getStringExtra("com.motorola.cn.shareunion.action") != null) {
            switch(intent.getStringExtra("com.motorola.cn.shareunion.action")) {
                case "com.motorola.cn.shareunion.asblestart":
                    // Unforced, so an already created GATT server is left as it is.
                    tryStartBle(false);
                    break;
                case "com.motorola.cn.shareunion.asblestop":
                    stopBleServer();
                    break;
                case "com.motorola.cn.shareunion.findblestart":
                    // Rebuilds the group as owner through initWifip2p(true), after dropping any
                    // queued completion message.
                    startFindBle();
                    break;
                case "com.motorola.cn.shareunion.findblestop":
                    resetBleState();
                    break;
                case "share_union_cancel_send":
                    // Cancels the given send task. The group is rebuilt only if
                    // needRecreateGroup(false) says this device is not already an owner with a
                    // running server.
                    cancelShareTransfer(intent.getStringExtra("share_union_notication_ext"), false);
                    break;
                case "share_union_cancel_receive":
                    stopReceiveTask(intent.getStringExtra("share_union_notication_ext"));
                    break;
                case "share_union_notication_show_receive":
                    // Takes the last SignedPayload received as a template and replaces only its
                    // signature with the extra.
                    SignedPayload shareTask = new SignedPayload();
                    shareTask.copyFrom(this.shareTask);
                    shareTask.setSignature(intent.getStringExtra("share_union_notication_ext"));
                    handleShareTask(shareTask);
                    break;
                case "com.motorola.cn.shareunion.openlocation" :
                    FileUnionLog.debug(TAG, "open location");
                    // Runs once the user has turned location on. It clears the prompt, notifies
                    // the core manager, removes the group for receiving and replays the held
                    // characteristic event; a null event just logs.
                    DesktopNotificationManager.getInstance(getApplicationContext()).cancelOpenLocation();
                    MotoDesktopCoreManager.getInstance(getApplicationContext()).onLocationEnabled();
                    removeGroupForReceive();
                    handlePendingWifiEvent(pendingEvent);
                    break;
            }
        }
        return START_STICKY;
    }

    private void restartWifiP2p() {
        // Drops queued completion messages so a delayed cancel cannot remove the group that is
        // being built.
        handler.removeMessages(FILE_EX_COMPLETED);
        initWifip2p(true);
    }

    private void startFindBle() {
        restartWifiP2p();
    }

    public void resetWifiP2p() {
        // Only removes the group. The false flag makes the removal callback clear groupChanging
        // instead of creating a new group.
        closeWifip2p(false, false, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CharacteristicHolder bleCharacteristicVo) {
        // With location off, the event replaces any event held earlier. With location on, it is
        // handled at once and no earlier event is replayed.
        if (!DeviceInfo.isLocationEnabled(getApplicationContext())) {
            FileUnionLog.debug(TAG, "Location is not open, save event.");
            pendingEvent = bleCharacteristicVo;
        } else {
            handlePendingWifiEvent(bleCharacteristicVo);
        }
    }

    private void stopFileExService() {
        // Destroys the FileEx BLE manager. createWifiP2pGroup initialises it again only when its
        // initBle flag is set.
        FileExManager.getInstance().destroy();
    }

    public String getP2pGroupIp() {
        String hostIP = "192.168.49.1";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("p2p0")){
                    List<InterfaceAddress> interfaceAddresses = intf.getInterfaceAddresses();
                    for (int i = 0; i < interfaceAddresses.size(); i++) {
                        InterfaceAddress inetAddress = interfaceAddresses.get(i);
                        if (inetAddress.getAddress() instanceof Inet4Address) {
                            hostIP = inetAddress.getAddress().getHostAddress();
                            FileUnionLog.debug(TAG, "server createGroup Success host:" + hostIP);
                            return hostIP;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hostIP;
    }

    /**
     * Resets the helper, clears and closes the GATT server (a close error is only logged), and
     * shuts down the executor, interrupting any running task. Clearing gattServerCreated lets
     * tryStartBle build a server again.
     */
    private void releaseBleResources() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }
        if (gattServerHelper != null) {
            gattServerHelper.reset();
        }
        if (gattServer != null) {
            gattServer.clearServices();
            try {
                gattServer.close();
            } catch (Exception e) {
                FileUnionLog.error(TAG, e.toString());
            }
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        gattServerCreated = false;
    }

    /**
     * Runs on the service's HandlerThread. The cancel paths it calls sleep 500 ms on that thread,
     * not on the main thread.
     */
    private final class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Queued 500 ms after an ItemGroup event. A selected event takes the receive
                // teardown; an unselected one cancels the task and forces a group rebuild.
                case FILE_EX_COMPLETED:
                    ItemGroup event = (ItemGroup) msg.obj;
                    FileUnionLog.debug(TAG, "handleMessage:FILE_EX_COMPLETED: event:" + event);
                    if (null != event) {
                        if (event.isSelected()) {
                            stopReceiveTask(event.getName());
                        } else {
                            cancelShareTransfer(event.getName(), true);
                        }
                    }
                    break;
                case RECREATE_GROUP:
                    FileUnionLog.debug(TAG, "handleMessage:RECREATE_GROUP.");
                    // Posted by the preference listener when the switch turns on: re-registers the
                    // listeners and rebuilds the group as owner.
                    initWifip2p(true);
                    break;
                case STOP_BLE:
                    stopBleServer();
                    // As owner, cancels the pending task and may remove the group. As client,
                    // closes the websocket, leaves the group and destroys FileEx.
                    if (isGroupOwner) {
                        stopWebsocketAndRetry(pendingId);
                    } else {
                        stopReceiveTask(pendingId);
                    }
                    break;
                case CREATE_GROUP_FLAG:
                    FileUnionLog.debug(TAG, "handleMessage:CREATE_GROUP_FLAG.");
                    // Timeout set by setGroupChanging(true), so a group change that never reports
                    // back cannot block rebuilds for good.
                    setGroupChanging(false);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    // While a group change is in progress, a timeout message clears the flag after one minute.
    private synchronized void setGroupChanging(boolean flag) {
        groupChanging = flag;
        // Each true call queues a timeout of its own. Setting true at 0 s and again at 30 s
        // therefore clears the flag at 60 s, measured from the first call.
        if (flag) {
            Message msg = handler.obtainMessage();
            msg.what = ShareMainService.CREATE_GROUP_FLAG;
            handler.sendMessageDelayed(msg, 60 * 1000);
        } else {
            // Clearing also removes every queued timeout, so an old one cannot end a later change
            // early.
            handler.removeMessages(ShareMainService.CREATE_GROUP_FLAG);
        }
    }

    private void startBleDiscovery() {
        FileUnionLog.debug(TAG, "asBleDevice: wifiDirectRequestDeviceInfo");
        // Passing true allows one retry, made through the discovery path, if the P2P device is
        // unavailable.
        requestDeviceInfoForBle(true);
    }

    private void stopBleServer() {
        releaseBleResources();
    }

    /**
     * If discovery is stopped, peer discovery is started first. In any other state the flow goes
     * straight to the peer request. Both routes reach requestPeersForShare with the same
     * arguments.
     */
    private void requestDiscoveryState(final boolean initWifiServer, final boolean savePending, final ScannedDevice device) {
        MotoDesktopCoreManager.getInstance(getApplicationContext()).requestDiscoveryState(new IDiscoveryStateListener.DiscoveryStateListenerStub() {
            @Override
            public void onDiscoveryStateAvailable(int discoveryState) {
                FileUnionLog.debug(TAG, "requestDiscoveryState, onDiscoveryStateAvailable, state = " + discoveryState);
                if (discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) {
                    discoverPeers(initWifiServer, savePending, device);
                } else {
                    requestPeersForShare(initWifiServer, savePending, device);
                }
            }
        });
    }

    private void discoverPeers(final boolean initWifiServer, final boolean savePending, final ScannedDevice device) {
        // The outcome of discovery is only logged. Success and failure both go on to request
        // peers.
        MotoDesktopCoreManager.getInstance(getApplicationContext()).discoverPeers(new IActionListener.ActionListenerStub() {
            @Override
            public void onFailure(int reasonCode) {
                FileUnionLog.debug(TAG, "discoveryPeers, onFailure, reason == " + reasonCode);
                requestPeersForShare(initWifiServer, savePending, device);
            }

            @Override
            public void onSuccess() {
                FileUnionLog.debug(TAG, "discoveryPeers, onSuccess");
                requestPeersForShare(initWifiServer, savePending, device);
            }
        });
    }

    public void stopWebsocketAndRetry(String id) {
        // Drops a rebuild queued by the switch turning on, so turning it off soon after does not
        // recreate the group.
        handler.removeMessages(RECREATE_GROUP);
        ShareTaskManager.getInstance().cancelTask(id);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        FileExManager.getInstance().disconnectAllDevice();
        // With force false, the group is removed (not rebuilt) unless this device is already owner
        // with a running server or a group change is under way.
        boolean needRecreate = needRecreateGroup(false);
        if (needRecreate) {
            closeWifip2p(false, false, null);
        }
    }

    /**
     * Always re-registers the seven listeners, and with false stops there. With true, it needs
     * both Wi-Fi and location to be on, and no senders or queued files. It then removes and
     * recreates the group as owner and sets up FileEx, unless a group change is already running.
     */
    public void initWifip2p(final boolean needInitWifiP2pServer) {
        FileUnionLog.debug(TAG, "initWifip2p: wifiDirectRegisterListener");
        MotoDesktopCoreManager.getInstance(getApplicationContext()).registerListeners(p2pStateListener,
                deviceInfoListener,
                discoveryStateListener,
                peerListListener,
                connectionInfoListener,
                groupInfoListener,
                networkInfoListener);

        if (!needInitWifiP2pServer) {
            return;
        }

        if (DeviceInfo.isWifiEnabled(getApplicationContext()) && DeviceInfo.isLocationEnabled(getApplicationContext())) {
            ShareTransferManager shareTransferManager = ShareTransferManager.getInstance(getBaseContext());
            if (shareTransferManager.getSenderCount() > 0 || shareTransferManager.getFileCount() > 0) {
                FileUnionLog.debug(TAG, "Last transmission was not completed! ignore new send request.");
            } else if (needRecreateGroup(true)){
                closeWifip2p(true, true, null);
            }
        } else {
            FileUnionLog.debug(TAG, "Wifi or Location is not open. ignore create wifi p2p server");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScannedDevice event) {
        // If the group must be rebuilt, the scanned device is connected after the new group is
        // created. Otherwise it is connected immediately.
        if (needRecreateGroup(false)) {
            closeWifip2p(true, true, event);
        } else {
            connectBleDevice(event.getDevice());
        }
    }

    /**
     * Needs the transfer switch to be on. It returns early if a GATT server exists and no restart
     * is forced. Discovery starts only when Bluetooth and Wi-Fi are both enabled.
     */
    private void tryStartBle(boolean forceRestartServer) {
        if (!BleDeviceUtils.isFileUnionTransferEnabled(getApplicationContext())) {
            FileUnionLog.debug(TAG, "lastShareUnionEnable is disabled.");
            return;
        }

        boolean isBluetoothEnable = DeviceInfo.isBluetoothEnabled(getApplicationContext());
        if (gattServerCreated && !forceRestartServer) {
            FileUnionLog.debug(TAG, "FileEx gatt server has already been created.");
            return;
        }

        boolean isWifiEnable = DeviceInfo.isWifiEnabled(getApplicationContext());
        FileUnionLog.debug(TAG, "isWifiEnable: " + isWifiEnable);

        if (isBluetoothEnable && isWifiEnable) {
            startBleDiscovery();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignedPayload shareTask) {
        // Stored so the show-receive notification action can later rebuild the task from it.
        this.shareTask = shareTask;
        handleShareTask(shareTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TitleLabel messageEvent) {
        // A null title only disconnects the FileEx BLE devices. A title is treated as a task id
        // and gets the full receive teardown.
        if (null == messageEvent.getTitle()) {
            FileExManager.getInstance().disconnectAllDevice();
        } else {
            stopReceiveTask(messageEvent.getTitle());
        }
    }

    /**
     * Checks run in order. A running group change wins over everything, even force. For example:
     * groupChanging true gives false; with it false, force true gives true; force false with owner
     * true and server running gives false; owner false gives true.
     */
    public synchronized boolean needRecreateGroup(boolean needRecreateGOForce) {
        if (groupChanging) {
            FileUnionLog.debug(TAG, "In the remove or create group now: ignore this request.");
            return false;
        } else if (needRecreateGOForce) {
            FileUnionLog.debug(TAG, "needRecreateGOForce = true");
            return true;
        } else if (!(isGroupOwner && ShareTaskManager.getInstance().isServerRunning())) {
            FileUnionLog.debug(TAG, "isWifiP2pGO: " + isGroupOwner + ", isWebSocketInit: " + ShareTaskManager.getInstance().isServerRunning());
            return true;
        } else {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemGroup event) {
        FileUnionLog.debug(TAG, "onEventMainThread:ShareCompletedEvent: taskid: " + event.getName());
        // Each path of a selected event with items is passed to the media scanner before the
        // delayed completion is queued.
        if (event.isSelected() && event.getItems() != null) {
            for (String item : event.getItems()) {
                FileHelper.scanFile(this, item);
            }
        }

        // Each event queues its own message. restartWifiP2p and removeGroupForReceive drop all of
        // them at once.
        Message msg = handler.obtainMessage();
        msg.what = FILE_EX_COMPLETED;
        msg.obj = event;
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * If the P2P device is unavailable and a retry is allowed, the discovery path runs and ends in
     * requestDeviceInfoForBle(false), so there is at most one retry. Otherwise the GATT work is
     * handed to the executor. A null device is logged and nothing else happens.
     */
    private void requestDeviceInfoForBle(final boolean allowInitialWifiP2pServer) {
        MotoDesktopCoreManager.getInstance(getApplicationContext()).requestDeviceInfo(new IDeviceInfoListener.DeviceInfoListenerStub() {
            @Override
            public void onDeviceInfoAvailable(WifiP2pDevice device) {
                if (device != null) {
                    FileUnionLog.debug(TAG, "requestDeviceInfo, onDeviceInfoAvailable:" + device.toString());
                    if (device.status == WifiP2pDevice.UNAVAILABLE) {
                        FileUnionLog.debug(TAG, "requestDeviceInfo, wifi device state is UNAVAILABLE");
                        if (allowInitialWifiP2pServer) {
                            requestDiscoveryState(false, false, null);
                        } else {
                            FileUnionLog.debug(TAG, "requestDeviceInfo, not allow to retry");
                        }
                        return;
                    } else {
                        if (executor == null) {
                            executor = Executors.newSingleThreadExecutor();
                        }
                        // Runs on the executor thread. When a server already exists, only its
                        // device name is updated with the current P2P address.
                        executor.submit(() -> {
                            if (!gattServerCreated) {
                                startBleGattServer(device.deviceAddress);
                            } else {
                                FileUnionLog.debug(TAG, "FileEx gatt server has been created, update the mac.");
                                if (gattServerHelper != null) {
                                    gattServerHelper.setDeviceName(device.deviceAddress);
                                }
                            }
                        });
                    }
                } else {
                    FileUnionLog.error(TAG, "requestDeviceInfo, WifiP2pDevice is NULL");
                }
            }
        });
    }

    /**
     * The peer list is not inspected; the callback only continues the flow. Both branches pass a
     * no-retry flag, which ends the retry loop that requestDeviceInfoForBle and initWifiP2pServer
     * start.
     */
    private void requestPeersForShare(final boolean initWifiP2pServer, final boolean needScanBleDevice, final ScannedDevice event) {
        MotoDesktopCoreManager.getInstance(getApplicationContext()).requestPeers(new IPeerListListener.PeerListListenerStub() {
            @Override
            public void onPeersAvailable(WifiP2pDeviceList peerList) {
                FileUnionLog.debug(TAG, "requestPeers, onPeersAvailable");
                if (initWifiP2pServer) {
                    initWifiP2pServer(needScanBleDevice, event, false);
                } else {
                    requestDeviceInfoForBle(false);
                }
            }
        });
    }

    /**
     * The parameter holds the P2P device address from requestDeviceInfoForBle, not the field with
     * the same name. The method exits early without BLE support or with Bluetooth off. Any earlier
     * server is closed before a new one opens with a new helper as callback. gattServerCreated
     * takes startGattService's result, and stays false if that call throws
     * IllegalArgumentException.
     */
    private void startBleGattServer(String deviceName) {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            FileUnionLog.warn(TAG, "The device does not support BLE at the moment");
            return;
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            FileUnionLog.warn(TAG, "Bluetooth is off");
            return;
        }

        bleAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (gattServer != null) {
            gattServer.close();
        }
        gattServerHelper = new BleGattServerHelper();
        gattServer = bluetoothManager.openGattServer(this, gattServerHelper);
        try {
            gattServerCreated = gattServerHelper.startGattService(this, gattServer, deviceName);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TransferInfo shareProgress) {
        // Only a negative type acts. When enabled it gets the receive teardown; otherwise the send
        // is cancelled, and the group is rebuilt only when needRecreateGroup(false) allows it.
        if (shareProgress.isEnabled()) {
            if (shareProgress.getType() < 0) {
                FileUnionLog.debug(TAG, "onEventMainThread:DownloadFileProgressEvent:progress: <0");
                stopReceiveTask(shareProgress.getName());
            } else {
                shareProgress.getType();
            }
        } else {
            if (shareProgress.getType() < 0) {
                cancelShareTransfer(shareProgress.getName(), false);
            } else {
                shareProgress.getType();
            }
        }
    }

    /**
     * Cancels the task, blocks 500 ms, then closes both the websocket client and the server.
     */
    private void closeWebsocketClient(String taskId) {
        ShareTaskManager.getInstance().cancelTask(taskId);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ShareTaskManager.getInstance().closeClientAndServer();
    }

    /**
     * Order: websocket closed, group removed without rebuild, FileEx destroyed. A null id also
     * reaches ShareTaskManager.cancelTask.
     */
    private void stopReceiveTask(String taskId) {
        closeWebsocketClient(taskId);
        resetWifiP2p();
        stopFileExService();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextLabel messageEvent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            // Cancels notification 17, then cancels the named transfer with a forced group
            // rebuild.
            notificationManager.cancel(17);
        }
        cancelShareTransfer(messageEvent.getText(), true);
    }

    /**
     * Sets groupChanging before anything else, so needRecreateGroup refuses other rebuilds while
     * this one runs. It then closes the websocket and removes the group. Failure and success
     * follow the same path: create a new server, or just clear the flag if no server is wanted.
     */
    public void closeWifip2p(final boolean needInitWifiP2pServer, final boolean needInitBleManager, final ScannedDevice event) {
        setGroupChanging(true);
        FileUnionLog.debug(TAG, "closeWifip2p: closeWSClientAndServer, needInitWifiP2pServer: " + needInitWifiP2pServer + ", needInitBleManager:" + needInitBleManager);
        ShareTaskManager.getInstance().closeClientAndServer();
        FileUnionLog.debug(TAG, "closeWifip2p: wifiDirectRemoveGroup");
        MotoDesktopCoreManager.getInstance(getApplicationContext()).removeGroup(new IActionListener.ActionListenerStub() {
            @Override
            public void onFailure(int reason) {
                FileUnionLog.debug(TAG, "removeGroup failure, reason: " + reason);
                if (needInitWifiP2pServer) {
                    initWifiP2pServer(needInitBleManager, event, true);
                } else {
                    setGroupChanging(false);
                }
            }

            @Override
            public void onSuccess() {
                FileUnionLog.debug(TAG, "removeGroup success");
                if (needInitWifiP2pServer) {
                    initWifiP2pServer(needInitBleManager, event, true);
                } else {
                    setGroupChanging(false);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LabeledValue event) {
        // Records when the label arrived and keeps the label as the id for later cancellations.
        lastEventTime = System.currentTimeMillis();
        pendingId = event.getLabel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyBean event) {
        // Only removes the group and logs the result. groupChanging and the websocket are left
        // untouched.
        MotoDesktopCoreManager.getInstance(getApplicationContext()).removeGroup(new IActionListener.ActionListenerStub() {
            @Override
            public void onFailure(int reason) {
                FileUnionLog.debug(TAG, "removeGroup fail for readyfor");
            }

            @Override
            public void onSuccess() {
                FileUnionLog.debug(TAG, "removeGroup success for readyfor");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SentinelBean event) {
        // Cancels with a null id. The group is rebuilt only if needRecreateGroup(false) allows it.
        cancelShareTransfer(null, false);
    }

    /**
     * When the hotspot is on, the change is abandoned and the flag cleared. An unavailable device
     * with allowRetry goes through discovery and back here with allowRetry false. Without a retry,
     * or with a null device, groupChanging stays set until group info, a Wi-Fi state change or the
     * one-minute timeout clears it.
     */
    private void initWifiP2pServer(final boolean initBle, final ScannedDevice readyDevice, final boolean allowRetry) {
        if (DeviceInfo.isHotspotEnabled(getApplicationContext())) {
            FileUnionLog.debug(TAG, "Hotspot is enabled, init wifi p2p server fail.");
            setGroupChanging(false);
        } else {
            FileUnionLog.debug(TAG, "initWifiP2pServer: wifiDirectRequestDeviceInfo");
            MotoDesktopCoreManager.getInstance(getApplicationContext()).requestDeviceInfo(new IDeviceInfoListener.DeviceInfoListenerStub() {
                @Override
                public void onDeviceInfoAvailable(WifiP2pDevice device) {
                    FileUnionLog.debug(TAG, "initWifiP2pServer: wifiDirectRequestDeviceInfo, onDeviceInfoAvailable");
                    if (device != null) {
                        if (device.status == WifiP2pDevice.UNAVAILABLE) {
                            FileUnionLog.debug(TAG, "requestDeviceInfo, wifi device state is UNAVAILABLE");
                            if (allowRetry) {
                                requestDiscoveryState(true, initBle, readyDevice);
                            } else {
                                FileUnionLog.debug(TAG, "not allow to retry requestDeviceInfo");
                            }
                        } else {
                            // Recorded before the group is created, so buildCharacteristicBean
                            // sends this MAC to peers.
                            deviceMac = device.deviceAddress;
                            FileUnionLog.debug(TAG, "deviceAddress: " + device.deviceAddress);
                            createWifiP2pGroup(initBle, readyDevice);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the group from the same SSID, passphrase and frequency that the characteristic
     * advertises, so peers can join with the values they read. Failure ends the group change. On
     * success, groupChanging is left for groupInfoListener to clear.
     */
    private void createWifiP2pGroup(final boolean initBle, final ScannedDevice readyDevice) {
        BleCharacteristicBean characteristicBean = buildCharacteristicBean();
        WifiP2pConfig.Builder builder = new WifiP2pConfig.Builder()
                .setNetworkName(characteristicBean.getSsid())
                .setGroupOperatingFrequency(characteristicBean.getFreq())
                .setPassphrase(characteristicBean.getPsk());

        FileUnionLog.debug(TAG, "initWifiP2pServer: wifiDirectCreateGroup");
        MotoDesktopCoreManager.getInstance(getApplicationContext()).createGroup(builder.build(), new IActionListener.ActionListenerStub() {
            @Override
            public void onFailure(int reason) {
                setGroupChanging(false);
                FileUnionLog.debug(TAG, "initWifiP2pServer: wifiDirectCreateGroup - onFailure: " + reason);
            }

            @Override
            public void onSuccess() {
                FileUnionLog.debug(TAG, "initWifiP2pServer: wifiDirectCreateGroup - onSuccess");
                try {
                    // Blocks 50 ms before reading the p2p0 address. Without an IPv4 address there,
                    // getP2pGroupIp falls back to its default.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                String hostName = getP2pGroupIp();
                // Port 57138 matches the port in buildCharacteristicBean, so a client that read
                // the characteristic connects to this server.
                ShareTaskManager.getInstance().startServer(hostName, 57138);
                if (initBle) {
                    // Only a rebuild that asked for BLE sets up FileExManager again, with the
                    // reconnect, connect-timeout and operate-timeout values shown.
                    FileExManager.getInstance().init(ShareMainService.this.getApplication());
                    FileExManager.getInstance().enableLog(true).setReconnectCount(1, 5000L).setConnectTimeout(20000L).setOperateTimeout(5000);
                }

                // A device scanned while the group was being rebuilt is connected only after
                // creation succeeds.
                if (readyDevice != null) {
                    FileUnionLog.debug(TAG, "initWifiP2pServer: connect");
                    connectBleDevice(readyDevice.getDevice());
                }
            }
        });
    }

    private void handlePendingWifiEvent(CharacteristicHolder bleCharacteristicVo) {
        if (bleCharacteristicVo == null) {
            FileUnionLog.debug(TAG, "startWifip2pMsgEvent fail, event == null.");
            return;
        }

        // Starts a connect only when no websocket client is connected and there are no senders.
        // Otherwise the held event is left unchanged for a later replay.
        if (!ShareTaskManager.getInstance().isClientConnected() && ShareTransferManager.getInstance(getApplicationContext()).getSenderCount() <= 0) {
            connectWifip2p(bleCharacteristicVo.getCharacteristic());
            pendingEvent = null;
        } else {
            FileUnionLog.debug(TAG, "Last transmission was not completed! ignore new receive request.");
        }
    }

    /**
     * Joins the peer's group with the SSID, passphrase and frequency from its characteristic. Port
     * and task id are saved only on success; on failure the previous port stays.
     */
    public void connectWifip2p(final BleCharacteristicBean bleCharacteristicBean) {
        WifiP2pConfig.Builder builder = new WifiP2pConfig.Builder()
                .setNetworkName(bleCharacteristicBean.getSsid())
                .setGroupOperatingFrequency(bleCharacteristicBean.getFreq())
                .setPassphrase(bleCharacteristicBean.getPsk());

        FileUnionLog.debug(TAG, "connectWifip2p: wifiDirectConnect");
        MotoDesktopCoreManager.getInstance(getApplicationContext()).connect(builder.build(), new IActionListener.ActionListenerStub() {
            @Override
            public void onFailure(int reason) {
                FileUnionLog.debug(TAG, "connectWifip2p: wifiDirectConnect - Failure. reason" + reason);
            }

            @Override
            public void onSuccess() {
                FileUnionLog.debug(TAG, "connectWifip2p: wifiDirectConnect - Success");
                port = bleCharacteristicBean.getPort();
                taskId = bleCharacteristicBean.getId();
            }
        });
    }

    private void connectBleDevice(BleDevice device) {
        // Before connecting, FileExManager is given this device's own characteristic as JSON.
        FileExManager.getInstance().characteristicJson = JSON.toJSONString(buildCharacteristicBean());
        deviceName = device.getDeviceName();
        FileExManager.getInstance().connect(device, new GattCallbackBase() {
            @Override
            public void reset() {
            }

            @Override
            public void onDeviceEvent(boolean connected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // For status -1 or -2 a ConnectedDevice event is posted, whether the callback
                // reports connected or not.
                if (status == -1 || status == -2) {
                    EventBus.getDefault().post(new ConnectedDevice(bleDevice));
                }
                if (connected) {
                    FileUnionLog.debug(TAG, "disconnect Bluetooth");
                } else {
                    FileUnionLog.debug(TAG, "Bluetooth connection is disconnected");
                }
            }

            @Override
            public void onDeviceResult(BleDevice bleDevice, BleException bleException) {
                FileUnionLog.error(TAG, "connect_fail");
                // On a connect failure every FileEx device is disconnected, a non-null device has
                // its state set to "0", and a ConnectedDevice event is posted, even with a null
                // device.
                FileExManager.getInstance().disconnectAllDevice();
                if (bleDevice != null) {
                    bleDevice.setCurState("0");
                }
                EventBus.getDefault().post(new ConnectedDevice(bleDevice));
            }

            @Override
            public void onDeviceReady(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                EventBus.getDefault().post(new PendingDevice(bleDevice));
            }
        });
    }

    /**
     * Cancels the task, blocks 500 ms, then disconnects all FileEx BLE devices. The group is
     * removed and rebuilt, without setting up FileEx, when forced or when this device is not owner
     * with a running server. No group change may be under way. For example, groupInfoListener
     * calls this with true while groupChanging is false, which leads to closeWifip2p(true, false,
     * null).
     */
    public void cancelShareTransfer(String id, boolean needRecreateGO) {
        ShareTaskManager.getInstance().cancelTask(id);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        FileExManager.getInstance().disconnectAllDevice();

        boolean needRecreate = needRecreateGroup(needRecreateGO);
        if (needRecreate) {
            closeWifip2p(true, false, null);
        }
    }

    public void handleShareTask(SignedPayload shareTask) {}
}
