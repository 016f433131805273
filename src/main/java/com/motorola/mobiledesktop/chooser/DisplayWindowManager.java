/*
 * Lazily builds and caches one window context and WindowManager per pair of display id and window
 * type, and drops them when that display goes away. getWindowContext is the public entry point. It
 * creates the singleton on first use, which registers a display listener, then looks up or creates
 * the WindowViewManager for the pair. When the system reports a display removed, every manager
 * cached for that display is released and its entry is deleted. The cache is read and written only
 * while holding the lock on windowViewManagers, so lookups and removals cannot interleave.
 */
package com.motorola.mobiledesktop.chooser;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class DisplayWindowManager {
    private final static String LOG_TAG = DisplayWindowManager.class.getSimpleName();
    private DisplayManager displayManager;
    private Context context;

    public interface ConfigurationChangedCallback {
        void onConfigurationChanged(Configuration configuration);
    }

    /**
     * Pairs a display-specific window context with a WindowManager. It registers itself for
     * configuration changes on that context as soon as it is constructed, so every instance must
     * later be released to unregister.
     */
    public static class WindowViewManager {
        public final Context context;
        public final WindowManager windowManager;
        private final List<ConfigurationChangedCallback> callbacks = new ArrayList<>();


        /**
         * Relays each configuration change of the window context to the callbacks in the list, in
         * list order.
         */
        private ComponentCallbacks componentCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration configuration) {
                AppLog.debug(LOG_TAG, "onConfigurationChanged: " + configuration);
                for (ConfigurationChangedCallback callback:callbacks) {
                    callback.onConfigurationChanged(configuration);
                }
            }

            @Override
            public void onLowMemory() {
            }
        };

        public WindowViewManager(Context context, WindowManager windowManager) {
            this.context = context;
            this.windowManager = windowManager;
            this.context.registerComponentCallbacks(componentCallbacks);
        }

        private void release(){
            if (context != null) {
                context.unregisterComponentCallbacks(componentCallbacks);
                callbacks.clear();
            }
        }


    }

    /**
     * Outer key is the display id and inner key is the window type. For example, display 3 with
     * window type 2038 is found at windowViewManagers.get(3).get(2038).
     */
    private SparseArray<SparseArray<WindowViewManager>> windowViewManagers = new SparseArray<>();

    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            // Holds the cache lock so that no lookup can hand out a manager that is being released
            // here.
            synchronized (windowViewManagers) {
                SparseArray<WindowViewManager> viewManagers = windowViewManagers.get(displayId);
                if (viewManagers == null) {
                    return;
                }
                int n = viewManagers.size();
                for (int i = 0; i < n; i++) {
                    WindowViewManager windowViewManager = viewManagers.valueAt(i);
                    windowViewManager.release();
                }
                windowViewManagers.remove(displayId);
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {

        }
    };

    private static volatile DisplayWindowManager instance ;

    /**
     * Only the context from the very first call is kept. Every later call reuses that instance,
     * whatever context it passes.
     */
    public static DisplayWindowManager getInstance(Context context){
        if (instance == null) {
            synchronized (DisplayWindowManager.class){
                if (instance == null) {
                    instance = new DisplayWindowManager(context);
                }
            }
        }

        return instance;
    }

    private DisplayWindowManager(Context context){
        this.context = context;
        displayManager = (DisplayManager) context.getSystemService( Context.DISPLAY_SERVICE);
        // The Handler binds to the looper of the thread that first calls getInstance, so display
        // callbacks run on that thread.
        displayManager.registerDisplayListener(displayListener, new Handler());
    }

    /**
     * Creates the inner array for a new display before creating the manager. If creation then
     * fails, the empty array stays cached and nothing is stored for the type, so the next call
     * tries to create the manager again.
     */
    private WindowViewManager getWindowViewManager(int displayId, int windowType){
        synchronized (windowViewManagers) {
            WindowViewManager result;
            SparseArray<WindowViewManager> viewManagers = windowViewManagers.get(displayId);
            if (viewManagers == null) {
                viewManagers = new SparseArray<>();
                windowViewManagers.put(displayId, viewManagers);
            }

            result = viewManagers.get(windowType);
            if (result == null) {
                result = createWindowViewManager(displayId, windowType);
                if (result != null) {
                    viewManagers.put(windowType, result);
                }
            }
            return result;
        }
    }

    private WindowViewManager createWindowViewManager(int displayId, int windowType){
        WindowViewManager result = null;
        try {
            AppLog.debug(LOG_TAG,  "createWindowViewManager displayId: " +displayId + " windowType :" +windowType);
            Display display = displayManager.getDisplay(displayId);
            // A display context for the target display is needed first, because
            // createWindowContext is called on it to produce a context tied to that display and
            // window type.
            Context displayContext = context.createDisplayContext(display);
            Context context = displayContext.createWindowContext(windowType, null);
            WindowManager windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
            result = new WindowViewManager(context, windowManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  result;
    }

    /**
     * Creates the singleton on first use with the given context, then returns the cached or newly
     * created window context for the display and window type.
     */
    public static Context getWindowContext(Context context, int displayId, int windowType) {
        return getInstance(context).getWindowViewManager(displayId,  windowType).context;
    }
}
