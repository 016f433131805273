/*
 * Exercises FileHelper's storage check on three literal paths, then its copy-for-sending flow. A
 * file written to the app's files dir is copied under the session name s1, must reappear with the
 * same name and bytes in that session's folder under getDownloadDir, and is then removed together
 * with the folder.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.MobileDesktopApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileHelperTest {

    @Test
    public void aFileCopiedForSendingLandsInItsSessionFolderUnderTheDownloadDirAndGoesWithIt() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        MobileDesktopApplication.initContext(app);
        assertTrue(FileHelper.isInAppStorage("/data/user/0/com.example/files/a.txt"));
        assertTrue(FileHelper.isInAppStorage("/storage/emulated/0/Android/data/com.example/a.txt"));
        assertFalse(FileHelper.isInAppStorage("/storage/emulated/0/Download/a.txt"));

        File source = new File(app.getFilesDir(), "report.txt");
        Files.write(source.toPath(), "hello".getBytes());
        // The returned path is compared with the destination's absolute path, so copyFileToCache
        // must hand back exactly that form.
        String copy = FileHelper.copyFileToCache(Uri.fromFile(source), "s1", true);

        File session = new File(FileHelper.getDownloadDir(), "s1");
        assertEquals(new File(session, "report.txt").getAbsolutePath(), copy);
        assertEquals("hello", new String(Files.readAllBytes(new File(copy).toPath())));
        // The folder still holds report.txt here, so a true result with no folder left means
        // deleteFile removes a directory together with its contents.
        assertTrue(FileHelper.deleteFile(session));
        assertFalse(session.exists());
    }
}
