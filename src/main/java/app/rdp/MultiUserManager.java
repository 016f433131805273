/*
 * Switches the device's BLE advertising when the Android user running this app moves between
 * foreground and background. The constructor registers a receiver for the user-switch broadcasts,
 * and the receiver calls setBroadcastEnabled. Coming to the foreground starts the discovery
 * broadcasts, and going to the background restarts advertising through BleDeviceUtils.
 * isInOwnerAccount is a separate static check that the process runs as the system user while that
 * user is in the foreground.
 */
package app.rdp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserManager;

import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;

import app.ble.BleDeviceUtils;
import app.util.AppLog;

public class MultiUserManager {
    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and any other actions are ignored.
            if (intent != null) {
                String action = intent.getAction();
                if (Intent.ACTION_USER_BACKGROUND.equals(action)) {
                    AppLog.debug("MultiUserManager", "ACTION_USER_BACKGROUND");
                    setBroadcastEnabled(context, false);
                } else if (Intent.ACTION_USER_FOREGROUND.equals(action)) {
                    AppLog.debug("MultiUserManager", "ACTION_USER_FOREGROUND");
                    setBroadcastEnabled(context, true);
                }
            }
        }
    };

    public MultiUserManager(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_BACKGROUND);
        filter.addAction(Intent.ACTION_USER_FOREGROUND);
        // Registration happens on construction, so each new instance registers its own receiver.
        context.registerReceiver(userReceiver, filter);
    }

    public static boolean isInOwnerAccount(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        boolean isSysUser = userManager.isSystemUser();
        boolean isForeground = userManager.isUserForeground();
        AppLog.debug("MultiUserManager", "isInOwnerAccount isSystemUser:" + isSysUser + ", isUserForeground:" + isForeground);
        // Both must hold. For example, a secondary user, or the owner while another user is in
        // front, gives false.
        return isSysUser && isForeground;
    }

    public void setBroadcastEnabled(Context context, boolean isEnabled) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        AppLog.debug("MultiUserManager", "enableBroadcast enable:" + isEnabled
                + ", isSystemUser:" + userManager.isSystemUser() + ", isUserForeground:" + userManager.isUserForeground());

        // The user-state values are only logged; the branch depends on isEnabled alone.
        if (isEnabled) {
            MotoDiscoveryManager.getInstance(context).startBleBroadcasts();
        } else {
            BleDeviceUtils.restartAdvertise(context);
        }
    }
}
