package app.rennerix;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.nio.charset.StandardCharsets;

import app.util.AppLog;

/**
 * Android Open Accessory protocol on the host side: recognise a peer already in accessory mode,
 * ask a peer to switch into it, and find the bulk endpoints of its interface.
 */
public final class AccessoryHelper {
    private static final String TAG = "AccessoryHelper";
    private static final int ACCESSORY_VENDOR_ID = 0x18D1;
    private static final int ACCESSORY_PRODUCT_MIN = 0x2D00;
    private static final int ACCESSORY_PRODUCT_MAX = 0x2D05;
    private static final int ACCESSORY_GET_PROTOCOL = 51;
    private static final int ACCESSORY_SEND_STRING = 52;
    private static final int ACCESSORY_START = 53;
    private static final int TIMEOUT_MS = 1000;
    /** manufacturer, model, description, version, URI, serial. */
    private static final String[] IDENTITY = {"Motorola", "MobileDesktop", "Mobile desktop USB channel", "1.0", "", "0"};

    private AccessoryHelper() {
    }

    public static boolean isInAccessoryMode(UsbDevice device) {
        return device != null && device.getVendorId() == ACCESSORY_VENDOR_ID
                && device.getProductId() >= ACCESSORY_PRODUCT_MIN && device.getProductId() <= ACCESSORY_PRODUCT_MAX;
    }

    /**
     * Reads the peer's protocol version, sends the identity strings and the start request, after
     * which the peer re-attaches as an accessory.
     */
    public static boolean switchToAccessory(UsbDeviceConnection connection) {
        byte[] version = new byte[2];
        int read = connection.controlTransfer(UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_VENDOR,
                ACCESSORY_GET_PROTOCOL, 0, 0, version, version.length, TIMEOUT_MS);
        int protocol = read == 2 ? (version[1] << 8) | (version[0] & 0xff) : 0;
        AppLog.debug(TAG, "accessory protocol: " + protocol);
        if (protocol < 1) {
            return false;
        }
        for (int i = 0; i < IDENTITY.length; i++) {
            byte[] value = (IDENTITY[i] + "\0").getBytes(StandardCharsets.UTF_8);
            connection.controlTransfer(UsbConstants.USB_DIR_OUT | UsbConstants.USB_TYPE_VENDOR,
                    ACCESSORY_SEND_STRING, 0, i, value, value.length, TIMEOUT_MS);
        }
        return connection.controlTransfer(UsbConstants.USB_DIR_OUT | UsbConstants.USB_TYPE_VENDOR,
                ACCESSORY_START, 0, 0, null, 0, TIMEOUT_MS) >= 0;
    }

    /** The first bulk endpoint of the interface in the given direction, or null. */
    public static UsbEndpoint findEndpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }
}
