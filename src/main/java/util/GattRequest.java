/*
 * Pairs a byte payload with the IGattRequestCallback for it, both fixed at construction and
 * returned as stored.
 */
package util;

import com.motorola.bleservice.IGattRequestCallback;

public class GattRequest {

    private byte[] value;
    private IGattRequestCallback callback;

    public GattRequest(byte[] value, IGattRequestCallback callback) {
        this.value = value;
        this.callback = callback;
    }

    public byte[] getValue() {
        return value;
    }

    public IGattRequestCallback getCallback() {
        return callback;
    }
}
