/*
 * Wraps the binder interface of a core service in another package, reached through an explicit
 * component, so the rest of the app can call it. One instance binds to the service, keeps the
 * IMotoDesktopManager proxy and forwards each call to it. Binding runs on a main-looper Handler
 * through bindRetryTask. onServiceConnected stores the proxy, sets coreServiceReady, passes the
 * core's AIDL version to MotoDesktopCoreFeature, notifies OnCoreServiceConnectionListener
 * listeners and registers the Wi-Fi Display dispatcher. Most forwarding methods check a capability
 * flag statically imported from MotoDesktopCoreFeature, then check the proxy for null, then catch
 * every exception, so an unbound or older core gives a fixed default. Core callbacks for Wi-Fi
 * Display and Wi-Fi Direct arrive on stub objects held here and fan out to sets of local
 * listeners; the tail adds alias names and a little state kept only in this object.
 */
package com.motorola.mobiledesktop;

import static com.motorola.mobiledesktop.MotoDesktopCoreFeature.*;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.Surface;

import com.motorola.mobiledesktop.core.ICallStateListener;
import com.motorola.mobiledesktop.core.IContentObserver;
import com.motorola.mobiledesktop.core.IDesktopInputMethodListener;
import com.motorola.mobiledesktop.core.IMotoDesktopManager;
import com.motorola.mobiledesktop.core.INcmCallback;
import com.motorola.mobiledesktop.core.IPackageChangeCallback;
import com.motorola.mobiledesktop.core.IPointerPositionChangedListener;
import com.motorola.mobiledesktop.core.IPointerStateChangedListener;
import com.motorola.mobiledesktop.core.IRdpPimaryClipChangedListener;
import com.motorola.mobiledesktop.core.IRdpPointerStateChangedListener;
import com.motorola.mobiledesktop.core.IVirtualDisplayCallback;
import com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2;
import com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV3;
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
import com.motorola.mobiledesktop.db.AppDatabase;
import com.motorola.mobiledesktop.db.WfdConnectedDeviceDao;
import com.motorola.mobiledesktop.manager.CheckinManager;

import app.device.entity.WfdConnectedDevice;
import app.core.FeatureGate;
import app.util.AppLog;
import app.util.SettingsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * getInstance makes one instance per process. The Handler, the bind state and most listener sets
 * belong to that instance, while the Wi-Fi Display callback set and the context are static fields.
 */
public class MotoDesktopCoreManager {

    private static final String TAG = "MotoDesktopCoreManager";

    /**
     * The constructor sets this static field to the application context, so it keeps no activity
     * alive. bindService, unbindService, the database in connectWifiDisplay and the local
     * PackageManager fallbacks all go through it.
     */
    private static Context context;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to an instance whose constructor has not finished.
     */
    private static volatile MotoDesktopCoreManager instance;
    /**
     * Binder proxy to the core. It is null before the first connection and again after
     * unbindCoreService or onBindingDied clears it, which is why every forwarding method tests it
     * before calling.
     */
    private IMotoDesktopManager motoDesktopManager;
    /**
     * True from onServiceConnected until unbindCoreService or onBindingDied clears it.
     * bindRetryTask makes no bind while it is set, and unbindCoreService unbinds only when it is
     * set.
     */
    private boolean coreServiceReady;
    /**
     * Built on the main looper, so bindRetryTask runs there and the count changes made by
     * scheduleBind and resetRetry happen on the same thread as the connection callbacks.
     */
    private Handler handler;
    /**
     * Number of bindService calls since the last resetRetry. A count of zero also makes
     * scheduleBind post the next attempt with no delay.
     */
    private int retryCount = 0;
    /**
     * Static because WifiDisplayCallbackDispatcher is a static nested class that reads it
     * directly. Entries are matched by their key, and the set's own monitor guards every add,
     * remove and dispatch.
     */
    private static HashSet<WifiDisplayCallback> wifiDisplayCallbacks =
            new HashSet<>();

    /**
     * The single stub that setWifiDisplayCallback hands to the core on each connection; it relays
     * every core event to the callbacks in wifiDisplayCallbacks.
     */
    private WifiDisplayCallbackDispatcher wifiDisplayCallback =
            new WifiDisplayCallbackDispatcher();

    /**
     * Each run on the handler makes at most one bindService call, and the task never posts itself
     * again. Further attempts therefore come only from later scheduleBind calls in the
     * constructor, the connection callbacks or bindCoreService.
     */
    private final Runnable bindRetryTask = new Runnable() {
        @Override
        public void run() {
            AppLog.info(TAG, "bCoreServiceReady:" + coreServiceReady +
                    "mRetryCount:" + retryCount);
            // retryCount is tested before it is incremented, so binds happen at counts 0 through
            // 5. That makes six bindService calls; the next run logs the error and resets the
            // counter to 0.
            if (!coreServiceReady && retryCount <= 5) {
                AppLog.info(TAG, "bindCoreService");
                retryCount++;
                Intent serviceIntent = createServiceIntent();
                // BIND_AUTO_CREATE asks the system to create the service if it is not running; the
                // extra 0x1000 bit is passed to bindService as given.
                context.bindService(serviceIntent, mServiceConnection,
                        Context.BIND_AUTO_CREATE | 0x1000);
            } else {
                if (retryCount > 5) {
                    AppLog.error(TAG, "failed to bind service with max retries");
                }
                // Reached when the core is already ready or the six attempts are used up. Zeroing
                // the count means the next scheduleBind starts over with an immediate post.
                resetRetry();
            }
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        // Order matters here. performServiceDisconnected already posts a bind, resetRetry then
        // removes that post and zeroes the count, and the final scheduleBind posts one bind with
        // no delay, so exactly one attempt is queued.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.debug(TAG, "onServiceDisconnected");
            performServiceDisconnected();
            resetRetry();
            scheduleBind();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.debug(TAG, "onServiceConnected");
            // asInterface turns the raw IBinder into the typed proxy. It must be stored before
            // upgradeAidl, because getAidlVersion reads this field and would otherwise report -1.
            motoDesktopManager = IMotoDesktopManager.MotoDesktopManagerStub.asInterface(service);
            coreServiceReady = true;
            // Drops any bind attempt still queued, since one has just succeeded, and restarts the
            // count for the next time the service is lost.
            resetRetry();
            // The core's AIDL version goes to MotoDesktopCoreFeature before listeners are notified
            // and before the miracastSupported check in setWifiDisplayCallback runs.
            upgradeAidl();
            // Because the version is already known at this point, a listener that calls a
            // flag-gated method from onCoreServiceConnected sees the core's real levels.
            notifyServiceConnected();
            // Done on every connection, because each connection brings a new proxy. With
            // miracastSupported off this only logs.
            setWifiDisplayCallback(wifiDisplayCallback);
            // If the ready-for-connected setting reads true, it is turned back to false each time
            // the core connects.
            if (SettingsUtils.isReadyForConnected(context)) {
                SettingsUtils.setReadyForConnected(context, false);
            }
            // devicesCountSet limits this to the first connection of this instance; a later
            // reconnection leaves the stored device count as it is.
            if (!devicesCountSet) {
                SettingsUtils.setDevicesCount(context, 0);
                devicesCountSet = true;
            }
            // Runs after every connection, reconnections included, so the default display mode is
            // applied again each time the core comes back.
            SettingsUtils.applyDefaultDisplayMode(context);
        }

        // The system reports the binding as dead. It is unbound explicitly, the proxy and ready
        // flag are cleared and a new bind is queued, and only then are listeners told, so they see
        // coreServiceReady false.
        @Override
        public void onBindingDied(ComponentName name) {
            AppLog.debug(TAG, "onBindingDied");
            context.unbindService(mServiceConnection);
            motoDesktopManager = null;
            coreServiceReady = false;
            // retryCount is not reset here. If attempts were already counted when the binding
            // died, the next bind waits 100 ms and counts toward the limit of six.
            scheduleBind();
            notifyBindingDied();
        }
    };

    /**
     * Set on the first onServiceConnected of this instance; starting false means the device count
     * is zeroed once per instance.
     */
    private boolean devicesCountSet;

    /**
     * Guarded by its own monitor. The notify methods copy it under the lock and call listeners
     * outside it, so a listener may add or remove itself while it is being called.
     */
    HashSet<OnCoreServiceConnectionListener> coreServiceListeners = new HashSet<>();

    /**
     * Anonymous subclass of the stub that adds nothing. getVirtualDisplayId sends it to
     * getVirtualDisplayID when the V2 call is unavailable or no V2 callback was given.
     */
    private IVirtualDisplayCallback virtualDisplayCallback = new IVirtualDisplayCallback.VirtualDisplayCallbackStub() {};

    /**
     * Private, so instances come only from getInstance. The application context taken from the
     * argument overwrites the static field.
     */
    private MotoDesktopCoreManager(Context context) {
        AppLog.debug(TAG, "construction");
        this.context = context.getApplicationContext();
        // Uses getMainLooper rather than the calling thread's looper, so construction from a
        // background thread still posts binds to the main thread.
        this.handler = new Handler(context.getMainLooper());
        // With FeatureGate enabled no bind is queued here. A later bindCoreService or scheduleBind
        // call starts one.
        if (!FeatureGate.isEnabled()) {
            scheduleBind();
        }
    }

    /**
     * When the proxy is missing or aidlVersion throws, MotoDesktopCoreFeature.upgradeAidl receives
     * -1.
     */
    private void upgradeAidl() {
        int aidlVersion = getAidlVersion();
        MotoDesktopCoreFeature.upgradeAidl(context, aidlVersion);
    }

    /**
     * Explicit component: unflattenFromString splits the text at the slash into package and class,
     * so the intent can only resolve to that one service.
     */
    private static Intent createServiceIntent() {
        Intent intent = new Intent();
        String pkgName = "com.motorola.mobiledesktop.core";
        String className = "com.motorola.mobiledesktop.core.MotoDesktopService";
        ComponentName cn = ComponentName.unflattenFromString(pkgName + "/" + className);
        intent.setComponent(cn);
        return intent;
    }

    /**
     * Copy-then-call: the set is copied under its lock, and onCoreBindingDied runs on the copy
     * outside the lock, so a listener that removes itself does not disturb the loop.
     */
    private void notifyBindingDied() {
        final HashSet<OnCoreServiceConnectionListener> listeners;
        synchronized (coreServiceListeners) {
            listeners = new HashSet<>(coreServiceListeners);
        }
        for (OnCoreServiceConnectionListener listener : listeners) {
            listener.onCoreBindingDied();
        }
    }

    /**
     * Same copy-then-call pattern. It is called from onServiceConnected after upgradeAidl and
     * before the Wi-Fi Display dispatcher is registered.
     */
    private void notifyServiceConnected() {
        final HashSet<OnCoreServiceConnectionListener> listeners;
        synchronized (coreServiceListeners) {
            listeners = new HashSet<>(coreServiceListeners);
        }
        for (OnCoreServiceConnectionListener listener : listeners) {
            listener.onCoreServiceConnected();
        }
    }

    /**
     * Same pattern. It is reached only through performServiceDisconnected, after the proxy has
     * already been dropped.
     */
    private void notifyServiceDisconnected() {
        final HashSet<OnCoreServiceConnectionListener> listeners;
        synchronized (coreServiceListeners) {
            listeners = new HashSet<>(coreServiceListeners);
        }
        for (OnCoreServiceConnectionListener listener : listeners) {
            listener.onCoreServiceDisconnected();
        }
    }
    /**
     * Unbinds first, so the proxy is null and coreServiceReady false when listeners are told. Its
     * own scheduleBind is later cancelled by resetRetry in onServiceDisconnected and posted again
     * there.
     */
    private void performServiceDisconnected() {
        AppLog.debug(TAG, "performServiceDisconnected");
        unbindCoreService();
        notifyServiceDisconnected();
        scheduleBind();
    }

    /**
     * Replaces any pending attempt rather than queuing a second one. The delay is 0 ms when no
     * attempt has been counted and 100 ms otherwise: with retryCount 3, the next bind runs 100 ms
     * later.
     */
    public void scheduleBind() {
        handler.removeCallbacks(bindRetryTask);
        handler.postDelayed(bindRetryTask, retryCount == 0 ? 0 : 100);
    }

    /**
     * Removes a queued attempt as well as zeroing the count, so resetRetry followed by
     * scheduleBind leaves exactly one immediate attempt.
     */
    private void resetRetry() {
        handler.removeCallbacks(bindRetryTask);
        retryCount = 0;
    }

    /**
     * Returns -1 both when no proxy is bound and when the remote call fails; the exception is only
     * printed.
     */
    private int getAidlVersion() {
        int aidlVersion = -1;
        try {
            if (motoDesktopManager != null) {
                aidlVersion = motoDesktopManager.aidlVersion();
            } else {
                AppLog.debug(TAG, "aidlVersion mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aidlVersion;
    }

    /**
     * Pattern shared by most methods below: a capability flag, then a null check on the proxy,
     * then the remote call inside a catch of every Exception, so a RemoteException never reaches
     * the caller. This one needs miracastSupported.
     */
    public void cancelConnectWifiDisplay() {
        AppLog.debug(TAG, "cancelConnectWifiDisplay ");
        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.cancelConnectWifiDisplay();
                } else {
                    AppLog.debug(TAG, "cancelConnectWifiDisplay mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "cancelConnectWifiDisplay FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also needs miracastSupported. With it off, or with no proxy, nothing is sent and only a
     * debug line is logged.
     */
    public void disconnectWifiDisplay() {
        AppLog.debug(TAG, "disconnectWifiDisplay ");
        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.disconnectWifiDisplay();
                } else {
                    AppLog.debug(TAG, "disconnectWifiDisplay mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "disconnectWifiDisplay FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not gated by any flag. AudioRecord.STATE_UNINITIALIZED is returned when no proxy is bound or
     * the call fails.
     */
    public int getAudioRecordState() {
        int ret = AudioRecord.STATE_UNINITIALIZED;
        try {
            if (motoDesktopManager != null) {
                ret = motoDesktopManager.getAudioRecordState();
            } else {
                AppLog.debug(TAG, "getAudioRecordState mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Gated by unassignedAidlFlag. Without it, without a proxy or on failure, the result is
     * TelephonyManager.CALL_STATE_IDLE, the same value a phone with no call reports.
     */
    public int getCallState() {
        int ret = TelephonyManager.CALL_STATE_IDLE;
        try {
            if (unassignedAidlFlag) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.getCallState();
                } else {
                    AppLog.debug(TAG, "getCallState mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "getCallState FEATURE_REMOVE_READY_PHONE_STATE_PERMISSION is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null when miracastSupported is off, no proxy is bound or the call fails; otherwise
     * it returns whatever the core returns, null included.
     */
    public MotoWifiDisplay getConnectedWifiDisplay() {
        AppLog.debug(TAG, "getConnectedWifiDisplay ");
        MotoWifiDisplay ret = null;
        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.getConnectedWifiDisplay();
                } else {
                    AppLog.debug(TAG, "getConnectedWifiDisplay mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "getConnectedWifiDisplay FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Defaults to 2 unless aidlLevel12Supported holds and the call succeeds. Here the try sits
     * inside the null check, and a failure is swallowed without a log.
     */
    public int getCurrentUserPointerSize() {
        int pointerSize = 2;
        if (aidlLevel12Supported) {
            if (motoDesktopManager != null) {
                try {
                    pointerSize = motoDesktopManager.getCurrentUserPointerSize();
                } catch (Exception e) {
                }
            } else {
                AppLog.error(TAG, "getCurrentUserPointerSize MotoDesktopManager is null");
            }
        }
        return pointerSize;
    }

    /**
     * Defaults to -1 unless aidlLevel66Supported holds. getDesktopDisplayId and
     * getCurrentDisplayId both return this value.
     */
    public int getFocusDisplayId() {
        int ret = -1;
        try {
            if (aidlLevel66Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.getFocusDisplayId();
                } else {
                    AppLog.debug(TAG, "getFocusDisplayId mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Not flag-gated; returns null with no proxy or on failure. getPrimaryClipDescription below
     * follows the same rule.
     */
    public ClipData getPrimaryClip() {
        ClipData ret = null;
        try {
            if (motoDesktopManager != null) {
                ret = motoDesktopManager.getPrimaryClip();
            } else {
                AppLog.debug(TAG, "getPrimaryClip mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public ClipDescription getPrimaryClipDescription() {
        ClipDescription ret = null;
        try {
            if (motoDesktopManager != null) {
                ret = motoDesktopManager.getPrimaryClipDescription();
            } else {
                AppLog.debug(TAG, "getPrimaryClipDescription mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Defaults to 1, not the 2 of getCurrentUserPointerSize. It needs aidlLevel38Supported, and
     * failures are swallowed without a log.
     */
    public int getR4PcPointerSize() {
        int pointerSize = 1;
        try {
            if (aidlLevel38Supported) {
                if (motoDesktopManager != null) {
                    pointerSize = motoDesktopManager.getR4PcPointerSize();
                } else {
                    AppLog.error(TAG, "getR4PcPointerSize MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
        return pointerSize;
    }

    /**
     * Plain read of a field that the connection callbacks write on the main thread;
     * isCoreServiceConnected and isServiceConnected return it too.
     */
    public boolean isCoreServiceReady() {
        return coreServiceReady;
    }

    /**
     * Returns null, not an empty list, when aidlLevel52Supported is off, no proxy is bound or the
     * call fails. findTask and getRunningTasks rely on this result.
     */
    public List<MotoRunningTaskInfoNew> getRunningTaskInfos() {
        AppLog.debug(TAG, "getRunningTaskInfos:" + aidlLevel52Supported);
        List<MotoRunningTaskInfoNew> taskInfos = null;
        try {
            if (aidlLevel52Supported) {
                if (motoDesktopManager != null) {
                    taskInfos = motoDesktopManager.getRunningTaskInfos();
                } else {
                    AppLog.error(TAG, "getRunningTaskInfos MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
        return taskInfos;
    }

    /**
     * Returns null unless unassignedAidlFlag holds and the core answers; a failure is logged as an
     * error with the exception text.
     */
    public String getSerial() {
        String ret = null;
        try {
            if (unassignedAidlFlag) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.getSerial();
                } else {
                    AppLog.error(TAG, "getSerial MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getSerial error" + e.toString());
        }
        return ret;
    }

    /**
     * Needs aidlLevel34Supported, like the other soft AP calls. The flag is tested outside the
     * try, which guards only the remote call.
     */
    public SoftApConfiguration getSoftApConfiguration() {
        SoftApConfiguration ret = null;
        if (aidlLevel34Supported) {
            try {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.getSoftApConfiguration();
                } else {
                    AppLog.error(TAG, "getSoftApConfiguration MotoDesktopManager is null");
                }
            } catch (Exception e) {
                AppLog.error(TAG, "getSoftApConfiguration error: " + e.toString());
            }
        }
        return ret;
    }

    /**
     * Returns -1 when aidlLevel13Supported is off or the call fails. getCoreFlags,
     * getTetheringFlags and getUsbFunctions all return this value.
     */
    public long getUsbCurrentFunctions() {
        long usbFunctions = -1;
        try {
            if (aidlLevel13Supported) {
                if (motoDesktopManager != null) {
                    usbFunctions = motoDesktopManager.getUsbCurrentFunctions();
                } else {
                    AppLog.error(TAG, "getUsbCurrentFunctions MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
        return usbFunctions;
    }

    /**
     * Needs aidlLevel36Supported. The same false covers unsupported, unbound and failed calls;
     * isTethering returns this result.
     */
    public boolean isTetheringStarted() {
        boolean ret = false;
        try {
            if (aidlLevel36Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.isTetheringStarted();
                } else {
                    AppLog.error(TAG, "isTetheringStarted MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "isTetheringStarted error: " + e.toString());
        }
        return ret;
    }

    /**
     * Gated by miracastSupported like the other Wi-Fi Display calls; every path except a
     * successful answer gives false.
     */
    public boolean isWifiDisplayConnecting() {
        AppLog.debug(TAG, "isWifiDisplayConnecting ");
        boolean ret = false;
        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.isWifiDisplayConnecting();
                } else {
                    AppLog.debug(TAG, "isWifiDisplayConnecting mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "isWifiDisplayConnecting FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reports the core's switch state. setWifiDisplaySwitch, turnOnMiracast and turnOffMiracast
     * change that state.
     */
    public boolean isWifiDisplaySwitchOn() {
        AppLog.debug(TAG, "isWifiDisplaySwitchOn ");
        boolean ret = false;

        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.isWifiDisplaySwitchOn();
                } else {
                    AppLog.debug(TAG, "isWifiDisplaySwitchOn mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "isWifiDisplaySwitchOn FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Starts as an empty array, so callers get a zero-length result rather than null when
     * aidlLevel30Supported is off or the call fails; a null from the core itself is passed
     * through.
     */
    public String[] listInterfaces() {
        String ret[] = new String[0];
        try {
            if (aidlLevel30Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.listInterfaces();
                } else {
                    AppLog.error(TAG, "listInterfaces MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "listInterfaces error: " + e.toString());
        }
        return ret;
    }

    /**
     * Needs aidlLevel62Supported and returns null otherwise; getTrackpadLayoutParams returns the
     * same value.
     */
    public android.view.WindowManager.LayoutParams obtainPreventFocusWindowLayoutParams() {
        android.view.WindowManager.LayoutParams ret = null;
        try {
            if (aidlLevel62Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.obtainPreventFocusWindowLayoutParams();
                } else {
                    AppLog.error(TAG, "requestMotoPreventFocusWindowFlags MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Starts as an empty ArrayList, so an unsupported or unbound core gives an empty list; on
     * success the core's list replaces it.
     */
    public List<MotoWifiDisplay> queryWifiDisplayDevice() {
        AppLog.debug(TAG, "queryWifiDisplayDevice ");
        List<MotoWifiDisplay> ret = new ArrayList<>();
        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.queryWifiDisplayDevice();
                } else {
                    AppLog.debug(TAG, "queryWifiDisplayDevice mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "queryWifiDisplayDevice FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Not flag-gated; the call goes out whenever a proxy is bound.
     */
    public void releaseAudioRecord() {
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.releaseAudioRecord();
            } else {
                AppLog.debug(TAG, "releaseAudioRecord mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs aidlLevel59Supported, as all dial-call, IP-call and mic track methods do;
     * stopDialCallCoreRecording routes here.
     */
    public void releaseAudioTrackForDialCall() {
        try {
            if (aidlLevel59Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.releaseAudioTrackForDialCall();
                } else {
                    AppLog.debug(TAG, "releaseAudioTrackForDialCall mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paired with createAudioTrackForIpCall and writeAudioTrackDataForIpCall; stopPcCoreRecording
     * routes here.
     */
    public void releaseAudioTrackForIpCall() {
        try {
            if (aidlLevel59Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.releaseAudioTrackForIpCall();
                } else {
                    AppLog.debug(TAG, "releaseAudioTrackForIpCall mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paired with createAudioTrackForMic and writeAudioTrackDataForMic; stopCoreRecording routes
     * here.
     */
    public void releaseAudioTrackForMic() {
        try {
            if (aidlLevel59Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.releaseAudioTrackForMic();
                } else {
                    AppLog.debug(TAG, "releaseAudioTrackForMic mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gated by miracastSupported rather than a numbered level; onLocationEnabled and
     * enableLocation are aliases.
     */
    public void setLocationEnabled() {
        AppLog.debug(TAG, "setLocationEnabled ");
        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setLocationEnabled();
                } else {
                    AppLog.debug(TAG, "setLocationEnabled mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "setLocationEnabled FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not flag-gated; only the proxy check stands between the caller and the core.
     */
    public void setRdpAudioStartRecord() {
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.setRdpAudioStartRecord();
            } else {
                AppLog.debug(TAG, "setRdpAudioStartRecord mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not flag-gated; setAudioCaptureEnabled(true) routes here.
     */
    public void startAudioRecording() {
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.startAudioRecording();
            } else {
                AppLog.debug(TAG, "startAudioRecording mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as the remote call returns without an exception. The core call returns
     * nothing, so true means only that the request was sent.
     */
    public boolean startWifiDisplayScan() {
        AppLog.debug(TAG, "startWifiDisplayScan ");
        boolean ret = false;

        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.startWifiDisplayScan();
                    ret = true;
                } else {
                    AppLog.debug(TAG, "startWifiDisplayScan mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "startWifiDisplayScan FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The outer test passes whenever a proxy is bound, whatever unassignedAidlFlag holds. Only
     * with no proxy does the flag decide which message is logged.
     */
    public void stopAudioRecording() {
        try {
            if (unassignedAidlFlag || motoDesktopManager != null) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.stopAudioRecording();
                } else {
                    AppLog.debug(TAG, "stopAudioRecording mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "stopAudioRecording FEATURE_AUDIO_PERFORMANCE_OPTIMIZATION is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gated by miracastSupported; disableHotspot routes here.
     */
    public void stopHotspot() {
        AppLog.debug(TAG, "stopHotspot ");
        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.stopHotspot();
                } else {
                    AppLog.debug(TAG, "stopHotspot mMotoDesktopManager is null");
                }

            } else {
                AppLog.debug(TAG, "stopHotspot FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs aidlLevel34Supported and returns the core's own boolean.
     */
    public boolean stopSoftAp() {
        boolean ret = false;
        if (aidlLevel34Supported) {
            try {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.stopSoftAp();
                } else {
                    AppLog.error(TAG, "stopSoftAp MotoDesktopManager is null");
                }
            } catch (Exception e) {
                AppLog.error(TAG, "stopSoftAp error: " + e.toString());
            }
        }

        return ret;
    }

    /**
     * The local set of tethered interfaces is emptied only after the remote call returns, so a
     * failed call leaves it as it was. True means the call went out.
     */
    public boolean stopTethering() {
        boolean ret = false;
        try {
            if (aidlLevel30Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.stopTethering();
                    tetheredInterfaces.clear();
                    ret = true;
                } else {
                    AppLog.error(TAG, "stopTethering MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "stopTethering error: " + e.toString());
        }
        return ret;
    }

    /**
     * Mirrors startWifiDisplayScan: true once the request has been sent.
     */
    public boolean stopWifiDisplayScan() {
        AppLog.debug(TAG, "stopWifiDisplayScan ");
        boolean ret = false;

        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.stopWifiDisplayScan();
                    ret = true;
                } else {
                    AppLog.debug(TAG, "stopWifiDisplayScan mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "stopWifiDisplayScan FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Does nothing unless coreServiceReady is true, so a second call makes no second unbind. It
     * queues no new bind; performServiceDisconnected does that after calling it.
     */
    public void unbindCoreService() {
        if (coreServiceReady) {
            AppLog.debug(TAG, "unBindService");
            // Android does not call onServiceDisconnected for an explicit unbindService, so the
            // proxy and ready flag are cleared by hand right after.
            context.unbindService(mServiceConnection);

            motoDesktopManager = null;
            coreServiceReady = false;
        }
    }

    /**
     * Needs aidlLevel34Supported. It takes no argument, unlike registerSoftApCallback.
     */
    public void unregisterSoftApCallback() {
        if (aidlLevel34Supported) {
            try {
                if (motoDesktopManager != null) {
                    motoDesktopManager.unregisterSoftApCallback();
                } else {
                    AppLog.error(TAG, "unregisterSoftApCallback MotoDesktopManager is null");
                }
            } catch (Exception e) {
                AppLog.error(TAG, "unregisterSoftApCallback error: " + e.toString());
            }
        }
    }

    /**
     * Needs aidlLevel37Supported. It sends the current uptime in milliseconds as the event time,
     * with 2 and "r4" as the last two arguments.
     */
    public void wakeUpDisplay(int displayId) {
        AppLog.debug(TAG, "wakeUpDisplay " + displayId);
        if (aidlLevel37Supported) {
            try {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wakeUpDisplayGroup(displayId,
                            SystemClock.uptimeMillis(), 2, "r4");
                } else {
                    AppLog.debug(TAG, "wakeUpDisplay mMotoDesktopManager is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppLog.debug(TAG, "FEATURE_DISPLAY_POWER is false");
        }
    }

    /**
     * Needs aidlLevel8Supported; the first argument to the core is always 1. setPointerVisible is
     * an alias.
     */
    public void setShowPointer(boolean enabled) {
        if (aidlLevel8Supported) {
            try {
                if (motoDesktopManager != null) {
                    AppLog.debug(TAG, "setShowPointer: " + enabled);
                    motoDesktopManager.setShowPointer(1, enabled);
                } else {
                    AppLog.debug(TAG, "setShowPointer mMotoDesktopManager is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not flag-gated. notifyAudioIdle sends false through here, and setRfAudioActive passes its
     * own value on.
     */
    public void setRdpAudioActivatedState(boolean activated) {
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.setRdpAudioActivatedState(activated);
            } else {
                AppLog.debug(TAG, "setRdpAudioActivatedState mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 unless the core sends back a display id. The flag word may be widened before the
     * call, and the V2 path is taken only when aidlLevel33Supported holds and a V2 callback was
     * given.
     */
    public int getVirtualDisplayId(String name, int width, int height, int densityDpi, Surface surface, int flag, IVirtualDisplayCallbackV2 v2) {
        int ret = -1;
        try {
            if (motoDesktopManager != null) {
                // older cores: add the extra display flags unless bit 0x10 is set
                if (!aidlLevel16Supported && ((flag & 0x10) == 0)) {
                    // 0x40|0x200|0x400|0x800|0x1000 is 0x1E40. A flag of 0x1 therefore goes out as
                    // 0x1E41, while 0x11 has bit 0x10 set and goes out unchanged.
                    flag = flag | 0x40 | 0x200 | 0x400 | 0x800 | 0x1000;
                }
                if (aidlLevel33Supported && v2 != null) {
                    ret = motoDesktopManager.getVirtualDisplayIdV2(v2, name, width, height, densityDpi, surface, flag);
                } else {
                    // Fallback path: the shared virtualDisplayCallback is sent in place of the
                    // caller's callback, so the caller's v2 is not passed to the core here.
                    ret = motoDesktopManager.getVirtualDisplayID(virtualDisplayCallback, name, width, height, densityDpi, surface, flag);
                }
            } else {
                AppLog.debug(TAG, "getVirtualDisplayID mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Not flag-gated; removeTaskBarItem and removeTaskbarStatus both route here.
     */
    public void removeDesktopIcon(String pkg, int displayId) {
        AppLog.debug(TAG, "removeDesktopIcon - slot:" + pkg + ", displayId:" + displayId);
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.removeDesktopIcon(pkg, displayId);
            } else {
                AppLog.debug(TAG, "removeDesktopIcon mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs unassignedAidlFlag; returns false when unsupported, unbound or failed.
     */
    public boolean isRestrictedDisplay(int displayId) {
        boolean ret = false;
        try {
            if (unassignedAidlFlag) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.isRestrictedDisplay(displayId);
                } else {
                    AppLog.error(TAG, "isRestrictedDisplay MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Not flag-gated. releaseVirtualDisplay is a separate remote call with the same shape.
     */
    public void releaseDisplay(int displayId) {
        AppLog.debug(TAG, "releaseDisplay, displayId = " + displayId);
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.releaseDisplay(displayId);
            } else {
                AppLog.debug(TAG, "releaseDisplay mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking: the first test runs without the lock, so later calls take no lock,
     * and the second test inside the lock stops two threads from both constructing. Only the first
     * caller's context is used; later arguments are ignored.
     */
    public static MotoDesktopCoreManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MotoDesktopCoreManager.class) {
                if (instance == null) {
                    instance = new MotoDesktopCoreManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Gated by miracastSupported; returns the core's answer, or false.
     */
    public boolean setWifiEnabled(boolean enabled) {
        AppLog.debug(TAG, "setWifiEnabled enabled=" + enabled);
        boolean ret = false;
        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.setWifiEnabled(enabled);
                } else {
                    AppLog.debug(TAG, "setWifiEnabled mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "setWifiEnabled FEATURE_CORE_MIRACAST is not support");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Needs aidlLevel37Supported. It sends the uptime as the event time followed by 0 and 0;
     * lockDisplay is an alias.
     */
    public void goToSleepDisplay(int displayId) {
        AppLog.debug(TAG, "goToSleepDisplay " + displayId);
        if (aidlLevel37Supported) {
            try {
                if (motoDesktopManager != null) {
                    motoDesktopManager.goToSleepDisplayGroup(displayId,
                            SystemClock.uptimeMillis(), 0, 0);
                } else {
                    AppLog.debug(TAG, "goToSleepDisplay mMotoDesktopManager is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppLog.debug(TAG, "FEATURE_DISPLAY_POWER is false");
        }
    }

    /**
     * Needs aidlLevel56Supported, the same level as the other per-user calls.
     */
    public boolean isAppCloneUser(int userId) {
        boolean isApp = false;
        try {
            if (aidlLevel56Supported) {
                if (motoDesktopManager != null) {
                    isApp = motoDesktopManager.isAppCloneUser(userId);
                } else {
                    AppLog.debug(TAG, "isAppCloneUser mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isApp;
    }

    /**
     * Not flag-gated; setCallAudioCapture routes here.
     */
    public void setRdpAudioRecordingCallState(boolean callState) {
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.setRdpAudioRecordingCallState(callState);
            } else {
                AppLog.debug(TAG, "setRdpAudioRecordingCallState mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs unassignedAidlFlag; failures are swallowed without a log.
     */
    public void removeTask(int taskId) {
        AppLog.debug(TAG, "removeTask taskId=" + taskId);
        try {
            if (unassignedAidlFlag) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.removeTask(taskId);
                } else {
                    AppLog.error(TAG, "removeTask MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Not flag-gated; setPointerPosition routes here with the same arguments.
     */
    public void setRdpPointerPosition(int displayId, int cursor) {
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.setRdpPointerPosition(displayId, cursor);
            } else {
                AppLog.debug(TAG, "setRdpPointerPosition mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs aidlLevel28Supported; every other path gives false with nothing logged.
     * isDesktopDisplay and isManagedDisplay both return this.
     */
    public boolean isReadyForDisplay(int displayId) {
        try {
            if (aidlLevel28Supported) {
                if (motoDesktopManager != null) {
                    return motoDesktopManager.isReadyForDisplay(displayId);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Needs aidlLevel25Supported; putInt routes here.
     */
    public void putIntToMotorolaSystemSettings(String key, int value) {
        try {
            if (aidlLevel25Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.putIntToMotorolaSystemSettings(key, value);
                } else {
                    AppLog.debug(TAG, "putIntToMotorolaSystemSettings mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Not flag-gated; the display id is only logged and forwarded.
     */
    public void releaseVirtualDisplay(int displayId) {
        AppLog.debug(TAG, "releaseVirtualDisplay, displayId = " + displayId);
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.releaseVirtualDisplay(displayId);
            } else {
                AppLog.debug(TAG, "releaseVirtualDisplay mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not flag-gated, unlike setShowPointer, which needs aidlLevel8Supported.
     */
    public void setShowRdpPointer(boolean show) {
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.setShowRdpPointer(show);
            } else {
                AppLog.debug(TAG, "setShowRdpPointer mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gated by miracastSupported; turnOnMiracast and turnOffMiracast pass true and false.
     */
    public void setWifiDisplaySwitch(boolean switchOn) {
        AppLog.debug(TAG, "setWifiDisplaySwitch ");
        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setWifiDisplaySwitch(switchOn);
                } else {
                    AppLog.debug(TAG, "setWifiDisplaySwitch mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "setWifiDisplaySwitch FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 with no log when appStreamCapabilityEnabled is off. The V2 callback is passed on
     * as given, even when null.
     */
    public int createVirtualDisplay(String name, int width, int height, int densityDpi, Surface surface, int flags, IVirtualDisplayCallbackV2 v2) {
        int ret = -1;
        try {
            if (motoDesktopManager != null) {
                // Gated by appStreamCapabilityEnabled, not appStreamCapabilityActive; the two
                // unique-id association methods use the other flag.
                if (appStreamCapabilityEnabled) {
                    ret = motoDesktopManager.createVirtualDisplay(v2, name, width, height, densityDpi, surface, flags);
                }
            } else {
                AppLog.debug(TAG, "createVirtualDisplay mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Not flag-gated, unlike the system-settings int setter above, which needs
     * aidlLevel25Supported.
     */
    public void putIntToMotorolaSettings(String key, int value) {
        AppLog.debug(TAG, "putIntToMotorolaSettings - key:" + key + ", value:" + value);
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.putIntToMotorolaSettings(key, value);
            } else {
                AppLog.debug(TAG, "putIntToMotorolaSettings mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Wi-Fi Direct actions all need aidlLevel14Supported and report only through the given
     * IActionListener; failures are swallowed without a log. removeGroup is an alias.
     */
    public void wifiDirectRemoveGroup(IActionListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectRemoveGroup(listener);
                } else {
                    AppLog.error(TAG, "wifiDirectRemoveGroup MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the core's array, or null when no proxy is bound or the call fails;
     * getTaskBarItemInfo is an alias.
     */
    public int[] queryDesktopIcon(String pkg, int displayId) {
        AppLog.debug(TAG, "queryDesktopIcon - slot:" + pkg + " displayId:" + displayId);
        try {
            if (motoDesktopManager != null) {
                return motoDesktopManager.queryDesktopIcon(pkg, displayId);
            } else {
                AppLog.debug(TAG, "queryDesktopIcon mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * There are two sources. With aidlLevel68Supported the core answers for the display; without
     * it the fallback asks ActivityManager for the single top task of the device and never uses
     * displayId.
     */
    public MotoRunningTaskInfoNew getTopTaskInfo(int displayId) {
        try {
            if (aidlLevel68Supported) {
                if (motoDesktopManager != null) {
                    return motoDesktopManager.getTopTaskInfo(displayId);
                } else {
                    AppLog.debug(TAG, "getTopTaskInfo mMotoDesktopManager is null");
                }
            } else {
                // getRunningTasks(1) limits the answer to one task. An empty list makes get(0)
                // throw, and the outer catch turns that into null.
                List<ActivityManager.RunningTaskInfo> topActivityInfoList = ((ActivityManager) MobileDesktopApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
                ActivityManager.RunningTaskInfo activityInfo = topActivityInfoList.get(0);
                ComponentName componentName = activityInfo.topActivity;
                AppLog.debug(TAG, "getTopTaskInfo pkg:" + componentName.getPackageName());
                // Only packageName is filled in; every other field of the returned object keeps
                // its default.
                MotoRunningTaskInfoNew mrtin = new MotoRunningTaskInfoNew();
                mrtin.packageName = componentName.getPackageName();
                return mrtin;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The interface leaves the local set only after the core call returns. Removing a name that
     * was never added changes nothing.
     */
    public boolean untetherInterface(String iface) {
        boolean ret = false;
        try {
            if (aidlLevel30Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.untetherInterface(iface);
                    tetheredInterfaces.remove(iface);
                    ret = true;
                } else {
                    AppLog.error(TAG, "untetherInterface MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "untetherInterface error: " + e.toString());
        }
        return ret;
    }

    /**
     * Needs aidlLevel24Supported; failures are only printed.
     */
    public void putSystemSettingString(String Name, String value) {

        try {
            if (aidlLevel24Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.putSystemSettingString(Name, value);
                } else {
                    AppLog.debug(TAG, "putSystemSettingString mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs aidlLevel56Supported and a bound proxy, otherwise it returns -1. The V3 callback goes
     * to the core as given.
     */
    public int createVirtualDisplayForMultiUser(String name, int width, int height, int densityDpi, Surface surface, int flags, IVirtualDisplayCallbackV3 v3) {
        int ret = -1;
        try {
            if (motoDesktopManager != null) {
                if (aidlLevel56Supported) {
                    ret = motoDesktopManager.createVirtualDisplayForMultiUser(v3, name, width, height, densityDpi, surface, flags);
                }
            } else {
                AppLog.debug(TAG, "createVirtualDisplayForMultiUser mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Needs aidlLevel7Supported. Only RemoteException is caught here, so any other runtime
     * exception from the proxy reaches the caller.
     */
    public void resizeVirtualDisplay(int width, int height, int densityDpi) {
        if (aidlLevel7Supported) {
            if (motoDesktopManager != null) {
                try {
                    motoDesktopManager.resizeVirtualDisplay(width, height, densityDpi);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                AppLog.debug(TAG, "resizeVirtualDisplay mMotoDesktopManager is null");
            }
        }
    }

    /**
     * Same gate and null result as getRunningTaskInfos, but for one display;
     * getRunningTasksOnDisplay converts its result.
     */
    public List<MotoRunningTaskInfoNew> getRunningTaskInfosByDisplayId(int displayId) {
        AppLog.debug(TAG, "getRunningTaskInfosByDisplayId");
        List<MotoRunningTaskInfoNew> taskInfos = null;
        try {
            if (aidlLevel52Supported) {
                if (motoDesktopManager != null) {
                    taskInfos = motoDesktopManager.getRunningTaskInfosByDisplayId(displayId);
                } else {
                    AppLog.error(TAG, "getRunningTaskInfosByDisplayId MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
        return taskInfos;
    }

    /**
     * Needs aidlLevel9Supported and returns null otherwise.
     */
    public MotoDisplay getMotoDisplay(int displayId) {
        MotoDisplay ret = null;
        if (aidlLevel9Supported) {
            try {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.getMotoDisplay(displayId);
                } else {
                    AppLog.debug(TAG, "getMotoDisplay mMotoDesktopManager is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Not flag-gated, unlike sendKeyEvent, which needs aidlLevel62Supported.
     */
    public void sendKeySync(KeyEvent event, int displayId) {
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.sendKeySync(event, displayId);
            } else {
                AppLog.debug(TAG, "sendKeySync mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts as {0, 0}, so an unsupported or unbound core reports the origin; a null from the core
     * is passed through. getPointerPosition is an alias.
     */
    public float[] getLastMousePosition(int displayId) {
        float[] ret = new float[2];
        try {
            if (aidlLevel62Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.getLastMousePosition(displayId);
                } else {
                    AppLog.error(TAG, "getLastMousePosition MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Defaults to Configuration.UI_MODE_TYPE_UNDEFINED and needs aidlLevel28Supported; nothing is
     * logged on any path.
     */
    public int getDisplayUiMode(int displayId) {
        int ret = Configuration.UI_MODE_TYPE_UNDEFINED;
        try {
            if (aidlLevel28Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.getDisplayUiMode(displayId);
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Not flag-gated. setVirtualDisplaySurfaceByDisplayId is the per-display form and is gated by
     * aidlLevel48Supported.
     */
    public void setVirtualDisplaySurface(Surface surface) {
        AppLog.debug(TAG, "setVirtualDisplaySurface");
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.setVirtualDisplaySurface(surface);
            } else {
                AppLog.debug(TAG, "setVirtualDisplaySurface mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * aidlLevel14Supported gate; stopPeerDiscovery is an alias.
     */
    public void wifiDirectStopPeerDiscovery(IActionListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectStopPeerDiscovery(listener);
                } else {
                    AppLog.error(TAG, "wifiDirectStopPeerDiscovery MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * appStreamCapabilityActive gates this method and addUniqueIdAssociation; failures are
     * swallowed without a log.
     */
    public void removeUniqueIdAssociation(String bundleId) {
        try {
            if (appStreamCapabilityActive) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.removeUniqueIdAssociation(bundleId);
                } else {
                    AppLog.error(TAG, "removeUniqueIdAssociation MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Not flag-gated; the event goes to the core with the display id as given.
     */
    public void sendPointerSync(MotionEvent event, int displayId) {
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.sendPointerSync(event, displayId);
            } else {
                AppLog.debug(TAG, "sendPointerSync mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The interface joins the local set only after the core call returns, so the set lists just
     * the interfaces tethered through this object without an exception. addInterface calls this as
     * its last step.
     */
    public boolean tetherInterface(String iface) {
        boolean ret = false;
        try {
            if (aidlLevel30Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.tetherInterface(iface);
                    tetheredInterfaces.add(iface);
                    ret = true;
                } else {
                    AppLog.error(TAG, "tetherInterface MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "tetherInterface error: " + e.toString());
        }
        return ret;
    }

    /**
     * Needs aidlLevel59Supported and returns the core's answer; startCoreRecording calls this with
     * STREAM_VOICE_CALL.
     */
    public boolean createAudioTrackForMic(int streamType, int sampleRateInHz, int channelConfig) {
        boolean ret = false;
        try {
            if (aidlLevel59Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.createAudioTrackForMic(streamType, sampleRateInHz, channelConfig);
                } else {
                    AppLog.debug(TAG, "createAudioTrackForMic mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Not flag-gated; the authorization result is forwarded as given.
     */
    public void notifyAuthorized(int displayId, boolean authorized) {
        AppLog.debug(TAG, "notifyAuthorized, displayId:" + displayId + "," + "authorized:");
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.notifyAuthorized(displayId, authorized);
            } else {
                AppLog.debug(TAG, "notifyAuthorized mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not flag-gated; pairs with addPrimaryClipChangedListener.
     */
    public void removePrimaryClipChangedListener(IRdpPimaryClipChangedListener listener) {
        AppLog.debug(TAG, "removePrimaryClipChangedListener");
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.removePrimaryClipChangedListener(listener);
            } else {
                AppLog.debug(TAG, "removePrimaryClipChangedListener mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when aidlLevel59Supported is off, no proxy is bound or the call fails; on success
     * it returns the core's count. writeCoreAudio is an alias.
     */
    public int writeAudioTrackDataForMic(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        int ret = -1;
        try {
            if (aidlLevel59Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.writeAudioTrackDataForMic(audioData, offsetInBytes, sizeInBytes);
                } else {
                    AppLog.debug(TAG, "writeAudioTrackDataForMic mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same rules as writeAudioTrackDataForMic, for the IP-call track; writePcAudio is an alias.
     */
    public int writeAudioTrackDataForIpCall(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        int ret = -1;
        try {
            if (aidlLevel59Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.writeAudioTrackDataForIpCall(audioData, offsetInBytes, sizeInBytes);
                } else {
                    AppLog.debug(TAG, "writeAudioTrackDataForIpCall mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Not flag-gated; registerRdpPointerStateChangedListener is an alias.
     */
    public void registerOnRdpPointerStateChangedListener(IRdpPointerStateChangedListener listener) {
        AppLog.debug(TAG, "registerOnRdpPointerStateChangedListener");
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.registerOnRdpPointerStateChangedListener(listener);
            } else {
                AppLog.debug(TAG, "registerOnRdpPointerStateChangedListener mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the ServiceConnection callbacks, which Android delivers on the main thread, and
     * by addCoreServiceListener on the caller's own thread.
     */
    public interface OnCoreServiceConnectionListener {
        void onCoreBindingDied();

        void onCoreServiceConnected();

        void onCoreServiceDisconnected();
    }

    /**
     * A listener added while the core is ready is told at once, on the caller's thread and with
     * the set's lock held. Adding the same listener again does nothing and does not repeat that
     * call; null is ignored.
     */
    public void addCoreServiceListener(MotoDesktopCoreManager.OnCoreServiceConnectionListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (coreServiceListeners) {
            if (!coreServiceListeners.contains(listener)) {
                coreServiceListeners.add(listener);
                if (coreServiceReady) {
                    listener.onCoreServiceConnected();
                }
            }

            return;
        }
    }

    /**
     * Starts as an empty Rect with all edges zero; needs aidlLevel62Supported.
     */
    public android.graphics.Rect getFocusedWindowRect(int displayId) {
        android.graphics.Rect ret = new android.graphics.Rect();
        try {
            if (aidlLevel62Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.getFocusedWindowRect(displayId);
                } else {
                    AppLog.error(TAG, "getFocusedWindowRect MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Without unassignedAidlFlag the local PackageManager answers and userId is ignored. With the
     * flag the core answers for that user, or the result is null when no proxy is bound.
     */
    public Intent getLaunchIntentForPackage(String packageName, int userId) {
        Intent intent = null;
        try {
            if (!unassignedAidlFlag) {
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            } else if (motoDesktopManager != null) {
                intent = motoDesktopManager.getLaunchIntentForPackage(packageName, userId);
            } else {
                AppLog.debug(TAG, "getLaunchIntentForPackage mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Not flag-gated; pairs with getPrimaryClip.
     */
    public void setPrimaryClip(ClipData clip) {
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.setPrimaryClip(clip);
            } else {
                AppLog.debug(TAG, "setPrimaryClip mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Equality rests only on key. Two callbacks of any subclass with the same key are equal, so
     * the set keeps the first one registered, and removeWifiDisplayCallback removes it given any
     * object with that key. Two null keys are equal too.
     */
    public static abstract class WifiDisplayCallback {
        protected String key;

        protected WifiDisplayCallback(String key) {
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (!(o instanceof WifiDisplayCallback)) return false;

            WifiDisplayCallback that = (WifiDisplayCallback) o;
            return Objects.equals(key, that.key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key);
        }

        public abstract void onRefreshDevices(List<MotoWifiDisplay> motoWifiDisplays);
        public abstract void onConnectError();

        public abstract void onCancelConnect();
    }

    /**
     * Null is ignored; removing a listener that was never added changes nothing.
     */
    public void removeCoreServiceListener(MotoDesktopCoreManager.OnCoreServiceConnectionListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (coreServiceListeners) {
            coreServiceListeners.remove(listener);
        }
    }

    /**
     * Not flag-gated; returns the core's answer, or false.
     */
    public boolean createAudioRecord(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        boolean ret = false;
        try {
            if (motoDesktopManager != null) {
                ret = motoDesktopManager.createAudioRecord(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
            } else {
                AppLog.debug(TAG, "createAudioRecord mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Needs unassignedAidlFlag; listen and listenCallState are aliases.
     */
    public void listenCallStateChange(ICallStateListener listener, int listenerEvent) {
        try {
            if (unassignedAidlFlag) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.listenCallStateChange(listener, listenerEvent);
                } else {
                    AppLog.debug(TAG, "listenCallStateChange mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "listenCallStateChange FEATURE_REMOVE_READY_PHONE_STATE_PERMISSION is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs aidlLevel7Supported. As in resizeVirtualDisplay, only RemoteException is caught.
     */
    public void setVirtualDisplaySupportedModes(List<MotoDisplayMode> modes) {
        if (aidlLevel7Supported) {
            if (motoDesktopManager != null) {
                try {
                    motoDesktopManager.setVirtualDisplaySupportedModes(modes);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                AppLog.debug(TAG, "setVirtualDisplaySupportedMode mMotoDesktopManager is null");
            }
        }
    }

    /**
     * Uses 1 as the displayId of the two-argument form.
     */
    public void registerOnPointerStateChangedListener(IPointerStateChangedListener listener) {
        registerOnPointerStateChangedListener(1, listener);
    }

    /**
     * Returns -1 when no proxy is bound or the call fails, otherwise the core's count; readAudio
     * is an alias.
     */
    public int readAudioRecordData(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        int ret = -1;
        try {
            if (motoDesktopManager != null) {
                ret = motoDesktopManager.readAudioRecordData(audioData, offsetInBytes, sizeInBytes);
            } else {
                AppLog.debug(TAG, "readAudioRecordData mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Needs aidlLevel8Supported and sends 1 as the first argument, as the one-argument
     * pointer-state registration does.
     */
    public void registerOnPointerPositionChangedListener(IPointerPositionChangedListener listener) {
        if (aidlLevel8Supported) {
            try {
                if (motoDesktopManager != null) {
                    motoDesktopManager.registerOnPointerPositionChangedListener(1, listener);
                } else {
                    AppLog.debug(TAG, "registerOnPointerPositionChangedListener mMotoDesktopManager is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not flag-gated; setRdpCdromEnabled is an alias.
     */
    public void enableRdpcdrom(boolean enable) {
        AppLog.debug(TAG, "enableRdpcdrom, enable = " + enable);
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.enableRdpcdrom(enable);
            } else {
                AppLog.debug(TAG, "enableRdpcdrom mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * aidlLevel14Supported gate; discoverPeers is an alias.
     */
    public void wifiDirectDiscoverPeers(IActionListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectDiscoverPeers(listener);
                } else {
                    AppLog.error(TAG, "wifiDirectDiscoverPeers MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * aidlLevel14Supported gate; createGroup is an alias.
     */
    public void wifiDirectCreateGroup(WifiP2pConfig config, IActionListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectCreateGroup(config, listener);
                } else {
                    AppLog.error(TAG, "wifiDirectCreateGroup MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Not flag-gated, unlike setTetheringFunction, which needs aidlLevel6Supported. The callback
     * goes to the core as given; setUsbLocalOnly is an alias.
     */
    public void setNcmFunction(boolean enable, String gateway, String dns, INcmCallback callback) {
        AppLog.debug(TAG, "setNcmFunction - enable:" + enable);
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.setNcmFunction(enable, gateway, dns, callback);
            } else {
                AppLog.debug(TAG, "setNcmFunction mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            AppLog.debug(TAG, "setNcmFunction exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns a new empty list rather than null when no proxy is bound or the call fails; a null
     * from the core is passed through.
     */
    public java.util.List<MotoDisplayMode> getDesktopSupportedModes(int displayId) {
        try {
            if (motoDesktopManager != null) {
                return motoDesktopManager.getDesktopSupportedModes(displayId);
            } else {
                AppLog.error(TAG, "getDesktopSupportedModes MotoDesktopManager is null");
            }
        } catch (Exception e) {
        }
        return new ArrayList<MotoDisplayMode>();
    }

    /**
     * Needs aidlLevel6Supported; setUsbTethered and setUsbTethering are aliases that pass every
     * argument unchanged.
     */
    public void setTetheringFunction(boolean enable, boolean usb, String gateway, String dns, INcmCallback callback) {
        AppLog.debug(TAG, "setTetheringFunction - enable:" + enable + ", sharedNet:" + usb);
        try {
            if (aidlLevel6Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setTetheringFunction(enable, usb, gateway, dns, callback);
                } else {
                    AppLog.debug(TAG, "setTetheringFunction mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "setTetheringFunction FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            AppLog.debug(TAG, "setTetheringFunction exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Not flag-gated; failures are swallowed without a log. putString, putStringSetting,
     * putSettingString and putSettingValue route here.
     */
    public void putMotoSettingString(String key, String value) {
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.putMotoSettingString(key, value);
            } else {
                AppLog.error(TAG, "putMotoSettingString MotoDesktopManager is null");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs aidlLevel26Supported, the level shared with cancelBondProcess and
     * setPairingConfirmation.
     */
    public boolean removeBond(android.bluetooth.BluetoothDevice device) {
        boolean ret = false;
        try {
            if (aidlLevel26Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.removeBond(device);
                } else {
                    AppLog.error(TAG, "removeBond MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "removeBond error: " + e.toString());
        }
        return ret;
    }

    /**
     * True means the call went out without an exception. It needs aidlLevel30Supported, like the
     * other tethering network calls.
     */
    public boolean setIpForwardingEnabled(boolean enabled) {
        boolean ret = false;
        try {
            if (aidlLevel30Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setIpForwardingEnabled(enabled);
                    ret = true;
                } else {
                    AppLog.error(TAG, "setIpForwardingEnabled MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "setIpForwardingEnabled error: " + e.toString());
        }
        return ret;
    }

    /**
     * Not flag-gated; setRemoveDhcpGateways is an alias.
     */
    public void dhcpRedirect(boolean enable, String gateway, int scopeId) {
        AppLog.debug(TAG, "dhcpRedirect - enable = " + enable + ", ip:" + gateway + ", port:" + scopeId);
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.dhcpRedirect(enable, gateway, scopeId);
            } else {
                AppLog.debug(TAG, "dhcpRedirect mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            AppLog.debug(TAG, "dhcpRedirect exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the call goes out; needs unassignedAidlFlag. requestPermission is an
     * alias.
     */
    public boolean goToPermissionManageSetting(String packageName) {
        AppLog.debug(TAG, "goToPermissionManageSetting");
        boolean ret = false;
        try {
            if (unassignedAidlFlag) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.goToPermissionManageSetting(packageName);
                    ret = true;
                } else {
                    AppLog.error(TAG, "goToPermissionManageSetting MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "goToPermissionManageSetting error: " + e.toString());
        }
        return ret;
    }

    /**
     * Not flag-gated. addTaskBarItem and updateTaskbarStatus both route here, so an update is the
     * same call as an add.
     */
    public void addDesktopIcon(String pkg, int displayId, int actionId, int nightModeId, String actionName, PendingIntent pi) {
        AppLog.debug(TAG, "addDesktopIcon - slot:" + pkg + ", displayId:" + displayId);
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.addDesktopIcon(pkg, displayId, actionId, nightModeId, actionName, pi);
            } else {
                AppLog.debug(TAG, "addDesktopIcon mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs aidlLevel1Supported; updateTileState is an alias.
     */
    public void setConnectState(boolean rdpConnect, boolean cdmaConnect, String wifiAddress) {
        AppLog.debug(TAG,
                "setConnectState - rdpConnected:" + rdpConnect +
                        " otherConnected:" + cdmaConnect + " pcName:" + wifiAddress);
        try {
            if (aidlLevel1Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setConnectState(rdpConnect, cdmaConnect, wifiAddress);
                } else {
                    AppLog.debug(TAG, "setConnectState mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "setConnectState FEATURE_CORE_TILE is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs aidlLevel34Supported and returns the core's answer.
     */
    public boolean startTetheredHotspot(android.net.wifi.SoftApConfiguration config) {
        boolean ret = false;
        if (aidlLevel34Supported) {
            try {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.startTetheredHotspot(config);
                } else {
                    AppLog.error(TAG, "startTetheredHotspot MotoDesktopManager is null");
                }
            } catch (Exception e) {
                AppLog.error(TAG, "startTetheredHotspot error: " + e.toString());
            }
        }

        return ret;
    }

    /**
     * Needs unassignedAidlFlag; failures are swallowed without a log.
     */
    public void startApp(Intent intent, int userid) {
        try {
            if (unassignedAidlFlag) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.startApp(intent, userid);
                } else {
                    AppLog.error(TAG, "startApp MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }


    //add wifi display callback
    public void addWifiDisplayCallback(MotoDesktopCoreManager.WifiDisplayCallback callback) {
        // Accepts any callback, null included. If a callback with the same key is already present,
        // the first one stays; HashSet.add would not replace it anyway.
        AppLog.debug(TAG, "addWifiDisplayCallback: " + callback);
        synchronized (wifiDisplayCallbacks) {
            if (!wifiDisplayCallbacks.contains(callback)) {
                wifiDisplayCallbacks.add(callback);
            }
            AppLog.debug(TAG, "addWifiDisplayCallback mWifiDisplayCallbacks.add end, mWifiDisplayCallbacks=" + wifiDisplayCallbacks);
        }
    }

    /**
     * Three tiers. aidlLevel56Supported stops the package for the given user, aidlLevel49Supported
     * stops it with no user, and below that nothing is sent; forceStopPackage is an alias.
     */
    public void forceStopPackageAsUser(String packageName, int userId) {
        AppLog.debug(TAG, "forceStopPackageAsUser packageName=" + packageName + ", userId=" + userId);
        try {
            if (aidlLevel56Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.forceStopPackageAsUser(packageName, userId);
                } else {
                    AppLog.error(TAG, "forceStopPackageAsUser MotoDesktopManager is null");
                }
            } else if (aidlLevel49Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.forceStopPackage(packageName);
                } else {
                    AppLog.error(TAG, "forceStopPackageAsUser MotoDesktopManager is null 2");
                }
            }
        } catch (Exception e) {

        }

    }

    //set wifi display callback
    private void setWifiDisplayCallback(com.motorola.mobiledesktop.core.IWifiDisplayCallback cb) {
        // Private. The public setWifiDisplayCallback(WifiDisplayCallback) overload only adds to
        // the local set, while this one hands the binder dispatcher to the core from
        // onServiceConnected.
        AppLog.debug(TAG, "setWifiDisplayCallback: " + cb);
        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setWifiDisplayCallback(cb);
                } else {
                    AppLog.debug(TAG, "setWifiDisplayCallback mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "setWifiDisplayCallback FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument order is intent, user, display; startActivityOnDisplayAsUser reorders its own
     * arguments to match.
     */
    public void startAppAsUser(Intent intent, int userid, int displayId) {
        AppLog.debug(TAG, "startAppAsUser");
        try {
            // The per-user calls (virtual displays, package info) come with AIDL level 56.
            if (aidlLevel56Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.startAppAsUser(intent, userid, displayId);
                } else {
                    AppLog.debug(TAG, "startAppAsUser mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once, because the work runs on a new thread; the caller never waits for the
     * database or the core.
     */
    public void connectWifiDisplay(MotoWifiDisplay motoWifiDisplay) {
        AppLog.debug(TAG, "connectWifiDisplay motoWifiDisplay=" + motoWifiDisplay);
        if (miracastSupported) {
            if (motoDesktopManager != null && motoWifiDisplay != null) {

                // The database write comes before the connect call, so the device is recorded even
                // if the connect then throws; any exception on this thread is only printed.
                new Thread(() -> {
                    try {
                        WfdConnectedDeviceDao wfdConnectedDeviceDao = AppDatabase.getInstance(context).wfdConnectedDeviceDao();
                        // Looks the device up by deviceAddress. A known device only gets its time
                        // refreshed; a new one is inserted with status WifiP2pDevice.CONNECTED.
                        WfdConnectedDevice wfdConnectedDevice = wfdConnectedDeviceDao.findByDeviceAddr(motoWifiDisplay.deviceAddress);
                        if (wfdConnectedDevice != null) {
                            AppLog.debug(TAG, "connectWifiDisplay wfdConnectedDevice != null");
                            wfdConnectedDevice.time = System.currentTimeMillis();
                            wfdConnectedDeviceDao.update(wfdConnectedDevice);
                        } else {
                            AppLog.debug(TAG, "connectWifiDisplay insert wfdConnectedDevice");
                            WfdConnectedDevice newWfdConnectedDevice = new WfdConnectedDevice();
                            newWfdConnectedDevice.deviceAddr = motoWifiDisplay.deviceAddress;
                            newWfdConnectedDevice.deviceName = motoWifiDisplay.deviceName;
                            newWfdConnectedDevice.status = WifiP2pDevice.CONNECTED;
                            newWfdConnectedDevice.time = System.currentTimeMillis();
                            wfdConnectedDeviceDao.insert(newWfdConnectedDevice);
                        }
                        // The proxy field is read again here on the worker thread, after the null
                        // check made on the caller's thread.
                        motoDesktopManager.connectWifiDisplay(motoWifiDisplay);
                        CheckinManager.getInstance(context).setWifiDisplay(motoWifiDisplay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();

            } else {
                AppLog.debug(TAG, "connectWifiDisplay mMotoDesktopManager is null");
            }
        } else {
            AppLog.debug(TAG, "connectWifiDisplay FEATURE_CORE_MIRACAST is not support");
        }
    }

    /**
     * Needs aidlLevel59Supported; startPcCoreRecording calls this.
     */
    public boolean createAudioTrackForIpCall(int streamType, int sampleRateInHz, int channelConfig) {
        boolean ret = false;
        try {
            if (aidlLevel59Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.createAudioTrackForIpCall(streamType, sampleRateInHz, channelConfig);
                } else {
                    AppLog.debug(TAG, "createAudioTrackForIpCall mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Dial-call counterpart of writeAudioTrackDataForMic, with the same -1 default;
     * writeDialCallAudio is an alias.
     */
    public int writeAudioTrackDataForDialCall(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        int ret = -1;
        try {
            if (aidlLevel59Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.writeAudioTrackDataForDialCall(audioData, offsetInBytes, sizeInBytes);
                } else {
                    AppLog.debug(TAG, "writeAudioTrackDataForDialCall mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Needs aidlLevel62Supported; the policy value goes to the core as given.
     */
    public void setDisplayImePolicy(int displayId, int policy) {
        try {
            if (aidlLevel62Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setDisplayImePolicy(displayId, policy);
                } else {
                    AppLog.error(TAG, "setDisplayImePolicy MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a String, unlike connectWifiDisplay, which takes a MotoWifiDisplay; gated by
     * miracastSupported.
     */
    public void forgetWifiDisplay(String motoWifiDisplay) {
        AppLog.debug(TAG, "forgetWifiDisplay ");
        try {
            if (miracastSupported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.forgetWifiDisplay(motoWifiDisplay);
                } else {
                    AppLog.debug(TAG, "forgetWifiDisplay mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "forgetWifiDisplay FEATURE_CORE_MIRACAST is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs aidlLevel8Supported. registerPointerStateChangedListener reaches here through the
     * one-argument form, with display 1.
     */
    public void registerOnPointerStateChangedListener(int displayId, IPointerStateChangedListener listener) {
        if (aidlLevel8Supported) {
            try {
                if (motoDesktopManager != null) {
                    motoDesktopManager.registerOnPointerStateChangedListener(displayId, listener);
                } else {
                    AppLog.debug(TAG, "registerOnPointerStateChangedListener mMotoDesktopManager is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removal takes no display id, unlike registration; same aidlLevel8Supported gate.
     */
    public void deregisterOnPointerStateChangedListener(IPointerStateChangedListener listener) {
        if (aidlLevel8Supported) {
            try {
                if (motoDesktopManager != null) {
                    motoDesktopManager.deregisterOnPointerStateChangedListener(listener);
                } else {
                    AppLog.debug(TAG, "deregisterOnPointerStateChangedListener mMotoDesktopManager is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs aidlLevel8Supported; unregisterPointerPositionChangedListener is an alias.
     */
    public void deregisterOnPointerPositionChangedListener(IPointerPositionChangedListener listener) {
        if (aidlLevel8Supported) {
            try {
                if (motoDesktopManager != null) {
                    motoDesktopManager.deregisterOnPointerPositionChangedListener(listener);
                } else {
                    AppLog.debug(TAG, "deregisterOnPointerPositionChangedListener mMotoDesktopManager is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // content observer
    public void registerContentObserver(Uri uri, boolean notifyForDescendants, int userHandle, IContentObserver observer) {
        // Needs aidlLevel11Supported; failures are swallowed without a log.
        try {
            if (aidlLevel11Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.registerContentObserver(uri, notifyForDescendants, userHandle, observer);
                } else {
                    AppLog.error(TAG, "registerContentObserver MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same gate as registerContentObserver, and the observer must be the same object that was
     * registered.
     */
    public void unregisterContentObserver(IContentObserver observer) {
        try {
            if (aidlLevel11Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.unregisterContentObserver(observer);
                } else {
                    AppLog.error(TAG, "unregisterContentObserver MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wi-Fi Direct fan-out: each of the seven listener kinds has a set of local listeners and one
     * stub that the core calls. Each stub copies its set under the lock and calls every listener
     * outside it.
     */
    private final HashSet<IStateListener> stateListeners = new HashSet<>();
    /**
     * The one IStateListener given to the core; it relays each state value to every listener in
     * stateListeners.
     */
    private final IStateListener stateListener = new IStateListener.StateListenerStub() {
        public void onP2pStateAvailable(int state) {
            final HashSet<IStateListener> listeners;
            synchronized (stateListeners) {
                listeners = new HashSet<>(stateListeners);
            }
            for (IStateListener listener : listeners) {
                listener.onP2pStateAvailable(state);
            }

        }
    };

    private final HashSet<IDeviceInfoListener> deviceInfoListeners = new HashSet<>();
    /**
     * Relay for device info. The same WifiP2pDevice reference goes to every registered listener.
     */
    private final IDeviceInfoListener deviceInfoListener = new IDeviceInfoListener.DeviceInfoListenerStub() {
        /**
         * get current device info callback
         *
         * @param info current device info
         */
        public void onDeviceInfoAvailable(WifiP2pDevice info) {
            final HashSet<IDeviceInfoListener> listeners;
            synchronized (deviceInfoListeners) {
                listeners = new HashSet<>(deviceInfoListeners);
            }
            for (IDeviceInfoListener listener : listeners) {
                listener.onDeviceInfoAvailable(info);
            }
        }
    };

    private final HashSet<IDiscoveryStateListener> discoveryStateListeners = new HashSet<>();
    /**
     * Relay for discovery state; the state int is passed on unchanged.
     */
    private final IDiscoveryStateListener discoveryStateListener = new IDiscoveryStateListener.DiscoveryStateListenerStub() {
        public void onDiscoveryStateAvailable(int state) {
            final HashSet<IDiscoveryStateListener> listeners;
            synchronized (discoveryStateListeners) {
                listeners = new HashSet<>(discoveryStateListeners);
            }
            for (IDiscoveryStateListener listener : listeners) {
                listener.onDiscoveryStateAvailable(state);
            }
        }
    };


    private final HashSet<IPeerListListener> peerListListeners = new HashSet<>();
    /**
     * Relay for peer lists. The same WifiP2pDeviceList reference reaches every listener in
     * peerListListeners.
     */
    private final IPeerListListener peerListListener = new IPeerListListener.PeerListListenerStub() {
        public void onPeersAvailable(WifiP2pDeviceList peers) {
            final HashSet<IPeerListListener> listeners;
            synchronized (peerListListeners) {
                listeners = new HashSet<>(peerListListeners);
            }
            for (IPeerListListener listener : listeners) {
                listener.onPeersAvailable(peers);
            }
        }
    };

    private final HashSet<IConnectionInfoListener> connectionInfoListeners = new HashSet<>();
    /**
     * Relay for connection info, following the same copy-then-call pattern as the other relays.
     */
    private final IConnectionInfoListener connectionInfoListener = new IConnectionInfoListener.ConnectionInfoListenerStub() {

        /**
         * get wifi direct connection info callback
         *
         * @param info connection info
         */
        public void onConnectionInfoAvailable(WifiP2pInfo info) {
            final HashSet<IConnectionInfoListener> listeners;
            synchronized (connectionInfoListeners) {
                listeners = new HashSet<>(connectionInfoListeners);
            }
            for (IConnectionInfoListener listener : listeners) {
                listener.onConnectionInfoAvailable(info);
            }

        }
    };

    private final HashSet<IGroupInfoListener> groupInfoListeners = new HashSet<>();
    /**
     * Relay for group info, following the same copy-then-call pattern.
     */
    private final IGroupInfoListener groupInfoListener = new IGroupInfoListener.GroupInfoListenerStub() {

        /**
         * get group info callback
         *
         * @param group WifiP2pGroup
         */
        public void onGroupInfoAvailable(WifiP2pGroup group) {
            final HashSet<IGroupInfoListener> listeners;
            synchronized (groupInfoListeners) {
                listeners = new HashSet<>(groupInfoListeners);
            }
            for (IGroupInfoListener listener : listeners) {
                listener.onGroupInfoAvailable(group);
            }
        }
    };

    private final HashSet<INetworkInfoListener> networkInfoListeners = new HashSet<>();
    /**
     * Relay for network info; the NetworkInfo reference is shared among the listeners.
     */
    private final INetworkInfoListener networkInfoListener = new INetworkInfoListener.NetworkInfoListenerStub() {
        public void onNetworkInfoAvailable(NetworkInfo info) {
            final HashSet<INetworkInfoListener> listeners;
            synchronized (networkInfoListeners) {
                listeners = new HashSet<>(networkInfoListeners);
            }
            for (INetworkInfoListener listener : listeners) {
                listener.onNetworkInfoAvailable(info);
            }
        }
    };

    /**
     * Listener sets fill only when aidlLevel14Supported holds and a proxy is bound; otherwise the
     * given listeners are dropped. Each non-null listener joins its set once, and a null argument
     * skips its kind.
     */
    public void wifiDirectRegisterListener(IStateListener stateListener, IDeviceInfoListener deviceInfoListener, IDiscoveryStateListener discoveryStateListener
            , IPeerListListener peerListListener, IConnectionInfoListener mConnectionInfoListener, IGroupInfoListener mGroupInfoListener, INetworkInfoListener networkInfoListener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    if (stateListener != null) {
                        synchronized (stateListeners) {
                            if (!stateListeners.contains(stateListener)) {
                                stateListeners.add(stateListener);
                            }
                        }
                    }
                    if (deviceInfoListener != null) {
                        synchronized (deviceInfoListeners) {
                            if (!deviceInfoListeners.contains(deviceInfoListener)) {
                                deviceInfoListeners.add(deviceInfoListener);
                            }
                        }
                    }
                    if (discoveryStateListener != null) {
                        synchronized (discoveryStateListeners) {
                            if (!discoveryStateListeners.contains(discoveryStateListener)) {
                                discoveryStateListeners.add(discoveryStateListener);
                            }
                        }
                    }
                    if (peerListListener != null) {
                        synchronized (peerListListeners) {
                            if (!peerListListeners.contains(peerListListener)) {
                                peerListListeners.add(peerListListener);
                            }
                        }
                    }
                    if (mConnectionInfoListener != null) {
                        synchronized (connectionInfoListeners) {
                            if (!connectionInfoListeners.contains(mConnectionInfoListener)) {
                                connectionInfoListeners.add(mConnectionInfoListener);
                            }
                        }
                    }
                    if (mGroupInfoListener != null) {
                        synchronized (groupInfoListeners) {
                            if (!groupInfoListeners.contains(mGroupInfoListener)) {
                                groupInfoListeners.add(mGroupInfoListener);
                            }
                        }
                    }
                    if (networkInfoListener != null) {
                        synchronized (networkInfoListeners) {
                            if (!networkInfoListeners.contains(networkInfoListener)) {
                                networkInfoListeners.add(networkInfoListener);
                            }
                        }
                    }

                    // The seven relay stubs, not the callers' listeners, go to the core, and they
                    // are sent again on every call. The core therefore always calls these fields,
                    // however many listeners have been added.
                    motoDesktopManager.wifiDirectRegisterListener(this.stateListener, this.deviceInfoListener, this.discoveryStateListener, this.peerListListener,
                            this.connectionInfoListener, this.groupInfoListener, this.networkInfoListener);
                } else {
                    AppLog.error(TAG, "wifiDirectRequestState MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks once for the current P2P state. The given listener goes straight to the core and
     * bypasses the relay sets; requestP2pState is an alias.
     */
    public void wifiDirectRequestState(IStateListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectRequestState(listener);
                } else {
                    AppLog.error(TAG, "wifiDirectRequestState MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * One-off request, answered on the given listener; requestDeviceInfo is an alias.
     */
    public void wifiDirectRequestDeviceInfo(IDeviceInfoListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectRequestDeviceInfo(listener);
                } else {
                    AppLog.error(TAG, "wifiDirectRequestDeviceInfo MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * One-off request for the discovery state; requestDiscoveryState is an alias.
     */
    public void wifiDirectRequestDiscoveryState(IDiscoveryStateListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectRequestDiscoveryState(listener);
                } else {
                    AppLog.error(TAG, "wifiDirectRequestDiscoveryState MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * One-off request for peers; requestPeers is an alias.
     */
    public void wifiDirectRequestPeers(IPeerListListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectRequestPeers(listener);
                } else {
                    AppLog.error(TAG, "wifiDirectRequestPeers MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * aidlLevel14Supported gate; the config goes to the core as given. connect is an alias.
     */
    public void wifiDirectConnect(WifiP2pConfig config, IActionListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectConnect(config, listener);
                } else {
                    AppLog.error(TAG, "wifiDirectConnect MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * aidlLevel14Supported gate; cancelConnect is an alias.
     */
    public void wifiDirectCancelConnect(IActionListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectCancelConnect(listener);
                } else {
                    AppLog.error(TAG, "wifiDirectCancelConnect MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * One-off request for connection info; requestConnectionInfo is an alias.
     */
    public void wifiDirectRequestConnectionInfo(IConnectionInfoListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectRequestConnectionInfo(listener);
                } else {
                    AppLog.error(TAG, "wifiDirectRequestConnectionInfo MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * One-off request for group info; requestGroupInfo is an alias.
     */
    public void wifiDirectRequestGroupInfo(IGroupInfoListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectRequestGroupInfo(listener);
                } else {
                    AppLog.error(TAG, "wifiDirectRequestGroupInfo MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * aidlLevel14Supported gate; deletePersistentGroup is an alias.
     */
    public void wifiDirectDeletePersistentGroup(String ssid, IActionListener listener) {
        try {
            if (aidlLevel14Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.wifiDirectDeletePersistentGroup(ssid, listener);
                } else {
                    AppLog.error(TAG, "wifiDirectDeletePersistentGroup MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * With aidlLevel23Supported the core starts the activity; without it the application context
     * starts it. An exception from either path is logged as an error.
     */
    @Deprecated
    public void launchActivity(Intent intent) {
        try {
            if (aidlLevel23Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.launchActivity(intent);
                } else {
                    AppLog.error(TAG, "launchActivity mMotoDesktopManager is null");
                }
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "launchActivity error:" + e.toString());
        }
    }

    /**
     * Needs aidlLevel26Supported; cancelPairing is an alias.
     */
    public boolean cancelBondProcess(android.bluetooth.BluetoothDevice device) {
        boolean ret = false;
        try {
            if (aidlLevel26Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.cancelBondProcess(device);
                } else {
                    AppLog.error(TAG, "cancelBondProcess MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "cancelBondProcess error: " + e.toString());
        }
        return ret;
    }

    /**
     * Needs aidlLevel26Supported; handlePairingRequest is an alias.
     */
    public boolean setPairingConfirmation(android.bluetooth.BluetoothDevice device, boolean confirm) {
        boolean ret = false;
        try {
            if (aidlLevel26Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.setPairingConfirmation(device, confirm);
                } else {
                    AppLog.error(TAG, "setPairingConfirmation MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "setPairingConfirmation error: " + e.toString());
        }
        return ret;
    }

    /**
     * Not flag-gated; returns null with no proxy or on failure. getDisplayMode is an alias.
     */
    public MotoDisplayMode getCurrentDisplayMode(int displayId) {
        MotoDisplayMode ret = null;
        try {
            if (motoDesktopManager != null) {
                ret = motoDesktopManager.getCurrentDisplayMode(displayId);
            } else {
                AppLog.error(TAG, "getCurrentDisplayMode MotoDesktopManager is null");
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getCurrentDisplayMode error: " + e.toString());
        }

        return ret;
    }

    /**
     * True means the call was sent without an exception, not which functions are now active;
     * getUsbCurrentFunctions reads those.
     */
    public boolean setUsbFunctions(long functions) {
        boolean ret = false;
        try {
            if (aidlLevel30Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setUsbFunctions(functions);
                    ret = true;
                } else {
                    AppLog.error(TAG, "setUsbFunctions MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "setUsbFunctions error: " + e.toString());
        }
        return ret;
    }

    /**
     * aidlLevel30Supported gate; returns true once the call is sent.
     */
    public boolean setInterfaceConfig(String iface, InterfaceConfigurationParcel cfg) {
        boolean ret = false;
        try {
            if (aidlLevel30Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setInterfaceConfig(iface, cfg);
                    ret = true;
                } else {
                    AppLog.error(TAG, "setInterfaceConfig MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "setInterfaceConfig error: " + e.toString());
        }
        return ret;
    }

    /**
     * aidlLevel30Supported gate. addInterface calls this with an empty route list, and addRoutes
     * and addInterfaceRoutes call it too.
     */
    public void addInterfaceToLocalNetwork(String iface, List<RouteInfoParcel> routes) {
        try {
            if (aidlLevel30Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.addInterfaceToLocalNetwork(iface, routes);
                } else {
                    AppLog.error(TAG, "addInterfaceToLocalNetwork MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "addInterfaceToLocalNetwork error: " + e.toString());
        }
    }

    /**
     * aidlLevel30Supported gate. The method returns nothing, so a failure is visible only in the
     * log.
     */
    public void removeRoutesFromLocalNetwork(List<RouteInfoParcel> routes) {
        try {
            if (aidlLevel30Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.removeRoutesFromLocalNetwork(routes);
                } else {
                    AppLog.error(TAG, "tetheringNetworkAddInterface MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "tetheringNetworkAddInterface error: " + e.toString());
        }
    }

    /**
     * aidlLevel30Supported gate. setTetheringEnabled(true) calls this with false, false and an
     * empty array; startTethering is an alias.
     */
    public boolean startTetheringByOemNetd(boolean wifiTethering, boolean softAp, String[] excludedAddrs) {
        boolean ret = false;
        try {
            if (aidlLevel30Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.startTetheringByOemNetd(wifiTethering, softAp, excludedAddrs);
                    ret = true;
                } else {
                    AppLog.error(TAG, "startTetheringWithConfiguration MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "startTetheringWithConfiguration error: " + e.toString());
        }
        return ret;
    }

    /**
     * aidlLevel30Supported gate; setDhcpRange is an alias.
     */
    public boolean interfaceAddAddress(String iface, String addr, int prefixLen) {
        boolean ret = false;
        try {
            if (aidlLevel30Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.interfaceAddAddress(iface, addr, prefixLen);
                    ret = true;
                } else {
                    AppLog.error(TAG, "tetherApplyDnsInterfaces MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "tetherApplyDnsInterfaces error: " + e.toString());
        }
        return ret;
    }

    /**
     * aidlLevel34Supported gate; returns the core's answer.
     */
    public boolean setSoftApConfiguration(SoftApConfiguration config) {
        boolean ret = false;
        if (aidlLevel34Supported) {
            try {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.setSoftApConfiguration(config);
                } else {
                    AppLog.error(TAG, "setSoftApConfiguration MotoDesktopManager is null");
                }
            } catch (Exception e) {
                AppLog.error(TAG, "setSoftApConfiguration error: " + e.toString());
            }
        }

        return ret;
    }

    /**
     * aidlLevel34Supported gate; unregisterSoftApCallback undoes it without being given the
     * callback.
     */
    public void registerSoftApCallback(com.motorola.mobiledesktop.core.ISoftApCallback cb) {
        if (aidlLevel34Supported) {
            try {
                if (motoDesktopManager != null) {
                    motoDesktopManager.registerSoftApCallback(cb);
                } else {
                    AppLog.error(TAG, "registerSoftApCallback MotoDesktopManager is null");
                }
            } catch (Exception e) {
                AppLog.error(TAG, "registerSoftApCallback error: " + e.toString());
            }
        }
    }

    /**
     * Needs aidlLevel35Supported; below that level only a debug line is logged.
     */
    public void setCorePermissionDialogCallback(com.motorola.mobiledesktop.core.ICorePermissionDialogCallback cb) {
        AppLog.debug(TAG, "setCorePermissionDialogCallback ");
        if (aidlLevel35Supported) {
            try {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setCorePermissionDialogCallback(cb);
                } else {
                    AppLog.debug(TAG, "setCorePermissionDialogCallback mMotoDesktopManager is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppLog.debug(TAG, "FEATURE_CORE_PERMISSION_DIALOG is false");
        }
    }

    /**
     * Needs aidlLevel39Supported; failures are swallowed. putGlobalString and putMotoSettingFloat
     * route here.
     */
    public void putMotoSettingStringWithType(int type, String key, String value) {
        try {
            if (aidlLevel39Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.putMotoSettingStringWithType(type, key, value);
                } else {
                    AppLog.error(TAG, "putMotoSettingString MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Float.toString supplies the text: 1.5f goes out as "1.5" and 2f as "2.0", so a reader has to
     * parse it back as a float.
     */
    public void putMotoSettingFloat(int type, String key, float value) {
        putMotoSettingStringWithType(type, key, Float.toString(value));
    }

    /**
     * appStreamCapabilityActive gate; failures are swallowed without a log.
     */
    public void addUniqueIdAssociation(String packageName, int uniqueId) {
        try {
            if (appStreamCapabilityActive) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.addUniqueIdAssociation(packageName, uniqueId);
                } else {
                    AppLog.error(TAG, "addUniqueIdAssociation MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Below aidlLevel46Supported the display id is dropped and launchActivity starts the intent
     * instead. startActivityOnDisplay and startActivity are aliases.
     */
    public void launchActivityWithDisplayId(Intent intent, int displayId) {
        try {
            if (aidlLevel46Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.launchActivityWithDisplayId(intent, displayId);
                } else {
                    AppLog.error(TAG, "launchActivityWithDisplayId mMotoDesktopManager is null");
                }
            } else {
                launchActivity(intent);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "launchActivityWithDisplayId error:" + e.toString());
        }
    }

    /**
     * aidlLevel48Supported gate. The four-argument resizeVirtualDisplay overload routes here,
     * while the three-argument one is the level-7 call.
     */
    public void resizeVirtualDisplayByDisplayId(int displayId, int width, int height, int densityDpi) {
        try {
            if (aidlLevel48Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.resizeVirtualDisplayByDisplayId(displayId, width, height, densityDpi);
                } else {
                    AppLog.error(TAG, "resizeVirtualDisplayByDisplayId mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "resizeVirtualDisplayByDisplayId error:" + e.toString());
        }
    }

    /**
     * aidlLevel48Supported gate; setDisplaySurface(int, Surface) routes here.
     */
    public void setVirtualDisplaySurfaceByDisplayId(int displayId, Surface surface) {
        AppLog.debug(TAG, "setVirtualDisplaySurfaceByDisplayId");
        try {
            if (aidlLevel48Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setVirtualDisplaySurfaceByDisplayId(displayId, surface);
                } else {
                    AppLog.debug(TAG, "setVirtualDisplaySurfaceByDisplayId mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With aidlLevel56Supported the core answers for the user. Without it the local PackageManager
     * answers, userId is ignored, and a missing package gives null.
     */
    public PackageInfo getPackageInfoAsUser(String packageName, int flags, int userId) {
        try {
            if (aidlLevel56Supported) {
                if (motoDesktopManager != null) {
                    return motoDesktopManager.getPackageInfoAsUser(packageName, flags, userId);
                } else {
                    AppLog.debug(TAG, "getPackageInfoAsUser mMotoDesktopManager is null");
                }
            } else {
                try {
                    return context.getPackageManager().getPackageInfo(packageName, flags);
                } catch (PackageManager.NameNotFoundException e) {
                    AppLog.error(TAG, "getPackageInfoAsUser NameNotFoundException");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The local fallback passes 0 as flags and ignores both flags and userId; the core path passes
     * both on.
     */
    public List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId) {
        try {
            if (!aidlLevel56Supported) {
                return context.getPackageManager().queryIntentActivities(intent, 0);
            } else if (motoDesktopManager != null) {
                return motoDesktopManager.queryIntentActivitiesAsUser(intent, flags, userId);
            } else {
                AppLog.debug(TAG, "queryIntentActivitiesAsUser mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Below aidlLevel55Supported the app sends the PendingIntent itself; a
     * PendingIntent.CanceledException from send() lands in the catch and is printed.
     */
    public void sendPendingIntent(PendingIntent pi) {
        try {
            if (aidlLevel55Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.sendPendingIntent(pi);
                } else {
                    AppLog.debug(TAG, "sendPendingIntent mMotoDesktopManager is null");
                }
            } else {
                pi.send();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when aidlLevel58Supported is off, no proxy is bound or the call fails, so 0 cannot
     * be told apart from a real field value of 0. getStaticIntField is an alias.
     */
    public int getFieldValueByReflect(String className, String fieldName) {
        int result = 0;
        try {
            if (aidlLevel58Supported) {
                if (motoDesktopManager != null) {
                    result = motoDesktopManager.getFieldValueByReflect(className, fieldName);
                    AppLog.debug(TAG, "getFieldValueByReflect fieldName=" + fieldName + ", ret:" + result);
                } else {
                    AppLog.debug(TAG, "getFieldValueByReflect mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * aidlLevel59Supported gate; startDialCallCoreRecording calls this.
     */
    public boolean createAudioTrackForDialCall(int streamType, int sampleRateInHz, int channelConfig) {
        boolean ret = false;
        try {
            if (aidlLevel59Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.createAudioTrackForDialCall(streamType, sampleRateInHz, channelConfig);
                } else {
                    AppLog.debug(TAG, "createAudioTrackForDialCall mMotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * aidlLevel60Supported gate; every path except the core's own answer gives false.
     */
    public boolean desktopCommitText(int displayId, java.lang.CharSequence text) {
        boolean ret = false;
        try {
            if (aidlLevel60Supported) {
                if (motoDesktopManager != null) {
                    ret = motoDesktopManager.desktopCommitText(displayId, text);
                } else {
                    AppLog.debug(TAG, "desktopCommitText mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "desktopCommitText FEATURE_DESKTOP_COMMIT_TEXT is false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * aidlLevel61Supported gate; registerInputMethodListener is an alias.
     */
    public void registerDesktopInputMethodListener(IDesktopInputMethodListener listener) {
        try {
            if (aidlLevel61Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.registerDesktopInputMethodListener(listener);
                } else {
                    AppLog.debug(TAG, "registerDesktopInputMethodListener mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "registerDesktopInputMethodListener FEATURE_DESKTOP_INPUT_METHOD_LISTENER is false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * aidlLevel62Supported gate. putSetting, putGlobalInt, putIntSetting and setInt all route
     * here, so they all need level 62.
     */
    public void putSystemSettingIntWithType(int type, String key, int value) {
        try {
            if (aidlLevel62Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.putSystemSettingIntWithType(type, key, value);
                } else {
                    AppLog.error(TAG, "putSettingInt MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * aidlLevel62Supported gate. injectKeyEvent and the KeyEvent overload of injectInputEvent
     * route here.
     */
    public void sendKeyEvent(KeyEvent event, int displayId) {
        try {
            if (aidlLevel62Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.sendKeyEvent(event, displayId);
                } else {
                    AppLog.error(TAG, "sendKeyEvent MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * aidlLevel62Supported gate; the mode goes to the core as given. injectMotionEvent is an
     * alias.
     */
    public void injectInputEvent(MotionEvent event, int mode) {
        try {
            if (aidlLevel62Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.injectInputEvent(event, mode);
                } else {
                    AppLog.error(TAG, "injectInputEvent MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs aidlLevel63Supported; the override flag goes to the core as given.
     */
    public void setCustomPointerIcon(PointerIcon icon, int displayId, boolean override) {
        try {
            if (aidlLevel63Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setCustomPointerIcon(icon, displayId, override);
                } else {
                    AppLog.error(TAG, "setCustomPointerIcon MotoDesktopManager is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs aidlLevel65Supported; below that level only a debug line is logged.
     */
    public void setPackageChangeCallback(IPackageChangeCallback cb) {
        AppLog.debug(TAG, "setPackageChangeCallback: " + cb);
        try {
            if (aidlLevel65Supported) {
                if (motoDesktopManager != null) {
                    motoDesktopManager.setPackageChangeCallback(cb);
                } else {
                    AppLog.debug(TAG, "setPackageChangeCallback mMotoDesktopManager is null");
                }
            } else {
                AppLog.debug(TAG, "setPackageChangeCallback FEATURE_PACKAGE_CHANGE is not support");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With aidlLevel68Supported the core answers, or the result is null when no proxy is bound.
     * Without it ActivityManager lists recent tasks, and both displayId and userId are ignored.
     */
    public java.util.List<MotoRunningTaskInfoNew> getRecentTasksByDisplayId(int displayId, int userId) {
        try {
            if (aidlLevel68Supported) {
                if (motoDesktopManager != null) {
                    return motoDesktopManager.getRecentTasksByDisplayId(displayId, userId);
                } else {
                    AppLog.debug(TAG, "getRecentTasksByDisplayId mMotoDesktopManager is null");
                }
            } else {
                List<MotoRunningTaskInfoNew> emptyList = new ArrayList<>();
                try {
                    // Integer.MAX_VALUE asks for as many recent tasks as the platform will return,
                    // with flags 0.
                    List<ActivityManager.RecentTaskInfo> recentTaskInfoList = ((ActivityManager) MobileDesktopApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getRecentTasks(Integer.MAX_VALUE, 0);
                    List<MotoRunningTaskInfoNew> runningTaskInfoList = new ArrayList<>();
                    for (ActivityManager.RecentTaskInfo recentTaskInfo : recentTaskInfoList) {
                        MotoRunningTaskInfoNew mrtin = new MotoRunningTaskInfoNew();
                        Intent baseIntent = recentTaskInfo.baseIntent;
                        // A task without a component keeps packageName null but still appears, so
                        // the result has one entry per recent task.
                        if (baseIntent != null && baseIntent.getComponent() != null) {
                            mrtin.packageName = baseIntent.getComponent().getPackageName();
                        }
                        runningTaskInfoList.add(mrtin);
                    }
                    return runningTaskInfoList;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The inner fallback fails with an empty list, while the outer paths fail with
                    // null.
                    return emptyList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Static, so it reads the static wifiDisplayCallbacks set. Each callback runs with that set's
     * lock held, so another thread that adds or removes a callback waits until the dispatch ends.
     */
    static class WifiDisplayCallbackDispatcher extends com.motorola.mobiledesktop.core.IWifiDisplayCallback.WifiDisplayCallbackStub {

        @Override
        public void onCancelConnect() {
            synchronized (wifiDisplayCallbacks) {
                for (MotoDesktopCoreManager.WifiDisplayCallback callback : wifiDisplayCallbacks) {
                    callback.onCancelConnect();
                }
            }
        }

        @Override
        public void onConnectError() {
            synchronized (wifiDisplayCallbacks) {
                for (MotoDesktopCoreManager.WifiDisplayCallback callback : wifiDisplayCallbacks) {
                    callback.onConnectError();
                }
            }
        }

        @Override
        public void onRefreshDevices(List<MotoWifiDisplay> motoWifiDisplays) {
            AppLog.debug(TAG, "onRefreshDevices size=" + wifiDisplayCallbacks.size());
            synchronized (wifiDisplayCallbacks) {
                for (MotoDesktopCoreManager.WifiDisplayCallback callback : wifiDisplayCallbacks) {
                    AppLog.debug(TAG, "onRefreshDevices callback=" + callback);
                    callback.onRefreshDevices(motoWifiDisplays);
                }
            }
        }

    }

    /**
     * Removal matches on key, so any WifiDisplayCallback with the same key removes the registered
     * one.
     */
    public void removeWifiDisplayCallback(MotoDesktopCoreManager.WifiDisplayCallback callback) {
        AppLog.debug(TAG, "removeWifiDisplayCallback: " + callback);
        synchronized (wifiDisplayCallbacks) {

            wifiDisplayCallbacks.remove(callback);
            AppLog.debug(TAG, "removeWifiDisplayCallback mWifiDisplayCallbacks.remove end, mWifiDisplayCallbacks=" + wifiDisplayCallbacks);
        }
    }

    /**
     * Not flag-gated; pairs with removePrimaryClipChangedListener.
     */
    public void addPrimaryClipChangedListener(IRdpPimaryClipChangedListener listener) {
        AppLog.debug(TAG, "addPrimaryClipChangedListener");
        try {
            if (motoDesktopManager != null) {
                motoDesktopManager.addPrimaryClipChangedListener(listener);
            } else {
                AppLog.debug(TAG, "addPrimaryClipChangedListener mMotoDesktopManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Callback of the Wi-Fi Display screens: a connect that nothing reports and a cancel they do not
     * need are empty here.
     */
    public static abstract class BaseWifiDisplayCallback extends WifiDisplayCallback {
        protected BaseWifiDisplayCallback(String key) {
            super(key);
        }

        @Override
        public void onCancelConnect() {
        }

        public void onConnected() {
        }
    }

    /**
     * Adds nothing to BaseWifiDisplayCallback. It shares its simple name with the core's
     * IWifiDisplayCallback stub type, which is why the private setWifiDisplayCallback names that
     * type with its full package.
     */
    public static abstract class IWifiDisplayCallback extends BaseWifiDisplayCallback {
        protected IWifiDisplayCallback(String key) {
            super(key);
        }
    }

    /**
     * Display events drawn from the Wi-Fi Display callbacks: a refreshed list is a change of
     * displays, and a failed or cancelled connect leaves no display connected.
     */
    public static abstract class DisplayListener extends WifiDisplayCallback {
        protected DisplayListener(String key) {
            super(key);
        }

        public abstract void onDisplayConnected();

        public abstract void onDisplayDisconnected();

        public abstract void onDisplaysChanged(List<MotoWifiDisplay> displays);

        @Override
        public void onRefreshDevices(List<MotoWifiDisplay> motoWifiDisplays) {
            onDisplaysChanged(motoWifiDisplays);
        }

        @Override
        public void onConnectError() {
            onDisplayDisconnected();
        }

        @Override
        public void onCancelConnect() {
            onDisplayDisconnected();
        }
    }

    // Other names the callers use for the methods above.

    public static MotoDesktopCoreManager init(Context context) { return getInstance(context); }
    /**
     * Six add names and four remove names in this block all reach addCoreServiceListener or
     * removeCoreServiceListener.
     */
    public void addConnectionListener(OnCoreServiceConnectionListener l) { addCoreServiceListener(l); }
    public void addCoreServiceConnectionListener(OnCoreServiceConnectionListener l) { addCoreServiceListener(l); }
    public void addOnCoreServiceConnectionListener(OnCoreServiceConnectionListener l) { addCoreServiceListener(l); }
    public void addServiceConnectionListener(OnCoreServiceConnectionListener l) { addCoreServiceListener(l); }
    public void registerConnectionListener(OnCoreServiceConnectionListener l) { addCoreServiceListener(l); }
    public void registerCoreServiceConnectionListener(OnCoreServiceConnectionListener l) { addCoreServiceListener(l); }
    public void removeConnectionListener(OnCoreServiceConnectionListener l) { removeCoreServiceListener(l); }
    public void removeOnCoreServiceConnectionListener(OnCoreServiceConnectionListener l) { removeCoreServiceListener(l); }
    public void removeServiceConnectionListener(OnCoreServiceConnectionListener l) { removeCoreServiceListener(l); }
    public void unregisterConnectionListener(OnCoreServiceConnectionListener l) { removeCoreServiceListener(l); }
    public boolean isCoreServiceConnected() { return isCoreServiceReady(); }
    public boolean isServiceConnected() { return isCoreServiceReady(); }
    /**
     * Queues a bind through the handler. If the core is already ready, bindRetryTask only resets
     * the counter.
     */
    public void bindCoreService() { scheduleBind(); }

    public MotoDisplayMode getDisplayMode(int displayId) { return getCurrentDisplayMode(displayId); }
    public List<MotoDisplayMode> getSupportedDisplayModes(int displayId) { return getDesktopSupportedModes(displayId); }
    public List<MotoDisplayMode> getSupportedModes(int displayId) { return getDesktopSupportedModes(displayId); }
    public void setSupportedDisplayModes(List<MotoDisplayMode> modes) { setVirtualDisplaySupportedModes(modes); }
    /**
     * Returns getDisplayUiMode's value, so UI_MODE_TYPE_UNDEFINED when aidlLevel28Supported is
     * off.
     */
    public int getDesktopMode(int displayId) { return getDisplayUiMode(displayId); }
    /**
     * Both names reduce to isReadyForDisplay and its aidlLevel28Supported gate.
     */
    public boolean isDesktopDisplay(int displayId) { return isReadyForDisplay(displayId); }
    public boolean isManagedDisplay(int displayId) { return isReadyForDisplay(displayId); }
    /**
     * Focused display id, or -1 when aidlLevel66Supported is off.
     */
    public int getDesktopDisplayId() { return getFocusDisplayId(); }
    public int getCurrentDisplayId() { return getFocusDisplayId(); }
    public float[] getPointerPosition(int displayId) { return getLastMousePosition(displayId); }
    public void setDisplaySurface(Surface surface) { setVirtualDisplaySurface(surface); }
    public void setDisplaySurface(int displayId, Surface surface) { setVirtualDisplaySurfaceByDisplayId(displayId, surface); }
    /**
     * Overload by arity: this four-argument form takes the per-display path of
     * aidlLevel48Supported, and the three-argument resizeVirtualDisplay takes the
     * aidlLevel7Supported path.
     */
    public void resizeVirtualDisplay(int displayId, int width, int height, int densityDpi) { resizeVirtualDisplayByDisplayId(displayId, width, height, densityDpi); }
    /**
     * Reaches the display-group sleep call of goToSleepDisplay, gated by aidlLevel37Supported.
     */
    public void lockDisplay(int displayId) { goToSleepDisplay(displayId); }

    public List<MotoRunningTaskInfoNew> getRunningTasks() { return getRunningTaskInfos(); }
    /** The running tasks of a display in the MotoRunningTaskInfo form its caller (app streaming) reads. */
    public List<com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfo> getRunningTasksOnDisplay(int displayId) {
        // A null from getRunningTaskInfosByDisplayId stays null, and an empty list gives an empty
        // list.
        List<MotoRunningTaskInfoNew> tasks = getRunningTaskInfosByDisplayId(displayId);
        if (tasks == null) {
            return null;
        }
        List<com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfo> result = new ArrayList<>();
        for (MotoRunningTaskInfoNew task : tasks) {
            // Only taskId, userId, displayId and packageName are copied into each new object.
            com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfo info = new com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfo();
            info.taskId = task.taskId;
            info.userId = task.userId;
            info.displayId = task.displayId;
            info.packageName = task.packageName;
            result.add(info);
        }
        return result;
    }
    public MotoRunningTaskInfoNew getRunningTaskInfo(int displayId) { return getTopTaskInfo(displayId); }

    /** The running task of {@code packageName} for {@code userId}, or null when it has none. */
    public MotoRunningTaskInfoNew findTask(String packageName, int userId) {
        // Searches the tasks of every display, not just one, and returns the first match in the
        // core's order.
        List<MotoRunningTaskInfoNew> tasks = getRunningTaskInfos();
        if (tasks != null) {
            for (MotoRunningTaskInfoNew task : tasks) {
                // Null entries are skipped; Objects.equals lets a null packageName match only a
                // task whose package is also null.
                if (task != null && task.userId == userId && java.util.Objects.equals(task.packageName, packageName)) {
                    return task;
                }
            }
        }
        return null;
    }
    public List<MotoRunningTaskInfoNew> getRecentTasks(int displayId, int userId) { return getRecentTasksByDisplayId(displayId, userId); }
    public void forceStopPackage(String packageName, int userId) { forceStopPackageAsUser(packageName, userId); }
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) { return getPackageInfoAsUser(packageName, flags, userId); }
    public void startActivityOnDisplay(Intent intent, int displayId) { launchActivityWithDisplayId(intent, displayId); }
    public void startActivity(Intent intent, int displayId) { launchActivityWithDisplayId(intent, displayId); }
    /**
     * Swaps the last two arguments: (intent, displayId, userId) becomes startAppAsUser(intent,
     * userId, displayId).
     */
    public void startActivityOnDisplayAsUser(Intent intent, int displayId, int userId) { startAppAsUser(intent, userId, displayId); }
    public void launchPendingIntent(PendingIntent pi) { sendPendingIntent(pi); }
    public int getStaticIntField(String className, String fieldName) { return getFieldValueByReflect(className, fieldName); }
    public android.view.WindowManager.LayoutParams getTrackpadLayoutParams() { return obtainPreventFocusWindowLayoutParams(); }
    public void updateTileState(boolean rdpConnect, boolean cdmaConnect, String wifiAddress) { setConnectState(rdpConnect, cdmaConnect, wifiAddress); }
    public boolean requestPermission(String packageName) { return goToPermissionManageSetting(packageName); }

    public void injectKeyEvent(KeyEvent event, int displayId) { sendKeyEvent(event, displayId); }
    /**
     * This KeyEvent overload sends a key through sendKeyEvent, whatever its name; the MotionEvent
     * overload goes to the core's injectInputEvent.
     */
    public void injectInputEvent(KeyEvent event, int displayId) { sendKeyEvent(event, displayId); }
    public void injectMotionEvent(MotionEvent event, int mode) { injectInputEvent(event, mode); }
    public void setPointerVisible(boolean visible) { setShowPointer(visible); }
    public void setPointerPosition(int displayId, int cursor) { setRdpPointerPosition(displayId, cursor); }
    public int getPointerIconSize() { return getCurrentUserPointerSize(); }
    public int getRemotePointerIconSize() { return getR4PcPointerSize(); }
    public void registerPointerPositionChangedListener(IPointerPositionChangedListener l) { registerOnPointerPositionChangedListener(l); }
    public void registerPointerStateChangedListener(IPointerStateChangedListener l) { registerOnPointerStateChangedListener(l); }
    public void unregisterPointerPositionChangedListener(IPointerPositionChangedListener l) { deregisterOnPointerPositionChangedListener(l); }
    public void unregisterPointerStateChangedListener(IPointerStateChangedListener l) { deregisterOnPointerStateChangedListener(l); }
    public void registerInputMethodListener(IDesktopInputMethodListener l) { registerDesktopInputMethodListener(l); }

    public List<MotoWifiDisplay> getWifiDisplays() { return queryWifiDisplayDevice(); }
    public void cancelWifiDisplayConnect() { cancelConnectWifiDisplay(); }
    public void wfdDisconnect() { disconnectWifiDisplay(); }
    public void disconnectWfd() { disconnectWifiDisplay(); }
    public void disconnectDisplay() { disconnectWifiDisplay(); }
    public void turnOnMiracast() { setWifiDisplaySwitch(true); }
    public void turnOffMiracast() { setWifiDisplaySwitch(false); }
    public void registerWifiDisplayCallback(WifiDisplayCallback callback) { addWifiDisplayCallback(callback); }
    public void unregisterWifiDisplayCallback(WifiDisplayCallback callback) { removeWifiDisplayCallback(callback); }
    public void addDisplayListener(DisplayListener listener) { addWifiDisplayCallback(listener); }

    public void connect(WifiP2pConfig config, IActionListener l) { wifiDirectConnect(config, l); }
    public void cancelConnect(IActionListener l) { wifiDirectCancelConnect(l); }
    public void createGroup(WifiP2pConfig config, IActionListener l) { wifiDirectCreateGroup(config, l); }
    public void removeGroup(IActionListener l) { wifiDirectRemoveGroup(l); }
    public void discoverPeers(IActionListener l) { wifiDirectDiscoverPeers(l); }
    public void stopPeerDiscovery(IActionListener l) { wifiDirectStopPeerDiscovery(l); }
    public void deletePersistentGroup(String ssid, IActionListener l) { wifiDirectDeletePersistentGroup(ssid, l); }
    public void requestPeers(IPeerListListener l) { wifiDirectRequestPeers(l); }
    public void requestDeviceInfo(IDeviceInfoListener l) { wifiDirectRequestDeviceInfo(l); }
    public void requestDiscoveryState(IDiscoveryStateListener l) { wifiDirectRequestDiscoveryState(l); }
    public void requestGroupInfo(IGroupInfoListener l) { wifiDirectRequestGroupInfo(l); }
    public void requestConnectionInfo(IConnectionInfoListener l) { wifiDirectRequestConnectionInfo(l); }
    public void requestP2pState(IStateListener l) { wifiDirectRequestState(l); }
    public void registerListeners(IStateListener s, IDeviceInfoListener d, IDiscoveryStateListener ds, IPeerListListener p,
            IConnectionInfoListener c, IGroupInfoListener g, INetworkInfoListener n) { wifiDirectRegisterListener(s, d, ds, p, c, g, n); }
    public void registerP2pListeners(IStateListener s, IDeviceInfoListener d, IDiscoveryStateListener ds, IPeerListListener p,
            IConnectionInfoListener c, IGroupInfoListener g, INetworkInfoListener n) { wifiDirectRegisterListener(s, d, ds, p, c, g, n); }

    public int readAudio(byte[] data, int offset, int size) { return readAudioRecordData(data, offset, size); }
    public void listen(ICallStateListener l, int events) { listenCallStateChange(l, events); }
    public void listenCallState(ICallStateListener l, int events) { listenCallStateChange(l, events); }
    /**
     * audioFormat is ignored and the stream is always AudioManager.STREAM_VOICE_CALL. The three
     * start methods differ only in which track they create.
     */
    public boolean startCoreRecording(int sampleRate, int audioFormat, int channelConfig) { return createAudioTrackForMic(AudioManager.STREAM_VOICE_CALL, sampleRate, channelConfig); }
    public boolean startPcCoreRecording(int sampleRate, int audioFormat, int channelConfig) { return createAudioTrackForIpCall(AudioManager.STREAM_VOICE_CALL, sampleRate, channelConfig); }
    public boolean startDialCallCoreRecording(int sampleRate, int audioFormat, int channelConfig) { return createAudioTrackForDialCall(AudioManager.STREAM_VOICE_CALL, sampleRate, channelConfig); }
    /**
     * Each stop method pairs with the start method of the same name and needs
     * aidlLevel59Supported.
     */
    public void stopCoreRecording() { releaseAudioTrackForMic(); }
    public void stopPcCoreRecording() { releaseAudioTrackForIpCall(); }
    public void stopDialCallCoreRecording() { releaseAudioTrackForDialCall(); }
    public int writeCoreAudio(byte[] data, int offset, int size) { return writeAudioTrackDataForMic(data, offset, size); }
    public int writePcAudio(byte[] data, int offset, int size) { return writeAudioTrackDataForIpCall(data, offset, size); }
    public int writeDialCallAudio(byte[] data, int offset, int size) { return writeAudioTrackDataForDialCall(data, offset, size); }
    public void setCallAudioCapture(boolean callState) { setRdpAudioRecordingCallState(callState); }
    public void setRfAudioActive(boolean activated) { setRdpAudioActivatedState(activated); }

    /**
     * The type goes through unchanged to putSystemSettingIntWithType.
     */
    public void putSetting(int type, String key, int value) { putSystemSettingIntWithType(type, key, value); }
    public void putSettingFloat(int type, String key, float value) { putMotoSettingFloat(type, key, value); }
    public void putFloatSetting(int type, String key, float value) { putMotoSettingFloat(type, key, value); }
    /** Its caller writes ready_for_trackpad, which HardwareDisplayManager and SettingsUtils read from the System table. */
    public void putInt(String key, int value) { putIntToMotorolaSystemSettings(key, value); }
    /** Its callers write extra_display_mode, which every reader takes from the Global table. */
    public void putIntSetting(String key, int value) { putGlobalInt(key, value); }
    /**
     * Same path as putIntSetting, with the same aidlLevel62Supported gate.
     */
    public void setInt(String key, int value) { putGlobalInt(key, value); }
    /**
     * Four names for putMotoSettingString, which is not flag-gated.
     */
    public void putString(String key, String value) { putMotoSettingString(key, value); }
    public void putStringSetting(String key, String value) { putMotoSettingString(key, value); }
    public void putSettingString(String key, String value) { putMotoSettingString(key, value); }
    public void putSettingValue(String key, String value) { putMotoSettingString(key, value); }
    /** Motorola Global settings: type 2 of the core's typed setters (0 System, 1 Secure). */
    public void putGlobalInt(String key, int value) { putSystemSettingIntWithType(2, key, value); }
    /**
     * The string form goes through the typed string setter gated by aidlLevel39Supported, while
     * putGlobalInt needs aidlLevel62Supported.
     */
    public void putGlobalString(String key, String value) { putMotoSettingStringWithType(2, key, value); }

    /**
     * Two names for setTetheringFunction, which passes every argument on unchanged.
     */
    public void setUsbTethered(boolean enable, boolean usb, String gateway, String dns, INcmCallback cb) { setTetheringFunction(enable, usb, gateway, dns, cb); }
    public void setUsbTethering(boolean enable, boolean usb, String gateway, String dns, INcmCallback cb) { setTetheringFunction(enable, usb, gateway, dns, cb); }
    public void setUsbLocalOnly(boolean enable, String gateway, String dns, INcmCallback cb) { setNcmFunction(enable, gateway, dns, cb); }
    public void setRemoveDhcpGateways(boolean enable, String gateway, int scopeId) { dhcpRedirect(enable, gateway, scopeId); }
    public boolean startTethering(boolean wifiTethering, boolean softAp, String[] excludedAddrs) { return startTetheringByOemNetd(wifiTethering, softAp, excludedAddrs); }
    public void addInterfaceRoutes(String iface, List<RouteInfoParcel> routes) { addInterfaceToLocalNetwork(iface, routes); }
    public boolean isTethering() { return isTetheringStarted(); }
    public void disableHotspot() { stopHotspot(); }
    public String getSerialNumber() { return getSerial(); }
    public String getPhoneSerial() { return getSerial(); }
    /** The core's current USB functions (UsbManager FUNCTION_* bits plus the vendor's). */
    public long getCoreFlags() { return getUsbCurrentFunctions(); }
    public long getTetheringFlags() { return getUsbCurrentFunctions(); }
    public void onLocationEnabled() { setLocationEnabled(); }
    public void registerRdpPointerStateChangedListener(IRdpPointerStateChangedListener listener) { registerOnRdpPointerStateChangedListener(listener); }
    /**
     * This public overload only adds to the local callback set and never touches the core, unlike
     * the private binder overload.
     */
    public void setWifiDisplayCallback(WifiDisplayCallback callback) { addWifiDisplayCallback(callback); }

    /** The app of {@code packageName} for {@code userId}, or null when that user does not have it. */
    public android.content.pm.ApplicationInfo getAppInfo(String packageName, int userId) {
        // Flags are 0. The result is null whenever getPackageInfoAsUser gives null, including an
        // unbound core at aidlLevel56Supported.
        PackageInfo info = getPackageInfoAsUser(packageName, 0, userId);
        return info == null ? null : info.applicationInfo;
    }

    /** A display's bounds in pixels, or null for an unknown display. */
    public android.graphics.Rect getDisplayBounds(int displayId) {
        // Asks the platform DisplayManager, not the core, so it answers even when no core is
        // bound.
        android.hardware.display.DisplayManager dm = context.getSystemService(android.hardware.display.DisplayManager.class);
        android.view.Display display = dm == null ? null : dm.getDisplay(displayId);
        if (display == null) {
            return null;
        }
        android.graphics.Point size = new android.graphics.Point();
        // getRealSize gives the full size without subtracting system decorations. A 1920x1080
        // display gives Rect(0, 0, 1920, 1080), always anchored at the origin.
        display.getRealSize(size);
        return new android.graphics.Rect(0, 0, size.x, size.y);
    }
    public long getUsbFunctions() { return getUsbCurrentFunctions(); }
    public void enableLocation() { setLocationEnabled(); }
    public void setRdpCdromEnabled(boolean enable) { enableRdpcdrom(enable); }
    public boolean cancelPairing(android.bluetooth.BluetoothDevice device) { return cancelBondProcess(device); }
    public boolean handlePairingRequest(android.bluetooth.BluetoothDevice device, boolean confirm) { return setPairingConfirmation(device, confirm); }
    public void addTaskBarItem(String pkg, int displayId, int actionId, int nightModeId, String actionName, PendingIntent pi) { addDesktopIcon(pkg, displayId, actionId, nightModeId, actionName, pi); }
    public void updateTaskbarStatus(String pkg, int displayId, int actionId, int nightModeId, String actionName, PendingIntent pi) { addDesktopIcon(pkg, displayId, actionId, nightModeId, actionName, pi); }
    public void removeTaskBarItem(String pkg, int displayId) { removeDesktopIcon(pkg, displayId); }
    public void removeTaskbarStatus(String pkg, int displayId) { removeDesktopIcon(pkg, displayId); }
    public int[] getTaskBarItemInfo(String pkg, int displayId) { return queryDesktopIcon(pkg, displayId); }

    // Tethering through the core's netd calls, under the names TetheringManagerWrapper and IpServer use.
    private long tetheringIdleTimeoutMs;
    /**
     * Stored only in this object and not passed to the core; the method always returns true, and
     * the value starts at 0.
     */
    public boolean setIdleTimeout(long timeMs) { tetheringIdleTimeoutMs = timeMs; return true; }
    public long getIdleTimeout() { return tetheringIdleTimeoutMs; }
    // The core interface has no call for the tethered interfaces (listInterfaces lists them all): the ones tethered through it are kept here.
    private final java.util.Set<String> tetheredInterfaces = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * Returns a snapshot copy, so later tether or untether calls do not change an array already
     * returned.
     */
    public String[] getTetheredInterfaces() { return tetheredInterfaces.toArray(new String[0]); }
    public boolean isTetheredInterface(String iface) { return tetheredInterfaces.contains(iface); }
    /**
     * Enabling starts tethering with both booleans false and no excluded addresses. Disabling goes
     * through stopTethering, which also empties the local set.
     */
    public boolean setTetheringEnabled(boolean enabled) { return enabled ? startTetheringByOemNetd(false, false, new String[0]) : stopTethering(); }
    /**
     * The interface comes from the first route's ifName, and an empty list sends nothing. The list
     * must not be null, since isEmpty runs outside any catch.
     */
    public void addRoutes(List<RouteInfoParcel> routes) { if (!routes.isEmpty()) addInterfaceToLocalNetwork(routes.get(0).ifName, routes); }
    /**
     * Two steps: the interface joins the local network with no routes, then it is tethered. The
     * result reflects only the tethering step.
     */
    public boolean addInterface(String iface) { addInterfaceToLocalNetwork(iface, new ArrayList<>()); return tetherInterface(iface); }
    /**
     * Forwards to interfaceAddAddress. A prefix length of 24 gives the address a /24 subnet on
     * that interface.
     */
    public boolean setDhcpRange(String iface, String addr, int prefixLength) { return interfaceAddAddress(iface, addr, prefixLength); }

    // Audio capture for the PC's remote-desktop audio.
    public void setAudioCaptureEnabled(boolean enabled) { if (enabled) startAudioRecording(); else stopAudioRecording(); }
    /**
     * Marks the audio inactive through setRdpAudioActivatedState(false), which is not flag-gated.
     */
    public void notifyAudioIdle() { setRdpAudioActivatedState(false); }

    // The core interface has no call for the trackpad state: it is kept here.
    private final java.util.Map<Integer, Integer> trackpadStates = new java.util.HashMap<>();
    /**
     * A plain HashMap taken without a lock; a later state for the same display replaces the
     * earlier one.
     */
    public void updateTrackpadState(int displayId, int state) { trackpadStates.put(displayId, state); }
    /** The core's UI mode of the display, as getDesktopMode. */
    public int getRedirectMode(int displayId) { return getDisplayUiMode(displayId); }
    /** 2 when the core records through two microphones; this core records through one. */
    public int getCoreMode() { return 1; }
    /**
     * Answers from aidlLevel30Supported, the level that gates the tethering network calls above.
     */
    public boolean isUsbConnectionSupported() { return aidlLevel30Supported; }
}
