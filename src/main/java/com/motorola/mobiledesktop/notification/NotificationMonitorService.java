/*
 * Receives system notification callbacks and hands them to the PcNotificationBridge singleton.
 * Connecting registers this service with the bridge, and disconnecting passes null in its place.
 * Posted notifications are forwarded only for packages the bridge reports as instant-shared, while
 * removals are forwarded for every package.
 */
package com.motorola.mobiledesktop.notification;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NotificationMonitorService extends NotificationListenerService {
    private PcNotificationBridge forwarder;

    @Override
    public void onListenerConnected() {
        Log.i("NotificationMonitorService","onListenerConnected");
        super.onListenerConnected();
        // The bridge is fetched on connect and kept in forwarder. The other callbacks use it
        // without a null check, so they rely on connect having run first.
        forwarder = PcNotificationBridge.getInstance(this);
        forwarder.setNotificationService(this);
    }

    @Override
    public void onListenerDisconnected() {
        Log.i("NotificationMonitorService","onListenerDisconnected");
        super.onListenerDisconnected();
        // Passes null to the bridge in place of this service, but forwarder itself is kept for
        // later callbacks.
        forwarder.setNotificationService(null);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        if (sbn == null)
            return;

        final Notification notification = sbn.getNotification();
        Log.d("NotificationMonitorService", "onNotificationPosted: " + sbn.getPackageName());
        // Notifications from packages the bridge does not report as instant-shared are only
        // logged.
        if (forwarder.isInstantShared(sbn.getPackageName())) {
            Log.i("NotificationMonitorService", "onNotificationPosted: " + notification);
            forwarder.onNotificationPosted(sbn, rankingMap);
        }
        else {
            Log.i("NotificationMonitorService", "onNotificationPosted hide: " + notification);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap, int reason) {
        if (sbn == null) {
            return;
        }

        final Notification notification = sbn.getNotification();
        Log.i("NotificationMonitorService", "onNotificationRemoved: " + notification + " reason= " + reason);
        // Removals are forwarded with their reason code, whatever the package.
        forwarder.onNotificationRemoved(sbn, rankingMap, reason);
    }
}
