/*
 * Drives one cancel through the whole share path in a single process. The sender gets a 16 MiB
 * file through a share intent and an invite, the owner's loopback server offers it through
 * LoopbackShare, and the peer starts a download whose callback parks on its first progress report.
 * While the receiver is parked, the test runs the main looper until the sender's progress
 * notification appears, clicks its Cancel view and then releases the receiver. The latches midway,
 * resume and cancelled order the test thread against the receiver's thread, and the checks expect
 * no senders, no notification and no received file.
 */
package com.motorola.cn.shareunion.motowebsocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import com.motorola.cn.shareunion.ShareMainService;
import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.runtime.ShareTransferManager;
import fileunion.util.DeviceInfo;

/** Cancel on the sender's progress notification stops a running transfer on both phones. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareLoopbackTest.ShadowFifoPipe.class)
public class ShareCancelTest {

    @Test
    public void cancelOnTheSendersNotificationStopsBothSides() throws Exception {
        ShadowSystemProperties.override("ro.product.is_prc", "true");  // share union runs on PRC devices
        Application app = FreshCore.bind(ShareTaskManager.class, ShareTransferManager.class);
        // The shadow LocationManager reports location as enabled before any share is set up.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        File source = new File(app.getCacheDir(), "movie.bin");
        // 16 << 20 is 16,777,216 zero bytes; the receiver parks at its first progress report, so
        // the transfer is still unfinished when Cancel is tapped.
        Files.write(source.toPath(), new byte[16 << 20]);
        // the sender shares the file to a nearby phone, its progress shown in a notification
        ShareTransferManager sender = ShareTransferManager.getInstance(app);
        // The shared file travels as EXTRA_STREAM, a file Uri of the copy in the cache directory.
        sender.setShareIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(source))
                .putExtra("RF_REMOVED_LOCATION", true));
        // The target phone is described only by an id, a display name and a fixed BLE address.
        RemoteClient phone = new RemoteClient();
        phone.setDeviceId("phone-2");
        phone.setDeviceName("Phone 2");
        phone.setBleAddress("00:11:22:33:44:55");
        // Progress notifications are switched on before the invite, so the send that follows can
        // post the notification the test later clicks.
        sender.enableProgressNotification();
        sender.inviteConnect(phone, Collections.singletonList(source.getPath()), "req-1");
        // The service is only created here and is destroyed at the end of the test.
        ServiceController<ShareMainService> service = Robolectric.buildService(ShareMainService.class).create();
        // both phones share this process's ShareTaskManager, which would fetch the cover through its own client
        ShareTaskManager.getInstance().setThumbnail(null);

        LoopbackShare share = new LoopbackShare();
        // offer binds the owner's server to a free loopback port, connects the peer and returns
        // the mission from the first TransferRequest the peer receives.
        ShareFiles offered = share.offer();
        CountDownLatch midway = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        CountDownLatch resume = new CountDownLatch(1);
        share.peer.downloadFiles(offered, new ShareLoopbackTest.ShareTaskManagerCallback() {
            @Override
            public void onShareProgress(String taskId, int fileIndex, long transferred, long totalBytes) {
                // Signals the test thread that bytes are flowing and the receiver is about to
                // park.
                midway.countDown();
                try {
                    resume.await(10, TimeUnit.SECONDS);  // the receiver holds here until the sender has cancelled
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, so the receiving code can still see the
                    // interrupt after the wait ends.
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onShareCancelled(String taskId, Boolean otherCancel, Integer reason) {
                cancelled.countDown();
            }
        });
        // Past this line the receiver is inside onShareProgress and stays there until resume opens
        // or 10 seconds pass.
        assertTrue(midway.await(10, TimeUnit.SECONDS));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Polls at most 100 times, 20 ms apart (about 2 s), and idles the main looper each time so
        // posted notification work runs.
        for (int i = 0; i < 100 && shadowOf(notifications).size() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();  // the sender's progress reaches the notification
        }
        assertEquals(1, shadowOf(notifications).size());

        // the user taps Cancel in the sender's notification
        shadowOf(notifications).getAllNotifications().get(0).bigContentView.apply(app, null)
                .findViewById(R.id.cancel_tv).performClick();
        // Runs the main-looper work queued by the click before the receiver is let go.
        ShadowLooper.idleMainLooper();
        // The receiver resumes only after the cancel has been handled, so its next step meets a
        // cancelled transfer.
        resume.countDown();
        assertTrue(cancelled.await(10, TimeUnit.SECONDS));
        // No sender stays registered once the cancel has gone through.
        assertEquals(0, sender.getSenderCount());
        assertEquals(0, shadowOf(notifications).size());
        // The partly received file must not remain in the receive directory.
        assertFalse(new File(DeviceInfo.getReceivePath(), "movie.bin").exists());
        service.destroy();
    }
}
