/*
 * Static helpers with no state: formats bytes as hex, joins byte arrays, and checks the Bluetooth
 * runtime permissions that BLE work needs.
 */
package ble;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Byte helpers of the BLE service.
 */
public class ByteUtils {

    /** Hex digits of each byte, upper case, joined by separator, e.g. "0A 1B". */
    public static String toHexString(byte[] bytes, String separator) {
        if (bytes == null) {
            return "";
        }
        // Sized for two digits plus one separator per byte; for 3 bytes and " " it reserves 9
        // chars for the 8 of "0A 1B 2C".
        StringBuilder sb = new StringBuilder(bytes.length * (2 + separator.length()));
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // The mask turns the byte into an int from 0 to 255, so (byte) -1 prints as FF rather
            // than FFFFFFFF.
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, "");
    }

    /**
     * Sums the lengths, then copies the arrays in argument order, e.g. [1, 2] and [3] give [1, 2,
     * 3].
     */
    public static byte[] concat(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, pos, array.length);
            pos += array.length;
        }
        return result;
    }

    /** Scan and connect permissions from Android 12 on, the legacy Bluetooth permissions before. */
    public static boolean hasBluetoothPermissions(Context context) {
        // Android 12 is API level 31.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
        for (String permission : permissions) {
            // Returns false at the first permission that is not granted.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
