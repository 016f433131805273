/*
 * Sends a broadcast carrying a task-bar action and the given type as an extra, limited to a single
 * receiving package through setPackage.
 */
package app.input;

import android.content.Context;
import android.content.Intent;

public class MotoCareTrigger {
    public static void sendTaskBarTrigger(Context context, String type) {
        Intent taskBar = new Intent("com.motorola.motocare.trigger.TASK_BAR");
        taskBar.putExtra("type", type);
        taskBar.setPackage("com.motorola.motocare");
        context.sendBroadcast(taskBar);
    }
}
