/*
 * Bridges remote desktop client input and pointer state to the local device. Key and motion events
 * are queued on a private handler thread and injected through MotoDesktopCoreManager on the
 * display that is current when each one is handled, while mouse and keyboard events go to
 * R4InputManager on mDisplayId. Pointer icon type, display and reset callbacks from the core
 * service, along with pointer-size setting changes, drive native code that draws the remote
 * pointer, and mPointerIconIds tracks which icon types native code already holds.
 * handleClientConnectionStateChanged must run on connect to reset native pointer state, load icons
 * and register the settings observer, and on disconnect it undoes this. mDisplayId,
 * mPointerDisplayId, mRemotePointer and mPointerSize are shared by binder callbacks, public entry
 * points and native calls.
 */
package com.motorola.mobiledesktop;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IHwBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import app.core.FeatureGate;
import app.core.MouseEvent;
import app.util.AppLog;
import compat.SettingsHelper;

import com.motorola.mobiledesktop.core.IContentObserver;
import com.motorola.mobiledesktop.core.IRdpPointerStateChangedListener;
import com.motorola.mobiledesktop.input.R4InputManager;
import com.motorola.mobiledesktop.utils.PointerIcon;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.HashSet;

import motorola.hardware.input.V1_0.IClientToken;
import motorola.hardware.input.V1_0.IMotInput;
import motorola.hardware.input.V1_0.InputEvent;
import motorola.hardware.input.V1_0.InputSetup;

import org.greenrobot.eventbus.EventBus;

public class RdpInputManager {

    private static final String TAG = "RdpInputManager";

    /**
     * Pointer size levels. updatePointerSize lowers LARGEST to LARGE and LARGE to DEFAULT when
     * native code reports too small a maximum, and getPointerIconResId picks the style that
     * matches the level.
     */
    private static final int POINTER_SIZE_DEFAULT = 1;
    private static final int POINTER_SIZE_LARGE = 2;
    private static final int POINTER_SIZE_LARGEST = 3;

    /**
     * Message codes for mHandler. Each message is handled on the RdpInputThread in send order,
     * except those sent with a delay.
     */
    private static final int MSG_CODE_KEY_EVENT = 0x01;
    private static final int MSG_CODE_MOTION_EVENT = 0x02;
    private static final int MSG_CODE_HIDE_CLIENT_POINTER = 0x03;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile RdpInputManager sInstance;
    private Context mContext;
    /**
     * Icon types already loaded into native code. The set is cleared whenever nativeResetPointer
     * runs, so the next setRemotePointer loads the icon again.
     */
    private HashSet<Integer> mPointerIconIds;
    private R4InputManager mR4InputManager;
    /**
     * Last icon index applied from mapIconType. It is reapplied after each reset and set back to 0
     * on disconnect, and 0 selects the arrow attribute.
     */
    private int mRemotePointer = 0;
    /**
     * Stays LARGE until updatePointerSize runs on connect, on a pointer reset or on a settings
     * change.
     */
    private int mPointerSize = POINTER_SIZE_LARGE;
    /**
     * Written only at the end of handleClientConnectionStateChanged. It gates onClientRotated and
     * the icon reload in onRdpPointerPositionReset.
     */
    private boolean mClientConnected = false;
    /**
     * Display that mouse and keyboard events are emitted on, and the one compared with
     * mPointerDisplayId. It follows the pointer display only when that display is active, or when
     * it is the default display in mirror mode.
     */
    private int mDisplayId = Display.INVALID_DISPLAY;
    private int mPointerDisplayId = Display.INVALID_DISPLAY;

    /**
     * Device handles from R4InputManager. 0 means no device, and the destroy methods return early
     * on 0, so a second destroy does nothing.
     */
    private int mMouseDevice = 0;
    private int mKeyboardDevice = 0;

    /**
     * Flipped by onClientResume and onClientSuspend, so each runs its body only once per change.
     * Disconnect resets it to false.
     */
    private boolean mSuspended = false;
    private Handler mHandler;
    private com.motorola.mobiledesktop.core.IRdpPointerStateChangedListener
        mPointerStateListener;
    private IContentObserver mContentObserver;

    /**
     * Input HAL proxy, fetched lazily by connectMotInput and kept for later calls.
     */
    private IMotInput mMotInput = null;

    /**
     * Token object handed to deviceOpen.
     */
    private IClientToken mClientToken = new IClientToken.Stub(){};
    /**
     * Only logs the HAL death.
     */
    private IHwBinder.DeathRecipient mDeathRecipient = new IHwBinder.DeathRecipient() {
        @Override
        public void serviceDied(long cookie) {
            AppLog.error(TAG, "native service died");
        } };

    /**
     * The first call fixes the context. Later calls return the same instance whatever context they
     * pass.
     */
    public static RdpInputManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RdpInputManager.class) {
                if (sInstance == null) {
                    sInstance = new RdpInputManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * On connect, this decides whether setShowPointer shows the device pointer.
     */
    public boolean isRdpEnabled() {
        return RdpSettingsUtils.isDevicePointerShown(mContext);
    }

    private RdpInputManager(Context context) {
        init(context);
    }

    /**
     * Returns true when R4InputManager hands back a nonzero handle. The handle is stored even when
     * it is 0.
     */
    private boolean createKeyboard() {
        mKeyboardDevice = mR4InputManager.createKeyboard();
        AppLog.info(TAG, "createKeyboard: " + mKeyboardDevice);
        return mKeyboardDevice != 0;
    }

    private boolean createMouse() {
        mMouseDevice = mR4InputManager.createMouse();
        AppLog.info(TAG, "createMouse: " + mMouseDevice);
        return mMouseDevice != 0;
    }

    private void destroyKeyboard() {
        if (mKeyboardDevice == 0) return;

        AppLog.info(TAG, "destroyKeyboard");
        mR4InputManager.destroyKeyboard(mKeyboardDevice);
        mKeyboardDevice = 0;
    }

    private void destroyMouse() {
        if (mMouseDevice == 0) return;

        AppLog.info(TAG, "destroyMouse");
        mR4InputManager.destroyMouse(mMouseDevice);
        mMouseDevice = 0;
    }

    /**
     * The keyboard, button, wheel and position emitters all target mDisplayId, which follows the
     * pointer display.
     */
    private void emitKeyboardKeyEvent(short keyEvent, boolean keyDown) {
        mR4InputManager.emitKeyboardKeyEvent(mDisplayId, keyEvent, keyDown);
    }

    private void emitMouseButtonEvent(short keyEvent, int x, int y, boolean keyDown) {
        // on R4 connections the left button (272) may be sent as the right button (273)
        if (ScreenManager.getInstance(mContext).isR4Connection() && keyEvent == 272
                && R4InputManager.getInstance(mContext).isMouseUpForced()) {
            keyEvent = 273;
        }
        mR4InputManager.emitMouseButtonEvent(mDisplayId, keyEvent, x, y, keyDown);
    }

    private void emitMouseWheelEvent(boolean scrollUp) {
        mR4InputManager.emitMouseWheelEvent(mDisplayId, scrollUp);
    }
    private void updateMousePosition(int x, int y) {
        mR4InputManager.updateMousePosition(mDisplayId, x, y);
    }

    private boolean isSupportAppStreaming() {
        return DesktopCoreFeature.isAppStreamCapabilityEnabled;
    }

    /**
     * Runs only when the app-streaming capability is absent. It waits 100 ms before moving the
     * pointer, and an interrupted sleep still goes on to set the position.
     */
    private void setDevicePointerPosition(int x, int y) {
        if (!isSupportAppStreaming()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {

            }
            MotoDesktopCoreManager.getInstance(mContext).setPointerPosition(x, y);
            AppLog.debug(TAG, "setDevicePointerPosition: <" + x + ", " + y + ">");
        }
    }

    private void setShowPointer(boolean showPointer) {
        MotoDesktopCoreManager.getInstance(mContext).setShowPointer(showPointer);
        AppLog.debug(TAG, "setShowPointer: " + showPointer);
    }

    private boolean useNewInputDeviceName() {
        return DesktopCoreFeature.isAidlLevel67Supported;
    }

    /**
     * Reads the size from the newest core API level available, or uses DEFAULT, then caps it by
     * the native maximum. The two checks cascade. With LARGEST and a maximum of 50, the first
     * check drops it to LARGE (50 < 128) and the second to DEFAULT (50 < 64). With a maximum of
     * 100 it stops at LARGE.
     */
    private void updatePointerSize() {
        if (DesktopCoreFeature.isAidlLevel38Supported) {
            mPointerSize = MotoDesktopCoreManager.getInstance(mContext).getRemotePointerIconSize();
        } else if (DesktopCoreFeature.isAidlLevel12Supported) {
            mPointerSize = MotoDesktopCoreManager.getInstance(mContext).getPointerIconSize();
        } else {
            mPointerSize = POINTER_SIZE_DEFAULT;
        }
        int maxSize = nativeGetSupportedMaxPointerSize();
        AppLog.debug(TAG, "pointer icon size: " + mPointerSize + " supported max size: " + maxSize);
        if (mPointerSize == POINTER_SIZE_LARGEST && maxSize < 128) {
            mPointerSize = POINTER_SIZE_LARGE;
        }
        if (mPointerSize == POINTER_SIZE_LARGE && maxSize < 64) {
            mPointerSize = POINTER_SIZE_DEFAULT;
        }
    }

    /**
     * Callers set this directly, and onRdpPointerDisplayChanged may overwrite it later.
     */
    public void setDisplayId(int displayId) {
        mDisplayId = displayId;
    }
    /**
     * Runs once, from the private constructor. Only the application context is kept, so the
     * long-lived singleton holds no shorter-lived context.
     */
    private void init(Context context) {
        mContext = context.getApplicationContext();
        mR4InputManager = R4InputManager.getInstance(context);

        HandlerThread handlerThread = new HandlerThread("RdpInputThread");
        handlerThread.start();
        // Handles queued input on the background thread. The target display is read from
        // ScreenManager when each message is handled, not when it was sent, and it is used instead
        // of mDisplayId.
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ScreenManager screenManager = ScreenManager.getInstance(mContext);
                int displayId = screenManager.getCurrentDisplayId();
                switch (msg.what) {
                    case MSG_CODE_KEY_EVENT:
                        // As packed by sendKeyEvent, arg1 carries the down flag, arg2 the meta
                        // state and obj the boxed key code. Down and event times are left at 0.
                        int action = msg.arg1 != 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
                        int metaState = msg.arg2;
                        int keyCode = (int) msg.obj;

                        KeyEvent event = new KeyEvent(0, 0, action, keyCode, 0, metaState);
                        MotoDesktopCoreManager.getInstance(mContext).injectKeyEvent(event, displayId);
                        break;

                    case MSG_CODE_MOTION_EVENT:
                        Bundle bundle = msg.getData();
                        int actionType = bundle.getInt("action_type");
                        int x = bundle.getInt("x");
                        int y = bundle.getInt("y");
                        // Single-pointer event, with the current uptime used as both down time and
                        // event time.
                        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(), actionType, x, y, 0);
                        MotoDesktopCoreManager.getInstance(mContext).injectMotionEvent(motionEvent, displayId);
                        break;
                    case MSG_CODE_HIDE_CLIENT_POINTER:
                        nativeHideClientPointer();
                        break;
                }
            }
        };
        mPointerIconIds = new HashSet<Integer>();
        // Listeners are built before nativeInit, but the pointer listener is only registered once
        // the core service connects.
        registerListeners();
        nativeInit();
    }

    /**
     * Builds the core-service pointer listener and ties its registration to service connection, so
     * every connect registers it again.
     */
    private void registerListeners() {
        mPointerStateListener = new com.motorola.mobiledesktop.core.IRdpPointerStateChangedListener.Stub() {

            @Override
            public void onRdpPointerIconTypeChanged(int type) {
                // Unknown remote types map to 0. The icon is applied only while the pointer is on
                // the display that events are emitted to.
                int newType = mapIconType(type);
                AppLog.debug(TAG, "onPointerIconTypeChanged iconType: " + type + " type: " + newType);

                if (mPointerDisplayId == mDisplayId) {
                    setRemotePointer(newType);
                }
            }

            @Override
            public void onRdpPointerDisplayChanged(int newDisplayId) {
                AppLog.debug(TAG, "onPointerDisplayChanged: " + newDisplayId);
                // The pointer display is always recorded. Icon and reset callbacks are ignored
                // whenever it differs from mDisplayId.
                mPointerDisplayId = newDisplayId;
                // update mouse if contains the new display
                ScreenManager screenManager = ScreenManager.getInstance(mContext);
                if (screenManager.isDisplayIdActive(newDisplayId) || (newDisplayId == Display.DEFAULT_DISPLAY && screenManager.isMirrorMode())) {
                    mDisplayId = mPointerDisplayId;
                }
            }

            @Override
            public void onRdpPointerPositionReset(int centerX, int centerY) {
                AppLog.debug(TAG, "onPointerPositionReset: " + centerX + ", " + centerY);
                // The whole reset is skipped while the pointer is on another display. With a
                // client connected, the size is recomputed (DEFAULT in mirror mode), native icons
                // are dropped, the cache is cleared and the current icon reloaded. The display and
                // center position are sent to native code whether or not a client is connected.
                if (mPointerDisplayId == mDisplayId) {
                    if (mClientConnected) {
                        if (ScreenManager.getInstance(mContext).isMirrorMode()) {
                            mPointerSize = POINTER_SIZE_DEFAULT;
                        } else {
                            updatePointerSize();
                        }
                        AppLog.debug(TAG, "mPointerSize:" + mPointerSize);
                        nativeResetPointer();
                        mPointerIconIds.clear();
                        setRemotePointer(mRemotePointer);
                    }
                    nativeOnDisplayChanged(mDisplayId);
                    nativeOnPointerReset(centerX, centerY);
                }
            }

        };

        MotoDesktopCoreManager.getInstance(mContext).addCoreServiceConnectionListener(new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
            @Override
            public void onCoreServiceConnected() {
                // Registers on every connect. Disconnect and binding death do nothing here.
                registerPointerListener();
            }

            @Override
            public void onCoreServiceDisconnected() {

            }

            @Override
            public void onCoreBindingDied() {

            }
        });
    }

    /**
     * -1 is ignored. Otherwise the icon is loaded only if it is not cached, and then native code
     * switches to it.
     */
    private void setRemotePointer(int type) {
        if (type != -1) {
            mRemotePointer = type;
            loadPointerIcons(new int[]{type});
            nativeSetRemotePointer(type);
        }
    }

    private void registerPointerListener() {
        MotoDesktopCoreManager.getInstance(mContext).registerRdpPointerStateChangedListener(mPointerStateListener);
    }

    /**
     * Runs only while mSuspended is true. It clears the flag, suspends native code and resets the
     * native pointer to 0,0. It is synchronized with onClientResume, so their flag changes and
     * native calls never interleave.
     */
    public synchronized void onClientSuspend() {
        if (mSuspended) {
            AppLog.debug(TAG, "onClientSuspend");
            mSuspended = false;
            nativeSuspend();
            nativeOnPointerReset(0, 0);
        }
    }

    /**
     * Runs only while mSuspended is false, then sets it. It briefly shows the device pointer,
     * moves the mouse from 0,0 to 0,1, waits 200 ms and hides the pointer before resuming native
     * code. The monitor is held for the whole wait.
     */
    public synchronized void onClientResume(boolean isTouchpad) {
        if (!mSuspended) {
            AppLog.debug(TAG, "onClientResume");
            mSuspended = true;
            setShowPointer(true);
            updateMousePosition(0, 0);
            updateMousePosition(0, 1);
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
            }
            setShowPointer(false);

            nativeResume(isTouchpad);
        }
    }

    /**
     * Ignored while no client is connected. Rotations of 90 and 270 request a landscape sync, and
     * 0 and 180 a portrait one.
     */
    public void onClientRotated(int displayRotation) {
        if (mClientConnected) {
            AppLog.debug(TAG, "onClientRotated");
            boolean landscape = displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270;
            nativeRequestPointerPositionSync(landscape);
        }
    }

    /**
     * Connect order matters: the size is set first, then native state and the cache are reset, so
     * setRemotePointer reloads the icon at the new size. Disconnect drops pending hide-pointer
     * messages and resets the icon to 0. mClientConnected changes last, so callbacks that run
     * during this method still see the old state.
     */
    public void handleClientConnectionStateChanged(boolean connected) {
        AppLog.debug(TAG, "handleClientConnectionStateChanged: " + connected);
        if (connected) {
            updatePointerSize();
            nativeResetPointer();
            mPointerIconIds.clear();
            registerContentObserver();
            setShowPointer(isRdpEnabled());
            setRemotePointer(mRemotePointer);
        } else {
            mSuspended = false;
            mHandler.removeMessages(MSG_CODE_HIDE_CLIENT_POINTER);
            mRemotePointer = 0;
            unregisterContentObserver();
            setShowPointer(false);
        }
        mClientConnected = connected;
    }

    /**
     * Registers only on core API level 12 or 38, and level 38 watches the remote-specific size
     * key. Each change repeats the connect sequence: new size, native reset, cache clear and a
     * reload of the current icon.
     */
    private void registerContentObserver() {
        if (DesktopCoreFeature.isAidlLevel12Supported || DesktopCoreFeature.isAidlLevel38Supported) {
            mContentObserver = new IContentObserver.ContentObserverStub() {
                @Override
                public void onChange(boolean selfChange, Uri uri, int userId) {
                    // update pointer size and adjust pointer size
                    updatePointerSize();
                    nativeResetPointer();
                    mPointerIconIds.clear(); // to trigger pointer icon reload
                    setRemotePointer(mRemotePointer); // reload current pointer
                }
            };
            String key = DesktopCoreFeature.isAidlLevel38Supported ? "desktop_pointer_icon_size_remote" :
                    "desktop_pointer_icon_size";
            MotoDesktopCoreManager.getInstance(mContext).registerContentObserver(SettingsHelper.getSecureUriFor(key), true,
                -1, mContentObserver);
        }
    }


    /**
     * Clears the field, so a second disconnect does nothing.
     */
    private void unregisterContentObserver() {
        if (DesktopCoreFeature.isAidlLevel12Supported || DesktopCoreFeature.isAidlLevel38Supported) {
            if (mContentObserver != null) {
                MotoDesktopCoreManager.getInstance(mContext).unregisterContentObserver(mContentObserver);
                mContentObserver = null;
            }
        }
    }

    /**
     * Queues the event for the handler thread. Events are injected in call order, but only after
     * this method returns.
     */
    public void sendKeyEvent(int keyCode, boolean down, int metaState) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CODE_KEY_EVENT;
        msg.arg1 = down ? 1 : 0;
        msg.arg2 = metaState;
        msg.obj = keyCode;
        mHandler.sendMessage(msg);
    }

    /**
     * When FeatureGate is enabled, the action is posted on EventBus and nothing is queued.
     * Otherwise, types 0 to 2 are queued as that MotionEvent action, and type 3 becomes a down
     * followed 500 ms later by an up at the same point. Type 4 becomes a down, a move to y + 200
     * and an up there 100 ms later, and any larger type does the same with y - 200. For example,
     * type 5 at (100, 900) gives a down at (100, 900), then a move and an up at (100, 700).
     */
    public void sendPointerAction(int actionType, int x, int y) {
        if (FeatureGate.isEnabled()) {
            EventBus.getDefault().post(new MouseEvent(actionType, x, y, SystemClock.uptimeMillis()));
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CODE_MOTION_EVENT;
        // action types from 3 on start with a down event
        int translatedAction = actionType < 3 ? actionType : MotionEvent.ACTION_DOWN;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", translatedAction);
        bundle.putInt("x", x);
        bundle.putInt("y", y);
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        if (actionType == 3) {
            msg = mHandler.obtainMessage();
            msg.what = MSG_CODE_MOTION_EVENT;
            bundle = new Bundle();
            bundle.putInt("action_type", MotionEvent.ACTION_UP);
            bundle.putInt("x", x);
            bundle.putInt("y", y);
            msg.setData(bundle);
            mHandler.sendMessageDelayed(msg, 500);
        }

        if (actionType > 3) {
            int offset = actionType == 4 ? 200 : -200;
            msg = mHandler.obtainMessage();
            msg.what = MSG_CODE_MOTION_EVENT;
            bundle = new Bundle();
            bundle.putInt("action_type", MotionEvent.ACTION_MOVE);
            bundle.putInt("x", x);
            bundle.putInt("y", y + offset);
            msg.setData(bundle);
            mHandler.sendMessage(msg);

            msg = mHandler.obtainMessage();
            msg.what = MSG_CODE_MOTION_EVENT;
            bundle = new Bundle();
            bundle.putInt("action_type", MotionEvent.ACTION_UP);
            bundle.putInt("x", x);
            bundle.putInt("y", y + offset);
            msg.setData(bundle);
            mHandler.sendMessageDelayed(msg, 100);
        }
    }

    // maps the remote pointer type to the local icon index
    private int mapIconType(int type) {
        // Example: 2000 gives 1, which getStyleableIndex turns into the spot-hover attribute. Any
        // type not listed gives 0, the arrow index.
        int newType;
        switch (type) {
            case 2000:
                newType = 1;
                break;
            case 2001:
                newType = 2;
                break;
            case 2002:
                newType = 3;
                break;
            case 1001:
                newType = 4;
                break;
            case 1002:
                newType = 5;
                break;
            case 1003:
                newType = 6;
                break;
            case 1004:
                newType = 7;
                break;
            case 1006:
                newType = 8;
                break;
            case 1007:
                newType = 9;
                break;
            case 1008:
                newType = 10;
                break;
            case 1009:
                newType = 11;
                break;
            case 1010:
                newType = 12;
                break;
            case 1011:
                newType = 13;
                break;
            case 1012:
                newType = 14;
                break;
            case 1013:
                newType = 15;
                break;
            case 1014:
                newType = 16;
                break;
            case 1015:
                newType = 17;
                break;
            case 1016:
                newType = 18;
                break;
            case 1017:
                newType = 19;
                break;
            case 1018:
                newType = 20;
                break;
            case 1019:
                newType = 21;
                break;
            case 1020:
                newType = 22;
                break;
            case 1021:
                newType = 23;
                break;
            default:
                newType = 0;
                break;
        }
        return newType;
    }

    /**
     * Resolves the drawable from the Pointer styleable of the style that matches mPointerSize, and
     * an unknown size uses the large style. When the style has no entry for the type, the arrow
     * drawable of that size is returned.
     */
    private int getPointerIconResId(int type) {
        int styleableId = getStyleableIndex(type);
        if (styleableId == -1) {
            styleableId = getStyleableIndex(1000);
        }
        int styleResId = R.style.Pointer;
        int defIconResId = R.drawable.pointer_arrow_icon;
        switch(mPointerSize) {
            case POINTER_SIZE_DEFAULT:
                styleResId = R.style.Pointer;
                defIconResId = R.drawable.pointer_arrow_icon;
                break;
            default:
            case POINTER_SIZE_LARGE:
                styleResId = R.style.LargePointer;
                defIconResId = R.drawable.pointer_arrow_large_icon;
                break;
            case POINTER_SIZE_LARGEST:
                styleResId = R.style.LargestPointer;
                defIconResId = R.drawable.pointer_arrow_largest_icon;
                break;
        }
        // The TypedArray is recycled right after its single lookup.
        TypedArray a =
                mContext.obtainStyledAttributes(null, R.styleable.Pointer, 0, styleResId);
        int resId = a.getResourceId(styleableId, -1);
        a.recycle();

        return resId != -1 ? resId : defIconResId;
    }

    /**
     * Indices 0 to 23 match the outputs of mapIconType. Anything else returns -1.
     */
    private static int getStyleableIndex(int iconType) {
        switch (iconType) {
            case 0:
                return R.styleable.Pointer_pointerIconArrow;
            case 1:
                return R.styleable.Pointer_pointerIconSpotHover;
            case 2:
                return R.styleable.Pointer_pointerIconSpotTouch;
            case 3:
                return R.styleable.Pointer_pointerIconSpotAnchor;
            case 4:
                return R.styleable.Pointer_pointerIconContextMenu;
            case 5:
                return R.styleable.Pointer_pointerIconHand;
            case 6:
                return R.styleable.Pointer_pointerIconHelp;
            case 7:
                return R.styleable.Pointer_pointerIconWait;
            case 8:
                return R.styleable.Pointer_pointerIconCell;
            case 9:
                return R.styleable.Pointer_pointerIconCrosshair;
            case 10:
                return R.styleable.Pointer_pointerIconText;
            case 11:
                return R.styleable.Pointer_pointerIconVerticalText;
            case 12:
                return R.styleable.Pointer_pointerIconAlias;
            case 13:
                return R.styleable.Pointer_pointerIconCopy;
            case 14:
                return R.styleable.Pointer_pointerIconNodrop;
            case 15:
                return R.styleable.Pointer_pointerIconAllScroll;
            case 16:
                return R.styleable.Pointer_pointerIconHorizontalDoubleArrow;
            case 17:
                return R.styleable.Pointer_pointerIconVerticalDoubleArrow;
            case 18:
                return R.styleable.Pointer_pointerIconTopRightDiagonalDoubleArrow;
            case 19:
                return R.styleable.Pointer_pointerIconTopLeftDiagonalDoubleArrow;
            case 20:
                return R.styleable.Pointer_pointerIconZoomIn;
            case 21:
                return R.styleable.Pointer_pointerIconZoomOut;
            case 22:
                return R.styleable.Pointer_pointerIconGrab;
            case 23:
                return R.styleable.Pointer_pointerIconGrabbing;
            default:
                return -1;
        }
    }

    private boolean hasPointerIcon(int type) {
        return mPointerIconIds.contains(type);
    }

    /**
     * Loads only types that are not cached, records each one that loads, and calls native code
     * once with the batch. Nothing is sent when every type was cached or failed to load, and a
     * type that failed is tried again on the next call.
     */
    private void loadPointerIcons(int[] types) {
        ArrayList<PointerIcon> icons = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            int type = types[i];
            if (!hasPointerIcon(type)) {
                int resId = getPointerIconResId(type);
                PointerIcon pointerIcon = PointerIcon.load(mContext.getResources(), resId, type);
                if (pointerIcon != null) {
                    icons.add(pointerIcon);
                    mPointerIconIds.add(type);
                }
            }
        }
        PointerIcon[] array = new PointerIcon[icons.size()];
        icons.toArray(array);
        if (array.length > 0) {
            nativeInitPointerIcons(array);
        }
    }

    /**
     * Fetches the HAL only once it has been obtained. On any exception the stack trace is printed,
     * and later calls try again while mMotInput is still null.
     */
    private void connectMotInput() {
        if (mMotInput != null) {
            return;
        }

        try {
            mMotInput = IMotInput.getService(true);
            mMotInput.linkToDeath(mDeathRecipient, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the HAL is unavailable, when deviceOpen throws, and whenever FeatureGate is
     * enabled, even after deviceOpen has already run.
     */
    private int motInputDeviceOpen() {
        int dev = -1;
        connectMotInput();
        if (mMotInput != null) {
            try {
                dev = mMotInput.deviceOpen(mClientToken);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            AppLog.error(TAG, "failed to open device due to input hal is null");
            return -1;
        }
        if (FeatureGate.isEnabled()) {
            return -1;
        }

        return dev;
    }

    /**
     * Errors from deviceClose are swallowed.
     */
    private void motInputDeviceClose(int device) {
        if (mMotInput != null) {
            try {
                mMotInput.deviceClose(device);
            } catch (Exception exception) {
                // ignored
            }
        } else {
            AppLog.error(TAG, "failed to close device due to input hal is null");
        }
    }

    private void motInputCreate(int device, InputSetup io) {
        if (mMotInput != null) {
            try {
                mMotInput.create(device, io);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The HAL call takes an ArrayList of boxed values, so the codes are copied first. With no HAL
     * this does nothing.
     */
    private void motInputEnable(int device, short tab, short[] codes) {
        if (mMotInput != null) {
            try {
                ArrayList<Short> arrayList = new ArrayList<>();
                for (int i = 0; i < codes.length; i++) {
                    arrayList.add(codes[i]);
                }
                mMotInput.enable(device, tab, arrayList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the events into an ArrayList for the HAL call. With no HAL this does nothing.
     */
    private void motInputEmit(int device, InputEvent[] event) {
        if (mMotInput != null) {
            try {
                ArrayList<InputEvent> arrayList = new ArrayList<>();
                for (int i = 0; i < event.length; i++) {
                    arrayList.add(event[i]);
                }
                mMotInput.emit(device, arrayList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Native pointer pipeline. nativeInit runs at the end of init, and the rest are driven by the
     * connection, reset and icon paths above.
     */
    private native void nativeOnDisplayChanged(int displayId);

    private native void nativeOnPointerReset(int x, int y);

    private native void nativeResetPointer();

    private native void nativeInit();

    private native void nativeSuspend();

    private native void nativeResume(boolean isTouchpad);

    private native void nativeRequestPointerPositionSync(boolean isLandscape);

    private native void nativeSetRemotePointer(int pointerType);
    private native void nativeInitPointerIcons(PointerIcon[] icons);
    private native void nativeHideClientPointer();

    /**
     * updatePointerSize needs a reported maximum of at least 128 to keep LARGEST and at least 64
     * to keep LARGE.
     */
    private native int nativeGetSupportedMaxPointerSize();
}
