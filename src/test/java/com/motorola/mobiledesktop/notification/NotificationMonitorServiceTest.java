/*
 * Posts a notification of the app's own package straight into NotificationMonitorService and
 * follows it through PcNotificationBridge. PC messages fed to NtfServiceHelper.handleMessage fire
 * the notification's action or fill in its reply. With a LoopbackPc linked, the post and its
 * removal arrive at the PC under service 5. Each test starts from freshly dropped singletons,
 * waits for InstantSharingManager to enable, and selects this package for sharing before the
 * listener connects. post and broadcast poll briefly, because mirroring and broadcast delivery do
 * not finish within the calling statement.
 */
package com.motorola.mobiledesktop.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.PlainAppStart;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.TestMobileDesktopApplication;
import com.motorola.mobiledesktop.connectivity.LoopbackPc;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.manager.InstantSharingManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.service.NtfServiceHelper;
import com.motorola.mobiledesktop.service.ReadyForServiceMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * A notification of a shared app is mirrored to a linked PC, and so is its removal; the PC clicks its
 * action or replies to it, and the phone fires the action or fills its RemoteInput.
 */
@RunWith(RobolectricTestRunner.class)
// its own sandbox (an instrumentation setting of its own): the app's singletons start fresh, as in a new process
@Config(application = Application.class, instrumentedPackages = "com.motorola.mobiledesktop.notification")
public class NotificationMonitorServiceTest {
    private Application app;
    private NtfServiceHelper helper;
    private NotificationMonitorService service;

    @Before
    public void shareThisAppsNotifications() throws Exception {
        app = PlainAppStart.start();
        // one sandbox for this class's tests: the singletons they use start anew on each test's application
        for (Class<?> singleton : new Class<?>[]{PcNotificationBridge.class, NtfServiceHelper.class,
                InstantSharingManager.class, R4ConnectivityManager.class, RdpNetworkManager.class,
                ReadyForCapabilityManager.class, MotoDesktopCoreManager.class}) {
            FreshCore.drop(singleton);
        }
        InstantSharingManager sharing = InstantSharingManager.getInstance(app);
        // Waits up to 100 × 20 ms for sharing to report enabled; it carries on either way, and the
        // later checks fail instead.
        for (int i = 0; i < 100 && !sharing.isEnabled(); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        // the user's choice in the settings screen: this app's notifications go to the PC
        sharing.setNotificationPkgs(app, Collections.singleton(app.getPackageName()));
        helper = NtfServiceHelper.getInstance(app);
        // setupService creates the listener but nothing binds it, so onListenerConnected is called
        // by hand, as the system would on binding.
        service = Robolectric.setupService(NotificationMonitorService.class);
        service.onListenerConnected();
    }

    @Test
    public void pcClicksTheActionOfAMirroredNotification() throws Exception {
        // FLAG_IMMUTABLE is enough here, since a click only sends the intent and adds nothing to
        // it.
        PendingIntent markRead = PendingIntent.getBroadcast(app, 0, new Intent("test.MARK_READ").setPackage(app.getPackageName()),
                PendingIntent.FLAG_IMMUTABLE);
        StatusBarNotification sbn = post(new Notification.Action.Builder(null, "Mark read", markRead).build());

        // The message names the notification by its StatusBarNotification key; action_id 0 points
        // at its only action, Mark read.
        helper.handleMessage(new RemoteClient(), "{\"serviceId\":5,\"data\":{\"cmd\":0,\"event\":1,\"key\":\""
                + sbn.getKey() + "\",\"data\":{\"action_id\":0}}}");
        assertEquals("test.MARK_READ", broadcast("test.MARK_READ").getAction());
    }

    @Test
    public void pcReplyReachesTheNotificationsRemoteInput() throws Exception {
        // FLAG_MUTABLE is needed because the reply is added to the intent as RemoteInput results,
        // and extras filled into an immutable PendingIntent are dropped.
        PendingIntent reply = PendingIntent.getBroadcast(app, 1, new Intent("test.REPLY").setPackage(app.getPackageName()),
                PendingIntent.FLAG_MUTABLE);
        StatusBarNotification sbn = post(new Notification.Action.Builder(null, "Reply", reply)
                .addRemoteInput(new RemoteInput.Builder("answer").build()).build());

        helper.handleMessage(new RemoteClient(), "{\"serviceId\":5,\"data\":{\"cmd\":0,\"event\":0,\"key\":\""
                + sbn.getKey() + "\",\"data\":{\"reply_content\":\"On my way\",\"smart_reply\":false}}}");
        // The reply text is expected under the RemoteInput's result key answer in the broadcast
        // intent.
        Intent sent = broadcast("test.REPLY");
        assertEquals("On my way", RemoteInput.getResultsFromIntent(sent).getCharSequence("answer").toString());
    }

    @Test
    @Config(application = TestMobileDesktopApplication.class)
    public void mirroredNotificationAndItsRemovalReachTheLinkedPc() throws Exception {
        // Links a PC over loopback so messages the phone sends for service 5 can be read back with
        // pc.next.
        LoopbackPc pc = LoopbackPc.link(app);
        // the PC's clipboard service (9) in use turns the mirroring on
        ReadyForServiceMgr.getInstance(app).addService(R4ConnectivityManager.getInstance(app).getConnectedClient(LoopbackPc.PC_ID), 9);
        // Lets the main-thread work from adding the service run before the notification is posted.
        ShadowLooper.idleMainLooper();
        StatusBarNotification sbn = post(new Notification.Action.Builder(null, "Open", null).build());
        // The first service-5 message is the posted notification, with event 0.
        assertEquals(0, pc.next(5, 10).get("event").getAsInt());

        // Removal arrives as if the user cancelled the notification; the next service-5 message
        // carries the same key.
        service.onNotificationRemoved(sbn, null, NotificationListenerService.REASON_CANCEL);
        assertEquals(sbn.getKey(), pc.next(5, 10).get("key").getAsString());
        pc.stop();
    }

    /** A notification of this app, with one action, as the listener is handed it; it is mirrored. */
    private StatusBarNotification post(Notification.Action action) throws InterruptedException {
        String pkg = app.getPackageName();
        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Ana").setContentText("Lunch?").addAction(action).build();
        // Uses id 7, no tag, and this process's uid and user; the key built from these is what the
        // tests send back in PC messages.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 7, null, Process.myUid(), 0, 0, notification,
                Process.myUserHandle(), 0);
        service.onNotificationPosted(sbn, null);
        PcNotificationBridge bridge = PcNotificationBridge.getInstance(app);
        // Polls up to 100 × 20 ms until the bridge holds the key; the notification is returned
        // whether or not it got there.
        for (int i = 0; i < 100 && !bridge.hasActiveNotification(sbn.getKey()); i++) {
            Thread.sleep(20);
        }
        return sbn;
    }

    /** The broadcast the phone sent for an action, waited for. */
    private Intent broadcast(String action) throws InterruptedException {
        // Runs up to 100 rounds of 20 ms. Each round idles the main looper so queued broadcasts go
        // out, then scans every intent broadcast so far for the action and returns the first
        // match.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(sent.getAction())) {
                    return sent;
                }
            }
        }
        throw new AssertionError(action + " not sent");
    }
}
