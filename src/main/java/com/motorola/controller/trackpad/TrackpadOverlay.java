/*
 * Shows a full-screen overlay window that hosts the trackpad panel, d-pad, air mouse, help and
 * mode-select views, and routes their clicks and mode choices. Its layout depends on whether the
 * context's display is in primary mode by ExternalDisplayHelper (the CLI display). Each subview
 * found in the inflated layout is added to trackpadViews, and events are broadcast to that list:
 * help, back, mode click, current mode and pointer mode. The chosen mode is saved in Prefs under
 * "TrackpadMode", and mode 0 counts as trackpad mode for the registered listeners. The constructor
 * builds and adds the window, onStop removes it, onStart rebuilds it only after a removal, and a
 * change of orientation rebuilds it in place.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.motorola.readyfor.plugin.appstreaming.R;

import input.DeviceCapabilityManager;
import app.input.ExternalDisplayHelper;
import app.input.OverlayWindow;
import app.input.TrackPadInputManager;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class TrackpadOverlay implements
        TrackpadStatusBar.OnStatusBarClickListener,
        TrackpadModeSelectView.OnModeChangedListener,
        AirMouseTopView.OnAirMouseModeChangeListener {
    private static final String LOG_TAG = "TrackpadOverlay";

    /**
     * Set only when initView rebuilds over a live view, so that shouldShowHelp brings the help
     * back if it was on screen before the rebuild.
     */
    private boolean helperWasVisible = false;
    private final Context context;
    /**
     * Handed to the panel, d-pad and air mouse views as their input target in initView.
     */
    TrackPadInputManager inputManager;
    private TrackpadController controller;

    private OverlayWindow overlayWindow;

    private View overlayView;
    private TrackPadPanel panelView;
    private TrackpadStatusBar statusBar;
    private TrackpadStatusBarTip statusBarTip;

    private BaseHelperView helperView;
    private TrackpadModeSelectView modeSelectView;
    private TrackpadRootView rootView;

    // dpad view
    private DpadRootView dpadRootView;
    private AirMouseTopView dpadUpperView;

    // air mouse view
    private AirMouseRootView airMouseRootView;
    private AirMouseTopView airMouseUpperView;

    /**
     * Starts at -1, which no Configuration.orientation value matches, so the first qualifying
     * onConfigurationChanged always rebuilds.
     */
    int lastOrientation = -1;
    /**
     * -1 means no mode yet; initView replaces it with the saved mode, and applyCurrentMode maps
     * any remaining -1 to 0.
     */
    private int currentMode = -1;
    private PopupWindow popupWindow;

    // whether the overlay is shown on the CLI display
    private boolean inCliDisplay;
    private DisplayManager displayManager;

    private final List<TrackpadModeChangedListener> modeChangedListeners = new ArrayList<>();
    /**
     * Holds only the views of the current layout: initView clears and refills it and removeWindow
     * empties it, so broadcasts after a removal reach no view.
     */
    private final List<ITrackpadView> trackpadViews = new ArrayList<>();

    public TrackpadOverlay(Context context) {
        AppLog.debug(LOG_TAG, "TrackpadOverlay this = " + this);
        this.context = context;
        // Fixed for the life of this object; it picks the layout and turns off the rotation,
        // auto-lock and status-bar paths that differ by display.
        inCliDisplay = ExternalDisplayHelper.getInstance(context)
                .isPrimaryMode(context.getDisplay().getDisplayId());
        inputManager = new TrackPadInputManager(context);
        controller = TrackpadController.getInstance(context.getApplicationContext());
        displayManager = context.getSystemService(DisplayManager.class);

        // initView must run first because it creates overlayWindow, which addView needs.
        initView();
        overlayWindow.addView(createLayoutParams());
        AppLog.debug(LOG_TAG, "TrackpadOverlay addView mOverView = " + overlayView + " InCliDisplay :" + inCliDisplay);
    }

    /**
     * Inflates a fresh layout, replaces the window wrapper, wires each optional subview, restores
     * the saved mode (or shows help instead) and sizes the status bar. It is used both for the
     * first build and for rebuilds.
     */
    private void initView() {
        if (overlayView != null) {
            helperWasVisible = helperView.getVisibility() == View.VISIBLE;
        }
        // Dropping the old views first keeps broadcasts away from views of a detached layout.
        trackpadViews.clear();

        overlayView = View.inflate(context, inCliDisplay ? R.layout.cli_track_pad_overlay : R.layout.track_pad_overlay, null);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The old view is removed synchronously before a new wrapper replaces the reference, so
        // two overlay views are never attached together.
        if (overlayWindow != null) {
            overlayWindow.removeViewImmediate();
        }
        overlayWindow = new OverlayWindow(windowManager, overlayView);

        AppLog.debug(LOG_TAG, "initView mOverView = " + overlayView + "; this = " + this);
        // findViewById returns null when the layout lacks an id, so each view is optional and is
        // registered only when it is present.
        statusBar = overlayView.findViewById(R.id.track_pad_action_bar);
        if (null != statusBar) {
            statusBar.addClickListener(this);
            addTrackpadView(statusBar);
        }
        rootView = overlayView.findViewById(R.id.track_pad_container);
        if (null != rootView) {
            addTrackpadView(rootView);
            // The panel is looked up only when the container exists, and it gets the same input
            // manager as the d-pad and the air mouse.
            panelView = overlayView.findViewById(R.id.track_pad_panelview);
            panelView.setExpandInputManager(inputManager);
        }
        helperView = overlayView.findViewById(R.id.track_pad_helper);
        if (null != helperView) {
            helperView.setHelpCallback(this::handleHelpDismiss);
            addTrackpadView(helperView);
        }
        modeSelectView = overlayView.findViewById(R.id.track_pad_select);
        if (null != modeSelectView) {
            modeSelectView.addModeListener(this);
            addTrackpadView(modeSelectView);
        }
        dpadRootView = overlayView.findViewById(R.id.dpad_layout);
        if (null != dpadRootView) {
            dpadRootView.setListener(inputManager);
            addTrackpadView(dpadRootView);
        }
        airMouseRootView = overlayView.findViewById(R.id.air_mouse_layout);
        if (null != airMouseRootView) {
            airMouseRootView.setMouseCallback(inputManager);
            addTrackpadView(airMouseRootView);
        }
        // The two upper bars are not registered in trackpadViews; they only report mode switches
        // back through onAirMouseModeChange.
        dpadUpperView = overlayView.findViewById(R.id.dpad_upper);
        if (null != dpadUpperView) {
            dpadUpperView.addModeChangeListener(this);
        }
        airMouseUpperView = overlayView.findViewById(R.id.air_mouse_upper);
        if (null != airMouseUpperView) {
            airMouseUpperView.addModeChangeListener(this);
        }
        statusBarTip = overlayView.findViewById(R.id.status_bar_tip);
        if (null != statusBarTip) {
            addTrackpadView(statusBarTip);
        }
        // When help is due, help is broadcast instead and the saved mode is shown later, when help
        // is dismissed.
        currentMode = getSavedMode();
        if (shouldShowHelp()) {
            onHelpClick();
        } else {
            showTrackpadMode(currentMode);
        }
        updateStatusBarPadding();
    }

    /**
     * Re-shows the current mode through onModeChanged. Because onModeChanged only saves and
     * notifies on a real change, re-applying the same mode only redraws it.
     */
    private void applyCurrentMode() {
        if (currentMode == -1) {
            currentMode = 0;
        }
        onModeChanged(currentMode);
    }

    /**
     * The laser icon is used only outside mode 0 and only when PointerMode is 1. Mode 0 always
     * resets to the normal icon, whatever pointer mode is saved.
     */
    private void updatePointerMode() {
        if (currentMode == 0) {
            controller.resetPointerIcon();
        } else {
            if (Prefs.getInt(context, "PointerMode", 0) == 1) {
                controller.setLaserPointerIcon();
            } else {
                controller.resetPointerIcon();
            }
        }
    }

    public void createInputDevice() {
        inputManager.createInputDevice();
    }

    public void destroyInputDevice() {
        if (null != inputManager) {
            inputManager.destroyInputDevice();
        }
    }

    /**
     * Changes only visibility; the window stays attached.
     */
    public void hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    public void showOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while a view exists, so the first onStart after the constructor does not add a
     * second window. It rebuilds only after removeWindow has cleared overlayView.
     */
    public void onStart() {
        if (overlayView == null) {
            initView();
            overlayWindow.addView(createLayoutParams());
            AppLog.debug(LOG_TAG, "onStart addView mOverView = " + overlayView);
        }
    }

    public void onStop() {
        removeWindow();
    }

    /**
     * After this, overlayView is null, so showOverlay, hideOverlay and updateImeOnTrackpad do
     * nothing until onStart rebuilds. Setting ShowChooserView also means that later help
     * dismissals skip the mode panel.
     */
    public void removeWindow() {
        if (overlayWindow != null) {
            AppLog.debug(LOG_TAG, "removeWindow mOverView = " + overlayView);
            overlayWindow.removeView();
        }
        overlayView = null;
        trackpadViews.clear();
        if (!Prefs.getBoolean(context, "ShowChooserView", false)) {
            Prefs.putBoolean(context, "ShowChooserView", true);
        }
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * True when help is not marked as seen, when a CLI display has saved mode 2, or when help was
     * visible before a rebuild. Example: a CLI display with HasTrackpadHelp true and saved mode 2
     * still shows help.
     */
    public boolean shouldShowHelp() {
        return !Prefs.getBoolean(context, "HasTrackpadHelp", false)
                || (inCliDisplay && getSavedMode() == 2)
                || helperWasVisible;
    }

    public interface TrackpadModeChangedListener {
        // notified with whether the trackpad mode is now the active one
        void onTrackpadModeChanged(boolean open);
    }

    public void removeModeChangedListener(TrackpadModeChangedListener listener) {
        this.modeChangedListeners.remove(listener);
    }

    public void addModeChangedListener(TrackpadModeChangedListener listener) {
        this.modeChangedListeners.add(listener);
    }

    // for cli display do not show statusBar
    public void hideStatusBar() {
        if (!inCliDisplay) {
            return;
        }
        if (null != statusBar) {
            statusBar.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the inverse of visible and uses the persisted mode rather than currentMode.
     */
    public void updateStatusBarLock(boolean visible) {
        if (statusBar != null) {
            statusBar.setRotationButtonVisibility(getSavedMode(), !visible);
        }
    }

    @Override
    public void onAirMouseModeChange(int newMode) {
        onModeChanged(newMode);
    }

    @Override
    public void onBackClick() {
        for (ITrackpadView view : trackpadViews) {
            view.onBackClick();
        }
        applyCurrentMode();
    }

    @Override
    public void onCloseClick() {
        controller.notifyCloseTrackpad();
    }

    @Override
    public void onHelpClick() {
        for (ITrackpadView view : trackpadViews) {
            view.onHelpClick();
        }
    }

    @Override
    public void onModeChanged(int mode) {
        if (currentMode != mode) {
            currentMode = mode;
            saveTrackpadMode(mode);
            notifyTrackpadModeChanged(currentMode == 0);
            statusBar.refreshRotationButton(currentMode);
            updatePointerMode();
        }
        showTrackpadMode(mode);
    }

    @Override
    public void onModeClick() {
        // On the CLI display the button toggles directly: mode 0 goes to 1, and any other mode
        // goes to 0 (for example 2 goes to 0). Elsewhere the views handle the click, for example
        // to open the mode chooser.
        if (inCliDisplay) {
            onModeChanged((currentMode == 0) ? 1 : 0);
        } else {
            for (ITrackpadView view : trackpadViews) {
                view.onModeClick();
            }
        }
    }

    @Override
    public void onPointerModeClick() {
        PointerModeView pointerModeView =
                (PointerModeView) LayoutInflater.from(context).inflate(R.layout.air_mouse_pointer_mode_view, null);
        pointerModeView.addCallback(pointerModeCallback);
        popupWindow = new PopupWindow(pointerModeView,
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Touches outside dismiss it, and because it is not focusable it does not take input focus
        // from the overlay.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);

        // Measuring with UNSPECIFIED gives the popup's natural width before it is shown, and that
        // width sets the offset. Example: a width of 300 px shifts it 200 px to the left of the
        // pointer-mode icon.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        pointerModeView.measure(measureSpec, measureSpec);
        popupWindow.showAsDropDown(overlayView.findViewById(R.id.iv_pointer_mode),
                -pointerModeView.getMeasuredWidth() * 2 / 3, 0);
    }

    @Override
    public void onRotationClick() {
        final int rotation = this.controller.getDisplayRotation();
        if (controller != null) {
            controller.notifyRequestOrientation(toNextOrientation(rotation));
        }
    }

    private void saveTrackpadMode(int mode) {
        Prefs.putInt(context, "TrackpadMode", mode);
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // Reuses the controller's params when they exist, overriding size, position, type, flags
        // and format; otherwise it builds new params with the same values. Title, cutout mode and
        // fit-insets are set in both cases.
        WindowManager.LayoutParams layoutParams = controller.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.flags = -2079981304;
            layoutParams.format = PixelFormat.TRANSLUCENT;
        } else {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    0, 0,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    -2079981304,
                    PixelFormat.TRANSLUCENT);
        }
        layoutParams.setTitle("TrackpadPanel");
        // Lets the full-screen window extend into the display cutout, and fitting no inset types
        // lets content lie under the system bars.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        layoutParams.setFitInsetsTypes(0);
        return layoutParams;
    }

    /**
     * The first dismissal, while ShowChooserView is unset, marks it and opens the mode panel
     * instead of showing a mode. Later dismissals re-apply the current mode.
     */
    private void handleHelpDismiss() {
        if (!Prefs.getBoolean(context, "ShowChooserView", false)) {
            Prefs.putBoolean(context, "ShowChooserView", true);
            statusBar.showModePanel();
        } else {
            applyCurrentMode();
        }
    }

    /**
     * Returns 0 when no mode has been stored.
     */
    public int getSavedMode() {
        return Prefs.getInt(context, "TrackpadMode", 0);
    }

    /**
     * Broadcasts the mode to every view, then shows the switch-mode tip once: only in mode 0, and
     * only the first time. The flag is saved before showing, so the tip never repeats even if
     * showing fails. overlayView is needed because the anchor icon is looked up in it.
     */
    private void showTrackpadMode(int mode) {
        AppLog.debug(LOG_TAG, "showTrackpad mode = " + mode);
        for (ITrackpadView view : trackpadViews) {
            view.onShowCurrentMode(mode);
        }
        if (statusBarTip != null && overlayView != null) {
            boolean showSwitchModeTip = Prefs.getBoolean(context, "ShowSwitchModeTip", false);
            Prefs.getBoolean(context, "ShowLaserTip", false);
            if (!showSwitchModeTip && mode == 0) {
                Prefs.putBoolean(context, "ShowSwitchModeTip", true);
                statusBarTip.showAt(overlayView.findViewById(R.id.iv_mode));
            }
        }
    }

    /**
     * Ignored on the CLI display. Otherwise it forwards the rotation button visibility to the
     * status bar and the lock state to the root view's tip.
     */
    public void updateAutoLock(boolean visible, boolean autoLocked, int orientation, boolean force) {
        if (inCliDisplay) {
            return;
        }
        AppLog.debug(LOG_TAG, "changeAutoLock visible = " + visible + "; lock = " + autoLocked + "; orientation = " + orientation + "; forceChanged = " + force);
        statusBar.setRotationButtonVisibility(currentMode, visible);
        rootView.updateAutoLockTip(visible, autoLocked, orientation, force);
    }

    /**
     * Rebuilds only when the view is attached, the display is not the CLI display, and the
     * orientation really changed. Example: lastOrientation -1 and new orientation 2 rebuild and
     * store 2; a second call with 2 does nothing.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (overlayView != null && overlayView.isAttachedToWindow() && !inCliDisplay) {
            int currentRotation = newConfig.orientation;
            if (currentRotation != lastOrientation) {
                AppLog.debug(LOG_TAG, "onConfigurationChanged removeView mOverView = " + overlayView);
                overlayWindow.removeViewImmediate();
                initView();
                AppLog.debug(LOG_TAG, "onConfigurationChanged addView mOverView = " + overlayView + " rotation :" + currentRotation);
                overlayWindow.addView(createLayoutParams());
                // Stored only after the rebuild, so a repeated configuration with the same
                // orientation does not rebuild again.
                lastOrientation = currentRotation;
            }
        } else {
            AppLog.warn(LOG_TAG, "onConfigurationChanged mOverView is null or no attach to window " + "mOverView = " + overlayView);
        }
    }

    /**
     * Toggles FLAG_ALT_FOCUSABLE_IM on the live window params and calls updateLayout only when the
     * flag actually changes. It does nothing while the overlay is not shown.
     */
    public void updateImeOnTrackpad(boolean imeOnTrackpad) {
        if (overlayView != null && overlayView.isShown()) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) overlayView.getLayoutParams();
            boolean needUpdate = false;
            if (imeOnTrackpad && (layoutParams.flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) == 0) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                needUpdate = true;
            } else if (!imeOnTrackpad && (layoutParams.flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) != 0) {
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                needUpdate = true;
            }
            if (needUpdate) {
                AppLog.debug(LOG_TAG, "updateImeOnTrackpad imeOnTrackpad = " + imeOnTrackpad);
                overlayWindow.updateLayout(layoutParams);
            }
        }
    }

    /**
     * Acts only on the CLI display: the status bar is shown while the controller reports the IME
     * hidden, and hidden while the IME is visible.
     */
    public void updateStatusBarVisibility(boolean visible) {
        if (!inCliDisplay) {
            return;
        }
        if (null != statusBar) {
            statusBar.setVisibility(!this.controller.imeVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pads the status bar by the top inset and makes its height the inset plus the content bar height.
     */
    private void updateStatusBarPadding() {
        if (null == statusBar) {
            return;
        }

        Resources resources = context.getResources();

        // Example: an inset of 80 px and a content height of 120 px give a top padding of 80 and a
        // bar height of 200.
        int statusBarHeight = inCliDisplay
                ? DeviceCapabilityManager.getCliTopInset(context)
                : DeviceCapabilityManager.getTopInset(context);
        int statusBarContentHeight = inCliDisplay ? resources.getDimensionPixelOffset(R.dimen.cli_content_bar_height)
                : resources.getDimensionPixelOffset(R.dimen.trackpad_content_bar_height);
        statusBar.setPadding(0, statusBarHeight, 0, 0);
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = statusBarHeight + statusBarContentHeight;
        statusBar.setLayoutParams(layoutParams);
    }

    /**
     * Listeners are called in the order they were added; a listener that adds or removes listeners
     * during this loop would make the ArrayList iterator throw ConcurrentModificationException.
     */
    private void notifyTrackpadModeChanged(boolean open) {
        for (TrackpadModeChangedListener listener : modeChangedListeners) {
            listener.onTrackpadModeChanged(open);
        }
    }

    /**
     * Maps each rotation to the orientation one quarter turn further: 0 to landscape, 90 to
     * reverse portrait, 180 to reverse landscape, 270 to portrait. Unknown values fall back to
     * portrait.
     */
    private int toNextOrientation(int rotation) {
        int toOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        switch (rotation) {
            case Surface.ROTATION_0:
                toOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_90:
                toOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_180:
                toOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case Surface.ROTATION_270:
                toOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            default:
                // do nothing
        }
        AppLog.debug(LOG_TAG, "toNextOrientation screenOrientation = " + toOrientation);
        return toOrientation;
    }

    private void addTrackpadView(ITrackpadView view) {
        this.trackpadViews.add(view);
    }

    /**
     * Dismisses the popup first, then ignores a choice equal to the saved one. A new choice is
     * saved, its icon is set regardless of currentMode, and it is broadcast to every view.
     */
    private final PointerModeView.OnPointerModeChangedCallback pointerModeCallback = new PointerModeView.OnPointerModeChangedCallback() {
        @Override
        public void onPointerModeClicked(int mode) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            int saved = Prefs.getInt(context, "PointerMode", 0);
            if (mode == saved) {
                return;
            }
            Prefs.putInt(context, "PointerMode", mode);
            if (mode == 1) {
                controller.setLaserPointerIcon();
            } else {
                controller.resetPointerIcon();
            }
            for (ITrackpadView subView : trackpadViews) {
                subView.onPointerModeChanged(mode);
            }
        }
    };
}
