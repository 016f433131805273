package com.motorola.mobiledesktop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A connecting PC is accepted by exact address, or by any address of the USB tether subnet 192.168.201. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControllerServiceTest {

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
