package com.motorola.mobiledesktop.desktop.pc;

/**
 * Called when the opened-app list changes. The activity reads the list and posts its own UI
 * update.
 */
public interface AppStreamCallback {
    /**
     * callback when app list changed
     */
    void onListRefresh();
}
