/*
 * Holds the RemoteClient parsed from a scanned code, exposed through a getter and a readable
 * toString.
 */
package com.motorola.mobiledesktop.scan;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

public class ScanBean<D> {
    private RemoteClient<D> wsData;

    public RemoteClient<D> getWsData() {
        return wsData;
    }

    @Override
    public String toString() {
        return "ScanBean{" +
                "wsData=" + wsData +
                '}';
    }
}
