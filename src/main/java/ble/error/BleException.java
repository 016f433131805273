package ble.error;

/**
 * Failure of a BLE operation, handed to the gatt callbacks.
 */
public class BleException extends Exception {
    private final int code;

    public BleException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
