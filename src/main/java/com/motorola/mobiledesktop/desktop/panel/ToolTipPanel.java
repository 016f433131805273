/*
 * A floating tooltip window with text, a dismiss control and a triangular arrow pointing at an
 * anchor point. showText builds a fresh view through configure and measures it at its natural
 * size. It then computes the window position so that the arrow's center falls on x and, for a
 * downward arrow, the panel's bottom falls on y, and adds the window. dismiss removes the window
 * either animated or at once and reports whether the dismiss control was used. The shown flag
 * guards both calls, so repeated shows or dismisses do nothing.
 */
package com.motorola.mobiledesktop.desktop.panel;

import android.content.Context;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.hardware.display.DisplayManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;

import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.Locale;
import java.util.function.Consumer;

public class ToolTipPanel {
  protected boolean shown;
  private final Context context;
  private final int anchorSide;
  private ViewGroup view;
  private WindowManager windowManager;
  /**
   * Reused across shows: configure rewrites its fields each time and showText sets x and y.
   */
  private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
  private Consumer<Boolean> onDismissListener;

  public ToolTipPanel(Context context, int anchorSide) {
    this.context = context;
    this.anchorSide = anchorSide;
  }

  /**
   * Returns without building anything when the task bar item can't be found. Otherwise the first
   * PanelInfo value picks the display whose context inflates the view and supplies the window
   * manager.
   */
  private void configure(Context context) {
    PanelLauncher.PanelInfo pinfo = PanelLauncher.getPanelInfo(context);
    if (pinfo == null) return;

    DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    Context displayContext = context.createDisplayContext(displayManager.getDisplay(pinfo.iconId));

    windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
    layoutParams.packageName = context.getOpPackageName();
    layoutParams.type = 2041;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.format = PixelFormat.TRANSLUCENT;
    layoutParams.windowAnimations = R.style.Animation_Tooltip;
    // The window isn't focusable, yet touches outside it are still reported, so a tap elsewhere
    // reaches the touch listener below.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
    layoutParams.gravity = Gravity.TOP | Gravity.START;
    layoutParams.setFitInsetsTypes(0);

    view = (ViewGroup) LayoutInflater.from(displayContext)
        .inflate(R.layout.tool_tip_panel, null);
    // Any touch, including an outside one, closes the tooltip with animation and checked false;
    // returning false leaves the event unconsumed.
    view.setOnTouchListener((v, e) -> {
      dismiss(true, false);
      return false;
    });

    view.findViewById(R.id.dismiss).setOnClickListener(v -> dismiss(true, true));

    View arrow = view.findViewById(R.id.arrow);
    ViewGroup.LayoutParams arrowLayoutParams = arrow.getLayoutParams();
    // The arrow's layout width and height are taken as pixel sizes, so the layout must give them
    // fixed dimensions.
    ShapeDrawable arrowDrawable = new ShapeDrawable(TriangleShape.create(
        arrowLayoutParams.width, arrowLayoutParams.height, anchorSide));

    Paint paint = arrowDrawable.getPaint();
    paint.setColor(context.getResources().getColor(R.color.tool_tip_panel_background));
    paint.setPathEffect(new CornerPathEffect(context.getResources()
        .getDimension(R.dimen.arrow_toast_corner_radius)));
    arrow.setBackground(arrowDrawable);
  }

  public ToolTipPanel showText(String text, int gravity, int marginStart,
                                 int marginEnd, int x, int y) {
    if (shown) {
      return this;
    }
    // The view is rebuilt on each show, so the text and arrow margin from a previous show don't
    // carry over.
    configure(this.context);
    TextView textView = view.findViewById(R.id.text);
    textView.setText(text);

    LinearLayout.LayoutParams arrowLayoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.arrow).getLayoutParams();
    arrowLayoutParams.gravity = gravity;
    if (gravity == Gravity.END) {
      arrowLayoutParams.setMarginEnd(marginEnd);
    } else if (gravity == Gravity.START) {
      arrowLayoutParams.setMarginStart(marginStart);
    }
    view.requestLayout();

    // UNSPECIFIED lets the view report its natural size, which is needed to compute the position
    // before addView.
    int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    view.measure(width, height);

    height = view.getMeasuredHeight();
    width = view.getMeasuredWidth();

    boolean rtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    if (gravity == Gravity.END) {
      if (rtl) {
        layoutParams.x = x - (marginEnd + view.findViewById(R.id.arrow).getMeasuredWidth() / 2);
      } else {
        // Example: width 400, marginEnd 30, an arrow 20 wide and x 500 give 500 - (400 - 30 - 10)
        // = 140, which puts the arrow's center at x.
        layoutParams.x = x - (width - marginEnd - view.findViewById(R.id.arrow).getMeasuredWidth() / 2);
      }
    } else if (gravity == Gravity.START) {
      if (rtl) {
        layoutParams.x = x - (width - marginStart - view.findViewById(R.id.arrow).getMeasuredWidth() / 2);
      } else {
        layoutParams.x = x - (marginStart + view.findViewById(R.id.arrow).getMeasuredWidth() / 2);
      }
    }

    // arrow at the bottom: place the panel above y
    if (anchorSide == 3) {
      // With TOP gravity this puts the panel's bottom edge, where the arrow tip is, at y.
      layoutParams.y = y - height;
    } else {
      layoutParams.y = y;
    }

    windowManager.addView(view, layoutParams);
    shown = true;
    return this;
  }

  public void dismiss(boolean animate, boolean checked) {
    if (!shown) {
      return;
    }

    // removeView lets the window's exit animation run; removeViewImmediate removes the window at
    // once.
    if (animate) {
      windowManager.removeView(view);
    } else {
      windowManager.removeViewImmediate(view);
    }

    if (onDismissListener != null) {
      onDismissListener.accept(checked);
    }

    shown = false;
  }

  public boolean isShown() {
    return shown;
  }
}
