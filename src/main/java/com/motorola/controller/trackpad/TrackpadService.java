/*
 * Bound service that returns one ITrackpadService binder to every client. The binder hands the
 * trackpad proxy to the shared TrackpadController and registers the taskbar proxy. It also answers
 * whether the desktop chooser is showing, forwards IME visibility and refreshes the splash screen.
 * The singletons it uses are fetched in onCreate.
 */
package com.motorola.controller.trackpad;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.motorola.controller.ITrackpadProxy;
import com.motorola.controller.ITrackpadService;
import com.motorola.mobiledesktop.MotoTaskbarFeature;
import com.motorola.mobiledesktop.chooser.DesktopSplashScreenManager;
import com.motorola.mobiledesktop.chooser.HardwareDisplayManager;
import com.motorola.taskbar.IReadyForTaskbarProxy;

import app.taskbar.TaskBarProxy;
import app.util.AppLog;

public class TrackpadService extends Service {
    private TrackpadController controller;
    private ITrackpadProxy trackpadProxy;
    /**
     * The no-argument Handler binds to the thread that creates the service, the main thread, so
     * posted work leaves binder threads.
     */
    private Handler handler = new Handler();
    private DesktopSplashScreenManager desktopSplashScreenManager;
    private TaskBarProxy taskBarProxy;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppLog.info("TrackpadService", "onCreate");
        controller = TrackpadController.getInstance(getApplicationContext());
        desktopSplashScreenManager = DesktopSplashScreenManager.getInstance(getApplicationContext());
        taskBarProxy = TaskBarProxy.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.info("TrackpadService", "onDestroy");
    }

    /**
     * Binder methods run on binder threads; taskbar registration and the splash refresh are posted
     * to the main thread, while the other calls run directly.
     */
    private final ITrackpadService.Stub binder = new ITrackpadService.Stub() {
        @Override
        public void setTrackpadProxy(ITrackpadProxy proxy) {
            AppLog.info("TrackpadService", "setTrackpadProxy");
            // Stored even when the controller is missing, because updateImeVisible uses it as a
            // gate.
            trackpadProxy = proxy;
            if (null != controller) {
                controller.setTrackpadProxy(trackpadProxy);
            }
        }

        @Override
        public void setReadyForTaskbarProxy(IReadyForTaskbarProxy proxy) {
            AppLog.info("TrackpadService", "setReadForProxy");
            // A null proxy is ignored. Registration happens in order: hardware displays, then the
            // AIDL version, then the proxy. A RemoteException from aidlVersion is printed, and the
            // proxy is then not set.
            handler.post(() -> {
                if (null != proxy) {
                    try {
                        HardwareDisplayManager.getInstance(getApplicationContext()).register();
                        MotoTaskbarFeature.upgradeAidl(proxy.aidlVersion());
                        taskBarProxy.setProxy(proxy);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public boolean isExternalModeChooserShowing(int displayId) {
            return desktopSplashScreenManager.isShowingOnDisplay(displayId);
        }

        @Override
        public void updateImeVisible(int displayId, boolean visible) {
            // IME updates are dropped until a trackpad proxy has been set.
            if (trackpadProxy != null) {
                controller.updateImeVisible(displayId, visible);
            }
        }

        @Override
        public void requestShowDesktopSplashScreen() {
            handler.post(() -> desktopSplashScreenManager.refresh());
        }
    };
}
