/*
 * Handler-carrying callback that receives a BleException result, byte-array data and a finish
 * call.
 */
package gatt;

import ble.error.BleException;

public abstract class ChunkDoneCallback extends HandlerHolder {
    public abstract void onResult(BleException result);

    public abstract void onData(byte[] data);

    public abstract void onFinish();
}
