/*
 * Adds three required callbacks to the SDK event contract: discovery results in the V2 list form,
 * session start, and plugin notify events.
 */
package com.syteza.continuity.board.impl;

import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent;
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2;

import java.util.List;

public interface IAppSDKEventListenerEx extends IAppSDKEventListener {
    void onReceiveDeviceList2(List<DeviceDiscoveryResultV2> deviceList);

    void onUserSessionStarted();

    void onPluginEventNotify(NotifyEvent notifyEvent);
}
