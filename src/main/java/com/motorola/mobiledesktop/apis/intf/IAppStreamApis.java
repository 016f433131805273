/*
 * App-stream calls a host makes: registering callbacks, starting and answering streams, stopping
 * them by JSON app list, and listing open streams in that form.
 */
package com.motorola.mobiledesktop.apis.intf;

import com.motorola.mobiledesktop.apis.cb.AppStreamCallback;
import com.motorola.mobiledesktop.apis.cb.StartCallback;

public interface IAppStreamApis extends IR4Apis {
    void addAppStreamCallback(AppStreamCallback cb);
    void removeAppStreamCallback();
    void startAppStream(String fsDeviceId, String appData, StartCallback cb);
    void responseAppStreamIncoming(String fsDeviceId, String appData);
    void stopAppStream(String fsDeviceId, String appListJson);
    String getAppStreamStartedList(String fsDeviceId);
}
