/*
 * Base presenter that holds its view through a WeakReference, so getView returns null before
 * attachView, after detachView, or once the view is collected. attachView also creates the Handler
 * that post uses, so post must not be called before the first attachView.
 */
package base;

import android.os.Handler;

import com.motorola.mobiledesktop.desktop.main.interfaces.IPresenter;
import com.motorola.mobiledesktop.desktop.main.interfaces.IView;

import app.util.AppLog;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<T extends IView> implements IPresenter<T> {
    private WeakReference<T> viewRef;
    private Handler handler;

    public T getView() {
        return this.viewRef != null ? this.viewRef.get() : null;
    }

    @Override
    public void attachView(T view) {
        AppLog.debug("BasePresenter", "attachView");
        // new Handler() binds to the calling thread's Looper, so attachView must run on a thread
        // that has one.
        this.handler = new Handler();
        this.viewRef = new WeakReference(view);
    }

    @Override
    public void detachView() {
        AppLog.debug("BasePresenter", "detachView");
        if (this.viewRef != null) {
            this.viewRef.clear();
            this.viewRef = null;
        }

    }

    public void post(Runnable runnable) {
        this.handler.post(runnable);
    }
}
