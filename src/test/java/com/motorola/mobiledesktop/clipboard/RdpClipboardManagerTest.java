/*
 * Checks two clipboard paths of the remote desktop session against AndroidServerNative. Text set
 * through the system clipboard must come out as the PC's clipboard text. After files are copied on
 * the PC and removeTaskBarTips is called, no service with the OPEN_TOP action may start within 40
 * s of the manager's handler thread. Each test calls FreshCore.bind, then init on a manager from
 * createInstance, before it acts.
 */
package com.motorola.mobiledesktop.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.HandlerThread;

import com.motorola.mobiledesktop.AndroidServerNative;
import com.motorola.mobiledesktop.FreshCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** While the PC's remote desktop session runs, text the user copies on the phone goes to the PC's clipboard. */
@RunWith(RobolectricTestRunner.class)
public class RdpClipboardManagerTest {

    @Test
    public void textCopiedOnThePhoneReachesThePc() throws Exception {
        Application app = FreshCore.bind(RdpClipboardManager.class);
        // what the remote desktop service does once it has accepted the PC
        RdpClipboardManager.createInstance(app).init();

        // The clip is set on the system ClipboardManager, not on the manager, so it reaches the PC
        // only through what init set up.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("note", "copied on the phone"));

        assertEquals("copied on the phone", AndroidServerNative.getPcClipboardText());
    }

    @Test
    public void tipsRemovedAfterPcCopiesFilesDoNotOpenThePanelLater() throws Exception {
        Application app = FreshCore.bind(RdpClipboardManager.class);
        RdpClipboardManager manager = RdpClipboardManager.createInstance(app);
        manager.init();

        AndroidServerNative.copyFilesOnPc(new String[]{"notes.txt"}, new byte[][]{"hello".getBytes()});
        manager.removeTaskBarTips();
        // Drops services started so far, so the loop below sees only those started after the tips
        // are removed.
        shadowOf(app).clearStartedServices();
        HandlerThread thread = ReflectionHelpers.getField(manager, "mHandlerThread");
        // Advances the manager's own handler thread, not the main looper, by 40 s, so any delayed
        // task queued there has come due.
        shadowOf(thread.getLooper()).idleFor(Duration.ofSeconds(40));

        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals("com.motorola.mobiledesktop.OPEN_TOP", started.getAction());
        }
    }
}
