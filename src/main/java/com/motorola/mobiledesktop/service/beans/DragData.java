package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

import java.util.List;

/**
 * Drag of phone files to the PC (service 7): the names of the dragged files.
 */
public class DragData extends BaseServiceData {
    private List<String> files;

    public DragData(String ver, int cmd, List<String> files) {
        super(ver, cmd);
        this.files = files;
    }
}
