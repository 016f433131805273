/*
 * Binder interface to query a security mode, request lock or unlock, and report results through
 * IRemoteCallback.
 */
package com.motorola.systemui.rdp;

import android.os.IInterface;

public interface IRDP extends IInterface {
    String getSecurityMode();

    void reqestLockPhone();

    void requestUnlock(String str, IRemoteCallback iRemoteCallback);

    void rdpClientAuthToUnlock(IRemoteCallback iRemoteCallback);

    void updateAuthStateToSystemUI(boolean z);
}
