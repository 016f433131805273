package com.motorola.mobiledesktop.desktop.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.motorola.mobiledesktop.AndroidServerNative;
import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ScreenManager;
import com.motorola.mobiledesktop.clipboard.RdpClipboardManager;
import com.motorola.mobiledesktop.files.SaveService;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.rdp.DesktopNotificationManager;

/**
 * Files copied on the PC during a remote desktop session get a taskbar item on the phone's desktop, a tooltip
 * above it, and a panel whose save button pulls them into Download.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelServiceTest {

    @Test
    public void filesCopiedOnThePcAreSavedFromTheTaskbarPanel() throws Exception {
        Application app = FreshCore.bind(RdpClipboardManager.class, ScreenManager.class, DesktopNotificationManager.class);
        // the PC's desktop is shown on a display the core made (ScreenManager's step once its encoder, a MediaCodec that
        // Robolectric lacks, has a surface); the remote desktop service, as it starts and accepts the PC, listens for
        // the save buttons and starts the session's clipboard
        int desktop = MotoDesktopCoreManager.getInstance(app).createVirtualDisplay("DesktopMode", 1920, 1080, 160, null, 0, null);
        ReflectionHelpers.callInstanceMethod(ScreenManager.getInstance(app), "setCurrentDisplayId",
                ClassParameter.from(int.class, desktop));
        DesktopNotificationManager.getInstance(app).registerReceiver();
        RdpClipboardManager.createInstance(app).init();

        AndroidServerNative.copyFilesOnPc(new String[]{"report.txt"}, new byte[][]{"numbers".getBytes(StandardCharsets.UTF_8)});
        // 5 s later a taskbar item shows on the desktop, 30 s later a tooltip above it
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        ServiceController<PanelService> panels = Robolectric.buildService(PanelService.class).create();
        panels.withIntent(started(app, "com.motorola.mobiledesktop.OPEN_TOP")).startCommand(0, 1);
        ShadowWindowManagerImpl onDesktop = Shadow.extract(app.createDisplayContext(
                app.getSystemService(DisplayManager.class).getDisplay(desktop)).getSystemService(WindowManager.class));
        assertEquals(app.getString(R.string.notification_copy_files_from_pc_tool_tip_for_save),
                ((TextView) onDesktop.getViews().get(0).findViewById(R.id.text)).getText().toString());

        // the user clicks the taskbar item: its broadcast opens the panel on the desktop, and the user saves
        app.sendBroadcast(new Intent("com.motorola.mobiledesktop.TASK_BAR_CLICKED").setPackage(app.getPackageName()));
        panels.withIntent(started(app, "com.motorola.mobiledesktop.TASK_BAR_CLICKED")).startCommand(0, 2);
        onDesktop.getViews().get(1).findViewById(R.id.save).performClick();
        Intent save = started(app, SaveService.class.getName());
        Robolectric.buildService(SaveService.class, save).create().startCommand(0, 1);

        File saved = new File(save.getStringExtra("target_folder"), "report.txt");
        for (int i = 0; i < 100 && saved.length() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals("numbers", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void savePercentOfTotalsNotAMultipleOfAHundred() {
        // 55 and 110 of 110 bytes pulled, of 1 file
        SaveService save = new SaveService();
        assertEquals(50, save.computePercent(55, new long[]{0, 1, 0, 110, 0}));
        assertEquals(100, save.computePercent(110, new long[]{1, 1, 110, 110, 0}));
    }

    /** The clipboard's compact panel is for its own click only: a later plain taskbar click gets the full panel. */
    @Test
    public void plainTaskbarClickAfterAClipboardClickIsNotCompact() {
        ServiceController<PanelService> panels = Robolectric.buildService(PanelService.class).create();
        panels.withIntent(new Intent("com.motorola.mobiledesktop.TASK_BAR_CLICKED").putExtra("is_r4_clipboard", true))
                .startCommand(0, 1);
        panels.withIntent(new Intent("com.motorola.mobiledesktop.TASK_BAR_CLICKED")).startCommand(0, 2);
        assertFalse(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(panels.get(), "clipboardPanel"), "compactMode"));
    }

    /** The next service start with this action or for this class, waiting for the app's worker threads. */
    private static Intent started(Application app, String actionOrClass) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (actionOrClass.equals(next.getAction()) || actionOrClass.equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(actionOrClass + " not started");
    }
}
