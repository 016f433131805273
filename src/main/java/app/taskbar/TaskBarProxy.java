/*
 * Forwards mode-chooser and display-mode events to a taskbar binder interface held by a
 * process-wide instance. The interface must be supplied through setProxy first; until then every
 * notify call only logs a warning. Each event is sent only when the taskbar feature reports AIDL
 * level 1 support. A RemoteException is printed and swallowed, so callers never see the failure.
 */
package app.taskbar;

import android.os.RemoteException;

import com.motorola.mobiledesktop.MotoTaskbarFeature;
import com.motorola.taskbar.IReadyForTaskbarProxy;

import app.util.AppLog;

public class TaskBarProxy {

    /**
     * Null until setProxy is called; passing null again turns forwarding off.
     */
    private IReadyForTaskbarProxy proxy;

    private volatile static TaskBarProxy instance;

    public static TaskBarProxy getInstance() {
        if (instance==null) {
            synchronized (TaskBarProxy.class) {
                if (instance == null) {
                    instance = new TaskBarProxy();
                }
            }
        }
        return instance;
    }

    public void setProxy(IReadyForTaskbarProxy proxy) {
        this.proxy = proxy;
    }

    public void notifyDisplayModeSelected(String displayId,int mode) {
        if (proxy != null) {
            // With a proxy set but level 1 unsupported, the event is dropped without any log.
            if (MotoTaskbarFeature.aidlLevel1Supported) {
                try {
                    proxy.onDisplayModeSelected(displayId, mode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }else {
            AppLog.warn("TaskBarProxy", "startDesktopStateChanged, mIReadyForTaskbarProxy is null");
        }
    }

    public void notifyModeChooserAnimationStateChanged(String displayId,int taskId, boolean isEnd) {
        if (proxy != null) {
            if (MotoTaskbarFeature.aidlLevel1Supported) {
                try {
                    proxy.onModeChooserAnimationStateChanged(displayId, taskId, isEnd);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppLog.warn("TaskBarProxy", "onModeChooserAnimationStateChanged, mIReadyForTaskbarProxy is null");
        }
    }

    public void notifyModeChooserShowingStateChanged(int taskId, boolean isShowing) {
        if (proxy != null) {
            if (MotoTaskbarFeature.aidlLevel1Supported) {
                try {
                    proxy.onModeChooserShowingStateChanged(taskId, isShowing);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppLog.warn("TaskBarProxy", "onModeChooserShowingStateChanged, mIReadyForTaskbarProxy is null");
        }
    }
}
