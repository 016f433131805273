/*
 * Checks that ReadyForAdvertiseHelper merges per-package capability bits, writes them into the
 * advertisement and reports device-id changes only on a real change. The test sets and updates
 * bits for two packages, sets the same 16-byte id twice, builds the advertisement and reads bytes
 * 1 to 2 and 3 to 18. The listener counts only id changes.
 */
package com.motorola.bleservice.device.advertise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReadyForAdvertiseHelperTest {
    /**
     * Bumped by the listener; one call is expected for two sets of equal content.
     */
    private int idChanges;

    @Test
    public void advertisementCarriesCapabilityBitsAndDeviceId() {
        ReadyForAdvertiseHelper helper = new ReadyForAdvertiseHelper(ApplicationProvider.getApplicationContext(),
                new ReadyForAdvertiseHelper.OnAdvertiseChangeListener() {
                    public void onCapabilityChanged() {
                    }

                    public void onDeviceIdChanged() {
                        idChanges++;
                    }

                    public void onDeviceNameChanged() {
                    }

                    public void onScreenStatusChanged(int event) {
                    }
                });
        helper.setCapability("com.example.a", 0x11);
        // Setting 0x400 on 0x11 gives 0x411, and clearing 0x1 on the next line leaves 0x410, the
        // value queried below.
        helper.updateCapability("com.example.a", 0x400, true);
        helper.updateCapability("com.example.a", 0x1, false);
        helper.setCapability("com.example.b", 0x4);
        byte[] id = new byte[16];
        Arrays.fill(id, (byte) 7);
        helper.changeDeviceId(id, true);
        // A clone with equal bytes but a different array; the count of 1 shows the change test
        // compares contents, not references.
        helper.changeDeviceId(id.clone(), true);

        byte[] ad = helper.buildAdvertisement();
        assertEquals(0x410, helper.queryCapability("com.example.a"));
        // 0x410 from the first package OR 0x4 from the second is 0x414, written low byte first as
        // 0x14, 0x04.
        assertArrayEquals(new byte[]{0x14, 0x04}, Arrays.copyOfRange(ad, 1, 3));
        assertArrayEquals(id, Arrays.copyOfRange(ad, 3, 19));
        assertEquals(1, idChanges);
    }
}
