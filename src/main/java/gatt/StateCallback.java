/*
 * Handler-carrying callback that receives an int code and a BleException result.
 */
package gatt;

import ble.error.BleException;

public abstract class StateCallback extends HandlerHolder {
    public abstract void onCode(int code);

    public abstract void onResult(BleException result);
}
