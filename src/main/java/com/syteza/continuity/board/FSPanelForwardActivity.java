/*
 * A short-lived entry screen that starts PanelWindowService with source "controlCenter" once the
 * needed permissions are present, and otherwise sends the user to a system settings screen. On API
 * 23 and above, onCreate chooses the path: the lite build needs only overlay permission, while the
 * full build needs both overlay and usage-stats access. The overlay settings screen is opened
 * through activityResultLauncher, and mAwaitingOverlayResult keeps onResume from finishing the
 * activity until that result comes back. Every other path finishes the activity, either directly
 * or on its first onResume.
 */
package com.syteza.continuity.board;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.syteza.continuity.board.util.BoardUtils;
import com.syteza.continuity.board.util.DataUtils;

public class FSPanelForwardActivity extends AppCompatActivity {
    private static final String TAG = "FSPanelForwardActivity";


    /**
     * Name of the boolean extra read from the launching intent and passed unchanged to the panel
     * service intent; when absent it counts as false.
     */
    private static final java.lang.String IS_NOTIFICATION_OPEN = "IS_NOTIFICATION_OPEN";
    public PermissionContentObserver mPermissionContentObserver;
    /**
     * Set only just before the overlay settings screen is launched, and cleared in the result
     * callback; while it is true, onResume leaves the activity open so the callback can be
     * delivered.
     */
    private boolean mAwaitingOverlayResult;

    /**
     * Rechecks canDrawOverlays instead of reading the result code, so the outcome depends only on
     * what the user left enabled. Here the service always gets a false login flag, whatever
     * fs_do_login held. On denial nothing is started, and with the flag now cleared, the following
     * onResume finishes the activity.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.d(TAG, "onActivityResult: result: " + result);
        mAwaitingOverlayResult = false;
        if (Settings.canDrawOverlays(FSPanelForwardActivity.this)) {
            Log.d(TAG, "onActivityResult: start panel service");
            startService(
                    PanelWindowService.getPanelServiceIntent(
                            this, getIntent().getBooleanExtra(IS_NOTIFICATION_OPEN, false), "controlCenter", false
                    )
            );
            finish();
        } else {
            Log.d(TAG, "need to switch on the overlay permission button in settings");
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launching intent carries fromStatus=true, one ZFS102 data event with type "2"
        // is sent before any permission check.
        if (getIntent().getBooleanExtra("fromStatus",false)){
            Log.d("uetest","EVENT_ZFS102 - fromStatus");
            DataUtils.getInstance(this).sendAppData(null,"ZFS102",
                    new DataUtils.KeyValue("type","2"));
        }
        // The Handler is created here on the main thread, so observer callbacks run on the main
        // looper; the observer is registered below only for a setting whose current value is not
        // 1.
        mPermissionContentObserver = new PermissionContentObserver(getApplicationContext(), new Handler());

        // A missing setting reads as 0, so in that case the observer is registered for it.
        int canOverLay = Settings.Global.getInt(getContentResolver(), "op_system_alert_window", 0);
        int canPkgStats = Settings.Global.getInt(getContentResolver(), "op_get_usage_stats", 0);
        if (canOverLay != 1){
            getContentResolver().registerContentObserver(Settings.Global.getUriFor("op_system_alert_window"),
                     false, mPermissionContentObserver);
        }
        if (canPkgStats != 1){
            getContentResolver().registerContentObserver(Settings.Global.getUriFor("op_get_usage_stats"),
                   false, mPermissionContentObserver);
        }
        boolean isDoLogin = getIntent().getBooleanExtra("fs_do_login", false);
        int currentAPI = Build.VERSION.SDK_INT;
        // Below API 23 none of the branches run, and the activity simply finishes in onResume.
        if(currentAPI >= android.os.Build.VERSION_CODES.M)
        {
            Log.d(TAG, "onCreate: canDrawOverlays: " + Settings.canDrawOverlays(FSPanelForwardActivity.this));
            if (BoardUtils.isLiteVersion()) {
                if (Settings.canDrawOverlays(FSPanelForwardActivity.this)) {
                    startService(
                            PanelWindowService.getPanelServiceIntent(
                                    this, getIntent().getBooleanExtra(IS_NOTIFICATION_OPEN, false), "controlCenter", isDoLogin
                            )
                    );
                    finish();
                } else {
                    startSettingsActivityForOverlayPermission();//open overlay permission access
                }
            } else {
                if (Settings.canDrawOverlays(FSPanelForwardActivity.this) && hasGetUsageStatsPermission()) {
                    startService(
                            PanelWindowService.getPanelServiceIntent(
                                    this, getIntent().getBooleanExtra(IS_NOTIFICATION_OPEN, false), "controlCenter", isDoLogin
                            )
                    );
                    finish();
                } else {
                    // App details settings open as a new task, and no result is awaited. The flag
                    // stays false, so the onResume after onCreate finishes this activity at once,
                    // and the panel is not started from here.
                    Log.d(TAG, "#### do not have overlay or usage permission");
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }

        }

    }



    /**
     * The flag must be set before launching, or the onResume that follows onCreate would finish
     * the activity before the result arrives.
     */
    private void startSettingsActivityForOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        mAwaitingOverlayResult = true;
        activityResultLauncher.launch(intent);
    }

    private void startSettingsActivityForUsagePermission() {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        activityResultLauncher.launch(intent);
    }

    /**
     * MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS permission check; for any other mode,
     * only MODE_ALLOWED returns true, so MODE_IGNORED and MODE_ERRORED give false.
     */
    private boolean hasGetUsageStatsPermission() {

        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), getPackageName());
        Log.d(TAG, "hasGetUsageStatsPermission: mode: " + mode);
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") == PackageManager.PERMISSION_GRANTED;
        }

        return (mode == AppOpsManager.MODE_ALLOWED);
    }


    /**
     * Finishes on every resume, including the return from a settings screen, so the activity never
     * stays in the foreground, except while the overlay settings screen result is awaited.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: finish");
        if (!mAwaitingOverlayResult) {
            finish();
        }
        super.onResume();
    }

}
