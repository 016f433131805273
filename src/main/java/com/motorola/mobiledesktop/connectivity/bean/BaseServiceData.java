/*
 * Mutable, serializable holder for a version string and a command number, which are set in the
 * constructor and changed through the setters; toString prints both fields.
 */
package com.motorola.mobiledesktop.connectivity.bean;

import java.io.Serializable;

public class BaseServiceData implements Cloneable, Serializable {
    private int cmd;
    private String ver;

    public BaseServiceData(String ver, int cmd) {
        this.ver = ver;
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public String getVer() {
        return ver;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    @Override
    public String toString() {
        return "BaseServiceData{" +
                "ver='" + ver + '\'' +
                ", cmd=" + cmd +
                '}';
    }
}
