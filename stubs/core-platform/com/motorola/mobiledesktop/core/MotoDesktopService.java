/*
 * Answers the manager calls from the in-memory state above and returns that binder from onBind.
 * Several answers are fixed: call state is always idle, the Bluetooth bond calls and
 * setWifiEnabled return false, and there is never a top task or a recent task. The callback passed
 * with each virtual-display creation is never kept or called.
 */
package com.motorola.mobiledesktop.core;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioRecord;
import android.net.MacAddress;
import android.net.Uri;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiClient;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.Surface;
import android.view.WindowManager;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.mobiledesktop.core.bean.MotoDisplay;
import com.motorola.mobiledesktop.core.bean.MotoDisplayMode;
import com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfoNew;
import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;
import com.motorola.mobiledesktop.core.tethering.InterfaceConfigurationParcel;
import com.motorola.mobiledesktop.core.tethering.RouteInfoParcel;
import com.motorola.mobiledesktop.core.wifidirect.IActionListener;
import com.motorola.mobiledesktop.core.wifidirect.IConnectionInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.IDeviceInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.IDiscoveryStateListener;
import com.motorola.mobiledesktop.core.wifidirect.IGroupInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.INetworkInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.IPeerListListener;
import com.motorola.mobiledesktop.core.wifidirect.IStateListener;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor core service (component com.motorola.mobiledesktop.core/.MotoDesktopService),
 * which runs with system rights on a real phone. It answers IMotoDesktopManager in this process and
 * keeps its state in memory: virtual displays are real ones made through DisplayManager, settings go
 * to the settings provider, the clipboard to ClipboardManager, activities are started with
 * ActivityOptions and kept as its running tasks; Wi-Fi Display lists two sinks, reports a scan's
 * results after the call and connects a sink as a Wi-Fi display (a display of type WIFI added through
 * Robolectric, its host here); the soft AP reports its state changes to the registered callback and in
 * the system's broadcast; Wi-Fi Direct actions succeed at once, recorded audio is silence, injected
 * input is kept in {@link #injectedEvents}.
 */
public class MotoDesktopService extends Service {
    private static final String TAG = "MotoDesktopService";

    /** Input events injected through the core, oldest first. */
    public static final List<Object> injectedEvents = new CopyOnWriteArrayList<>();

    private final Map<Integer, VirtualDisplay> displays = new HashMap<>();
    private final Map<Integer, Integer> uiModes = new HashMap<>();
    private final Map<Integer, Integer> imePolicies = new HashMap<>();
    private final Map<Integer, Boolean> authorizedDisplays = new HashMap<>();
    private final Map<String, Integer> uniqueIds = new HashMap<>();
    private final Map<String, int[]> desktopIcons = new HashMap<>();
    private final Map<String, java.io.ByteArrayOutputStream> audioTracks = new HashMap<>();
    private final Map<String, InterfaceConfigurationParcel> interfaceConfigs = new HashMap<>();
    private final Map<IBinder, ContentObserver> contentObservers = new HashMap<>();
    private final Set<String> tetheredInterfaces = new HashSet<>();
    private final Set<String> stoppedPackages = new HashSet<>();
    /** Tasks of the apps this core launched, as its running-task calls report them. */
    private final List<MotoRunningTaskInfoNew> tasks = new CopyOnWriteArrayList<>();
    private int lastTaskId;
    private final Set<Integer> awakeDisplays = new HashSet<>();
    private final List<RouteInfoParcel> localRoutes = new ArrayList<>();
    private final List<MotoWifiDisplay> wifiDisplays = new ArrayList<>();
    private final List<IRdpPimaryClipChangedListener> clipListeners = new CopyOnWriteArrayList<>();
    private final List<IPointerPositionChangedListener> pointerPositionListeners = new CopyOnWriteArrayList<>();
    private final List<IPointerStateChangedListener> pointerStateListeners = new CopyOnWriteArrayList<>();
    private final StringBuilder committedText = new StringBuilder();
    private List<MotoDisplayMode> supportedModes = new ArrayList<>();
    private int lastDisplayId = Display.DEFAULT_DISPLAY;
    private float pointerX;
    private float pointerY;
    private int pointerCursor;
    private boolean pointerShown;
    private boolean rdpPointerShown;
    private boolean recording;
    private int audioRecordState = AudioRecord.STATE_UNINITIALIZED;
    private boolean scanning;
    private boolean wifiDisplaySwitch = true;
    private MotoWifiDisplay connectedWifiDisplay;
    private int wifiDisplayId = -1;
    /** Where the core's Wi-Fi display work completes after the app's call has returned. */
    private final Handler main = new Handler(Looper.getMainLooper());
    private int apState = WifiManager.WIFI_AP_STATE_DISABLED;
    private IWifiDisplayCallback wifiDisplayCallback;
    private IStateListener p2pStateListener;
    private ICallStateListener callStateListener;
    private IRdpPointerStateChangedListener rdpPointerStateListener;
    private IDesktopInputMethodListener inputMethodListener;
    private ISoftApCallback softApCallback;
    private ICorePermissionDialogCallback permissionDialogCallback;
    private IPackageChangeCallback packageChangeCallback;
    private PointerIcon customPointerIcon;
    private SoftApConfiguration softApConfiguration;
    private final List<WifiClient> softApClients = new ArrayList<>();
    private boolean tethering;
    private boolean ipForwarding;
    private long usbFunctions;
    private String dhcpRedirectGateway;
    private boolean locationEnabled;
    private boolean rdpConnected;
    private boolean rdpCdromEnabled;
    private boolean rdpAudioActivated;
    private boolean rdpAudioCallState;

    private final IMotoDesktopManager.MotoDesktopManagerStub binder = new Manager();

    @Override
    public void onCreate() {
        super.onCreate();
        wifiDisplays.add(wifiDisplay("Living room TV", "02:00:00:00:00:01", true));
        wifiDisplays.add(wifiDisplay("Meeting room", "02:00:00:00:00:02", false));
        // Every change of the phone's clipboard, whoever made it, reaches the core's clip listeners.
        clipboard().addPrimaryClipChangedListener(() -> {
            for (IRdpPimaryClipChangedListener l : clipListeners) {
                l.onRdpPrimaryClipChanged();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static MotoWifiDisplay wifiDisplay(String name, String address, boolean remembered) {
        MotoWifiDisplay d = new MotoWifiDisplay();
        d.deviceName = d.name = name;
        d.deviceAddress = d.address = d.macAddress = address;
        d.isAvailable = d.available = true;
        d.canConnect = true;
        d.wireless = true;
        d.isRemembered = d.saved = remembered;
        return d;
    }

    private DisplayManager displayManager() {
        return (DisplayManager) getSystemService(DISPLAY_SERVICE);
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    private int createDisplay(String name, int width, int height, int densityDpi, Surface surface, int flags) {
        VirtualDisplay vd = displayManager().createVirtualDisplay(name, width, height, densityDpi, surface, flags);
        int id = vd.getDisplay().getDisplayId();
        displays.put(id, vd);
        lastDisplayId = id;
        return id;
    }

    private void notifyWifiDisplays() {
        if (wifiDisplayCallback != null) {
            try {
                wifiDisplayCallback.onRefreshDevices(new ArrayList<>(wifiDisplays));
            } catch (Exception e) {
                Log.w(TAG, "onRefreshDevices", e);
            }
        }
    }

    /**
     * The connected sink's screen comes and goes as a display of type WIFI, which the app's display
     * listeners see. The system that adds such a display here is Robolectric's DisplayManager shadow.
     */
    private void setWifiDisplay(MotoWifiDisplay display) {
        try {
            Class<?> shadow = Class.forName("org.robolectric.shadows.ShadowDisplayManager");
            if (wifiDisplayId != -1) {
                shadow.getMethod("removeDisplay", int.class).invoke(null, wifiDisplayId);
                wifiDisplayId = -1;
            }
            if (display != null) {
                java.lang.reflect.Method add = shadow.getDeclaredMethod("addDisplayInternal", String.class, String.class, int.class);
                add.setAccessible(true);
                wifiDisplayId = (int) add.invoke(null, "w960dp-h540dp", display.deviceName, Display.TYPE_WIFI);
            }
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "setWifiDisplay", e);
        }
        connectedWifiDisplay = display;
        notifyWifiDisplays();
    }

    /** The soft AP passes through the given states: the registered callback and the system's sticky broadcast hear each. */
    private void setApState(int... states) {
        for (int state : states) {
            int previous = apState;
            apState = state;
            if (softApCallback != null) {
                softApCallback.onStateChanged(state, 0);
            }
            sendStickyBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state).putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_AP_STATE, previous));
        }
    }

    /**
     * A station (the PC) joins the soft AP, which serves on this machine's loopback interface: while the AP is on, one
     * that gives its SSID and passphrase is admitted, and the registered callback hears the connected clients.
     */
    public boolean joinSoftAp(String ssid, String passphrase, MacAddress station) {
        if (apState != WifiManager.WIFI_AP_STATE_ENABLED || !ssid.equals(softApConfiguration.getSsid())
                || !passphrase.equals(softApConfiguration.getPassphrase())) {
            return false;
        }
        softApClients.add(new WifiClient(station, "lo"));
        if (softApCallback != null) {
            softApCallback.onConnectedClientsChanged(new ArrayList<>(softApClients));
        }
        return true;
    }

    private static void succeed(IActionListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** type 0 is the System table, 1 Secure, anything else Global. */
    private void putString(int type, String key, String value) {
        if (type == 0) {
            MotorolaSettings.System.putString(getContentResolver(), key, value);
        } else if (type == 1) {
            MotorolaSettings.Secure.putString(getContentResolver(), key, value);
        } else {
            MotorolaSettings.Global.putString(getContentResolver(), key, value);
        }
    }

    private final class Manager extends IMotoDesktopManager.MotoDesktopManagerStub {
        @Override
        public void addDesktopIcon(String pkg, int displayId, int actionId, int nightModeId, String actionName, PendingIntent pi) {
            // The desktop's taskbar: 48 px icons along the bottom of a 1920x1080 desktop, placed right to left in
            // the order they are added; the answer is the display that shows the icon and its bounds (left, top,
            // right, bottom): the panels open on that display.
            int left = 1920 - 48 * (desktopIcons.size() + 1);
            desktopIcons.put(pkg + ":" + displayId, new int[]{displayId, left, 1032, left + 48, 1080});
        }

        @Override
        public void addInterfaceToLocalNetwork(String iface, List<RouteInfoParcel> routes) {
            localRoutes.addAll(routes);
        }

        @Override
        public void addPrimaryClipChangedListener(IRdpPimaryClipChangedListener listener) {
            clipListeners.add(listener);
        }

        @Override
        public void addUniqueIdAssociation(String packageName, int uniqueId) {
            uniqueIds.put(packageName, uniqueId);
        }

        @Override
        public int aidlVersion() {
            return 69;
        }

        @Override
        public boolean cancelBondProcess(BluetoothDevice device) {
            return false;
        }

        @Override
        public void cancelConnectWifiDisplay() {
            setWifiDisplay(null);
            if (wifiDisplayCallback != null) {
                try {
                    wifiDisplayCallback.onCancelConnect();
                } catch (Exception e) {
                    Log.w(TAG, "onCancelConnect", e);
                }
            }
        }

        @Override
        public void connectWifiDisplay(MotoWifiDisplay display) {
            main.post(() -> setWifiDisplay(display));
        }

        @Override
        public boolean createAudioRecord(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
            audioRecordState = AudioRecord.STATE_INITIALIZED;
            return true;
        }

        @Override
        public boolean createAudioTrackForDialCall(int streamType, int sampleRateInHz, int channelConfig) {
            audioTracks.put("DialCall", new java.io.ByteArrayOutputStream());
            return true;
        }

        @Override
        public boolean createAudioTrackForIpCall(int streamType, int sampleRateInHz, int channelConfig) {
            audioTracks.put("IpCall", new java.io.ByteArrayOutputStream());
            return true;
        }

        @Override
        public boolean createAudioTrackForMic(int streamType, int sampleRateInHz, int channelConfig) {
            audioTracks.put("Mic", new java.io.ByteArrayOutputStream());
            return true;
        }

        @Override
        public int createVirtualDisplay(IVirtualDisplayCallbackV2 callback, String name, int width, int height, int densityDpi, Surface surface, int flags) {
            return createDisplay(name, width, height, densityDpi, surface, flags);
        }

        @Override
        public int createVirtualDisplayForMultiUser(IVirtualDisplayCallbackV3 callback, String name, int width, int height, int densityDpi, Surface surface, int flags) {
            return createDisplay(name, width, height, densityDpi, surface, flags);
        }

        @Override
        public void deregisterOnPointerPositionChangedListener(IPointerPositionChangedListener listener) {
            pointerPositionListeners.removeIf(l -> listener != null && l.asBinder() == listener.asBinder());
        }

        @Override
        public void deregisterOnPointerStateChangedListener(IPointerStateChangedListener listener) {
            pointerStateListeners.removeIf(l -> listener != null && l.asBinder() == listener.asBinder());
        }

        @Override
        public boolean desktopCommitText(int displayId, CharSequence text) {
            committedText.append(text);
            return true;
        }

        @Override
        public void dhcpRedirect(boolean enable, String gateway, int scopeId) {
            dhcpRedirectGateway = enable ? gateway : null;
        }

        @Override
        public void disconnectWifiDisplay() {
            setWifiDisplay(null);
        }

        @Override
        public void enableRdpcdrom(boolean enable) {
            rdpCdromEnabled = enable;
        }

        @Override
        public void forceStopPackage(String packageName) {
            stoppedPackages.add(packageName);
        }

        @Override
        public void forceStopPackageAsUser(String packageName, int userId) {
            stoppedPackages.add(packageName);
        }

        @Override
        public void forgetWifiDisplay(String address) {
            for (MotoWifiDisplay d : wifiDisplays) {
                if (address != null && address.equals(d.deviceAddress)) {
                    d.isRemembered = false;
                }
            }
        }

        @Override
        public int getAudioRecordState() {
            return audioRecordState;
        }

        @Override
        public int getCallState() {
            return TelephonyManager.CALL_STATE_IDLE;
        }

        @Override
        public MotoWifiDisplay getConnectedWifiDisplay() {
            return connectedWifiDisplay;
        }

        @Override
        public MotoDisplayMode getCurrentDisplayMode(int displayId) {
            Display display = displayManager().getDisplay(displayId);
            if (display == null) {
                return null;
            }
            Display.Mode mode = display.getMode();
            return new MotoDisplayMode(mode.getPhysicalWidth(), mode.getPhysicalHeight(), mode.getRefreshRate());
        }

        @Override
        public int getCurrentUserPointerSize() {
            return 1;
        }

        @Override
        public List<MotoDisplayMode> getDesktopSupportedModes(int displayId) {
            return new ArrayList<>(supportedModes);
        }

        @Override
        public int getDisplayUiMode(int displayId) {
            Integer mode = uiModes.get(displayId);
            Display display = displayManager().getDisplay(displayId);
            if (mode == null && display != null
                    && (display.getType() == Display.TYPE_EXTERNAL || display.getType() == Display.TYPE_WIFI)) {
                // A monitor shows what the core was last switched to: extra_display_mode (1 desktop, 0 mirror).
                return MotorolaSettings.Global.getInt(getContentResolver(), "extra_display_mode", 1);
            }
            return mode == null ? 1 : mode;
        }

        @Override
        public int getFieldValueByReflect(String className, String fieldName) {
            try {
                return Class.forName(className).getField(fieldName).getInt(null);
            } catch (ReflectiveOperationException e) {
                return -1;
            }
        }

        @Override
        public int getFocusDisplayId() {
            return lastDisplayId;
        }

        @Override
        public Rect getFocusedWindowRect(int displayId) {
            Display display = displayManager().getDisplay(displayId);
            if (display == null) {
                return null;
            }
            Point size = new Point();
            display.getRealSize(size);
            return new Rect(0, 0, size.x, size.y);
        }

        @Override
        public float[] getLastMousePosition(int displayId) {
            return new float[]{pointerX, pointerY};
        }

        @Override
        public Intent getLaunchIntentForPackage(String packageName, int userId) {
            return getPackageManager().getLaunchIntentForPackage(packageName);
        }

        @Override
        public MotoDisplay getMotoDisplay(int displayId) {
            Display display = displayManager().getDisplay(displayId);
            if (display == null) {
                return null;
            }
            MotoDisplay md = new MotoDisplay();
            md.displayId = displayId;
            md.name = display.getName();
            md.address = connectedWifiDisplay == null ? null : connectedWifiDisplay.deviceAddress;
            return md;
        }

        @Override
        public PackageInfo getPackageInfoAsUser(String packageName, int flags, int userId) {
            try {
                return getPackageManager().getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public ClipData getPrimaryClip() {
            return clipboard().getPrimaryClip();
        }

        @Override
        public ClipDescription getPrimaryClipDescription() {
            return clipboard().getPrimaryClipDescription();
        }

        @Override
        public int getR4PcPointerSize() {
            return 1;
        }

        @Override
        public List<MotoRunningTaskInfoNew> getRecentTasksByDisplayId(int displayId, int userId) {
            return new ArrayList<>();
        }

        @Override
        public List<MotoRunningTaskInfoNew> getRunningTaskInfos() {
            return new ArrayList<>(tasks);
        }

        @Override
        public List<MotoRunningTaskInfoNew> getRunningTaskInfosByDisplayId(int displayId) {
            List<MotoRunningTaskInfoNew> onDisplay = new ArrayList<>();
            for (MotoRunningTaskInfoNew task : tasks) {
                if (task.displayId == displayId) {
                    onDisplay.add(task);
                }
            }
            return onDisplay;
        }

        @Override
        public String getSerial() {
            return Build.SERIAL;
        }

        @Override
        public SoftApConfiguration getSoftApConfiguration() {
            return softApConfiguration;
        }

        @Override
        public MotoRunningTaskInfoNew getTopTaskInfo(int displayId) {
            return null;
        }

        @Override
        public long getUsbCurrentFunctions() {
            return usbFunctions;
        }

        @Override
        public int getVirtualDisplayID(IVirtualDisplayCallback callback, String name, int width, int height, int densityDpi, Surface surface, int flags) {
            return createDisplay(name, width, height, densityDpi, surface, flags);
        }

        @Override
        public int getVirtualDisplayIdV2(IVirtualDisplayCallbackV2 callback, String name, int width, int height, int densityDpi, Surface surface, int flags) {
            return createDisplay(name, width, height, densityDpi, surface, flags);
        }

        @Override
        public boolean goToPermissionManageSetting(String packageName) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }

        @Override
        public void goToSleepDisplayGroup(int displayId, long time, int reason, int flags) {
            awakeDisplays.remove(displayId);
        }

        @Override
        public void injectInputEvent(MotionEvent event, int mode) {
            injectedEvents.add(MotionEvent.obtain(event));
        }

        @Override
        public boolean interfaceAddAddress(String iface, String addr, int prefixLen) {
            return true;
        }

        @Override
        public boolean isAppCloneUser(int userId) {
            return false;
        }

        @Override
        public boolean isReadyForDisplay(int displayId) {
            // Its own virtual displays and the external ones (HDMI, Wi-Fi Display) it drives.
            Display display = displayManager().getDisplay(displayId);
            return displays.containsKey(displayId) || (display != null
                    && (display.getType() == Display.TYPE_EXTERNAL || display.getType() == Display.TYPE_WIFI));
        }

        @Override
        public boolean isRestrictedDisplay(int displayId) {
            return false;
        }

        @Override
        public boolean isTetheringStarted() {
            return tethering;
        }

        @Override
        public boolean isWifiDisplayConnecting() {
            return false;
        }

        @Override
        public boolean isWifiDisplaySwitchOn() {
            return wifiDisplaySwitch;
        }

        @Override
        public void launchActivity(Intent intent) {
            launchActivityWithDisplayId(intent, Display.DEFAULT_DISPLAY);
        }

        @Override
        public void launchActivityWithDisplayId(Intent intent, int displayId) {
            startAppAsUser(intent, 0, displayId);
        }

        @Override
        public void startAppAsUser(Intent intent, int userId, int displayId) {
            MotoRunningTaskInfoNew task = new MotoRunningTaskInfoNew();
            task.taskId = ++lastTaskId;
            task.userId = userId;
            task.displayId = displayId;
            task.isActive = true;
            task.packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
            tasks.add(task);
            ActivityOptions options = ActivityOptions.makeBasic().setLaunchDisplayId(displayId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent, options.toBundle());
        }

        @Override
        public String[] listInterfaces() {
            List<String> names = new ArrayList<>();
            try {
                for (NetworkInterface ni : java.util.Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    names.add(ni.getName());
                }
            } catch (Exception e) {
                Log.w(TAG, "listInterfaces", e);
            }
            return names.toArray(new String[0]);
        }

        @Override
        public void listenCallStateChange(ICallStateListener listener, int events) {
            callStateListener = events == 0 ? null : listener;
        }

        @Override
        public void notifyAuthorized(int displayId, boolean authorized) {
            authorizedDisplays.put(displayId, authorized);
        }

        @Override
        public WindowManager.LayoutParams obtainPreventFocusWindowLayoutParams() {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            return lp;
        }

        @Override
        public void putIntToMotorolaSettings(String key, int value) {
            MotorolaSettings.Secure.putInt(getContentResolver(), key, value);
        }

        @Override
        public void putIntToMotorolaSystemSettings(String key, int value) {
            MotorolaSettings.System.putInt(getContentResolver(), key, value);
        }

        @Override
        public void putMotoSettingString(String key, String value) {
            MotorolaSettings.Secure.putString(getContentResolver(), key, value);
        }

        @Override
        public void putMotoSettingStringWithType(int type, String key, String value) {
            putString(type, key, value);
        }

        @Override
        public void putSystemSettingIntWithType(int type, String key, int value) {
            putString(type, key, String.valueOf(value));
        }

        @Override
        public void putSystemSettingString(String key, String value) {
            Settings.System.putString(getContentResolver(), key, value);
        }

        @Override
        public int[] queryDesktopIcon(String pkg, int displayId) {
            return desktopIcons.get(pkg + ":" + displayId);
        }

        @Override
        public List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId) {
            return getPackageManager().queryIntentActivities(intent, flags);
        }

        @Override
        public List<MotoWifiDisplay> queryWifiDisplayDevice() {
            return new ArrayList<>(wifiDisplays);
        }

        @Override
        public int readAudioRecordData(byte[] audioData, int offsetInBytes, int sizeInBytes) {
            if (!recording) {
                return -1;
            }
            java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
            return sizeInBytes;
        }

        @Override
        public void registerContentObserver(Uri uri, boolean notifyForDescendants, int userHandle, IContentObserver observer) {
            ContentObserver co = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri changed) {
                    observer.onChange(selfChange, changed, 0);
                }
            };
            contentObservers.put(observer.asBinder(), co);
            getContentResolver().registerContentObserver(uri, notifyForDescendants, co);
        }

        @Override
        public void registerDesktopInputMethodListener(IDesktopInputMethodListener listener) {
            inputMethodListener = listener;
        }

        @Override
        public void registerOnPointerPositionChangedListener(int displayId, IPointerPositionChangedListener listener) {
            pointerPositionListeners.add(listener);
        }

        @Override
        public void registerOnPointerStateChangedListener(int displayId, IPointerStateChangedListener listener) {
            pointerStateListeners.add(listener);
        }

        @Override
        public void registerOnRdpPointerStateChangedListener(IRdpPointerStateChangedListener listener) {
            rdpPointerStateListener = listener;
        }

        @Override
        public void registerSoftApCallback(ISoftApCallback callback) {
            softApCallback = callback;
            // As the system does, a new callback hears the current state at once.
            callback.onStateChanged(apState, 0);
        }

        @Override
        public void releaseAudioRecord() {
            recording = false;
            audioRecordState = AudioRecord.STATE_UNINITIALIZED;
        }

        @Override
        public void releaseAudioTrackForDialCall() {
            audioTracks.remove("DialCall");
        }

        @Override
        public void releaseAudioTrackForIpCall() {
            audioTracks.remove("IpCall");
        }

        @Override
        public void releaseAudioTrackForMic() {
            audioTracks.remove("Mic");
        }

        @Override
        public void releaseDisplay(int displayId) {
            VirtualDisplay vd = displays.remove(displayId);
            if (vd != null) {
                vd.release();
            }
        }

        @Override
        public void releaseVirtualDisplay(int displayId) {
            releaseDisplay(displayId);
        }

        @Override
        public boolean removeBond(BluetoothDevice device) {
            return false;
        }

        @Override
        public void removeDesktopIcon(String pkg, int displayId) {
            desktopIcons.remove(pkg + ":" + displayId);
        }

        @Override
        public void removePrimaryClipChangedListener(IRdpPimaryClipChangedListener listener) {
            clipListeners.removeIf(l -> listener != null && l.asBinder() == listener.asBinder());
        }

        @Override
        public void removeRoutesFromLocalNetwork(List<RouteInfoParcel> routes) {
            localRoutes.removeAll(routes);
        }

        @Override
        public void removeTask(int taskId) {
            tasks.removeIf(task -> task.taskId == taskId);
        }

        @Override
        public void removeUniqueIdAssociation(String packageName) {
            uniqueIds.remove(packageName);
        }

        @Override
        public void resizeVirtualDisplay(int width, int height, int densityDpi) {
            resizeVirtualDisplayByDisplayId(lastDisplayId, width, height, densityDpi);
        }

        @Override
        public void resizeVirtualDisplayByDisplayId(int displayId, int width, int height, int densityDpi) {
            VirtualDisplay vd = displays.get(displayId);
            if (vd != null) {
                vd.resize(width, height, densityDpi);
            }
        }

        @Override
        public void sendKeyEvent(KeyEvent event, int displayId) {
            injectedEvents.add(new KeyEvent(event));
        }

        @Override
        public void sendKeySync(KeyEvent event, int displayId) {
            injectedEvents.add(new KeyEvent(event));
        }

        @Override
        public void sendPendingIntent(PendingIntent pi) {
            try {
                pi.send();
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "sendPendingIntent", e);
            }
        }

        @Override
        public void sendPointerSync(MotionEvent event, int displayId) {
            injectedEvents.add(MotionEvent.obtain(event));
        }

        @Override
        public void setConnectState(boolean rdpConnect, boolean cdmaConnect, String wifiAddress) {
            rdpConnected = rdpConnect;
        }

        @Override
        public void setCorePermissionDialogCallback(ICorePermissionDialogCallback callback) {
            permissionDialogCallback = callback;
        }

        @Override
        public void setCustomPointerIcon(PointerIcon icon, int displayId, boolean override) {
            customPointerIcon = icon;
        }

        @Override
        public void setDisplayImePolicy(int displayId, int policy) {
            imePolicies.put(displayId, policy);
        }

        @Override
        public boolean setInterfaceConfig(String iface, InterfaceConfigurationParcel cfg) {
            interfaceConfigs.put(iface, cfg);
            return true;
        }

        @Override
        public boolean setIpForwardingEnabled(boolean enabled) {
            ipForwarding = enabled;
            return true;
        }

        @Override
        public void setLocationEnabled() {
            locationEnabled = true;
        }

        @Override
        public void setNcmFunction(boolean enable, String gateway, String dns, INcmCallback callback) {
            if (callback != null) {
                callback.onNcmResult(enable);
            }
        }

        @Override
        public void setPackageChangeCallback(IPackageChangeCallback callback) {
            packageChangeCallback = callback;
        }

        @Override
        public boolean setPairingConfirmation(BluetoothDevice device, boolean confirm) {
            return device.setPairingConfirmation(confirm);
        }

        @Override
        public void setPrimaryClip(ClipData clip) {
            clipboard().setPrimaryClip(clip);
        }

        @Override
        public void setRdpAudioActivatedState(boolean activated) {
            rdpAudioActivated = activated;
        }

        @Override
        public void setRdpAudioRecordingCallState(boolean callState) {
            rdpAudioCallState = callState;
        }

        @Override
        public void setRdpAudioStartRecord() {
            recording = true;
        }

        @Override
        public void setRdpPointerPosition(int displayId, int cursor) {
            lastDisplayId = displayId;
            pointerCursor = cursor;
            for (IPointerPositionChangedListener l : pointerPositionListeners) {
                l.onPointerPositionChanged((int) pointerX, (int) pointerY);
            }
        }

        @Override
        public void setShowPointer(int displayId, boolean enabled) {
            pointerShown = enabled;
        }

        @Override
        public void setShowRdpPointer(boolean show) {
            rdpPointerShown = show;
        }

        @Override
        public boolean setSoftApConfiguration(SoftApConfiguration config) {
            softApConfiguration = config;
            return true;
        }

        @Override
        public void setTetheringFunction(boolean enable, boolean usb, String gateway, String dns, INcmCallback callback) {
            tethering = enable;
            if (callback != null) {
                callback.onNcmResult(enable);
            }
        }

        @Override
        public boolean setUsbFunctions(long functions) {
            usbFunctions = functions;
            return true;
        }

        @Override
        public void setVirtualDisplaySupportedModes(List<MotoDisplayMode> modes) {
            supportedModes = modes == null ? new ArrayList<>() : new ArrayList<>(modes);
        }

        @Override
        public void setVirtualDisplaySurface(Surface surface) {
            setVirtualDisplaySurfaceByDisplayId(lastDisplayId, surface);
        }

        @Override
        public void setVirtualDisplaySurfaceByDisplayId(int displayId, Surface surface) {
            VirtualDisplay vd = displays.get(displayId);
            if (vd != null) {
                vd.setSurface(surface);
            }
        }

        @Override
        public void setWifiDisplayCallback(IWifiDisplayCallback callback) {
            wifiDisplayCallback = callback;
        }

        @Override
        public void setWifiDisplaySwitch(boolean on) {
            wifiDisplaySwitch = on;
        }

        @Override
        public boolean setWifiEnabled(boolean enabled) {
            return false;
        }

        @Override
        public void startApp(Intent intent, int userId) {
            launchActivity(intent);
        }

        @Override
        public void startAudioRecording() {
            recording = true;
        }

        @Override
        public boolean startTetheredHotspot(SoftApConfiguration config) {
            softApConfiguration = config;
            tethering = true;
            setApState(WifiManager.WIFI_AP_STATE_ENABLING, WifiManager.WIFI_AP_STATE_ENABLED);
            return true;
        }

        @Override
        public boolean startTetheringByOemNetd(boolean wifiTethering, boolean softAp, String[] excludedAddrs) {
            tethering = true;
            return true;
        }

        @Override
        public boolean startWifiDisplayScan() {
            scanning = true;
            // Sinks are found after the scan has started, so a callback set right after this call hears them.
            main.post(MotoDesktopService.this::notifyWifiDisplays);
            return true;
        }

        @Override
        public void stopAudioRecording() {
            recording = false;
        }

        @Override
        public void stopHotspot() {
            stopSoftAp();
        }

        @Override
        public boolean stopSoftAp() {
            tethering = false;
            softApClients.clear();
            if (apState != WifiManager.WIFI_AP_STATE_DISABLED) {
                setApState(WifiManager.WIFI_AP_STATE_DISABLING, WifiManager.WIFI_AP_STATE_DISABLED);
            }
            return true;
        }

        @Override
        public boolean stopTethering() {
            tethering = false;
            tetheredInterfaces.clear();
            return true;
        }

        @Override
        public boolean stopWifiDisplayScan() {
            scanning = false;
            return true;
        }

        @Override
        public boolean tetherInterface(String iface) {
            return tetheredInterfaces.add(iface);
        }

        @Override
        public void unregisterContentObserver(IContentObserver observer) {
            ContentObserver co = contentObservers.remove(observer.asBinder());
            if (co != null) {
                getContentResolver().unregisterContentObserver(co);
            }
        }

        @Override
        public void unregisterSoftApCallback() {
            softApCallback = null;
        }

        @Override
        public boolean untetherInterface(String iface) {
            return tetheredInterfaces.remove(iface);
        }

        @Override
        public void wakeUpDisplayGroup(int displayId, long time, int reason, String details) {
            awakeDisplays.add(displayId);
        }

        @Override
        public void wifiDirectCancelConnect(IActionListener listener) {
            succeed(listener);
        }

        @Override
        public void wifiDirectConnect(WifiP2pConfig config, IActionListener listener) {
            succeed(listener);
        }

        @Override
        public void wifiDirectCreateGroup(WifiP2pConfig config, IActionListener listener) {
            succeed(listener);
        }

        @Override
        public void wifiDirectDeletePersistentGroup(String ssid, IActionListener listener) {
            succeed(listener);
        }

        @Override
        public void wifiDirectDiscoverPeers(IActionListener listener) {
            succeed(listener);
        }

        @Override
        public void wifiDirectRegisterListener(IStateListener stateListener, IDeviceInfoListener deviceInfoListener, IDiscoveryStateListener discoveryStateListener, IPeerListListener peerListListener, IConnectionInfoListener connectionInfoListener, IGroupInfoListener groupInfoListener, INetworkInfoListener networkInfoListener) {
            MotoDesktopService.this.p2pStateListener = stateListener;
        }

        @Override
        public void wifiDirectRemoveGroup(IActionListener listener) {
            succeed(listener);
        }

        @Override
        public void wifiDirectRequestConnectionInfo(IConnectionInfoListener listener) {
            listener.onConnectionInfoAvailable(new WifiP2pInfo());
        }

        @Override
        public void wifiDirectRequestDeviceInfo(IDeviceInfoListener listener) {
            listener.onDeviceInfoAvailable(new WifiP2pDevice());
        }

        @Override
        public void wifiDirectRequestDiscoveryState(IDiscoveryStateListener listener) {
            listener.onDiscoveryStateAvailable(WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
        }

        @Override
        public void wifiDirectRequestGroupInfo(IGroupInfoListener listener) {
            listener.onGroupInfoAvailable(null);
        }

        @Override
        public void wifiDirectRequestPeers(IPeerListListener listener) {
            listener.onPeersAvailable(new WifiP2pDeviceList());
        }

        @Override
        public void wifiDirectRequestState(IStateListener listener) {
            listener.onP2pStateAvailable(WifiP2pManager.WIFI_P2P_STATE_ENABLED);
        }

        @Override
        public void wifiDirectStopPeerDiscovery(IActionListener listener) {
            succeed(listener);
        }

        @Override
        public int writeAudioTrackDataForDialCall(byte[] audioData, int offsetInBytes, int sizeInBytes) {
            java.io.ByteArrayOutputStream track = audioTracks.get("DialCall");
            if (track == null) {
                return -1;
            }
            track.write(audioData, offsetInBytes, sizeInBytes);
            return sizeInBytes;
        }

        @Override
        public int writeAudioTrackDataForIpCall(byte[] audioData, int offsetInBytes, int sizeInBytes) {
            java.io.ByteArrayOutputStream track = audioTracks.get("IpCall");
            if (track == null) {
                return -1;
            }
            track.write(audioData, offsetInBytes, sizeInBytes);
            return sizeInBytes;
        }

        @Override
        public int writeAudioTrackDataForMic(byte[] audioData, int offsetInBytes, int sizeInBytes) {
            java.io.ByteArrayOutputStream track = audioTracks.get("Mic");
            if (track == null) {
                return -1;
            }
            track.write(audioData, offsetInBytes, sizeInBytes);
            return sizeInBytes;
        }
    }
}
