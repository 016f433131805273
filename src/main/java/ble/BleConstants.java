package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.UUID;

/**
 * UUIDs of the BLE advertisement and GATT service. Each name carries its 16-bit value in the
 * Bluetooth base UUID.
 */
public class BleConstants {
    private static final String BASE_UUID = "0000%04x-0000-1000-8000-00805f9b34fb";

    private static UUID uuid16(int value) {
        return UUID.fromString(String.format(BASE_UUID, value));
    }

    public static final UUID UUID_5246 = uuid16(0x5246);
    public static final UUID UUID_5247 = uuid16(0x5247);
    public static final ParcelUuid SERVICE_UUID_5246 = new ParcelUuid(UUID_5246);
    public static final ParcelUuid SERVICE_UUID_5246_ALT = new ParcelUuid(UUID_5246);
    public static final ParcelUuid SERVICE_UUID_3331 = new ParcelUuid(uuid16(0x3331));
    public static final ParcelUuid SERVICE_UUID_016E = new ParcelUuid(uuid16(0x016E));
    public static final ParcelUuid SERVICE_UUID_0101 = new ParcelUuid(uuid16(0x0101));
    public static final ParcelUuid SERVICE_UUID_0720 = new ParcelUuid(uuid16(0x0720));
    public static final ScanFilter SCAN_FILTER_5246 = new ScanFilter.Builder().setServiceUuid(SERVICE_UUID_5246).build();
    public static final ScanFilter SCAN_FILTER_3331 = new ScanFilter.Builder().setServiceUuid(SERVICE_UUID_3331).build();

    /** The GATT service the phone serves is the one a client looks up as UUID_5246. */
    public static final UUID CHARACTERISTIC_UUID_0722 = uuid16(0x0722);
    public static final UUID CHARACTERISTIC_UUID_0724 = uuid16(0x0724);
    public static final UUID READY_FOR_SERVICE_UUID = UUID_5246;
    public static final UUID READY_FOR_CHARACTERISTIC_UUID = CHARACTERISTIC_UUID_0722;
    public static final UUID PAIR_CHARACTERISTIC_UUID = CHARACTERISTIC_UUID_0724;
    /** Standard Client Characteristic Configuration descriptor. */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = uuid16(0x2902);

    /** Names of the OS types PCs advertise; none are known here, so callers use their default. */
    public static final SparseArray<String> OS_NAMES = new SparseArray<>();

    public enum ConnectState {
        CONNECT_IDLE, CONNECT_CONNECTING, CONNECT_CONNECTED, CONNECT_DISCONNECT, CONNECT_FAILURE, CONNECT_FINISH
    }

    public static boolean isBleSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null
                && MobileDesktopApplication.getAppContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** Brand ids are the ones BleDeviceUtils.mapDeviceType gives. */
    public static class PhoneBrandLookup {
        public static String getBrandName(int brandId) {
            return brandId == 0 ? "Unknown" : "Brand " + brandId;
        }

        public static int getBrandLogoRes(int brandId) {
            return R.drawable.ic_file_transfer_phone;
        }
    }
}
