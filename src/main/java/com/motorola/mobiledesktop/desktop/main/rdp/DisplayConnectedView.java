/*
 * Callbacks a display screen implements to show the current resolution, client name, type and
 * orientation, and the title with a disconnect control.
 */
package com.motorola.mobiledesktop.desktop.main.rdp;

public interface DisplayConnectedView {
    void showCurrentResolution(int width, int height);

    void showTitleAndDisConnect();

    void showClientName(String clientName);

    void showCurrentType(int type);

    void showCurrentOrientation(int orientation);
}
