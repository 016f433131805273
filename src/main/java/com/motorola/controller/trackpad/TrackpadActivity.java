/*
 * Shows a trackpad overlay on this device's screen while an external display is connected, and
 * keeps that window immersive. onCreate checks that the external display exists, gets the shared
 * TrackpadController and builds the TrackpadOverlay; onStart and onStop register and unregister
 * the keyboard hot-plug listener and switch which status listener the controller holds. Sensor
 * orientation, the auto-rotate setting and the requested orientation feed updateOverlayLayout,
 * which turns them into a rotation for the overlay. IME and system-bar callbacks show the controls
 * briefly and then return to fullscreen through delayed runnables on one handler. Usage mode is
 * reported when the user launches it, when the overlay mode switches, or after a long non-user
 * session.
 */
package com.motorola.controller.trackpad;

import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardDismissCallback;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.hardware.input.InputManager.InputDeviceListener;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.InputDevice;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.device.compat.CLIManagerHelper;
import app.input.ExternalDisplayHelper;
import app.input.MotoCareTrigger;
import app.util.AppLog;

import com.motorola.controller.trackpad.TrackpadController.TrackpadStatusListener;
import com.motorola.controller.trackpad.TrackpadOverlay.TrackpadModeChangedListener;
import com.motorola.mobiledesktop.manager.ConnectStateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller calls this activity directly while it is started; between onStop and onStart the
 * controller holds statusListener instead, which can only finish the activity.
 */
public class TrackpadActivity
    extends AppCompatActivity
    implements TrackpadStatusListener {

    TrackpadOverlay overlay;
    TrackpadController controller;
    InputManager inputManager;
    OrientationEventListener orientationListener;
    KeyguardManager keyguardManager;
    /**
     * Sensor-derived orientation in degrees (0, 90, 180 or 270); -1 until initTrackpad sets it
     * from the display rotation.
     */
    private int screenOrientation = -1;
    /**
     * True while the IME is shown on the default display, and for 80 ms after it hides;
     * onBackPressed ignores back while it is set.
     */
    private boolean imeShowing;
    private int displayRotation;
    /**
     * Id of the physical alphabetic keyboard last seen, or -1; onInputDeviceRemoved turns the
     * trackpad off only when this device goes away.
     */
    private int keyboardDeviceId = -1;
    /**
     * Set by setupGestureExclusion; onStop uses it to check whether a non-user launch lasted at
     * least 30 seconds.
     */
    private long lastStartTime = 0;
    /**
     * Read from the user_trigger extra; launch() sets it to false, and an intent without the extra
     * counts as true.
     */
    private boolean userTrigger = true;
    /**
     * Set only when reportUsageMode actually sends, so onStop does not send again for the same
     * non-user launch.
     */
    private boolean modeReported = false;
    private final Handler handler = new Handler();

    /**
     * Refreshed by isExternalDisplayValid in both onCreate and onStart.
     */
    private int externalDisplayId = -1;

    /**
     * Registered in onStart and unregistered in onStop, so keyboard hot-plug only changes the
     * trackpad state while the activity is started.
     */
    InputDeviceListener inputDeviceListener = new InputDeviceListener() {
        @Override
        public void onInputDeviceAdded(int deviceId) {
            InputDevice device = inputManager.getInputDevice(deviceId);
            // The device can already be gone by the time the callback runs; then nothing changes.
            if (device == null) {
                return;
            }

            boolean isKeyboard = isKeyboardDevice(deviceId);
            if (isKeyboard && controller != null) {
                // A newly added keyboard replaces any remembered id, so only the latest keyboard
                // is tracked for removal.
                keyboardDeviceId = deviceId;
                controller.setTrackpadState(true);
            }
        }

        @Override
        public void onInputDeviceChanged(int deviceId) {
        }

        @Override
        public void onInputDeviceRemoved(int deviceId) {
            // Removal of any other device, including an earlier keyboard replaced by a newer one,
            // leaves the trackpad state alone.
            if (keyboardDeviceId == deviceId && controller != null) {
                AppLog.debug("TrackpadActivity",
                    "onInputDeviceRemoved keyboard deviceId = " + deviceId);
                controller.setTrackpadState(false);
            }
        }
    };


    /**
     * Runs on the handler when the auto-rotate system setting changes. It relays out the overlay
     * with animation and makes the sensor listener follow the setting.
     */
    ContentObserver settingsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean isCurrentDisable = isAccelerometerRotationOff();
            updateOverlayLayout(true);

            if (isCurrentDisable) {
                orientationListener.disable();
            } else {
                orientationListener.enable();
            }
        }
    };
    /**
     * Posted by setOverlayVisible to go back to immersive mode 5 seconds after the controls
     * appear; cancelled by the next setOverlayVisible call or by onStop.
     */
    final Runnable fullscreenRunnable = () -> gotoFullscreen();
    private final Runnable imeHideRunnable = new Runnable() {
        @Override
        public void run() {
            imeShowing = false;
        }
    };
    /**
     * Fallback added to the controller in onStop and removed in onStart; its closeTrackpad
     * finishes without checking isFinishing.
     */
    private final TrackpadStatusListener statusListener = new TrackpadStatusListener() {
        @Override
        public void closeTrackpad() {
            finish();
        }
    };
    /**
     * Each overlay mode switch goes to reportUsageMode, which can send a usage trigger.
     */
    private final TrackpadModeChangedListener
        overlayModeListener = new TrackpadModeChangedListener() {
        @Override
        public void onTrackpadModeChanged(boolean isFullscreen) {
            reportUsageMode(isFullscreen);
        }
    };

    /**
     * The overlay must exist before updateOverlayLayout runs. screenOrientation is seeded from the
     * display rotation, so the first layout gets a target rotation of 0 (for example 90 - 90).
     */
    private void initTrackpad() {
        overlay = new TrackpadOverlay(this);
        overlay.addModeChangedListener(overlayModeListener);
        // The input device lives for the activity's lifetime, and onDestroy destroys it.
        overlay.createInputDevice();
        registerRotationObserver();
        displayRotation = getDisplay().getRotation();
        screenOrientation = rotationToDegrees(displayRotation);
        // Restores the value stored by updateRequestOrientation; the default -1 is
        // SCREEN_ORIENTATION_UNSPECIFIED, so the activity follows rotation until the user locks
        // it.
        int requestedOrientation = Prefs.getInt(this, "TrackpadOrientation", -1);
        AppLog.debug("TrackpadActivity", "initTrackpad, screenOrientation: " + requestedOrientation);
        setRequestedOrientation(requestedOrientation);
        updateOverlayLayout(true);

        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                int newOrientation;
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Readings are bucketed into 20-degree windows around each quarter turn, and
                // readings between windows (for example 45) are dropped, so the value does not
                // flicker near a boundary. A reading of 95 gives 270, and 275 gives 90.
                if (orientation > 350 || orientation < 10) {
                    newOrientation = 0;
                } else if (orientation > 80 && orientation < 100) {
                    newOrientation = 270;
                } else if (orientation > 170 && orientation < 190) {
                    newOrientation = 180;
                } else if (orientation > 260 && orientation < 280) {
                    newOrientation = 90;
                } else {
                    return;
                }
                // The overlay is relaid out, without animation, only when the reading moves to a
                // different bucket.
                if (screenOrientation == newOrientation) {
                    return;
                }
                screenOrientation = newOrientation;
                updateOverlayLayout(false);
            }
        };
        // With auto-rotate off the listener stays disabled until settingsObserver sees the setting
        // turn on.
        if (!isAccelerometerRotationOff()) {
            orientationListener.enable();
        }
    }

    /**
     * As a side effect it stores the id in externalDisplayId. The display is valid only if its id
     * is above 1 and DisplayManager returns a Display for it.
     */
    private boolean isExternalDisplayValid() {
        ConnectStateManager stateManager = ConnectStateManager.getInstance(this);
        externalDisplayId = stateManager.getDisplayId();
        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display display = dm.getDisplay(externalDisplayId);
        return (display != null && externalDisplayId > 1);
    }

    private boolean isFullscreenMode() {
        // Saved overlay mode 0 counts as fullscreen trackpad mode; reportUsageMode sends any other
        // mode as air mouse.
        return overlay.getSavedMode() == 0;
    }

    /**
     * Besides setting the exclusion, this records the launch time and, for user launches, reports
     * the usage mode at once. Running it from both onCreate and onNewIntent resets these for every
     * new intent.
     */
    private void setupGestureExclusion() {
        userTrigger = getIntent().getBooleanExtra("user_trigger", true);
        lastStartTime = System.currentTimeMillis();
        if (userTrigger) {
            reportUsageMode(isFullscreenMode());
        }
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        List<Rect> exclusionRects = new ArrayList<Rect>();
        // One rect the size of the default display asks the system not to take edge swipes
        // anywhere in the window as navigation gestures.
        Rect rect = new Rect(0, 0, width, height);
        exclusionRects.add(rect);
        getWindow().getDecorView().setSystemGestureExclusionRects(exclusionRects);
    }

    private void showControls() {
        setOverlayVisible(true);

    }

    private void registerRotationObserver() {
        getContentResolver().registerContentObserver(
            Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
            false, settingsObserver);
    }

    /**
     * The request is made only while the device is locked, and only a successful dismissal is
     * logged.
     */
    private void dismissKeyguard() {
        if (keyguardManager.isDeviceLocked()) {
            keyguardManager.requestDismissKeyguard(this, new KeyguardDismissCallback() {
                @Override
                public void onDismissSucceeded() {
                    super.onDismissSucceeded();
                    AppLog.info("TrackpadActivity", "onDismissSucceeded");
                }
            });
        }
    }

    /**
     * Called from onStop. The flag is written before the request, so the guide is requested only
     * once while the preference lasts, and never while the controller's display is the default
     * display.
     */
    private void showNavGuideOnce() {
        boolean guideShown = Prefs.getBoolean(this, "NavTrackpadGuide", false);
        if (controller.getExternalDisplayId() == Display.DEFAULT_DISPLAY) {
            return;
        }
        if (!guideShown) {
            Prefs.putBoolean(this, "NavTrackpadGuide", true);
            controller.requestNavGuide(true);
        }
    }

    private boolean isAutoRotateEnabled() {
        return !isAccelerometerRotationOff();
    }

    private boolean isOrientationUnspecified() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    private void unregisterRotationObserver() {
        getContentResolver().unregisterContentObserver(settingsObserver);
    }

    @Override
    public void closeTrackpad() {
        AppLog.debug("TrackpadActivity", "finished due to close trackpad");
        // The isFinishing check stops a second finish when one is already under way.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * A missing setting reads as 0, which counts as auto-rotate off.
     */
    public boolean isAccelerometerRotationOff() {
        return Settings.System.getInt(this.getContentResolver(),
            Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    @Override
    public void onAutoLockedClicked() {
        toggleOrientationLock();
    }

    @Override
    public void onBackPressed() {
        // Back presses that come while the IME is up, or in the 80 ms after it hides, do not close
        // the activity.
        if (imeShowing) {
            AppLog.info("TrackpadActivity", "ignore back in ime show");
            return;
        }
        super.onBackPressed();
        AppLog.debug("TrackpadActivity", "onBackPressed");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The overlay handles the new configuration first; the layout is then recomputed against
        // the display's current rotation, with animation.
        super.onConfigurationChanged(newConfig);
        displayRotation = getDisplay().getRotation();
        if (overlay != null) {
            overlay.onConfigurationChanged(newConfig);
            updateOverlayLayout(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that even the first layout of the window can extend into
        // display cutout areas.
        getWindow().getAttributes().layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        super.onCreate(savedInstanceState);
        // Finishing here leaves controller null, which is why onPause, onStop and onDestroy return
        // early when it is null.
        if (!isExternalDisplayValid()) {
            AppLog.warn("TrackpadActivity", "onCreate External display id is invalid");
            finish();
            return;
        }
        AppLog.debug("TrackpadActivity", "onCreate :" + externalDisplayId);

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        controller = TrackpadController.getInstance(this);
        // The controller is a shared instance; the display id is pushed to it here and again on
        // every onStart.
        controller.setExternalDisplayId(externalDisplayId);
        inputManager = InputManager.getInstance();
        initTrackpad();
        dismissKeyguard();
        setupGestureExclusion();
    }

    /**
     * Undoes the setup from onCreate and onStart: the overlay input device, both status listeners,
     * the trackpad-open flag, the rotation observer and the sensor listener.
     */
    @Override
    protected void onDestroy() {
        AppLog.debug("TrackpadActivity", "onDestroy");
        super.onDestroy();
        if (controller == null) {
            return;
        }
        overlay.destroyInputDevice();
        controller.removeStatusListener(this);
        controller.removeStatusListener(statusListener);
        controller.setTrackpadOpen(false);
        unregisterRotationObserver();
        orientationListener.disable();
        if (overlay != null) {
            overlay.removeModeChangedListener(overlayModeListener);
        }
    }

    /**
     * An IME shown on any display hides the overlay's status bar, and an IME hidden anywhere
     * returns to fullscreen. Only the default display updates imeShowing: showing sets it at once
     * and cancels a pending clear, and hiding clears it after 80 ms. The visible != imeShowing
     * check skips reports of a state that is already recorded.
     */
    @Override
    public void onImeVisibleChanged(int displayId, boolean visible) {
        if (visible) {
            setOverlayVisible(false);
        } else {
            gotoFullscreen();
        }
        if (displayId == Display.DEFAULT_DISPLAY && visible != imeShowing) {
            handler.removeCallbacks(imeHideRunnable);
            if (visible) {
                imeShowing = true;
            } else {
                handler.postDelayed(imeHideRunnable, 80);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        AppLog.debug("TrackpadActivity", "onMultiWindowModeChanged: " + isInMultiWindowMode);
        if (overlay != null) {
            // The overlay receives the new multi-window state so it can update its status-bar
            // lock.
            overlay.updateStatusBarLock(isInMultiWindowMode);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug("TrackpadActivity", "onNewIntent");
        dismissKeyguard();
        setupGestureExclusion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug("TrackpadActivity", "onPause");
        if (controller == null) {
            return;
        }
        // Paired with onResume, which shows the overlay and reports the trackpad as active again.
        overlay.hideOverlay();
        controller.reportTrackpadState(false);

    }

    @Override
    protected void onResume() {
        AppLog.debug("TrackpadActivity", "onResume");
        super.onResume();
        overlay.showOverlay();
        controller.reportTrackpadState(true);
        gotoFullscreen();
        // The listener is replaced on every resume. It shows the controls only when both the decor
        // view's current flags and the reported visibility lack hide-navigation or fullscreen.
        // Showing the controls then schedules the return to fullscreen 5 seconds later.
        getWindow().getDecorView()
            .setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    int newVisibility =
                        getWindow().getDecorView().getSystemUiVisibility();
                    if ((newVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                        || (newVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                            || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            showControls();
                        }
                    }
                }
            });
        updateOverlayLayout(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rechecked on every start because the external display may have gone away while the
        // activity was stopped.
        if (!isExternalDisplayValid()) {
            AppLog.warn("TrackpadActivity", "onCreate External display id is invalid");
            finish();
            return;
        }
        AppLog.debug("TrackpadActivity", "onStart :" + externalDisplayId);


        controller.setExternalDisplayId(externalDisplayId);
        inputManager.registerInputDeviceListener(inputDeviceListener, handler);
        // The reverse of onStop: this activity takes over the callbacks and the fallback listener
        // is dropped.
        controller.addStatusListener(this);
        controller.removeStatusListener(statusListener);
        overlay.onStart();
        // The trackpad state reflects whether a physical alphabetic keyboard is attached at start;
        // later changes come from inputDeviceListener.
        controller.setTrackpadState(findKeyboard());
        controller.reportTrackpadState(true);
        controller.setTrackpadOpen(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.debug("TrackpadActivity", "onStop");
        if (controller == null) {
            return;
        }
        inputManager.unregisterInputDeviceListener(inputDeviceListener);
        controller.removeStatusListener(this);
        // While stopped, a close request still finishes the activity through the fallback
        // listener.
        controller.addStatusListener(statusListener);
        overlay.onStop();
        controller.reportTrackpadState(false);
        controller.setTrackpadOpen(false);
        controller.setImeOnTrackpad(false);
        showNavGuideOnce();
        handler.removeCallbacks(fullscreenRunnable);
        handler.removeCallbacks(imeHideRunnable);

        // Only a launch through launch() (user_trigger false) that lasted at least 30 seconds and
        // has not reported yet sends a report here. For example, a stop 29 seconds after the start
        // sends nothing.
        boolean useLongEnough = System.currentTimeMillis() - lastStartTime >= 30000;
        if (!userTrigger && !modeReported && useLongEnough) {
            // Report usage mode with inactive usage.
            reportUsageMode(isFullscreenMode());
        }
    }

    @Override
    public void onTrackpadClick() {
        gotoFullscreen();

    }

    @Override
    public void updateImeOnTrackpad(boolean isImeOnTrackpad) {
        if (overlay != null) {
            overlay.updateImeOnTrackpad(isImeOnTrackpad);
        }

    }

    @Override
    public void updateRequestOrientation(int orientation) {
        AppLog.debug("TrackpadActivity", "updateRequestOrientation: " + orientation);
        Prefs.putInt(this, "TrackpadOrientation", orientation);
        setRequestedOrientation(orientation);
    }

    /**
     * Marks the launch as not user-triggered and starts it in a new task, on the CLI display when
     * CLIManagerHelper.isShowOnCliScreen says so, otherwise on the default display.
     */
    public static void launch(Context context, int displayId) {
        Intent intent = new Intent();
        intent.setClassName(context, TrackpadActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("user_trigger", false);
        ActivityOptions opts = ActivityOptions.makeBasic();
        if (CLIManagerHelper.isShowOnCliScreen(context)) {
            opts.setLaunchDisplayId(CLIManagerHelper.getCliDisplay());
        } else {
            opts.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
        }
        context.startActivity(intent, opts.toBundle());
    }

    private void toggleOrientationLock() {
        // UNSPECIFIED becomes a lock on the current display rotation; for example ROTATION_90
        // gives 90 degrees and then SCREEN_ORIENTATION_LANDSCAPE. Any locked value goes back to
        // UNSPECIFIED. Both paths persist through updateRequestOrientation.
        boolean isLocked = getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (isLocked) {
            updateRequestOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            int displayRotation = rotationToDegrees(getDisplay().getRotation());
            updateRequestOrientation(degreesToScreenOrientation(displayRotation));
        }
        updateOverlayLayout(false);
    }

    /**
     * Returns on the first match in the array from getInputDeviceIds and remembers its id; with no
     * match keyboardDeviceId goes back to -1.
     */
    private boolean findKeyboard() {
        int[] allIds = inputManager.getInputDeviceIds();
        for (int id : allIds) {
            if (isKeyboardDevice(id)) {
                keyboardDeviceId = id;
                return true;
            }
        }
        keyboardDeviceId = -1;
        return false;
    }

    private void updateOverlayLayout(boolean animation) {
        // The first flag is true when auto-rotate is on. The second is true only when auto-rotate
        // is on and no orientation is requested. targetRotation is the sensor bucket minus the
        // display rotation and can be negative: for example, sensor 90 with the display at 270
        // gives -180.
        boolean isAutoLocked = isAutoRotateEnabled();
        boolean isRotationLocked =
            isAutoLocked ? isOrientationUnspecified() : false;
        int deviceRotation = rotationToDegrees(getDisplay().getRotation());

        int targetRotation = (screenOrientation - deviceRotation);
        overlay.updateAutoLock(isAutoLocked, isRotationLocked, targetRotation, animation);
    }

    /**
     * Any pending fullscreen run is cancelled first, so repeated calls restart the 5-second timer.
     * Hiding sets only the layout flags, so content stays laid out under the bar areas. Showing
     * schedules the return to fullscreen unless the controller reports the IME as visible.
     */
    public void setOverlayVisible(boolean visible) {
        handler.removeCallbacks(fullscreenRunnable);
        if (overlay != null) {
            overlay.updateStatusBarVisibility(visible);
        }
        if (!visible) {
            getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (visible && !controller.imeVisible) {
            handler.postDelayed(fullscreenRunnable, 5000);
        }
    }

    private boolean isKeyboardDevice(int id) {
        InputDevice device = inputManager.getInputDevice(id);
        // Virtual devices and keyboards that are not alphabetic are excluded, so only a physical
        // full keyboard counts.
        return device != null && !device.isVirtual()
            && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
    }

    /**
     * Primary mode is looked up for the display this window is on. While the overlay wants to show
     * help, the status bar is left alone and the navigation bar is hidden only in primary mode.
     * Otherwise the overlay's status bar is hidden, navigation is hidden immersively, and the
     * system status bar is also hidden in primary mode.
     */
    public void gotoFullscreen() {
        Display display = getDisplay();
        boolean isPrimaryMode = ExternalDisplayHelper.getInstance(this)
            .isPrimaryMode(display.getDisplayId());
        AppLog.debug("TrackpadActivity", "gotoFullscreen: " + isPrimaryMode);
        if (overlay != null && overlay.shouldShowHelp()) {
            if (isPrimaryMode) {
                getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            return;
        }
        if (overlay != null) {
            overlay.hideStatusBar();
        }
        int flag = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (isPrimaryMode) {
            flag = flag | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * Without an external display on the controller nothing is sent and modeReported stays false,
     * so onStop can try again.
     */
    private void reportUsageMode(boolean isFullscreen) {
        if (controller.hasExternalDisplay()) {
            MotoCareTrigger.sendTaskBarTrigger(this,
                isFullscreen ? "use_trackpad" : "use_air_mouse");
            modeReported = true;
        }
    }

    /**
     * Any other value, including ROTATION_0, gives 0.
     */
    private int rotationToDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Only exact quarter turns map to a fixed orientation; any other value gives
     * SCREEN_ORIENTATION_NOSENSOR. Input from rotationToDegrees is always one of the four cases.
     */
    private int degreesToScreenOrientation(int orientation) {
        switch (orientation) {
            case 90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case 180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case 270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case 0:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        }
    }
}
