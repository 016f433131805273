/*
 * Callback that receives a remote client together with its clipboard data when that clipboard is
 * updated.
 */
package com.motorola.mobiledesktop.service;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.beans.ClipboardData;

public interface OnRemoteClipboardUpdateListener {
    void onClipboardUpdated(RemoteClient remoteClient, ClipboardData.ClipboardDataClipboard clipData);
}
