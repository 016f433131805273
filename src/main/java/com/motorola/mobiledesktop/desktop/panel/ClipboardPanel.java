/*
 * Shows an overlay panel above the "copied_files" task bar item with a save button and, outside
 * compact mode, a share button; each button sends a permission-restricted broadcast and then
 * closes the panel. show takes the item's bounds from PanelLauncher.getPanelInfo, rebuilds the
 * view and window parameters in createView, and adds the window; hide removes it. The showing flag
 * records whether a window is attached, and the synchronized methods keep toggle, show and hide
 * consistent on it.
 */
package com.motorola.mobiledesktop.desktop.panel;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

public class ClipboardPanel {
  boolean showing = false;
  /**
   * Read when the view is built and again at each save click, so it must be set before show.
   */
  private boolean compactMode = false;

  public void setCompactMode(boolean bCompactMode) {
    compactMode = bCompactMode;
  }

  public synchronized void show(Context context) {
    PanelLauncher.PanelInfo panelInfo = PanelLauncher.getPanelInfo(context);
    if (panelInfo == null) {
      return;
    }
    AppLog.debug("ClipboardPanel", "icon id "+panelInfo.iconId);
    createView(context, panelInfo.iconId);
    // Centers the panel on the item: left 100, right 160 and a panel width of 300 give 100 + 30 -
    // 150 = -20.
    layoutParams.x = panelInfo.left + (panelInfo.right-panelInfo.left)/2 - layoutParams.width / 2 ;
    // With BOTTOM gravity y counts up from the display's bottom edge, so the panel is raised by
    // the item's height.
    layoutParams.y = panelInfo.bottom - panelInfo.top;

    windowManager.addView(rootView, layoutParams);
    showing = true;
  }

  public synchronized void toggle(Context context) {
    try {
      if (showing) {
        hide();
      } else {
        show(context);
      }
    } catch (Exception e) {
      AppLog.error("ClipboardPanel", e.toString());
    }
  }

  public synchronized void hide() {
    if (showing) {
      windowManager.removeView(rootView);
    }
    showing = false;
  }

  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;

  private ViewGroup rootView;
  private TextView saveButton;
  private TextView shareButton;

  /**
   * The int is used as a display id, and inflating from that display's context opens the window on
   * that display.
   */
  private void createView(Context context, int displayId) {
    DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    Context displayContext = context.createDisplayContext(displayManager.getDisplay(displayId));

    rootView = (ViewGroup) LayoutInflater.from(displayContext).inflate(R.layout.clipboard_panel, null);
    saveButton = rootView.findViewById(R.id.save);
    shareButton = rootView.findViewById(R.id.share);

    if (compactMode) {
      shareButton.setVisibility(View.GONE);
    }

    saveButton.setOnClickListener(v -> {
      Intent intent = new Intent("com.motorola.mobiledesktop.action_file_save");
      if (compactMode) {
        intent.putExtra("type", 3);
      }
      context.sendBroadcast(intent, "com.motorola.mobiledesktop.permission.INTERNAL");
      hide();
    });

    shareButton.setOnClickListener(v -> {
      Intent intent = new Intent("com.motorola.mobiledesktop.action_file_share");
      context.sendBroadcast(intent, "com.motorola.mobiledesktop.permission.INTERNAL");
      hide();
    });

    windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
    // window type and flags are given as raw values
    layoutParams = new WindowManager.LayoutParams(
        displayContext.getResources().getDimensionPixelSize(R.dimen.panel_width),
        WindowManager.LayoutParams.WRAP_CONTENT,
        2041,
        0x01040028,
        PixelFormat.TRANSLUCENT);
    layoutParams.setFitInsetsTypes(0);
    layoutParams.gravity =  Gravity.BOTTOM | Gravity.START;
    layoutParams.windowAnimations = R.style.PanelAnimation;
  }
}
