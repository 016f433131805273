/*
 * Logs the current values of two global settings each time the observed content changes, reading
 * each with a default of 0 when the setting is absent. It stores and returns nothing, so it has an
 * effect only once registered with a content resolver.
 */
package com.syteza.continuity.board;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

public class PermissionContentObserver extends ContentObserver {

    private static final String TAG = "PermissionContentObserver";

    private Context mContext;

    public PermissionContentObserver(Context context, Handler handler) {
        super(handler);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.d(TAG, "onChange: systemAlertWindow: " + checkSystemAlertWindowPermission() + ", usageStats: " + checkUsageStatsPermission());
    }

    /**
     * Settings.Global.getInt returns the given default of 0 when the setting does not exist.
     */
    private int checkSystemAlertWindowPermission() {
        return Settings.Global.getInt(mContext.getContentResolver(), "op_system_alert_window", 0);
    }

    private int checkUsageStatsPermission() {
        return Settings.Global.getInt(mContext.getContentResolver(), "op_get_usage_stats", 0);
    }
}
