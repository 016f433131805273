/*
 * Logs the action of each broadcast it receives under the class tag and compares that action with
 * the freestyle start action, without acting on the comparison.
 */
package com.lenovo.hec.companionapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

@Deprecated
public class StartPluginListenerReceiver extends BroadcastReceiver {

    private static final String TAG = "StartPluginListenerReceiver";

    /**
     * This is the one action that onReceive compares against, and it is public, so code outside
     * this class can use it.
     */
    public static final String INTENT_ACTION = "zui.intent.action.START_FREESTYLE";

    @Deprecated
    private static final String INTENT_ACTION_FROM_RESOLVER =
            "android.intent.action.START_PLUGIN_EVENT_LISTENER";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent with no action gives null here; the log then prints null, and the equals check
        // below yields false rather than throwing.
        Log.d(TAG, "onReceive action:" + action);

        // The result is not acted upon; the receiver only logs the action.
        boolean isStartFreestyle = INTENT_ACTION.equals(action);
    }
}
