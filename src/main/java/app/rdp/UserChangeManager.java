/*
 * Disconnects the RDP client when the current Android user is sent to the background, as long as
 * the receiver is registered and the connection type is 1.
 */
package app.rdp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.motorola.mobiledesktop.RdpServerManager;
import com.motorola.mobiledesktop.manager.ConnectStateManager;

import app.util.AppLog;

public class UserChangeManager {

    private Context context;
    /**
     * Guards register and unregister so each takes effect only once, since unregistering a
     * receiver that was never registered throws.
     */
    private boolean registered = false;
    ConnectStateManager connectStateManager;

    public UserChangeManager(Context context) {
        this.context = context;
        connectStateManager = ConnectStateManager.getInstance(context);
    }

    public void register() {
        if (registered) {
            return;
        }

        registered = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_BACKGROUND);
        context.registerReceiver(userChangeReceiver, filter);
    }

    public void unregister() {
        if (!registered) {
            return;
        }

        registered = false;
        context.unregisterReceiver(userChangeReceiver);
    }

    private final BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The user id defaults to 0 when the extra is absent and is used only in the log line.
            int uid = intent.getIntExtra("android.intent.extra.user_handle", 0);
            // Connections of any other type are left connected.
            if (connectStateManager.getConnectType() == 1) {
                AppLog.debug("UserChangeManager", "user " + uid + " to background, rdp disconnect.");
                RdpServerManager.disconnectClient();
            }
        }
    };
}
