package com.motorola.mobiledesktop.files.pc2phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import com.motorola.mobiledesktop.PlainAppStart;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import api.GoTransferLib;
import app.rdp.DesktopNotificationManager;

/** Cancel on a send's progress notification stops the send and clears the notification. */
@RunWith(RobolectricTestRunner.class)
// its own sandbox (an instrumentation setting of its own): the app's singletons start fresh, as in a new process
@Config(application = Application.class, instrumentedPackages = "com.motorola.mobiledesktop.files.pc2phone")
public class FileTransferActionReceiverTest {

    @Test
    public void cancelOnTheSendNotificationStopsTheSendAndClearsIt() throws Exception {
        Application app = PlainAppStart.start();
        File file = new File(app.getCacheDir(), "report.txt");
        Files.write(file.toPath(), new byte[100]);
        // a send waiting for the PC in the Go library, its progress shown as FileExServiceHelper shows it
        String requestId = GoTransferLib.send(Collections.singletonList(file), new FileConnectionConfirmActivityTest.PcSide(),
                (id, fingerprint, token, port) -> { }, null, null, null);
        DesktopNotificationManager.getInstance(app).updateSendProgress("Office PC", requestId, "pc-1", 100, 10, "report.txt");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, GoTransferLib.senderNum());

        // the user taps Cancel in the notification
        shadowOf(notifications).getAllNotifications().get(0).bigContentView.apply(app, null)
                .findViewById(R.id.cancel_tv).performClick();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && GoTransferLib.senderNum() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, GoTransferLib.senderNum());
        assertEquals(0, shadowOf(notifications).size());
    }
}
