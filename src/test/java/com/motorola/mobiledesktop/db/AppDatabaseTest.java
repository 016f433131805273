/*
 * Robolectric test of the app's Room database through its two DAOs. It resets the singleton, then
 * round-trips a paired device's secret key and its deletion. Finally it records connections per
 * service and checks which row each lookup returns.
 */
package com.motorola.mobiledesktop.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.device.entity.ConnectedDevice;
import app.device.entity.PairedDevice;

/** The Room database keeps trusted PCs and the last PC per service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppDatabaseTest {

    @Test
    public void keepsPairedDevicesAndLastConnectedPerService() {
        // The database is a process-wide singleton that an earlier test may have opened and filled: it is opened anew.
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        AppDatabase db = AppDatabase.getInstance(ApplicationProvider.getApplicationContext());
        PairedDeviceDao paired = db.pairedDeviceDao();
        paired.insert(new PairedDevice("pc-1", "key-1", "Office PC", 10L, "nonce-1"));
        assertEquals("key-1", paired.getSecretKey("pc-1"));
        paired.delete("pc-1");
        assertEquals(0, paired.getPairedDeviceCount());

        ConnectedDeviceDao connected = db.connectedDeviceDao();
        // Three rows: pc-1 and pc-2 on service 1, then pc-1 again with the same SN on service 3,
        // so a device can hold one row per service.
        connected.insert(device("pc-1", "SN1", 1, 100L));
        connected.insert(device("pc-2", "SN2", 1, 200L));
        connected.insert(device("pc-1", "SN1", 3, 300L));
        // pc-1b matches no stored deviceId. The assertions below expect this call to rewrite the
        // SN1 row on service 1 rather than add a row, which keeps the count at three.
        connected.update(device("pc-1b", "SN1", 1, 400L));

        // Service 1 now holds times 200 (pc-2) and 400 (pc-1b), so the latest, pc-1b, is returned;
        // service 3 holds only pc-1 at 300.
        assertEquals("pc-1b", connected.getLastConnectedDeviceIdByServiceId(1).deviceId);
        assertEquals("pc-1", connected.getLastConnectedDeviceIdByServiceId(3).deviceId);
        assertEquals("SN2", connected.findBySnAndServiceId("SN2", 1).sn);
        // SN2 connected only on service 1, so the lookup by the same SN on service 3 finds
        // nothing.
        assertNull(connected.findBySnAndServiceId("SN2", 3));
        assertEquals(3, connected.getConnectedDevices().size());
    }

    private static ConnectedDevice device(String id, String sn, int serviceId, long time) {
        ConnectedDevice device = new ConnectedDevice();
        device.deviceId = id;
        device.sn = sn;
        device.serviceId = serviceId;
        device.time = time;
        return device;
    }
}
