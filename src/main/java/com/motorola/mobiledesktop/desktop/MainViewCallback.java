/*
 * Callback telling a view to refresh its quick-connect list.
 */
package com.motorola.mobiledesktop.desktop;

public interface MainViewCallback {
    void onQuickConnectListRefresh();
}
