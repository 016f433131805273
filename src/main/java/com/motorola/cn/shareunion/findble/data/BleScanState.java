/*
 * Two scan states, each carrying an int code that getCode returns: -1 for idle, 1 for scanning.
 */
package com.motorola.cn.shareunion.findble.data;

public enum BleScanState {
    STATE_IDLE(-1), STATE_SCANNING(1);
    private  int code;
    BleScanState(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
