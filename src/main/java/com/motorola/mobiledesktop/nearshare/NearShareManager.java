/*
 * Keeps one process-wide session with the Connected Devices platform. It starts the platform, adds
 * an anonymous account, watches for nearby available devices that support Near Share, and sends
 * links to a chosen one. Watcher events are reposted to a main-looper handler before the device
 * list changes, and each change is deduplicated by display name and pushed to the single current
 * listener. startDiscovery sets the listener and starts the watcher. stopRemoteSystemWatcher drops
 * the listener and schedules the stop ten seconds later, so a startDiscovery within that window
 * cancels the stop and replays the kept list.
 */
package com.motorola.mobiledesktop.nearshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.util.AppLog;

import com.microsoft.connecteddevices.AsyncOperation;
import com.microsoft.connecteddevices.ConnectedDevicesAccessTokenInvalidatedEventArgs;
import com.microsoft.connecteddevices.ConnectedDevicesAccessTokenRequestedEventArgs;
import com.microsoft.connecteddevices.ConnectedDevicesAccount;
import com.microsoft.connecteddevices.ConnectedDevicesAccountManager;
import com.microsoft.connecteddevices.ConnectedDevicesAddAccountResult;
import com.microsoft.connecteddevices.ConnectedDevicesNotificationRegistrationManager;
import com.microsoft.connecteddevices.ConnectedDevicesNotificationRegistrationStateChangedEventArgs;
import com.microsoft.connecteddevices.ConnectedDevicesPlatform;
import com.microsoft.connecteddevices.EventListener;
import com.microsoft.connecteddevices.remotesystems.RemoteSystem;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemAddedEventArgs;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemApp;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemAuthorizationKind;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemAuthorizationKindFilter;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemDiscoveryType;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemDiscoveryTypeFilter;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemRemovedEventArgs;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemStatusType;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemStatusTypeFilter;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemUpdatedEventArgs;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemWatcher;
import com.microsoft.connecteddevices.remotesystems.RemoteSystemWatcherErrorOccurredEventArgs;
import com.microsoft.connecteddevices.remotesystems.commanding.RemoteSystemConnectionRequest;
import com.microsoft.connecteddevices.remotesystems.commanding.nearshare.NearShareSender;
import com.microsoft.connecteddevices.remotesystems.commanding.nearshare.NearShareStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NearShareManager {
    private Context appContext;
    /**
     * Static flag set true when the first instance is built; nothing shown here resets it.
     */
    public static boolean initialized = false;
    private static volatile NearShareManager sInstance;
    private ConnectedDevicesPlatform platform;
    private RemoteSystemWatcher watcher;
    private NearShareSender nearShareSender;
    private NearShareDiscoveryListener discoveryListener;
    /**
     * Delay between stopRemoteSystemWatcher and the actual watcher stop: 10 * 1000 ms, which is 10
     * seconds.
     */
    private static long stopDelayMs = 10 * 1000;
    /**
     * True from watcher.start() until StopWatcherTask or release stops the watcher; startDiscovery
     * reads it to decide whether the running watcher can be reused.
     */
    private boolean watcherStarted;
    private Handler handler;
    /**
     * A single shared instance, so that handler.hasCallbacks and removeCallbacks in startDiscovery
     * and release find the stop posted by stopRemoteSystemWatcher.
     */
    private StopWatcherTask stopRunnable;
    /**
     * Raw discovery list in event order. It may hold several entries with the same display name;
     * filterDuplicates merges them only in the copy sent to the listener.
     */
    private List<RemoteSystem> devices = new ArrayList<>();

    private NearShareManager(Context context) {
        // Bound to the main looper, so the posted device-list changes and the delayed stop run on
        // the main thread.
        handler = new Handler(Looper.getMainLooper());
        initialized = true;
        initialize(context);
    }

    private void initialize(Context context) {
        // The application context is kept rather than the caller's, because this singleton is
        // reused across dialogs.
        appContext = context.getApplicationContext();
        setUpPlatform();
        // Created after setUpPlatform. That order works because the watcher's listeners, which use
        // the sender, can only fire once startDiscovery has started the watcher.
        nearShareSender = new NearShareSender();
        stopRunnable = new StopWatcherTask();
    }

    private void addDevice(RemoteSystem remoteSystem) {
        devices.add(remoteSystem);
        // Appends even when an entry with the same id already exists; same-name duplicates are
        // hidden later by filterDuplicates.
        notifyListener(devices);
    }

    private void removeDevice(RemoteSystem remoteSystem) {
        // List.remove(Object) drops only the first equal element. The listener is notified even
        // when nothing matched.
        devices.remove(remoteSystem);
        notifyListener(devices);
    }

    private void replaceDevice(RemoteSystem remoteSystem) {
        // Drops every entry with the same id and then appends the new one. An updated device
        // therefore moves to the end, and an update for an unknown id acts as an add.
        Iterator<RemoteSystem> iterator = devices.iterator();
        while (iterator.hasNext()) {
            RemoteSystem entry = iterator.next();
            AppLog.debug("NearShareManager", "entry:" + entry.getId() + " remote:" + remoteSystem.getId());
            if (entry.getId().equals(remoteSystem.getId())) {
                iterator.remove();
            }
        }
        devices.add(remoteSystem);
        notifyListener(devices);
    }

    private void setUpPlatform() {
        platform = new ConnectedDevicesPlatform(appContext.getApplicationContext());

        ConnectedDevicesAccountManager accountManager = platform.getAccountManager();
        accountManager.accessTokenRequested().subscribe(
                (sender, args)
                        -> onAccessTokenRequested(sender, args));
        accountManager.accessTokenInvalidated().subscribe(
                (sender, args)
                        -> onAccessTokenInvalidated(sender, args));
        platform.getNotificationRegistrationManager().notificationRegistrationStateChanged().subscribe(
                (sender, args)
                        -> onNotificationRegistrationStateChanged(sender, args)
        );

        // The platform is started only after the event subscriptions above exist, and the
        // anonymous account and the watcher are set up only after start.
        platform.start();
        registerAnonymousAccount(platform);
        setUpWatcher();
    }

    private void registerAnonymousAccount(ConnectedDevicesPlatform platform) {
        // Registration is asynchronous and its outcome is only logged; setUpWatcher runs without
        // waiting for it.
        ConnectedDevicesAccount account = ConnectedDevicesAccount.getAnonymousAccount();
        platform
                .getAccountManager()
                .addAccountAsync(account)
                .whenComplete(
                        (results, throwable) -> {
                            if (throwable != null) {
                                AppLog.info("NearShareManager",
                                        "AccountManager addAccountAsync returned a throwable:"
                                                + throwable.getMessage());
                            } else {
                                AppLog.info("NearShareManager",
                                        "AccountManager : Added account successfully");
                            }
                        });
    }

    private void setUpWatcher() {
        // Create a remote system watcher
        AppLog.debug("NearShareManager", "initDiscoveryTypeFilter");
        // Together the three filters keep only devices found by proximity, reported as available,
        // and allowing anonymous authorization.
        List filters = new ArrayList<>();
        filters.add(new RemoteSystemDiscoveryTypeFilter(RemoteSystemDiscoveryType.PROXIMAL));
        filters.add(new RemoteSystemStatusTypeFilter(RemoteSystemStatusType.AVAILABLE));
        filters.add(new RemoteSystemAuthorizationKindFilter(RemoteSystemAuthorizationKind.ANONYMOUS));
        // The watcher is created here but not started; startDiscovery starts it.
        watcher = new RemoteSystemWatcher(filters);

        watcher.remoteSystemAdded().subscribe(new AddedListener());
        watcher.remoteSystemUpdated().subscribe(new UpdatedListener());
        watcher.remoteSystemRemoved().subscribe(new RemovedListener());
        watcher.errorOccurred().subscribe(new WatcherErrorListener());
    }

    private class WatcherErrorListener implements EventListener<RemoteSystemWatcher, RemoteSystemWatcherErrorOccurredEventArgs> {
        /**
         * Remote system discovery failed, so output the error message
         *
         * @param args to retrieve the error message
         */
        @Override
        public void onEvent(RemoteSystemWatcher watcher, RemoteSystemWatcherErrorOccurredEventArgs args) {
            AppLog.error(
                    "NearShareManager",
                    String.format("Discovery error: %1$s", args.getError().toString()));
        }
    }

    private class RemovedListener implements EventListener<RemoteSystemWatcher, RemoteSystemRemovedEventArgs> {
        /**
         * Callback function when remoteSystemRemoved event is fired, so remove the
         * corresponding remote system from the device list
         *
         * @param args to retrieve the remote system
         */
        @Override
        public void onEvent(
                RemoteSystemWatcher watcher, RemoteSystemRemovedEventArgs args) {
            RemoteSystem remoteSystem = args.getRemoteSystem();
            // The support check runs on the event callback, and only the list change is posted. A
            // device that failed the check was never added, so its remove event is skipped as
            // well.
            if (isNearShareSupported(remoteSystem)) {
                AppLog.debug("NearShareManager", "remove event Id:" + remoteSystem.getId() + " displayName:" + remoteSystem.getDisplayName() + " kind:" + remoteSystem.getKind() + " status:" + remoteSystem.getStatus());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDevice(remoteSystem);
                    }
                });
            }
        }
    }

    private class UpdatedListener implements EventListener<RemoteSystemWatcher, RemoteSystemUpdatedEventArgs> {
        /**
         * Callback function when remoteSystemUpdated event is fired, so replace the
         * entry with the same id in the device list, or add the remote system if
         * it is not there yet
         *
         * @param args to retrieve the remote system
         */
        @Override
        public void onEvent(
                RemoteSystemWatcher watcher, RemoteSystemUpdatedEventArgs args) {
            RemoteSystem remoteSystem = args.getRemoteSystem();
            if (isNearShareSupported(remoteSystem)) {
                AppLog.debug("NearShareManager", "update event Id:" + remoteSystem.getId() + " displayName:" + remoteSystem.getDisplayName() + " kind:" + remoteSystem.getKind() + " status:" + remoteSystem.getStatus());
                // Posted like adds and removes, so replaceDevice runs on the main thread in the
                // order the events arrived.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        replaceDevice(remoteSystem);
                    }
                });
            }
        }
    }

    private class AddedListener implements EventListener<RemoteSystemWatcher, RemoteSystemAddedEventArgs> {
        /**
         * Callback function when remoteSystemAdded event is fired, so add the
         * corresponding remote system to the device list
         *
         * @param args to retrieve the remote system
         */
        @Override
        public void onEvent(
                RemoteSystemWatcher watcher, RemoteSystemAddedEventArgs args) {
            RemoteSystem remoteSystem = args.getRemoteSystem();

            // Devices that cannot receive Near Share never enter the list.
            if (isNearShareSupported(remoteSystem)) {
                AppLog.debug("NearShareManager", "add event Id:" + remoteSystem.getId() + " displayName:" + remoteSystem.getDisplayName() + " kind:" + remoteSystem.getKind() + " status:" + remoteSystem.getStatus());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addDevice(remoteSystem);
                    }
                });
            }
        }
    }

    private void onAccessTokenRequested(
            ConnectedDevicesAccountManager manager,
            ConnectedDevicesAccessTokenRequestedEventArgs args) {
        // Only logged; the request is not answered here.
        AppLog.info("NearShareManager", "Token Access Requested");
    }

    private void onAccessTokenInvalidated(
            ConnectedDevicesAccountManager manager,
            ConnectedDevicesAccessTokenInvalidatedEventArgs args) {
        AppLog.info("NearShareManager", "Token invalidated for account");
    }

    private void onNotificationRegistrationStateChanged(
            ConnectedDevicesNotificationRegistrationManager sender,
            ConnectedDevicesNotificationRegistrationStateChangedEventArgs args) {
        AppLog.info("NearShareManager", "NotificationRegistrationStateChanged for account");
    }

    private boolean isNearShareSupported(RemoteSystem remoteSystem) {
        // Builds a fresh connection request for every check; sendUri builds another one for the
        // actual send.
        RemoteSystemConnectionRequest connectionRequest = new RemoteSystemConnectionRequest(remoteSystem);
        return nearShareSender.isNearShareSupported(connectionRequest);
    }

    public interface NearShareDiscoveryListener {
        void onRemoteSystemChanged(List<RemoteSystem> remoteSystemList);
    }

    private void notifyListener(List<RemoteSystem> devices) {
        if (discoveryListener != null) {
            // The listener gets a deduplicated copy, never the raw devices list itself. With no
            // listener, the change is only kept in devices.
            discoveryListener.onRemoteSystemChanged(filterDuplicates(devices));
        }
    }

    public void startDiscovery(NearShareDiscoveryListener listener) {
        // Replaces any earlier listener, since the manager holds one listener at a time.
        discoveryListener = listener;
        //remove stopRunnable to keep the same watcher
        if (watcherStarted && handler.hasCallbacks(stopRunnable)) {
            // Reuse path: a stop was scheduled and has not run yet. Cancelling it keeps the
            // watcher and its devices, and the kept list is replayed at once to the new listener.
            AppLog.debug("NearShareManager", "startOrRestartRemoteSystemWatcher remove stopRunnable");
            handler.removeCallbacks(stopRunnable);
            if (devices != null) {
                AppLog.debug("NearShareManager", "mDevices:" + devices.size());
                notifyListener(devices);
            }
        } else {
            // Reached on a first call and in every case without a pending stop; devices then
            // arrive through the watcher's added events.
            AppLog.debug("NearShareManager", "startOrRestartRemoteSystemWatcher start remoteSystem");
            watcher.start();
            watcherStarted = true;
        }
    }

    public void stopRemoteSystemWatcher() {
        AppLog.debug("NearShareManager", "stopRemoteSystemWatcher mWatcherStarted:" + watcherStarted);
        // Clearing the listener first means events during the delay still update devices but reach
        // no UI.
        discoveryListener = null;
        // stop the watcher only after a delay so a quick restart can reuse it
        handler.postDelayed(stopRunnable, stopDelayMs);
    }

    private class StopWatcherTask implements Runnable {
        @Override
        public void run() {
            // Guarded so the task does nothing when the watcher is already stopped. Clearing
            // devices makes the next start begin from an empty list.
            if (watcherStarted) {
                AppLog.debug("NearShareManager", "time out stopRemoteSystemWatcher");
                watcher.stop();
                watcherStarted = false;
                devices.clear();
            }
        }
    }

    public static NearShareManager getInstance(Context context) {
        // Double-checked locking on the volatile sInstance; the context passed on later calls is
        // ignored.
        if (sInstance == null) {
            synchronized (NearShareManager.class) {
                if (sInstance == null) {
                    sInstance = new NearShareManager(context);
                }
            }
        }
        return sInstance;
    }

    public void release() {
        // Acts only while a delayed stop is pending, and performs that stop now. With no pending
        // stop, for example while the dialog is open, nothing is stopped.
        if (handler.hasCallbacks(stopRunnable)) {
            AppLog.debug("NearShareManager", "release");
            handler.removeCallbacks(stopRunnable);
            watcher.stop();
            watcherStarted = false;
            devices.clear();
        } else {
            AppLog.debug("NearShareManager", "not need to release ");
        }
    }

    /**
     * Removes devices with the same display name, keeping one entry per name.
     * When a name occurs more than once, a later entry without a proximal app replaces the kept one.
     *
     * @param namesList :: list of discovered devices
     * @return new list with duplicates removed
     */
    private List<RemoteSystem> filterDuplicates(List<RemoteSystem> namesList) {
        // Works in two passes: the first picks one entry per display name, and the second emits
        // them in order of first appearance. For [A proximal, A not proximal, B] the map ends as
        // A→second A and B→B, so the result is [second A, B]. If both A entries were proximal, the
        // first would be kept.
        List<RemoteSystem> result = new ArrayList<>();
        Map<String, RemoteSystem> map = new HashMap<>();
        for (RemoteSystem remoteSystem : namesList) {
            if (map.containsKey(remoteSystem.getDisplayName())) {
                if (!hasProximalApp(remoteSystem)) {
                    map.put(remoteSystem.getDisplayName(), remoteSystem);
                }
            } else {
                map.put(remoteSystem.getDisplayName(), remoteSystem);
            }
        }
        for (RemoteSystem remoteSystem : namesList) {
            RemoteSystem kept = map.get(remoteSystem.getDisplayName());
            if (kept != null) {
                result.add(kept);
                // Removing the name after adding puts each name in the result once, at the
                // position of its first occurrence.
                map.remove(remoteSystem.getDisplayName());
            }
        }
        for (RemoteSystem remoteSystem : result) {
            AppLog.debug("NearShareManager", "result list id:" + remoteSystem.getId() + " name:" + remoteSystem.getDisplayName());
        }
        return result;
    }

    private boolean hasProximalApp(RemoteSystem remoteSystem) {
        List<RemoteSystemApp> apps = remoteSystem.getApps();
        if (apps != null && apps.size() > 0) {
            // Only the first app is checked; a null or empty app list counts as not proximal.
            return apps.get(0).getIsAvailableBySpatialProximity();
        }
        return false;
    }

    public void sendUri(RemoteSystem remoteSystem, String uri, final String successTips) {
        if (remoteSystem != null) {
            AppLog.debug("NearShareManager", "send uri to:" + remoteSystem.getDisplayName() + " id:" + remoteSystem.getId());
            RemoteSystemConnectionRequest connectionRequest = new RemoteSystemConnectionRequest(remoteSystem);
            // Checked again even though listed devices already passed this test; an unsupported
            // target is only logged.
            if (nearShareSender.isNearShareSupported(connectionRequest)) {
                // Completion runs on the context's main executor, so the Toast is shown from the
                // main thread. Only COMPLETED shows it; any other status or an exception is only
                // logged.
                nearShareSender.sendUriAsync(connectionRequest, uri)
                        .whenCompleteAsync(new AsyncOperation.ResultBiConsumer<NearShareStatus, Throwable>() {
                            @Override
                            public void accept(NearShareStatus status, Throwable throwable) {
                                AppLog.debug("NearShareManager", " send uri status:" + status);
                                if (throwable != null) {
                                    AppLog.error("NearShareManager",
                                            String.format("Exception during file transfer: %1$s", throwable.getMessage()));
                                } else if (status == NearShareStatus.COMPLETED) {
                                    Toast.makeText(appContext, successTips, Toast.LENGTH_LONG).show();
                                } else {
                                    AppLog.error("NearShareManager", "send uri failed");
                                }
                            }
                        }, appContext.getMainExecutor());
            } else {
                AppLog.debug("NearShareManager", "NearShare is not supported in this device");
            }
        } else {
            AppLog.debug("NearShareManager", "Please Select a Remote System to SendUri");
        }
    }
}
