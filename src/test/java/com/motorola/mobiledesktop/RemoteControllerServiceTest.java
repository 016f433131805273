package com.motorola.mobiledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A5: the PC pairing flow starts the remote desktop server, which listens on the phone's addresses; a connecting PC is accepted by exact address, or by any address of the USB tether subnet 192.168.201. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControllerServiceTest {

    @Test
    public void startServerRunsNativeServerOnPhoneAddresses() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        RemoteControllerService.startServer(app, new ArrayList<>(Arrays.asList("192.168.201.1")),
                new ArrayList<>(Arrays.asList("192.168.201.2")), 0, "user", "pwd");
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(RemoteControllerService.class.getName(), intent.getComponent().getClassName());

        // The core manager is a process-wide singleton that an earlier test in this JVM may have made; Robolectric
        // dropped its queued bind to the core when it reset the main looper, so it binds again.
        MotoDesktopCoreManager.getInstance(app).bindCoreService();

        Robolectric.buildService(RemoteControllerService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !AndroidServerNative.isRunning(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // The phone's addresses come first; loopback follows while a USB proxy link is up, which an earlier test in
        // this JVM may have left in the shared network manager.
        assertEquals("192.168.201.1", AndroidServerNative.getListenIps()[0]);
        assertEquals(1, DesktopUtils.getServerSwitchStatus(app));
    }

    @Test
    public void incomingIpMustMatchAuthorizedAddresses() {
        RemoteControllerService.setAuthConfig(ApplicationProvider.getApplicationContext(),
                Arrays.asList("10.0.0.5", "192.168.201.2"), 0, "user", "pwd");
        RemoteControllerService service = Robolectric.buildService(RemoteControllerService.class).get();

        assertTrue(service.validateIncomingIp("10.0.0.5"));
        assertTrue(service.validateIncomingIp("192.168.201.9"));
        assertFalse(service.validateIncomingIp("10.0.0.6"));
        assertFalse(service.validateIncomingIp(""));
        assertTrue(service.validateUser("user", "pwd"));
        assertFalse(service.validateUser("user", "other"));
    }
}
