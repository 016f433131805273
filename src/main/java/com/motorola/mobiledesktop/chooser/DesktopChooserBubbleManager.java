/*
 * Shows a draggable overlay bubble on the default display that opens ModeChooserActivity for the
 * current hardware display. When the bubble is turned off, an ongoing notification takes its
 * place. A single instance comes from getInstance and starts working after register, which hooks
 * up broadcast actions, configuration changes and hardware-display events. Each of these leads to
 * refreshBubble or updateForDisplay, which choose between showing the bubble, posting the
 * notification or hiding both. The bubble's position is stored as fractions of the screen size so
 * it can be rebuilt after rotation. Dragging the bubble onto a delete bar, shown only while it is
 * touched, turns it off and saves that choice.
 */
package com.motorola.mobiledesktop.chooser;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.motorola.controller.trackpad.Prefs;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import app.input.ExternalDisplayHelper;
import app.input.OverlayWindow;

import app.taskbar.NotificationChannels;

import motorola.core_services.window.MotoWindowManager;

public class DesktopChooserBubbleManager {

    private static final String TAG = "ModeChooserBubbleManager";
    /**
     * Preference key for the user's choice; it is read once in the constructor and written when
     * the bubble is dragged to the delete bar or re-enabled from the notification.
     */
    private static final String KEY_MODE_CHOOSER_BUBBLE_ENABLED = "ModeChooserBubbleEnable";
    /**
     * Tag paired with id 50 identifies the one notification that sendNotification posts and
     * cancelNotification removes.
     */
    private static final String NOTIFICATION_TAG = "desktop_chooser";
    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile DesktopChooserBubbleManager instance;

    private final Context displayContext;
    private final WindowManager windowManager;

    // The bubble view to display
    private OverlayWindow bubbleView;

    // The delete view to display
    private OverlayWindow deleteView;

    // The view wrapper that backs the delete view
    private View deleteWrapper;

    // The delete icon view that backs the delete view
    private View deleteIcon;

    /**
     * Space kept free at the bottom when clamping; it is fixed at 0 in the constructor, so the
     * bubble may reach the real bottom edge.
     */
    private final int bottomInset;

    // The bubble position relative to the screen: x relative to the screen width
    // and y relative to the screen height.
    private float relativeX, relativeY;

    // Variables to track the last touch event positions for movement calculations.
    private int lastX, lastY, downX, downY;
    /**
     * Supplies the scaled touch slop that separates a tap from a drag.
     */
    private final ViewConfiguration viewConfig;

    // True if hovering over the delete view; false otherwise.
    private boolean deleteHighlighted = false;
    /**
     * Ratio of the highlighted icon size to the normal icon size, used as the scale target while
     * the bubble hovers over the delete bar.
     */
    private final float deleteScale;
    private final int animDuration;
    private final Vibrator vibrator;
    /**
     * Makes the next notification alert on the alerts channel at maximum priority. It is cleared
     * after each post and set again when the tracked display is removed.
     */
    private boolean firstNotify = true;
    /**
     * External override: while true, refreshBubble hides both the bubble and the notification,
     * whatever bubbleEnabled says.
     */
    private boolean suppressed = false;
    private boolean bubbleEnabled = true; // user preference for showing the bubble
    // Tracks the orientation state of the device to manage bubble position updates
    private int orientation;
    /**
     * Set once by register; showBubble refuses to attach anything before that.
     */
    private boolean started;
    /**
     * Rebuilt on each showBubble; x is measured from the right edge because the gravity is
     * TOP|RIGHT.
     */
    private WindowManager.LayoutParams bubbleParams;
    private NotificationManager notificationManager;
    private KeyguardManager keyguardManager;
    private View.OnAttachStateChangeListener bubbleAttachListener;

    // The receiver to get broadcasting when specific actions happen
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The actions match the filter set up in register; the receiver is registered as not
            // exported, and the notification's PendingIntents set this package explicitly.
            switch (action) {
                case "com.motorola.taskbar.ACTION_START_MODE_CHOOSER_ACTIVITY": {
                    // In desktop mode the splash-screen manager is refreshed instead of starting
                    // the chooser activity on the tracked display.
                    if (hardwareDisplayManager.isDesktopMode()) {
                        modeChooserLauncher.refresh();
                    } else {
                        ModeChooserActivity.launchOnDisplay(displayContext, displayId);
                    }
                    break;
                }
                case "com.motorola.taskbar.ACTION_SHOW_BUBBLE": {
                    // The choice is saved before refreshBubble, so the bubble shows again and the
                    // notification is cancelled unless suppressed or no display is available.
                    bubbleEnabled = true;
                    Prefs.putBoolean(displayContext, KEY_MODE_CHOOSER_BUBBLE_ENABLED, bubbleEnabled);
                    refreshBubble();
                    break;
                }
                case Intent.ACTION_USER_PRESENT: {
                    // Visibility changes only touch a bubble that is already attached; showBubble
                    // checks the keyguard itself when it attaches.
                    setBubbleVisible(true);
                    break;
                }
                case "com.motorola.internal.intent.action.USER_LOCKED": {
                    setBubbleVisible(false);
                    break;
                }
            }
        }
    };
    private DisplayManager displayManager;

    private ExternalDisplayHelper externalDisplayHelper;

    private DesktopSplashScreenManager modeChooserLauncher;

    /**
     * Id of the hardware display the bubble serves; Display.INVALID_DISPLAY (-1) means none, which
     * showBubble and sendNotification treat as nothing to do.
     */
    private int displayId;
    private HardwareDisplayManager hardwareDisplayManager;
    /**
     * Keeps displayId in step with hardware display events and updates the bubble or notification
     * to match.
     */
    private final HardwareDisplayManager.HardwareDisplayListener displayListener = new HardwareDisplayManager.HardwareDisplayListener() {
        @Override
        public void onHardwareDisplayAdded(int displayId, boolean isDesktopMode) {
            DesktopChooserBubbleManager.this.displayId = displayId;
            updateForDisplay();
        }

        @Override
        public void onHardwareDisplayIdChanged(int oldId, int newId, boolean isDesktopMode) {
            DesktopChooserBubbleManager.this.displayId = newId;
            refreshBubble();
        }

        @Override
        public void onHardwareDisplayRemoved(int displayId) {
            // Removal events for any other display are ignored, so an unrelated display going away
            // leaves the bubble in place.
            if (displayId != DesktopChooserBubbleManager.this.displayId) return;
            DesktopChooserBubbleManager.this.displayId = Display.INVALID_DISPLAY;
            hideBubble();
            cancelNotification();
            // Reset so that the next time a display appears, the notification alerts again.
            firstNotify = true;
        }
    };

    private void updateForDisplay() {
        // Returns for the default display (0), for INVALID_DISPLAY (-1) and while in desktop mode.
        // Otherwise displays for which isCoreManagedDisplay is false go through the full refresh,
        // and the rest get only the notification.
        if (displayId <= 0 || hardwareDisplayManager.isDesktopMode()) return;

        if (!hardwareDisplayManager.isCoreManagedDisplay(displayId)) {
            refreshBubble();
        } else {
            sendNotification();
        }
    }

    /**
     * Rebuilds absolute coordinates from the stored fractions after an orientation change. For
     * example, relativeY 0.1 on a screen 2400 pixels tall gives y 240, which is then clamped
     * inside the new bounds.
     */
    private void updateBubblePosition() {
        bubbleParams.x = (int) (relativeX * getScreenWidth());
        bubbleParams.y = (int) (relativeY * getScreenHeight());
        clampBubblePosition();
        bubbleView.updateLayout(bubbleParams);
    }

    private void hideBubble() {
        // Detaching the view also fires the attach listener set in showBubble, which removes the
        // delete bar.
        if (bubbleView.isAttached()) bubbleView.removeView();
    }

    private void showBubble() {
        // Checks run in order: not registered, no display, or already shown all leave things
        // unchanged. A repeat call therefore never attaches a second window or posts a duplicate
        // layout.
        if (!started) return;
        if (displayId < 0) return;

        if (bubbleView.isAttached()) return;

        bubbleParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                MotoWindowManager.LayoutParams.getConstantInt_TYPE_MOTO_TRUSTED_APPS_OVERLAY(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        bubbleParams.setTitle("DesktopChooserBubble");
        // The position comes from the saved fractions. With relativeX at its default of 0 and
        // TOP|RIGHT gravity, the bubble starts on the right edge, 10% of the screen height down.
        bubbleParams.x = (int) (relativeX * getScreenWidth());
        bubbleParams.y = (int) (relativeY * getScreenHeight());
        clampBubblePosition();
        // After clamping, the corrected position is written back as fractions, so a later rotation
        // starts from the visible spot.
        saveBubblePosition();
        bubbleParams.gravity = Gravity.TOP | Gravity.RIGHT;
        bubbleParams.windowAnimations = R.style.Animation_ModeBubble;
        // The touch listener consumes every event, so the click listener below runs only through
        // performClick on a short, still tap.
        bubbleView.getView().setOnTouchListener(new BubbleTouchListener());
        bubbleView.getView().setOnClickListener(v -> ModeChooserActivity.launchOnDisplay(displayContext, displayId));
        // The previous listener is removed before a new one is added, so repeated showBubble calls
        // never stack detach handlers.
        if (bubbleAttachListener != null) {
            bubbleView.getView().removeOnAttachStateChangeListener(bubbleAttachListener);
        }
        bubbleAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                hideDeleteBar();
            }
        };
        bubbleView.getView().addOnAttachStateChangeListener(bubbleAttachListener);
        bubbleView.addView(bubbleParams);
        // A bubble attached while the keyguard is locked stays hidden until the user-present
        // broadcast makes it visible.
        bubbleView.getView().setVisibility(keyguardManager.isKeyguardLocked() ? View.GONE : View.VISIBLE);

        // Bubble and notification are kept exclusive: showing the bubble always removes the
        // notification.
        cancelNotification();
    }

    private void refreshBubble() {
        // getDisplay returns null when no display has that id, including INVALID_DISPLAY, which
        // makes the refresh hide everything.
        Display display = displayManager.getDisplay(displayId);
        boolean activeMode = externalDisplayHelper.isModeOne(displayId) || externalDisplayHelper.isModeTwo(displayId);
        // Priority of the decision: suppression, a missing display, or either mode check on
        // ExternalDisplayHelper hides both the bubble and the notification. Otherwise the user
        // preference picks the bubble or the notification.
        boolean hide = suppressed || display == null || activeMode;
        if (hide) {
            hideBubble();
            cancelNotification();
        } else if (bubbleEnabled) {
            cancelNotification();
            showBubble();
        } else {
            hideBubble();
            sendNotification();
        }
    }

    private void saveBubblePosition() {
        // Stored as fractions of the current real screen size. For example, x 540 on a screen 1080
        // wide gives relativeX 0.5, which keeps the bubble at mid-width after rotation.
        relativeX = (float) bubbleParams.x / getScreenWidth();
        relativeY = (float) bubbleParams.y / getScreenHeight();
    }

    private DesktopChooserBubbleManager(Context context) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);

        // All windows, resources and services are taken from a context bound to the default
        // display, so the bubble and delete bar always appear there.
        displayContext = context.getApplicationContext().createDisplayContext(displayManager.getDisplay(Display.DEFAULT_DISPLAY));

        windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater layoutInflater = (LayoutInflater) displayContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both layouts are inflated once with no parent and reused each time the overlay windows
        // are added and removed.
        View newView = layoutInflater.inflate(R.layout.mode_bubble_layout, null);
        bubbleView = new OverlayWindow(windowManager, newView);

        newView = layoutInflater.inflate(R.layout.mode_bubble_del_layout, null);
        deleteView = new OverlayWindow(windowManager, newView);
        deleteWrapper = newView.findViewById(R.id.delete_wrapper);
        deleteIcon = newView.findViewById(R.id.delete);

        bottomInset = 0;
        viewConfig = ViewConfiguration.get(displayContext);
        relativeY = 0.1f;
        // Dividing the two dimensions gives a scale factor: an active size of 60 and a normal size
        // of 40 would scale the icon by 1.5 on highlight.
        deleteScale = displayContext.getResources().getDimension(R.dimen.mode_bubble_delete_bar_icon_scale_size) /
                displayContext.getResources().getDimension(R.dimen.mode_bubble_delete_bar_icon_size);
        animDuration = displayContext.getResources().getInteger(android.R.integer.config_shortAnimTime);
        vibrator = (Vibrator) displayContext.getSystemService(Context.VIBRATOR_SERVICE);

        bubbleEnabled = Prefs.getBoolean(displayContext, KEY_MODE_CHOOSER_BUBBLE_ENABLED, true);

        orientation = displayContext.getResources().getConfiguration().orientation;
        // Replaces the manager fetched from the original context with one from the display
        // context.
        displayManager = displayContext.getSystemService(DisplayManager.class);
        notificationManager = displayContext.getSystemService(NotificationManager.class);
        externalDisplayHelper = ExternalDisplayHelper.getInstance(context);

        hardwareDisplayManager = HardwareDisplayManager.getInstance(context);
        // Starting display id; later changes arrive through displayListener once register has been
        // called.
        displayId = hardwareDisplayManager.getCurrentDisplayId();

        modeChooserLauncher = DesktopSplashScreenManager.getInstance(displayContext);
        keyguardManager = displayContext.getSystemService(KeyguardManager.class);
    }

    public static DesktopChooserBubbleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DesktopChooserBubbleManager.class) {
                if (instance == null) {
                    // The application context is stored, so the singleton does not hold on to an
                    // activity or service context.
                    instance = new DesktopChooserBubbleManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void register() {
        // Guarded so that repeat calls do not register the receiver and listeners twice.
        if (started) return;
        started = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.motorola.taskbar.ACTION_START_MODE_CHOOSER_ACTIVITY");
        intentFilter.addAction("com.motorola.taskbar.ACTION_SHOW_BUBBLE");
        intentFilter.addAction("com.motorola.internal.intent.action.USER_LOCKED");
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, such as the
        // notification's PendingIntents.
        displayContext.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        ConfigurationNotifier.getInstance().addListener(new ConfigurationNotifier.ConfigurationListener() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Only a real orientation change repositions the bubble. Other configuration
                // changes, or a null config, are ignored.
                if (newConfig != null && newConfig.orientation != orientation) {
                    orientation = newConfig.orientation;
                    AppLog.debug(TAG, "mOrientation=" + orientation);
                    if (bubbleView != null && bubbleView.isAttached()) {
                        updateBubblePosition();
                    }
                }
            }
        });

        // Display events only reach this instance after this call, so no bubble or notification
        // reacts to displays before register.
        hardwareDisplayManager.addListener(displayListener);
    }

    public void setSuppressed(boolean suppressed) {
        setSuppressed(suppressed, false);
    }

    public void setSuppressed(boolean suppressed, boolean forcePublish) {
        // forcePublish runs refreshBubble even when the flag is unchanged, for example to
        // republish after outside state has changed.
        if (this.suppressed != suppressed || forcePublish) {
            this.suppressed = suppressed;
            refreshBubble();
        }
    }

    public void sendNotification() {
        // With no display tracked, nothing is posted.
        if (displayId < 0) return;

        AppLog.debug(TAG, "sendNotification: ");
        int title = R.string.mode_chooser_notification_title;
        int summary = R.string.mode_chooser_summary;
        Intent notifyIntent = new Intent("com.motorola.taskbar.ACTION_START_MODE_CHOOSER_ACTIVITY");
        notifyIntent.setPackage(displayContext.getPackageName());
        // Request codes 149 and 150 keep the tap and show-bubble PendingIntents distinct.
        // FLAG_UPDATE_CURRENT refreshes their extras when an existing one is reused.
        PendingIntent pendingIntentTap = PendingIntent.getBroadcast(displayContext, 149, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntentShowBubble = PendingIntent.getBroadcast(displayContext, 150,
                new Intent("com.motorola.taskbar.ACTION_SHOW_BUBBLE").setPackage(displayContext.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Action actionShowBubble = new Notification.Action(0,
                displayContext.getString(R.string.show_bubble),
                pendingIntentShowBubble);
        NotificationManager notificationManager = (NotificationManager) displayContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same tag and id replaces the existing notification.
        // setOnlyAlertOnce stops updates from alerting again, and the channel and priority depend
        // on firstNotify.
        notificationManager.notify(NOTIFICATION_TAG, 50,
                new Notification.Builder(displayContext, firstNotify ? NotificationChannels.CHANNEL_ID_ALERTS : NotificationChannels.CHANNEL_ID_GENERAL)
                        .setSmallIcon(com.motorola.readyfor.plugin.appstreaming.R.drawable.motosystem_icon)
                        .setWhen(0)
                        .setShowWhen(false)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        .setPriority(firstNotify ? Notification.PRIORITY_MAX : Notification.PRIORITY_DEFAULT)
                        .setCategory(Notification.CATEGORY_SYSTEM)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setContentTitle(displayContext.getString(title))
                        .setContentText(displayContext.getString(summary))
                        .setContentIntent(pendingIntentTap)
                        .addAction(actionShowBubble)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(displayContext.getString(summary)))
                        .build());
        firstNotify = false;
    }

    private class BubbleTouchListener implements View.OnTouchListener {
        /**
         * Cleared once the finger moves farther than the touch slop from the down point; a drag
         * then never counts as a click.
         */
        private boolean isTap = true;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    isTap = true;
                    // The delete bar appears as soon as the bubble is touched, before any
                    // movement.
                    showDeleteBar();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isTap) {
                        // The slop test measures from the down point, not the last point, so many
                        // small moves still add up to a drag.
                        if (isTouchSlopExceeded(event)) {
                            isTap = false;
                        }
                    }
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    int dx = x - lastX;
                    int dy = y - lastY;
                    // x is subtracted because TOP|RIGHT gravity measures x from the right edge.
                    // Moving the finger 20 pixels right lowers x by 20, which moves the window 20
                    // pixels right.
                    bubbleParams.x -= dx;
                    bubbleParams.y += dy;
                    clampBubblePosition();
                    saveBubblePosition();
                    if (bubbleView.isAttached()) {
                        bubbleView.updateLayout(bubbleParams);
                    }
                    lastX = x;
                    lastY = y;
                    // Checked on every move so the delete icon grows and the device vibrates as
                    // soon as the bubble overlaps the bar.
                    checkDeleteOverlap();
                    break;
                case MotionEvent.ACTION_UP: {
                    if (isTap) {
                        long pressDuration = event.getEventTime() - event.getDownTime();
                        // A tap held longer than the long-press timeout is ignored and does not
                        // open the chooser.
                        if (pressDuration < ViewConfiguration.getLongPressTimeout()) {
                            bubbleView.getView().performClick();
                        }
                    }
                    checkDeleteOverlap();
                    // Dropping on the delete bar resets the saved spot to the right edge at 10%
                    // height, saves the disabled preference and runs refreshBubble, which hides
                    // the bubble and posts the notification when a display is available.
                    if (deleteHighlighted) {
                        relativeY = 0.1f;
                        relativeX = 0f;
                        bubbleEnabled = false;
                        Prefs.putBoolean(displayContext, KEY_MODE_CHOOSER_BUBBLE_ENABLED, bubbleEnabled);
                        refreshBubble();
                    }
                }
                // ACTION_UP has no break and falls through here, so the delete bar is removed both
                // after a release and after a cancelled gesture.
                case MotionEvent.ACTION_CANCEL:
                    hideDeleteBar();
            }
            // Returns true on every event so the view receives the whole gesture.
            return true;
        }
    }

    /**
     * Show the bubble delete bar to the user
     */
    private void showDeleteBar() {
        // Only one delete bar window is added at a time; later down events reuse the attached one.
        if (deleteView.isAttached()) {
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        // Orientation is taken from the real pixel size: wider than tall puts the bar along the
        // right edge at full height, otherwise along the bottom at full width.
        boolean isLandscape = metrics.widthPixels > metrics.heightPixels;
        Configuration configuration = new Configuration(displayContext.getResources().getConfiguration());
        configuration.densityDpi = metrics.densityDpi;
        // Resources are read through a context with the real display density, so the bar size and
        // margin match the screen's actual density.
        Context context = displayContext.createConfigurationContext(configuration);

        int bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.mode_bubble_delete_bar_margin_bottom);
        int barSize = context.getResources().getDimensionPixelSize(R.dimen.mode_bubble_delete_bar_active_size);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                isLandscape ? barSize + bottomMargin : WindowManager.LayoutParams.MATCH_PARENT,
                isLandscape ? WindowManager.LayoutParams.MATCH_PARENT : barSize + bottomMargin,
                MotoWindowManager.LayoutParams.getConstantInt_TYPE_MOTO_TRUSTED_APPS_OVERLAY(),
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.setTitle("DesktopChooserBubbleDelBar");
        params.x = 0;
        params.y = 0;
        params.gravity = isLandscape ? Gravity.TOP | Gravity.RIGHT : Gravity.LEFT | Gravity.BOTTOM;
        params.windowAnimations = isLandscape ? R.style.Animation_ModeBubbleDelLandscape : R.style.Animation_ModeBubbleDelPortrait;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) deleteWrapper.getLayoutParams();
        layoutParams.gravity = isLandscape ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL;
        deleteWrapper.setLayoutParams(layoutParams);
        // Forces the icon back to its normal scale and 0.55 alpha before the bar appears, even if
        // the last gesture left it highlighted.
        animateDeleteHighlight(false, true);
        deleteView.addView(params);
    }

    private void hideDeleteBar() {
        if (deleteView.isAttached()) {
            deleteView.removeView();
        }
    }

    private boolean isTouchSlopExceeded(MotionEvent event) {
        // True once either axis is more than the scaled slop from the down point.
        return Math.abs(downX - event.getRawX()) > viewConfig.getScaledTouchSlop()
                || Math.abs(downY - event.getRawY()) > viewConfig.getScaledTouchSlop();
    }

    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include system bar areas, so bubble positions and fractions use the full
        // physical screen of the default display.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    private void checkDeleteOverlap() {
        int[] location = new int[2];
        Rect overlayRect = new Rect();
        // Both rectangles use on-screen coordinates, so the overlap test works even though the
        // bubble and the bar are separate windows.
        deleteWrapper.getLocationOnScreen(location);
        overlayRect.set(location[0], location[1], location[0] + deleteWrapper.getWidth(),
                location[1] + deleteWrapper.getHeight());
        int[] iconLocation = new int[2];
        Rect iconRect = new Rect();
        bubbleView.getView().getLocationOnScreen(iconLocation);
        iconRect.set(iconLocation[0], iconLocation[1], iconLocation[0] + bubbleView.getView().getWidth(),
                iconLocation[1] + bubbleView.getView().getHeight());
        // Rect.intersect returns true when the rectangles overlap (and changes overlayRect in
        // place, which is not reused).
        setDeleteHighlighted(overlayRect.intersect(iconRect));
    }

    /**
     * Highlight the delete bar if the bubble is dragging over it
     *
     * @param highlight true if need highlight, false otherwise
     */
    private void setDeleteHighlighted(boolean highlight) {
        animateDeleteHighlight(highlight, false);
    }

    private void animateDeleteHighlight(boolean highlight, boolean isAttaching) {
        // The animation runs only on a state change or when the bar is being attached. Repeated
        // moves inside or outside the bar do not restart it or vibrate again.
        if (deleteHighlighted != highlight || isAttaching) {

            // deleteIcon may be animating from the previous touch event, cancel the animation
            deleteIcon.animate().cancel();

            // Stretch / deflate the drop target
            deleteIcon.animate().scaleX(highlight ? deleteScale : 1f)
                    .scaleY(highlight ? deleteScale : 1f)
                    .alpha(highlight ? 1f : .55f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(animDuration)
                    .start();

            if (highlight) {
                // A 5 ms vibration when the bubble enters the delete bar.
                vibrator.vibrate(5);
            }
        }
        // Always stored, so the ACTION_UP check sees the result of the latest overlap test.
        deleteHighlighted = highlight;
    }

    private boolean clampBubblePosition() {
        boolean changed = false;
        // Keeps the bubble fully on screen using its current view size. Because x counts from the
        // right edge, x 0 is flush right and the largest x is flush left. Returns whether anything
        // was adjusted.
        if (bubbleParams.x < 0) {
            bubbleParams.x = 0;
            changed = true;
        }
        if (bubbleParams.x + bubbleView.getView().getWidth() > getScreenWidth()) {
            bubbleParams.x = getScreenWidth() - bubbleView.getView().getWidth();
            changed = true;
        }
        if (bubbleParams.y < 0) {
            bubbleParams.y = 0;
            changed = true;
        }
        // With bottomInset 0 the lowest allowed top edge is the screen height minus the bubble
        // height; for example 2400 - 150 gives y 2250.
        if (bubbleParams.y + bubbleView.getView().getHeight() > getScreenHeight() - bottomInset) {
            bubbleParams.y = getScreenHeight() - bottomInset - bubbleView.getView().getHeight();
            changed = true;
        }
        return changed;
    }

    /**
     * Method to cancel bubble notification
     */
    private void cancelNotification() {
        notificationManager.cancel(NOTIFICATION_TAG, 50);
    }

    private void setBubbleVisible(boolean visible) {
        // Has no effect when the bubble is not attached; showBubble sets the starting visibility
        // from the keyguard state when it attaches.
        if (bubbleView != null && bubbleView.isAttached() && bubbleView.getView() != null) {
            bubbleView.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
