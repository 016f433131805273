package com.motorola.mobiledesktop.notification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.motorola.mobiledesktop.PlainAppStart;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.manager.InstantSharingManager;
import com.motorola.mobiledesktop.service.NtfServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** Job A11: a notification of a shared app is mirrored; the PC clicks its action and the phone fires it. */
@RunWith(RobolectricTestRunner.class)
// its own sandbox (an instrumentation setting of its own): the app's singletons start fresh, as in a new process
@Config(application = Application.class, instrumentedPackages = "com.motorola.mobiledesktop.notification")
public class NotificationMonitorServiceTest {

    @Test
    public void pcClicksTheActionOfAMirroredNotification() throws Exception {
        Application app = PlainAppStart.start();
        String pkg = app.getPackageName();
        InstantSharingManager sharing = InstantSharingManager.getInstance(app);
        for (int i = 0; i < 100 && !sharing.isEnabled(); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        // the user's choice in the settings screen: this app's notifications go to the PC
        sharing.setNotificationPkgs(app, Collections.singleton(pkg));
        NtfServiceHelper helper = NtfServiceHelper.getInstance(app);
        NotificationMonitorService service = Robolectric.setupService(NotificationMonitorService.class);
        service.onListenerConnected();

        PendingIntent markRead = PendingIntent.getBroadcast(app, 0, new Intent("test.MARK_READ").setPackage(pkg),
                PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Ana").setContentText("Lunch?")
                .addAction(new Notification.Action.Builder(null, "Mark read", markRead).build()).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 7, null, Process.myUid(), 0, 0, notification,
                Process.myUserHandle(), 0);
        service.onNotificationPosted(sbn, null);
        PcNotificationBridge bridge = PcNotificationBridge.getInstance(app);
        for (int i = 0; i < 100 && !bridge.hasActiveNotification(sbn.getKey()); i++) {
            Thread.sleep(20);
        }

        helper.handleMessage2(new RemoteClient(), "{\"serviceId\":5,\"data\":{\"cmd\":0,\"event\":1,\"key\":\""
                + sbn.getKey() + "\",\"data\":{\"action_id\":0}}}");
        boolean fired = false;
        for (int i = 0; i < 100 && !fired; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                fired |= "test.MARK_READ".equals(sent.getAction());
            }
        }
        assertTrue(fired);
    }
}
