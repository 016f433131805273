/*
 * Checks that NotificationChannels.createChannels registers its channels on the application's
 * NotificationManager: the channel with id ALR must be named Alerts with high importance, and
 * GENERALS must have default importance.
 */
package app.taskbar;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.NotificationManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationChannelsTest {

    @Test
    public void createsTheModeChooserChannelsWithTheirImportance() {
        Application app = ApplicationProvider.getApplicationContext();
        NotificationChannels.createChannels(app);

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // getNotificationChannel returns null for an id that was never created, so a missing
        // channel fails here with a NullPointerException rather than a failed assertion.
        assertEquals("Alerts", nm.getNotificationChannel("ALR").getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("ALR").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, nm.getNotificationChannel("GENERALS").getImportance());
    }
}
