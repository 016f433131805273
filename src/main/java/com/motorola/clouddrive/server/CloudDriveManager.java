/*
 * Starts and stops a file server that runs inside a bound DriveService and relays its events to
 * one caller-supplied listener. start() either drives an already bound binder directly or saves
 * host and port, binds the service and replays the start in onServiceConnected. The binder, the
 * pending request and the bound flag are shared between the public methods and the binding
 * callbacks. Each server event reaches the binder-side serviceListener first, which logs it and
 * forwards it to the listener set through setListener. Until a binder arrives, the read accessors
 * return -1, null or false.
 */
package com.motorola.clouddrive.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class CloudDriveManager {

    private final String TAG = "CloudDriveManager";
    private final Context context;
    private DriveService.DriveBinder binder;
    /**
     * Handed to the binder on every connection, so a rebound service gets the same provider again.
     */
    private DriveAuthenticationProvider authProvider;

    /**
     * True between a start() that found no binder and the onServiceConnected that replays it;
     * stop() clears it so a later connection does not start the server.
     */
    private boolean pendingStart = false;
    /**
     * Records a successful bindService so stop() only unbinds a live binding, because
     * unbindService rejects a connection that is not bound.
     */
    private boolean bound = false;
    private String host;
    private int port;

    public CloudDriveManager(Context context, DriveAuthenticationProvider authenticationProvider) {
        this.context = context.getApplicationContext();
        this.authProvider = authenticationProvider;
    }

    public interface OnDriveServiceListener {
        void onServerStarted();

        void onServerStopped();

        void onClientConnected();

        void onClientDisconnected();
    }

    /**
     * Returns -1 while no binder is connected.
     */
    public int getPort() {
        if (binder != null) {
            return binder.getPort();
        }
        return -1;
    }

    public String getAddress() {

        if (binder != null) {
            return binder.getAddress();
        }
        return null;
    }

    public boolean isConnected() {
        if (binder != null) {
            return binder.isRunning();
        }
        return false;
    }

    /**
     * Stops the server through the binder while it is still held, then unbinds and stops the
     * service, and finally drops the binder and any pending start; it always returns true.
     */
    public boolean stop() {
        Log.d(TAG, "stop");
        if (binder != null) {
            binder.stopService();
        }
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
        Intent intent = new Intent(context, DriveService.class);
        context.stopService(intent);
        binder = null;
        pendingStart = false;
        return true;
    }

    /**
     * Returns true even when bindService fails, so a failed bind is visible only in the log.
     */
    public boolean start(String host, int port) {
        Log.d(TAG, "start: " + host + ":" + port);
        if (this.binder != null) {
            Log.d(TAG, "start startServer");
            binder.startService(host, port);
        } else {
            // remember the request until the service is bound
            pendingStart = true;
            this.host = host;
            this.port = port;
            Log.d(TAG, "start bindService");
            Intent intent = new Intent(context, DriveService.class);
            boolean result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // OR-ing keeps bound true when an earlier start already bound and this call repeats
            // the bind; a repeated call also overwrites the saved host and port, so the last
            // request is the one replayed.
            bound |= result;
            if (!result) {
                Log.d(TAG, "start bindService failed");
            }
        }

        return true;
    }

    private OnDriveServiceListener listener = null;

    public void setListener(OnDriveServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Each loss of the binding clears binder so the accessors fall back to their defaults, while
     * bound stays set so stop() still unbinds.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onBindingDied(ComponentName name) {
            Log.d(TAG, "onBindingDied");
            binder = null;
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Log.d(TAG, "onNullBinding");
            binder = null;
        }

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder serviceBinder) {
            Log.d(TAG, "onServiceConnected");
            // The cast works only when the service runs in this process, where the service's own
            // binder object is delivered.
            binder = (DriveService.DriveBinder) serviceBinder;
            binder.setServiceListener(serviceListener);
            binder.setAuthenticationProvider(authProvider);

            // Replays the start that was saved while binding was in progress, then clears the flag
            // so it runs once.
            if (pendingStart) {
                binder.startService(host, port);
                pendingStart = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            binder = null;
        }
    };

    /**
     * Registered on the binder; each event is logged and passed on only when a listener has been
     * set.
     */
    private OnDriveServiceListener serviceListener = new OnDriveServiceListener() {

        @Override
        public void onServerStarted() {
            Log.d(TAG, "onServerStarted");
            if (listener != null) {
                listener.onServerStarted();
            }
        }

        @Override
        public void onServerStopped() {
            Log.d(TAG, "onServerStopped");
            if (listener != null) {
                listener.onServerStopped();
            }
        }

        @Override
        public void onClientConnected() {
            Log.d(TAG, "onClientConnected");
            if (listener != null) {
                listener.onClientConnected();
            }
        }

        @Override
        public void onClientDisconnected() {
            Log.d(TAG, "onClientDisconnected");
            if (listener != null) {
                listener.onClientDisconnected();
            }
        }

    };

    /**
     * Returns the binder's certificate info string, or null while unbound.
     */
    public String getToken() {
        if (this.binder != null) {
            return this.binder.getCertificateInfo();
        }
        return null;
    }
}
