package com.motorola.mobiledesktop.core.shadows;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's soft AP state as WifiManager reports it, which Robolectric's own WifiManager shadow does not keep: the
 * state of the last sticky WIFI_AP_STATE_CHANGED broadcast (the core stand-in's soft AP sends it), else disabled.
 */
@Implements(WifiManager.class)
public class ShadowWifiAp extends ShadowWifiManager {
    @RealObject
    private WifiManager wifiManager;

    @Implementation
    protected int getWifiApState() {
        Context context = ReflectionHelpers.getField(wifiManager, "mContext");
        Intent last = context.registerReceiver(null, new IntentFilter(WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
        return last == null ? WifiManager.WIFI_AP_STATE_DISABLED
                : last.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_DISABLED);
    }
}
