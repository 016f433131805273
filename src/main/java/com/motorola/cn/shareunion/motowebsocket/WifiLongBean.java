/*
 * Holds a newly generated key pair and a validity window that starts one day before creation and
 * ends ten years after that start; the setters can replace any of the three.
 */
package com.motorola.cn.shareunion.motowebsocket;

import fileunion.util.DeviceInfo;

import java.io.Serializable;
import java.security.KeyPair;
import java.util.Calendar;
import java.util.Date;

public class WifiLongBean implements Serializable {

    private KeyPair keyPair;

    private Date    previewTime;
    private Date    afterTime;

    public WifiLongBean() {
        initData();
    }

    private void initData() {

        // The key algorithm and size come from the generator that DeviceInfo supplies.
        keyPair = DeviceInfo.getKeyPairGenerator().genKeyPair();

        // For example, an object created at noon on day D gets previewTime at noon on D−1 and
        // afterTime at noon on D−1 ten years later.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        previewTime = c.getTime();
        c.add(Calendar.YEAR, 10);
        afterTime = c.getTime();
    }

    public Date getAfterTime() {
        return afterTime;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public Date getPreviewTime() {
        return previewTime;
    }

    public void setAfterTime(Date afterTime) {
        this.afterTime = afterTime;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public void setPreviewTime(Date previewTime) {
        this.previewTime = previewTime;
    }
}
