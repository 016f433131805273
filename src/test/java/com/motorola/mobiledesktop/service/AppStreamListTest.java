package com.motorola.mobiledesktop.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.motorola.mobiledesktop.connectivity.LoopbackPc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A PC that links gets the phone's app list, the offer of their icons with it. */
@RunWith(RobolectricTestRunner.class)
public class AppStreamListTest {

    @Test
    public void linkedPcGetsTheAppList() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        LoopbackPc pc = LoopbackPc.link(app);
        JsonObject list = pc.next(17, 20);
        assertTrue(list.toString(), list.get("port").getAsLong() > 0 && list.has("apps"));
        pc.unlink(app);
    }
}
