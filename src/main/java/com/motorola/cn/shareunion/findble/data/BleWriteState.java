/*
 * Holds one int constant, DATA_WRITE_SINGLE, equal to 1.
 */
package com.motorola.cn.shareunion.findble.data;

public class BleWriteState {
    public static final int DATA_WRITE_SINGLE = 0x01;
}
