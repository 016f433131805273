/*
 * Drives one BLE advertisement from a PC through the discovery manager into the list the home
 * screens read. It then lets main-looper time pass until that entry drops out. The app context,
 * saved remote devices, a USB state broadcast, Bluetooth permissions, a bound MotoBleService and
 * an enabled adapter are all set up before MotoDiscoveryManager.getInstance, so the manager starts
 * its scan against them. waitForSize polls the list because results reach it asynchronously.
 */
package com.motorola.mobiledesktop.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.bleservice.MotoBleService;
import com.motorola.bleservice.MotoBleServiceTest;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;

import app.util.DeviceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** A PC advertising over BLE shows in the merged device list the home screens read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MotoDiscoveryManagerTest {

    @Test
    public void advertisingPcJoinsMergedListAndLeavesWhenSilent() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        MobileDesktopApplication.initContext(context);
        // A fresh app process: the BLE stack and the discovery manager are made once per process, on this radio.
        ReflectionHelpers.setStaticField(app.ble.BleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MotoDiscoveryManager.class, "instance", null);
        DeviceHelper.getInstance().loadRemoteDevices(context);
        // Sticky, so a receiver registered later still gets it when it registers; it carries no
        // extras.
        context.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        MotoBleService bleService = Robolectric.buildService(MotoBleService.class).create().get();
        // Any bindService with this exact intent is answered with this in-process service's
        // binder, so the manager talks to the same MotoBleService instance made above.
        Intent bind = new Intent().setAction("com.motorola.action.BLE_SERVICE").setPackage("com.motorola.mobiledesktop");
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, MotoBleService.class), bleService.onBind(bind));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        MotoDiscoveryManager manager = MotoDiscoveryManager.getInstance(context);
        // Runs the posted start-up work so the scan begins and a ScanCallback is registered;
        // next() throws if none was.
        ShadowLooper.idleMainLooper();
        ScanCallback radio = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
        radio.onScanResult(1, MotoBleServiceTest.advertisement("AA:BB:CC:DD:EE:01", "Office PC"));
        List<DeviceBean> devices = waitForSize(manager, 1);
        assertEquals("Office PC", devices.get(0).getName());

        // Advances 46 seconds of main-looper time with no further advertisement; the entry is
        // expected to be gone after that.
        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
        assertEquals(0, waitForSize(manager, 0).size());
    }

    private static List<DeviceBean> waitForSize(MotoDiscoveryManager manager, int size) throws InterruptedException {
        // Polls up to 50 times, 100 ms apart, idling the main looper each time (about 5 s in all).
        // On timeout it returns the last list unchanged, so the caller's assertion reports the
        // size it saw.
        List<DeviceBean> devices = manager.getScanDeviceList();
        for (int i = 0; i < 50 && devices.size() != size; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            devices = manager.getScanDeviceList();
        }
        return devices;
    }
}
