/*
 * An unbound service that owns one clipboard panel and one tooltip for its lifetime and dispatches
 * start intents by action. TASK_BAR_CLICKED hides or toggles the clipboard panel, OPEN_TOP shows
 * the tooltip over the task bar item, and CLOSE_TIP dismisses it.
 */
package com.motorola.mobiledesktop.desktop.panel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.Gravity;

import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

public class PanelService extends Service {
  private final String tag = "PanelService";
  ClipboardPanel clipboardPanel;
  ToolTipPanel toolTipPanel;

  @Override
  public IBinder onBind(Intent intent) {
    // We don't provide binding, so return null
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    clipboardPanel = new ClipboardPanel();
    // Direction 3 makes the tooltip arrow point down, so the tooltip sits above the item.
    toolTipPanel = new ToolTipPanel(this, 3);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      AppLog.debug(tag, intent.getAction());
      if ("com.motorola.mobiledesktop.TASK_BAR_CLICKED".equals(intent.getAction())) {
        boolean checkClose = intent.getBooleanExtra("extra_check_close", false);

        // Compact mode is reset on every click intent, so a missing extra turns it off.
        if((intent.getBooleanExtra("is_r4_clipboard", false))) {
            clipboardPanel.setCompactMode(true);
        } else {
            clipboardPanel.setCompactMode(false);
        }
        if(checkClose) {
          clipboardPanel.hide();
        } else {
          clipboardPanel.toggle(this);
        }

      } else if ("com.motorola.mobiledesktop.OPEN_TOP".equals(intent.getAction())) {
        if (toolTipPanel != null  && !toolTipPanel.isShown()) {
          PanelLauncher.PanelInfo pi = PanelLauncher.getPanelInfo(this);
          if (pi != null) {
            // The arrow is END-aligned with a margin of half the item width and x is the item's
            // center, so the arrow tip lands on that center; y is the item's top minus a margin.
            toolTipPanel.showText(getString(R.string.notification_copy_files_from_pc_tool_tip_for_save),
                Gravity.END, 0, pi.getWidth()/2, pi.left + pi.getWidth()/2,
                pi.top - getResources().getDimensionPixelSize(R.dimen.screenshot_tooltips_margin)
            );
          }
        }
      } else if ("com.motorola.mobiledesktop.CLOSE_TIP".equals(intent.getAction())) {
        if (toolTipPanel != null && toolTipPanel.isShown()) {
          toolTipPanel.dismiss(false, false);
        }
      }
    }
    // The system won't restart a killed service just to deliver a null intent.
    return START_NOT_STICKY;
  }
}
