/*
 * A process-wide singleton that tells the remote desktop and input services which display should
 * get IME focus. Two inputs feed it: the core service's IME focus callback, registered each time
 * the core connects, and the Global setting ready_for_pc_ime_enabled, which an observer watches.
 * Both go through handleImeFocusStateChanged. That method caches the last display, show request
 * and setting value, drops repeated triples, and sends the display id, or -1 when the IME is not
 * requested or PC IME is off.
 */
package com.motorola.mobiledesktop;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import app.util.AppLog;
import com.motorola.mobiledesktop.core.IDesktopInputMethodListener;
import com.motorola.mobiledesktop.service.R4InputServiceHelper;
import com.motorola.mobiledesktop.service.RdpServiceHelper;

public class PcImeManager {

    private static final String TAG = "PcImeManager";

    private final Context appContext;
    private final ContentResolver contentResolver;

    @SuppressLint("StaticFieldLeak")
    private static volatile PcImeManager instance;

    /**
     * The last display reported by the core; -1 until the first focus callback arrives.
     */
    private int displayId = -1;
    private boolean imeShowRequested = false;
    private boolean pcImeEnabled;

    private IDesktopInputMethodListener imeListener = new IDesktopInputMethodListener.
            DesktopInputMethodListenerStub() {
        @Override
        public void onImeFocusStateChanged(int displayId, boolean isShowRequested) {
            AppLog.debug(TAG, "onImeFocusStateChanged displayId: " + displayId +
                    "; isShowRequested: " + isShowRequested);
            // Passes the cached setting value, so focus events do not re-read Settings.
            handleImeFocusStateChanged(displayId, isShowRequested, pcImeEnabled);
        }
    };

    private MotoDesktopCoreManager.OnCoreServiceConnectionListener coreConnectionListener =
            new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
        @Override
        public void onCoreServiceConnected() {
            MotoDesktopCoreManager.getInstance(appContext).registerInputMethodListener(imeListener);
        }

        @Override
        public void onCoreServiceDisconnected() {
        }

        @Override
        public void onCoreBindingDied() {
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the manager, so
     * getInstance must first run on a thread that has a Looper.
     */
    private ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            boolean pcImeEnabled = isPcImeEnabled();
            // Replays the cached display and show request with the fresh setting value, so
            // changing the setting updates focus without a new core event.
            handleImeFocusStateChanged(displayId, imeShowRequested, pcImeEnabled);
        }
    };

    private PcImeManager(Context context) {
        appContext = context;
        // Only the connection listener is registered here; the IME listener is added in
        // onCoreServiceConnected, so it is registered again after each reconnect.
        MotoDesktopCoreManager.getInstance(context).registerCoreServiceConnectionListener(coreConnectionListener);
        contentResolver = context.getContentResolver();
        contentResolver.registerContentObserver(Settings.Global
                .getUriFor("ready_for_pc_ime_enabled"), false, settingsObserver);
        pcImeEnabled = isPcImeEnabled();
    }

    /**
     * Double-checked locking on the volatile field builds the manager once. Only the first
     * caller's context is kept; later context arguments are ignored.
     */
    public static PcImeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PcImeManager.class) {
                if (instance == null) {
                    instance = new PcImeManager(context);
                }
            }
        }
        return instance;
    }

    private boolean isPcImeEnabled() {
        // An unset value defaults to 1, so PC IME counts as enabled until the setting is written
        // with another value.
        return Settings.Global.getInt(contentResolver,
                "ready_for_pc_ime_enabled", 1) == 1;
    }

    private void handleImeFocusStateChanged(int displayId, boolean isShowRequested,
            boolean isPcImeEnable) {
        AppLog.debug(TAG, "handleImeFocusStateChanged displayId: " + displayId +
                "; isShowRequested: " + isShowRequested + "; isPcImeEnable: " + isPcImeEnable);
        // An identical triple is dropped, so repeated callbacks do not notify the services again.
        if (this.displayId == displayId && this.imeShowRequested == isShowRequested &&
                this.pcImeEnabled == isPcImeEnable){
            return;
        }
        this.displayId = displayId;
        this.imeShowRequested = isShowRequested;
        this.pcImeEnabled = isPcImeEnable;
        // The real display is cached above before it is masked here. Example: display 2 with the
        // IME requested but the setting off sends -1; turning the setting back on then sends 2.
        if (!isShowRequested || !isPcImeEnable) {
            displayId = -1;
        }
        RdpServiceHelper.getInstance(appContext).notifyImeFocusStateChanged(displayId);
        R4InputServiceHelper.getInstance(appContext).sendImeFocus(displayId);
    }
}
