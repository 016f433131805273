/*
 * Declares a Binder callback that reports whether Ncm is allowed.
 */
package com.motorola.mobiledesktop.core;

import android.os.IInterface;

public interface INcmCallback extends IInterface {
    void onNcmResult(boolean allowNcm);
}
