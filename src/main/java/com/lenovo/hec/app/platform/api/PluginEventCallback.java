package com.lenovo.hec.app.platform.api;

import android.content.Context;

import com.lenovo.hecplatform.sdk.app.AppSDKException;
import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent;
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2;
import com.lenovo.hecplatform.sdk.app.types.UserInfo;
import com.lenovo.hecplatform.sdk.app.types.plugin.PluginListEntry;

import java.util.List;

/**
 * Receives events from the app SDK and its plugins: initialization, user info, plugin start, stop
 * and commands, device discovery results, and user session results.
 */
public interface PluginEventCallback {

    void onAppSDKInitialized();

    void onAppSDKInitializeFailed();

    void onUserInfo(UserInfo userInfo);

    void onPluginCommandResponse(String resp);

    void onExecutePluginCommandException(String runningPluginName,
                                         AppSDKException pluginException);

    /**
     * Unlike the other callbacks, this one returns a String to the caller.
     */
    String notify(NotifyEvent event);

    void onPluginStared(String pluginId, String pluginName);

    void onPluginStopped(String pluginId, String pluginName);

    void onReceiveHomeGraphDevices(Boolean isSuccess, Boolean isAppControlsHistoryUpdated, List<DeviceDiscoveryResultV2> typeLeess);

    /**
     * Deprecated, so new event handling should go through notify instead.
     */
    @Deprecated
    void onPluginEventNotify(NotifyEvent change);

    void getLoginUrlCallBack(String result, String l);

    void getAvailablePluginCallBack(List<PluginListEntry> l);

    void startPluginCallBack(String result, String l);

    void stopPluginCallBack(String result, String l);

    void notification(int id, NotifyEvent type, Context sourceContext, String packageName, int apiVersion,
                      String text, boolean lowPriority);

    void startUserSessionCallBack(String result);

    void stopUserSessionCallBack(String result);

    void stopUserSessionAndResetCallBack();

    void updatePluginHealthy(boolean isHealthy);

    void updateUserLoggedInState(boolean b);
}
