/*
 * Decides what a panel trigger should do, then gets out of the way. It exits at once on the CLI
 * screen or when the device is locked. Otherwise it wakes the screen and, if it is not on the
 * display given by getDefaultCliState, relaunches itself there. On that display it sends
 * first-time users to MainActivity, finishes quietly when no display items exist, and otherwise
 * starts PcPanelService. When overlay permission is missing, it first asks through a dialog and
 * the system overlay settings screen, and onActivityResult completes that round trip.
 */
package com.motorola.mobiledesktop.redkey;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import app.device.compat.CLIManagerHelper;
import app.feature.FeatureStateItem;
import app.util.AppLog;
import app.util.PermissionUtils;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.MainActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.List;

public class PcPanelEmptyActivity extends BaseAppcompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one passed to startActivityForResult in onConfirmed; the activity
        // finishes whether or not overlay drawing was granted, so a denial simply closes the flow
        // without starting the service.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && Settings.canDrawOverlays(getApplicationContext())) {
            Intent intent = new Intent(this, PcPanelService.class);
            startService(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare View keeps the activity visually empty while it routes the trigger.
        setContentView(new View(this));
        String tag = "PcPanelEmptyActivity";
        AppLog.info(tag, "onCreate");

        if (CLIManagerHelper.isShowOnCliScreen(this)) {
            AppLog.debug(tag, "not support on CLI screen");
            finish();
            return;
        }

        if (DesktopUtils.isDeviceLocked(this)) {
            AppLog.debug(tag, "screenLocked");
            finish();
            return;
        }

        DesktopUtils.wakeScreen(this);

        // If the current display id differs from getDefaultCliState(), a fresh instance is started
        // in a new task with that id as launch display and this one finishes, so the checks below
        // only ever run on that display.
        if (getDisplay().getDisplayId() != CLIManagerHelper.getDefaultCliState()) {
            AppLog.debug(tag, "waiting recreate on Main display");
            //relaunch this activity on the main display
            Intent intent = new Intent(this, PcPanelEmptyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchDisplayId(CLIManagerHelper.getDefaultCliState());
            startActivity(intent, options.toBundle());

            finish();
        } else if (DesktopUtils.isFirstTimeLaunch(this)) {
            startActivity(new Intent(this, MainActivity.class));

            finish();
        } else {
            PcPanelSettingsManager settingsManager = PcPanelSettingsManager.getInstance();
            List<FeatureStateItem> items = settingsManager.getDisplayItems();

            // With no display items there is nothing for the panel to show, so only a checkin
            // event is sent and the service is never started.
            if (items.size() == 0) {
                CheckinManager checkinManager = CheckinManager.getInstance(this);
                checkinManager.sendRedKeySelected();
                finish();
                return;
            }

            // The dialog appears only when both checks fail; either
            // PermissionUtils.hasOverlayPermission or Settings.canDrawOverlays is enough to skip
            // it. On this branch the activity stays open until a dialog callback or
            // onActivityResult finishes it.
            if (!PermissionUtils.hasOverlayPermission(this) && !Settings.canDrawOverlays(getApplicationContext())) {
                SwitchDialogManager switchDialogManager = new SwitchDialogManager();
                switchDialogManager.showTwoButtonDialogWithResId(
                        this,
                        R.string.pc_panel_floating_window_permission_des,
                        R.string.dialog_allow,
                        R.string.cancel,
                        new SwitchDialogManager.DialogCallback() {
                            @Override
                            public void onCancelled() {
                                finish();
                            }

                            @Override
                            public void onConfirmed() {
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                // Request code 1 is what onActivityResult tests before starting
                                // PcPanelService.
                                startActivityForResult(intent, 1);
                            }
                        }
                );
            } else {
                Intent intent = new Intent(getApplicationContext(), PcPanelService.class);
                startService(intent);
                finish();
            }
        }
    }
}
