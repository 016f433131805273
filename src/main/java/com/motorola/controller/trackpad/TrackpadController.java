/*
 * Singleton that links the trackpad UI to the desktop core manager. It tracks which display is the
 * external one. It sends synthesized touch events, key events and pointer-icon changes to that
 * display through coreManager, and passes splash-screen, home, guide and gesture requests to an
 * ITrackpadProxy that is set from outside. UI parts register TrackpadStatusListener objects and
 * are told to close, react to clicks, or follow IME and orientation changes. Open state is written
 * under desktop_track_pad_open and watched back through Settings.Secure. The display listener, the
 * settings observer and updateImeVisible all run on one handler and share trackpadActive,
 * desktopImeVisible and externalDisplayId with the public methods.
 */
package com.motorola.controller.trackpad;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.motorola.controller.ITrackpadProxy;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.MotoTaskbarFeature;
import com.motorola.mobiledesktop.chooser.DesktopSplashScreenManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import java.util.ArrayList;

/**
 * The controller of track pad
 */
public class TrackpadController {

    private static final String TAG = "TrackpadController";

    /**
     * Key that setTrackpadOpen and setTrackpadState write through coreManager.putSetting and that
     * trackpadObserver reads back from Settings.Secure.
     */
    private static final String DESKTOP_TRACK_PAD_OPEN = "desktop_track_pad_open";
    private static final String PREF_POINTER_MODE = "PointerMode";
    private static final int POINTER_LEFT_MOUSE = 0;
    /**
     * Of the three states, only STATE_DISMISS makes the observer act. It is also the value read
     * when the key is absent, and setTrackpadState never writes it.
     */
    private static final int STATE_DISMISS = 0;
    private static final int STATE_OPEN = 1;
    private static final int STATE_TRACKPAD_VISIBLE = 2;

    /**
     * Every notify loop walks this list from last to first, so a listener can remove itself inside
     * its callback without the loop skipping another listener.
     */
    private final ArrayList<TrackpadStatusListener> listeners = new ArrayList<>();
    /**
     * Target of every injected event, key, pointer-icon and bounds call. It is set by
     * setExternalDisplayId and reset to INVALID_DISPLAY when that display is removed.
     */
    private int externalDisplayId = Display.INVALID_DISPLAY;

    private final Context context;
    /**
     * Set by setImeOnTrackpad. While true, changes to the phone display's state push 0 or 1 to
     * coreManager for the external display.
     */
    boolean trackpadActive = false;
    /**
     * True only when the most recent updateImeVisible came from the external display and said
     * visible.
     */
    boolean desktopImeVisible = false;
    /**
     * Last IME visibility reported from any display, used to drop repeated updates before
     * listeners hear of them.
     */
    boolean imeVisible = false;
    /**
     * The constructor immediately overrides this initial true through setTrackpadOpen(false).
     */
    private boolean trackpadOpen = true;
    private DisplayManager displayManager;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile TrackpadController instance;
    private final MotoDesktopCoreManager coreManager;
    private DesktopSplashScreenManager chooserManager;

    private ITrackpadProxy trackpadProxy;

    /**
     * Created without a looper, so it binds to the looper of the thread that first calls
     * getInstance. Display callbacks, settings callbacks and updateImeVisible work all run there,
     * one after another.
     */
    private Handler handler = new Handler();

    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {

        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            // Only state changes of the phone's own display matter here, and only when an external
            // display id other than the default has been recorded.
            if (displayId == Display.DEFAULT_DISPLAY && externalDisplayId != Display.DEFAULT_DISPLAY) {
                Display defaultDisplay = displayManager.getDisplay(displayId);
                Display externalDisplay = displayManager.getDisplay(externalDisplayId);
                // getDisplay returns null for an id with no current display, for example
                // INVALID_DISPLAY after a removal, so nothing is updated.
                if (externalDisplay == null) {
                    return;
                }

                int state = defaultDisplay.getState();
                // Example: phone STATE_OFF and external STATE_ON gives true. Both on, or the
                // external display off, takes the else branch.
                boolean isOnlyExternalDisplayOn =
                        externalDisplay.getState() == Display.STATE_ON && state == Display.STATE_OFF;
                if (isOnlyExternalDisplayOn) {
                    // the phone screen is off while the external display stays on.
                    if (trackpadActive) {
                        // Reports 0 while the phone screen is off, the same value setImeOnTrackpad
                        // sends when hiding; the else branch sends 1, the value used when visible.
                        coreManager.updateTrackpadState(externalDisplayId, 0);
                        // close the trackpad while the desktop ime is visible.
                        if (desktopImeVisible) {
                            AppLog.debug(TAG, "close trackpad when desktop ime visible");
                            notifyCloseTrackpad();
                        }
                    }
                } else {
                    if (trackpadActive) {
                        coreManager.updateTrackpadState(externalDisplayId, 1);
                    }
                }
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            AppLog.info(TAG, "onDisplayRemoved :" + displayId);
            // Listeners are told to close while externalDisplayId still holds the removed id.
            // Afterwards the id is cleared and pointer mode and icon are reset.
            if (displayId == externalDisplayId) {
                notifyCloseTrackpad();
                externalDisplayId = Display.INVALID_DISPLAY;
                initPointerMode();
            }
        }
    };

    private final ContentObserver trackpadObserver = new ContentObserver(handler) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A missing key reads as STATE_DISMISS.
            int result = Settings.Secure.getInt(
                    context.getContentResolver(),
                    DESKTOP_TRACK_PAD_OPEN,
                    STATE_DISMISS);
            AppLog.debug(TAG, "mTrackpadObserver result = " + result);
            // The trackpadOpen guard means the dismiss written by setTrackpadOpen(false) does not
            // close again, because that method clears trackpadOpen before writing.
            if (result == STATE_DISMISS && trackpadOpen) {
                notifyCloseTrackpad();
            }
        }
    };

    /**
     * notifyForDescendants is false, so only changes to this exact setting URI arrive.
     */
    private void registerTrackpadObserver() {
        context.getContentResolver()
                .registerContentObserver(
                        Settings.Secure.getUriFor(DESKTOP_TRACK_PAD_OPEN),
                        false,
                        trackpadObserver);
    }

    /**
     * coreManager must be assigned before setTrackpadOpen(false), which writes through it. Every
     * new instance starts dismissed, with the observer registered and pointer mode 0.
     */
    private TrackpadController(@NonNull Context context) {
        this.context = context;
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(displayListener, handler);
        coreManager = MotoDesktopCoreManager.getInstance(context);
        chooserManager = DesktopSplashScreenManager.getInstance(context);
        setTrackpadOpen(false);
        registerTrackpadObserver();
        initPointerMode();
    }

    /**
     * Stores pointer mode 0 in Prefs and clears any custom icon. It runs at construction and again
     * after the external display is removed.
     */
    private void initPointerMode() {
        Prefs.putInt(context, PREF_POINTER_MODE, POINTER_LEFT_MOUSE);
        resetPointerIcon();
    }

    public void notifyAutoLockedClicked() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            TrackpadStatusListener listener = listeners.get(i);
            listener.onAutoLockedClicked();
        }
    }

    public void notifyCloseTrackpad() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            TrackpadStatusListener listener = listeners.get(i);
            listener.closeTrackpad();
        }
    }

    /**
     * notify the observers the trackpad view is clicked.
     */
    public void notifyTrackpadClick() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            TrackpadStatusListener listener = listeners.get(i);
            listener.onTrackpadClick();
        }
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return coreManager.getTrackpadLayoutParams();
    }

    /**
     * With isAidlLevel1Supported the chooser manager refreshes locally. Otherwise the request goes
     * over the proxy; with no proxy it only logs a warning, and a RemoteException is printed and
     * swallowed.
     */
    public void requestDesktopSplashScreen() {
        if (MotoTaskbarFeature.isAidlLevel1Supported) {
            chooserManager.refresh();
        } else {
            if (trackpadProxy == null) {
                Log.w(TAG, "requestShowDesktopSplashScreen failed, mITrackpadProxy is null");
                return;
            }
            try {
                trackpadProxy.requestShowDesktopSplashScreen();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setLaserPointerIcon() {
        // The laser icon is loaded from resources each call and shown on whichever display
        // externalDisplayId currently holds.
        setCustomPointerIcon(PointerIcon.load(context.getResources(), R.drawable.pointer_spot_laser_icon), externalDisplayId, true);
    }

    public void resetPointerIcon() {
        // Passes a null icon, INVALID_DISPLAY and visible=false through the same path as the laser
        // icon.
        setCustomPointerIcon(null, Display.INVALID_DISPLAY, false);
    }

    public int getExternalDisplayId() {
        return this.externalDisplayId;
    }

    public void updateImeVisible(int displayId, boolean visible) {
        // Posted so the update runs on the handler thread in order with the display and settings
        // callbacks that read desktopImeVisible.
        handler.post(() -> {
            if (externalDisplayId == displayId) {
                desktopImeVisible = visible;
                boolean isDefaultDisplayOff =
                        displayManager.getDisplay(Display.DEFAULT_DISPLAY).getState() == Display.STATE_OFF;
                // Same close rule as in onDisplayChanged, reached from the IME side: phone display
                // off and IME up on the external display.
                if (isDefaultDisplayOff && desktopImeVisible) {
                    notifyCloseTrackpad();
                }
            } else {
                // An update from any other display clears the external-IME flag, whatever its
                // visibility.
                desktopImeVisible = false;
            }

            // Compared with the last value from any display. Example: external reports true, then
            // the phone reports true; desktopImeVisible becomes false but listeners hear nothing
            // new.
            if (imeVisible == visible) {
                return;
            }
            AppLog.debug(TAG, "updateImeVisible displayId : " + displayId
                    + "; visible :" + visible);
            imeVisible = visible;
            // Listeners are only told when the recorded external id is not DEFAULT_DISPLAY.
            if (externalDisplayId != Display.DEFAULT_DISPLAY) {
                notifyImeVisibleChanged(displayId, visible);
            }
        });
    }

    public void setImeOnTrackpad(boolean visible) {
        // With an external id recorded, the flag follows the argument and coreManager gets 1 or 0.
        // Otherwise an active trackpad is cleared and listeners are told to close.
        if (externalDisplayId != Display.DEFAULT_DISPLAY) {
            trackpadActive = visible;
            coreManager.updateTrackpadState(externalDisplayId,
                    visible ? 1 : 0);
        } else if (trackpadActive) {
            trackpadActive = false;
            notifyCloseTrackpad();
        }
    }

    public void setTrackpadOpen(boolean open) {
        AppLog.debug(TAG, "setTrackpadOpen open = " + open);
        // Set before the write so the observer callback triggered by this write already sees the
        // new value.
        trackpadOpen = open;
        coreManager.putSetting(
                1,
                DESKTOP_TRACK_PAD_OPEN,
                open ? STATE_OPEN : STATE_DISMISS);
    }
    
    /**
     * Note the inversion. open=true tells listeners the IME is not on the trackpad, writes
     * STATE_TRACKPAD_VISIBLE and deactivates. open=false writes STATE_OPEN and activates. Neither
     * case writes STATE_DISMISS.
     */
    public void setTrackpadState(boolean open) {
        boolean trackpadVisible = !open;
        notifyImeOnTrackpad(trackpadVisible);
        coreManager.putSetting(
                1,
                DESKTOP_TRACK_PAD_OPEN,
                open ? STATE_TRACKPAD_VISIBLE : STATE_OPEN);
        setImeOnTrackpad(trackpadVisible);
    }

    /**
     * Double-checked locking. Only the application context is kept, and the context passed on
     * later calls is ignored.
     */
    public static TrackpadController getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (TrackpadController.class) {
                if (instance == null) {
                    instance = new TrackpadController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Remove the trackpadStatusListener.
     */
    public void removeStatusListener(TrackpadStatusListener listener) {
        // Removes one matching entry; a listener added twice stays registered once.
        listeners.remove(listener);
    }

    /**
     * Set the id of the external display.
     */
    public void setExternalDisplayId(int externalDisplayId) {
        // This only records the id; nothing else is refreshed here.
        AppLog.info(TAG, "setExternalDisplayId :" + externalDisplayId);
        this.externalDisplayId = externalDisplayId;
    }

    private void notifyImeVisibleChanged(int displayId, boolean visible) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            TrackpadStatusListener listener = listeners.get(i);
            listener.onImeVisibleChanged(displayId, visible);
        }
    }

    /**
     * @return return the bounds of external display.
     */
    public Rect getExternalDisplayBounds() {
        // getPointerPosition falls back to the centre of these bounds. A null or empty Rect leaves
        // that fallback at (0, 0).
        return coreManager.getDisplayBounds(externalDisplayId);
    }

    public void notifyRequestOrientation(int requestedOrientation) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            TrackpadStatusListener listener = listeners.get(i);
            listener.updateRequestOrientation(requestedOrientation);
        }
    }

    public void requestNavGuide(boolean visible) {
        // Same pattern as the other proxy calls: log and return without a proxy, print and swallow
        // a RemoteException.
        if (trackpadProxy == null) {
            Log.w(TAG, "requestNavTrackpadGuide failed, mITrackpadProxy is null");
            return;
        }
        try {
            trackpadProxy.requestNavTrackpadGuide(visible);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void goBackToHome() {
        if (trackpadProxy == null) {
            Log.w(TAG, "handleAirRemoteHome failed, mITrackpadProxy is null");
            return;
        }
        try {
            trackpadProxy.requestBackToHome();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean hasExternalDisplay() {
        // The default display never counts. Any other id needs an existing Display whose getType()
        // returns 3.
        if (externalDisplayId == Display.DEFAULT_DISPLAY) {
            return false;
        }

        Display m2mDisplay = displayManager.getDisplay(externalDisplayId);
        return m2mDisplay != null && m2mDisplay.getType() == 3;
    }

    /**
     * Builds a one-pointer finger event at (x, y) with down time and event time both now, pressure
     * and size 1, and injects it on the external display. createTouchEvent builds the same event
     * but returns it instead.
     */
    public void injectPointerEvent(int action, float x, float y) {
        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[1];
        pointerProperties[0] = new MotionEvent.PointerProperties();
        pointerProperties[0].clear();
        pointerProperties[0].id = 0;
        pointerProperties[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[1];
        pointerCoords[0] = new MotionEvent.PointerCoords();
        pointerCoords[0].clear();
        pointerCoords[0].x = x;
        pointerCoords[0].y = y;
        pointerCoords[0].pressure = 1.0f;
        pointerCoords[0].size = 1.0f;
        MotionEvent event = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                action,
                1,
                pointerProperties,
                pointerCoords,
                0,
                0,
                1.0f,
                1.0f,
                0,
                0,
                InputDevice.SOURCE_TOUCHSCREEN,
                262144);
        coreManager.injectInputEvent(event, externalDisplayId);
    }

    public float[] getPointerPosition() {
        float[] result = coreManager.getPointerPosition(externalDisplayId);
        float x = result[0];
        float y = result[1];

        float[] position = new float[2];
        // An exact (0, 0) from coreManager is treated as no position yet. Example: bounds left 0,
        // top 0, 1920×1080 give (960, 540). Width and height are halved with integer division
        // before being widened to float.
        if (x == 0 && y == 0) {
            Rect rect = getExternalDisplayBounds();
            if (rect != null && !rect.isEmpty()) {
                position[0] = rect.left + rect.width() / 2;
                position[1] = rect.top + rect.height() / 2;
            }
        } else {
            position[0] = x;
            position[1] = y;
        }

        AppLog.debug(TAG, "getPointerPosition x = " + position[0] + "; x = " + position[1]);
        return position;
    }

    public void setTrackpadProxy(ITrackpadProxy trackpadProxy) {
        this.trackpadProxy = trackpadProxy;
    }

    public void addStatusListener(TrackpadStatusListener trackpadStatusListener) {
        listeners.add(trackpadStatusListener);
    }

    public void notifyImeOnTrackpad(boolean visible) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            TrackpadStatusListener listener = listeners.get(i);
            listener.updateImeOnTrackpad(visible);
        }
    }

    public void reportTrackpadState(boolean shown) {
        if (trackpadProxy == null) {
            Log.w(TAG, "onTrackpadStateChanged failed, mITrackpadProxy is null");
            return;
        }
        try {
            trackpadProxy.onTrackpadStateChanged(shown);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendKeyEvent(int action, int code, int source) {
        long now = SystemClock.uptimeMillis();
        // Repeat count, meta state and scan code are 0, the device is VIRTUAL_KEYBOARD and the
        // flags are 72. The source comes from the caller, and both event times are now.
        KeyEvent keyEvent = new KeyEvent(now, now, action, code, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 72, source);
        coreManager.sendKeyEvent(keyEvent, externalDisplayId);
    }

    public void sendKeyPress(int action, int code) {
        // Uses SOURCE_KEYBOARD as the source.
        sendKeyEvent(action, code, InputDevice.SOURCE_KEYBOARD);
    }

    public void dispatchMotionEvent(MotionEvent event) {
        // The event goes unchanged to the external display; the caller keeps ownership of the
        // MotionEvent.
        coreManager.injectInputEvent(event, externalDisplayId);
    }

    public MotionEvent createTouchEvent(int action, float x, float y) {
        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[1];
        pointerProperties[0] = new MotionEvent.PointerProperties();
        pointerProperties[0].clear();
        pointerProperties[0].id = 0;
        pointerProperties[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[1];
        pointerCoords[0] = new MotionEvent.PointerCoords();
        pointerCoords[0].clear();
        pointerCoords[0].x = x;
        pointerCoords[0].y = y;
        pointerCoords[0].pressure = 1.0f;
        pointerCoords[0].size = 1.0f;
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                1, pointerProperties, pointerCoords, 0, 0, 1.0f, 1.0f,
                0, 0, InputDevice.SOURCE_TOUCHSCREEN, 262144);
    }

    public float getPointerDistance(MotionEvent event, int pointerIndex, int pointerIndex2) {
        float x = event.getX(pointerIndex);
        float x2 = event.getX(pointerIndex2);
        float y = event.getY(pointerIndex);
        float y2 = event.getY(pointerIndex2);
        // Euclidean distance between two pointers of one event. Example: (0, 0) and (3, 4) give 5.
        return (float) Math.sqrt(Math.pow(x - x2, 2.0d) + Math.pow(y - y2, 2.0d));
    }

    public int getDisplayRotation() {
        // Rotation of the phone's own display, not the external one.
        return displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRotation();
    }

    public void sendGesture(int flag) {
        if (trackpadProxy == null) {
            Log.w(TAG, "handleGesture failed, mITrackpadProxy is null");
            return;
        }
        try {
            // Unlike the other proxy calls, this catches every Exception, not only
            // RemoteException.
            trackpadProxy.handleGesture(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCustomPointerIcon(PointerIcon icon, int displayId, boolean visible) {
        AppLog.debug(TAG, "setCustomPointerIcon: " + displayId + " enable: " + visible);
        // All pointer-icon changes pass through here and are logged.
        coreManager.setCustomPointerIcon(icon, displayId, visible);
    }

    /**
     * Observers that listen to the status of the trackpad.
     */
    public interface TrackpadStatusListener {
        /**
         * Called when the trackpad is clicked.
         */
        default void onTrackpadClick() {
        }

        /**
         * Called on external display removal, on a dismiss in the settings observer, when the IME
         * shows on the external display with the phone off, and from setImeOnTrackpad when no
         * external id is recorded.
         */
        default void closeTrackpad() {
        }

        default void updateImeOnTrackpad(boolean visible) {
        }

        default void onImeVisibleChanged(int displayId, boolean visible) {
        }

        default void updateRequestOrientation(int requestedOrientation) {
        }

        default void onAutoLockedClicked() {
        }
    }
}
