/*
 * Web view message whose version is always the fixed VERSION string, so callers supply only a
 * command and, for errors, an error code.
 */
package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

public class WebViewData extends BaseServiceData {

    /**
     * Command value for an error message, usable with the two-argument constructor.
     */
    public static final int CMD_ERROR_CODE = 99;
    private static final String VERSION = "1.0";
    private int errorCode;

    public WebViewData(int cmd) {
        super(VERSION, cmd);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "WebViewData{" +
                super.toString() +
                ", errorCode=" + errorCode +
                '}';
    }

    public WebViewData(int cmd, int errorCode) {
        super(VERSION, cmd);
        this.errorCode = errorCode;
    }
}
