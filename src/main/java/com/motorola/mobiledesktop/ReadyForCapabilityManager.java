/*
 * Keeps one bitmask of the host services currently offered. The constructor fills it from
 * settings, and afterwards a settings observer, a USB-state listener and a core-service connection
 * callback keep it current, all through setCapability. setCapability updates the bit for a service
 * type and notifies every registered listener. getCapability reads host bits, and
 * getClientCapability tests a mask supplied by a client, in which each client bit sits one
 * position above the matching host bit.
 */
package com.motorola.mobiledesktop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.device.compat.MotorolaSettingsHelper;
import app.rdp.MultiUserManager;
import app.util.AppLog;
import app.util.SettingsUtils;

import com.motorola.mobiledesktop.appstream.AppStreamManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReadyForCapabilityManager {
    /**
     * volatile makes a fully constructed instance visible to threads that skip the synchronized
     * block in getInstance.
     */
    private static volatile ReadyForCapabilityManager instance;
    private final String tag = "ReadyForCapabilityManager";
    /**
     * Static, set by the constructor to the application context, which all later settings reads
     * use.
     */
    private static Context appContext;
    /**
     * A single worker thread, so device-count updates run one at a time in submission order, off
     * the thread that called setCapability.
     */
    private ExecutorService executor;
    private final List<ReadyForCapabilityListener> listeners = new ArrayList<>();
    private final RdpNetworkManager networkManager;
    /**
     * Host bits by service type: type 1 is 0x1, 3 is 0x4, 2 is 0x10, 13 is 0x40, 15 is 0x400 and
     * 20 is 0x1000. Every path that sets a bit requires the owner account.
     */
    private int capability = 0;
    private ContentResolver resolver;

    private ReadyForCapabilityManager(Context context) {
        appContext = context.getApplicationContext();
        executor = Executors.newSingleThreadExecutor();
        networkManager = RdpNetworkManager.getInstance(context);
        // Non-owner accounts start with no bits set, since every branch below requires isOwner.
        boolean isOwner = MultiUserManager.isInOwnerAccount(context);
        AppLog.info(tag, "isInOwnerAccount:" + isOwner);
        if (isOwner && SettingsUtils.isReadyForRdp(appContext)) {
            capability |= 1;
        }

        if (isOwner && SettingsUtils.isReadyForWebcam(appContext)) {
            capability |= 4;
            // Bit 4 is set from the setting and then cleared through setCapability when the webcam
            // feature flag is off. No listener has been added yet at this point, so only the bit
            // changes.
            if (!MotoDesktopCoreFeature.webcamFeatureEnabled) {
                AppLog.debug(tag, "Disable Web Camera");
                setCapability(3, false);
            }
        }

        if (isOwner && SettingsUtils.isReadyForProxy(appContext) && MotoDesktopCoreFeature.aidlLevel34Supported) {
            capability |= 0x40;
        }

        // The file-transfer setting drives two bits: 0x10 here and 0x1000 below, matching service
        // types 2 and 20.
        if (isOwner && SettingsUtils.isReadyForFileTransfer(appContext)) {
            capability |= 0x10;
        }
        if (isOwner && SettingsUtils.isReadyForAppStream(appContext)) {
            capability |= 0x400;
        }

        if (isOwner && SettingsUtils.isReadyForFileTransfer(appContext)) {
            capability |= 0x1000;
        }

        AppLog.debug(tag, "mCapability: " + Integer.toBinaryString(capability));

        // settingsObserver and usbListener are field initializers, which run before this
        // constructor body, so both exist when they are registered here.
        registerObservers();

        MotoDesktopCoreManager.getInstance(context).registerConnectionListener(new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
            @Override
            public void onCoreServiceConnected() {
                AppLog.debug(tag, "onCoreServiceConnected FEATURE_WIFI_AP_API:" + MotoDesktopCoreFeature.aidlLevel34Supported);
                // Uses the isOwner value captured at construction, not a fresh check. It
                // re-evaluates the proxy bit on every core-service connect, reading the feature
                // flag again at that moment.
                if (isOwner && SettingsUtils.isReadyForProxy(appContext) && MotoDesktopCoreFeature.aidlLevel34Supported) {
                    setCapability(13, true);
                } else {
                    setCapability(13, false);
                }
            }

            @Override
            public void onCoreBindingDied() {

            }

            @Override
            public void onCoreServiceDisconnected() {

            }
        });
        // Built-in listener that reacts only to service type 15, by queuing a device-count update
        // on the executor.
        addListener(new ReadyForCapabilityListener() {
            @Override
            public void onChanged(int readyForCapability) {
            }

            @Override
            public void onChanged(int serviceType, boolean enable) {
                AppLog.debug(tag, "onChanged serviceType:" + serviceType + ", enable:" + enable);

                if (15 == serviceType) {
                    executor.submit(() -> {
                        // On enable, the count is set to the number of connected clients only when
                        // there is at least one; a null or empty list leaves the stored count
                        // unchanged. On disable, the count is reset to 0.
                        if (enable) {
                            List<RemoteClient> clients = AppStreamManager.getInstance(appContext).getConnectedClients();
                            if (clients != null && clients.size() > 0) {
                                SettingsUtils.setDevicesCount(appContext, clients.size());
                            }
                        } else {
                            SettingsUtils.setDevicesCount(appContext, 0);
                        }
                    });
                }
            }
        });
    }

    private void registerObservers() {
        resolver = appContext.getContentResolver();
        // Without the settings helper no observer is registered, so later settings changes never
        // reach the bitmask. The USB listener is added in either case.
        if (MotorolaSettingsHelper.available) {
            //get notified when readyfor webcam service is changed
            resolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_webcam"), false, settingsObserver);
            //get notified when readyfor rdp service is changed
            resolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_rdp"), false, settingsObserver);
            //get notified when readyfor proxy service is changed
            resolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_proxy"), false, settingsObserver);

            //get notified when readyfor file transfer is changed
            resolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_file_transfer"), false, settingsObserver);
            resolver.registerContentObserver(MotorolaSettingsHelper.getGlobalUriFor("ready_for_app_stream"), false, settingsObserver);
        }

        networkManager.addUsbStateListener(usbListener);
    }

    public int getFullCapability() {
        AppLog.debug(tag, "getFullCapability:: " + Integer.toBinaryString(this.capability));
        return this.capability;
    }

    public static ReadyForCapabilityManager getInstance(Context context) {
        // Double-checked locking: the unlocked check avoids synchronizing once the instance
        // exists, and the second check inside the lock stops two threads from both constructing
        // it. Only the first caller's context is used.
        if (instance == null) {
            synchronized (ReadyForCapabilityManager.class) {
                if (instance == null) {
                    instance = new ReadyForCapabilityManager(context);
                }
            }
        }

        return instance;

    }

    public void removeListener(ReadyForCapabilityListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setCapability(int serviceType, boolean enable) {
        AppLog.debug(tag, "setCapability service type: " + serviceType + ", enabled: " + enable);
        boolean isOwner = MultiUserManager.isInOwnerAccount(appContext);
        boolean result;
        switch (serviceType) {
            case 1:
                // In a non-owner account the bit is always cleared, whatever enable says.
                result = isOwner & enable;
                if (result) {
                    capability |= 1;
                } else {
                    capability &= ~1;
                }
                break;
            case 3:
                result = isOwner & enable;
                if (result) {
                    capability |= 4;
                } else {
                    capability &= ~4;
                }
                break;
            case 2:
                result = isOwner & enable;
                if (result) {
                    capability |= 0x10;
                } else {
                    capability &= ~0x10;
                }
                break;
            case 20:
                result = isOwner & enable;
                if (result) {
                    capability |= 0x1000;
                } else {
                    capability &= ~0x1000;
                }
                break;
            case 15:
                result = isOwner & enable;
                if (result) {
                    capability |= 0x400;
                } else {
                    capability &= ~0x400;
                }
                break;
            case 13:
                result = isOwner & enable;
                if (result) {
                    capability |= 0x40;
                } else {
                    capability &= ~0x40;
                }
                break;
        }

        // Listeners run on the caller's thread while the list is locked. Each gets the whole mask
        // first, then the type and the requested enable flag rather than the owner-adjusted
        // result. An unknown serviceType leaves the mask untouched but still notifies. A listener
        // must not add or remove listeners from inside onChanged, since the list is being
        // iterated.
        synchronized (listeners) {
            for (ReadyForCapabilityListener listener : listeners) {
                listener.onChanged(capability);
                listener.onChanged(serviceType, enable);
            }
        }
        AppLog.debug(tag, "setCapability::mCapability: " + Integer.toBinaryString(capability));
    }

    public boolean hasHostCapability(int serviceType) {
        return getCapability(serviceType);
    }

    public boolean getCapability(int serviceType) {
        // Example: with a mask of 0x15, type 3 gives 0x15 & 4 = 4, which is true, and type 13
        // gives 0x15 & 0x40 = 0, which is false. Unknown types return false.
        int result;
        switch (serviceType) {
            case 1:
                result = capability & 1;
                break;
            case 3:
                result = capability & 4;
                break;
            case 2:
                result = capability & 0x10;
                break;
            case 20:
                result = capability & 0x1000;
                break;
            case 15:
                result = capability & 0x400;
                break;
            case 13:
                result = capability & 0x40;
                break;
            default:
                result = 0;
        }

        AppLog.debug(tag, "getCapability service type: " + serviceType + ", value: " + result);
        return result != 0;
    }

    public boolean getClientCapability(int readyForCapability, int serviceType) {
        // Client bits are the host bits shifted left by one. Example: a client mask of 0x22 gives
        // true for type 1 (0x2) and type 2 (0x20), and false for type 3 (0x8).
        int result;
        switch (serviceType) {
            case 1:
                result = 2 & readyForCapability;
                break;
            case 2:
                result = 0x20 & readyForCapability;
                break;
            case 15:
                result = 0x800 & readyForCapability;
                break;
            case 13:
                result = 0x80 & readyForCapability;
                break;
            case 3:
                result = 8 & readyForCapability;
                break;
            case 20:
                result = 0x2000 & readyForCapability;
                break;
            default:
                result = 0;

        }
        AppLog.debug(tag, "getClientCapability service type: " + serviceType + ", value: " + result);
        return result != 0;
    }

    public void addListener(ReadyForCapabilityListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public interface ReadyForCapabilityListener {
        void onChanged(int readyForCapability);
        void onChanged(int serviceType, boolean enable);
    }

    // Re-evaluates the webcam capability when the USB state changes
    RdpNetworkManager.UsbStateListener usbListener = new RdpNetworkManager.UsbStateListener() {
        @Override
        public void onUsbStateChanged() {
            // Clears the webcam bit when the reported maximum bandwidth equals 256. Otherwise it
            // sets the bit again only if the feature flag, the setting and the owner check all
            // hold and currentClient() is null; in any other case the bit is left as it is.
            if (networkManager.getMaxBandwidth() == 256L) {
                setCapability(3, false);
            } else {
                if (MotoDesktopCoreFeature.webcamFeatureEnabled
                        && SettingsUtils.isReadyForWebcam(appContext)
                        && WebcamServiceHelper.getInstance(appContext).currentClient() == null  //camera is not streaming
                        && MultiUserManager.isInOwnerAccount(appContext)) {
                    setCapability(3, true);
                }
            }
        }
    };

    //settings observer for readyfor settings
    private ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        // new Handler() in a field initializer binds to the Looper of the thread constructing the
        // manager. The first getInstance call therefore needs a thread with a Looper, and onChange
        // runs on that thread.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Example: a URI ending in global/ready_for_rdp yields the key ready_for_rdp. Keys not
            // matched below are ignored.
            String key = uri.toString().replace("content://com.motorola.android.providers.settings/global/", "");
            boolean isInOwnerAccount = MultiUserManager.isInOwnerAccount(appContext);
            AppLog.debug(tag, "ContentObserver changed()" + uri + ", selfChange=" + selfChange + ", key=" + key+", isInOwnerAccount:"+isInOwnerAccount);

            boolean result;
            if ("ready_for_rdp".equals(key)) {
                result = isInOwnerAccount && SettingsUtils.isReadyForRdp(appContext);
                setCapability(1, result);
            } else if ("ready_for_webcam".equals(key)) {
                // Repeats the USB listener's checks, including the bandwidth value 256, but does
                // not look at currentClient().
                result = isInOwnerAccount && SettingsUtils.isReadyForWebcam(appContext)
                        && MotoDesktopCoreFeature.webcamFeatureEnabled && networkManager.getMaxBandwidth() != 256L;
                setCapability(3, result);
            } else if ("ready_for_proxy".equals(key)) {
                result = isInOwnerAccount && SettingsUtils.isReadyForProxy(appContext) && MotoDesktopCoreFeature.aidlLevel34Supported;
                setCapability(13, result);
            } else if ("ready_for_file_transfer".equals(key)) {
                // One setting feeds both type 2 and type 20, so here the two always change
                // together.
                result = isInOwnerAccount && SettingsUtils.isReadyForFileTransfer(appContext);
                setCapability(2, result);
                result = isInOwnerAccount && SettingsUtils.isReadyForFileTransfer(appContext);
                setCapability(20, result);
            } else if ("ready_for_app_stream".equals(key)) {
                result = isInOwnerAccount && SettingsUtils.isReadyForAppStream(appContext);
                setCapability(15, result);
            }
        }
    };
}
