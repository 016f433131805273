/*
 * Declares the operations an HDMI display screen supports: hiding, connect and disconnect updates,
 * and opening a tutorial.
 */
package com.motorola.mobiledesktop.desktop.display.hdmi;

import com.motorola.mobiledesktop.desktop.main.interfaces.IView;

public interface IHdmiView extends IView {
    void hideView(boolean isLandscape);

    void onHdmiConnected(boolean isRootView);

    void onHdmiDisconnected();

    void openTutorial();
}
