/*
 * Streams the local mouse pointer to a remote host over a UDP channel as position, icon and
 * hidden-state packets. Pointer callbacks from the core manager become messages on one
 * HandlerThread, and position sends are throttled to one per 15 ms. Packets for icons and moves go
 * out only while this instance owns the pointer, that is, while its displayId equals the pointer's
 * display. Gaining ownership hides the local pointer; losing it sends a hidden packet and shows
 * the local pointer again. Settings observers keep the icon size current, and destroy undoes the
 * registrations and stops the thread.
 */
package pointer.hce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;

import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.core.IContentObserver;
import com.motorola.mobiledesktop.core.IPointerPositionChangedListener;
import com.motorola.mobiledesktop.core.IPointerStateChangedListener;
import com.motorola.mobiledesktop.utils.PointerIcon;

import app.device.compat.MotorolaSettingsHelper;
import app.hce.HceDataMessage;
import app.hce.HceSimpleMessage;
import app.util.AppLog;
import app.util.DisplayUtils;

import hce.HceChannel;
import hce.UdpHceChannel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

import motorola.core_services.misc.MotoDesktopManager;

public class SourceHce {

    private static final int DESKTOP_INVALID_DISPLAY = -1;
    /**
     * Icon type used before any icon-type callback arrives.
     */
    private static final int DESKTOP_POINTER_ARROW_ICON = 1000;
    private static final int DESKTOP_POINTER_ICON_SIZE_SMALL = 1;
    private static final int DESKTOP_POINTER_ICON_SIZE_LARGE = 2;
    /**
     * Display type, as returned by DisplayUtils, that makes a newly reported pointer display
     * become this instance's displayId.
     */
    private static final int DESKTOP_MODE_EXT_SOURCE = 3;

    private static final int MSG_ICON_TYPE_CHANGED = 0;
    private static final int MSG_DISPLAY_ID_CHANGED = 1;
    private static final int MSG_SEND_POSITION = 2;
    private static final int MSG_POINTER_HIDE = 3;
    private static final int MSG_POINTER_TIMEOUT = 4;

    // minimum time between two position messages, in ms
    private static final long POSITION_SEND_INTERVAL = 15L;
    // the pointer is hidden after this time without movement, in ms
    private static final long MAX_POSITION_STATIC_TIME = 15000L;

    private final Context context;
    private final DisplayManager displayManager;
    private MotoDesktopCoreManager coreManager;

    /**
     * Display the pointer is on, as last reported; ownership requires it to equal displayId.
     */
    private int pointerDisplayId = DESKTOP_INVALID_DISPLAY;
    private int displayId = DESKTOP_INVALID_DISPLAY;
    /**
     * Last position handled, as reported by the core manager; icon and move packets send it
     * divided by the scale factors.
     */
    private int cursorX = 0, cursorY = 0;
    /**
     * Ratio of the display's real size to its mode's physical size, refreshed by updateScale.
     */
    private float scaleX = 1.0f, scaleY = 1.0f;

    private IPointerStateChangedListener pointerStateListener;
    private IPointerPositionChangedListener pointerPositionListener;
    private ContentObserver contentObserver;

    /**
     * True once the current icon has been sent, so later moves send only a position. Hiding resets
     * it, so the next move sends the icon again.
     */
    private boolean iconSent = false;
    /**
     * Set by destroy so that a late display-removed callback does not post to the quitting
     * handler.
     */
    private boolean destroyed = false;

    private HandlerThread handlerThread;
    private Handler handler;

    private HceChannel channel;

    /**
     * Time of the last position send, written on the handler thread inside positionLock.
     */
    private long lastPositionTime;

    private int pointerIconType = DESKTOP_POINTER_ARROW_ICON;
    private int iconSize = DESKTOP_POINTER_ICON_SIZE_LARGE;//pointer icon size: 1~2

    /**
     * Guards pendingX and pendingY, which listener callbacks write and the handler thread reads,
     * so a send always pairs an x with its matching y.
     */
    private Object positionLock = new Object();
    private int pendingX = 0, pendingY = 0;
    private IContentObserver iconSizeObserver;

    /**
     * Volatile for the double-checked locking in getOrCreate.
     */
    private static volatile SourceHce instance;

    /**
     * Keyed by icon type only; refreshIconSize clears it whenever the size changes.
     */
    private HashMap<Integer, PointerIcon> iconCache = new
            HashMap<Integer, PointerIcon>();

    /**
     * Registered only on the level-12 path; a user switch makes the icon size be read again.
     */
    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.info("SourceHce", action);
            if (Intent.ACTION_USER_FOREGROUND.equals(action) ||
                    Intent.ACTION_USER_BACKGROUND.equals(action)) {
                refreshIconSize();
            }
        }
    };

    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            if (displayId == SourceHce.this.displayId) {
                updateScale();
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            AppLog.info("SourceHce", "onDisplayRemoved displayId:" + displayId + "mPointerDisplayId:" + pointerDisplayId);
            // Posting 0 makes onPointerDisplayIdChanged record display 0 as the pointer display,
            // which ends ownership unless displayId is 0.
            if (displayId == SourceHce.this.pointerDisplayId) {
                AppLog.info("SourceHce", "mDestroyed:" + destroyed);
                if (!destroyed) {
                    handler.sendMessage(handler.obtainMessage(MSG_DISPLAY_ID_CHANGED, 0, 0));
                }
            }
        }
    };

    /**
     * Example: a real width of 1280 over a physical width of 1920 gives scaleX 0.667, so cursorX
     * 640 is sent as 960.
     */
    private int getScaledX() {
        return (int)(cursorX / scaleX);
    }

    private int getScaledY() {
        return (int)(cursorY / scaleY);
    }

    /**
     * Serializes display, icon and position handling on one thread. Icon and position messages are
     * dropped while this instance is not the pointer owner.
     */
    private class PointerHandler extends Handler {

        public PointerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISPLAY_ID_CHANGED:
                    onPointerDisplayIdChanged(msg.arg1);
                    break;
                case MSG_ICON_TYPE_CHANGED:
                    if (!isPointerOwner()) {
                        return;
                    }
                    sendPointerIcon(msg.arg1);
                    break;
                case MSG_SEND_POSITION:
                    if (!isPointerOwner()) {
                        return;
                    }
                    int x, y;
                    // Takes the latest pending position, so several updates that arrived since the
                    // last send collapse into this one.
                    synchronized (positionLock) {
                        x = pendingX;
                        y = pendingY;
                        lastPositionTime = System.currentTimeMillis();
                    }
                    moveCursor(x, y);
                    break;
                case MSG_POINTER_HIDE:
                case MSG_POINTER_TIMEOUT:
                    sendPointerHidden();
                    break;
            }
        }
    }

    /**
     * Returns the existing instance when there is one, ignoring the new arguments. Returns null
     * when the host cannot be resolved.
     */
    public static SourceHce getOrCreate(Context context, int displayId, String host) {
        if (instance == null) {
            synchronized (SourceHce.class) {
                if (instance == null) {
                    try {
                        instance = new SourceHce(context, displayId, host);
                    } catch (IllegalStateException e) {
                        return null;
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: the handler must exist before refreshIconSize and the listeners can post to
     * it, and updateScale needs displayManager and displayId.
     */
    private SourceHce(Context context, int displayId, String host) {
        this.context = context.getApplicationContext();
        try {
            channel = new UdpHceChannel(InetAddress.getByName(host));
        } catch (UnknownHostException e) {
            AppLog.error("SourceHce","failed to create hce channel", e);
            throw new IllegalStateException("UnknownHostException");
        }
        this.displayId = displayId;
        coreManager = MotoDesktopCoreManager.getInstance(this.context);
        displayManager = (DisplayManager) this.context.getSystemService(Context.DISPLAY_SERVICE);
        updateScale();
        if (handlerThread == null) {
            handlerThread = new HandlerThread("SourceHce");
            handlerThread.start();
            handler = new PointerHandler(handlerThread.getLooper());
        }
        registerSettingsObserver();
        refreshIconSize();
        initPointerListeners();
        displayManager.registerDisplayListener(displayListener, null);
        destroyed = false;
    }

    /**
     * Keeps the previous scale when the display does not exist.
     */
    private void updateScale() {
        Display display = displayManager.getDisplay(displayId);
        if (display != null) {
            Display.Mode mode = display.getMode();
            Point realSize = new Point();
            display.getRealSize(realSize);
            scaleX = 1.0f * realSize.x / mode.getPhysicalWidth();
            scaleY = 1.0f * realSize.y / mode.getPhysicalHeight();
            AppLog.debug("SourceHce", "x scale: " + scaleX + " y scale: " + scaleY);
        }
    }

    /**
     * Sets destroyed first so the display listener stops posting. It then removes registrations,
     * restores the local pointer, drops queued messages and closes the channel. The singleton is
     * cleared only if it still refers to this object, so a newer instance stays.
     */
    public void destroy() {
        AppLog.info("SourceHce", "destroy");
        destroyed = true;
        displayManager.unregisterDisplayListener(displayListener);
        unregisterListeners();
        unregisterSettingsObserver();
        coreManager.setPointerVisible(true);
        handler.removeCallbacksAndMessages(null);
        handlerThread.quitSafely();
        channel.close();
        clearIconCache();
        synchronized (SourceHce.class) {
            if (this == instance) {
                instance = null;
            }
        }
    }

    /**
     * Zero, as posted by onDisplayRemoved, is stored as the pointer display without a type check.
     * A nonzero display of the external-source type also becomes displayId, so this instance
     * follows the pointer onto it and rescales.
     */
    private void onPointerDisplayIdChanged(int displayId) {
        if (displayId == 0) {
            Display display = displayManager.getDisplay(this.displayId);
            if (display != null && MotoDesktopManager.isDesktopMode(display)) {
            }
            pointerDisplayId = displayId;
        } else {
            Display display = displayManager.getDisplay(displayId);
            int type = DisplayUtils.getDisplayType(display);
            if (type == DESKTOP_MODE_EXT_SOURCE) {
                this.displayId = displayId;
                updateScale();
            }
            pointerDisplayId = displayId;
        }
        AppLog.debug("SourceHce", "onPointerDisplayIdChanged: " + displayId + " isPointerOwner: " + isPointerOwner());
        // The owner hides the local pointer; a non-owner tells the remote side to hide and shows
        // the local pointer.
        if (isPointerOwner()) {
            coreManager.setPointerVisible(false);
        } else {
            sendPointerHidden();
            coreManager.setPointerVisible(true);
        }
    }

    private boolean isPointerOwner() {
        return displayId != DESKTOP_INVALID_DISPLAY && displayId == pointerDisplayId;
    }

    /**
     * Sends at most one position per POSITION_SEND_INTERVAL. Example: with the last send at 100 ms
     * and an event at 108 ms, delta is 8, so a send is scheduled 7 ms later unless one is already
     * queued; events arriving meanwhile only update the pending position.
     */
    private void onPointerPositionUpdate(int x, int y) {
        long now = System.currentTimeMillis();
        // If the clock went backwards, reset so the next delta is large and the update is sent at
        // once.
        if (now - lastPositionTime < 0) {
            lastPositionTime = 0;
        }
        long delta = now - lastPositionTime;
        synchronized (positionLock) {
            pendingX = x;
            pendingY = y;
        }
        if (delta >= POSITION_SEND_INTERVAL) {
            handler.sendEmptyMessage(MSG_SEND_POSITION);
        } else if (!handler.hasMessages(MSG_SEND_POSITION)) {
            handler.sendEmptyMessageDelayed(MSG_SEND_POSITION, POSITION_SEND_INTERVAL - delta);
        }
    }

    /**
     * Sends the full icon packet with the scaled position, the hotspot, the key and the raw image
     * data for the current iconSize.
     */
    private void sendPointerIcon(int type) {
        if (!iconSent) {
            AppLog.debug("SourceHce", "onPointerIconTypeChanged");
        }
        pointerIconType = type;
        PointerIcon icon = loadIcon(type);
        new HceDataMessage(getScaledX(), getScaledY(),
                (int)icon.getHotSpotX(),
                (int)icon.getHotSpotY(),
                iconKey(type, iconSize),
                icon.getRawData()).send(channel);
        iconSent = true;
    }

    private void sendPointerHidden() {
        // Zero hotspot, key 0 and null data make up the hide packet; it carries the unscaled
        // position.
        new HceDataMessage(cursorX, cursorY, 0, 0, 0, null).send(channel);
        iconSent = false;
    }

    /**
     * Each move restarts the 15 s timeout; if no move follows, the handler sends a hide packet and
     * the next move resends the icon.
     */
    private void moveCursor(int x, int y) {
        cursorX = x;
        cursorY = y;

        if (iconSent) {
            new HceSimpleMessage(getScaledX(), getScaledY()).send(channel);
        } else {
            sendPointerIcon(pointerIconType);
        }

        handler.removeMessages(MSG_POINTER_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_POINTER_TIMEOUT, MAX_POSITION_STATIC_TIME);
    }

    /**
     * The level-12 path asks the core manager; otherwise a secure setting is read, where 1, also
     * the default, selects the large size. On a change the cache is cleared and the current icon
     * type is queued again, and it is sent only if this instance owns the pointer.
     */
    private void refreshIconSize() {
        int size;
        if (MotoDesktopCoreFeature.aidlLevel12Supported) {
            size = coreManager.getPointerIconSize();
        } else {
            size = MotorolaSettingsHelper.getSecureInt(context.getContentResolver(),
                    "accessibility_ready_for_large_pointer_icon", 1) == 1 ?
                    DESKTOP_POINTER_ICON_SIZE_LARGE : DESKTOP_POINTER_ICON_SIZE_SMALL;
        }
        AppLog.debug("SourceHce", "pointer icon size: " + size);
        if (size != iconSize) {
            iconSize = size;
            clearIconCache();
            handler.sendMessage(handler.obtainMessage(MSG_ICON_TYPE_CHANGED, pointerIconType, 0));
        }
    }
    /**
     * Ignores size; the cache holds only icons of the size in use since its last clear.
     */
    private static int iconKey(int type, int size) {
        return type;
    }

    /**
     * Loads the icon on a miss and caches it for later sends of the same type.
     */
    private PointerIcon loadIcon(int type) {
        int key = iconKey(type, iconSize);
        PointerIcon icon = iconCache.get(key);
        if (icon == null) {
            icon = PointerIcon.loadRawData(context, context.getResources(), type,
                    iconSize);
            iconCache.put(key, icon);
        }
        return icon;
    }

    private void clearIconCache() {
        iconCache.clear();
    }

    /**
     * Null checks keep a repeated call from registering a listener twice. Position resets go
     * through the same throttled path as ordinary moves.
     */
    private void initPointerListeners() {
        if (pointerStateListener == null) {
            Log.v("SourceHce", "initPointerListeners");
            pointerStateListener = new IPointerStateChangedListener.PointerStateChangedListenerStub() {
                @Override
                public void onPointerDisplayChanged(int displayId) {
                    handler.sendMessage(handler.obtainMessage(MSG_DISPLAY_ID_CHANGED, displayId, 0));
                }

                @Override
                public void onPointerIconTypeChanged(int iconType) {
                    handler.sendMessage(handler.obtainMessage(MSG_ICON_TYPE_CHANGED, iconType, 0));
                }

                @Override
                public void onPointerPositionReset(int x, int y) {
                    onPointerPositionUpdate(x, y);
                }
            };
            coreManager.registerPointerStateChangedListener(pointerStateListener);
        }

        if (pointerPositionListener == null) {
            pointerPositionListener = new IPointerPositionChangedListener.PointerPositionChangedListenerStub() {
                @Override
                public void onPointerPositionChanged(int x, int y) {
                    onPointerPositionUpdate(x, y);
                }
            };
            coreManager.registerPointerPositionChangedListener(pointerPositionListener);
        }
    }

    /**
     * The same feature flag picks the branch here and in unregisterSettingsObserver. The plain
     * ContentObserver is given the handler, so its onChange runs on the handler thread.
     */
    private void registerSettingsObserver() {
        if (MotoDesktopCoreFeature.aidlLevel12Supported) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_BACKGROUND);
            intentFilter.addAction(Intent.ACTION_USER_FOREGROUND);
            context.registerReceiver(userReceiver, intentFilter);
            iconSizeObserver = new IContentObserver.ContentObserverStub() {
                @Override
                public void onChange(boolean selfChange, Uri uri, int userId) {
                    refreshIconSize();
                }
            };
            coreManager.registerContentObserver(MotorolaSettingsHelper.getSecureUriFor(
                    "desktop_pointer_icon_size"),
                    true, -1, iconSizeObserver);
        } else {
            contentObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    refreshIconSize();
                }
            };
            context.getContentResolver().registerContentObserver(MotorolaSettingsHelper.getSecureUriFor(
                    "accessibility_ready_for_large_pointer_icon"),
                    true, contentObserver);
        }
    }

    /**
     * Mirrors the branch taken by registerSettingsObserver, and clears the observer fields after
     * unregistering them.
     */
    private void unregisterSettingsObserver() {
        if (MotoDesktopCoreFeature.aidlLevel12Supported) {
            context.unregisterReceiver(userReceiver);
            if (iconSizeObserver != null) {
                coreManager.unregisterContentObserver(iconSizeObserver);
                iconSizeObserver = null;
            }
        } else if (contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    private void unregisterListeners() {
        if (pointerStateListener != null) {
            coreManager.unregisterPointerStateChangedListener(pointerStateListener);
        }
        if (pointerPositionListener != null) {
            coreManager.unregisterPointerPositionChangedListener(pointerPositionListener);
        }
    }

}
