package app.bluetooth.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** File union share: a nearby phone reads this phone's GATT value, in parts when it is longer than one packet. */
@RunWith(RobolectricTestRunner.class)
public class BleGattServerHelperTest {

    @Test
    public void aFollowUpReadGetsTheRestOfTheValue() {
        ShadowSystemProperties.override("ro.product.is_prc", "true");  // share union runs on PRC devices
        Context context = ApplicationProvider.getApplicationContext();
        BleGattServerHelper helper = new BleGattServerHelper();
        BluetoothGattServer server = context.getSystemService(BluetoothManager.class).openGattServer(context, helper);
        helper.startGattService(context, server, "Office PC");
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(BleUuids.READ_CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothDevice peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");

        // the first read takes one packet's worth (22 bytes), the follow-up read asks from offset 22
        helper.onCharacteristicReadRequest(peer, 1, 0, characteristic);
        helper.onCharacteristicReadRequest(peer, 2, 22, characteristic);

        List<byte[]> responses = shadowOf(server).getResponses();
        assertEquals(2, responses.size());
        byte[] whole = responses.get(0);
        assertArrayEquals(Arrays.copyOfRange(whole, 22, whole.length), responses.get(1));
    }

    /** A peer that read the value asks to pair, and the core cannot confirm it: the system's prompt still gets it. */
    @Test
    public void aPairingRequestTheCoreCannotConfirmReachesTheSystemPrompt() throws Exception {
        ShadowSystemProperties.override("ro.product.is_prc", "true");
        // a core manager that has no core service to confirm through
        FreshCore.drop(MotoDesktopCoreManager.class);
        Context context = ApplicationProvider.getApplicationContext();
        BleGattServerHelper helper = new BleGattServerHelper();
        BluetoothGattServer server = context.getSystemService(BluetoothManager.class).openGattServer(context, helper);
        helper.startGattService(context, server, "Office PC");
        BluetoothDevice peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        helper.onCharacteristicReadRequest(peer, 1, 0, new BluetoothGattCharacteristic(
                UUID.fromString(BleUuids.READ_CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));

        // the system's pairing prompt, which listens below the helper's priority
        List<Intent> prompted = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                prompted.add(intent);
            }
        }, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
        context.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, peer)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prompted.size());
        // the next test's core manager is made on its own application
        FreshCore.drop(MotoDesktopCoreManager.class);
    }
}
