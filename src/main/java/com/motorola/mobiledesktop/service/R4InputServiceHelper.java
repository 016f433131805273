/*
 * Singleton helper for service 16 that keeps the remote client it heard from most recently and
 * sends that client IME focus events. The client field is replaced whenever a message or a connect
 * invitation arrives, and sendImeFocus reads the field once, so a client change in between cannot
 * split the null check from the send.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;

import app.util.AppLog;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

/**
 * Service 16: the R4 input channel of a PC. The last client that talked on it gets the IME focus
 * display (-1 when no PC IME is shown).
 */
public class R4InputServiceHelper extends BaseServiceHelper {
    private static final String TAG = "R4InputServiceHelper";
    private static volatile R4InputServiceHelper instance;
    private volatile RemoteClient client;

    /** IME focus event sent to the client. */
    public static class ImeFocusData {
        /**
         * Every instance carries command 4 next to the display id.
         */
        public final int cmd = 4;
        public final int displayId;

        public ImeFocusData(int displayId) {
            this.displayId = displayId;
        }
    }

    private R4InputServiceHelper(Context context) {
        super(context, 16);
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context builds the
     * helper.
     */
    public static R4InputServiceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (R4InputServiceHelper.class) {
                if (instance == null) {
                    instance = new R4InputServiceHelper(context);
                }
            }
        }
        return instance;
    }

    public void sendImeFocus(int displayId) {
        // Read once into a local so the null check and the send both use the same client.
        RemoteClient current = client;
        AppLog.debug(TAG, "sendImeFocus displayId:" + displayId + ", client:" + current);
        if (current != null) {
            connectivityManager.sendData(current, new ImeFocusData(displayId));
        }
    }

    @Override
    public void handleMessage(RemoteClient remoteClient, String text) {
        // The text is ignored; a message only records its sender as the current client.
        client = remoteClient;
    }

    @Override
    public RemoteClient currentClient() {
        return client;
    }

    @Override
    public void stopHostService(String text) {
    }

    @Override
    public void inviteConnect(RemoteClient remoteClient) {
        client = remoteClient;
    }
}
