/*
 * View contract that extends IView for the remote-desktop screen: one combined refresh driven by
 * three connection and install flags, separate updates for the install and display-mode switch
 * states, and hooks to open the tutorial, the permission introduction and a request for all PC
 * permissions.
 */
package com.motorola.mobiledesktop.desktop.main.rdp;

import com.motorola.mobiledesktop.desktop.main.interfaces.IView;

public interface IRdpView extends IView {
    void updateUi(boolean isRemoteConnected, boolean isPcClientInstalled, boolean isMobiledesktopSwitched);

    void updateInstallPcClient(boolean isInstalled);

    void updateSwitchDisplayMode(boolean isSwitched);

    void openTutorial();

    void onOpenPermissionIntroduce();

    void onRequestAllPcPermissions();
}
