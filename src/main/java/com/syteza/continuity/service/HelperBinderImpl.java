/*
 * Bridges the process-wide AppSDKHelper to remote clients. Each instance registers itself as an
 * SDK event listener, keeps the client callbacks added through registerEventListener, and fans
 * some SDK events out to them over Binder. Client calls going the other way are passed straight to
 * the helper while its monitor is held. Every add, remove and iteration of the listener list holds
 * that list's monitor. release should be the last call on an instance, because it unregisters from
 * the helper and drops the reference that the command methods use. Several SDK callbacks are
 * empty, so those events are not forwarded.
 */
package com.syteza.continuity.service;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent;
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResult;
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2;
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand;
import com.syteza.continuity.board.AppStreamItem;
import com.syteza.continuity.board.FSDeviceInfo;
import com.syteza.continuity.board.FSUserInfo;
import com.syteza.continuity.board.PluginListEntry;
import com.syteza.continuity.board.impl.AppSDKHelper;
import com.syteza.continuity.board.impl.IAppSDKEventListenerEx;

import java.util.ArrayList;
import java.util.List;

public class HelperBinderImpl extends IHelperBinder.Stub implements IAppSDKEventListenerEx {
    private static final String TAG = "HelperBinderImpl";

    private AppSDKHelper mAppSDKHelper;

    /**
     * Holds callbacks from remote clients; ArrayList keeps duplicates, so a client that registers
     * twice is called twice for each event.
     */
    private final List<IHelperEventListener> mHelperEventListeners = new ArrayList<IHelperEventListener>();

    /**
     * The context is not kept. The instance subscribes to SDK events as soon as it is built, so
     * events that arrive before any client listener is added reach an empty list and go to no one.
     */
    public HelperBinderImpl(Context context) {
        mAppSDKHelper = AppSDKHelper.getInstance();
        mAppSDKHelper.registerAppSDKEventListener(this);
    }

    /**
     * Unregistering first stops new SDK events from reaching this instance before its listener
     * list is emptied.
     */
    public void release() {
        Log.d(TAG, "release:" + this + ", mHelperEventListeners.size = " + mHelperEventListeners.size());
        mAppSDKHelper.unregisterAppSDKEventListener(this);

        synchronized (mHelperEventListeners) {
            mHelperEventListeners.clear();
        }

        mAppSDKHelper = null;
    }

    @Override
    public void registerEventListener(IHelperEventListener listener) throws RemoteException {
        Log.d(TAG, "===>registerEventListener:" + listener + ", mHelperEventListeners.size = " + mHelperEventListeners.size());
        synchronized (mHelperEventListeners) {
            mHelperEventListeners.add(listener);
        }
    }

    @Override
    public void unRegisterEventListener(IHelperEventListener listener) throws RemoteException {
        Log.d(TAG, "<===unRegisterEventListener:" + listener + ", mHelperEventListeners.size = " + mHelperEventListeners.size());
        synchronized (mHelperEventListeners) {
            mHelperEventListeners.remove(listener);
        }
    }

    @Override
    public void publishMessage(String message) throws RemoteException {
        // Locks the helper instance itself, so commands from every HelperBinderImpl that shares
        // the singleton run one at a time.
        synchronized (mAppSDKHelper) {
            if (mAppSDKHelper != null) {
                mAppSDKHelper.publishMessage(message);
            }
        }
    }

    @Override
    public void executeLocalPluginCommand(String pluginUuid, PluginCommand command)
            throws RemoteException {
        synchronized (mAppSDKHelper) {
            mAppSDKHelper.executeLocalPluginCommand(pluginUuid, command);
        }
    }

    @Override
    public void executeConnectedPluginCommand(String deviceId, String pluginUuid,
            List<String> sdkIdList, String commandStr) throws RemoteException {
        synchronized (mAppSDKHelper) {
            mAppSDKHelper.executeConnectedPluginCommand(
                    deviceId, pluginUuid, sdkIdList, commandStr);
        }
    }

    /**
     * Left empty, so available plugin lists are not passed on to clients.
     */
    @Override
    public void onReceiveAvailablePluginList(List<PluginListEntry> pluginEntries) {
    }

    @Override
    public void onReceiveStartedAppStreamList(List<AppStreamItem> appEntries) {
    }

    @Override
    public void onReceiveDeviceList(List<FSDeviceInfo> list) {
        synchronized (mHelperEventListeners) {
            // Walks from the end so that remove(i) only shifts entries already visited. With three
            // listeners where index 1 is dead, index 0 is still reached next.
            for (int i = mHelperEventListeners.size() - 1; i >= 0; i--) {
                IHelperEventListener listener = mHelperEventListeners.get(i);
                try {
                    listener.onReceiveDeviceList(list);
                } catch (DeadObjectException doe) {
                    Log.e(TAG, "onReceiveDeviceList failed " + listener, doe);
                    mHelperEventListeners.remove(i);
                } catch (RemoteException re) {
                    Log.e(TAG, "onReceiveDeviceList failed", re);
                }
            }
        }
    }

    @Override
    public void onReceiveAppStreamStatus(String appPkg, int status, int error) {
    }

    @Override
    public void onReceiveRequestAppStream(FSDeviceInfo fsDevice, String appPkg, int userId) {
    }

    @Override
    public void onReceiveUserLoggedInState(boolean isLoggedIn) {
        synchronized (mHelperEventListeners) {
            // Uses the same reverse walk and dead-client pruning as onReceiveDeviceList.
            for (int i = mHelperEventListeners.size() - 1; i >= 0; i--) {
                IHelperEventListener listener = mHelperEventListeners.get(i);
                try {
                    listener.onReceiveUserLoggedInState(isLoggedIn);
                } catch (DeadObjectException doe) {
                    Log.e(TAG, "onReceiveUserLoggedInState failed " + listener, doe);
                    mHelperEventListeners.remove(i);
                } catch (RemoteException re) {
                    Log.e(TAG, "onReceiveUserLoggedInState failed", re);
                }
            }
        }
    }

    @Override
    public void onReceiveRemotePluginStartedFailed() {
    }

    @Override
    public void onReceiveDeviceList2(List<DeviceDiscoveryResultV2> list) {
        synchronized (mHelperEventListeners) {
            // Converts each V2 result into a DeviceDiscoveryResult once, before the loop, so every
            // listener receives the same list; two constructor slots are passed null.
            List<DeviceDiscoveryResult> deviceResults = new ArrayList<DeviceDiscoveryResult>();
            for (DeviceDiscoveryResultV2 v2 : list) {
                DeviceDiscoveryResult deviceResult = new DeviceDiscoveryResult(
                        v2.getDeviceId(),
                        v2.getDeviceName(),
                        v2.getNetworkInformation(),
                        null,
                        null,
                        v2.getLastTimeOnline(),
                        v2.getOnline(),
                        v2.getPlatform(),
                        v2.getOs(),
                        v2.getCurrentDevice());
                deviceResults.add(deviceResult);
            }
            for (int i = mHelperEventListeners.size() - 1; i >= 0; i--) {
                IHelperEventListener listener = mHelperEventListeners.get(i);
                try {
                    Log.e(TAG, "onReceiveDeviceList2 [" + i + "/" + mHelperEventListeners.size() + "], listener:" + listener);
                    listener.onReceiveDeviceList2(deviceResults);
                } catch (Exception e) {
                    Log.e(TAG, "onReceiveDeviceList2 failed, listener:" + listener, e);
                    mHelperEventListeners.remove(listener);
                }
            }
        }
    }

    @Override
    public void onUserSessionStarted() {
        synchronized (mHelperEventListeners) {
            // A for-each loop works here because nothing is removed inside it; a failing listener
            // is only logged and stays registered.
            for (IHelperEventListener listener : mHelperEventListeners) {
                try {
                    listener.onUserSessionStarted();
                } catch (RemoteException re) {
                    Log.e(TAG, "onUserSessionStarted failed", re);
                }
            }
        }
    }

    @Override
    public void onPluginEventNotify(NotifyEvent evt) {
        synchronized (mHelperEventListeners) {
            // Follows the same policy as onUserSessionStarted: each listener receives the event,
            // and failures are only logged.
            for (IHelperEventListener listener : mHelperEventListeners) {
                try {
                    listener.onPluginEventNotify(evt);
                } catch (RemoteException re) {
                    Log.e(TAG, "onPluginEventNotify failed", re);
                }
            }
        }
    }

    @Override
    public void onUserInfo(FSUserInfo userInfo) {
    }
}
