/*
 * Static helpers that tie the "copied_files" task bar item to PanelService. Two methods add the
 * item with a broadcast PendingIntent for clicks. getPanelInfo reads back five ints that are used
 * to place panels. The remaining methods start PanelService with the action or extra that selects
 * what it does. Every call targets whatever display ScreenManager reports as current at that
 * moment.
 */
package com.motorola.mobiledesktop.desktop.panel;

import static android.app.PendingIntent.FLAG_IMMUTABLE;
import static android.app.PendingIntent.FLAG_UPDATE_CURRENT;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Display;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ScreenManager;
import com.motorola.readyfor.plugin.appstreaming.R;

public class PanelLauncher {

  public static void showCopiedFilesNotification(Context context) {
    Intent intent = new Intent("com.motorola.mobiledesktop.TASK_BAR_CLICKED");
    intent.setPackage(context.getPackageName());
    // This uses the same action, package and request code as showClipboardNotification, so both
    // return one PendingIntent, because extras don't count in the match. FLAG_UPDATE_CURRENT then
    // lets the latest call's extras replace the earlier ones.
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(context, 0,
            intent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);

    String messageStr = context.getString(R.string.notification_copy_files_from_pc);
    MotoDesktopCoreManager manager = MotoDesktopCoreManager.getInstance(context);
    manager.addTaskBarItem("copied_files",
              ScreenManager.getInstance(context).getCurrentDisplayId(),
              0,
              0,
              messageStr,
              pendingIntent);
  }

  public static void showClipboardNotification(Context context) {
    int displayId = ScreenManager.getInstance(context).getCurrentDisplayId();
    // Unlike showCopiedFilesNotification, no item is added when there is no current display.
    if (displayId == Display.INVALID_DISPLAY) {
      return;
    }

    Intent intent = new Intent("com.motorola.mobiledesktop.TASK_BAR_CLICKED");
    intent.setPackage(context.getPackageName());
    // PanelService reads this extra name to turn on compact mode for the clipboard panel.
    intent.putExtra("is_r4_clipboard", true);
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(context,
                                   0,
                                   intent,
                                   FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);

    String messageStr = context.getString(R.string.notification_copy_files_from_pc);
    MotoDesktopCoreManager manager = MotoDesktopCoreManager.getInstance(context);
    manager.addTaskBarItem("copied_files",
              ScreenManager.getInstance(context).getCurrentDisplayId(),
              0,
              0,
              messageStr,
              pendingIntent);
  }

  /**
   * Starts PanelService instead of sending a broadcast; the action selects the tooltip dismissal
   * branch of onStartCommand.
   */
  public static void closeTip(Context context) {
    Intent intent = new Intent("com.motorola.mobiledesktop.CLOSE_TIP");
    intent.setComponent(new ComponentName(context, PanelService.class));
    context.startService(intent);
  }

  public static void openTop(Context context) {
    Intent intent = new Intent("com.motorola.mobiledesktop.OPEN_TOP");
    intent.setComponent(new ComponentName(context, PanelService.class));
    context.startService(intent);
  }

  public static PanelInfo getPanelInfo(Context context) {
    MotoDesktopCoreManager manager = MotoDesktopCoreManager.getInstance(context);
    int[] data = manager.getTaskBarItemInfo("copied_files",
        ScreenManager.getInstance(context).getCurrentDisplayId());
    // Expects exactly [iconId, left, top, right, bottom]. Any other length, or a missing item,
    // gives null, and every caller must handle null.
    if (data == null || data.length != 5) return null;

    PanelInfo panelInfo = new PanelInfo();
    try {
      panelInfo.iconId = data[0];
      panelInfo.left = data[1];
      panelInfo.top = data[2];
      panelInfo.right = data[3];
      panelInfo.bottom = data[4];
    } catch (Exception e) {
      return null;
    }
    return panelInfo;
  }

  /**
   * Removes the item first, then asks PanelService, via extra_check_close, to hide the clipboard
   * panel rather than toggle it.
   */
  public static void dismissCopiedFiles(Context context) {
    MotoDesktopCoreManager manager = MotoDesktopCoreManager.getInstance(context);
    manager.removeTaskBarItem("copied_files",
        ScreenManager.getInstance(context).getCurrentDisplayId());

    Intent intent = new Intent("com.motorola.mobiledesktop.TASK_BAR_CLICKED");
    intent.setComponent(new ComponentName(context, PanelService.class));
    intent.putExtra("extra_check_close", true);
    context.startService(intent);
  }

  /**
   * The task bar item's bounds, plus a first value that callers pass as a display id.
   */
  public static class PanelInfo {
    public int iconId;
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Example: left 100 and right 160 give 60; PanelService halves this to point the tooltip arrow
     * at the item's center.
     */
    public int getWidth() {
      return right - left;
    }
  }
}
