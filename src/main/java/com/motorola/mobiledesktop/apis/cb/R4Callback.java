/*
 * Reports whether startR4 finished; R4Apis sends onFailure(0) when the core service is lost.
 */
package com.motorola.mobiledesktop.apis.cb;

public interface R4Callback {
    void onStarted();
    void onFailure(int reason);
}
