/*
 * Handler-carrying callback that receives a BleException result and byte-array data, with no
 * finish call.
 */
package gatt;

import ble.error.BleException;

public abstract class ChunkOnlyCallback extends HandlerHolder {
    public abstract void onResult(BleException result);

    public abstract void onData(byte[] data);
}
