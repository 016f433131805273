/*
 * Checks how a PC's BLE advertisement travels to a client of MotoBleService and how it is later
 * dropped. setUp grants the Bluetooth and location permissions and clears the BleManager
 * singleton, so the service builds its manager on this test's adapter. The test binds the service,
 * enables the shadow adapter, starts a scan and takes the scanner callback that the service
 * registered. It then feeds that callback a hand-built ScanResult and advances the main looper
 * until the device has aged out. advertisement assembles the raw scan record from AD structures,
 * using adStructure for the framing and le for the UUID bytes.
 */
package com.motorola.bleservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.ParcelUuid;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.bleservice.device.discovery.BleDeviceScanResult;
import com.motorola.bleservice.device.discovery.ReadyForDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ble.BleConstants;

/** A PC that advertises reaches the app through the BLE service, and leaves when it goes silent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MotoBleServiceTest {
    /**
     * Only results reported with code 0 are kept; last() reads the newest.
     */
    private final List<BleDeviceScanResult> results = new ArrayList<>();
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The BLE manager is a process-wide singleton that an earlier test may have made on its own adapter.
        ReflectionHelpers.setStaticField(app.ble.BleManager.class, "instance", null);
    }

    @Test
    public void scanReportsAdvertisingPcThenDropsItWhenSilent() throws Exception {
        IMotoBleService service = IMotoBleService.Stub.asInterface(Robolectric.buildService(MotoBleService.class)
                .create().get().onBind(new Intent("com.motorola.action.BLE_SERVICE")));
        // The adapter is enabled only after binding and before scanning, so the scan request finds
        // it on.
        shadowOf(adapter).setEnabled(true);
        // The callback can be called repeatedly; each call brings the full current device list, so
        // the test reads the newest one.
        service.startScanDevice(1, new IBleScanCallback.Stub() {
            @Override
            public void onScanningResult(int resultCode, BleDeviceScanResult result) {
                if (resultCode == 0) {
                    results.add(result);
                }
            }
        });
        // Takes the first callback registered on the shadow scanner, which the test treats as the
        // service's scan.
        ScanCallback radio = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();

        // Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
        radio.onScanResult(1, advertisement("AA:BB:CC:DD:EE:01", "Office PC"));
        List<ReadyForDevice> found = last().getReadyDevices();
        assertEquals(1, found.size());
        assertEquals("Office PC", found.get(0).getName());
        assertEquals("AA:BB:CC:DD:EE:01", found.get(0).getMacAddress());

        // Moves the main looper 46 seconds ahead with no further advertisements; by then the PC
        // must be gone from the list.
        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
        assertTrue(last().getReadyDevices().isEmpty());
    }

    private BleDeviceScanResult last() {
        // Fails with an index error if no result has arrived yet.
        return results.get(results.size() - 1);
    }

    /** A ReadyFor PC advertisement: service 5246, version 2 header, capabilities, 14-byte id, name under 0720. */
    public static ScanResult advertisement(String mac, String name) {
        // 4 header bytes plus the 14-byte id give the 18 bytes allocated.
        ByteBuffer data = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        data.put((byte) 0x20).put((byte) 0x11).putShort((short) 0x0011);
        for (int i = 0; i < 14; i++) {
            // The id bytes come from the MAC's hash plus the position, so the same MAC always
            // gives the same id.
            data.put((byte) (mac.hashCode() + i));
        }
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        // A UUID-only structure with an empty value, so its length byte is 1 + 16 = 17.
        adStructure(record, 0x07, le(BleConstants.SERVICE_UUID_5246), new byte[0]);
        adStructure(record, 0x21, le(BleConstants.SERVICE_UUID_5246_ALT), data.array());
        adStructure(record, 0x21, le(BleConstants.SERVICE_UUID_0720), name.getBytes(StandardCharsets.UTF_8));
        // RSSI -50 and timestamp 0 are fixed; the device comes from the MAC so the service can
        // report the address back.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
                ScanRecord.parseFromBytes(record.toByteArray()), -50, 0L);
    }

    private static void adStructure(ByteArrayOutputStream out, int type, byte[] uuid, byte[] value) {
        // The length byte counts the type byte plus the payload; for the 18-byte data block it is
        // 1 + 16 + 18 = 35. A payload over 254 bytes would not fit in the byte.
        out.write(1 + uuid.length + value.length);
        out.write(type);
        out.write(uuid, 0, uuid.length);
        out.write(value, 0, value.length);
    }

    private static byte[] le(ParcelUuid uuid) {
        // Writes the least significant half first, giving the UUID's 16 bytes in reversed order,
        // as 128-bit UUIDs appear in the raw record.
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(uuid.getUuid().getLeastSignificantBits())
                .putLong(uuid.getUuid().getMostSignificantBits()).array();
    }
}
