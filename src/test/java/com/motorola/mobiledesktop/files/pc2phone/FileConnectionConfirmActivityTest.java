package com.motorola.mobiledesktop.files.pc2phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.mobiledesktop.PlainAppStart;
import com.motorola.mobiledesktop.ScreenCheck;
import com.motorola.mobiledesktop.service.FileExServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import api.FileTransferCallback;
import api.GoTransferLib;

/** A PC (the Go library stand-in on loopback) offers a file; the user accepts it and it lands whole. */
@RunWith(RobolectricTestRunner.class)
// its own sandbox (an instrumentation setting of its own): the app's singletons start fresh, as in a new process
@Config(application = Application.class, instrumentedPackages = "com.motorola.mobiledesktop.files")
public class FileConnectionConfirmActivityTest {

    @Test
    public void acceptedFileFromThePcLandsAndTheProgressSheetOpens() throws Exception {
        Application app = PlainAppStart.start();
        File offered = new File(app.getCacheDir(), "report.txt");
        Files.write(offered.toPath(), "from the pc".getBytes(StandardCharsets.UTF_8));
        // Target folder handed to downloadFile as a path; the received file is expected directly
        // inside it under the offered name.
        File dir = new File(app.getFilesDir(), "download");
        FileExServiceHelper helper = FileExServiceHelper.getInstance(app);
        // The download runs on its own thread, so the test thread stays free to watch for the
        // prompt while the transfer is pending.
        GoTransferLib.send(Collections.singletonList(offered), new PcSide(), (id, fingerprint, token, port) ->
                new Thread(() -> helper.downloadFile("Office PC", "127.0.0.1", port,
                        fingerprint, dir.getPath(), 0, token)).start(), null, null, null);

        // The prompt only appears once downloadFile is under way on the worker thread, so this
        // waits rather than reading once.
        Intent prompt = nextStartedActivity(app);
        assertEquals(FileConnectionConfirmActivity.class.getName(), prompt.getComponent().getClassName());
        FileConnectionConfirmActivity activity = Robolectric.buildActivity(FileConnectionConfirmActivity.class, prompt).setup().get();
        activity.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        File landed = new File(dir, "report.txt");
        // Waits up to 100 rounds of 50 ms (5 s) until the file exists at the offered length, 11
        // bytes for "from the pc"; an existing but partly written file would fail the read below.
        for (int i = 0; i < 100 && !(landed.exists() && landed.length() == offered.length()); i++) {
            Thread.sleep(50);
        }
        assertEquals("from the pc", new String(Files.readAllBytes(landed.toPath()), StandardCharsets.UTF_8));
        // getNextStartedActivity consumes each intent it returns, so this call cannot return the
        // prompt again and yields the activity started after it.
        Intent progress = nextStartedActivity(app);
        assertEquals(FileReceiveProgressActivity.class.getName(), progress.getComponent().getClassName());
        FileReceiveProgressActivity sheet = Robolectric.buildActivity(FileReceiveProgressActivity.class, progress).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a finished receive offers to open its folder; the sheet's title, close button and the file's row show
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.openFolderTv).getVisibility());
        ScreenCheck.usable(sheet.findViewById(R.id.titleTv), sheet.findViewById(R.id.close_fl),
                sheet.findViewById(R.id.openFolderTv), ((RecyclerView) sheet.findViewById(R.id.receiveProgressRv)).getChildAt(0));
    }

    /**
     * Each round idles the main looper and takes the next started activity, for up to 100 rounds;
     * returns null if none was started.
     */
    private static Intent nextStartedActivity(Application app) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            // Advances the main looper's clock by 100 ms and runs the tasks due by then.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            started = shadowOf(app).getNextStartedActivity();
            // Real time for the worker threads, which the looper's fake clock does not move.
            Thread.sleep(20);
        }
        return started;
    }

    /** The PC's end of the transfer: it accepts its own send request and ignores the progress. */
    static class PcSide implements FileTransferCallback {
        public boolean onRequest(String requestId, int type, String requestInfo) {
            return true;
        }

        public void onStart(String requestId, int type, long totalSize) { }

        public void onProgress(String requestId, int type, long totalSize, long completedSize) { }

        public void onComplete(String requestId, int type, long totalSize) { }

        public void onFailure(String requestId, int type, int code, String reason) { }
    }
}
