/*
 * Tells an ILockScreenListener when the phone is locked or unlocked while a remote client is
 * authorized. setClientInfo marks the client as logged on, and as authorized only when a client IP
 * is given. setListener stores the listener and registers a user-present and screen-off receiver
 * once; reset undoes both and clears the client state. The receiver drops every event until
 * authorization has succeeded and a listener is set.
 */
package com.motorola.mobiledesktop;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.util.AppLog;

/**
 * Tracks the lock-screen authorization of the connected remote desktop client: the client is
 * authorized once its info is set, and the phone's lock and unlock are passed to the listener.
 */
public class LockScreenManager {
    private static final String TAG = "LockScreenManager";

    public interface ILockScreenListener {
        void onAuthorizedLock();

        void onAuthorizedUnlock();
    }

    private final Context mContext;
    /**
     * Replaced by each setListener call; cleared by reset, after which the receiver ignores
     * events.
     */
    private ILockScreenListener mListener;
    private String mPassword;
    private String mClientIp;
    private boolean mAuthLogon = false;
    private boolean mAuthSuccess = false;
    private boolean mReceiverRegistered = false;

    /**
     * Runs on the main thread of the application context. It reads mListener once into a local, so
     * a reset between the check and the call cannot make it call a null listener.
     */
    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ILockScreenListener listener = mListener;
            if (listener == null || !mAuthSuccess) {
                return;
            }
            String action = intent.getAction();
            AppLog.debug(TAG, "onReceive:" + action);
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onAuthorizedUnlock();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen-off alone is not reported. onAuthorizedLock fires only when the keyguard
                // is already locked at the moment the broadcast arrives.
                KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null && km.isKeyguardLocked()) {
                    listener.onAuthorizedLock();
                }
            }
        }
    };

    public LockScreenManager(Context context) {
        // The application context keeps the receiver's registration independent of whatever
        // Activity or Service created this manager.
        mContext = context.getApplicationContext();
    }

    /** Called once the server accepted the client; the client counts as authorized from here. */
    public void setClientInfo(String pwd, String clientIp) {
        mPassword = pwd;
        mClientIp = clientIp;
        mAuthLogon = true;
        // A null or empty IP leaves the client logged on (mAuthLogon true) but not authorized, so
        // the receiver keeps ignoring lock events.
        mAuthSuccess = !TextUtils.isEmpty(clientIp);
        AppLog.debug(TAG, "setClientInfo ip:" + clientIp + ", authSuccess:" + mAuthSuccess);
    }

    public void setListener(ILockScreenListener listener) {
        mListener = listener;
        // The receiver is registered only on the first call after construction or reset; later
        // calls just swap the listener.
        if (!mReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(mScreenReceiver, filter);
            mReceiverRegistered = true;
        }
    }

    public boolean isAuthSuccess() {
        return mAuthSuccess;
    }

    public boolean isAuthLogon() {
        return mAuthLogon;
    }

    /**
     * Unregisters only if registered, so calling reset twice does not make unregisterReceiver
     * throw. All client state returns to the constructor's defaults.
     */
    public void reset() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mScreenReceiver);
            mReceiverRegistered = false;
        }
        mListener = null;
        mPassword = null;
        mClientIp = null;
        mAuthLogon = false;
        mAuthSuccess = false;
    }
}
