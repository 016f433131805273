/*
 * Posts ongoing, grouped status notifications for connected remote clients, plus a separate
 * auto-cancel notification when the rdp link drops. Service state events from ReadyForServiceMgr
 * are filtered to five service types and cached in connectedClients under a device-id-plus-type
 * key. Each cached client becomes a notification through buildServiceNotification, under an id
 * derived from its service type, so clients of the same type replace one another. The wfd
 * notification comes instead from ConnectStateManager state changes. Notification buttons send
 * package-scoped broadcasts, which the internal receiver turns into cancels and stop calls, and a
 * locale change re-posts every cached client's notification so its strings are reloaded.
 */
package com.motorola.mobiledesktop.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.MainActivity;
import com.motorola.mobiledesktop.desktop.pc.AppStreamActivity;
import com.motorola.mobiledesktop.desktop.pc.PcActivity;
import com.motorola.mobiledesktop.service.AppStreamHelper;
import com.motorola.mobiledesktop.service.BaseServiceHelper;
import com.motorola.mobiledesktop.service.FileExplorerServiceHelper;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.mobiledesktop.service.IServiceStatusListener;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.ReadyForServiceMgr;
import com.motorola.mobiledesktop.service.ServiceHelperFactory;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connection Notification Manager
 * Create grouped connection status notifications based on R4ServiceStateListener
 * Show a separate notification when the rdp service disconnects
 */
public class ConnectNotificationManager implements IServiceStatusListener, ReadyForServiceMgr.R4ServiceStateListener {
    private final String TAG = "ConnectNotificationManager";
    private final String CONNECT_STATUS_CHANNEL_ID = "connect_status";
    private final String CONNECT_STATUS_GROUP_ID = "connect_status_group";
    /**
     * Extra key for the client's device id, put on every disconnect broadcast when the id is
     * non-empty; actionReceiver reads it back only for hotspot and drive.
     */
    private final String EXTRA_DEVICE_ID = "device_id";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ConnectNotificationManager instance;

    private final Context context;
    private final NotificationManager notificationManager;
    private final BaseServiceHelper rdpHelper;
    private final BaseServiceHelper webcamHelper;
    private final BaseServiceHelper hotspotHelper;
    private final BaseServiceHelper driveHelper;
    private final ReadyForServiceMgr readyForServiceMgr;
    // desktop, webcam, share mobile data, app streaming, file explorer
    private final List<Integer> SUPPORTED_SERVICE_TYPES = Arrays.asList(1, 3, 13, 15, 20);
    /**
     * Connected clients keyed by makeDeviceKey, in insertion order. The hotspot helpers scan it to
     * count and list hotspot clients, and rebuildAllNotifications walks it.
     */
    private final Map<String, RemoteClient> connectedClients = new LinkedHashMap<>();
    private final ConnectStateManager connectStateManager;
    /**
     * Holds only ids posted by showDisconnectNotification. An id is appended on each call, so it
     * can appear more than once.
     */
    private final List<Integer> notifiedIds = new ArrayList<>();
    /**
     * Set when the wfd connected state (3) is reported, so a later state change cancels the wfd
     * notification only if one was posted.
     */
    private boolean wfdConnected = false;

    private ConnectNotificationManager(Context context) {
        // The application context is kept because the singleton lives for the process and must not
        // hold an Activity.
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.webcamHelper = WebcamServiceHelper.getInstance(context.getApplicationContext());
        this.hotspotHelper = HotspotServiceHelper.getInstance(context.getApplicationContext());
        this.rdpHelper = RdpServiceHelper.getInstance(context.getApplicationContext());
        // The rdp helper reports onFailure, which drives the disconnect notification;
        // ReadyForServiceMgr drives connect and disconnect through onR4ServiceStateChanged.
        rdpHelper.addServiceStatusListener(this);
        this.readyForServiceMgr = ReadyForServiceMgr.getInstance(context.getApplicationContext());
        readyForServiceMgr.addStateListener(this);
        // The drive helper for type 20 comes from the factory; its stopHostService is later given
        // the device id from the broadcast.
        this.driveHelper = ServiceHelperFactory.createHelper(context.getApplicationContext(), 20);
        LocaleManager.getInstance().addListener(localeListener);
        this.connectStateManager = ConnectStateManager.getInstance(context.getApplicationContext());
        connectStateManager.addConnectStateListener(connectStateListener);
        // receive the disconnect actions sent from the notification buttons
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.motorola.mobiledesktop.action.rdp_disconnect");
        actionFilter.addAction("com.motorola.mobiledesktop.action.webcam_disconnect");
        actionFilter.addAction("com.motorola.mobiledesktop.action.wfd_disconnect");
        actionFilter.addAction("com.motorola.mobiledesktop.action.hotspot_disconnect");
        actionFilter.addAction("com.motorola.mobiledesktop.action.drive_disconnect");
        // Only broadcasters holding the given permission reach actionReceiver. The null handler
        // means onReceive runs on the main thread.
        this.context.registerReceiver(
                actionReceiver,
                actionFilter,
                "com.motorola.mobiledesktop.permission.INTERNAL",
                null
        );
    }

    /**
     * get Notification for rdp connection
     * @return Notification
     */
    public Notification createDesktopNotification() {
        // Uses the client name held by ConnectStateManager and no device id, so the rdp disconnect
        // broadcast from this notification carries no device_id extra.
        return buildServiceNotification(1, connectStateManager.getClientName(), null);
    }

    public int getRdpNotificationId() {
        // Type 1 gives 10000 + 1 * 1000 = 11000, the same id the rdp disconnect notification uses.
        return getNotificationId(1);
    }

    /**
     * get AppStream notification
     * @return Notification
     */
    public Notification createAppStreamNotification() {
        // Returns null when no app streaming client is current, so callers must handle a null
        // Notification.
        RemoteClient virtualDisplayConnectedClient = AppStreamHelper.getInstance(context).currentClient();
        if (virtualDisplayConnectedClient != null) {
            return buildServiceNotification(
                    15,
                    virtualDisplayConnectedClient.getDeviceName(),
                    virtualDisplayConnectedClient.getDeviceId());
        }
        return null;
    }

    public Notification createFileExplorerNotification() {
        RemoteClient fileExplorerClient = FileExplorerServiceHelper.getInstance(context).currentClient();
        return buildServiceNotification(
                20,
                fileExplorerClient.getDeviceName(),
                fileExplorerClient.getDeviceId());
    }

    public int getFileExplorerNotificationId() {
        // Type 20 gives 10000 + 20 * 1000 = 30000.
        return getNotificationId(20);
    }

    /**
     * create Instance
     * @param context context
     * @return ConnectNotificationManager Instance
     */
    public static ConnectNotificationManager getInstance(Context context) {
        // The unsynchronized read skips the lock once the instance exists, and the second check
        // stops two threads that both saw null from each building one. Only the first caller's
        // context is ever used.
        if (instance == null) {
            synchronized (ConnectNotificationManager.class) {
                if (instance == null) {
                    instance = new ConnectNotificationManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * show rdp disconnect notification
     * reconnect: MainActivity
     * @param client client
     */
    public void showDisconnectNotification(RemoteClient client) {
        // Picks the USB or Wi-Fi wording for the body text.
        boolean isUsb = isUsbClient(client);
        String title = context.getString(R.string.notification_disconnect_content_title);
        String text = context.getString(isUsb
                ? R.string.notification_disconnect_by_usb
                : R.string.notification_disconnect_by_wifi);
        NotificationCompat.BigTextStyle bigTextStyle =
                new NotificationCompat.BigTextStyle().bigText(text);
        String reconnectLabel = context.getString(R.string.notification_disconnect_reconnect);
        NotificationCompat.Action reconnectAction = new NotificationCompat.Action(
                0,
                reconnectLabel,
                createMainPendingIntent()
        );
        // The channel is registered before every post so it exists on first use; for an existing
        // id Android keeps the user's settings and only updates the name.
        ensureNotificationChannel();
        // Unlike the status notifications, this one is not ongoing and clears when tapped; both
        // the tap and the reconnect button open MainActivity.
        Notification notification = new NotificationCompat.Builder(context, CONNECT_STATUS_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_mobile_desktop)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(createMainPendingIntent())
                .addAction(reconnectAction)
                .setStyle(bigTextStyle)
                .setAutoCancel(true)
                .build();
        // Shares the rdp status id, so it replaces any rdp status notification still shown.
        int id = getRdpNotificationId();
        // record notification id
        notifiedIds.add(id);
        notificationManager.notify(id, notification);
    }

    @Override
    public void onR4ServiceStateChanged(String eventName, int serviceId, boolean enable, RemoteClient client) {
        // Null clients are dropped before any filtering.
        if (client == null) return;
        // 1. check filter
        if (!SUPPORTED_SERVICE_TYPES.contains(serviceId)) {
            return;
        }
        // App streaming (15) is tracked only when the AIDL level 52 feature flag is set.
        if (!MotoDesktopCoreFeature.aidlLevel52Supported && serviceId == 15) {
            return;
        }
        // 2. cache
        if (enable) {
            // A repeated enable for the same device and type overwrites the cached entry and
            // re-posts under the same notification id.
            connectedClients.put(makeDeviceKey(client.getDeviceId(), client.getServiceId()), client);
            updateNotification(client, true);
        } else {
            // Only a client that was actually cached triggers an update, so a duplicate disable
            // does nothing.
            RemoteClient removed = connectedClients.remove(makeDeviceKey(client.getDeviceId(), client.getServiceId()));
            if (removed != null) {
                updateNotification(client, false);
            }
        }
    }

    @Override
    public void onStart(RemoteClient client) {
        // do nothing
    }

    @Override
    public void onStop(RemoteClient client) {
        // do nothing
    }

    @Override
    public void onFailure(RemoteClient connectedClient, int disconnectReason, String description) {
        if (connectedClient == null) return;
        // For reason 0x123, the client leaves the cache and the disconnect notification is built
        // from the removed entry. For any other reason, its status notification is hidden or
        // refreshed for remaining hotspot clients.
        if (disconnectReason == 0x123) {
            // handled by showDisconnectNotification instead
            RemoteClient removed = connectedClients.remove(makeDeviceKey(connectedClient.getDeviceId(), connectedClient.getServiceId()));
            if (removed != null) {
                showDisconnectNotification(removed);
            }
        } else {
            RemoteClient removed = connectedClients.remove(makeDeviceKey(connectedClient.getDeviceId(), connectedClient.getServiceId()));
            if (removed != null) {
                updateNotification(removed, false);
            }
        }
    }

    /**
     * Builds the connection channel at default importance, with vibration and the system default
     * notification sound.
     */
    private void ensureNotificationChannel() {
        String name = context.getString(R.string.notification_connection_channel);
        NotificationChannel channel = new NotificationChannel(CONNECT_STATUS_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(true);
        AudioAttributes audioAttr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttr);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * create main PendingIntent
     * @return PendingIntent
     */
    private PendingIntent createMainPendingIntent() {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent
        // for MainActivity, so the content tap and the reconnect button share it.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * create Manage action
     * @return NotificationCompat.Action
     */
    private NotificationCompat.Action createManageAction() {
        // Opens PcActivity with service_type 13 so several hotspot clients can be managed at once.
        // Its component differs from the MainActivity intent, so sharing request code 0 does not
        // merge the two.
        Intent intent = new Intent(context, PcActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("service_type", 13);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        return new NotificationCompat.Action(
                0,
                context.getString(R.string.main_manage),
                pendingIntent
        );
    }

    /**
     * All clients of one service type share one notification id, so a show replaces and a hide
     * cancels that service's single notification, unless hotspot clients remain, which re-posts it.
     */
    private void updateNotification(RemoteClient client, boolean show) {
        if (client==null) {
            return;
        }
        // For example, service 13 gives id 10000 + 13 * 1000 = 23000, shared by every hotspot
        // client.
        final int id = getNotificationId(client.getServiceId());
        if (!show) {
            // Callers remove the client from connectedClients before hiding, so findHotspotClient
            // returns another hotspot client if one is left. For every other type the notification
            // is simply cancelled.
            RemoteClient remaining = client.getServiceId() == 13 ? findHotspotClient() : null;
            if (remaining == null) {
                notificationManager.cancel(id);
                return;
            }
            client = remaining;
        }

        // buildServiceNotification reads the cache to choose single or multi-client hotspot text,
        // so the rebuilt notification matches the current client count.
        Notification notification = buildClientNotification(client);
        if (notification == null) return;
        notificationManager.notify(id, notification);
    }

    /**
     * Registered with LocaleManager in the constructor so localized titles and labels are reloaded
     * after a locale change.
     */
    private final LocaleManager.LocaleListener localeListener =
            () -> rebuildAllNotifications();

    private void rebuildAllNotifications() {
        // Re-posts in insertion order. Hotspot clients share one id, so the last one posted is
        // what stays, and it carries the same multi-client content.
        for (String key : connectedClients.keySet()) {
            RemoteClient client = connectedClients.get(key);
            updateNotification(client, true);
        }
    }

    private Notification buildClientNotification(RemoteClient client) {
        return buildServiceNotification(
                client.getServiceId(),
                client.getDeviceName(),
                client.getDeviceId()
        );
    }

    /**
     * Adds one connected line per cached hotspot client, separated by newlines; for example,
     * clients A then B give the A line, a newline, then the B line. An empty cache gives an empty
     * string.
     */
    private String buildConnectedContent() {
        StringBuilder builder = new StringBuilder();
        for (String key : connectedClients.keySet()) {
            int serviceId = parseServiceType(key);
            if (serviceId == 13) {
                RemoteClient client = connectedClients.get(key);
                if (client == null) continue;
                String deviceName = client.getDeviceName();
                builder.append(context.getString(R.string.notification_connected_content_title, deviceName));
                builder.append('\n');
            }
        }
        // Drops the final newline; the length check skips an empty builder.
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * build Service Notification
     * @param serviceType service type
     * @return Notification
     */
    private Notification buildServiceNotification(int serviceType, String pcName, String deviceId) {
        // A null or empty name becomes an empty string before it is formatted into the text.
        if (TextUtils.isEmpty(pcName)) {
            AppLog.info(TAG, "pc name is empty");
            pcName = "";
        }
        String text;
        NotificationCompat.Action action;
        // With two or more cached hotspot clients the body lists them all and the button manages
        // them. With only one, hotspot gets the same single-device text and disconnect button as
        // the other services.
        if (serviceType == 13 && hasMultipleHotspotClients()) {
            text = buildConnectedContent();
            action = createManageAction();
        } else {
            text = buildConnectedText(serviceType, pcName);
            PendingIntent pendingIntent = buildServicePendingIntent(serviceType, deviceId);
            String actionLabel = getServiceActionLabel(serviceType);
            action = new NotificationCompat.Action(
                    0,
                    actionLabel,
                    pendingIntent
            );
        }
        ensureNotificationChannel();
        // Ongoing so it cannot be swiped away while connected. Only the first post alerts, so
        // later updates under the same id are silent, and every service notification shares one
        // group.
        return new NotificationCompat.Builder(context, CONNECT_STATUS_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_mobile_desktop)
                .setContentTitle(getServiceTitle(serviceType))
                .setContentText(text)
                .setContentIntent(createMainPendingIntent())
                .addAction(action)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setGroup(CONNECT_STATUS_GROUP_ID)
                .build();
    }

    private String buildConnectedText(int serviceType, String pcName) {
        /// copywriting for wfd
        if (serviceType == 10) {
            return context.getString(R.string.notification_connected_content_wfd, pcName);
        }
        // Every type other than wfd uses the generic connected text with the pc name.
        return context.getString(R.string.notification_connected_content_title, pcName);
    }

    /**
     * Any type not listed returns null, which leaves the notification without a title.
     */
    private String getServiceTitle(int serviceType) {
        switch (serviceType) {
            case 1:
                return context.getString(R.string.main_service_mobile_desktop);
            case 20:
                AppLog.debug(TAG, "SERVICE_TYPE_FILE_EXPLORER");
                return context.getString(R.string.main_service_file_explorer);
            case 3:
                return context.getString(R.string.main_service_webcam);
            case 13:
                return context.getString(R.string.main_service_share_mobile_data);
            case 10:
                return context.getString(R.string.main_service_wireless);
            case 15:
                return context.getString(R.string.main_service_app_streaming);
            default:
                return null;
        }
    }

    /**
     * build Service PendingIntent
     * @param serviceType service type
     * @return PendingIntent
     */
    private PendingIntent buildServicePendingIntent(int serviceType, String deviceId) {
        // App streaming opens AppStreamActivity instead of sending a disconnect broadcast, which
        // matches its view label from getServiceActionLabel.
        if (serviceType == 15) {
            Intent appStreamIntent = new Intent(context, AppStreamActivity.class);
            return PendingIntent.getActivity(context, 1, appStreamIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        String action;
        switch (serviceType) {
            case 1:
                action = "com.motorola.mobiledesktop.action.rdp_disconnect";
                break;
            case 3:
                action = "com.motorola.mobiledesktop.action.webcam_disconnect";
                break;
            case 10:
                action = "com.motorola.mobiledesktop.action.wfd_disconnect";
                break;
            case 13:
                action = "com.motorola.mobiledesktop.action.hotspot_disconnect";
                break;
            case 20:
                action = "com.motorola.mobiledesktop.action.drive_disconnect";
                break;
            default:
                action = null;
                break;
        }
        // Limited to this package so only this app's receiver gets the broadcast.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (!TextUtils.isEmpty(deviceId)) {
            intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        }
        // Every broadcast uses request code 1. They stay distinct because their actions differ,
        // while two posts with the same action share one PendingIntent, whose device_id extra
        // FLAG_UPDATE_CURRENT replaces with the latest.
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private String getServiceActionLabel(int serviceType) {
        String disconnectAction = context.getString(R.string.notification_client_connected_btn_disconnect);
        return serviceType == 15 ? context.getString(R.string.notification_view_opened_app_streaming) : disconnectAction;
    }

    /**
     * Each action first cancels that service's status notification, then asks its helper or the
     * core manager to stop. connectedClients is not touched here; it changes only when the service
     * reports the stop.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            AppLog.debug(TAG, "receive:" + action);
            if ("com.motorola.mobiledesktop.action.rdp_disconnect".equals(action)) {
                notificationManager.cancel(getNotificationId(1));
                rdpHelper.stopHostService(null);
            } else if ("com.motorola.mobiledesktop.action.webcam_disconnect".equals(action)) {
                notificationManager.cancel(getNotificationId(3));
                webcamHelper.stopHostService(null);
            } else if ("com.motorola.mobiledesktop.action.wfd_disconnect".equals(action)) {
                notificationManager.cancel(getNotificationId(10));
                MotoDesktopCoreManager.getInstance(ConnectNotificationManager.this.context).disconnectWfd();
            } else if ("com.motorola.mobiledesktop.action.hotspot_disconnect".equals(action)) {
                // getStringExtra returns null when the notification was built without a device id,
                // and that null is passed on to stopHostService.
                String deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
                notificationManager.cancel(getNotificationId(13));
                hotspotHelper.stopHostService(deviceId);
            } else if ("com.motorola.mobiledesktop.action.drive_disconnect".equals(action)) {
                String deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
                notificationManager.cancel(getNotificationId(20));
                driveHelper.stopHostService(deviceId);
            }
        }
    };

    private final ConnectStateManager.ConnectStateListener connectStateListener =
            new ConnectStateManager.ConnectStateListener() {
                @Override
                public void onConnectStateChanged(int state, String clientDeviceName, String pcIp) {
                    // State 3 posts the wfd (type 10) notification at id 20000 and records that it
                    // was shown; any other state cancels it only if it was shown.
                    if (state == 3) {
                        wfdConnected = true;
                        Notification notification = buildServiceNotification(10, clientDeviceName, null);
                        if (notification != null) {
                            notificationManager.notify(getNotificationId(10), notification);
                        }
                    } else {
                        if (wfdConnected) {
                            wfdConnected = false;
                            notificationManager.cancel(getNotificationId(10));
                        }
                    }
                }

                @Override
                public void onRdpServerListening() {
                    // do nothing
                }

                @Override
                public void onRdpConnectTimeout() {
                    // do nothing
                }

                @Override
                public void onRdpExceptionDisconnected(String reason) {
                    // do nothing
                }
            };

    /**
     * Counts hotspot entries through parseServiceType and returns true only for two or more.
     */
    private boolean hasMultipleHotspotClients() {
        int count = 0;
        for (String key : connectedClients.keySet()) {
            if (parseServiceType(key) == 13) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * Returns the first cached hotspot client in insertion order, or null if there is none.
     */
    private RemoteClient findHotspotClient() {
        for (RemoteClient cached : connectedClients.values()) {
            if (cached != null && cached.getServiceId() == 13) {
                return cached;
            }
        }
        return null;
    }

    private int parseServiceType(String key) {
        // A null or empty key maps to -1.
        if (TextUtils.isEmpty(key)) return -1;
        // the key suffix may have more than one digit, so read the type from the cached client
        RemoteClient client = connectedClients.get(key);
        return client != null ? client.getServiceId() : -1;
    }

    /**
     * make unique Key
     * @param deviceId deviceId
     * @param serviceType serviceType
     * @return Key
     */
    private String makeDeviceKey(String deviceId, int serviceType) {
        // Joins id and type, so device "abc" with type 13 gives "abc13". An empty or null id gives
        // a null key.
        return !TextUtils.isEmpty(deviceId) ? deviceId + serviceType : null;
    }

    /**
     * get Notification id
     * @param serviceType service type
     * @return notification id
     */
    public int getNotificationId(int serviceType) {
        // Spaces types 1000 apart above 10000: 1 gives 11000, 3 gives 13000, 10 gives 20000, 13
        // gives 23000, 15 gives 25000 and 20 gives 30000.
        return 10000 + (serviceType * 1000);
    }

    @Override
    public void onConnect(RemoteClient client) {
        // do nothing
    }

    private boolean isUsbClient(RemoteClient client) {
        // A null client counts as not USB.
        if (client == null) return false;
        return client.getRdpWebSocket().getClientIp().equals(
                DesktopUtils.getCachedDeviceId());
    }

    /**
     * Cancels only the ids recorded by showDisconnectNotification; status notifications posted by
     * updateNotification are not in notifiedIds.
     */
    public void cancelAllNotifications() {
        for (int id : notifiedIds) {
            notificationManager.cancel(id);
        }
        notifiedIds.clear();
    }
}
