/*
 * Declares the callbacks a listener implements to hear from the app SDK layer: SDK start-up
 * success or failure, user info, plugin command replies and exceptions, plugin start and stop,
 * discovered home-graph devices, login URLs, available plugins, file-transfer notifications,
 * user-session results, plugin health and logged-in state.
 */
package com.lenovo.hec.app.platform.api;

import android.content.Context;

import com.lenovo.hecplatform.sdk.app.AppSDKException;
import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent;
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2;
import com.lenovo.hecplatform.sdk.app.types.UserInfo;
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginListEntry;

import java.util.List;

public interface PluginEventCallback {

    void onAppSDKInitialized();

    void onAppSDKInitializeFailed();

    void onUserInfo(UserInfo userInfo);

    void onPluginCommandResponse(String resp);

    void onExecutePluginCommandException(String commandName,
                                         AppSDKException pluginException);

    /**
     * This is the only member here that returns a value. The implementer hands a String back to
     * whoever raised the event.
     */
    String notify(NotifyEvent event);

    void onPluginStared(String pluginId, String correlationId);

    void onPluginStopped(String pluginId, String correlationId);

    void onReceiveHomeGraphDevices(Boolean onlineOnly, Boolean sameLanOnly, List<DeviceDiscoveryResultV2> devices);

    /**
     * It is deprecated and takes the same NotifyEvent type as notify, so new listeners can handle
     * events there instead.
     */
    @Deprecated
    void onPluginEventNotify(NotifyEvent change);

    void getLoginUrlCallBack(String loginUrl, String host);

    void getAvailablePluginCallBack(List<PluginListEntry> plugins);

    void startPluginCallBack(String pluginId, String correlationId);

    void stopPluginCallBack(String pluginId, String correlationId);

    void notification(int progress, NotifyEvent event, Context context, String deviceName, int noOfFiles,
                      String correlationId, boolean isSending);

    void startUserSessionCallBack(String result);

    void stopUserSessionCallBack(String result);

    void stopUserSessionAndResetCallBack();

    void updatePluginHealthy(boolean isHealthy);

    void updateUserLoggedInState(boolean isLoggedIn);
}
