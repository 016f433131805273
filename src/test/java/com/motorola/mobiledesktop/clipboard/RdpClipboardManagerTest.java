package com.motorola.mobiledesktop.clipboard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;

import com.motorola.mobiledesktop.AndroidServerNative;
import com.motorola.mobiledesktop.FreshCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job A10: while the PC's remote desktop session runs, text the user copies on the phone goes to the PC's clipboard. */
@RunWith(RobolectricTestRunner.class)
public class RdpClipboardManagerTest {

    @Test
    public void textCopiedOnThePhoneReachesThePc() throws Exception {
        Application app = FreshCore.bind(RdpClipboardManager.class);
        // what the remote desktop service does once it has accepted the PC
        RdpClipboardManager.createInstance(app).init();

        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("note", "copied on the phone"));

        assertEquals("copied on the phone", AndroidServerNative.getPcClipboardText());
    }
}
