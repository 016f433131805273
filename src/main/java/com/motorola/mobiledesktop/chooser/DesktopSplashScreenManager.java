/*
 * Shows a full-screen overlay on an external display where the user picks a mode (desktop, TV,
 * video chat, game or mirror) by touch, mouse hover, keyboard or gamepad. refresh leads to
 * updateSplashScreen, which binds a window context to the display and schedules
 * createChooserRunnable; that runnable calls the configuration callback, which inflates or
 * re-inflates the layout, wires the listeners and plays the enter animation. If the keyguard is
 * locked, the enter animation waits for the user-present broadcast. Picking a tile plays an exit
 * animation, then a loading animation, and hands the mode to startDesktopLauncher, which launches
 * now or parks it in pendingMode until the hardware display listener reports the new display id.
 * dismiss tears down the window, callbacks and animators and reports the chooser as hidden.
 */
package com.motorola.mobiledesktop.chooser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.motorola.controller.trackpad.Prefs;
import com.motorola.controller.trackpad.TrackpadActivity;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.DeviceCapabilityManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import motorola.core_services.window.MotoWindowManager;

import app.input.OverlayWindow;
import app.taskbar.TaskBarProxy;

// Shows the mode chooser splash screen on an external display.
public class DesktopSplashScreenManager {

    private static final String TAG = "ExternalDisplaySplashScreenManager";

    /**
     * Lazily created singleton; volatile so the double-checked lock in getInstance publishes a
     * fully built instance to other threads.
     */
    private static volatile DesktopSplashScreenManager sInstance;

    /**
     * Application context from getInstance; used for broadcasts, receiver registration, prefs and
     * activity launches, while inflation uses windowContext.
     */
    private final Context context;
    /**
     * Bound to the looper of the thread that built the singleton; every delayed runnable in this
     * class is posted here, and dismiss cancels them.
     */
    private final Handler handler;
    private final DisplayManager displayManager;
    /**
     * Source of the current display id and desktop-mode state; its listener finishes deferred
     * launches and reports display removal.
     */
    private HardwareDisplayManager hardwareDisplayManager;
    private final KeyguardManager keyguardManager;
    /**
     * Receives the chooser's showing state, loading animation state and selected mode for each
     * display.
     */
    private TaskBarProxy stateManager;
    private MotoDesktopCoreManager coreManager;

    /**
     * Overlay holding the chooser, null when nothing is shown; created in the configuration
     * callback and set back to null in dismiss.
     */
    private OverlayWindow splashWindow = null;
    /**
     * Window context for displayId with the TYPE_AOD_DREAM window type; configCallbacks is
     * registered on it, and a null value makes the build runnables return early after teardown.
     */
    private Context windowContext;
    /**
     * Comes from a display context for displayId and is handed to OverlayWindow when the window is
     * first created.
     */
    private WindowManager windowManager = null;
    /**
     * Display the chooser targets; set back to INVALID_DISPLAY when that display is removed.
     */
    private int displayId = Display.INVALID_DISPLAY;

    /**
     * Array order defines the selection indexes and the D-pad order: index 0 is desktop and the
     * last is mirror. selectedIndex and pendingIndex index into this array.
     */
    private static final int[] MODE_IDS = {
        R.id.mode_desktop, R.id.mode_tv, R.id.mode_video_chat, R.id.mode_game, R.id.mode_mirror
    };

    /**
     * Index into MODE_IDS picked by keyboard, gamepad or click; -1 means nothing is selected, and
     * then the first select press only highlights index 0.
     */
    private int selectedIndex = -1;
    /**
     * Index highlighted by mouse hover; the next keyboard move clears it so the hover and key
     * highlights do not both show.
     */
    private int pendingIndex = -1;
    /**
     * Mode string set by selectMode (normal, video, game, videochat or mirror); read after the
     * exit animation by loadingListener and the animation broadcasts.
     */
    private String currentMode;

    /**
     * Mode requested while desktop mode was not yet active; the display listener launches it on
     * the new display, and it is cleared on removal or on an immediate launch.
     */
    private String pendingMode = null;

    /**
     * Enter animation set; replaced on each run and cancelled by dismiss or by the exit animation.
     */
    private AnimatorSet showAnimator = new AnimatorSet();
    /**
     * Exit animation set; replaced on each pick and cancelled by dismiss if it is still running.
     */
    private AnimatorSet hideAnimator = new AnimatorSet();

    /**
     * Maps each of the four main tiles to the overlay that plays its circular reveal; mirror has
     * no entry.
     */
    private final ArrayMap<View, View> maskViews = new ArrayMap<>();
    // true: start the enter animation when the keyguard is dismissed
    private boolean pendingShow = false;

    /**
     * Title views in the order they are looked up; paddingRunnable treats the last one,
     * mirror_title, differently.
     */
    private final List<TextView> titleViews = new ArrayList<>();

    /**
     * Maps the screen-size bucket to a title text-size dimension; updateTextSize uses the xlarge
     * entry for any bucket missing here, such as UNDEFINED.
     */
    private final SparseIntArray textSizes = new SparseIntArray() {
        {
            put(Configuration.SCREENLAYOUT_SIZE_SMALL, R.dimen.external_mode_text_size_small);
            put(Configuration.SCREENLAYOUT_SIZE_NORMAL, R.dimen.external_mode_text_size_normal);
            put(Configuration.SCREENLAYOUT_SIZE_LARGE, R.dimen.external_mode_text_size_large);
            put(Configuration.SCREENLAYOUT_SIZE_XLARGE, R.dimen.external_mode_text_size_xlarge);
        }
    };

    /**
     * Makes showTitles run its body once per enter animation, whether it is reached from the
     * animation end or from the 2000 ms fallback.
     */
    private boolean titleShown = false;

    /**
     * Set when a launch starts and cleared only by dismiss; while it is true selectMode ignores
     * picks, so a double tap cannot start two modes.
     */
    private boolean launching = false;

    /**
     * Makes initialize idempotent; nothing here resets it.
     */
    private boolean registered = false;

    /**
     * Posted 400 ms after updateSplashScreen binds the window context. It builds the chooser by
     * feeding the window context's current configuration to configCallbacks, so the first show and
     * later configuration changes share one path.
     */
    private final Runnable createChooserRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued post of this runnable so the chooser is not built twice in a
            // row.
            handler.removeCallbacks(this);

            // dismiss sets windowContext to null, so a run that fires after teardown stops here.
            if (windowContext == null) {
                AppLog.warn(TAG, "CreateChooserRunnable windowContext is null");
                return;
            }

            configCallbacks.onConfigurationChanged(windowContext.getResources().getConfiguration());
        }
    };

    /**
     * Handles keys on the focused chooser root. Escape and Back act as the close button, volume
     * keys pass through, and every other key is consumed so it never reaches the apps underneath;
     * only ACTION_DOWN moves or launches.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Escape is consumed on both down and up, but only the down press clicks close.
            if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    View close = v.findViewById(R.id.close);
                    if (close != null) {
                        close.performClick();
                    } else {
                        AppLog.warn(TAG, "Ignore ESCAPE");
                    }
                }
                return true;
            }

            // Returning false leaves volume keys to the system while the chooser has focus.
            if (isVolumeKey(keyCode)) {
                return false;
            }

            // Key-ups of every other key are swallowed without action.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            // With nothing selected, the first select press highlights index 0, because
            // moveSelection starting from -1 lands on 0; a second press launches that tile.
            if (isSelectKey(keyCode)) {
                if (selectedIndex == -1) {
                    moveSelection(true);
                } else {
                    enterSelectedMode();
                }
                return true;
            }

            // Gamepad buttons follow the same rule: the first press highlights, the next press
            // launches.
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                if (selectedIndex == -1) {
                    moveSelection(true);
                } else {
                    enterSelectedMode();
                }
                break;
            // moveSelection swaps the meaning of LEFT and RIGHT for right-to-left layouts.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveSelection(true);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveSelection(false);
                break;
            case KeyEvent.KEYCODE_BACK:
                View back = v.findViewById(R.id.close);
                if (back != null) {
                    back.performClick();
                } else {
                    AppLog.warn(TAG, "Ignore KEYCODE_BACK");
                }
                break;
            default:
                break;
            }
            return true;
        }
    };

    /**
     * Registered once in initialize; ACTION_USER_PRESENT is sent after the keyguard is dismissed.
     */
    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_USER_PRESENT:
                    // show mode chooser when keyguard dismissed
                    onUserPresent();
                    break;
            }
        }
    };

    /**
     * Completes a deferred launch when the chooser's display gets a new id, and tears the chooser
     * down when its display goes away.
     */
    private HardwareDisplayManager.HardwareDisplayListener hardwareDisplayListener =
            new HardwareDisplayManager.HardwareDisplayListener() {

        @Override
        public void onHardwareDisplayIdChanged(int oldDisplayId, int newDisplayId,
                boolean isDesktopMode) {
            AppLog.debug(TAG, "onHardwareDisplayIdChanged, oldDisplayId:" + oldDisplayId +
                    " newDisplayId: " + newDisplayId +" isDesktopMode :" + isDesktopMode);

            // A mode that startDesktopLauncher parked while desktop mode was off is launched once
            // the chooser's display reappears under its new id. startMode passes notify=true, so
            // the same call also dismisses and reports the mode.
            if (oldDisplayId == displayId && !TextUtils.isEmpty(pendingMode)) {
                startMode(pendingMode, newDisplayId);
                // If a desktop session flag is set, it is cleared and the trackpad activity opens
                // on the new display.
                if (hardwareDisplayManager.isDesktopSessionActive()) {
                     hardwareDisplayManager.setDesktopSessionActive(false);
                    TrackpadActivity.launch(context, newDisplayId);
                }
            }
        }

        @Override
        public void onHardwareDisplayRemoved(int removedDisplayId) {
            // Pending state is cleared whichever display was removed, not only the chooser's own.
            pendingMode = null;
            pendingShow = false;
            if (removedDisplayId == displayId) {
                AppLog.debug(TAG, "onHardwareDisplayRemoved: " + removedDisplayId);
                // Reset before dismiss, so dismiss reports the hidden state against
                // INVALID_DISPLAY.
                displayId = Display.INVALID_DISPLAY;
                dismiss();
            }
        }
    };

    /**
     * A tap or mouse click both selects the tile and launches its mode.
     */
    private View.OnClickListener clickListener = v -> onModeClicked(v, true);

    /**
     * On touch down the tile becomes selectedIndex without launching. Returning false lets the
     * view go on to fire the click listener on release.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                onModeClicked(v, false);
            }
            return false;
        }
    };

    /**
     * Builds or rebuilds the chooser UI. It is called by createChooserRunnable for the first show
     * and by the framework when the window context's configuration changes, so the layout and text
     * sizes follow the display.
     */
    private ComponentCallbacks configCallbacks = new ComponentCallbacks() {

        @Override
        public void onConfigurationChanged(Configuration configuration) {
            AppLog.debug(TAG, "configuration: " + configuration);
            // Once this runs, a first build still queued is redundant.
            handler.removeCallbacks(createChooserRunnable);

            if (windowContext == null) {
                AppLog.warn(TAG, "Mode chooser show failed, window context is null");
                return;
            }

            // The display may have gone away between the post and this run.
            Display display = displayManager.getDisplay(displayId);
            if (display == null) {
                AppLog.warn(TAG, "Mode chooser show failed, no find display");
                return;
            }

            LayoutInflater inflater = (LayoutInflater)
                    windowContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            boolean startEnterAnimation = false;

            // The overlay window is added only once; later configuration changes reuse it and swap
            // only its content, so the enter animation plays only when the window is new.
            if (splashWindow == null) {
                View rootView = inflater.inflate(
                    R.layout.desktop_splashscreen_root_layout, null);
                splashWindow = new OverlayWindow(windowManager, rootView);

                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        MotoWindowManager.LayoutParams.getConstantInt_TYPE_AOD_DREAM(),
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
                // With no fit-insets types plus NO_LIMITS and IN_SCREEN, the window is not inset
                // for system bars and spans the whole display.
                params.setFitInsetsTypes(0);
                params.setTitle("MotoDesktopSplash: " + displayId);
                splashWindow.addView(params);
                startEnterAnimation = true;
            }

            // Clearing and re-inflating the content picks up resources for the new configuration;
            // every view lookup below must come after this inflate.
            ViewGroup parent = (ViewGroup) splashWindow.getView();
            parent.removeAllViews();
            View view = inflater.inflate(R.layout.desktop_splashscreen_layout, parent, true);

            View closeView = view.findViewById(R.id.close);
            // Close tears the chooser down and then reports a null mode for this display;
            // displayId is read when the click happens.
            closeView.setOnClickListener(v -> {
                dismiss();
                saveLastMode(null, displayId);
            });

            // Being focusable in touch mode lets the root keep receiving key events after touch
            // input, so keyListener still works.
            view.setFocusableInTouchMode(true);
            view.setFocusable(true);
            view.setOnKeyListener(keyListener);

            // setupModeViews resets the selection and rebuilds titleViews, which updateTextSize
            // then sizes, so the two calls must run in this order.
            setupModeViews();
            updateTextSize();

            view.requestFocus();

            // Posted rather than run inline because both runnables read view heights, which are
            // zero for freshly inflated content until it is laid out.
            handler.post(cornerRadiusRunnable);
            handler.post(paddingRunnable);

            // While the keyguard is locked, the content stays invisible and pendingShow defers the
            // animation to onUserPresent. A rebuild on an existing window just makes the tiles
            // opaque.
            if (keyguardManager.isKeyguardLocked()) {
                pendingShow = true;
                view.setVisibility(View.INVISIBLE);
            } else {
                if (startEnterAnimation) {
                    startEnterAnimation();
                } else {
                    showModeViews();
                }
            }
            // Reported even when the content is hidden behind the keyguard.
            stateManager.notifyModeChooserShowingStateChanged(displayId, true);
        }

        @Override
        public void onLowMemory() {
        }
    };

    /**
     * Rounds every state background of each tile: mirror gets half its height, a pill shape, and
     * the others a quarter. A 200 px tall tile gets a 100 px radius for mirror and 50 px for the
     * rest. The loop ends at the first tile or state drawable that is missing or of another type,
     * and later tiles keep their radius.
     */
    private final Runnable cornerRadiusRunnable = new Runnable() {

        @Override
        public void run() {
            if (splashWindow == null) {
                return;
            }
            for (int id : MODE_IDS) {
                View view = splashWindow.getView().findViewById(id);
                if (view == null) {
                    return;
                }
                int height = view.getHeight();
                Drawable drawable = view.getBackground();
                if (!(drawable instanceof StateListDrawable)) {
                    return;
                }
                StateListDrawable sd = (StateListDrawable) drawable;
                for (int i = 0; i < sd.getStateCount(); i++) {
                    Drawable stateDrawable = sd.getStateDrawable(i);
                    if (!(stateDrawable instanceof GradientDrawable)) {
                        return;
                    }
                    GradientDrawable gd = (GradientDrawable) stateDrawable;
                    float radius = id == R.id.mode_mirror ? height * 0.5f : height * 0.25f;
                    gd.setCornerRadius(radius);
                }
            }
        }
    };

    /**
     * Pads every title except the last in titleViews (mirror_title) horizontally by 8% of the
     * desktop tile's height. A 200 px tile gives 16 px on each side. The indexOf check ends the
     * loop at the last element.
     */
    private final Runnable paddingRunnable = new Runnable() {

        @Override
        public void run() {
            if (splashWindow == null) {
                return;
            }
            View view = splashWindow.getView().findViewById(MODE_IDS[0]);
            if (view == null) {
                return;
            }
            int padding = (int) (view.getHeight() * 0.08f);
            for (TextView textView : titleViews) {
                if (titleViews.indexOf(textView) == (titleViews.size() -1)) {
                    return;
                }
                textView.setPadding(padding, 0, padding, 0);
            }
        }
    };

    /**
     * Fallback that enables titles and clicks 2000 ms after the enter animation starts, in case
     * the end callback has not done it already.
     */
    private final Runnable showTitlesRunnable = new Runnable() {

        @Override
        public void run() {
            showTitles();
        }
    };

    /**
     * Attached to the exit animation. At its start it blocks clicks, and once the tiles have faded
     * it shows the Lottie view and plays the loading animation, whose listener finishes the
     * launch.
     */
    private final AnimatorListenerAdapter showAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (splashWindow == null) {
                return;
            }
            LottieAnimationView view =
                    splashWindow.getView().findViewById(R.id.lottie_view);
            if (view == null) {
                return;
            }
            view.setVisibility(View.VISIBLE);
            view.setAnimation(R.raw.loading);
            view.addAnimatorListener(loadingListener);
            view.playAnimation();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            setModesClickable(false);
        }
    };

    /**
     * Ends a launch. The loading start sends the animation-start notice; the end dismisses the
     * chooser, reports currentMode for the display and sends the end notice. A cancel sends the
     * end notice as well.
     */
    private final AnimatorListenerAdapter loadingListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            sendAnimationBroadcast(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // dismiss does not change displayId, so saveLastMode still reports against the
            // chooser's display.
            dismiss();
            saveLastMode(currentMode, displayId);
            sendAnimationBroadcast(true);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            sendAnimationBroadcast(false);
        }
    };

    /**
     * At the start of the enter animation, clicks are disabled, titleShown is reset and the 2000
     * ms title fallback is re-armed; at the end, the titles are shown at once.
     */
    private final AnimatorListenerAdapter enterListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            showTitles();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            setModesClickable(false);
            handler.removeCallbacks(showTitlesRunnable);
            titleShown = false;
            handler.postDelayed(showTitlesRunnable, 2000);
        }
    };

    /**
     * Mouse hover highlights a tile through onHoverEnter and clears it through onHoverExit.
     * Returning false leaves the rest of hover handling to the view.
     */
    private final View.OnHoverListener hoverListener = new View.OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    onHoverEnter(v);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    onHoverExit(v);
                    break;
            }
            // force update child views
            v.invalidate();
            return false;
        }
    };

    /**
     * Opens the onboarding activity on the chooser's display as a new task; launch failures are
     * logged and ignored. displayId is read when the runnable runs, 500 ms after it is scheduled.
     */
    private final Runnable tutorialRunnable = new Runnable() {

        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    "com.motorola.systemui.desk", "com.motorola.taskbar.onboard.OnBoardActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchDisplayId(displayId);
            Bundle bundle = options.toBundle();
            try {
                context.startActivity(intent, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reached only from getInstance with the application context. The no-argument Handler binds to
     * the calling thread's looper, so the first getInstance call must come from a thread that has
     * one.
     */
    private DesktopSplashScreenManager(Context context) {
        this.context = context;
        this.handler = new Handler();
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        this.hardwareDisplayManager = HardwareDisplayManager.getInstance(context);
        this.keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        this.stateManager = TaskBarProxy.getInstance();
        this.coreManager = MotoDesktopCoreManager.getInstance(context);
    }

    /**
     * Clears the selection and rebuilds titleViews and maskViews from the current content, then
     * attaches the click, touch and hover listeners to each tile. The desktop tile is also set
     * fully opaque; any other tile that is missing is skipped.
     */
    private void setupModeViews() {
        selectedIndex = -1;
        maskViews.clear();
        titleViews.clear();

        View parent = splashWindow.getView();
        titleViews.add((TextView) parent.findViewById(R.id.tv_title));
        titleViews.add((TextView) parent.findViewById(R.id.desktop_title));
        titleViews.add((TextView) parent.findViewById(R.id.game_title));
        titleViews.add((TextView) parent.findViewById(R.id.video_title));
        titleViews.add((TextView) parent.findViewById(R.id.mirror_title));

        maskViews.put(parent.findViewById(R.id.mode_desktop), parent.findViewById(R.id.desktop_mask));
        maskViews.put(parent.findViewById(R.id.mode_tv), parent.findViewById(R.id.tv_mask));
        maskViews.put(parent.findViewById(R.id.mode_video_chat), parent.findViewById(R.id.chat_mask));
        maskViews.put(parent.findViewById(R.id.mode_game), parent.findViewById(R.id.game_mask));

        View modeDesktop = parent.findViewById(MODE_IDS[0]);
        modeDesktop.setAlpha(1f);
        modeDesktop.setOnClickListener(clickListener);
        modeDesktop.setOnTouchListener(touchListener);
        modeDesktop.setOnHoverListener(hoverListener);
        for (int i = 1; i < MODE_IDS.length; ++i) {
            View mode = splashWindow.getView().findViewById(MODE_IDS[i]);
            if (mode != null) {
                mode.setOnClickListener(clickListener);
                mode.setOnTouchListener(touchListener);
                mode.setOnHoverListener(hoverListener);
            }
        }
    }

    /**
     * Marks every title selected; it runs through showTitles at most once per enter animation.
     */
    private void setTitlesSelected() {
        for (View v : titleViews) {
            v.setSelected(true);
        }
    }

    /**
     * Cancels the fallback first, then enables clicks and selects the titles only on the first
     * call after enterListener resets titleShown.
     */
    private void showTitles() {
        handler.removeCallbacks(showTitlesRunnable);
        if (!titleShown) {
            setModesClickable(true);
            setTitlesSelected();
            titleShown = true;
        }
    }

    /**
     * Runs when the keyguard is dismissed and does nothing without an attached overlay. The view
     * is made visible in any case, but the enter animation plays only if the configuration
     * callback deferred it.
     */
    private void onUserPresent() {
        if (splashWindow == null || !splashWindow.isAttached() || splashWindow.getView() == null) {
            return;
        }
        splashWindow.getView().setVisibility(View.VISIBLE);
        if (pendingShow) {
            pendingShow = false;
            startEnterAnimation();
        }
    }

    /**
     * Registered on the application context, so the receiver does not depend on any window
     * context.
     */
    private void registerUserPresentReceiver() {
        final IntentFilter userPresentFilter = new IntentFilter();
        userPresentFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(userPresentReceiver, userPresentFilter);
    }

    /**
     * Sets tiles, logo and close fully opaque without animating; used when content is rebuilt on
     * an existing window.
     */
    private void showModeViews() {
        if (splashWindow == null) {
            return;
        }
        for (int i = 0; i < MODE_IDS.length; i++) {
            View mode = splashWindow.getView().findViewById(MODE_IDS[i]);
            if (mode != null) {
                mode.setAlpha(1f);
            }
        }
        View logo = splashWindow.getView().findViewById(R.id.logo);
        if (logo != null) {
            logo.setAlpha(1f);
        }
        View close = splashWindow.getView().findViewById(R.id.close);
        if (close != null) {
            close.setAlpha(1f);
        }
    }

    /**
     * Fades the full-screen mask from opaque to transparent over 1000 ms. After a 500 ms delay,
     * the four main tiles grow from half size and fade in one after another, 125 ms each, while
     * logo, close and mirror fade in together over 500 ms. Both groups end at 1000 ms: 500 + 4 ×
     * 125 for the tiles and 500 + 500 for the rest, matching the mask.
     */
    private void startEnterAnimation() {
        if (splashWindow == null) {
            return;
        }
        View splashScreenView = splashWindow.getView();
        View mask = splashScreenView.findViewById(R.id.mask);
        View desktop = splashScreenView.findViewById(R.id.mode_desktop);
        View tv = splashScreenView.findViewById(R.id.mode_tv);
        View chat = splashScreenView.findViewById(R.id.mode_video_chat);
        View game = splashScreenView.findViewById(R.id.mode_game);
        View logo = splashScreenView.findViewById(R.id.logo);
        View close = splashScreenView.findViewById(R.id.close);
        View mirror = splashScreenView.findViewById(R.id.mode_mirror);

        showAnimator = new AnimatorSet();
        showAnimator.addListener(enterListener);

        // ArgbEvaluator interpolates the colour channel by channel instead of treating the two
        // ints as plain numbers.
        ObjectAnimator maskAnim = ObjectAnimator.ofInt(mask, "backgroundColor", 0xFF000000, 0x00000000);
        maskAnim.setEvaluator(new ArgbEvaluator());
        maskAnim.setDuration(1000);

        PropertyValuesHolder alpha0 = PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1f);
        PropertyValuesHolder scaleX0 = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 1f);
        PropertyValuesHolder scaleY0 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 1f);
        ObjectAnimator desktopAnim =
                ObjectAnimator.ofPropertyValuesHolder(desktop, alpha0, scaleX0, scaleY0);
        // Hidden before start so the desktop tile does not show during the 500 ms delay before its
        // animator applies its start value.
        desktop.setAlpha(0);
        desktopAnim.setDuration(125);

        ObjectAnimator tvAnim = ObjectAnimator.ofPropertyValuesHolder(tv, alpha0, scaleX0, scaleY0);
        tvAnim.setDuration(125);

        ObjectAnimator chatAnim = ObjectAnimator.ofPropertyValuesHolder(chat, alpha0, scaleX0, scaleY0);
        chatAnim.setDuration(125);

        ObjectAnimator gameAnim = ObjectAnimator.ofPropertyValuesHolder(game, alpha0, scaleX0, scaleY0);
        gameAnim.setDuration(125);

        ObjectAnimator logoAnim = ObjectAnimator.ofPropertyValuesHolder(logo, alpha0);
        logoAnim.setDuration(500);

        ObjectAnimator closeAnim = ObjectAnimator.ofPropertyValuesHolder(close, alpha0);
        closeAnim.setDuration(500);

        ObjectAnimator mirrorAnim = ObjectAnimator.ofPropertyValuesHolder(mirror, alpha0);
        mirrorAnim.setDuration(500);

        AnimatorSet viewsSet = new AnimatorSet();
        viewsSet.playSequentially(desktopAnim, tvAnim, chatAnim, gameAnim);
        viewsSet.setStartDelay(500);

        AnimatorSet setSet = new AnimatorSet();
        setSet.playTogether(logoAnim, closeAnim, mirrorAnim);
        setSet.setStartDelay(500);

        // The mask fade and both groups start together; each group's own start delay staggers it.
        showAnimator.play(maskAnim).with(viewsSet).with(setSet);
        showAnimator.start();
    }

    /**
     * Schedules onboarding only while the stored flag is false. The flag is written before the
     * launch is scheduled, so a launch that fails is not retried. Returns true only when it
     * scheduled the launch; the caller does not use the result.
     */
    private boolean showTutorialIfNeeded() {
        boolean shown = Prefs.getBoolean(context, "HdmiTutorialShowed", false);
        AppLog.debug(TAG, "startTutorialActivityIfNeed: " + shown);
        boolean started = false;
        if (!shown) {
            started = true;
            Prefs.putBoolean(context, "HdmiTutorialShowed", true);
            handler.postDelayed(tutorialRunnable, 500);
        }
        return started;
    }

    /**
     * Public entry point that checks the chooser against the hardware display manager's current
     * display and desktop-mode state.
     */
    public void refresh() {
        updateSplashScreen(hardwareDisplayManager.getCurrentDisplayId(),
                hardwareDisplayManager.isDesktopMode());
    }

    /**
     * Closes the launcher's all-apps panel by broadcast, then injects a Home down/up pair on the
     * given display. startDesktopLauncher runs this on a separate thread.
     */
    private void hideAllApps(final int displayId) {
        Intent intent = new Intent("com.motorola.launcher3.secondarydisplay.action.ALL_APPS_DISPLAY2");
        intent.setPackage("com.motorola.launcher3");
        intent.putExtra("show", false);
        context.sendBroadcast(intent);

        injectKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME,
                InputDevice.SOURCE_KEYBOARD, displayId);
        injectKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME,
                InputDevice.SOURCE_KEYBOARD, displayId);
    }

    /**
     * Cancels every posted runnable, removes the overlay, unregisters the configuration callback,
     * clears the view caches, stops running animators and reports the chooser as hidden. displayId
     * is kept, so a later updateSplashScreen for the same display rebuilds the window.
     */
    public void dismiss() {
        handler.removeCallbacks(createChooserRunnable);
        handler.removeCallbacks(cornerRadiusRunnable);
        handler.removeCallbacks(paddingRunnable);
        handler.removeCallbacks(showTitlesRunnable);
        handler.removeCallbacks(tutorialRunnable);

        // A window that exists but is not attached is left set.
        if (splashWindow != null && splashWindow.isAttached()) {
            splashWindow.removeViewImmediate();
            splashWindow = null;
        }

        // With windowContext null, a late createChooserRunnable or configuration callback returns
        // early.
        if (windowContext != null) {
            windowContext.unregisterComponentCallbacks(configCallbacks);
            windowContext = null;
        }

        maskViews.clear();
        titleViews.clear();

        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        // Clearing launching lets the next chooser accept a pick.
        launching = false;
        stateManager.notifyModeChooserShowingStateChanged(displayId, false);
    }

    /**
     * Registers the display listener and the user-present receiver once; the chooser itself
     * appears only through refresh.
     */
    public void initialize() {
        if (registered) {
            return;
        }
        registered = true;
        hardwareDisplayManager.addListener(hardwareDisplayListener);
        registerUserPresentReceiver();
    }

    /**
     * Does nothing without the capability level, and dismisses when desktop mode is off. On the
     * same display it returns early if the overlay is already attached. Otherwise it records the
     * display, moves configCallbacks onto a new window context and schedules the build 400 ms
     * later through createChooserRunnable. An exception while creating the contexts is logged and
     * leaves the chooser unshown.
     */
    private void updateSplashScreen(int displayId, boolean isDesktopMode) {
        AppLog.debug(TAG, "updateDesktopSplashScreen: " + displayId + " isDesktopMode: " + isDesktopMode);
        if (!DeviceCapabilityManager.isAidlLevel1Supported) {
            return;
        }

        if (!isDesktopMode) {
            dismiss();
            return;
        }

        // Moving to another display tears down the old chooser first; on the same display a window
        // that is not attached falls through and is rebuilt.
        if (this.displayId != displayId) {
            dismiss();
        } else {
            if (splashWindow != null && splashWindow.isAttached()) {
                return;
            }
        }

        this.displayId = displayId;

        try {
            Display display = this.displayManager.getDisplay(displayId);
            // The display context supplies the WindowManager that OverlayWindow adds its view
            // through, while the window context supplies resources, the inflater and configuration
            // changes.
            Context displayContext = context.createDisplayContext(display);

            Context wrapper = DisplayWindowManager.getWindowContext(context,
                    displayId, MotoWindowManager.LayoutParams.getConstantInt_TYPE_AOD_DREAM());
            // Unregistering from the old context keeps one registration, so a repeat call does not
            // cause two rebuilds per configuration change.
            if (windowContext != null) {
                windowContext.unregisterComponentCallbacks(configCallbacks);
            }
            windowContext = wrapper;
            windowContext.registerComponentCallbacks(configCallbacks);

            windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
            handler.postDelayed(createChooserRunnable, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exit animation for a picked tile. After 250 ms, logo, close and mirror fade out over 500 ms
     * while the four main tiles shrink and fade one after another, 125 ms each, so everything ends
     * at 750 ms. The picked tile's mask, if it has one, plays a 250 ms circular reveal and fades
     * from 0.38 alpha. showAnimListener then starts the loading animation.
     */
    private void animateModeSelected(View selectedView) {
        if (selectedView == null || splashWindow == null) {
            return;
        }
        View view = splashWindow.getView();

        View desktop = view.findViewById(R.id.mode_desktop);
        View tv = view.findViewById(R.id.mode_tv);
        View chat = view.findViewById(R.id.mode_video_chat);
        View game = view.findViewById(R.id.mode_game);
        View logo = view.findViewById(R.id.logo);
        View closeView = view.findViewById(R.id.close);
        View mirror = view.findViewById(R.id.mode_mirror);

        hideAnimator = new AnimatorSet();
        // Stops an enter animation still running so its fade-in does not fight this fade-out.
        showAnimator.cancel();
        // A new AnimatorSet has no listeners, so getListeners returns null here and the listener
        // is always added.
        if (hideAnimator.getListeners() == null) {
            hideAnimator.addListener(showAnimListener);
        }

        PropertyValuesHolder alpha0 = PropertyValuesHolder.ofFloat("alpha", 1f, 0);
        PropertyValuesHolder scaleX0 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f);
        PropertyValuesHolder scaleY0 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f);
        ObjectAnimator desktopAnim =
                ObjectAnimator.ofPropertyValuesHolder(desktop, alpha0, scaleX0, scaleY0);
        desktopAnim.setDuration(125);

        ObjectAnimator tvAnim = ObjectAnimator.ofPropertyValuesHolder(tv, alpha0, scaleX0, scaleY0);
        tvAnim.setDuration(125);

        ObjectAnimator chatAnim = ObjectAnimator.ofPropertyValuesHolder(chat, alpha0, scaleX0, scaleY0);
        chatAnim.setDuration(125);

        ObjectAnimator gameAnim = ObjectAnimator.ofPropertyValuesHolder(game, alpha0, scaleX0, scaleY0);
        gameAnim.setDuration(125);

        ObjectAnimator logoAnim = ObjectAnimator.ofPropertyValuesHolder(logo, alpha0);
        logoAnim.setDuration(500);

        ObjectAnimator closeAnim = ObjectAnimator.ofPropertyValuesHolder(closeView, alpha0);
        closeAnim.setDuration(500);

        ObjectAnimator mirrorAnim = ObjectAnimator.ofPropertyValuesHolder(mirror, alpha0);
        mirrorAnim.setDuration(500);

        AnimatorSet viewsSet = new AnimatorSet();
        viewsSet.playSequentially(desktopAnim, tvAnim, chatAnim, gameAnim);

        AnimatorSet setSet = new AnimatorSet();
        setSet.playTogether(logoAnim, closeAnim, mirrorAnim, viewsSet);
        setSet.setStartDelay(250);

        AnimatorSet maskSet = null;
        // Only the four main tiles have masks; picking mirror runs the exit without a reveal.
        View selectedMask = maskViews.get(selectedView);
        if (maskViews.get(selectedView) != null) {
            selectedMask = maskViews.get(selectedView);
            if (selectedMask != null) {
                int height = selectedMask.getMeasuredHeight();
                // The background must be a GradientDrawable for this cast. Its corners match the
                // tiles' quarter-height radius, and a 200 px tall mask reveals from a 30 px radius
                // to 200 px around its centre.
                GradientDrawable gd = (GradientDrawable) selectedMask.getBackground();
                gd.setCornerRadius(height * 0.25f);
                Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                        selectedMask, selectedMask.getWidth() / 2, selectedMask.getHeight() / 2,
                        height * .15f, height);
                ObjectAnimator maskAnim = ObjectAnimator.ofPropertyValuesHolder(
                        selectedMask, PropertyValuesHolder.ofFloat(View.ALPHA, 0.38f, 0));

                maskSet = new AnimatorSet();
                maskSet.playTogether(maskAnim, circularReveal);
                maskSet.setDuration(250);
            }
        }

        if (maskSet != null) {
            hideAnimator.play(maskSet).with(setSet);
        } else {
            hideAnimator.play(setSet);
        }
        hideAnimator.start();
    }

    /**
     * Picks the title size from the window context's screen-size bucket. An xlarge screen whose
     * smallest width is under 900 dp uses the large size: 720 dp in the xlarge bucket gets large,
     * while 960 dp keeps xlarge. The dimension is applied in pixels.
     */
    private void updateTextSize() {
        if (splashWindow == null) {
            return;
        }
        Resources res = windowContext.getResources();
        Configuration config = res.getConfiguration();
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int textSizeRes = textSizes.get(size, R.dimen.external_mode_text_size_xlarge);
        if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE
                && config.smallestScreenWidthDp < 900) {
            textSizeRes = R.dimen.external_mode_text_size_large;
        }
        for (TextView textView : titleViews) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(textSizeRes));
        }
    }

    /**
     * Double-checked lazy creation; the first caller's application context is kept, and context
     * arguments on later calls have no effect.
     */
    public static DesktopSplashScreenManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DesktopSplashScreenManager.class) {
                if (sInstance == null) {
                    sInstance = new DesktopSplashScreenManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Maps a tile id to its mode string, stores it in currentMode and starts the launch with the
     * exit animation. Picks are ignored while a launch is running, and an unknown id leaves
     * currentMode unchanged.
     */
    private void selectMode(int modeId) {
        if (launching) {
            AppLog.info(TAG, "Entering mode");
            return;
        }

        if (modeId == R.id.mode_desktop) {
            currentMode = "normal";
        } else if (modeId == R.id.mode_tv) {
            currentMode = "video";
        } else if (modeId == R.id.mode_game) {
            currentMode = "game";
        } else if (modeId == R.id.mode_video_chat) {
            currentMode = "videochat";
        } else if (modeId == R.id.mode_mirror) {
            currentMode = "mirror";
        } else {
            return;
        }

        View view = splashWindow.getView().findViewById(modeId);
        startDesktopLauncher(currentMode, displayId, false, view);
    }

    /**
     * Clears the selected state of the tile at index; -1 stands for no tile.
     */
    private void deselectMode(int index) {
        if (index == -1) {
            return;
        }
        View view = splashWindow.getView().findViewById(MODE_IDS[index]);
        if (view == null) {
            return;
        }
        view.setSelected(false);
    }

    /**
     * Turns clicks on or off for every tile and the close button together, so nothing can be
     * picked while an animation runs.
     */
    private void setModesClickable(boolean clickable) {
        if (splashWindow == null) {
            return;
        }
        for (int i = 0; i < MODE_IDS.length; ++i) {
            View mode = splashWindow.getView().findViewById(MODE_IDS[i]);
            if (mode != null) {
                mode.setClickable(clickable);
            }
        }
        splashWindow.getView().findViewById(R.id.close).setClickable(clickable);
    }

    /**
     * Requires selectedIndex to be a valid index; keyListener calls it only after checking that it
     * is not -1.
     */
    private void enterSelectedMode() {
        selectMode(MODE_IDS[selectedIndex]);
    }

    /**
     * Public launch path without animation and with notify=true, so the chooser is dismissed and
     * the mode reported here, except for mirror or a deferred launch, which return earlier.
     */
    public void startMode(String mode, int displayId) {
        startDesktopLauncher(mode, displayId, true, null);
    }

    /**
     * Reports the loading animation state for currentMode. For the desktop mode it also tells the
     * launcher package that the desktop entry animation has started or ended.
     */
    private void sendAnimationBroadcast(boolean animationEnd) {
        stateManager.notifyModeChooserAnimationStateChanged(currentMode, displayId, animationEnd);
        if (!animationEnd && "normal".equals(currentMode)) {
            AppLog.debug(TAG, "ACTION_ENTER_DESKTOP_ANIMATION_START: ");
            Intent animIntent = new Intent("com.motorola.taskbar.ACTION_ENTER_DESKTOP_ANIMATION_START");
            animIntent.setPackage("com.motorola.launcher3");
            context.sendBroadcast(animIntent);
        }
        if (animationEnd && "normal".equals(currentMode)) {
            AppLog.debug(TAG, "ENTER_DESKTOP_ANIMATION_END: ");
            Intent animIntent = new Intent("com.motorola.taskbar.ACTION_ENTER_DESKTOP_ANIMATION_END");
            animIntent.setPackage("com.motorola.launcher3");
            context.sendBroadcast(animIntent);
        }
    }

    /**
     * Clears the highlight of the tile the pointer leaves; selectedIndex and pendingIndex stay
     * unchanged.
     */
    private void onHoverExit(View v) {
        int index = -1;

        for (int i = 0; i < MODE_IDS.length; ++i) {
            if (MODE_IDS[i] == v.getId()) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            return;
        }

        deselectMode(index);
    }

    /**
     * notify is false for a chooser pick, where the exit animation plays and loadingListener later
     * dismisses and reports. It is true for startMode, where this method dismisses and reports.
     * Mirror turns desktop off and reports at once. Other modes turn desktop on and wait in
     * pendingMode if desktop mode is not active yet. Desktop then hides all-apps and may show the
     * tutorial; the rest start a launcher activity and fall back to desktop with a toast on
     * failure.
     */
    public void startDesktopLauncher(String mode, final int displayId, boolean notify,
            View selectedView) {
        AppLog.debug(TAG, "startDesktopLauncher:" + mode);
        // Set first so later picks are ignored until dismiss.
        launching = true;

        if (!notify && selectedView != null) {
            animateModeSelected(selectedView);
        }

        // Mirror returns before the notify block; for a chooser pick, the end of the loading
        // animation is what dismisses.
        if ("mirror".equals(mode)) {
            hardwareDisplayManager.setDesktopEnabled(false);
            ModeChooserActivity.reportSelectedMode(context, mode);
            saveLastMode(mode, displayId);
            return;
        }

        hardwareDisplayManager.setDesktopEnabled(true);

        // Reset first so a stale pending mode is dropped when the launch can go ahead now.
        pendingMode = null;
        if (!hardwareDisplayManager.isDesktopMode()) {
            pendingMode = mode;
            // Recorded so the display listener can match this id as the old one when the new
            // display appears.
            this.displayId = displayId;
            return;
        }

        boolean startModeResult = true;

        if ("normal".equals(mode)) {
            // hideAllApps sends a broadcast and injects key events, so it runs off the calling
            // thread.
            new Thread(new Runnable() {
                public void run() {
                    hideAllApps(displayId);
                }
            }).start();
            showTutorialIfNeeded();
            ModeChooserActivity.reportSelectedMode(context, mode);
        } else {
            ModeChooserActivity.reportSelectedMode(context, mode);
            try {
                startModeResult = startLauncherActivity(context, mode, displayId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the launcher activity fails to start, the fallback is desktop. For a chooser
            // pick, currentMode is rewritten so the loading notices and the saved mode report
            // desktop. The toast is shown on the target display.
            if (!startModeResult) {
                mode = "normal";
                if (!notify) {
                    currentMode = mode;
                }
                Toast.makeText(getDisplayContext(context, displayId), R.string.game_mode_start_failed_toast,
                        Toast.LENGTH_SHORT).show();
            }
        }

        if (notify) {
            dismiss();
            saveLastMode(mode, displayId);
        }
    }

    /**
     * Moves the highlight to the hovered tile. It stores the tile as pendingIndex, clears any
     * keyboard selection and marks the tile selected, so the next select key starts again from
     * index 0.
     */
    private void onHoverEnter(View v) {
        int index = -1;

        for (int i = 0; i < MODE_IDS.length; ++i) {
            if (MODE_IDS[i] == v.getId()) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            return;
        }

        pendingIndex = index;

        if (selectedIndex != -1) {
            deselectMode(selectedIndex);
            selectedIndex = -1;
        }

        setModeSelected(index, false);
    }

    /**
     * True only when the chooser targets this display and its window is attached.
     */
    public boolean isShowingOnDisplay(int displayId) {
        return this.displayId == displayId && splashWindow != null
                && splashWindow.isAttached();
    }

    /**
     * Falls back to the given context when the display is gone, so the toast still gets a context.
     */
    private Context getDisplayContext(Context context, int displayId){
        Display display = displayManager.getDisplay(displayId);
        if (display == null) {
            return context;
        }
        return context.createDisplayContext(display);
    }

    /**
     * Builds a virtual-keyboard key event stamped with the current uptime, with the given action,
     * key and source, and sends it to the display through the core manager.
     */
    public void injectKeyEvent(int action, int keyCode, int source, int displayId) {
        long now = SystemClock.uptimeMillis();
        KeyEvent ev = new KeyEvent(now, now, action, keyCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0x48, source);
        coreManager.sendKeyEvent(ev, displayId);
    }

    /**
     * Chooses the target by package presence: if the first package looked up is installed, its
     * dashboard activity is used, and otherwise the second package's activity. Each gets the mode
     * as an extra and is launched as a new task on the display. Returns false only when
     * startActivity throws.
     */
    private boolean startLauncherActivity(Context context, String launchMode, int displayId) {
        Intent intent = null;
        try {
            context.getPackageManager().getPackageInfo("com.motorola.leanbacklauncher", 0);
            intent = new Intent("com.motorola.leanbacklauncher.desktop.LAUNCH_DASHBOARD") ;
            intent.setComponent(new ComponentName("com.motorola.leanbacklauncher",
                    "com.motorola.leanbacklauncher.ui.DesktopModeLauncherActivity"));
            intent.putExtra("com.motorola.leanbacklauncher.desktopLaunchMode", launchMode);
            AppLog.debug(TAG, "startGameModeLauncher leanbacklauncher: " + displayId);
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent("com.motorola.gamemode.desktop.LAUNCH_DASHBOARD") ;
            intent.setComponent(new ComponentName("com.motorola.gamemode",
                    "com.motorola.gamemode.ui.desktopmode.DesktopModeLauncherActivity"));
            intent.putExtra("com.motorola.gamemode.desktopLaunchMode", launchMode);
            AppLog.debug(TAG, "startGameModeLauncher gamemode: " + displayId);
        }

        try{
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchDisplayId(displayId);
            context.startActivity(intent, options.toBundle());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reports the chosen mode for the display to the state manager; the close button passes null.
     */
    private void saveLastMode(String mode, int displayId) {
        stateManager.notifyDisplayModeSelected(mode, displayId);
    }

    /**
     * Maps the view to its index and moves selectedIndex there, launching only when animate is
     * true, that is, on a click. setModeSelected gets mouse=true, so the tile's own selected state
     * is cleared rather than set.
     */
    private void onModeClicked(View v, boolean animate) {
        int index = -1;
        for (int i = 0; i < MODE_IDS.length; ++i) {
            if (MODE_IDS[i] == v.getId()) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            return;
        }

        if (selectedIndex != index) {
            deselectMode(selectedIndex);
            setModeSelected(index, true);
            selectedIndex = index;
        }

        if (animate) {
            selectMode(v.getId());
        }
    }

    /**
     * Steps the keyboard selection by one with wraparound; left means previous in left-to-right
     * layouts and next in right-to-left ones. From no selection it goes to index 0. In
     * left-to-right with five modes, LEFT from 0 gives -1, which wraps to 4, and RIGHT from 4
     * wraps to 0. Any hover highlight is cleared too.
     */
    private void moveSelection(boolean previous) {
        View desktopSplash = splashWindow.getView();
        boolean isRtl =
                desktopSplash.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int dir = (previous ? -1 : 1) * (isRtl ? -1 : 1);
        int newSelection = selectedIndex + dir;
        if (selectedIndex != -1) {
            if (newSelection < 0) {
                newSelection = MODE_IDS.length - 1;
            } else if (newSelection >= MODE_IDS.length) {
                newSelection = 0;
            }
        } else {
            newSelection = 0;
        }

        if (pendingIndex != -1) {
            deselectMode(pendingIndex);
            pendingIndex = -1;
        }
        deselectMode(selectedIndex);
        setModeSelected(newSelection, false);

        selectedIndex = newSelection;
    }

    /**
     * Keyboard and hover (mouse=false) mark the tile selected; pointer clicks (mouse=true) clear
     * it.
     */
    private void setModeSelected(int index, boolean mouse) {
        View view = splashWindow.getView().findViewById(MODE_IDS[index]);
        if (view == null) {
            return;
        }
        view.setSelected(!mouse);
    }

    /**
     * Keys that launch the selected tile, or highlight index 0 when nothing is selected.
     */
    private boolean isSelectKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_SPACE
                || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    /**
     * Keys that keyListener leaves unconsumed.
     */
    private boolean isVolumeKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
    }

}
