package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

/**
 * Drop on the PC (service 7): where the dragged files are to go.
 */
public class DropData extends BaseServiceData {
    private String path;

    public DropData(String ver, int cmd) {
        super(ver, cmd);
    }

    public String getPath() {
        return path;
    }
}
