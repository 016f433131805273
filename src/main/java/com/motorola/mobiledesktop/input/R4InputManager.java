/*
 * Creates virtual touch screen, keyboard and mouse devices through an input HAL service, writes
 * events into them and hands out integer handles, where 0 means no device was made. Every HAL call
 * goes through connect(), which fetches the service lazily and forgets it when its binder dies, so
 * the next call reconnects. The emit methods use their display id only to record the last input
 * display; their events go to the one stored keyboard or mouse handle, which the create calls
 * replace and the destroy calls clear. The input, display, USB and device flags are only kept in
 * maps, while touch mode and forced mouse-up are read from shared preferences.
 */
package com.motorola.mobiledesktop.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IHwBinder;
import android.util.SparseBooleanArray;
import android.view.Display;

import app.util.AppLog;

import java.util.ArrayList;

import motorola.hardware.input.V1_0.IClientToken;
import motorola.hardware.input.V1_0.IMotInput;
import motorola.hardware.input.V1_0.InputEvent;
import motorola.hardware.input.V1_0.InputId;
import motorola.hardware.input.V1_0.InputSetup;

/**
 * Virtual input devices of the R4 connection (touch screen, keyboard and mouse) through the
 * motorola.hardware.input@1.0 input HAL. A device handle of 0 means no device.
 */
public class R4InputManager {
    private static final String TAG = "R4InputManager";
    private static final String PREFS = "r4_input";
    private static final String KEY_TOUCH_MODE = "touch_mode";
    private static final String KEY_MOUSE_UP_FORCED = "mouse_up_forced";

    private static final short EV_SYN = 0;
    private static final short EV_KEY = 1;
    private static final short EV_REL = 2;
    private static final short EV_ABS = 3;
    private static final short BTN_LEFT = 272;
    private static final short BTN_RIGHT = 273;
    private static final short BTN_MIDDLE = 274;
    private static final short BTN_TOUCH = 330;
    private static final short REL_WHEEL = 8;
    private static final short ABS_X = 0;
    private static final short ABS_Y = 1;
    private static final short KEY_MAX = 0x2ff;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile R4InputManager sInstance;

    private final Context mContext;
    private IMotInput mMotInput;
    private final IClientToken mClientToken = new IClientToken.Stub() {};
    /**
     * Clears the cached service under the same lock that connect() holds, so the next HAL call
     * fetches a fresh service instead of using a dead one.
     */
    private final IHwBinder.DeathRecipient mDeathRecipient = cookie -> {
        AppLog.error(TAG, "input hal died");
        synchronized (R4InputManager.this) {
            mMotInput = null;
        }
    };
    /**
     * Handle of the keyboard made by the last createKeyboard; 0 after that keyboard is destroyed
     * or when its creation failed.
     */
    private int mKeyboard = 0;
    private int mMouse = 0;
    /**
     * Set by a successful touch screen creation and by every emit call, whether or not the event
     * is actually delivered.
     */
    private int mInputDisplayId = Display.INVALID_DISPLAY;
    /**
     * These four maps hold the last value given to the matching setter for each key; a later put
     * for the same key overwrites it.
     */
    private final SparseBooleanArray mInputStates = new SparseBooleanArray();
    private final SparseBooleanArray mDisplayStates = new SparseBooleanArray();
    private final SparseBooleanArray mUsbInputEnabled = new SparseBooleanArray();
    private final SparseBooleanArray mDeviceEnabled = new SparseBooleanArray();

    /**
     * Only the first caller's context is used; contexts passed to later calls are ignored.
     */
    public static R4InputManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (R4InputManager.class) {
                if (sInstance == null) {
                    sInstance = new R4InputManager(context);
                }
            }
        }
        return sInstance;
    }

    private R4InputManager(Context context) {
        // The application context is kept so the singleton never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    /** Connects to the input HAL ahead of the first device. */
    public void start() {
        connect();
    }

    /**
     * Synchronized so only one thread fetches and links the service. Returns null when no service
     * could be had; callers then return 0 or do nothing, and the next call tries again.
     */
    private synchronized IMotInput connect() {
        if (mMotInput == null) {
            try {
                mMotInput = IMotInput.getService(true);
                if (mMotInput != null) {
                    // Registers the death recipient so a dead service is dropped from the cache.
                    mMotInput.linkToDeath(mDeathRecipient, 0);
                }
            } catch (Exception e) {
                AppLog.error(TAG, "input hal unavailable: " + e);
                mMotInput = null;
            }
        }
        return mMotInput;
    }

    /**
     * Opens a handle, enables the event codes, describes the device and then creates it. Each row
     * of enables holds an event type followed by its codes, e.g. {EV_ABS, ABS_X, ABS_Y} becomes
     * enable(fd, 3, [0, 1]). Any failure returns 0.
     */
    private int openDevice(String name, short product, short[][] enables) {
        IMotInput hal = connect();
        if (hal == null) {
            return 0;
        }
        try {
            int fd = hal.deviceOpen(mClientToken);
            // A zero or negative handle counts as failure.
            if (fd <= 0) {
                return 0;
            }
            for (short[] enable : enables) {
                ArrayList<Short> codes = new ArrayList<>();
                for (int i = 1; i < enable.length; i++) {
                    codes.add(enable[i]);
                }
                hal.enable(fd, enable[0], codes);
            }
            InputSetup setup = new InputSetup();
            InputId id = new InputId();
            id.busType = 6; // BUS_VIRTUAL
            id.vendor = (short) 0x22b8;
            id.product = product;
            setup.inputId = id;
            byte[] nameBytes = name.getBytes();
            // Copies at most one byte fewer than the name field holds, so a long name is cut and
            // the last byte keeps its zero from the new array.
            System.arraycopy(nameBytes, 0, setup.name, 0, Math.min(nameBytes.length, setup.name.length - 1));
            if (!hal.create(fd, setup)) {
                // Closes the opened handle when creation fails, so no half-made device stays open.
                hal.deviceClose(fd);
                return 0;
            }
            return fd;
        } catch (Exception e) {
            AppLog.error(TAG, "open " + name + " failed: " + e);
            return 0;
        }
    }

    /**
     * A 0 handle is skipped, but connect() runs first and may reconnect to the HAL even when there
     * is nothing to close.
     */
    private void closeDevice(int fd) {
        IMotInput hal = connect();
        if (fd == 0 || hal == null) {
            return;
        }
        try {
            hal.deviceClose(fd);
        } catch (Exception e) {
            AppLog.error(TAG, "close failed: " + e);
        }
    }

    /**
     * Each argument is a {type, code, value} triple. A sync event is added at the end so the batch
     * is sent as one frame; e.g. updateMousePosition with 100 and 200 sends ABS_X 100, ABS_Y 200
     * and then the sync event.
     */
    private void emit(int fd, short[]... events) {
        IMotInput hal = connect();
        if (fd == 0 || hal == null) {
            return;
        }
        ArrayList<InputEvent> list = new ArrayList<>();
        for (short[] e : events) {
            list.add(event(e[0], e[1], e[2]));
        }
        list.add(event(EV_SYN, (short) 0, 0));
        try {
            hal.emit(fd, list);
        } catch (Exception e) {
            AppLog.error(TAG, "emit failed: " + e);
        }
    }

    private static InputEvent event(short type, short code, int value) {
        InputEvent event = new InputEvent();
        event.type = type;
        event.code = code;
        event.value = value;
        return event;
    }

    /** Touch screen of the given display, sized to it; returns its handle. */
    public int createInputDevice(int displayId, int width, int height) {
        // The touch screen reports BTN_TOUCH and absolute X/Y; width and height appear only in the
        // device name. The handle is not stored here, so the caller must keep it for
        // destroyInputDevice.
        int fd = openDevice("r4 touchscreen " + width + "x" + height, (short) 0x0001,
                new short[][]{{EV_KEY, BTN_TOUCH}, {EV_ABS, ABS_X, ABS_Y}});
        if (fd != 0) {
            mInputDisplayId = displayId;
        }
        AppLog.debug(TAG, "createInputDevice display:" + displayId + " fd:" + fd);
        return fd;
    }

    public void destroyInputDevice(int deviceId) {
        closeDevice(deviceId);
    }

    public int registerTouchScreen(int displayId, int width, int height) {
        return createInputDevice(displayId, width, height);
    }

    public void unregisterTouchScreen(int token) {
        destroyInputDevice(token);
    }

    public int createKeyboard() {
        // Index 0 holds the event type and indexes 1 to KEY_MAX hold the codes 1 to 0x2ff, the row
        // layout openDevice expects, so every code in that range is enabled.
        short[] keys = new short[KEY_MAX + 1];
        keys[0] = EV_KEY;
        for (short code = 1; code <= KEY_MAX; code++) {
            keys[code] = code;
        }
        // Overwrites the stored handle; it becomes 0 when the device could not be made.
        mKeyboard = openDevice("r4 keyboard", (short) 0x0002, new short[][]{keys});
        return mKeyboard;
    }

    public void destroyKeyboard(int device) {
        closeDevice(device);
        // The stored handle is cleared only when it is the one being closed, so closing an older
        // handle keeps the current keyboard working.
        if (device == mKeyboard) {
            mKeyboard = 0;
        }
    }

    public int createMouse() {
        mMouse = openDevice("r4 mouse", (short) 0x0003, new short[][]{
                {EV_KEY, BTN_LEFT, BTN_RIGHT, BTN_MIDDLE}, {EV_REL, REL_WHEEL}, {EV_ABS, ABS_X, ABS_Y}});
        return mMouse;
    }

    public void destroyMouse(int device) {
        closeDevice(device);
        if (device == mMouse) {
            mMouse = 0;
        }
    }

    public void emitKeyboardKeyEvent(int displayId, short keyCode, boolean keyDown) {
        mInputDisplayId = displayId;
        // The value is 1 for a press and 0 for a release; nothing is sent when no keyboard is
        // open.
        emit(mKeyboard, new short[]{EV_KEY, keyCode, (short) (keyDown ? 1 : 0)});
    }

    public void emitMouseButtonEvent(int displayId, short button, int x, int y, boolean keyDown) {
        mInputDisplayId = displayId;
        // The coordinates are cast to short, so values above 32767 wrap, e.g. 40000 becomes
        // -25536. The position is sent before the button in the same batch.
        emit(mMouse, new short[]{EV_ABS, ABS_X, (short) x}, new short[]{EV_ABS, ABS_Y, (short) y},
                new short[]{EV_KEY, button, (short) (keyDown ? 1 : 0)});
    }

    public void emitMouseWheelEvent(int displayId, boolean scrollUp) {
        mInputDisplayId = displayId;
        // Sends one wheel step per call: +1 for up, -1 for down.
        emit(mMouse, new short[]{EV_REL, REL_WHEEL, (short) (scrollUp ? 1 : -1)});
    }

    public void updateMousePosition(int displayId, int x, int y) {
        mInputDisplayId = displayId;
        emit(mMouse, new short[]{EV_ABS, ABS_X, (short) x}, new short[]{EV_ABS, ABS_Y, (short) y});
    }

    /** The display that last received input, or INVALID_DISPLAY (-1). */
    public int getInputDisplayId() {
        return mInputDisplayId;
    }

    public void setInputState(int type, boolean active) {
        mInputStates.put(type, active);
    }

    public void setDisplayState(int type, boolean on) {
        mDisplayStates.put(type, on);
    }

    public void setUsbInputEnabled(int mask, boolean enabled) {
        mUsbInputEnabled.put(mask, enabled);
    }

    public void setDeviceEnabled(int type, boolean enabled) {
        mDeviceEnabled.put(type, enabled);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isTouchModeEnabled() {
        // Only a stored 1 counts as enabled; any other value, including the default 0 when nothing
        // is stored, means disabled.
        return prefs().getInt(KEY_TOUCH_MODE, 0) == 1;
    }

    public void setTouchMode(int mode) {
        // The raw mode is stored as given; apply() writes to disk in the background, but later
        // reads see the new value at once.
        prefs().edit().putInt(KEY_TOUCH_MODE, mode).apply();
    }

    public boolean isMouseUpForced() {
        return prefs().getBoolean(KEY_MOUSE_UP_FORCED, false);
    }
}
