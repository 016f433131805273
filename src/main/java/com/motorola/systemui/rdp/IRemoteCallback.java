/*
 * Binder callback receiving an integer unlock result and a login timeout notice.
 */
package com.motorola.systemui.rdp;

import android.os.IInterface;

public interface IRemoteCallback extends IInterface {
    void onUnlockResult(int i);

    void rdpLoginTimeout();
}
