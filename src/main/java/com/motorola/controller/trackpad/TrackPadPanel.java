/*
 * Turns touches on this view into input for an external display: relative mouse moves, clicks and
 * a held left button through the expand input manager, injected touch streams, and gesture codes
 * sent to the trackpad controller. onTouch passes each event to handleMotionEvent, which switches
 * on the action and keeps the current mode and anchors in fields from one event to the next.
 * Timers such as long press, the three-finger window, screenshot, up-hold and delayed two-finger
 * start are posted on the view's own thread, while built touch events are queued as messages to a
 * background input thread so they are dispatched in order. onFinishInflate must run before any
 * touch arrives, because it creates that thread's handler and looks up the controller and display
 * size. setExpandInputManager must also be called before touches reach the mouse paths.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.input.TrackPadInputManager;
import app.util.AppLog;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Trackpad input panel. Handles multi-touch gestures and injection of pointer events.
public class TrackPadPanel extends View implements View.OnTouchListener {
    private static final String LOG_TAG = "TrackPadPanel";
    // Duration that decides if three finger gestures are valid.
    private static final int THREE_FINGER_TIME_WINDOW_MS = 150;
    // How long three fingers must stay still before a hold gesture fires.
    private static final int THREE_FINGER_LONG_PRESS_DELAY_MS = 400;

    // Messages handled on the input thread.
    private static final int MSG_INJECT_EVENT = 1;
    /**
     * Injects a down and an up at focusPointer as read when the input thread handles the message.
     */
    private static final int MSG_TAP_CLICK = 2;
    /**
     * Moves the mouse one pixel left and then one right, so the net motion is zero.
     */
    private static final int MSG_NUDGE_POINTER = 3;

    // Pointer down/up actions for the second pointer (index 1).
    private static final int ACTION_SECOND_POINTER_DOWN =
            MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    /**
     * ORing index 1 into the bits at ACTION_POINTER_INDEX_SHIFT makes these actions refer to the
     * second pointer of an injected two-pointer event.
     */
    private static final int ACTION_SECOND_POINTER_UP =
            MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    // Three finger gesture types sent to the controller.
    private static final int GESTURE_LEFT = 1;
    private static final int GESTURE_UP = 2;
    private static final int GESTURE_RIGHT = 3;
    private static final int GESTURE_DOWN = 4;
    /**
     * Sent from screenshotRunnable when three fingers stay still after landing, not from a swipe.
     */
    private static final int GESTURE_SCREENSHOT = 5;
    /**
     * Sent from upHoldRunnable when the fingers pause after the scroll distance has been reached.
     */
    private static final int GESTURE_UP_HOLD = 6;

    // Movement threshold for invalidating three finger gesture.
    int touchSlop;
    int doubleTapSlop;
    private float[] ratio; // Scale from panel pixels to the focused area
    /**
     * Real size of the external display in pixels, read once in initExternalDisplay; it stays
     * unset if the display is not found. It is the fallback bounds for the ratio and for clamping.
     */
    private Point externalDisplaySize;
    private float[] focusPointer; // Current pointer position on external display
    private Rect focusedRect; // Area of the external display that receives the injected events
    private TrackpadController trackpadController;
    /**
     * Compared with Display.DEFAULT_DISPLAY in handleMotionEvent; if they match, every touch is
     * ignored.
     */
    private int externalDisplayId;
    /**
     * Set when longPressRunnable fires and the left button is held; ACTION_UP, ACTION_CANCEL and a
     * second finger release the button while it is set.
     */
    private boolean longPressed = false;
    /**
     * When set, and the controller reports no IME, a tap is reported through notifyTrackpadClick
     * instead of being injected.
     */
    private boolean controllerEnabled = false;

    /**
     * Drag position in external display coordinates, starting at focusPointer in beginDragGesture
     * and advanced by sendRelativeMove.
     */
    float[] anchorPoint = new float[2] ;

    // Last positions used to compute relative motions.
    int lastX;
    /**
     * Positions of the previous single-pointer sample, used for mouse deltas. ACTION_POINTER_UP
     * also resets them so the remaining finger does not jump.
     */
    int lastY;

    // Down position anchor for drag detection.
    int downRawX;
    int downRawY;
    /**
     * Guards the two-finger injection in ACTION_MOVE so moves are only queued after the matching
     * down events have been queued.
     */
    boolean moveSent = false;

    // Anchor for relative drags in UI pixels.
    int anchorX = 0;
    /**
     * Panel-pixel position that the next relative move is measured from; set at ACTION_DOWN and
     * after each relative move.
     */
    int anchorY = 0;

    // Track gesture mode.
    private int gestureMode;

    /**
     * Handler of the input thread; created in onFinishInflate and used for injections, tap clicks,
     * nudges and the end-of-touch status notice.
     */
    private Handler handler;
    private PowerManager powerManager;

    /**
     * When true, a two-finger tap becomes a right click; otherwise it becomes a left click.
     */
    private boolean reverseMouseButton = true;

    private Context context;

    /**
     * Copy of the most recent ACTION_POINTER_DOWN, so its pointer count matches the finger count.
     * Two- and three-finger moves measure each finger's travel from it.
     */
    MotionEvent pointerDownEvent;
    /**
     * Previous three-finger sample, for per-step motion; it is not updated while the fingers are
     * still, so pauses are measured from the last real movement.
     */
    private MotionEvent lastThreeFingerEvent;

    // Scroll threshold for three finger gestures in pixels.
    private int minThreeFingerDistance;

    // Minimum distance each of the three fingers must move.
    private int scrollThreshold;

    /**
     * Copy-on-write so listeners can be added or removed while notifyOperateStatus iterates on
     * either thread.
     */
    private final List<OnOperateStatusChangeListener> operateStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * True when the styled useMode attribute is zero or absent: single-finger motion then only
     * moves the mouse. When false it can start a touch drag.
     */
    private boolean useMode = true;

    // Pointer is pressed and not yet long-pressed.
    private boolean touchDown = false;

    /**
     * Must be set before touch input arrives; long press, clicks, nudges and mouse moves all call
     * it without a null check.
     */
    TrackPadInputManager expandInputManager;
    // Three finger gesture state.
    private boolean threeFingerActive = false;
    // Valid for a short window after touch down.
    private boolean threeFingerWindowOpen = true;
    // Cleared once a three finger gesture starts.
    private boolean twoFingerGestureAllowed = true;
    // Pending Up-Hold state while in Three finger down.
    private boolean upHoldPending = false;
    /**
     * Set while a finger lifted from an active three-finger gesture is in its 80 ms grace period.
     */
    private boolean pointerUpPending = false;
    // Whether cached 3-finger scroll threshold was reached.
    private boolean threeFingerScrollReached = false;
    // Detected direction for three finger gesture.
    private int threeFingerDirection = 0;

    // Gesture mode flags.
    private static final int GESTURE_MODE_NONE = 0;
    /**
     * CLICK starts at ACTION_DOWN. SCROLL injects a two-pointer touch stream, and MOVE injects a
     * one-pointer drag offset from the pointer.
     */
    private static final int GESTURE_MODE_CLICK = 1;
    private static final int GESTURE_MODE_SCROLL = 2;
    private static final int GESTURE_MODE_MOVE = 3;

    /**
     * Posted 150 ms after a second finger lands, and reposted at once by handleTwoFingerScroll
     * when it picks SCROLL; onThreeFingerInitialMotion cancels it.
     */
    DelayedTwoFingerAction delayedTwoFingerAction = new DelayedTwoFingerAction();

    // Starts a two-finger scroll by sending the pointer down events.
    private class DelayedTwoFingerAction implements Runnable {

        /**
         * Takes a copy made at ACTION_POINTER_DOWN, so the injected down events use where the
         * fingers landed.
         */
        public void setPendingEvent(MotionEvent pendingEvent) {
            this.pendingEvent = pendingEvent;
        }

        MotionEvent pendingEvent;

        @Override
        public void run() {
            // The delayed post at pointer down can fire before any mode is chosen; it then injects
            // nothing and waits for the repost.
            if (gestureMode != GESTURE_MODE_SCROLL) {
                return;
            }
            // Order matters: buildScaledEvent turns ACTION_DOWN into a one-pointer event, and the
            // second-pointer down then adds the other pointer.
            sendPointerEvent(pendingEvent, MotionEvent.ACTION_DOWN);
            sendPointerEvent(pendingEvent, ACTION_SECOND_POINTER_DOWN);
            moveSent = true;
        }
    }

    /**
     * Runs after the system long-press timeout; isPressed is cleared once the finger moves past
     * the slop or another finger lands, so only a still, single finger holds the button.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (TrackPadPanel.this.isPressed() &&
                    TrackPadPanel.this.isLongClickable()) {
                longPressed = true;
                touchDown = false;

                TrackPadPanel.this.performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY);

                // The button stays held until ACTION_UP, ACTION_CANCEL or a second finger;
                // meanwhile moveCursor keeps moving the mouse, which gives a drag.
                expandInputManager.holdLeftButton();
            }
        }
    };

    /**
     * Limits how long after the first finger the third may arrive and still start a three-finger
     * gesture.
     */
    private final Runnable threeFingerWindowTimeout = new Runnable() {
        @Override
        public void run() {
            threeFingerWindowOpen = false;
        }
    };

    /**
     * Ends the gesture if the lifted finger has not been replaced within 80 ms; a new three-finger
     * pointer down cancels it first.
     */
    private final Runnable pointerUpRunnable = new Runnable() {
        @Override
        public void run() {
            pointerUpPending = false;
            invalidateThreeFingerGesture("Pointer up");
        }
    };

    /**
     * Fires 400 ms after three fingers land unless a finger moves past the slop. Invalidating
     * first stops ACTION_UP from sending a second gesture.
     */
    private final Runnable screenshotRunnable = new Runnable() {
        @Override
        public void run() {
            invalidateThreeFingerGesture("Long press screenshot");
            threeFingerDirection = GESTURE_SCREENSHOT;
            trackpadController.sendGesture(threeFingerDirection);
        }
    };

    /**
     * Clears threeFingerActive before sending, so the final ACTION_UP does not also send the swipe
     * direction.
     */
    private final Runnable upHoldRunnable = new Runnable() {
        @Override
        public void run() {
            upHoldPending = false;
            invalidateThreeFingerGesture("Up hold");
            threeFingerDirection = GESTURE_UP_HOLD;
            trackpadController.sendGesture(threeFingerDirection);
        }
    };

    /**
     * Keeps reverseMouseButton in step with the system setting while the view is attached.
     */
    private final ContentObserver settingsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            reverseMouseButton = readReverseMouseSetting();
        }
    };

    /**
     * May return null or an empty rect; ACTION_DOWN then falls back to the full display.
     */
    private Rect getFocusedRect() {
        return trackpadController.getExternalDisplayBounds();
    }

    /**
     * Scale from panel pixels to target pixels, per axis. A 1920×1080 focused rect on a 960×540
     * panel gives {2.0, 2.0}.
     */
    private float[] getRatio() {
        int width;
        int height;
        if (this.focusedRect != null) {
            width = focusedRect.width();
            height = this.focusedRect.height();
        } else {
            width = externalDisplaySize.x;
            height = externalDisplaySize.y;
        }
        return new float[]{width / (float) this.getWidth(), height / (float) this.getHeight()};
    }

    // Reset gesture state after touch ends or cancels.
    private void resetGesture() {
        // Clearing focusedRect makes sendPointerEvent drop any later injections until the next
        // ACTION_DOWN sets it again.
        focusedRect = null;
        setPressed(false);
        longPressed = false;
        removeCallbacks(longPressRunnable);
        gestureMode = GESTURE_MODE_NONE;
        threeFingerWindowOpen = true;
        threeFingerActive = false;
        twoFingerGestureAllowed = true;
        threeFingerScrollReached = false;
        upHoldPending = false;
        threeFingerDirection = 0;
        touchDown = false;
        removeCallbacks(threeFingerWindowTimeout);
        removeCallbacks(pointerUpRunnable);
        removeCallbacks(screenshotRunnable);
        removeCallbacks(upHoldRunnable);
        // The end notice goes through the input thread, so it comes after injections already
        // queued. The start notice at ACTION_DOWN runs on the view's thread instead.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyOperateStatus(false);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered per attach and unregistered in onDetachedFromWindow.
        context.getContentResolver().registerContentObserver(
                MotorolaSettings.System.getUriFor(
                        "reverse_mouse_primary_button"),
                true, settingsObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        context.getContentResolver().unregisterContentObserver(settingsObserver);
        operateStatusListeners.clear();
        // The overlay discards the panel on every detach and inflates a new one, so the input
        // thread started in onFinishInflate ends here.
        handler.getLooper().quitSafely();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The controller must be obtained first, since initExternalDisplay looks up the display by
        // the id it supplies.
        trackpadController = TrackpadController.getInstance(context);
        externalDisplayId = trackpadController.getExternalDisplayId();
        initExternalDisplay();
        setLongClickable(true);
        setOnTouchListener(this);
        // Scaled slop for two- and three-finger checks; single-finger press cancelling uses the
        // static ViewConfiguration.getTouchSlop instead.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        doubleTapSlop = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();

        // Background thread for injecting input events.
        HandlerThread inputThread = new HandlerThread("TrackpadInputThread");
        // One high-priority thread runs every injection message in the order it was sent.
        inputThread.setPriority(Thread.MAX_PRIORITY);
        inputThread.start();

        handler = new Handler(inputThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_INJECT_EVENT:
                         if(msg.getData() == null) {
                            AppLog.warn(LOG_TAG, "input touch data is null");
                             return;
                         }
                         // Each injection message carries its event in the bundle under
                         // "motionevent"; a missing bundle or event is logged and skipped.
                         Parcelable p = msg.getData().getParcelable("motionevent");
                         if(p == null) {
                             AppLog.warn(LOG_TAG, "input touch event is null.");
                             return;
                         }
                         MotionEvent event = (MotionEvent) p;
                         trackpadController.dispatchMotionEvent(event);
                         break;
                    case MSG_TAP_CLICK:
                         // focusPointer is the pointer position read at ACTION_DOWN, so the click
                         // lands where the pointer was when the finger touched.
                         float[] pointerPositions = focusPointer;
                         trackpadController.injectPointerEvent(
                             MotionEvent.ACTION_DOWN, pointerPositions[0], pointerPositions[1]);
                         trackpadController.injectPointerEvent(
                             MotionEvent.ACTION_UP, pointerPositions[0], pointerPositions[1]);
                         break;
                    case MSG_NUDGE_POINTER:
                         // The nudge is skipped if the device stopped being interactive during the
                         // 250 ms delay.
                         if(powerManager.isInteractive()) {
                             expandInputManager.moveMouse(-1, 0);
                             expandInputManager.moveMouse(1, 0);
                    }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Always consumes the event, even when handleMotionEvent ignores it because no external
        // display is set.
        handleMotionEvent(event);
        return true;
    }

    public void setExpandInputManager(TrackPadInputManager expandInputManager) {
        this.expandInputManager = expandInputManager;
    }

    /**
     * Called when a third finger lands. It cancels both the window timeout and the delayed
     * two-finger start, so no two-finger injection begins.
     */
    private void onThreeFingerInitialMotion() {
        AppLog.debug(LOG_TAG, "onValidThreeFingerInitialMotion: " + threeFingerWindowOpen);

        removeCallbacks(threeFingerWindowTimeout);
        removeCallbacks(delayedTwoFingerAction);

        // Starts the gesture only if the third finger arrived within the window, and arms the
        // screenshot timer.
        if (threeFingerWindowOpen && !threeFingerActive) {
            threeFingerActive = true;
            twoFingerGestureAllowed = false;
            postDelayed(screenshotRunnable, THREE_FINGER_LONG_PRESS_DELAY_MS);
        }

        // A finger that was lifted and put back within 80 ms keeps the active gesture going.
        if (threeFingerActive && pointerUpPending) {
            pointerUpPending = false;
            removeCallbacks(pointerUpRunnable);
        }
    }

    private boolean handleMotionEvent(MotionEvent event) {

        // ANDing the action with its masked form leaves only the masked action, so pointer down
        // and up match for any pointer index.
        int realAction = event.getAction() & event.getActionMasked();

        // External display must be available.
        if (externalDisplayId == Display.DEFAULT_DISPLAY) {
            return false;
        }

        int pointerCount;
        switch (realAction) {
            case MotionEvent.ACTION_DOWN: {
                // Called on the view's thread, before any other handling of the touch.
                notifyOperateStatus(true);
                // Drops the pending nudge from the previous touch, so it cannot land after this one
                // starts. Queued injections are kept so the previous touch ends completely.
                handler.removeMessages(MSG_NUDGE_POINTER);
                // CLICK is the start mode for each touch; moves, a second finger or a tap then
                // change it.
                gestureMode = GESTURE_MODE_CLICK;
                focusedRect = getFocusedRect();
                focusPointer = trackpadController.getPointerPosition();
                // This fallback sets the bounds used for the ratio, offsets and clamping.
                if (focusedRect == null || focusedRect.isEmpty()) {
                    focusedRect = new Rect(0, 0, externalDisplaySize.x, externalDisplaySize.y);
                }
                // Must come after the fallback, because getRatio divides the focused rect's size
                // by the panel's size.
                ratio = getRatio();
                AppLog.info(LOG_TAG, "mFocusedRect = " + focusedRect.toString() + "; mFocusPointerX = " + focusPointer[0] + "; Y = " + focusPointer[1] );

                // Both the mouse delta origin and the relative-drag anchor start at the touch-down
                // point in panel pixels.
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                anchorX = lastX;
                anchorY = lastY;
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();

                setPressed(true);
                removeCallbacks(longPressRunnable);
                // The timer and the three-finger window both start from the first finger's down.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                // Keep a short window for 3-finger gestures.
                postDelayed(threeFingerWindowTimeout, THREE_FINGER_TIME_WINDOW_MS);
                touchDown = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Kept as the origin for the two- and three-finger travel checks; getPointerCount
                // here includes the new finger.
                pointerDownEvent = event.copy();

                setPressed(false);
                // A held button from a long press is released as soon as a second finger lands.
                if (longPressed) {
                    longPressed = false;
                    expandInputManager.releaseLeftButton();
                }
                // Reset long-press timer when another pointer is down.
                removeCallbacks(longPressRunnable);
                touchDown = false;

                pointerCount = event.getPointerCount();
                // Two fingers: the three-finger gesture is dropped here, so it only arms on the
                // pointer down that brings three fingers.
                if (pointerCount == 2) {
                    // Delay the first 2-finger action to ignore 3-finger intent.
                    delayedTwoFingerAction.setPendingEvent(event.copy());
                    postDelayed(delayedTwoFingerAction, 150);
                    invalidateThreeFingerGesture("Pointer down, fingers :" + pointerCount);
                } else if (pointerCount == 3) {
                    onThreeFingerInitialMotion();
                    lastThreeFingerEvent = event.copy();
                } else {
                    invalidateThreeFingerGesture("Pointer down, fingers :" + pointerCount);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // isPressed is false once the finger moved past slop, another finger landed, or a
                // long press fired.
                boolean shortClick = this.isPressed() &&
                    !longPressed;

                if (gestureMode == GESTURE_MODE_CLICK && shortClick) {
                    // getDownTime is the first finger's down, so a tap is at most 150 ms from
                    // touch to lift; at 151 ms nothing is clicked.
                    int delta = (int) (event.getEventTime() - event.getDownTime());
                    if (delta <= THREE_FINGER_TIME_WINDOW_MS) {
                        dispatchTap();
                        gestureMode = GESTURE_MODE_NONE;
                    }
                }

                // Release the held button, or end an injected scroll stream with a one-pointer up,
                // since only one finger remains.
                if (longPressed) {
                    expandInputManager.releaseLeftButton();
                } else if(gestureMode == GESTURE_MODE_SCROLL) {
                    sendPointerEvent(event, MotionEvent.ACTION_UP);
                }

                // Ends a drag with an up at the display position matching the lift point.
                if(gestureMode == GESTURE_MODE_MOVE) {
                    sendRelativeMove(event, MotionEvent.ACTION_UP);
                }

                // The nudge is only queued when no three-finger gesture is active; the next
                // ACTION_DOWN removes it if it has not run.
                if (threeFingerActive) {
                    handleThreeFingerUp();
                } else if (powerManager.isInteractive()){
                    handler.sendEmptyMessageDelayed(MSG_NUDGE_POINTER, 250);
                }
                // Must run last, because the sends above need focusedRect and gestureMode, which
                // it clears.
                resetGesture();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                long holdDurationMs;
                // Any finger lifting ends the single-finger press and cancels a pending long
                // press.
                setPressed(false);
                longPressed = false;
                removeCallbacks(longPressRunnable);
                touchDown = false;

                // Measured from the first finger's down, so for a two-finger tap both fingers must
                // go down and one lift within 200 ms.
                holdDurationMs = event.getEventTime() - event.getDownTime();
                pointerCount = event.getPointerCount();

                // A count of 2 means two fingers become one; going from three or more fingers to
                // fewer never clicks here.
                if (pointerCount == 2 && !threeFingerActive) {
                    // A tap needs the mode to still be CLICK, so any drag or scroll that started
                    // rules it out.
                    boolean canHandleTap = gestureMode == GESTURE_MODE_CLICK &&
                        holdDurationMs <= 200;
                    if (canHandleTap) {
                        removeCallbacks(delayedTwoFingerAction);
                        dispatchTwoFingerClick();
                    } else {
                        if (gestureMode == GESTURE_MODE_SCROLL) {
                            // Ends only the second pointer, so the stream goes on with one pointer
                            // until the final ACTION_UP.
                            sendPointerEvent(event, ACTION_SECOND_POINTER_UP);
                        }
                        if (gestureMode == GESTURE_MODE_MOVE) {
                            sendRelativeMove(event, MotionEvent.ACTION_UP);
                            // Resetting the mode stops the final ACTION_UP from sending a second
                            // up for the drag.
                            gestureMode = GESTURE_MODE_NONE;
                        }
                    }
                }
                // The remaining finger continues from here, so the next single-pointer delta does
                // not jump.
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                // Only has an effect while a three-finger gesture is active.
                schedulePointerUp();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 1) {
                    int dx = (int) event.getX() - this.lastX;
                    int dy = (int) event.getY() - this.lastY;
                    // Leaving the slop from the raw down point ends the press, which rules out a
                    // tap and a long press.
                    if (this.isPressed()
                            && (Math.abs((int) event.getRawX() - this.downRawX) > ViewConfiguration.getTouchSlop()
                            || Math.abs((int) event.getRawY() - this.downRawY) > ViewConfiguration.getTouchSlop())) {
                        setPressed(false);
                        removeCallbacks(longPressRunnable);
                        touchDown = false;
                    }
                    // The delta is in panel pixels from the previous sample, not scaled by ratio.
                    moveCursor(event, dx, dy);
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                } else if (event.getPointerCount() == 2) {
                    setPressed(false);
                    longPressed = false;
                    // Cleared once three fingers land, so a later return to two fingers does not
                    // start scrolling or dragging.
                    if (twoFingerGestureAllowed) {
                        handleTwoFingerScroll(event);
                        removeCallbacks(longPressRunnable);
                        // In SCROLL mode moveSent turns true only after delayedTwoFingerAction has
                        // queued the down events.
                        if (moveSent) {
                            if (gestureMode == GESTURE_MODE_SCROLL) {
                                sendPointerEvent(event, MotionEvent.ACTION_MOVE);
                            } else if (gestureMode == GESTURE_MODE_MOVE) {
                                sendRelativeMove(event, MotionEvent.ACTION_MOVE);
                            }
                        }
                    }
                } else if (event.getPointerCount() == 3) {
                    setPressed(false);
                    longPressed = false;
                    // A third finger that arrived after the window leaves threeFingerActive false,
                    // so those moves are ignored.
                    if (threeFingerActive) {
                        handleThreeFingerMove(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                AppLog.info(LOG_TAG,"handleMultiTouch: ACTION_CANCEL");
                // Same clean-up as ACTION_UP, but with no tap, nudge or three-finger gesture.
                if(longPressed) {
                    expandInputManager.releaseLeftButton();
                } else if(gestureMode == GESTURE_MODE_SCROLL) {
                    sendPointerEvent(event, MotionEvent.ACTION_CANCEL);
                }

                if(gestureMode == GESTURE_MODE_MOVE) {
                    sendRelativeMove(event, MotionEvent.ACTION_CANCEL);
                }

                resetGesture();
                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * Picks the swipe direction from travel since the three fingers landed, then checks each step
     * against the direction and the scroll distance.
     */
    private void handleThreeFingerMove(MotionEvent event) {
        if (event.getPointerCount() != 3) {
            return;
        }
        if (!threeFingerActive) {
            return;
        }

        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return;
        }

        // Raw screen coordinates are used, so the view's position does not affect the travel
        // values.
        Point p0 = new Point();
        p0.x = (int) event.getRawX(0);
        p0.y = (int) event.getRawY(0);

        Point p1 = new Point();
        p1.x = (int) event.getRawX(1);
        p1.y = (int) event.getRawY(1);

        Point p2 = new Point();
        p2.x = (int)event.getRawX(2);
        p2.y = (int)event.getRawY(2);

        // pointerDownEvent came from the third finger's pointer down, so it has the index 2 that
        // is read here.
        Point down0 = new Point();
        down0.x = (int)pointerDownEvent.getRawX(0);
        down0.y = (int)pointerDownEvent.getRawY(0);

        Point down1 = new Point();
        down1.x = (int)pointerDownEvent.getRawX(1);
        down1.y = (int)pointerDownEvent.getRawY(1);

        Point down2 = new Point();
        down2.x = (int)pointerDownEvent.getRawX(2);
        down2.y = (int)pointerDownEvent.getRawY(2);

        // s values are each finger's total travel since landing; even indices are x and odd are y.
        float s0 = p0.x - down0.x;
        float s1 = p0.y - down0.y;
        float s2 = p1.x - down1.x;
        float s3 = p1.y - down1.y;
        float s4 = p2.x - down2.x;
        float s5 = p2.y - down2.y;
        
        // While no direction is set, every sample is re-checked, since the direction stays 0 if
        // fingers disagree.
        if (threeFingerDirection == 0) {
            // All fingers within slop: refresh the step origin and keep the screenshot timer
            // running.
            if (Math.abs(s4) < touchSlop && Math.abs(s5) < touchSlop
                && Math.abs(s0) < touchSlop  && Math.abs(s1) < touchSlop
                && Math.abs(s2) < touchSlop && Math.abs(s3) < touchSlop) {
                lastThreeFingerEvent = event.copy();
                return;
            }

            // Each finger must move more in x than in y, and all in the same sign. For example
            // (+40,+5), (+38,−3), (+45,+2) gives RIGHT.
            if (Math.abs(s0) > Math.abs(s1) && Math.abs(s2) > Math.abs(s3)
                && Math.abs(s4) > Math.abs(s5)) {
                if (s0 >=0 && s2 >= 0 && s4>=0) {
                    threeFingerDirection = GESTURE_RIGHT;
                }
                if (s0 <= 0 && s2 <= 0 && s4<=0) {
                    threeFingerDirection = GESTURE_LEFT;
                }
            }
            // Positive y is down on screen, so all fingers moving down mainly in y gives DOWN.
            if (Math.abs(s0) < Math.abs(s1) && Math.abs(s2) < Math.abs(s3)
            && Math.abs(s4) < Math.abs(s5)) {
                if (s1 >=0 && s3 >= 0 && s5>=0) {
                    threeFingerDirection = GESTURE_DOWN;
                }
                if (s1 <= 0 && s3 <= 0 && s5<=0) {
                    threeFingerDirection = GESTURE_UP;
                }
            }
            AppLog.info(LOG_TAG, "Three finger move direction : " + threeFingerDirection);
        }

        // Cancel the long press timeout action if the fingers keep moving.
        removeCallbacks(screenshotRunnable);

        // Step origin for the per-sample motion check below.
        Point last0 = new Point();
        last0.x = (int)lastThreeFingerEvent.getRawX(0);
        last0.y = (int)lastThreeFingerEvent.getRawY(0);

        Point last1 = new Point();
        last1.x = (int)lastThreeFingerEvent.getRawX(1);
        last1.y = (int)lastThreeFingerEvent.getRawY(1);

        Point last2 = new Point();
        last2.x = (int)lastThreeFingerEvent.getRawX(2);
        last2.y = (int)lastThreeFingerEvent.getRawY(2);

        float t0 = p0.x - last0.x;
        float t1 = p0.y - last0.y;
        float t2 = p1.x - last1.x;
        float t3 = p1.y - last1.y;
        float t4 = p2.x - last2.x;
        float t5 = p2.y - last2.y;

        // A pause: no finger moved past slop since the last counted sample.
        if (Math.abs(t0) < touchSlop  && Math.abs(t1) < touchSlop
            && Math.abs(t2) < touchSlop && Math.abs(t3) < touchSlop
            && Math.abs(t4) < touchSlop && Math.abs(t5) < touchSlop) {
            // Arms the up-hold timer at most once per pause, and only after the scroll distance
            // was reached.
            if (threeFingerScrollReached && !upHoldPending) {
                upHoldPending = true;
                removeCallbacks(upHoldRunnable);
                postDelayed(upHoldRunnable, THREE_FINGER_LONG_PRESS_DELAY_MS);
            }
            return;
        } else {
            upHoldPending = false;
       }

        // Absolute total travel is used for the distance check, while signed step travel is used
        // for the direction check.
        float[] dxs = {Math.abs(s0), Math.abs(s2), Math.abs(s4)};
        float[] dys = {Math.abs(s1), Math.abs(s3), Math.abs(s5)};
        float[] lastDxs = {t0, t2, t4};
        float[] lastDys = {t1, t3, t5};

        // A step against the chosen direction by more than slop, by any one finger, ends the
        // gesture.
        if (threeFingerDirection == GESTURE_RIGHT) {
            for (int i = 0; i < dxs.length; i++) {
               if (lastDxs[i] < 0 && Math.abs(lastDxs[i]) > touchSlop) {
                 invalidateThreeFingerGesture("The fingers don't slide to the right together");
                 return;
               }
            }
            checkThreeFingerScroll(dxs);
        } else if (threeFingerDirection == GESTURE_LEFT) {
            for (int i = 0; i < dxs.length; i++) {
                if (lastDxs[i] > 0 && Math.abs(lastDxs[i]) > touchSlop) {
                    invalidateThreeFingerGesture("The fingers don't slide to the left together");
                    return;
                }
            }
            checkThreeFingerScroll(dxs);
        } else if (threeFingerDirection == GESTURE_DOWN) {
            for (int i = 0; i < dys.length; i++) {
                if (lastDys[i] < 0 && Math.abs(lastDys[i]) > touchSlop) {
                    invalidateThreeFingerGesture("The fingers don't slide to the bottom together");
                    return;
                }
            }
            checkThreeFingerScroll(dys);
        } else if (threeFingerDirection == GESTURE_UP) {
            for (int i = 0; i < dys.length; i++) {
                if (lastDys[i] > 0 && Math.abs(lastDys[i]) > touchSlop) {
                    invalidateThreeFingerGesture("The fingers don't slide to the up together");
                    return;
                }            
            }
            checkThreeFingerScroll(dys);
        }
        // Only samples that pass the checks become the next step origin.
        lastThreeFingerEvent = event.copy();
        
    }

    /**
     * Without the external display, externalDisplaySize stays unset and the controller is asked to
     * close the trackpad.
     */
    private void initExternalDisplay() {
        DisplayManager displayManager =
                (DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE);
        Display externalDisplay = displayManager.getDisplay(externalDisplayId);
        if(externalDisplay == null) {
            AppLog.warn(LOG_TAG, "External Display is null, mExternalDisplayId = " + externalDisplayId);
            trackpadController.notifyCloseTrackpad();
            return;
        }
        externalDisplaySize = new Point();
        externalDisplay.getRealSize(externalDisplaySize);
        AppLog.info(LOG_TAG, "External Display x = " + externalDisplaySize.x + "; y = " + externalDisplaySize.y);
    };

    private boolean readReverseMouseSetting() {
        boolean enabled = false;
        try {
            int reverse = MotorolaSettings.System.getInt(context.getContentResolver(),
                    "reverse_mouse_primary_button");
            // A stored 0 turns the reversed mapping on, so two-finger taps give a right click. A
            // missing setting or other failure returns false.
            enabled = (reverse == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * Gives a lifted finger 80 ms to come back before the three-finger gesture is ended.
     */
    private void schedulePointerUp() {
        if (threeFingerActive) {
            pointerUpPending = true;
            removeCallbacks(pointerUpRunnable);
            postDelayed(pointerUpRunnable, 80);
        }
    }

    /**
     * Requires focusedRect to be non-null; computeClampedPointer checks this before calling.
     */
    private boolean containsPoint(float x, float y) {
        return focusedRect.contains((int) x, (int) y);
    }

    /**
     * Places one of two pointers half their separation away from the base pointer, and keeps it
     * inside the bounds with a 10 px inset.
     */
    private float[] computeClampedPointer(float absDx, float absDy, boolean rightDown, boolean bottomDown) {
        float[] centerPointer = new float[2];
        float[] basePointer = focusPointer;
        if (basePointer == null) {
            basePointer = trackpadController.getPointerPosition();
        }

        // Base (500,300) with absDx 100 and rightDown true gives x 450; with false it gives 550.
        centerPointer[0] = rightDown ? basePointer[0] - absDx / 2 : basePointer[0] + absDx / 2;
        centerPointer[1] = bottomDown ? basePointer[1] - absDy / 2 : basePointer[1] + absDy / 2;

        Rect bounds = focusedRect;
        // The full display is used when there is no focused rect or the pointer lies outside it.
        if (bounds == null || !containsPoint(basePointer[0], basePointer[1])) {
            bounds = new Rect(0, 0, externalDisplaySize.x, externalDisplaySize.y);
        }

        // Example with bounds 0..1920: x −20 becomes 10, and x 1920 becomes 1910.
        if (centerPointer[0] < bounds.left) {
            centerPointer[0] = bounds.left + 10;
        } else if (centerPointer[0] >= bounds.right) {
            centerPointer[0] = bounds.right - 10;
        }

        if (centerPointer[1] < bounds.top) {
            centerPointer[1] = bounds.top + 10;
        } else if (centerPointer[1] > bounds.bottom) {
            centerPointer[1] = bounds.bottom - 10;
        }
        return centerPointer;
    }

    /**
     * Starts a one-pointer drag on the display at the position where the pointer was at
     * touch-down.
     */
    private void beginDragGesture(MotionEvent sourceEvent) {
        gestureMode = GESTURE_MODE_MOVE;
        moveSent = false;

        float anchorX = focusPointer[0];
        float anchorY = focusPointer[1];

        // Emit a down event at the current pointer position to start drag.
        MotionEvent scaledEvent = trackpadController.createTouchEvent(MotionEvent.ACTION_DOWN, anchorX, anchorY);

        // Queued on the input thread so this down is dispatched before any later relative moves.
        Message moveMsg = handler.obtainMessage();
        moveMsg.what = MSG_INJECT_EVENT;
        Bundle moveData = new Bundle();
        moveData.putParcelable("motionevent", scaledEvent);
        moveMsg.setData(moveData);
        handler.sendMessage(moveMsg);

        // Later relative moves add panel deltas to this display position.
        this.anchorPoint[0] = anchorX;
        this.anchorPoint[1] = anchorY;
        moveSent = true;
    }

    /**
     * Builds an injected event in display coordinates from panel touches. One pointer is offset
     * into the focused rect; two pointers are placed around the mouse pointer at their scaled
     * separation.
     */
    private MotionEvent buildScaledEvent(MotionEvent sourceEvent, int action) {
        float[] leftTop = new float[2];
        float[] rightBottom = new float[2];

        // Panel coordinates times ratio give the position relative to the focused rect.
        final float baseX = sourceEvent.getX() * ratio[0];
        final float baseY = sourceEvent.getY() * ratio[1];

        int pointerCount = sourceEvent.getPointerCount();
        // A single pointer maps directly: with ratio 2 and rect left 100, panel x 50 becomes
        // display x 200.
        if (pointerCount == 1) {
            // Offset single-pointer injections to the top-left of the focused rect.
            leftTop[0] = baseX + focusedRect.left;
            leftTop[1] = baseY + focusedRect.top;
        } else {
            float secondX = sourceEvent.getX(1) * ratio[0];
            float secondY = sourceEvent.getY(1) * ratio[1];

            // Example: scaled x 200 and 400 give absDx 200. With the pointer at x 1000, the
            // pointer whose x is smaller goes to 900 and the other to 1100.
            float absDx = Math.abs(baseX - secondX);
            float absDy = Math.abs(baseY - secondY);

            // Clamp pointer centers so both pointers stay inside the focused area.
            leftTop = computeClampedPointer(absDx, absDy, baseX < secondX, baseY < secondY);
            // The flags are swapped for the second pointer, so the two pointers sit on opposite
            // sides of the base.
            rightBottom = computeClampedPointer(absDx, absDy, secondX < baseX, secondY < baseY);
        }

        int pointers;
        MotionEvent.PointerProperties[] pointerProperties;
        MotionEvent.PointerCoords[] pointerCoords;

        // Every ACTION_DOWN, and any single-pointer source, gives a one-pointer event; its second
        // pointer is added by a later second-pointer down.
        if (action == MotionEvent.ACTION_DOWN || pointerCount == 1) {
            pointerProperties = new MotionEvent.PointerProperties[1];
            pointerProperties[0] = new MotionEvent.PointerProperties();
            pointerProperties[0].clear();
            pointerProperties[0].id = 0;
            pointerProperties[0].toolType = sourceEvent.getToolType(0);

            pointerCoords = new MotionEvent.PointerCoords[1];
            pointerCoords[0] = new MotionEvent.PointerCoords();
            pointerCoords[0].clear();
            pointerCoords[0].x = leftTop[0];
            pointerCoords[0].y = leftTop[1];
            pointerCoords[0].pressure = 1;
            pointerCoords[0].size = 1;
            pointers = 1;
        } else if (action == MotionEvent.ACTION_UP) {
            pointers = 2;
            pointerProperties = new MotionEvent.PointerProperties[pointers];
            pointerProperties[0] = new MotionEvent.PointerProperties();
            pointerProperties[0].clear();
            pointerProperties[0].id = 0;
            pointerProperties[0].toolType = sourceEvent.getToolType(0);

            pointerProperties[1] = new MotionEvent.PointerProperties();
            pointerProperties[1].clear();
            pointerProperties[1].id = 1;
            pointerProperties[1].toolType = sourceEvent.getToolType(1);

            pointerCoords = new MotionEvent.PointerCoords[pointers];
            pointerCoords[0] = new MotionEvent.PointerCoords();
            pointerCoords[0].clear();
            pointerCoords[0].x = (int) leftTop[0];
            pointerCoords[0].y = (int) leftTop[1];
            pointerCoords[0].pressure = 1;
            pointerCoords[0].size = 1;

            pointerCoords[1] = new MotionEvent.PointerCoords();
            pointerCoords[1].clear();
            pointerCoords[1].x = (int) rightBottom[0];
            pointerCoords[1].y = (int) rightBottom[1];
            pointerCoords[1].pressure = 1;
            pointerCoords[1].size = 1;
        } else {
            // Pointer ids are fixed at 0 and 1, whatever the source's ids were.
            pointers = 2;
            pointerProperties = new MotionEvent.PointerProperties[pointers];
            pointerProperties[0] = new MotionEvent.PointerProperties();
            pointerProperties[0].clear();
            pointerProperties[0].id = 0;
            pointerProperties[0].toolType = sourceEvent.getToolType(0);

            pointerProperties[1] = new MotionEvent.PointerProperties();
            pointerProperties[1].clear();
            pointerProperties[1].id = 1;
            pointerProperties[1].toolType = sourceEvent.getToolType(1);

            pointerCoords = new MotionEvent.PointerCoords[pointers];
            pointerCoords[0] = new MotionEvent.PointerCoords();
            pointerCoords[0].clear();
            pointerCoords[0].x = (int) leftTop[0];
            pointerCoords[0].y = (int) leftTop[1];
            pointerCoords[0].pressure = 1;
            pointerCoords[0].size = 1;

            pointerCoords[1] = new MotionEvent.PointerCoords();
            pointerCoords[1].clear();
            pointerCoords[1].x = (int) rightBottom[0];
            pointerCoords[1].y = (int) rightBottom[1];
            pointerCoords[1].pressure = 1;
            pointerCoords[1].size = 1;
        }
        // Plain pointer actions are turned into second-pointer actions, because the event's
        // pointer index is always 1 here.
        int mappedAction = action;
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            mappedAction = ACTION_SECOND_POINTER_DOWN;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            mappedAction = ACTION_SECOND_POINTER_UP;
        }

        // In MOVE mode, when the source's lifting pointer is index 0, the event is sent as a full
        // up.
        if (gestureMode == GESTURE_MODE_MOVE && sourceEvent.getActionIndex() == 0
                && mappedAction == ACTION_SECOND_POINTER_UP) {
            mappedAction = MotionEvent.ACTION_UP;
        }

        // Keeps the source's down time so injected events belong to one gesture, and stamps the
        // current uptime.
        return MotionEvent.obtain(sourceEvent.getDownTime(), SystemClock.uptimeMillis(),
                mappedAction, pointers, pointerProperties, pointerCoords, 0, 0, 1, 1, 0, 0, 4098, 262144);
    }

    /**
     * Moves the injected drag by the first pointer's panel delta since the last anchor, without
     * applying ratio.
     */
    private void sendRelativeMove(MotionEvent sourceEvent, int action) {
        int currentX = (int) sourceEvent.getX(0);
        int currentY = (int) sourceEvent.getY(0);

        // Example: anchor (100,100), current (110,95) and anchorPoint (500,300) give a new
        // position of (510,295).
        int deltaX = currentX - anchorX;
        int deltaY = currentY - anchorY;

        float newX = anchorPoint[0] + deltaX;
        float newY = anchorPoint[1] + deltaY;

        MotionEvent scaledEvent = trackpadController.createTouchEvent(action, newX,newY);

        Message scaledMsg = handler.obtainMessage();
        scaledMsg.what = MSG_INJECT_EVENT;
        Bundle scaledData = new Bundle();
        scaledData.putParcelable("motionevent", scaledEvent);
        scaledMsg.setData(scaledData);
        handler.sendMessage(scaledMsg);

        // Both anchors move forward together, so each call sends only the motion since the
        // previous call.
        this.anchorX = currentX;
        this.anchorY = currentY;
        this.anchorPoint[0] = newX;
        this.anchorPoint[1] = newY;
    }

    /**
     * Decides once per two-finger contact between a drag and a scroll stream; after that,
     * ACTION_MOVE sends moves for the chosen mode.
     */
    private void handleTwoFingerScroll(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return;
        }

        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return;
        }

        // A mode already chosen is kept until the touch ends.
        if (gestureMode == GESTURE_MODE_MOVE || gestureMode == GESTURE_MODE_SCROLL) {
            return;
        }

        Point p0 = new Point();
        p0.x = (int) event.getRawX(0);
        p0.y = (int) event.getRawY(0);

        Point p1 = new Point();
        p1.x = (int) event.getRawX(1);
        p1.y = (int) event.getRawY(1);

        Point down0 = new Point();
        down0.x = (int) pointerDownEvent.getRawX(0);
        down0.y = (int)pointerDownEvent.getRawY(0);

        Point down1 = new Point();
        down1.x = (int)pointerDownEvent.getRawX(1);
        down1.y = (int)pointerDownEvent.getRawY(1);

        // Euclidean travel of each finger from where it landed, in raw pixels.
        int dx0 = p0.x - down0.x;
        int dy0 = p0.y - down0.y;
        double dist0 = Math.sqrt(dx0 * dx0 + dy0 * dy0);

        int dx1 = p1.x - down1.x;
        int dy1 = p1.y - down1.y;
        double dist1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);

        // Nothing is decided until at least one finger has moved the slop.
        if (dist0 >= touchSlop || dist1 >= touchSlop) {
            int curDistance = (int) trackpadController.getPointerDistance(event, 0, 1);
            int downDistance = (int) trackpadController.getPointerDistance(pointerDownEvent, 0, 1);
            int distanceDelta = Math.abs(curDistance - downDistance);

            // A spacing that changed by less than the slop means the fingers moved together, which
            // starts a drag; otherwise a two-pointer stream starts.
            if (distanceDelta < touchSlop) {
                beginDragGesture(event);
            } else {
                // moveSent stays false until the posted action has queued the down events.
                gestureMode = GESTURE_MODE_SCROLL;
                moveSent = false;
                removeCallbacks(delayedTwoFingerAction);
                post(delayedTwoFingerAction);
            }
        }
    }

    /**
     * Sent through the expand input manager, not as injected touches.
     */
    private void dispatchTwoFingerClick() {
        if (reverseMouseButton) {
            expandInputManager.rightClick();
        } else {
            expandInputManager.leftClick();
        }
    }

    private void moveCursor(MotionEvent event, int dx, int dy) {
        // In this mode single-finger motion only moves the mouse, and only while the mode is still
        // CLICK.
        if (useMode) {
            if (gestureMode == GESTURE_MODE_CLICK) {
                expandInputManager.moveMouse(dx, dy);
            }
        } else {
            // touchDown is true until the finger leaves the slop or a long press fires, so small
            // jitter sends nothing.
            if (!touchDown) {
                if (longPressed) {
                    expandInputManager.moveMouse(dx, dy);
                } else if (gestureMode == GESTURE_MODE_CLICK) {
                    beginDragGesture(event);
                } else if (gestureMode == GESTURE_MODE_MOVE) {
                    sendRelativeMove(event, MotionEvent.ACTION_MOVE);
                }
            }
        }
    }

    // Dispatch a single tap as a click at the pointer, or notify the controller.
    private void dispatchTap() {
        // imeVisible is read from the controller at tap time.
        if (controllerEnabled && !trackpadController.imeVisible) {
            trackpadController.notifyTrackpadClick();
        } else {
            Message lbtnMsg = handler.obtainMessage();
            lbtnMsg.what = MSG_TAP_CLICK;
            handler.sendMessage(lbtnMsg);
        }
    }

    /**
     * Reached only when every finger has travelled at least scrollThreshold and the largest has
     * travelled minThreeFingerDistance.
     */
    private void checkThreeFingerScroll(float[] distances) {
        if (distances.length != 3) {
            return;
        }
        // With minThreeFingerDistance 100 the threshold is 80: 85, 90, 110 passes, while 85, 90,
        // 95 fails because the largest is under 100.
        if (distances[0] < scrollThreshold
                || distances[1] < scrollThreshold
                || distances[2] < scrollThreshold) {
           return;
        }

        float max = Math.max(distances[0], distances[1]);
        max = Math.max(max, distances[2]);

        if (max >= minThreeFingerDistance) {
            threeFingerScrollReached = true;
        }
    }

    /**
     * Clears the gesture and cancels the screenshot timer; calls are ignored while no gesture is
     * active.
     */
    private void invalidateThreeFingerGesture(String reason) {
        if (threeFingerActive) {
            AppLog.info(LOG_TAG, "invalidThreeFingerGesture: " + reason);
            threeFingerActive = false;
            removeCallbacks(screenshotRunnable);
            threeFingerDirection = 0;
        }
    }

    /**
     * Runs on the calling thread: the view's thread on ACTION_DOWN, the input thread from
     * resetGesture.
     */
    private void notifyOperateStatus(boolean started) {
        for(OnOperateStatusChangeListener listener: operateStatusListeners) {
            listener.onOperateStatusChange(started);
        }
    }

    /**
     * This constructor leaves context, powerManager and the thresholds unset.
     */
    public TrackPadPanel(Context context) {
        super(context);
    }

    public interface OnOperateStatusChangeListener {
        void onOperateStatusChange(boolean started);
    }

    /**
     * Listeners are cleared on detach, so they must be added again after each attach.
     */
    public void addOperateStatusListener(OnOperateStatusChangeListener listener) {
        operateStatusListeners.add(listener);
    }

    public void removeOperateStatusListener(OnOperateStatusChangeListener listener) {
        operateStatusListeners.remove(listener);
    }

    /**
     * Inflation constructor: it sets up the fields that onFinishInflate and the touch handlers
     * rely on.
     */
    public TrackPadPanel(Context context, AttributeSet attrs ){
        super(context, attrs);
        this.context = context;
        // Read once now; the observer refreshes it while the view is attached.
        reverseMouseButton = readReverseMouseSetting();
        minThreeFingerDistance = context.getResources().getDimensionPixelSize(R.dimen.trackpad_min_three_finger_gesture_dis);
        // For example, 100 px gives 80 px.
        scrollThreshold = minThreeFingerDistance * 4 / 5;
        powerManager = (PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
        TypedArray tArray =context.obtainStyledAttributes(attrs, R.styleable.TrackPadPanel);
        // getColor with default 0 means a missing attribute also selects the mouse-only mode.
        useMode = tArray.getColor(R.styleable.TrackPadPanel_useMode, 0) == 0;
        tArray.recycle();
    }

    /**
     * Called on the final ACTION_UP. It sends the swipe direction only if the gesture is still
     * active and the distance was reached.
     */
    private void handleThreeFingerUp() {
        AppLog.info(LOG_TAG, "handleThreeFingerUp: " + threeFingerDirection
                    + " mThreeFingerGesture :" + threeFingerDirection
                    + " mThreeFingerScrollReach :" + threeFingerScrollReached);
        // Screenshot, up-hold or a failed direction check clear threeFingerActive, so in those
        // cases nothing more is sent here.
        if (threeFingerActive && threeFingerScrollReached) {
            if(threeFingerDirection != 0) {
                trackpadController.sendGesture(threeFingerDirection);
            }
        }
    }

    /**
     * Scales the panel event and queues it for the input thread.
     */
    private void sendPointerEvent(MotionEvent event, int action) {
        // focusedRect is null before the first ACTION_DOWN and after resetGesture, so late calls
        // are dropped.
        if (focusedRect == null) {
            return;
        }
        MotionEvent scaledEvent = buildScaledEvent(event, action);

        Message scaledMsg = handler.obtainMessage();
        scaledMsg.what = MSG_INJECT_EVENT;
        Bundle scaledData = new Bundle();
        scaledData.putParcelable("motionevent", scaledEvent);
        scaledMsg.setData(scaledData);
        handler.sendMessage(scaledMsg);
    }
}
