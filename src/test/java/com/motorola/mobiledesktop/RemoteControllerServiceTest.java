package com.motorola.mobiledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.connectivity.LoopbackPc;
import com.motorola.mobiledesktop.manager.ConnectStateManager;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The PC pairing flow starts the remote desktop server, which listens on the phone's addresses; a connecting PC is accepted by exact address, or by any address of the USB tether subnet 192.168.201. */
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

    /**
     * A PC connects to the running server: its session connects with the name it gave, gets a desktop display of its
     * own, and the phone's lock and unlock reach that display.
     */
    @Test
    public void connectingPcGetsSessionWithItsDisplayAndLockState() throws Exception {
        Application app = FreshCore.bind(ConnectStateManager.class);
        shadowOf(app).clearStartedServices();
        // a phone that runs desktop windows (else the PC mirrors the phone's own display)
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FREEFORM_WINDOW_MANAGEMENT, true);
        RemoteControllerService.startServer(app, new ArrayList<>(Arrays.asList("127.0.0.1")),
                new ArrayList<>(Arrays.asList("127.0.0.1")), 0, "user", "pwd");
        Robolectric.buildService(RemoteControllerService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        ConnectStateManager session = ConnectStateManager.getInstance(app);
        ScreenManager screen = ScreenManager.getInstance(app);
        // the server of this start (an earlier test's may still listen), which makes its certificate first
        waitFor(() -> AndroidServerNative.getPort() > 0 && "127.0.0.1".equals(AndroidServerNative.getListenIps()[0]));

        Socket pc = LoopbackPc.openDesktop("user", "pwd");
        waitFor(() -> screen.getCurrentDisplayId() > 0);
        assertEquals("Office PC", session.getClientName());
        assertEquals(screen.getCurrentDisplayId(), AndroidServerNative.getDisplayId());

        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsDeviceLocked(true);
        shadowOf(keyguard).setKeyguardLocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor(() -> !session.getRdpScreenUnlock());
        shadowOf(keyguard).setIsDeviceLocked(false);
        shadowOf(keyguard).setKeyguardLocked(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        waitFor(session::getRdpScreenUnlock);
        pc.close();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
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
