/*
 * Turns taps, long presses and drags on five on-screen d-pad buttons into key and touch input sent
 * through the shared TrackpadController. A short tap sends one key press. A long press on an arrow
 * starts a repeater on the main looper that resends the key every 50 ms until release. Drags on
 * the center button become a stepped cursor move, a short three-step swipe, or a scroll request to
 * the listener. Each key and touch dispatch is posted to a private HandlerThread that exists only
 * while the view is attached, and the flags moving and repeating stop the self-reposting
 * runnables.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.motorola.readyfor.plugin.appstreaming.R;

import app.input.TrackPadInputManager;
import app.util.AppLog;

public class DpadRootView extends ConstraintLayout implements AirCustomView.CustomViewCallback, ITrackpadView, View.OnClickListener {
    private final TrackpadController controller;

    private AirCustomView dpadUp;
    private AirCustomView dpadStart;
    private AirCustomView dpadEnd;
    private AirCustomView dpadDown;
    private AirCustomView remoteOk;
    private View tooltipsContainer;
    private TextView tooltipsText;


    private TrackPadInputManager listener;

    /**
     * Distance of each swipe built by dispatchScroll; the swipe runs against the drag's sign, so a
     * drag with dx = 5 sends a swipe of -30 on x.
     */
    private final int scrollStep = 30;
    /**
     * Per-tick step passed to moveCursor; it is never reassigned here, so a CursorMover tick moves
     * 2 units, or 4 in fast mode.
     */
    private int mode = 2;
    private HandlerThread inputThread;
    private Handler inputHandler;


    /**
     * Both flags are checked by their runnable before it reposts itself, so clearing one stops a
     * run that is already queued instead of letting it schedule another.
     */
    boolean moving = true;
    boolean repeating = true;

    /**
     * Runs the repeaters and the drag handling, so lastPosition and the flags are only touched on
     * the main thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Position of the last synthetic touch, x then y; seeded from the pointer in startMoving,
     * advanced by each CursorMover tick, and used for the final ACTION_UP in stopCursorMove.
     */
    float[] lastPosition = new float[2];
    DpadRepeater dpadRepeater = new DpadRepeater();
    CursorMover cursorMover = new CursorMover();
    /**
     * Time from elapsedRealtime when the current drag began; CursorMover compares against it to
     * switch fastMode on.
     */
    private long lastTouchTime = 0;
    private boolean fastMode = false;

    /**
     * Sends the key for the stored direction, then reposts itself 50 ms later; setDpadPressed sets
     * the direction before the first post.
     */
    private class DpadRepeater implements Runnable {
        int direction;

        public void setDirection(int direction) {
            this.direction = direction;
        }

        @Override
        public void run() {
            // Checking the flag first lets onLongPressRelease end a chain even when a run is
            // already waiting in the queue.
            if (!repeating) {
                uiHandler.removeCallbacks(dpadRepeater);
                return;
            }

            handleDpadIndex(direction);
            uiHandler.postDelayed(dpadRepeater, 50);
        }
    }

    /**
     * Moves the synthetic touch by the stored delta every 2 ms starting from lastPosition,
     * building each ACTION_MOVE on the main thread and dispatching it on the input thread.
     */
    private class CursorMover implements Runnable {
        private int deltaX;
        private int deltaY;

        public void setDelta(int deltaX, int deltaY) {
            this.deltaX = deltaX;
            this.deltaY = deltaY;
        }

        @Override
        public void run() {
            if (!moving) {
                uiHandler.removeCallbacks(cursorMover);
                return;
            }

            long deltaMagX = deltaX;
            long deltaMagY = deltaY;
            // after being held for 3 seconds the cursor moves twice as fast
            if (!fastMode) {
                // Once true, fastMode stays on until startMoving resets it; a drag begun at t =
                // 1000 ms turns fast on the first tick at or after t = 4000 ms.
                fastMode = SystemClock.elapsedRealtime() - lastTouchTime >= 3000;
            }
            int multiplier = fastMode ? 2 : 1;
            deltaMagX *= multiplier;
            deltaMagY *= multiplier;

            final float newX = lastPosition[0] + deltaMagX;
            final float newY = lastPosition[1] + deltaMagY;

            // The event is built from this tick's newX and newY, so the queued dispatch is not
            // affected by later changes to lastPosition.
            final MotionEvent event = controller.createTouchEvent(MotionEvent.ACTION_MOVE, newX, newY);
            inputHandler.post(() -> controller.dispatchMotionEvent(event));

            // The next tick runs later on this same thread, so updating lastPosition after the
            // post still takes effect before it.
            uiHandler.postDelayed(cursorMover, 2);
            lastPosition[0] = newX;
            lastPosition[1] = newY;
        }
    }

    /**
     * Posted 5000 ms after the tooltip appears; removed when another mode is shown or the view
     * detaches.
     */
    final Runnable hideTooltips = new Runnable() {
        @Override
        public void run() {
            tooltipsContainer.setVisibility(GONE);
        }
    };

    public DpadRootView(Context context) {
        this(context, null);
    }

    public DpadRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DpadRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.controller = TrackpadController.getInstance(context);
    }

    public void setListener(TrackPadInputManager listener) {
        this.listener = listener;
    }

    /**
     * Simulates a swipe from the pointer position in three move steps.
     */
    private void sendSwipeGesture(int dx, int dy) {
        float[] currentPos = controller.getPointerPosition();
        // Division is done in int before the float store, so dx = 31 gives offsets 10 and 20, and
        // dx = -30 gives -10 and -20.
        final float moveX1dx = dx / 3;
        final float moveX2dx = dx * 2 / 3;
        final float moveY1dy = dy / 3;
        final float moveY2dy = dy * 2 / 3;
        final float moveX1 = currentPos[0] + moveX1dx; // 1/3
        final float moveX2 = currentPos[0] + moveX2dx; // 2/3
        final float moveX3 = currentPos[0] + dx; // 3/3
        final float moveY1 = currentPos[1] + moveY1dy; // 1/3
        final float moveY2 = currentPos[1] + moveY2dy; // 2/3
        final float moveY3 = currentPos[1] + dy; // 3/3

        // All coordinates are fixed on the calling thread; the down, three moves and up run inside
        // one runnable, so no other posted input lands between them.
        inputHandler.post(() -> {
            MotionEvent downEvent = controller.createTouchEvent(MotionEvent.ACTION_DOWN, currentPos[0], currentPos[1]);
            controller.dispatchMotionEvent(downEvent);
            MotionEvent moveEvent = controller.createTouchEvent(MotionEvent.ACTION_MOVE, moveX1, moveY1);
            controller.dispatchMotionEvent(moveEvent);
            moveEvent = controller.createTouchEvent(MotionEvent.ACTION_MOVE, moveX2, moveY2);
            controller.dispatchMotionEvent(moveEvent);
            moveEvent = controller.createTouchEvent(MotionEvent.ACTION_MOVE, moveX3, moveY3);
            controller.dispatchMotionEvent(moveEvent);
            MotionEvent upEvent = controller.createTouchEvent(MotionEvent.ACTION_UP, moveX3, moveY3);
            controller.dispatchMotionEvent(upEvent);
        });
    }

    /**
     * Picks the dominant axis of the drag. Equal magnitudes, including a zero delta, become a
     * vertical swipe; dy > 0 gives -30 on y and dy = 0 gives +30. A wider horizontal delta becomes
     * a horizontal swipe against its sign, and a taller vertical delta goes to listener.scroll,
     * true when dy is positive, or is dropped when no listener is set.
     */
    private void dispatchScroll(int dx, int dy) {
        int adx = Math.abs(dx);
        int ady = Math.abs(dy);
        if (adx == ady) {
            sendSwipeGesture(0, dy > 0 ? -scrollStep : scrollStep);
        } else if (adx > ady) {
            sendSwipeGesture(dx > 0 ? -scrollStep : scrollStep, 0);
        } else {
            if (listener != null) {
                listener.scroll(dy > 0);
            }
        }
    }

    /**
     * Presses at the current pointer position, restarts the fast-mode clock and starts a fresh
     * CursorMover chain from that point.
     */
    private void startMoving() {
        lastTouchTime = SystemClock.elapsedRealtime();
        fastMode = false;
        float[] position = controller.getPointerPosition();
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        final MotionEvent moveEvent = controller.createTouchEvent(MotionEvent.ACTION_DOWN, position[0], position[1]);
        inputHandler.post(() -> controller.dispatchMotionEvent(moveEvent));
        lastPosition[0] = position[0];
        lastPosition[1] = position[1];
        // Removing any pending tick first keeps two chains from running at once when a move starts
        // before the previous one was stopped.
        uiHandler.removeCallbacks(cursorMover);
        moving = true;
        uiHandler.post(cursorMover);
    }

    /**
     * Clearing moving makes an already queued tick return; the ACTION_UP is posted after any MOVE
     * already queued on the input thread, so it reaches the controller last.
     */
    private void stopCursorMove() {
        moving = false;
        uiHandler.removeCallbacks(cursorMover);
        MotionEvent moveEvent = controller.createTouchEvent(MotionEvent.ACTION_UP, lastPosition[0], lastPosition[1]);
        inputHandler.post(() -> controller.dispatchMotionEvent(moveEvent));
    }

    /**
     * Uses the same axis choice as dispatchScroll and sets a per-tick delta of mode against the
     * drag's sign; with mode 2, dx = 10 and dy = 3 give deltaX = -2, deltaY = 0.
     */
    private void moveCursor(int dx, int dy, int mode) {
        int deltaX, deltaY;
        int adx = Math.abs(dx);
        int ady = Math.abs(dy);
        if (adx == ady) {
            deltaX = 0;
            deltaY = dy > 0 ? -mode : mode;
        } else if (adx > ady) {
            deltaX = dx > 0 ? -mode : mode;
            deltaY = 0;
        } else {
            deltaX = 0;
            deltaY = dy > 0 ? -mode : mode;
        }
        cursorMover.setDelta(deltaX, deltaY);
        startMoving();
    }

    // direction: 0 up, 1 down, 2 left, 3 right
    private void handleDpadIndex(int direction) {
        // Values outside 0 to 3 send nothing.
        if (direction == 0) {
            handleDpadUp();
        } else if (direction == 2) {
            handleDpadLeft();
        } else if (direction == 3) {
            handleDpadRight();
        } else if (direction == 1) {
            handleDpadDown();
        }
    }

    /**
     * Maps a button id to one key press; this is the only path that sends OK, because
     * setDpadPressed never repeats remote_ok. Unknown ids send nothing.
     */
    private void dispatchDpadId(int id) {
        if (id == R.id.dpad_up) {
            handleDpadUp();
        } else if (id == R.id.dpad_start) {
            handleDpadLeft();
        } else if (id == R.id.remote_ok) {
            handleDpadOk();
        } else if (id == R.id.dpad_end) {
            handleDpadRight();
        } else if (id == R.id.dpad_down) {
            handleDpadDown();
        }
    }

    @Override
    public void onShortClick(View view) {
        // A tap goes through the false branch of setDpadPressed and sends a single press.
        setDpadPressed(view.getId(), false);
    }

    @Override
    public void onLongPress(View view) {
        // A long press on an arrow starts repeating; on remote_ok nothing is sent, since canRepeat
        // stays false.
        setDpadPressed(view.getId(), true);
    }

    @Override
    public void onLongPressRelease(View view) {
        // Clearing the flag and removing the callback together stop both a queued run and one that
        // would repost itself.
        repeating = false;
        uiHandler.removeCallbacks(dpadRepeater);

    }

    private void setDpadPressed(int id, boolean pressed) {
        if (pressed) {
            boolean canRepeat = false;
            if (id == R.id.dpad_up) {
                dpadRepeater.setDirection(0);
                canRepeat = true;
            } else if (id == R.id.dpad_start) {
                dpadRepeater.setDirection(2);
                canRepeat = true;
            } else if (id == R.id.dpad_end) {
                dpadRepeater.setDirection(3);
                canRepeat = true;
            } else if (id == R.id.dpad_down) {
                dpadRepeater.setDirection(1);
                canRepeat = true;
            }
            if (canRepeat) {
                // Set before the post so a flag left false by the previous release does not stop
                // the first run.
                repeating = true;
                uiHandler.post(dpadRepeater);
            }
        } else {
            dispatchDpadId(id);
        }
    }

    /**
     * Down and up are sent together on the input thread, so each call is one complete key tap; the
     * other arrow handlers follow the same pattern.
     */
    private void handleDpadDown() {
        inputHandler.post(() -> {
            AppLog.debug("DpadRootView", "handleDpadDown");
            controller.sendKeyPress(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
            controller.sendKeyPress(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
        });
    }

    private void handleDpadRight() {
        inputHandler.post(() -> {
            AppLog.debug("DpadRootView", "handleDpadRight");
            controller.sendKeyPress(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
            controller.sendKeyPress(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        });
    }

    /**
     * OK goes through sendKeyEvent with the d-pad input source, while the arrows use sendKeyPress.
     */
    private void handleDpadOk() {
        inputHandler.post(() -> {
            AppLog.debug("DpadRootView", "handleDpadOK");
            controller.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_DPAD);
            controller.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, InputDevice.SOURCE_DPAD);
        });
    }

    private void handleDpadLeft() {
        inputHandler.post(() -> {
            AppLog.debug("DpadRootView", "handleDpadLeft");
            controller.sendKeyPress(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
            controller.sendKeyPress(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
        });
    }

    // action: 0 scroll, 1 move, 2 up
    private void handleDpadMotion(int action, int deltaX, int deltaY) {
        // Runs on the main thread through onDrag, the same thread as CursorMover; action values
        // other than 0, 1 and 2 are ignored.
        switch (action) {
            case 1:
                moveCursor(deltaX, deltaY, mode);
                break;
            case 0:
                dispatchScroll(deltaX, deltaY);
                break;
            case 2:
                stopCursorMove();
                break;
        }
    }

    private void handleDpadUp() {
        inputHandler.post(() -> {
            AppLog.debug("DpadRootView", "handleDpadUp");
            controller.sendKeyPress(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
            controller.sendKeyPress(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
        });
    }

    /**
     * Called from onFinishInflate; the inflated layout must hold every id used here, or the
     * callback and listener calls fail on a null view.
     */
    private void bindViews() {
        dpadUp = findViewById(R.id.dpad_up);
        dpadStart = findViewById(R.id.dpad_start);
        dpadEnd = findViewById(R.id.dpad_end);
        dpadDown = findViewById(R.id.dpad_down);
        remoteOk = findViewById(R.id.remote_ok);

        dpadUp.setCustomViewCallback(this);
        dpadStart.setCustomViewCallback(this);
        dpadEnd.setCustomViewCallback(this);
        dpadDown.setCustomViewCallback(this);
        remoteOk.setCustomViewCallback(this);

        tooltipsContainer = findViewById(R.id.remote_tooltips_container);
        tooltipsText = findViewById(R.id.remote_tv_tooltips);

        findViewById(R.id.close).setOnClickListener(this);
    }

    /**
     * A new input thread and handler are created on each attach; inputHandler is null until the
     * first attach, so every handler above requires the view to be attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inputThread = new HandlerThread("ThreadRemoteInput");
        inputThread.setPriority(Thread.MAX_PRIORITY);
        inputThread.start();
        inputHandler = new Handler(inputThread.getLooper());
    }

    /**
     * Stops both runnables before tearing down the input thread, so neither can post to a handler
     * whose looper has quit.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        moving = false;
        repeating = false;
        uiHandler.removeCallbacks(cursorMover);
        uiHandler.removeCallbacks(dpadRepeater);
        if (inputThread == null) {
            return;
        }
        // The null token removes every pending callback and message, so queued key or touch events
        // are dropped rather than sent.
        inputHandler.removeCallbacksAndMessages(null);
        inputThread.quitSafely();
        removeCallbacks(hideTooltips);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public void onClick(View view) {
        // Only the close button registers this view as its click listener.
        if (view.getId() == R.id.close) {
            tooltipsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHelpClick() {
        // Help and mode requests both hide the whole d-pad view.
        setVisibility(View.GONE);
    }

    @Override
    public void onModeClick() {
        setVisibility(View.GONE);
    }

    @Override
    public void onDrag(View view, int action, int deltaX, int deltaY) {
        // Only drags on the center button are handled; posting to the main looper keeps motion
        // handling on the same thread as the runnables.
        if (view.getId() != R.id.remote_ok) {
            AppLog.warn("DpadRootView", "it's not the air center view.");
            return;
        }
        uiHandler.post(() -> handleDpadMotion(action, deltaX, deltaY));
    }

    @Override
    public void onShowCurrentMode(int mode) {
        // The parameter shadows the field mode, which stays unchanged. Mode 2 shows the view,
        // requests portrait orientation and may show the tooltip; any other mode hides it and
        // cancels a pending hide.
        final boolean dpadMode = mode == 2;
        setVisibility(dpadMode ? VISIBLE : GONE);
        if (dpadMode) {
            TrackpadController.getInstance(mContext).notifyRequestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            showTooltipsIfNeeded();
        } else {
            removeCallbacks(hideTooltips);
        }
    }

    private void showTooltipsIfNeeded() {
        // The flag is stored before the tooltip is shown, so it appears at most once while that
        // stored value stays true; any earlier pending hide is cancelled and a new one is set for
        // 5000 ms.
        final boolean hasShown = Prefs.getBoolean(getContext(), Prefs.Key.TRACK_PAD_REMOTE_TOOLTIPS, false);
        if (!hasShown) {
            Prefs.putBoolean(getContext(), Prefs.Key.TRACK_PAD_REMOTE_TOOLTIPS, true);
            tooltipsText.setText(R.string.air_tooltips_scroll_text);
            tooltipsContainer.setVisibility(VISIBLE);
            removeCallbacks(hideTooltips);
            postDelayed(hideTooltips, 5000);
        }
    }
}
