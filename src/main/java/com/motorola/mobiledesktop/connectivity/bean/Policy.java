/*
 * Holds three optional capability strings. getCapSize counts how many are non-empty; for example,
 * usb "x", wfd null and wifi "" give 1.
 */
package com.motorola.mobiledesktop.connectivity.bean;

import android.text.TextUtils;

public class Policy {
    private String usb;
    private String wfd;
    private String wifi;

    public int getCapSize(){
        int count = 0;
        if(!TextUtils.isEmpty(usb)){
            count ++;
        }
        if(!TextUtils.isEmpty(wfd)){
            count ++;
        }
        if(!TextUtils.isEmpty(wifi)){
            count ++ ;
        }
        return count;
    }

    public String getUsb() {
        return usb;
    }

    public String getWfd() {
        return wfd;
    }

    public String getWifi() {
        return wifi;
    }

    public void setUsb(String usb) {
        this.usb = usb;
    }

    public void setWfd(String wfd) {
        this.wfd = wfd;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }
}
