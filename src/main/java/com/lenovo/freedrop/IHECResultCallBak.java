/*
 * Declares deprecated callbacks for device discovery results, the start of a user session, login
 * state changes and plugin event notifications.
 */
package com.lenovo.freedrop;

import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent;
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResult;

import java.util.List;

@Deprecated
public interface IHECResultCallBak {
    void onListResult(List<DeviceDiscoveryResult> results);

    void onUserSessionStarted();

    void onUserLoginState(boolean isLogin);

    void onPluginEventNotify(NotifyEvent event);

}
