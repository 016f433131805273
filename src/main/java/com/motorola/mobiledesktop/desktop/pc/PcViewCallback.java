package com.motorola.mobiledesktop.desktop.pc;

import java.util.List;

/**
 * The callback to the view.
 */
public interface PcViewCallback {

    /**
     * Update the device lists.
     */
    public void onListRefresh(List<DeviceBean> deviceBeans);
}
