/*
 * Schedules and cancels a one-shot wake-up alarm that broadcasts the disconnect action after a
 * power-save timeout. startDisconnectAlarm works out the delay from two settings and sets the
 * alarm, and cancelDisconnectAlarm removes it. Both build an identical broadcast PendingIntent, so
 * a cancel matches the alarm set earlier and a new start replaces the pending one.
 */
package app.rdp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.util.AppLog;
import app.util.SettingsUtils;

public class DisconnectAlarmManager {
    private Context context;
    private AlarmManager alarmManager;

    public DisconnectAlarmManager(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent createDisconnectIntent() {
      // Same action, package and request code 0 on every call; this equality is what lets
      // AlarmManager match the intent on cancel.
      return PendingIntent.getBroadcast(context, 0,
          new Intent("com.motorola.mobiledesktop.action.rdp_disconnect").setPackage(context.getPackageName()),
              PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void cancelDisconnectAlarm() {
        AppLog.debug("DisconnectAlarmManager", "cancelDisconnectAlarm");
        alarmManager.cancel(createDisconnectIntent());
    }

    public void startDisconnectAlarm() {
        int maxPowerSaveTime = SettingsUtils.getPowerSaveMaxMillis(context);
        AppLog.debug("DisconnectAlarmManager", "startRdpDisconnectAlarm - maxPowerSaveTime:" + maxPowerSaveTime);
        int timeoutMillis = maxPowerSaveTime;
        // A maximum of 0 uses the RDP setting as it is, and a positive maximum caps it. For
        // example, max 600000 with RDP 300000 gives 300000, and max 200000 gives 200000. A
        // negative maximum is kept as the timeout, so no alarm is set.
        if (maxPowerSaveTime == 0) {
            timeoutMillis = SettingsUtils.getRdpPowerSaveMillis(context);
        } else if (maxPowerSaveTime > 0) {
            int rdpPowerSaveMillis = SettingsUtils.getRdpPowerSaveMillis(context);
            if (maxPowerSaveTime > rdpPowerSaveMillis) {
                timeoutMillis = rdpPowerSaveMillis;
            } else {
                timeoutMillis = maxPowerSaveTime;
            }
        }
        AppLog.debug("DisconnectAlarmManager", "startRdpDisconnectAlarm - final timeoutMillis:" + timeoutMillis);
        // A zero or negative timeout means no alarm. RTC_WAKEUP with setExactAndAllowWhileIdle
        // fires at that wall-clock time even while the device is idle.
        if (timeoutMillis > 0) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + timeoutMillis,
                    createDisconnectIntent());
        }
    }
}
