package com.motorola.mobiledesktop.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;

import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.PlainAppStart;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.device.entity.RemoteDevice;
import app.util.BleBroadcastHelper;
import app.util.DeviceHelper;

/** While a paired PC's remote desktop runs, text copied on the PC lands on the phone's clipboard. */
@RunWith(RobolectricTestRunner.class)
// its own sandbox (an instrumentation setting of its own): the app's singletons start fresh, as in a new process
@Config(application = Application.class, instrumentedPackages = "com.motorola.mobiledesktop.service")
public class R4ClipboardTest {

    @Test
    public void textCopiedOnThePcLandsOnThePhoneClipboard() throws Exception {
        Application app = PlainAppStart.start();
        RemoteClient pc = pcUsesTheDesktop(app);
        R4Clipboard.getInstance(app).handleMessage(pc,
                "{\"serviceId\":9,\"data\":{\"msgId\":3,\"data\":{\"clipId\":1,\"text\":\"copied on the pc\"}}}");

        ClipboardManager system = app.getSystemService(ClipboardManager.class);
        for (int i = 0; i < 500 && !system.hasPrimaryClip(); i++) {
            Thread.sleep(20);
        }
        ClipData clip = system.getPrimaryClip();
        assertEquals("copied on the pc", clip.getItemAt(0).getText().toString());
    }

    /** A paired PC starts using the phone's desktop (service 1); the clipboard shared with it comes up. */
    static RemoteClient pcUsesTheDesktop(Application app) throws Exception {
        FreshCore.serveCore(app);
        MotoDesktopCoreManager.getInstance(app);
        ShadowLooper.idleMainLooper();
        // the paired PC as pairing stores it: the id it advertises resolves to its real id
        byte[] real = new byte[16];
        real[0] = 7;
        RemoteDevice paired = new RemoteDevice(BleBroadcastHelper.encodeBase64(real), "PC-SN-1");
        paired.nonceDeviceId = BleBroadcastHelper.encodeBase64(BleBroadcastHelper.buildBroadcastBytes(real, new byte[8]));
        DeviceHelper.getInstance().insertOrUpdateRemoteDevice(app, paired);
        R4Clipboard clipboard = R4Clipboard.getInstance(app);
        RemoteClient pc = new RemoteClient();
        pc.setDeviceId(paired.nonceDeviceId);
        pc.setRealDeviceId(paired.realDeviceId);

        ReadyForServiceMgr.getInstance(app).addService(pc, 1);
        for (int i = 0; i < 500 && !clipboard.isActive(); i++) {
            Thread.sleep(20);
        }
        return pc;
    }
}
