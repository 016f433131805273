/*
 * Handles two broadcasts. A task-bar click is forwarded to PanelService along with its clipboard
 * flag, and a poor-Wi-Fi notice is shown as a toast on the display currently in use.
 */
package com.motorola.mobiledesktop;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.widget.Toast;

import app.util.AppLog;
import app.util.CustomToast;

import com.motorola.mobiledesktop.desktop.panel.PanelService;
import com.motorola.readyfor.plugin.appstreaming.R;

public class TaskBarReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        String action = intent.getAction();
        AppLog.debug("TaskBarReceiver", action);
        if ("com.motorola.mobiledesktop.TASK_BAR_CLICKED".equals(action)) {
            Intent newIntent = new Intent("com.motorola.mobiledesktop.TASK_BAR_CLICKED");
            // A missing extra is passed on as false.
            boolean isR4Clipboard = intent.getBooleanExtra("is_r4_clipboard", false);
            newIntent.putExtra("is_r4_clipboard", isR4Clipboard);
            // The explicit component sends the forwarded intent to PanelService, whose start
            // command receives the same action string.
            newIntent.setComponent(new ComponentName(context, PanelService.class));
            context.startService(newIntent);
        } else if ("com.motorola.mobiledesktop.WIFI_QUALITY_POOR".equals(action)) {
            int displayId = ScreenManager.getInstance(context).getCurrentDisplayId();
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = dm.getDisplay(displayId);
            if (display != null) {
                // A display-specific context makes the toast appear on that display rather than
                // the default one. If the current display id no longer matches a display, no toast
                // is shown.
                Context displayContext = context.createDisplayContext(display);
                CustomToast.makeText(displayContext, R.string.wifi_quality_bad, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
