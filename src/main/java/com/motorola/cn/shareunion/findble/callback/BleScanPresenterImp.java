/*
 * Receives scan events: whether starting the scan succeeded, then BleDevice results while
 * scanning.
 */
package com.motorola.cn.shareunion.findble.callback;

import com.motorola.cn.shareunion.findble.data.BleDevice;

public interface BleScanPresenterImp {
    void onScanStarted(boolean success);
    void onScanning(BleDevice result);
}
