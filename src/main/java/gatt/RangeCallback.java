/*
 * Handler-carrying callback that receives a BleException result and payloads tagged with a
 * sequence and a code.
 */
package gatt;

import ble.error.BleException;

public abstract class RangeCallback extends HandlerHolder {
    public abstract void onResult(BleException result);

    public abstract void onPayload(int sequence, int code, byte[] payload);
}
