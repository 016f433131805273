/*
 * Callback contract for SDK events: login state, user info, device lists, plugins, app-stream
 * requests and status, transport loss, network failure, panel collapse and reset failure.
 * Implementers must handle the login-state, user, device-list, stream-request, started-stream-list
 * and stream-status methods. The rest default to doing nothing, so an implementer overrides only
 * those it cares about.
 */
package com.syteza.continuity.board.impl;

import com.syteza.continuity.board.AppStreamItem;
import com.syteza.continuity.board.FSDeviceInfo;
import com.syteza.continuity.board.FSUserInfo;
import com.syteza.continuity.board.PluginListEntry;

import java.util.List;

public interface IAppSDKEventListener {
    default void onPluginCommandException(String appId, String errorMsg) {
    }

    default void onTransportDisconnected() {
    }

    default void onNetworkConnectionFailure() {
    }

    void onReceiveUserLoggedInState(boolean loggedIn);

    void onUserInfo(FSUserInfo userInfo);

    void onReceiveDeviceList(List<FSDeviceInfo> devices);

    default void onReceiveAvailablePluginList(List<PluginListEntry> plugins) {
    }

    default void onReceiveRemotePluginStartedFailed() {
    }

    void onReceiveRequestAppStream(FSDeviceInfo remoteDeviceInfo, String appId, int userId);

    void onReceiveStartedAppStreamList(List<AppStreamItem> appItemList);

    void onReceiveAppStreamStatus(String appId, int status, int error);

    default void onAppStreamPluginHealthy(Boolean healthy) {
    }

    default void onCollapsePanelView() {
    }

    default void onLogoutAndResetFailed() {
    }
}
