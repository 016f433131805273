package com.motorola.mobiledesktop.files.phone2pc;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.mobiledesktop.service.R4Clipboard;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;

/**
 * Content job that watches the media store for new photos and puts them on the clipboard shared
 * with the PC. A content-trigger job runs once, so it schedules itself again after each run.
 */
public class PhotosContentJob extends JobService {
    private static final String TAG = "PhotosContentJob";
    static final int JOB_ID = 0x7f0d0001;

    public static void schedule(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, PhotosContentJob.class));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        builder.setTriggerContentMaxDelay(500);
        scheduler.schedule(builder.build());
    }

    public static void cancel(Context context) {
        context.getSystemService(JobScheduler.class).cancel(JOB_ID);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Uri[] uris = params.getTriggeredContentUris();
        List<String> paths = new ArrayList<>();
        if (uris != null) {
            for (Uri uri : uris) {
                try (Cursor cursor = getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                        paths.add(cursor.getString(0));
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "query new photo failed: " + uri);
                }
            }
        }
        if (!paths.isEmpty()) {
            // A job has no display of its own: the photos go to the display the clipboard tracks.
            R4Clipboard.getInstance(this).setFileList(null, paths);
        }
        schedule(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
