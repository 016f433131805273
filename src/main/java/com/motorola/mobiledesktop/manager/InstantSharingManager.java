/*
 * Keeps one shared manager that tracks whether instant sharing is on and which paired device it
 * serves, opens a WebSocket to that device whenever discovery reports it, and holds the set of
 * packages whose notifications are shown. Discovery, connectivity and setter calls post messages
 * to a private HandlerThread, and MessageHandler applies them there, so pairing and socket fields
 * are changed by handler code running on that one thread. Enabling restores the paired id from
 * encrypted preferences and registers the discovery, connectivity and network listeners. A
 * discovered device that matches the paired id becomes connectedClient, and ensureWebSocket
 * connects with a timed retry up to a capped count that network events reset. The notification
 * package list is seeded from resource defaults when the core service connects and is persisted as
 * a comma-joined global setting.
 */
package com.motorola.mobiledesktop.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.os.UserManager;
import android.security.keystore.KeyGenParameterSpec;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.service.ReadyForServiceMgr;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.device.compat.MotorolaSettingsHelper;
import app.device.entity.PairedDevice;

import app.util.AppLog;
import app.util.DeviceHelper;
import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InstantSharingManager {
    private static final String TAG = "InstantSharingManager";
    /**
     * Message codes handled by MessageHandler; each is posted by a listener callback, the
     * constructor or a public setter.
     */
    private static final int MSG_DEVICE_LIST_CHANGED = 1001;
    private static final int MSG_ENABLED = 1002;
    private static final int MSG_NOTIFY_UNPAIR = 1003;
    private static final int MSG_SETUP_WEBSOCKET = 1004;
    private static final int MSG_SET_PAIRED_DEVICE = 1005;
    private static final int MSG_WS_STATE_CHANGED = 1006;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile InstantSharingManager instance;
    /**
     * Starts false, so applyEnabled runs initSharing only when the first MSG_ENABLED carries true.
     */
    private boolean enabled;

    /**
     * Guarded by synchronizing on the list itself in every add and notify loop.
     */
    private final List<InstantSharingListener> stateListeners;

    /**
     * Key in the encrypted preferences; "" means no stored choice, while "none" (written by
     * setPairedDevice for an empty id) means no device was chosen on purpose.
     */
    private static final String KEY_INS_PAIRED_DEVICE = "ins_sharing_paired_device_id";
    /**
     * Null or empty means no choice yet, "none" means no device chosen on purpose, and any other
     * value is a real device id compared through isSameRealDevice.
     */
    private String pairedDeviceId;
    private MessageHandler messageHandler;
    private DeviceHelper pairingStore;

    private MotoDiscoveryManager discoveryManager;
    private R4ConnectivityManager connectivityManager;
    /**
     * Client of the paired device as last seen in discovery, with service id 997; null when the
     * latest device list did not contain it.
     */
    private RemoteClient connectedClient;
    /**
     * Set true by an available callback for the paired client and false by a failure callback.
     */
    private boolean wsAvailable = false;

    /**
     * True while a connectWebSocket attempt has no answer yet; it blocks new attempts until
     * success, failure or the retry timeout.
     */
    private boolean setupPending = false;
    /**
     * Makes initListeners and deInitListeners idempotent so callbacks are never added or removed
     * twice.
     */
    private boolean listenersRegistered = false;
    private Context context;

    private ReadyForServiceMgr readyForServiceMgr;

    private RdpNetworkManager rdpNetworkManager;
    private String lastFailedDeviceId;
    /**
     * ensureWebSocket proceeds while this is at most 10, so counts 0 through 10 allow 11 attempts
     * before network events or a success reset it.
     */
    private int setupWebSocketCount = 0;
    private static final int WEB_SOCKET_RETRY_MAX_TIMES = 10;

    private static final String SP_NAME = "mobile_desktop";

    private static final String ENTERED_NOTIFICATION_DEFAULT_SEL_UI = "entered_notification_editor_ui";
    private static final String NOTIFICATION_DEFAULT_SEL_LIST_SAVED_VERSION = "default_selected_app_list_saved_version";

    /**
     * Global setting holding the comma-separated package list that saveShowList writes and the
     * core-connect callback reads.
     */
    private static String notificationListKey = "ready_for_show_notification_list";

    /**
     * In-memory package set, merged from the setting on core connect and replaced by
     * setNotificationPkgs.
     */
    private Set<String> notificationPkgs = new HashSet<>();

    private final MotoDiscoveryManager.DeviceListListener deviceListListener = new MotoDiscoveryManager.DeviceListListener() {

        @Override
        public void onDeviceListChanged(List<DeviceBean> list) {

            // The handler gets its own list, unaffected by any later change to the list the caller
            // passed.
            ArrayList<DeviceBean> newList = new ArrayList<>(list);

            Message msg = messageHandler.obtainMessage(MSG_DEVICE_LIST_CHANGED, newList);
            messageHandler.sendMessage(msg);
        }
    };

    private final R4ConnectivityManager.ConnectivityListener connectivityListener = new R4ConnectivityManager.ConnectivityListener() {
        @Override
        public void onFailure(RemoteClient client, int errorCode, String errorMessage) {
            // arg1 carries the outcome: 0 for failure here, 1 for available below; handleWsState
            // tests arg1 == 1.
            Message msg = messageHandler.obtainMessage(MSG_WS_STATE_CHANGED, 0, 0, client);
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onMessage(RemoteClient client, String message) {

        }

        @Override
        public void onWSAvailable(RemoteClient client) {
            Message msg = messageHandler.obtainMessage(MSG_WS_STATE_CHANGED, 1, 0, client);
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onNotifyUnPair(RemoteClient client) {
            Message msg = messageHandler.obtainMessage(MSG_NOTIFY_UNPAIR, client);
            messageHandler.sendMessage(msg);
        }
    };

    private final RdpNetworkManager.WifiStateListener wifiStateListener = new RdpNetworkManager.WifiStateListener() {

        @Override
        public void onWifiStateChanged() {
            // A new link on any transport restores the retry budget; the next device list or
            // failure then lets ensureWebSocket try again.
            if (rdpNetworkManager.isWifiConnected()) {
                resetWebSocketCount();
            }
        }
    };

    private final RdpNetworkManager.UsbStateListener usbStateListener = new RdpNetworkManager.UsbStateListener() {

        @Override
        public void onUsbStateChanged() {
            if (rdpNetworkManager.isUsbConnected()) {
                resetWebSocketCount();
            }
        }
    };

    private final RdpNetworkManager.RenneRixStateListener renneRixStateListener = new RdpNetworkManager.RenneRixStateListener() {

        @Override
        public void onRenneRixStateChanged(boolean connected) {
            if (connected) {
                resetWebSocketCount();
            }
        }
    };

    public interface InstantSharingListener {
        void onUnPaired();

        void onPaired(String pairedDeviceId);

        void onEnabled(boolean enabled);
    }

    /**
     * Runs every state change on the manager's HandlerThread, in the order the messages were
     * posted.
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DEVICE_LIST_CHANGED:
                    // deviceListListener posts an ArrayList<DeviceBean>, which makes this cast
                    // hold.
                    handleDeviceList((List<DeviceBean>) msg.obj);
                    break;
                case MSG_ENABLED:
                    applyEnabled((Boolean) msg.obj);
                    break;
                case MSG_NOTIFY_UNPAIR:
                    RemoteClient client = (RemoteClient) msg.obj;
                    // Unpair notices from clients other than the paired device are ignored.
                    if (isPairedClient(client)) {
                        AppLog.info(TAG, "onNotifyUnPair");
                        handleDeviceUnpaired();
                    }
                    break;
                case MSG_SETUP_WEBSOCKET:
                    // The retry timeout fired: clearing the pending flag is what lets
                    // ensureWebSocket start another attempt.
                    resetSetupPending();
                    AppLog.debug(TAG, "Try to setup ws");
                    ensureWebSocket();
                    break;
                case MSG_SET_PAIRED_DEVICE:
                    handleSetPairedDevice((String) msg.obj);
                    break;
                case MSG_WS_STATE_CHANGED:
                    handleWsState((RemoteClient) msg.obj, msg.arg1 == 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the first caller's context builds the instance; context arguments of later calls are
     * ignored.
     */
    public static InstantSharingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InstantSharingManager.class) {
                if (instance == null) {
                    instance = new InstantSharingManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds the handler thread before posting anything, then queues the saved enabled flag
     * (default true) so initSharing runs on that thread rather than the caller's.
     */
    public InstantSharingManager(Context context) {
        enabled = false;
        wsAvailable = false;
        setupPending = false;
        listenersRegistered = false;
        setupWebSocketCount = 0;
        stateListeners = new ArrayList<>();
        notificationPkgs = new HashSet<>();
        this.context = context.getApplicationContext();
        pairingStore = DeviceHelper.getInstance();
        discoveryManager = MotoDiscoveryManager.getInstance(this.context);
        connectivityManager = R4ConnectivityManager.getInstance(this.context);
        readyForServiceMgr = ReadyForServiceMgr.getInstance(this.context);
        rdpNetworkManager = RdpNetworkManager.getInstance(this.context);

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        this.messageHandler = new MessageHandler(handlerThread.getLooper());

        boolean value = PrefsHelper.getDefaultBoolean(this.context, "instant_sharing_enabled", true);
        Message msg = messageHandler.obtainMessage(MSG_ENABLED, Boolean.valueOf(value));
        messageHandler.sendMessage(msg);

        MotoDesktopCoreManager.getInstance(context).addConnectionListener(new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {

            @Override
            public void onCoreServiceConnected() {
                // Each core connect seeds defaults if needed, then adds the stored list to
                // notificationPkgs; entries are added, not replaced.
                InstantSharingManager.this.saveDefaultSelectedAppList();
                String showNotification = MotorolaSettingsHelper.getGlobalString(InstantSharingManager.this.context.getContentResolver(), notificationListKey);
                AppLog.debug(TAG, "onCoreServiceConnected showNotification :" + showNotification);
                if (!TextUtils.isEmpty(showNotification)) {
                    // Mirrors the join in saveShowList, so "a,b" yields the packages a and b.
                    String[] split = showNotification.split(",");
                    for (String s : split) {
                        InstantSharingManager.this.notificationPkgs.add(s);
                    }
                }
            }

            @Override
            public void onCoreServiceDisconnected() {
            }

            @Override
            public void onCoreBindingDied() {
            }
        });
    }

    /**
     * Null is stored as "". The encrypted preferences are opened on every call, with AES256-SIV
     * for keys and AES256-GCM for values, and commit writes synchronously; any exception is only
     * logged, so storage may then differ from the in-memory id.
     */
    private static void setPairedDeviceId(Context context, String deviceId) {
        try {
            if (deviceId == null) {
                deviceId = "";
            }
            KeyGenParameterSpec aes256_gcm_spec = MasterKeys.AES256_GCM_SPEC;
            String file_name = DesktopUtils.getEncryptedFileName();
            EncryptedSharedPreferences.create(file_name,
                    MasterKeys.getOrCreate(aes256_gcm_spec),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
                    .edit()
                    .putString(KEY_INS_PAIRED_DEVICE, deviceId)
                    .commit();
        } catch (Exception e) {
            AppLog.warn(TAG, "setPairedDeviceId exception:" + e.toString());
        }
    }

    /**
     * Returns "" both when nothing is stored and on any exception, which initPairedDevice treats
     * as no saved choice.
     */
    private static String getPairedDeviceId(Context context) {
        try {
            KeyGenParameterSpec aes256_gcm_spec = MasterKeys.AES256_GCM_SPEC;
            String file_name = DesktopUtils.getEncryptedFileName();
            SharedPreferences prefs = EncryptedSharedPreferences.create(file_name,
                    MasterKeys.getOrCreate(aes256_gcm_spec),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            return prefs.getString(KEY_INS_PAIRED_DEVICE, "");
        } catch (Exception e) {
            AppLog.warn(TAG, "getPairedDeviceId exception:" + e.toString());
            return "";
        }
    }

    /**
     * Unless the choice is "none", clears the id in memory and storage and re-registers listeners,
     * so handleWsState can adopt the next device whose socket becomes available; listeners are
     * told unpaired either way.
     */
    private void handleDeviceUnpaired() {
        AppLog.info(TAG, "handleDeviceUnpaired");
        clearPending();

        if (!"none".equals(this.pairedDeviceId)) {
            this.pairedDeviceId = null;
            this.connectedClient = null;
            setPairedDeviceId(context, "");
            initListeners();
        }

        notifyUnPaired();
    }

    /**
     * False for null, "" and "none".
     */
    private boolean isPaired() {
        return !TextUtils.isEmpty(this.pairedDeviceId) && !this.pairedDeviceId.equals("none");
    }

    private void initSharing() {
        AppLog.info(TAG, "init");

        initPairedDevice();
        // Listeners are needed both with no choice yet, so a first device can be adopted, and when
        // paired; a "none" choice skips them.
        if (TextUtils.isEmpty(pairedDeviceId) || isPaired()) {
            initListeners();
        }
    }

    private void initListeners() {
        if (!listenersRegistered) {
            AppLog.debug(TAG, "initListeners");
            listenersRegistered = true;
            connectivityManager.addListener(997, connectivityListener);
            discoveryManager.addDeviceListListener(deviceListListener);
            rdpNetworkManager.addWifiStateListener(wifiStateListener);
            rdpNetworkManager.addUsbStateListener(usbStateListener);
            rdpNetworkManager.addRenneRixStateListener(renneRixStateListener);
        }
    }

    /**
     * A stored "none" is kept as is. A stored real id missing from the pairing store's list is
     * replaced by the first paired device, and with nothing stored the first paired device is
     * adopted and saved. An empty or null list leaves the id unchanged. Listeners are notified in
     * every case.
     */
    private void initPairedDevice() {

        String deviceId = getPairedDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            pairedDeviceId = deviceId;
            if (!"none".equals(this.pairedDeviceId)) {
                List<PairedDevice> devices = pairingStore.getPairedDevices();
                if (devices != null && devices.size() > 0) {
                    boolean pairedDeviceExist = false;
                    for (PairedDevice device : devices) {
                        // Compares by real device identity rather than by string equality.
                        if (pairingStore.isSameRealDevice(context, pairedDeviceId, device.deviceId)) {
                            pairedDeviceExist = true;
                            break;
                        }
                    }
                    if (!pairedDeviceExist) {
                        AppLog.warn(TAG, "paired device doesn't exist");
                        pairedDeviceId = devices.get(0).deviceId;
                        setPairedDeviceId(context, pairedDeviceId);
                    }
                }
            }
        } else {
            List<PairedDevice> list = pairingStore.getPairedDevices();
            if ((list != null) && (list.size() > 0)) {
                pairedDeviceId = list.get(0).deviceId;
                setPairedDeviceId(context, pairedDeviceId);
            }
        }

        AppLog.debug(TAG, "initPairedDevice: " + this.pairedDeviceId);

        notifyPairedState();
    }

    private void notifyEnabled() {
        // Local copy so every listener in this pass sees the same value.
        boolean enabled = this.enabled;

        synchronized (stateListeners) {
            for (InstantSharingListener listener : stateListeners) {
                listener.onEnabled(enabled);
            }
        }
    }

    private void notifyPairedState() {
        // Reads the state once so every listener in this pass gets the same answer.
        boolean listenerPaired = isPaired();
        String listenerDeviceId = this.pairedDeviceId;
        synchronized (stateListeners) {
            for (InstantSharingListener listener : stateListeners) {
                if (listenerPaired) {
                    listener.onPaired(listenerDeviceId);
                } else {
                    listener.onUnPaired();
                }
            }
        }
    }

    private void notifyUnPaired() {
        synchronized (stateListeners) {
            for (InstantSharingListener listener : stateListeners) {
                listener.onUnPaired();
            }
        }
    }

    /**
     * Seeds defaults only when the user has never edited the list and the saved marker differs
     * from 4000380. The marker is written first, so this runs once per change of that constant,
     * and never again after removeNotificationPkg records an edit.
     */
    private void saveDefaultSelectedAppList() {
        boolean isEnteredNotificationEditorUI = isEnteredNotificationEditorUI(context);
        // getSavedVersion gives 0 when unset, so a first run counts as changed.
        boolean isVersionChanged = getSavedVersion(context) != 4000380;
        AppLog.info(TAG, "saveDefaultSelectedAppList isEnteredNotificationEditorUI=" + isEnteredNotificationEditorUI + ", isVersionChanged=" + isVersionChanged);
        if (isEnteredNotificationEditorUI || !isVersionChanged) {
            return;
        }
        updateR4Version(context);
        Set<String> defaultSelectedSet = getDefaultSelectedSet();
        AppLog.info(TAG, "saveDefaultSelectedAppList defaultSelectedSet=" + defaultSelectedSet);
        setNotificationPkgs(context, defaultSelectedSet);
    }

    /**
     * Returns a new set so callers cannot change the manager's set.
     */
    public Set<String> getNotificationPkgs() {
        Set<String> result = new HashSet<>();
        result.addAll(notificationPkgs);

        return result;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean hasConnectedClient() {
        return this.connectedClient != null;
    }

    public void clearPkgSetListener() {
        this.pkgSetListener = null;
    }

    public void resetWebSocketCount() {
        setupWebSocketCount = 0;
    }

    private void deInitListeners() {
        if (listenersRegistered) {
            AppLog.debug(TAG, "deInitListeners");
            listenersRegistered = false;
            connectivityManager.removeListener(997, connectivityListener);
            discoveryManager.removeDeviceListListener(deviceListListener);
            rdpNetworkManager.removeWifiStateListener(wifiStateListener);
            rdpNetworkManager.removeUsbStateListener(usbStateListener);
            rdpNetworkManager.removeRenneRixStateListener(renneRixStateListener);
        }
    }

    /**
     * All four checks must pass. An attempt sets the pending flag, bumps the count, starts the
     * connect and arms a 70,000 ms timeout. If no reply comes, the timeout clears the flag and
     * calls back here, so attempts repeat every 70 s until the count passes 10.
     */
    private void ensureWebSocket() {
        if (!wsAvailable
                && hasConnectedClient()
                && !setupPending
                && setupWebSocketCount <= WEB_SOCKET_RETRY_MAX_TIMES) {
            AppLog.info(TAG, "ensureWebSocket mSetupWebSocketCount:" + setupWebSocketCount);
            setupPending = true;
            setupWebSocketCount++;
            connectivityManager.connectWebSocket(connectedClient);
            // Removing first keeps at most one timeout queued.
            messageHandler.removeMessages(MSG_SETUP_WEBSOCKET);
            messageHandler.sendEmptyMessageDelayed(MSG_SETUP_WEBSOCKET, 70000);
        }
    }

    private void clearPending() {
    }

    /**
     * Unions the default array of each running profile (the work-profile array for managed
     * profiles) and skips stopped profiles, then adds the default dialer package; duplicates
     * collapse in the set.
     */
    private Set<String> getDefaultSelectedSet() {
        Set<String> result = new HashSet<>();
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (userManager != null) {
            List<UserHandle> profiles = userManager.getUserProfiles();
            if (profiles != null) {
                AppLog.debug(TAG, "saveDefaultSelectedAppList profiles=" + profiles);

                for (UserHandle userHandle : profiles) {
                    int userId = userHandle.getIdentifier();
                    if (userManager.isUserRunning(userHandle)) {
                        AppLog.debug(TAG, "saveDefaultSelectedAppList userId=" + userId);
                        if (userManager.isManagedProfile(userId)) {
                            result.addAll(Arrays.asList(context.getResources().getStringArray(R.array.notification_wp_default_sel_list)));
                        } else {
                            result.addAll(Arrays.asList(context.getResources().getStringArray(R.array.notification_default_sel_list)));
                        }
                    } else {
                        AppLog.debug(TAG, "saveDefaultSelectedAppList isUserRunning false, userId=" + userId);
                    }
                }
            }
        }
        TelecomManager tm = (TelecomManager) this.context.getSystemService(Context.TELECOM_SERVICE);
        String dialerPkgName = tm.getDefaultDialerPackage();
        result.add(dialerPkgName);

        return result;
    }

    /**
     * Asynchronous: isEnabled can still return the old value until the handler processes the
     * message.
     */
    public void setEnabled(boolean enabled) {
        Message msg = messageHandler.obtainMessage(MSG_ENABLED, Boolean.valueOf(enabled));
        messageHandler.sendMessage(msg);
    }

    public void setPairedDevice(String realDeviceId) {
        // An empty id becomes "none", meaning no device chosen on purpose, which differs from an
        // empty id meaning no choice yet.
        String deviceId = TextUtils.isEmpty(realDeviceId) ? "none" : realDeviceId;
        Message msg = messageHandler.obtainMessage(MSG_SET_PAIRED_DEVICE, deviceId);
        messageHandler.sendMessage(msg);
    }

    public String getPairedDeviceOrNull() {
        // Maps only "none" to null; a null or empty id is returned unchanged.
        return TextUtils.equals("none", this.pairedDeviceId) ? null : this.pairedDeviceId;
    }

    /**
     * No-op for the same real device. Otherwise a switch from A to B gives onUnPaired, then
     * onPaired(B), with the client dropped, the id persisted and the listeners registered or
     * removed to match.
     */
    private void handleSetPairedDevice(String deviceId) {
        if (!pairingStore.isSameRealDevice(context, pairedDeviceId, deviceId)) {
            AppLog.debug(TAG, "handleSetPairedRealDeviceId: " + deviceId);
            clearPending();
            if (!TextUtils.isEmpty(this.pairedDeviceId) && !"none".equals(this.pairedDeviceId)) {
                notifyUnPaired();
            }
            connectedClient = null;
            pairedDeviceId = deviceId;
            setPairedDeviceId(context, deviceId);
            if (isPaired()) {
                initListeners();
            } else {
                deInitListeners();
            }
            notifyPairedState();
        }
    }

    /**
     * Picks the first device whose real id matches the paired id. An existing connectedClient for
     * the same real device is kept; otherwise a clone with service id 997 replaces it. A null list
     * changes nothing, and no match clears the client so ensureWebSocket stops trying.
     */
    private void handleDeviceList(List<DeviceBean> devices) {
        if (devices != null) {
            RemoteClient paired = null;
            Iterator<DeviceBean> it = devices.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                DeviceBean device = it.next();
                // Device ids are mapped to real ids before comparing; devices without one are
                // skipped.
                String realDeviceId = pairingStore.getRealDeviceId(context, device.getDeviceId());
                if (!TextUtils.isEmpty(realDeviceId) && pairingStore.isSameRealDevice(context, realDeviceId, pairedDeviceId)) {
                    paired = device.getRemoteClient();
                    break;
                }
            }
            if (paired != null) {
                if (connectedClient == null
                        || !pairingStore.isSameRealDevice(context, paired.getRealDeviceId(), connectedClient.getRealDeviceId())) {
                    connectedClient = paired.clone();
                    connectedClient.setServiceId(997);
                }
                ensureWebSocket();
            } else {
                clearPending();
                connectedClient = null;
            }
        }
    }

    /**
     * Acts only on a change, so a saved false at startup or a repeated value does nothing;
     * otherwise it persists the flag, inits or tears down, then notifies.
     */
    private void applyEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            PrefsHelper.putDefaultBoolean(context, "instant_sharing_enabled", enabled);
            if (enabled) {
                initSharing();
            } else {
                deInit();
            }
            notifyEnabled();
        }
    }

    private void deInit() {
        AppLog.info(TAG, "deInit");
        deInitListeners();
    }

    /**
     * False when either id is empty; the client itself must be non-null.
     */
    private boolean isPairedClient(RemoteClient client) {
        String deviceId = client.getRealDeviceId();
        return !TextUtils.isEmpty(this.pairedDeviceId)
                && !TextUtils.isEmpty(deviceId)
                && pairingStore.isSameRealDevice(context, pairedDeviceId, deviceId);
    }

    /**
     * On available with no choice yet (empty, not "none"), this client's device is adopted and
     * persisted through handleSetPairedDevice; then, for the paired client, the count resets and
     * the pending timeout is cleared. On failure of the paired client it marks the socket down and
     * retries at once through ensureWebSocket, within the count cap.
     */
    private void handleWsState(RemoteClient client, boolean available) {
        if (available) {
            if (TextUtils.isEmpty(pairedDeviceId)) {
                handleSetPairedDevice(client.getRealDeviceId());
            }
            if (isPairedClient(client)) {
                AppLog.info(TAG, "onWSAvailable");
                resetWebSocketCount();
                wsAvailable = true;
                resetSetupPending();
            }
        } else if (isPairedClient(client)
                || pairingStore.isSameRealDevice(context, client.getRealDeviceId(), lastFailedDeviceId)) {
            AppLog.info(TAG, "onFailure");
            wsAvailable = false;
            lastFailedDeviceId = null;
            resetSetupPending();
            ensureWebSocket();
        }
    }

    /**
     * Also drops the queued timeout, so a stale timeout cannot start an extra attempt.
     */
    private void resetSetupPending() {
        setupPending = false;
        messageHandler.removeMessages(MSG_SETUP_WEBSOCKET);
    }

    /**
     * The new listener immediately receives the current enabled and paired state; this replay runs
     * on the caller's thread, outside the lock.
     */
    public void addListener(InstantSharingListener listener) {
        synchronized (stateListeners) {
            stateListeners.add(listener);
        }
        if (listener != null) {
            listener.onEnabled(enabled);
            if (isPaired()) {
                listener.onPaired(pairedDeviceId);
            } else {
                listener.onUnPaired();
            }
        }
    }

    private INtfPkgSetListener pkgSetListener;

    public interface INtfPkgSetListener {

        void onChanged();
    }

    /**
     * False whenever sharing is disabled, whatever the set holds.
     */
    public boolean isNotificationPkg(String pkg) {
        if (isEnabled()) {
            return this.notificationPkgs.contains(pkg);
        } else {
            return false;
        }
    }

    /**
     * Does nothing when disabled or when pkg is absent. An actual removal persists the list,
     * records that the user edited it so defaults are never reseeded, and notifies pkgSetListener.
     */
    public void removeNotificationPkg(Context context, String pkg) {
        if (isEnabled()) {
            boolean ret = this.notificationPkgs.remove(pkg);
            AppLog.debug(TAG, "removeNotificationPkg ret:" + ret + ", pkg:" + pkg);

            if (ret) {
                saveShowList(context, this.notificationPkgs);
                setEnteredNotificationEditorUI(context);

                INtfPkgSetListener listener = this.pkgSetListener;
                if (listener != null) {
                    listener.onChanged();
                }
            }
        }
    }

    public boolean isEnteredNotificationEditorUI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(ENTERED_NOTIFICATION_DEFAULT_SEL_UI, false);
    }

    private int getSavedVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(NOTIFICATION_DEFAULT_SEL_LIST_SAVED_VERSION, 0);
    }

    private void updateR4Version(Context context) {
        AppLog.debug(TAG, "updateR4Version");
        SharedPreferences.Editor spEditor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        spEditor.putInt(NOTIFICATION_DEFAULT_SEL_LIST_SAVED_VERSION, 4000380);
        spEditor.commit();
    }

    public void setEnteredNotificationEditorUI(Context context) {
        AppLog.debug(TAG, "setEnteredNotificationEditorUI");
        SharedPreferences.Editor spEditor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        spEditor.putBoolean(ENTERED_NOTIFICATION_DEFAULT_SEL_UI, true);
        spEditor.commit();
    }

    public void setPkgSetListener(INtfPkgSetListener listener) {
        this.pkgSetListener = listener;
    }

    /**
     * Joins in set iteration order, e.g. {a, b} gives "a,b" and an empty set gives ""; the
     * core-connect callback reads this setting back.
     */
    private void saveShowList(Context context, Set<String> set) {
        StringBuffer sb = new StringBuffer();
        for (String current : set) {
            if ((sb.toString()).isEmpty()) {
                sb.append(current);
            } else {
                sb.append("," + current);
            }
        }
        AppLog.debug(TAG, "saveShowListToSetting sb.toString() = " + sb.toString());
        MotoDesktopCoreManager.getInstance(context).putSettingString(notificationListKey, sb.toString());
    }

    /**
     * Persists first, then replaces the in-memory set with the given contents.
     */
    public void setNotificationPkgs(Context context, Set<String> set) {
        saveShowList(context, set);
        this.notificationPkgs.clear();
        this.notificationPkgs.addAll(set);
    }
}
