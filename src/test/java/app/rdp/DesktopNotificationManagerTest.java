/*
 * Checks the desktop notification manager against Robolectric's shadow notification manager. A
 * send-progress notification must appear at half progress and be gone once the sent amount reaches
 * the total. Tapping the Share button of the file save prompt must broadcast the file-share
 * action.
 */
package app.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/** Phone-to-PC send progress: shown under requestId.hashCode()+105 below 100%, removed at 100%. */
@RunWith(RobolectricTestRunner.class)
public class DesktopNotificationManagerTest {

    @Test
    public void sendProgressShowsUntilCompleteThenCancels() {
        Context context = ApplicationProvider.getApplicationContext();
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        DesktopNotificationManager manager = DesktopNotificationManager.getInstance(context);
        // Computed the same way as the manager's id, so both lookups below find that one
        // notification.
        int id = "req-1".hashCode() + 105;

        // 500 of 1000 is below completion, so the notification must be posted.
        manager.updateSendProgress("My PC", "req-1", "dev-1", 1000, 500, "a.txt");
        assertNotNull(notifications.getNotification(id));

        manager.updateSendProgress("My PC", "req-1", "dev-1", 1000, 1000, "a.txt");
        assertNull(notifications.getNotification(id));
        // A size of 0 also proves no other notification, such as a completion one, was posted in
        // its place.
        assertEquals(0, notifications.size());
    }

    @Test
    public void shareOnTheSavePromptSendsTheShareAction() {
        Application app = ApplicationProvider.getApplicationContext();
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Posts the save prompt, which is looked up below under id 102.
        DesktopNotificationManager.getInstance(app).showFileAuthorizationNotification(1);

        // the user taps the visible Share button of the save prompt
        notifications.getNotification(102).bigContentView.apply(app, null)
                .findViewById(R.id.notification_action2).performClick();
        // The button's click goes out as a broadcast, so the shadow application's recorded
        // broadcasts are searched for the share action.
        assertTrue(Shadows.shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.motorola.mobiledesktop.action_file_share".equals(i.getAction())));
    }
}
