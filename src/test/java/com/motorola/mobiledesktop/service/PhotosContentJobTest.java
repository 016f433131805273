package com.motorola.mobiledesktop.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.mobiledesktop.PlainAppStart;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.files.phone2pc.PhotosContentJob;
import com.motorola.mobiledesktop.service.beans.ClipboardData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** While a PC shares the clipboard, a new photo on the phone goes on that clipboard; the watch ends with it. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own, as R4ClipboardTest: the app's singletons start fresh
@Config(application = Application.class, instrumentedPackages = "com.motorola.mobiledesktop.files.phone2pc")
public class PhotosContentJobTest {

    @Test
    public void newPhotoGoesOnTheClipboardSharedWithThePc() throws Exception {
        Application app = PlainAppStart.start();
        RemoteClient pc = R4ClipboardTest.pcUsesTheDesktop(app);
        JobInfo watch = photoWatch(app, true);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, watch.getTriggerContentUris()[0].getUri());

        // a photo is taken: the media store holds its row, and the system runs the job for its uri
        ContentValues taken = new ContentValues();
        taken.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_7.jpg");
        taken.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        taken.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, taken);
        List<ClipboardData.ClipboardDataClipboard> shared = new CopyOnWriteArrayList<>();
        R4Clipboard.getInstance(app).registerListener("observer", shared::add);
        PhotosContentJob job = Robolectric.setupService(PhotosContentJob.class);
        assertFalse(job.onStartJob(new JobParameters(null, null, watch.getId(), null, null, null, 0, false, false, false,
                new Uri[]{photo}, new String[]{MediaStore.AUTHORITY}, null)));
        assertTrue(shared.get(0).getFileList()[0].getPath().contains("/DCIM/Camera/IMG_7"));

        // the PC leaves: photos are no longer watched
        ReadyForServiceMgr.getInstance(app).removeService(pc, 1);
        assertNull(photoWatch(app, false));
    }

    /** The pending PhotosContentJob, once it is (or is no longer) there. */
    private static JobInfo photoWatch(Application app, boolean present) throws InterruptedException {
        for (int i = 0; ; i++) {
            JobInfo found = null;
            for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
                if (job.getService().getClassName().equals(PhotosContentJob.class.getName())) {
                    found = job;
                }
            }
            if ((found != null) == present || i == 100) {
                return found;
            }
            Thread.sleep(20);
        }
    }
}
